/*
 * Exercises the live class screens against the stub server. It covers the person center list,
 * creating and editing a class with its teaching plan and cover, deleting, teaching from the
 * camera screen while a student watches and chats, and joining from the learn tab. plan and
 * liveClass insert records directly; plan stores three one-byte slide files, which is why the
 * slide pagers count 3. Further tests open the screens with the server lost, as a guest, with an
 * unknown id or with no slides. closedScreensLetGo destroys each screen to check that online
 * counts drop and the LiveDataBus keys lose their observers.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.LiveEducreadActivity;
import com.cyremex.education.activity.LiveEdulistActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.SelectTempActivity;
import com.cyremex.education.activity.VideoEducationActivity;
import com.cyremex.education.activity.VideoEducationShowActivity;
import com.cyremex.education.fragment.LearnSmalltwoFragment;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.stubserver.Store;
import com.cyremex.education.stubserver.EducationServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of issue 15: live classes (list, create, edit, delete), teach a class, attend a class. */
public class LiveClassTest extends AppTestCase {

    @Test
    public void createClassFromPersonCenter() throws Exception {
        // The plan must exist before the create screen's plan picker opens, because its first row
        // is tapped.
        JSONObject teacher = logIn("13800000011", "王老师");
        JSONObject plan = plan(teacher);
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.ivedulive);
        LiveEdulistActivity list = open(LiveEdulistActivity.class, started(main, LiveEdulistActivity.class));
        // A logged-in user with no classes sees the empty-list message.
        assertEquals("您还没有开通直播哦......", text(list.getWindow().getDecorView(), R.id.tvmsginfo));

        click(list, R.id.ivcreadlive);
        // start keeps the controller, so this screen can be destroyed later in the test.
        ActivityController<LiveEducreadActivity> first = start(LiveEducreadActivity.class, started(list, LiveEducreadActivity.class));
        LiveEducreadActivity create = first.get();
        // Submit is tried after each field is filled. The dialogs come in the order plan, title,
        // content, cover, so each check is reached only once the ones before it pass.
        click(create, R.id.tvsubmit);
        assertEquals("请选择方案", dialogText());
        click(create, R.id.tvselectteachingplan);
        SelectTempActivity select = open(SelectTempActivity.class, started(create, SelectTempActivity.class));
        // Tapping the plan row returns to the create screen, which then shows the plan's name.
        row(select, R.id.rv_list, 0).performClick();
        settle();
        assertEquals("植物栽培", text(create.getWindow().getDecorView(), R.id.tvselectteachingplan));
        click(create, R.id.tvsubmit);
        assertEquals("直播间标题不能为空", dialogText());
        type(create, R.id.live_title, "果树嫁接");
        click(create, R.id.tvsubmit);
        assertEquals("直播内容不能为空", dialogText());
        type(create, R.id.live_content, "春季嫁接实操");
        click(create, R.id.tvsubmit);
        assertEquals("封面图片不能为空", dialogText());
        // The cover is the last missing field, so the next submit succeeds and finishes the
        // screen.
        pickImages(create, 188, "cover.jpg");
        click(create, R.id.tvsubmit);
        assertEquals("成功添加直播课堂", dialogText());
        assertTrue(create.isFinishing());

        // The first group in the store is the new class: stored as type 1, with the picked plan's
        // id and a cover key present in the store's files.
        JSONObject group = servers.http.store.table("group").get(0);
        assertEquals(1, group.getIntValue("groupType"));
        assertEquals("果树嫁接", group.getString("groupName"));
        assertEquals(plan.getString("id"), group.getString("teachingplanid"));
        assertTrue(servers.http.store.files.containsKey(group.getString("groupAvatar")));
        // The list screen shows the new class without being reopened.
        assertEquals("果树嫁接", text(row(list, R.id.rv_educationlist, 0), R.id.tvGroupName));

