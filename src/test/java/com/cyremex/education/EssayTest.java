/*
 * Robolectric tests for the post tab on the main screen, the publish screen and the my-posts
 * screen. The static helpers post, postTab and list take an AppTestCase so other tests can build
 * posts and reach the tab's two lists. Posts are inserted straight into the HTTP server's store,
 * screens are opened and tapped, and the checks read the screen, the started intents and the
 * store. Other tests cover paging and search, the login redirects, upload and connection failures,
 * scaling of big pictures, video publishing, deleting, and bus observers that must go when screens
 * or the tab close.
 */
package com.cyremex.education;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.activity.EssayMineActivity;
import com.cyremex.education.activity.EssayPublishActivity;
import com.cyremex.education.activity.LoginActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.PersonPageActivity;
import com.cyremex.education.activity.PictureActivity;
import com.cyremex.education.activity.SeachActivity;
import com.cyremex.education.activity.VideoShowActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.google.android.material.tabs.TabLayout;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

/** Issue 13, jobs 1-3: the post tab, publishing a post, my posts. */
public class EssayTest extends AppTestCase {

    /** A post kept by the stand-in as AddEssay keeps it, with the given uploaded files. */
    static JSONObject post(AppTestCase test, JSONObject author, String content, int type, String... files) {
        // Holds the store's monitor across the file puts and the insert, so nothing else that
        // synchronizes on the store sees the files without their row.
        synchronized (test.servers.http.store) {
            StringBuilder imgs = new StringBuilder();
            for (String file : files) {
                // Each name's bytes become one stored file, and the ids are joined with a trailing
                // comma. For "a","b" this gives "id1,id2,"; split drops the trailing empty part,
                // so files holds id1.
                imgs.append(test.servers.http.store.putFile(file.getBytes())).append(',');
            }
            JSONObject essay = new JSONObject().fluentPut("content", content).fluentPut("contentType", type)
                    .fluentPut("imgs", imgs.toString()).fluentPut("files", imgs.toString().split(",")[0])
                    .fluentPut("readCount", 0).fluentPut("likeCount", 0).fluentPut("watchtype", 0)
                    .fluentPut("createdUser", author.getLongValue("id")).fluentPut("createdUserName", author.getString("name"));
            // The returned row is the stored object, so later changes to it (like the counts in
            // the my-posts test) are what the server serves.
            return test.servers.http.store.insert("essay", essay);
        }
    }

    /** The main screen on the post tab. */
    static MainActivity postTab(AppTestCase test) {
        // Opens the main screen and switches to the post tab through its bottom button.
        MainActivity main = test.open(MainActivity.class, null);
        test.click(main, R.id.llBottomTabTab2);
        return main;
    }

    /** The post tab's list (recommended 0, friends 1). */
    static RecyclerView list(MainActivity main, int tab) {
        // Reaches the list through the essaylist container's child at the tab's index, so it
        // depends on the two pages sitting there in tab order.
        return ((ViewGroup) main.findViewById(R.id.essaylist)).getChildAt(tab).findViewById(R.id.rv_list);
    }

    /**
     * Clicks a view inside a row, then settles so the resulting network work and UI updates finish
     * before the checks.
     */
    private void tap(View row, int id) {
        row.findViewById(id).performClick();
        settle();
    }

