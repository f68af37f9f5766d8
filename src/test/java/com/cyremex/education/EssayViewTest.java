/*
 * Robolectric tests that open the picture viewer, the video viewer and the person page, either by
 * tapping a row on the main screen's post tab or by building their intents directly. Users and
 * posts are seeded through EssayTest.post and the AppTestCase helpers before any screen opens, so
 * the first load already finds them. Each test then drives clicks and typing and reads the results
 * back from view text, the last toast, started intents and the tables of the in-memory server
 * store. Several tests call loseServer() partway through to check that the same screens keep
 * running when their requests fail.
 */
package com.cyremex.education;

import static com.cyremex.education.EssayTest.list;
import static com.cyremex.education.EssayTest.post;
import static com.cyremex.education.EssayTest.postTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.activity.CommentActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.PersonPageActivity;
import com.cyremex.education.activity.PictureActivity;
import com.cyremex.education.activity.VideoShowActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.GPSUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;

/** Issue 13, jobs 4-6: viewing an image post and a video post, a user's page. */
public class EssayViewTest extends AppTestCase {

    /** Taps the view of the post tab's row position and opens the screen it starts. */
    private <T extends Activity> T fromPostTab(int position, int id, Class<T> type) {
        // The tapped row comes from list 0 of the post tab. In personPageFromAPostsAuthor the last
        // post seeded sits at position 0, so callers choose the index by seeding order.
        MainActivity main = postTab(this);
        // The click goes to a child view of the row, not to the row itself, because each id starts
        // a different screen: the image area opens a viewer and the head opens the person page.
        row(list(main, 0), position).findViewById(id).performClick();
        settle();
        // The intent the main screen started for type is launched as a real activity so that the
        // target screen's own loading runs.
        return open(type, started(main, type));
    }

    /**
     * Returns the text of the comment list's only row. The count check means callers must have
     * stored exactly one comment on that post.
     */
    private String comments(Activity viewer, int button) {
        click(viewer, button);
        CommentActivity comments = open(CommentActivity.class, started(viewer, CommentActivity.class));
        RecyclerView list = comments.findViewById(R.id.rv_comment_list);
        assertEquals(1, list.getAdapter().getItemCount());
        return text(row(list, 0), R.id.commentsContent);
    }

    @Test
    public void viewAnImagePost() {
        JSONObject me = logIn("13800000001", "张三");
        JSONObject author = newUser("13800000002", "李四");
        // Type 0 with the two files "a" and "b" makes an image post with two pictures.
        JSONObject essay = post(this, author, "春天的花", 0, "a", "b");
        PictureActivity viewer = fromPostTab(0, R.id.iveimg, PictureActivity.class);
        View screen = viewer.getWindow().getDecorView();
        // One page dot is added per picture, so two files give two children.
        assertEquals(2, ((LinearLayout) viewer.findViewById(R.id.points)).getChildCount());
        waitForPicture((android.widget.ImageView) ((androidx.viewpager.widget.ViewPager) viewer.findViewById(R.id.viewpager)).getChildAt(0));
        assertEquals("春天的花", text(screen, R.id.tvcontent));
        // Opening the viewer counts as one read. The asserted count comes from the same object
        // that post() returned, so it reflects the server side.
        assertEquals("1", text(screen, R.id.tvreadTotal));
        assertEquals(1, essay.getIntValue("readCount"));
        // Sharing builds on a farm's data, which a post has none of.
        assertEquals(View.GONE, viewer.findViewById(R.id.ivfengxiang).getVisibility());

        // One tap on the like counter raises it from 0 to 1, both on screen and in the stored
        // post.
        click(viewer, R.id.tvfans);
        assertEquals("1", text(screen, R.id.tvfans));
        assertEquals(1, essay.getIntValue("likeCount"));

        // Submitting with an empty input sends nothing, so the comment table is still empty
        // afterwards.
        click(viewer, R.id.addcomment);
        assertTrue(servers.http.store.table("comment").isEmpty());
        type(viewer, R.id.comment_content, "真好看");
        click(viewer, R.id.addcomment);
        assertEquals("成功添加评论", lastToast());
        // A successful comment clears the input.
        assertEquals("", text(screen, R.id.comment_content));
        JSONObject comment = servers.http.store.table("comment").get(0);
        // The comment is tied to the post through ownerId and to the logged-in user through
        // createdUser.
        assertEquals(essay.getString("id"), comment.getString("ownerId"));
        assertEquals(me.get("id"), comment.get("createdUser"));
        // The image viewer opens its comment list from tvgotopinglen, while the video viewer uses
        // gotopinnen.
        assertEquals("真好看", comments(viewer, R.id.tvgotopinglen));

        click(viewer, R.id.tvtochat);
        // Chat opens with the post author's id as uid, not the id of the logged-in user.
        assertEquals(author.getString("id"), started(viewer, ChatActivity.class).getStringExtra("uid"));
    }

