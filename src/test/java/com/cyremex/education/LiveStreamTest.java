/*
 * Runs the broadcaster screen (VideoStreamActivity) and the viewer screen (LiveWatchActivity)
 * against the stub HTTP and chat servers. actAs switches the logged-in user, so both sides of one
 * room are driven in a single test while earlier activities stay alive. Each test inserts its room
 * row with room() and reads that same store object after the app acts. Online counts and chat
 * lines arrive from other threads, so the tests poll the screen text with waitUntil. push toggles
 * streaming, checked both on screen and in the row's liveState and livePath. Further tests cover a
 * missing room, an expired token, a lost server, and destroyed screens leaving the bus and
 * stopping their Timer threads.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.activity.LiveMineActivity;
import com.cyremex.education.activity.LiveWatchActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.VideoStreamActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.cyremex.education.service.LiveDataBus;

import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/** Jobs of issue 15: broadcast a room (VideoStreamActivity), watch a room (LiveWatchActivity). */
public class LiveStreamTest extends AppTestCase {

    @Test
    public void broadcastFromMyRooms() {
        JSONObject owner = logIn("13800000001", "果农");
        // Three stored likes, so the likes counter starts at "3".
        JSONObject room = room(owner, 3);
        LiveMineActivity mine = open(LiveMineActivity.class, new Intent());
        row(mine, R.id.rv_minelist, 0).findViewById(R.id.llgochat).performClick();
        VideoStreamActivity stream = openCamera(VideoStreamActivity.class, started(mine, VideoStreamActivity.class), true).get();
        View screen = stream.getWindow().getDecorView();
        assertEquals("3", text(screen, R.id.tvfans));
        // With only the broadcaster connected the online count becomes 1; it is set from chat
        // traffic, hence the poll.
        waitUntil(() -> "1".equals(text(screen, R.id.onlineTotal)));

        // The first tap starts streaming, and the room is marked live with a push address.
        push(stream);
        assertEquals("推流中", text(screen, R.id.txt_stream_status));
        assertEquals("直播中", text(screen, R.id.tvbutvideo));
        assertTrue(room.getBooleanValue("liveState"));
        // Only the prefix is fixed: the local host and port, then the owner's id and an
        // underscore; the rest of the path varies.
        assertTrue(room.getString("livePath").startsWith("rtsp://127.0.0.1:1935/" + owner.getString("id") + "_"));

        // The second tap stops streaming and clears liveState again.
        push(stream);
        assertEquals("断开连接", text(screen, R.id.txt_stream_status));
        assertEquals("开始直播", text(screen, R.id.tvbutvideo));
        assertFalse(room.getBooleanValue("liveState"));
    }

    @Test
    public void watchFromRoomsListAndChat() {
        JSONObject owner = logIn("13800000001", "果农");
        JSONObject viewer = newUser("13800000002", "观众");
        JSONObject room = room(owner, 3);
        // Opening by room id goes straight to the broadcast screen without the my-rooms list.
        VideoStreamActivity stream = openCamera(VideoStreamActivity.class, VideoStreamActivity.createIntent(app(), room.getString("id")), false).get();
        View streamScreen = stream.getWindow().getDecorView();
        waitUntil(() -> "1".equals(text(streamScreen, R.id.onlineTotal)));
        // The room must be live before the viewer looks at the rooms list, or the row would not
        // show the live state.
        push(stream);

        // The session now belongs to the viewer, while the broadcaster's activity keeps running.
        actAs(viewer);
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.llBottomTabTab3);
        ((TabLayout) main.findViewById(R.id.friend_layout)).getTabAt(1).select();
        View row = row(main, R.id.rv_grouplist, 0);
        assertEquals("直播中", text(row, R.id.tvlivestate));
        // Tapping a live room first adds the viewer to the room's members, checked right after;
        // settle lets that request finish.
        row.findViewById(R.id.llgochat).performClick();
        settle();
        assertTrue(room.getJSONArray("members").contains(viewer.getLongValue("id")));
        LiveWatchActivity watch = open(LiveWatchActivity.class, started(main, LiveWatchActivity.class));
        View watchScreen = watch.getWindow().getDecorView();
        // The player view is given the room's livePath as its source.
        assertTrue(allText(watch.findViewById(R.id.nodePlayerView)).contains(room.getString("livePath")));
        // Both screens must reach 2 online, the broadcaster plus the viewer.
        waitUntil(() -> "2".equals(text(streamScreen, R.id.onlineTotal)) && "2".equals(text(watchScreen, R.id.onlineTotal)));
        // Joins are announced in the broadcaster's message list as "name: text".
        assertTrue(allText(stream.findViewById(R.id.rvmsglist)).contains("观众: 加入直播"));