    @Test
    public void postTabListsPostsToLikeAndOpen() {
        JSONObject me = logIn("13800000001", "张三");
        JSONObject author = newUser("13800000002", "李四");
        JSONObject photos = post(this, author, "春天的花", 0, "a", "b");
        JSONObject video = post(this, author, "小羊", 1, "v");
        MainActivity main = postTab(this);
        RecyclerView list = list(main, 0);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = row(list, 0);
        // The video post, inserted second, is row 0, so the list is newest first.
        assertEquals("小羊", text(first, R.id.content));
        assertEquals("李四", text(first, R.id.friend_name));

        View second = row(list, 1);
        // The like shows on the row, in the stored post's likeCount, and as a like row made by the
        // logged-in user.
        tap(second, R.id.likecheck);
        assertEquals("点赞成功", lastToast());
        assertEquals("1", text(second, R.id.likeTotal));
        assertEquals(1, photos.getIntValue("likeCount"));
        assertEquals(me.get("id"), servers.http.store.table("like").get(0).get("createdUser"));

        tap(second, R.id.ivEssayViewHead);
        assertEquals(author.getString("id"), started(main, PersonPageActivity.class).getStringExtra("uid"));
        tap(second, R.id.msgback);
        assertEquals(author.getString("id"), started(main, ChatActivity.class).getStringExtra("uid"));
        tap(second, R.id.iveimg);
        Intent viewer = started(main, PictureActivity.class);
        assertEquals(photos.getString("id"), viewer.getStringExtra("oid"));
        String[] files = photos.getString("imgs").split(",");
        // Each picture id from imgs becomes a full address: the server address, "/downloadImage/"
        // and the id, in the stored order.
        String pictures = DataKeeper.getHttpServer() + "/downloadImage/";
        assertEquals(Arrays.asList(pictures + files[0], pictures + files[1]),
                viewer.getStringArrayListExtra("imgs"));
        // A post with contentType 1 opens the video player instead of the picture viewer.
        tap(first, R.id.iveimg);
        assertEquals(video.getString("id"), started(main, VideoShowActivity.class).getStringExtra("eid"));
    }

    /** The recommended list pages by 10 and is searched; the friends' list holds friends' posts only. */
    @Test
    public void postTabPagesSearchesAndShowsFriends() {
        JSONObject me = logIn("13800000001", "张三");
        JSONObject friend = newUser("13800000002", "李四");
        JSONObject stranger = newUser("13800000003", "王五");
        servers.http.store.insert("friend", new JSONObject().fluentPut("createdUser", me.get("id")).fluentPut("friendId", friend.get("id")));
        // Eleven stranger posts and one friend's post make 12 in all.
        for (int i = 0; i < 11; i++) {
            post(this, stranger, "第" + i + "条", 0, "p" + i);
        }
        post(this, friend, "朋友的花", 0, "f");
        MainActivity main = postTab(this);
        RecyclerView recommended = list(main, 0);
        // The first page holds 10.
        assertEquals(10, recommended.getAdapter().getItemCount());
        // Binding row 9, the last of the page, brings in the next page; the settle waits for it,
        // giving 12.
        row(recommended, 9);
        settle();
        assertEquals(12, recommended.getAdapter().getItemCount());

        click(main, R.id.etsearch);
        SeachActivity search = open(SeachActivity.class, started(main, SeachActivity.class));
        // "花" appears only in the friend's post, so the search leaves one row.
        type(search, R.id.etsearchval, "花");
        click(search, R.id.ivseach);
        recommended = list(main, 0);
        assertEquals(1, recommended.getAdapter().getItemCount());
        assertEquals("朋友的花", text(row(recommended, 0), R.id.content));
        // The search word is copied back into the tab's search box.
        assertEquals("花", text(main.getWindow().getDecorView(), R.id.etsearch));

        TabLayout tabs = main.findViewById(R.id.essay_layout);
        // The friends' list holds only the post of the user linked by the inserted friend row.
        tabs.getTabAt(1).select();
        settle();
        RecyclerView friends = list(main, 1);
        assertEquals(1, friends.getAdapter().getItemCount());
        assertEquals("李四", text(row(friends, 0), R.id.friend_name));

        // The search word stays on the bus for later lists: clear it as a user would.
        tabs.getTabAt(0).select();
        click(main, R.id.etsearch);
        search = open(SeachActivity.class, started(main, SeachActivity.class));
        // Searching with an empty box brings back the full first page of 10.
        click(search, R.id.ivseach);
        assertEquals(10, list(main, 0).getAdapter().getItemCount());
    }

    /** Logged out: publishing and the friends' list send to the login; a user's page shows nothing. */
    @Test
    public void postTabWithoutLoginSendsToLogin() {
        // No login happens in this test.
        JSONObject author = newUser("13800000002", "李四");
        post(this, author, "春天的花", 0, "a");
        MainActivity main = postTab(this);
        assertEquals(1, list(main, 0).getAdapter().getItemCount());
        click(main, R.id.ivaddessay);
        started(main, LoginActivity.class);
        ((TabLayout) main.findViewById(R.id.essay_layout)).getTabAt(1).select();
        started(main, LoginActivity.class);
        tap(row(list(main, 0), 0), R.id.ivEssayViewHead);
        PersonPageActivity page = open(PersonPageActivity.class, started(main, PersonPageActivity.class));
        // The user page opened while logged out shows the not-logged-in name and placeholder.
        assertEquals("还没有登录哦", text(page.getWindow().getDecorView(), R.id.tvuname));
        assertEquals(View.VISIBLE, page.findViewById(R.id.ltnologin).getVisibility());
    }