    /**
     * Builds the viewer's intent directly with a single image URL under the server's downloadImage
     * path. In these tests, oid names the owning record and type 0 means a post while type 1 means
     * a farm.
     */
    private PictureActivity pictures(String oid, int type) {
        return open(PictureActivity.class, PictureActivity.createIntent(RuntimeEnvironment.getApplication(),
                new ArrayList<>(Collections.singletonList(DataKeeper.getHttpServer() + "/downloadImage/1")), oid, type));
    }

    private JSONObject farm() {
        // lon and lat are stored as strings, and the route's destination is expected to contain
        // them exactly as written here.
        return servers.http.store.insert("farm", new JSONObject().fluentPut("framName", "绿野农场").fluentPut("general", "采摘")
                .fluentPut("lon", "116.41").fluentPut("lat", "39.92").fluentPut("createdUser", 1L));
    }

    /** A farm's pictures (type 1): its data is shown, navigation starts from the device's place in Baidu's coordinates. */
    @Test
    public void farmPicturesGuideToTheFarm() {
        // The device position is in WGS-84. The route's origin must equal this point converted to
        // BD-09 and rounded by retain6.
        locate(116.397128, 39.916527);
        PictureActivity viewer = pictures(farm().getString("id"), 1);
        assertEquals("采摘", text(viewer.getWindow().getDecorView(), R.id.tvcontent));

        click(viewer, R.id.tvwhere);
        // Option 0 of the dialog that tvwhere opens is the one that starts the route intent read
        // below.
        chooseInDialog(0);
        // bd[0] holds the converted longitude and bd[1] the latitude, in the order they were
        // passed, so the expected text swaps them.
        double[] bd = GPSUtil.gps84_To_bd09(116.397128, 39.916527);
        String route = nextStarted(viewer).getDataString();
        // Baidu reads "latlng:" as latitude first
        assertTrue(route, route.contains("origin=latlng:" + GPSUtil.retain6(bd[1]) + "," + GPSUtil.retain6(bd[0]) + "|"));
        // The destination is taken from the farm's stored strings with no conversion, latitude
        // first: 39.92 then 116.41.
        assertTrue(route, route.contains("destination=latlng:39.92,116.41|"));
        // sharing to a friend reads the farm too
        click(viewer, R.id.ivfengxiang);
        // Nothing is asserted after choosing option 1. The step passes as long as sharing runs
        // without throwing.
        chooseInDialog(1);
    }