        // the room's group chat, both ways
        type(watch, R.id.etsendmsgcontent, "主播好");
        click(watch, R.id.btsendmsg);
        // The message travels through the chat server to the other screen, so its arrival is
        // polled.
        waitUntil(() -> allText(stream.findViewById(R.id.rvmsglist)).contains("观众: 主播好"));
        stream.findViewById(R.id.push_screen_container).performClick();
        type(stream, R.id.etsendmsgcontent, "欢迎来到果园");
        click(stream, R.id.btsendmsg);
        waitUntil(() -> allText(watch.findViewById(R.id.rvmsglist)).contains("果农: 欢迎来到果园"));

        // a like, once a viewer
        click(watch, R.id.tvfans);
        assertEquals("4", text(watchScreen, R.id.tvfans));
        // A second tap by the same viewer changes nothing, so the count stays 4 and likeTotal
        // stays 4.
        click(watch, R.id.tvfans);
        assertEquals("4", text(watchScreen, R.id.tvfans));
        assertEquals(4, room.getIntValue("likeTotal"));
    }

    @Test
    public void leavingTheBroadcastEndsTheLive() {
        JSONObject owner = logIn("13800000001", "果农");
        JSONObject viewer = newUser("13800000002", "观众");
        JSONObject room = room(owner, 0);
        // Adding the viewer to members directly stands in for the join tap from the rooms list.
        room.getJSONArray("members").add(viewer.getLongValue("id"));
        ActivityController<VideoStreamActivity> broadcast = openCamera(VideoStreamActivity.class,
                VideoStreamActivity.createIntent(app(), room.getString("id")), false);
        waitUntil(() -> "1".equals(text(broadcast.get().getWindow().getDecorView(), R.id.onlineTotal)));
        actAs(viewer);
        LiveWatchActivity watch = open(LiveWatchActivity.class, LiveWatchActivity.createIntent(app(), room.getString("id")));
        View watchScreen = watch.getWindow().getDecorView();
        // The room is not live yet, so livePath is empty and the player view holds no text.
        assertEquals("", allText(watch.findViewById(R.id.nodePlayerView)).trim());
        waitUntil(() -> "2".equals(text(watchScreen, R.id.onlineTotal)));

        actAs(owner);
        // Streaming is on, so the orientation switch below is refused with a toast.
        push(broadcast.get());
        broadcast.get().onSwitchOrientation(null);
        assertEquals("正在推送中,无法更改屏幕方向", lastToast());
        // Destroying the broadcast screen while it streams must end the live. The room's liveState
        // turns false, the viewer's count drops from 2 to 1, and the viewer sees the owner's exit
        // message.
        broadcast.pause().stop().destroy();
        settle();
        assertFalse(room.getBooleanValue("liveState"));
        waitUntil(() -> "1".equals(text(watchScreen, R.id.onlineTotal)) && allText(watch.findViewById(R.id.rvmsglist)).contains("果农: 退出收看直播"));
    }

    @Test
    public void liveScreensSurviveALostServerAndAMissingRoom() throws Exception {
        JSONObject owner = logIn("13800000001", "果农");
        JSONObject viewer = newUser("13800000002", "观众");
        JSONObject room = room(owner, 3);
        room.getJSONArray("members").add(viewer.getLongValue("id"));
        // a room that is gone (getGroupByid answers 404), while the user is in another room
        LiveWatchActivity missing = open(LiveWatchActivity.class, LiveWatchActivity.createIntent(app(), "999"));
        click(missing, R.id.tvfans);
        VideoStreamActivity gone = openCamera(VideoStreamActivity.class, VideoStreamActivity.createIntent(app(), "999"), false).get();
        click(gone, R.id.btsendmsg);
        // Lets the failing background requests for the missing room run out for about two seconds,
        // polling until that time has passed.
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);

        // an expired login: the user request answers without data
        actAs(new JSONObject().fluentPut("token", "expired"));
        open(LiveWatchActivity.class, LiveWatchActivity.createIntent(app(), room.getString("id")));
        openCamera(VideoStreamActivity.class, VideoStreamActivity.createIntent(app(), room.getString("id")), false);
        actAs(owner);

        // the broadcast on line, then the server lost: a viewer joins (the popularity refresh fails)
        VideoStreamActivity stream = openCamera(VideoStreamActivity.class, VideoStreamActivity.createIntent(app(), room.getString("id")), false).get();
        View screen = stream.getWindow().getDecorView();
        waitUntil(() -> "1".equals(text(screen, R.id.onlineTotal)));
        // The broadcast is already connected to chat, so only HTTP is lost from here.
        loseServer();
        // A raw socket logs the viewer into the chat server directly. It writes three fixed bytes,
        // then the body length as a 4-byte big-endian int from writeInt, then the UTF-8 JSON body.
        Socket peer = new Socket("127.0.0.1", servers.chatPort);
        byte[] login = new JSONObject().fluentPut("account", viewer.getString("account")).fluentPut("password", "123456")
                .toJSONString().getBytes(StandardCharsets.UTF_8);
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        out.write(new byte[]{1, 0x17, 5});
        out.writeInt(login.length);
        out.write(login);
        // The count still reaches 2 through chat alone, though the HTTP refresh triggered by the
        // join fails.
        waitUntil(() -> "2".equals(text(screen, R.id.onlineTotal)));
        settle();
        peer.close();

        // screens opened with the server lost
        ActivityController<LiveWatchActivity> watch = start(LiveWatchActivity.class, LiveWatchActivity.createIntent(app(), room.getString("id")));
        click(watch.get(), R.id.tvfans);
        ActivityController<VideoStreamActivity> broadcast = openCamera(VideoStreamActivity.class, VideoStreamActivity.createIntent(app(), room.getString("id")), false);
        push(broadcast.get());
        // The push cannot start, so the button still reads "开始直播" (start live).
        assertEquals("开始直播", text(broadcast.get().getWindow().getDecorView(), R.id.tvbutvideo));
        click(broadcast.get(), R.id.btsendmsg);
        watch.pause().stop().destroy();
        broadcast.pause().stop().destroy();
    }

    @Test
    public void closedLiveScreensLeaveTheBusAndStopTheirHeartbeats() {
        JSONObject owner = logIn("13800000001", "果农");
        JSONObject viewer = newUser("13800000002", "观众");
        JSONObject room = room(owner, 0);
        room.getJSONArray("members").add(viewer.getLongValue("id"));
        // A snapshot taken before the screens open, so only threads created by them are counted.
        Set<Thread> before = timers();
        ActivityController<VideoStreamActivity> broadcast = openCamera(VideoStreamActivity.class,
                VideoStreamActivity.createIntent(app(), room.getString("id")), false);
        actAs(viewer);
        ActivityController<LiveWatchActivity> watch = start(LiveWatchActivity.class, LiveWatchActivity.createIntent(app(), room.getString("id")));
        waitUntil(() -> "2".equals(text(watch.get().getWindow().getDecorView(), R.id.onlineTotal)));
        Set<Thread> heartbeats = timers();
        heartbeats.removeAll(before);
        // One heartbeat Timer per screen, broadcaster and viewer.
        assertEquals(2, heartbeats.size());

        watch.pause().stop().destroy();
        broadcast.pause().stop().destroy();
        settle();
        // These are the bus keys the two screens listen on; after destroy neither may keep
        // observers.
        assertFalse(LiveDataBus.getInstance("LivewatchActivityEvent").hasObservers());
        assertFalse(LiveDataBus.getInstance("groupchatevent").hasObservers());
        // Timer threads end after their timers are cancelled, not at once, so the test polls until
        // none is alive.
        waitUntil(() -> heartbeats.stream().noneMatch(Thread::isAlive));
    }

    // ---- helpers

    /** The live threads of java.util.Timer (the screens' heartbeats). */
    private static Set<Thread> timers() {
        // getAllStackTraces returns the live threads. java.util.Timer names its thread "Timer-"
        // plus a number unless given a name, which is what the filter relies on.
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) {
                timers.add(thread);
            }
        }
        return timers;
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Taps the screen's start/stop push button. */
    private void push(VideoStreamActivity stream) {
        ((View) stream.findViewById(R.id.streaming_activity_push).getParent()).performClick();
        // Lets the streaming change and its requests finish before the caller checks the screen
        // and the store.
        settle();
    }

    private JSONObject room(JSONObject owner, int likes) {
        // Inserts a room that is approved but not live, with an empty livePath and empty likers
        // and members arrays. It returns the stored row, whose id the store assigns and which
        // callers change in place, for example by adding members.
        return servers.http.store.insert("group", new JSONObject().fluentPut("groupType", 0).fluentPut("groupName", "果园直播")
                .fluentPut("groupDescribe", "采摘").fluentPut("groupAvatar", "0").fluentPut("groupState", true)
                .fluentPut("liveState", false).fluentPut("livePath", "").fluentPut("likeTotal", likes)
                .fluentPut("likers", new JSONArray()).fluentPut("members", new JSONArray())
                .fluentPut("createdUser", owner.getLongValue("id")));
    }
}