    private EssayPublishActivity openPublish(MainActivity main) {
        click(main, R.id.ivaddessay);
        return open(EssayPublishActivity.class, started(main, EssayPublishActivity.class));
    }

    /** Picks the files in the picker the popup's option (album or local video) opens. */
    private void pick(EssayPublishActivity publish, int option, File... files) {
        // The add-media button shows a popup; the option view chosen in it decides which picker is
        // started.
        click(publish, R.id.ivaddmedia);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(option).performClick();
        // The popup has to close once an option is chosen.
        assertTrue(!pop.isShowing());
        ArrayList<LocalMedia> picked = new ArrayList<>();
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setPath(file.getPath());
            picked.add(media);
        }
        // The picker's result is delivered against the intent the publish screen started, built
        // from LocalMedia entries that carry only a path.
        shadowOf(publish).receiveResult(nextStarted(publish), Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        settle();
    }

    private File file(String name, byte[] bytes) throws Exception {
        // Files go in the app's cache directory so the picker result can point at a real path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private int tiles(Activity publish) {
        return ((RecyclerView) publish.findViewById(R.id.rv_list)).getAdapter().getItemCount();
    }

    @Test
    public void publishImagesFromThePostTab() throws Exception {
        JSONObject me = logIn("13800000001", "张三");
        MainActivity main = postTab(this);
        EssayPublishActivity publish = openPublish(main);
        // Two pictures give two tiles.
        pick(publish, R.id.tv_album, file("a.jpg", "picture a".getBytes()), file("b.jpg", "picture b".getBytes()));
        assertEquals(2, tiles(publish));
        // an upload answered with a body that is no JSON adds no tile (a crash off the main thread fails the test)
        servers.http.route("upFile", call -> "<html>502</html>".getBytes());
        // With uploads answered by that body, the third picture must add no tile.
        pickImages(publish, 188, "c.jpg");
        assertEquals(2, tiles(publish));
        type(publish, R.id.essay_content, "春天的花");
        click(publish, R.id.tvpubishessay);
        // A successful publish shows the review notice and closes the screen.
        assertEquals("发布成功，工作人审核后即可展示", lastToast());
        assertTrue(publish.isFinishing());

        JSONObject essay = servers.http.store.table("essay").get(0);
        assertEquals("春天的花", essay.getString("content"));
        assertEquals(0, essay.getIntValue("contentType"));
        assertEquals(me.get("id"), essay.get("createdUser"));
        List<String> sent = new ArrayList<>();
        for (String id : essay.getString("imgs").split(",")) {
            sent.add(new String(servers.http.store.files.get(id)));
        }
        // Sorting makes the check independent of the order in which the uploads came back.
        sent.sort(null);
        assertEquals(Arrays.asList("picture a", "picture b"), sent);

        click(main, R.id.llBottomTabTab2);
        // Returning to the tab reloads it, with the new post on top.
        assertEquals("春天的花", text(row(list(main, 0), 0), R.id.content));
        // A new publish screen starts without the last one's pictures.
        assertEquals(0, tiles(openPublish(main)));
    }

    /** A publish that can't reach the server says so and keeps the screen with what was written. */
    @Test
    public void publishSurvivesALostServer() throws Exception {
        logIn("13800000001", "张三");
        EssayPublishActivity publish = openPublish(postTab(this));
        pick(publish, R.id.tv_album, file("a.jpg", "picture a".getBytes()));
        type(publish, R.id.essay_content, "春天的花");
        // The server is cut only after the pick, so the picture is already a tile and only the
        // publish call fails.
        loseServer();
        click(publish, R.id.tvpubishessay);
        assertEquals("发布失败", lastToast());
        // On failure the screen stays open with its text and its one tile.
        assertFalse(publish.isFinishing());
        assertEquals("春天的花", text(publish.getWindow().getDecorView(), R.id.essay_content));
        assertEquals(1, tiles(publish));
        // my posts open without the server too
        open(EssayMineActivity.class, EssayMineActivity.createIntent(publish));
    }