    /** Without the server the viewers stay open, count no like and say the comment failed. */
    @Test
    public void viewersSurviveALostServer() {
        // Every record is seeded before loseServer(), so the ids exist but no screen can fetch
        // them.
        logIn("13800000001", "张三");
        JSONObject author = newUser("13800000002", "李四");
        JSONObject photos = post(this, author, "春天的花", 0, "a");
        JSONObject video = post(this, author, "小羊", 1, "v");
        JSONObject farm = farm();
        loseServer();
        VideoShowActivity viewer = open(VideoShowActivity.class, VideoShowActivity.createIntent(RuntimeEnvironment.getApplication(), video.getString("id")));
        type(viewer, R.id.comment_content, "好可爱");
        click(viewer, R.id.addcomment);
        assertEquals("成功评论失败", lastToast());
        click(viewer, R.id.tvfans);
        // A like whose request fails is not counted locally, so the counter stays at 0.
        assertEquals("0", text(viewer.getWindow().getDecorView(), R.id.tvfans));

        // The person page and the post's picture viewer only need to open without throwing. Their
        // content is not checked.
        open(PersonPageActivity.class, PersonPageActivity.createIntent(RuntimeEnvironment.getApplication(), author.getString("id")));
        pictures(photos.getString("id"), 0);
        // the farm is not known: navigation offers nothing
        click(pictures(farm.getString("id"), 1), R.id.tvwhere);
        // Without the farm's data the viewer shows no navigation dialog at all.
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Closed viewers and user pages leave the event bus. */
    @Test
    public void closedScreensLeaveTheBus() {
        logIn("13800000001", "张三");
        JSONObject author = newUser("13800000002", "李四");
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<String> imgs = new ArrayList<>(Collections.singletonList(DataKeeper.getHttpServer() + "/downloadImage/1"));
        // Each screen is run through its whole lifecycle up to destroy. Afterwards none of the
        // three channels may still have an observer, so no observer outlives its screen.
        start(PictureActivity.class, PictureActivity.createIntent(app, imgs, post(this, author, "花", 0, "a").getString("id"), 0))
                .pause().stop().destroy();
        start(VideoShowActivity.class, VideoShowActivity.createIntent(app, post(this, author, "羊", 1, "v").getString("id")))
                .pause().stop().destroy();
        start(PersonPageActivity.class, PersonPageActivity.createIntent(app, author.getString("id"))).pause().stop().destroy();
        for (String event : new String[]{"PictureActivityEvent", "Event1", "DelEssayEvent"}) {
            assertFalse(event, LiveDataBus.getInstance(event).hasObservers());
        }
    }

    @Test
    public void viewAVideoPost() {
        logIn("13800000001", "张三");
        // Type 1 makes this a video post, and the last argument is stored as its files value.
        JSONObject essay = post(this, newUser("13800000002", "李四"), "小羊", 1, "a video");
        VideoShowActivity viewer = fromPostTab(0, R.id.iveimg, VideoShowActivity.class);
        View screen = viewer.getWindow().getDecorView();
        VideoView video = viewer.findViewById(R.id.videoView);
        // The video path joins the loopback address, the test server's HTTP port, /downloadImage/
        // and the stored files value.
        assertEquals("http://127.0.0.1:" + servers.httpPort + "/downloadImage/" + essay.getString("files"),
                shadowOf(video).getVideoPath());
        assertEquals(View.GONE, viewer.findViewById(R.id.thumbimg).getVisibility());
        assertEquals("1", text(screen, R.id.readTotal));

        click(viewer, R.id.tvfans);
        assertEquals("点赞", lastToast());
        assertEquals("1", text(screen, R.id.tvfans));
        assertEquals(1, essay.getIntValue("likeCount"));

        // Three attempts are made in order. Empty text is rejected with its own toast. Two spaces
        // get the failure toast instead, so the emptiness check does not treat blank text as
        // empty. Only real text is stored.
        String[][] comments = {{"", "评论内容不能为空"}, {"  ", "成功评论失败"}, {"好可爱", "成功添加评论"}};
        for (String[] comment : comments) {
            type(viewer, R.id.comment_content, comment[0]);
            click(viewer, R.id.addcomment);
            assertEquals(comment[1], lastToast());
        }
        assertEquals("", text(screen, R.id.comment_content));
        // Exactly one stored comment confirms that the first two attempts stored nothing.
        assertEquals("好可爱", comments(viewer, R.id.gotopinnen));
    }

    @Test
    public void personPageFromAPostsAuthor() {
        logIn("13800000001", "张三");
        // The city set here is what tvcity shows before the "|" separator.
        JSONObject author = newUser("13800000002", "李四").fluentPut("city", "杭州");
        // This user's name is its own phone number, which the page masks.
        JSONObject other = newUser("13800000003", "13800000003");
        // The three partnerperson fields fill the three labelled rows: playRole, then
        // investableMoney, then investableTime.
        servers.http.store.insert("partnerperson", new JSONObject().fluentPut("createdUser", author.get("id"))
                .fluentPut("playRole", "工程师").fluentPut("investableMoney", "户外运动").fluentPut("investableTime", "技术"));
        // An identification with status 1 shows the badge, and its name is appended to the city
        // after "|".
        servers.http.store.insert("identification", new JSONObject().fluentPut("createdUser", author.get("id"))
                .fluentPut("name", "绿野农场").fluentPut("status", 1));
        // Two posts come from the author and one from the other user. Because the last one seeded
        // is at row 0, row 1 on the post tab belongs to the author.
        JSONObject video = post(this, author, "小羊", 1, "v");
        post(this, author, "春天的花", 0, "a");
        post(this, other, "别人的", 0, "b");

        PersonPageActivity page = fromPostTab(1, R.id.ivEssayViewHead, PersonPageActivity.class);
        View screen = page.getWindow().getDecorView();
        assertEquals("李四", text(screen, R.id.farmname));
        assertEquals(View.VISIBLE, page.findViewById(R.id.tvsmrz).getVisibility());
        assertEquals("杭州|绿野农场", text(screen, R.id.tvcity));
        assertEquals("职业：工程师", text(screen, R.id.tvplayrole));
        assertEquals("爱好：户外运动", text(screen, R.id.tvplaymoney));
        assertEquals("特长：技术", text(screen, R.id.tvplaytime));
        RecyclerView grid = page.findViewById(R.id.rv_list);
        // The grid lists only the author's two posts and leaves out the other user's.
        assertEquals(2, grid.getAdapter().getItemCount());
        // The grid also puts newer posts first, so row 1 is the video, the first post seeded, and
        // the viewer receives its id as eid.
        row(grid, 1).findViewById(R.id.ivPic).performClick();
        settle();
        assertEquals(video.getString("id"), started(page, VideoShowActivity.class).getStringExtra("eid"));

        // A phone number as a name is masked; without a passed identification there is no badge.
        page = fromPostTab(0, R.id.ivEssayViewHead, PersonPageActivity.class);
        // Masking keeps the first three and last four digits: 13800000003 becomes 138****0003.
        assertEquals("138****0003", text(page.getWindow().getDecorView(), R.id.farmname));
        assertEquals(View.GONE, page.findViewById(R.id.tvsmrz).getVisibility());
        assertEquals(1, ((RecyclerView) page.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void personPageSurvivesALostServer() {
        logIn("13800000001", "张三");
        post(this, newUser("13800000002", "李四"), "春天的花", 0, "a");
        PersonPageActivity page = fromPostTab(0, R.id.ivEssayViewHead, PersonPageActivity.class);
        // Intents started while the page opened are cleared, so nextStarted below can only see one
        // started by the tap.
        shadowOf(page).clearNextStartedActivities();
        loseServer();
        // With the server gone, tapping a grid picture starts no screen.
        row((RecyclerView) page.findViewById(R.id.rv_list), 0).findViewById(R.id.ivPic).performClick();
        settle();
        assertNull(nextStarted(page));
    }
}