        // a second class: the closed first screen leaves the new cover alone
        first.pause().stop().destroy();
        // A fresh create screen must again go through plan, title, content and cover; success and
        // a count of two show that the second class is stored separately.
        click(list, R.id.ivcreadlive);
        create = open(LiveEducreadActivity.class, started(list, LiveEducreadActivity.class));
        click(create, R.id.tvselectteachingplan);
        select = open(SelectTempActivity.class, started(create, SelectTempActivity.class));
        row(select, R.id.rv_list, 0).performClick();
        settle();
        type(create, R.id.live_title, "果树修剪");
        type(create, R.id.live_content, "冬季修剪");
        pickImages(create, 188, "cover2.jpg");
        click(create, R.id.tvsubmit);
        assertEquals("成功添加直播课堂", dialogText());
        assertEquals(2, servers.http.store.table("group").size());
    }

    @Test
    public void listsEditAndDelete() throws Exception {
        // With no user logged in, the type 1 list shows the not-logged-in message.
        LiveEdulistActivity list = open(LiveEdulistActivity.class, LiveEdulistActivity.createIntent(app(), 1));
        assertEquals("您还没有登录哦", text(list.getWindow().getDecorView(), R.id.tvmsginfo));

        JSONObject org = logIn("13800000012", "绿源");
        JSONObject teacher = newUser("13800000011", "王老师");
        JSONObject plan = plan(teacher);
        // The farm id is set on the plan record after insert; it reaches the list only because the
        // store keeps the returned object.
        plan.put("farmId", servers.http.store.insert("farm", new JSONObject().fluentPut("framName", "绿源农场")
                .fluentPut("createdUser", org.getLongValue("id"))).getLongValue("id"));
        JSONObject group = liveClass(teacher, plan, false);
        // The type 0 list, opened as the organisation, shows the class with the name of its plan's
        // farm.
        list = open(LiveEdulistActivity.class, LiveEdulistActivity.createIntent(app(), 0));
        assertEquals("绿源农场", text(row(list, R.id.rv_educationlist, 0), R.id.tvfarmname));

        actAs(teacher);
        list = open(LiveEdulistActivity.class, LiveEdulistActivity.createIntent(app(), 1));
        // As the teacher, the edit button of the type 1 list opens the create screen, filled from
        // the class and its plan.
        row(list, R.id.rv_educationlist, 0).findViewById(R.id.tvliveedit).performClick();
        LiveEducreadActivity edit = open(LiveEducreadActivity.class, started(list, LiveEducreadActivity.class));
        assertEquals("植物栽培", text(edit.getWindow().getDecorView(), R.id.tvselectteachingplan));
        type(edit, R.id.live_title, "果树修剪");
        // a new cover whose upload is answered with an error keeps the old one
        servers.http.route("upFile", call -> EducationServer.answer("500", "磁盘已满", null));
        pickImages(edit, 188, "cover2.jpg");
        // The edit still succeeds and renames the stored group, even though the cover upload was
        // answered with an error.
        click(edit, R.id.tvsubmit);
        assertEquals("成功修改直播课内容", dialogText());
        assertEquals("果树修剪", group.getString("groupName"));

        // Deleting removes the group from the store, toasts success and leaves the list empty
        // again.
        row(list, R.id.rv_educationlist, 0).findViewById(R.id.tvlivedel).performClick();
        settle();
        assertEquals("成功删除直播课堂", lastToast());
        assertNull(servers.http.store.find("group", group.get("id")));
        assertEquals("您还没有开通直播哦......", text(list.getWindow().getDecorView(), R.id.tvmsginfo));
    }

    @Test
    public void deleteSurvivesALostServer() {
        JSONObject teacher = logIn("13800000011", "王老师");
        liveClass(teacher, plan(teacher), false);
        LiveEdulistActivity list = open(LiveEdulistActivity.class, LiveEdulistActivity.createIntent(app(), 1));
        loseServer();
        // With the server lost, the delete fails with a toast and the group stays in the store.
        row(list, R.id.rv_educationlist, 0).findViewById(R.id.tvlivedel).performClick();
        settle();
        assertEquals("删除直播课堂失败", lastToast());
        assertEquals(1, servers.http.store.table("group").size());
    }

    @Test
    public void teachClassWithStudentAttending() {
        JSONObject teacher = logIn("13800000011", "王老师");
        JSONObject student = newUser("13800000013", "小李");
        JSONObject group = liveClass(teacher, plan(teacher), false);
        LiveEdulistActivity list = open(LiveEdulistActivity.class, LiveEdulistActivity.createIntent(app(), 1));
        row(list, R.id.rv_educationlist, 0).findViewById(R.id.llgochat).performClick();
        VideoEducationActivity teach = openCamera(VideoEducationActivity.class, started(list, VideoEducationActivity.class), true).get();
        View teachScreen = teach.getWindow().getDecorView();
        ViewPager slides = teach.findViewById(R.id.viewpager);
        // The teach screen's pager holds one page per slide file in the plan, three here.
        assertEquals(3, slides.getAdapter().getCount());
        // The first push starts streaming: the status reads live and the stored group's liveState
        // turns true.
        push(teach);
        assertEquals("直播中", text(teachScreen, R.id.txt_stream_status));
        assertTrue(group.getBooleanValue("liveState"));
        teach.findViewById(R.id.push_screen_container).performClick();
        // After the tap on the push screen, the teacher's online count must reach 1.
        waitUntil(() -> "1".equals(text(teachScreen, R.id.onlineTotal)));

        // The student becomes the current user; once its chat opens, both screens count two.
        actAs(student);
        VideoEducationShowActivity attend = open(VideoEducationShowActivity.class,
                VideoEducationShowActivity.createIntent(app(), group.getString("id")));
        View attendScreen = attend.getWindow().getDecorView();
        click(attend, R.id.onChat);
        waitUntil(() -> "2".equals(text(teachScreen, R.id.onlineTotal)) && "2".equals(text(attendScreen, R.id.onlineTotal)));

        // Turning the teacher's slide to the third page must move the student's pager to the same
        // page.
        slides.setCurrentItem(2);
        ViewPager pages = attend.findViewById(R.id.viewpager);
        waitUntil(() -> pages.getCurrentItem() == 2);

        // Messages appear on the other screen as the sender's name, a colon and the text.
        type(attend, R.id.etsendmsgcontent, "老师好");
        click(attend, R.id.btsendmsg);
        waitUntil(() -> allText(teach.findViewById(R.id.rvmsglist)).contains("小李: 老师好"));
        type(teach, R.id.etsendmsgcontent, "请看第三页");
        click(teach, R.id.btsendmsg);
        waitUntil(() -> allText(attend.findViewById(R.id.rvmsglist)).contains("王老师: 请看第三页"));

        // The current user is switched back to the teacher before the second push, which stops the
        // stream and clears liveState.
        actAs(teacher);
        push(teach);
        assertEquals("断开连接", text(teachScreen, R.id.txt_stream_status));
        assertFalse(group.getBooleanValue("liveState"));
    }

    @Test
    public void attendClassFromLearnTab() {
        JSONObject teacher = newUser("13800000011", "王老师");
        JSONObject plan = plan(teacher);
        liveClass(teacher, plan, false);
        // Two classes from one plan, and only the second is live; it is expected in row 0 of the
        // learn tab's class list.
        JSONObject group = liveClass(teacher, plan, true);
        JSONObject student = logIn("13800000013", "小李");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.llBottomTabTab1);
        ((TabLayout) main.findViewById(R.id.lean_layout)).getTabAt(1).select();
        settle();
        RecyclerView classes = null;
        // The class page lives in the child manager of the tab fragment held in the main
        // container.
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.flMainTabFragmentContainer).getChildFragmentManager().getFragments()) {
            if (fragment instanceof LearnSmalltwoFragment) {
                classes = fragment.getView().findViewById(R.id.rv_list);
            }
        }
        // rowAt forces a layout so that the row's view holder exists.
        View row = rowAt(classes, 0);
        assertEquals("直播中", text(row, R.id.tvlivestate));
        row.findViewById(R.id.llgochat).performClick();
        VideoEducationShowActivity attend = open(VideoEducationShowActivity.class, started(main, VideoEducationShowActivity.class));
        View screen = attend.getWindow().getDecorView();
        assertEquals("直播中", text(screen, R.id.tv_start_record));
        // The player view's text carries the class's livePath.
        assertTrue(allText(attend.findViewById(R.id.nodePlayerView)).contains(group.getString("livePath")));
        assertEquals(3, ((ViewPager) attend.findViewById(R.id.viewpager)).getAdapter().getCount());
        // Opening the watch screen adds the student to the group's members, but sending before
        // chat is opened only shows a toast.
        assertTrue(group.getJSONArray("members").contains(student.getLongValue("id")));
        click(attend, R.id.btsendmsg);
        assertEquals("开启聊天才能发送信息", lastToast());

        // The class that is not live shows the not-started text and leaves the player without a
        // path.
        rowAt(classes, 1).findViewById(R.id.llgochat).performClick();
        attend = open(VideoEducationShowActivity.class, started(main, VideoEducationShowActivity.class));
        assertEquals("还没有开播哦", text(attend.getWindow().getDecorView(), R.id.tv_start_record));
        assertEquals("", allText(attend.findViewById(R.id.nodePlayerView)).trim());
    }

    @Test
    public void screensSurviveALostServer() {
        JSONObject teacher = logIn("13800000011", "王老师");
        String gid = liveClass(teacher, plan(teacher), true).getString("id");
        // Every screen opens with the server lost. The checks are that none throws and that chat
        // stays closed.
        loseServer();
        open(LiveEdulistActivity.class, LiveEdulistActivity.createIntent(app(), 1));
        open(LiveEducreadActivity.class, LiveEducreadActivity.createIntent(app(), gid));
        openCamera(VideoEducationActivity.class, VideoEducationActivity.createIntent(app(), gid), false);
        VideoEducationShowActivity attend = open(VideoEducationShowActivity.class, VideoEducationShowActivity.createIntent(app(), gid));
        // no user to log in as: chat does not start
        click(attend, R.id.onChat);
        click(attend, R.id.btsendmsg);
        assertEquals("开启聊天才能发送信息", lastToast());
    }

    @Test
    public void classScreensSurviveAGuestAMissingClassAndNoSlides() {
        JSONObject teacher = newUser("13800000011", "王老师");
        JSONObject plan = plan(teacher);
        // An empty teachingPlanPpt gives both class screens zero slide pages.
        plan.put("teachingPlanPpt", "");
        String gid = liveClass(teacher, plan, false).getString("id");
        // No logIn comes before this, so the watch screen is opened as a guest.
        VideoEducationShowActivity attend = open(VideoEducationShowActivity.class, VideoEducationShowActivity.createIntent(app(), gid));
        assertEquals(0, ((ViewPager) attend.findViewById(R.id.viewpager)).getAdapter().getCount());
        // An id with no group behind it must open without throwing, on the watch screen and on the
        // teach screen alike.
        open(VideoEducationShowActivity.class, VideoEducationShowActivity.createIntent(app(), "999"));
        actAs(teacher);
        VideoEducationActivity teach = openCamera(VideoEducationActivity.class, VideoEducationActivity.createIntent(app(), gid), false).get();
        assertEquals(0, ((ViewPager) teach.findViewById(R.id.viewpager)).getAdapter().getCount());
        openCamera(VideoEducationActivity.class, VideoEducationActivity.createIntent(app(), "999"), false);
    }

    @Test
    public void closedScreensLetGo() {
        JSONObject teacher = logIn("13800000011", "王老师");
        JSONObject student = newUser("13800000013", "小李");
        String gid = liveClass(teacher, plan(teacher), true).getString("id");
        // The list and create screens are started and kept so they can be destroyed at the end.
        ActivityController<?>[] forms = {start(LiveEdulistActivity.class, LiveEdulistActivity.createIntent(app(), 1)),
                start(LiveEducreadActivity.class, LiveEducreadActivity.createIntent(app(), gid))};
        ActivityController<VideoEducationActivity> teach = openCamera(VideoEducationActivity.class,
                VideoEducationActivity.createIntent(app(), gid), false);
        View teachScreen = teach.get().getWindow().getDecorView();
        teach.get().findViewById(R.id.push_screen_container).performClick();
        // The teacher's own chat counts one; attend then waits until the student's screen counts
        // two.
        waitUntil(() -> "1".equals(text(teachScreen, R.id.onlineTotal)));
        actAs(student);
        ActivityController<VideoEducationShowActivity> attend = attend(gid, 2);

        // the student leaves: the teacher sees one left, the player stops
        attend.pause().stop().destroy();
        // Destroying the student's screen drops the teacher's count to one and clears the player
        // view.
        waitUntil(() -> "1".equals(text(teachScreen, R.id.onlineTotal)));
        assertEquals("", allText(attend.get().findViewById(R.id.nodePlayerView)).trim());
        // the teacher leaves
        attend = attend(gid, 2);
        View attendScreen = attend.get().getWindow().getDecorView();
        // Destroying the teach screen drops the student's count back to one.
        teach.pause().stop().destroy();
        waitUntil(() -> "1".equals(text(attendScreen, R.id.onlineTotal)));

        attend.pause().stop().destroy();
        for (ActivityController<?> form : forms) {
            form.pause().stop().destroy();
        }
        // Once all screens are destroyed, none of the LiveDataBus keys they used may keep an
        // observer.
        for (String key : new String[]{"LiveEdulistActivityEvent", "LiveEducreadActivityEvent",
                "LiveEducreadActivitySelectEvent", "groupchatevent"}) {
            assertFalse(key, LiveDataBus.getInstance(key).hasObservers());
        }
    }

    // ---- helpers

    /** The class's watch screen, chat opened, once it counts the given number on line. */
    private ActivityController<VideoEducationShowActivity> attend(String gid, int online) {
        // Returns the controller rather than the activity, so callers can drive the screen's
        // lifecycle to destroy.
        ActivityController<VideoEducationShowActivity> attend = start(VideoEducationShowActivity.class,
                VideoEducationShowActivity.createIntent(app(), gid));
        click(attend.get(), R.id.onChat);
        View screen = attend.get().getWindow().getDecorView();
        waitUntil(() -> String.valueOf(online).equals(text(screen, R.id.onlineTotal)));
        return attend;
    }

    private static View rowAt(RecyclerView list, int position) {
        // Measures and lays out at a fixed 1080 by 1920 so that the RecyclerView binds view
        // holders. A position that was not laid out gives null here, and reading its itemView
        // throws NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the screen's start/stop push button. */
    private void push(VideoEducationActivity teach) {
        ((View) teach.findViewById(R.id.streaming_activity_push).getParent()).performClick();
        settle();
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private JSONObject liveClass(JSONObject teacher, JSONObject plan, boolean live) {
        // groupType 1 marks a live class. livePath is built from the teacher's id only when live
        // and is empty otherwise; likers and members start as empty arrays.
        return servers.http.store.insert("group", new JSONObject().fluentPut("groupType", 1).fluentPut("groupName", "果树嫁接")
                .fluentPut("groupDescribe", "春季嫁接实操").fluentPut("groupAvatar", "0").fluentPut("groupState", true)
                .fluentPut("teachingplanid", plan.getString("id")).fluentPut("liveState", live)
                .fluentPut("livePath", live ? "rtsp://127.0.0.1:1935/" + teacher.getString("id") + "_100001.sdp" : "")
                .fluentPut("likeTotal", 0).fluentPut("likers", new JSONArray()).fluentPut("members", new JSONArray())
                .fluentPut("createdUser", teacher.getLongValue("id")));
    }

    private JSONObject plan(JSONObject teacher) {
        Store store = servers.http.store;
        // Three one-byte files, each key followed by a comma, give the three slides that the pager
        // checks count.
        String slides = store.putFile(new byte[]{1}) + "," + store.putFile(new byte[]{2}) + "," + store.putFile(new byte[]{3}) + ",";
        return store.insert("teachingplan", new JSONObject().fluentPut("teachingPlanName", "植物栽培")
                .fluentPut("teachingPlanLable", "园艺").fluentPut("teachingPlanPpt", slides)
                .fluentPut("createdUser", teacher.getLongValue("id")));
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