    /** Closed publish and my-posts screens leave the event bus. */
    @Test
    public void closedScreensLeaveTheBus() {
        logIn("13800000001", "张三");
        // Runs each screen through its whole lifecycle, so its bus observers must be gone by the
        // end.
        start(EssayPublishActivity.class, EssayPublishActivity.createIntent(RuntimeEnvironment.getApplication())).pause().stop().destroy();
        start(EssayMineActivity.class, EssayMineActivity.createIntent(RuntimeEnvironment.getApplication())).pause().stop().destroy();
        assertFalse(LiveDataBus.getInstance("EssayUpimgEvent").hasObservers());
        assertFalse(LiveDataBus.getInstance("DelEssayEvent").hasObservers());
    }

    /** Empty text, then no media, are refused; a picture over 1000 KB is sent scaled to 720 px. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void publishChecksItsInputAndScalesBigPictures() throws Exception {
        logIn("13800000001", "张三");
        EssayPublishActivity publish = openPublish(postTab(this));
        // Empty text is refused first; media is only checked once there is text.
        click(publish, R.id.tvpubishessay);
        assertEquals("内容不能为空", lastToast());
        type(publish, R.id.essay_content, "春天的花");
        click(publish, R.id.tvpubishessay);
        assertEquals("媒体内容不能为空", lastToast());
        // Neither refusal stores a post.
        assertTrue(servers.http.store.table("essay").isEmpty());

        // Seeded random noise keeps the PNG from compressing, so the file is over the 1000 KB
        // limit, as the check below confirms.
        BufferedImage noise = new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 1200; y++) {
            for (int x = 0; x < 1600; x++) {
                noise.setRGB(x, y, random.nextInt());
            }
        }
        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        ImageIO.write(noise, "png", big);
        assertTrue(big.length() > 1000 * 1024);
        // A picture this size still gives one tile; the scaling shows in what gets stored.
        pick(publish, R.id.tv_album, big);
        assertEquals(1, tiles(publish));
        click(publish, R.id.tvpubishessay);
        String id = servers.http.store.table("essay").get(0).getString("files");
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(servers.http.store.files.get(id)));
        // The 1600×1200 picture is scaled to a width of 720 with its 4:3 ratio kept: 1200 × 720 /
        // 1600 = 540.
        assertArrayEquals(new int[]{720, 540}, new int[]{sent.getWidth(), sent.getHeight()});
    }

    /** One video from the phone: a wide one is compressed (the stand-in copies it) and uploaded. */
    @Test
    public void publishAVideo() throws Exception {
        logIn("13800000001", "张三");
        MainActivity main = postTab(this);
        EssayPublishActivity publish = openPublish(main);
        File video = file("v.mp4", "a video".getBytes());
        // Only width and duration are registered; a width of 1920 makes this a wide video.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "20000");
        pick(publish, R.id.localdsp, video);
        // The tile appears only after work off the main thread, so the test waits for it.
        waitUntil(() -> tiles(publish) == 1);
        assertEquals("侦率:24 时长：20000", text(publish.getWindow().getDecorView(), R.id.tvvideoinfo));
        // One compressed copy, named with the "VIDEO_" prefix, is left in the app's files
        // directory.
        File[] copies = new File(RuntimeEnvironment.getApplication().getFilesDir().getPath()).listFiles((d, n) -> n.startsWith("VIDEO_"));
        assertEquals(1, copies.length);
        type(publish, R.id.essay_content, "小羊");
        click(publish, R.id.tvpubishessay);

        JSONObject essay = servers.http.store.table("essay").get(0);
        // A video post is stored with contentType 1, and its file holds the picked bytes.
        assertEquals(1, essay.getIntValue("contentType"));
        assertEquals("a video", new String(servers.http.store.files.get(essay.getString("files"))));
        click(main, R.id.llBottomTabTab2);
        View row = row(list(main, 0), 0);
        tap(row, R.id.iveimg);
        assertEquals(essay.getString("id"), started(main, VideoShowActivity.class).getStringExtra("eid"));
    }

    @Test
    public void myPostsShowCountsAndDelete() {
        JSONObject me = logIn("13800000001", "张三");
        JSONObject photos = post(this, me, "春天的花", 0, "a");
        JSONObject video = post(this, me, "小羊", 1, "v");
        // Changing the stored rows changes the counts the server reports for them.
        photos.put("likeCount", 3);
        video.put("readCount", 5);
        post(this, newUser("13800000002", "李四"), "别人的", 0, "c");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.gotomyessay);
        EssayMineActivity mine = open(EssayMineActivity.class, started(main, EssayMineActivity.class));
        View screen = mine.getWindow().getDecorView();
        assertEquals("张三", text(screen, R.id.tvuname));
        String[] counts = {text(screen, R.id.button_1), text(screen, R.id.button_2), text(screen, R.id.button_3), text(screen, R.id.button_4)};
        // The first three counts follow from the rows: 2 posts, reads 0 + 5, likes 3 + 0.
        assertArrayEquals(new String[]{"2", "5", "3", "1"}, counts);
        RecyclerView grid = mine.findViewById(R.id.rv_list);
        // The other user's post is not in this grid.
        assertEquals(2, grid.getAdapter().getItemCount());
        // Row 0 shows 5 reads, so it is the video post, the newer one.
        assertEquals("5", text(row(grid, 0), R.id.tvreadTotal));

        // Deleting row 0 removes the video post, which leaves the picture post as row 0.
        tap(row(grid, 0), R.id.ivDel);
        assertEquals(1, servers.http.store.table("essay").stream().filter(e -> e.get("createdUser").equals(me.get("id"))).count());
        grid = mine.findViewById(R.id.rv_list);
        assertEquals(1, grid.getAdapter().getItemCount());
        tap(row(grid, 0), R.id.ivPic);
        assertEquals(photos.getString("id"), started(mine, PictureActivity.class).getStringExtra("oid"));
    }

    @Test
    public void postsSurviveALostServer() {
        JSONObject me = logIn("13800000001", "张三");
        post(this, me, "春天的花", 0, "a");
        MainActivity main = postTab(this);
        // Rows are taken while the server is still reachable; they are tapped after it is lost.
        View row = row(list(main, 0), 0);
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.gotomyessay);
        EssayMineActivity mine = open(EssayMineActivity.class, started(main, EssayMineActivity.class));
        View mineRow = row(mine.findViewById(R.id.rv_list), 0);
        // Empties the queue of started screens, so the null checks below only see starts made
        // after the server is lost.
        shadowOf(mine).clearNextStartedActivities();
        loseServer();
        tap(row, R.id.likecheck);
        assertEquals("点赞失败", lastToast());
        // A failed like leaves the count on the row at 0.
        assertEquals("0", text(row, R.id.likeTotal));
        tap(row, R.id.iveimg);
        // With no server, tapping the picture opens no viewer.
        assertNull(nextStarted(main));
        tap(mineRow, R.id.ivPic);
        tap(mineRow, R.id.ivDel);
        assertNull(nextStarted(mine));
        // The failed delete leaves the post in the store.
        assertEquals(1, servers.http.store.table("essay").size());
    }

    /**
     * Issue 25 finds 42, 78, 103, 120: the post tab's view made again keeps its two lists (in its own
     * manager); the tab left, it and its lists leave the bus.
     */
    @Test
    public void postTabHoldsItsListsOnceAndLeavesTheBus() {
        logIn("13800000001", "张三");
        MainActivity main = postTab(this);
        Fragment posts = main.getSupportFragmentManager().findFragmentById(R.id.flMainTabFragmentContainer);
        // Detaching and reattaching with commitNow makes the tab's view again right away.
        main.getSupportFragmentManager().beginTransaction().detach(posts).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(posts).commitNow();
        settle();
        // After the view is made again, the tab still holds exactly two child fragments and the
        // container exactly two pages.
        assertEquals(2, posts.getChildFragmentManager().getFragments().size());
        assertEquals(2, ((ViewGroup) main.findViewById(R.id.essaylist)).getChildCount());

        // Switching to the first bottom tab leaves the post tab, after which neither search event
        // may keep an observer.
        click(main, R.id.llBottomTabTab0);
        for (String event : new String[]{"PEssaySeachEvent", "MyEssaySeachEvent"}) {
            assertFalse(event, LiveDataBus.getInstance(event).hasObservers());
        }
    }
}
