/*
 * Robolectric tests for a teacher's course videos, covering the list, the create and edit form,
 * the watch screen with likes and comments, and the comment list. Each test builds its data
 * through base-class helpers, drives the activities, then checks both the screen and the HTTP
 * server's in-memory store (its tables and uploaded files). Video files get width, height and
 * duration registered with ShadowMediaMetadataRetriever under their path, which is where the
 * form's info line takes its numbers from. Tests that call loseServer expect a failure toast and
 * an unchanged store. Closed screens must leave no LiveDataBus observers.
 */
package com.cyremex.education;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.*;
import com.cyremex.education.fragment.CurriculumVideolistFragment;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.stubserver.EducationServer;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;

public class CourseVideoTest extends LearningBase {

    /** A video file of that size and frame, 60 s long. */
    private File videoFile(CurriculumVideoCreadActivity form, String name, int width, int height, int bytes) throws Exception {
        // Metadata is keyed by the file's path, so it has to be registered before the file is
        // picked; a path with no entries would give the form nothing to show.
        File file = file(form, name, bytes);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + width);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + height);
        // 60000 ms is 60 s; it appears unchanged as the duration in the form's info line.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        return file;
    }

    /** Picks a video file of that size and frame, 60 s long, and waits for its upload. */
    private void pickVideo(CurriculumVideoCreadActivity form, String name, int width, int height, int bytes) throws Exception {
        File file = videoFile(form, name, width, height, bytes);
        // The stored-file count is taken before the pick so the wait ends only when this upload
        // lands, which lets the helper run more than once in a test, as the edit step does.
        int files = servers.http.store.files.size();
        pick(form, R.id.ivvideopic, file);
        waitUntil(() -> servers.http.store.files.size() > files);
        // Lets the callbacks that follow the upload run before the caller asserts.
        settle();
    }

    /** The compressed copies SiliCompressor wrote. */
    private static int compressed() {
        // Counts the names starting with "VIDEO_" in DataKeeper.fileRootPath, so a second
        // compressed video would raise the count to 2.
        return new File(DataKeeper.fileRootPath).list((dir, name) -> name.startsWith("VIDEO_")).length;
    }

    @Test
    public void teacherAddsEditsAndDeletesAVideo() throws Exception {
        // Builds a logged-in user who owns an institution with one course; the course row is kept
        // so its id can be matched against the stored video.
        JSONObject course = course(farm(logIn("13800000001", "王老师"), "阳光机构"), "Java入门");
        CurriculumVideoListActivity list = open(CurriculumVideoListActivity.class, fromPersonCenter(R.id.ivcurriculuevideolist));
        // An empty list shows the ltnologin placeholder.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());
        click(list, R.id.tvaddeduvideo);
        CurriculumVideoCreadActivity form = open(CurriculumVideoCreadActivity.class, started(list, CurriculumVideoCreadActivity.class));
        int submit = R.id.tvaddvideo;
        // Each refusal below comes after the field before it is filled, so this sequence pins the
        // form's order of checks: course, name, teacher, introduction, then video file.
        assertEquals("请选择课程", toastOf(form, submit));
        click(form, R.id.selectCurriculum);
        assertEquals("选择课程", ((TextView) ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The only course is entry 0.
        chooseInDialog(0);
        assertEquals("Java入门", text(form, R.id.selectCurriculum));
        assertEquals("视频名称不能为空", toastOf(form, submit));
        type(form, R.id.video_name, "第一课");
        assertEquals("上课老师不能为空", toastOf(form, submit));
        type(form, R.id.ettechername, "王老师");
        assertEquals("视频介绍不能为空", toastOf(form, submit));
        type(form, R.id.video_content, "变量与类型");
        assertEquals("请上传视频文件", toastOf(form, submit));
        // The stored row still has haveMoney false after this click.
        click(form, R.id.ivhavemoney);
        pickVideo(form, "big.mp4", 1080, 1920, 2048);
        // The size is the 2048 picked bytes over 1024, giving 2.0; width, height and duration are
        // the registered values, while the rate of 24 does not come from them.
        assertEquals("侦率:24 文件大小:2.0 w:1080 h:1920 时长：60000", text(form, R.id.tvvideoinfo));
        assertEquals(1, compressed());
        assertEquals("成功发布课程视频", toastOf(form, submit));
        assertTrue(form.isFinishing());
        // This JSONObject is the store's own row, so the edit checks further down read the new
        // values from it without fetching the table again.
        JSONObject video = servers.http.store.table("eduvideo").get(0);
        assertEquals(course.getString("id"), video.getString("curriculumId"));
        assertEquals("王老师", video.getString("techerName"));
        assertFalse(video.getBoolean("haveMoney"));
        // The stored upload has the length of the picked file.
        assertEquals(2048, servers.http.store.files.get(video.getString("videoId")).length);

        // The list reloads only on a refresh, so the new row appears after this pull.
        pullToRefresh(list.getWindow().getDecorView());
        RecyclerView rows = list.findViewById(R.id.rv_mine_list);
        tap(row(rows, 0), R.id.tveditvideo);
        form = open(CurriculumVideoCreadActivity.class, started(list, CurriculumVideoCreadActivity.class));
        assertEquals("第一课", text(form, R.id.video_name));
        type(form, R.id.video_name, "第一课（新）");
        // The new pick must replace the earlier upload: the row's videoId then points at the
        // 1000-byte file.
        pickVideo(form, "small.mp4", 640, 360, 1000);
        // The count stays 1, so this 640×360 video adds no compressed copy.
        assertEquals(1, compressed());
        click(form, submit);
        assertEquals("第一课（新）", video.getString("videoName"));
        assertEquals(1000, servers.http.store.files.get(video.getString("videoId")).length);
        assertFalse(video.getBoolean("haveMoney"));

        // After the delete the table is empty and the placeholder shows again.
        tap(row(rows, 0), R.id.tvdelvideo);
        assertEquals("成功删除视频", lastToast());
        assertEquals(0, servers.http.store.table("eduvideo").size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());

        // A new form must not reuse the deleted video's upload, so it asks for a file again.
        click(list, R.id.tvaddeduvideo);
        form = open(CurriculumVideoCreadActivity.class, started(list, CurriculumVideoCreadActivity.class));
        click(form, R.id.selectCurriculum);
        chooseInDialog(0);
        type(form, R.id.video_name, "第二课");
        type(form, R.id.ettechername, "王老师");
        type(form, R.id.video_content, "流程控制");
        assertEquals("请上传视频文件", toastOf(form, submit));
    }

    @Test
    public void videoListSurvivesALostServer() {
        video(course(farm(logIn("13800000001", "王老师"), "阳光机构"), "Java入门"), "第一课", false);
        CurriculumVideoListActivity list = open(CurriculumVideoListActivity.class, fromPersonCenter(R.id.ivcurriculuevideolist));
        // Only the delete call runs without a server; the row stays in the store.
        loseServer();
        tap(row(list.findViewById(R.id.rv_mine_list), 0), R.id.tvdelvideo);
        assertEquals("删除视频失败", lastToast());
        assertEquals(1, servers.http.store.table("eduvideo").size());
    }

    @Test
    public void anUploadErrorReplyIsNoVideo() throws Exception {
        course(farm(logIn("13800000001", "王老师"), "阳光机构"), "Java入门");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A first form uploads successfully; the next form must still refuse to submit when its
        // own upload fails.
        pickVideo(open(CurriculumVideoCreadActivity.class, CurriculumVideoCreadActivity.createIntent(app, "0")), "first.mp4", 640, 360, 1000);
        // The route replaces the upload handler for the rest of this test, answering with an error
        // code.
        servers.http.route("upVideoFile", call -> EducationServer.answer("500", "磁盘已满", null));
        CurriculumVideoCreadActivity form = open(CurriculumVideoCreadActivity.class, CurriculumVideoCreadActivity.createIntent(app, "0"));
        click(form, R.id.selectCurriculum);
        chooseInDialog(0);
        type(form, R.id.video_name, "第一课");
        type(form, R.id.ettechername, "王老师");
        type(form, R.id.video_content, "变量与类型");
        // Uses pick rather than pickVideo, since the error reply stores no file and the wait on
        // the file count would never end.
        pick(form, R.id.ivvideopic, videoFile(form, "second.mp4", 640, 360, 1000));
        assertEquals("请上传视频文件", toastOf(form, R.id.tvaddvideo));
        // a body that is no JSON (AppTestCase fails the test on a crash off the main thread)
        servers.http.route("upVideoFile", call -> "<html>502</html>".getBytes());
        pick(form, R.id.ivvideopic, videoFile(form, "third.mp4", 640, 360, 1000));
        assertEquals("请上传视频文件", toastOf(form, R.id.tvaddvideo));
    }

    @Test
    public void videoScreensSurviveALostServer() {
        // The stored video's id is the extra each screen below opens with.
        String vid = video(course(farm(logIn("13800000001", "王老师"), "阳光机构"), "Java入门"), "第一课", false).getString("id");
        android.app.Application app = RuntimeEnvironment.getApplication();
        CurriculumVideoShowActivity show = open(CurriculumVideoShowActivity.class, CurriculumVideoShowActivity.createIntent(app, vid));
        loseServer();
        type(show, R.id.comment_content, "讲得好");
        assertEquals("评论失败", toastOf(show, R.id.addcomment));
        // With no server, the like count on the screen stays at 0.
        click(show, R.id.tvfans);
        assertEquals("0", text(show, R.id.tvfans));
        // Each screen only has to open without a server; nothing is asserted, so a crash is the
        // failure.
        open(CurriculumVideoListActivity.class, CurriculumVideoListActivity.createIntent(app, 1));
        open(CurriculumVideoCreadActivity.class, CurriculumVideoCreadActivity.createIntent(app, vid));
        open(CommentActivity.class, CommentActivity.createIntent(app, vid));
        // A fresh watch screen that posts a comment must also survive the failed call.
        show = open(CurriculumVideoShowActivity.class, CurriculumVideoShowActivity.createIntent(app, vid));
        type(show, R.id.comment_content, "讲得好");
        click(show, R.id.addcomment);
    }

    @Test
    public void closedVideoScreensLeaveTheBus() {
        String vid = video(course(farm(logIn("13800000001", "王老师"), "阳光机构"), "Java入门"), "第一课", false).getString("id");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Runs each screen through its whole lifecycle, so its observers must be removed by the
        // time it is destroyed.
        start(CurriculumVideoListActivity.class, CurriculumVideoListActivity.createIntent(app, 1)).pause().stop().destroy();
        start(CurriculumVideoCreadActivity.class, CurriculumVideoCreadActivity.createIntent(app, vid)).pause().stop().destroy();
        start(CurriculumVideoShowActivity.class, CurriculumVideoShowActivity.createIntent(app, vid)).pause().stop().destroy();
        // The three bus keys the list, form and watch screens listen on.
        for (String key : new String[]{"CurriculumVideoListActivityEvent", "CurriculumVideoCreadActivityEvent", "Event1"}) {
            assertFalse(key, LiveDataBus.getInstance(key).hasObservers());
        }
    }

    @Test
    public void watchingAVideoPlaysItLikesAndCommentsOnIt() {
        // newUser does not log in, so the viewer starts logged out.
        JSONObject teacher = newUser("13800000001", "王老师");
        JSONObject course = course(farm(teacher, "阳光机构"), "Java入门");
        JSONObject free = video(course, "第一课", false);
        JSONObject paid = video(course, "第二课", true);
        // Ten comments already exist, so the new one is the eleventh: index 10 in the table and 11
        // rows in the comment list.
        for (int i = 0; i < 10; i++) {
            insert("comment", new JSONObject().fluentPut("ownerId", free.getString("id")).fluentPut("commentsContent", "评论" + i));
        }
        CurriculumDetailActivity detail = detailFromLearnTab();
        ((TabLayout) detail.findViewById(R.id.curriculum_layout)).getTabAt(1).select();
        RecyclerView videos = fragment(detail, CurriculumVideolistFragment.class).getView().findViewById(R.id.currculum_video_list);
        // Row 1 is the paid video; tapping it while logged out opens the login screen.
        tap(row(videos, 1), R.id.gotodetail);
        started(detail, LoginActivity.class);
        tap(row(videos, 0), R.id.gotodetail);
        CurriculumVideoShowActivity show = open(CurriculumVideoShowActivity.class, started(detail, CurriculumVideoShowActivity.class));
        // The player's path is the server address, "/downloadImage/" and the stored videoId.
        assertEquals(servers.http.address() + "/downloadImage/" + free.getString("videoId"),
                shadowOf((VideoView) show.findViewById(R.id.videoView)).getVideoPath());
        assertEquals(View.GONE, show.findViewById(R.id.thumbimg).getVisibility());
        // Opening the video counts one view.
        assertEquals("1", text(show, R.id.readTotal));
        click(show, R.id.tvcomment_content);
        type(show, R.id.comment_content, "讲得好");
        // Before any login the comment is refused with the failure toast.
        assertEquals("评论失败", toastOf(show, R.id.addcomment));

        // The login happens with the watch screen already open; the like and comment below must
        // pick up this user without reopening the screen.
        JSONObject me = logIn("13800000002", "小李");
        click(show, R.id.tvfans);
        assertEquals("1", text(show, R.id.tvfans));
        // The like is written to the stored row as well as shown.
        assertEquals(1, free.getIntValue("likeTotal"));
        type(show, R.id.comment_content, "");
        assertEquals("评论内容不能为空", toastOf(show, R.id.addcomment));
        type(show, R.id.comment_content, "讲得好");
        assertEquals("成功添加评论", toastOf(show, R.id.addcomment));
        // A successful comment clears the input.
        assertEquals("", text(show, R.id.comment_content));
        JSONObject comment = servers.http.store.table("comment").get(10);
        assertEquals(free.getString("id"), comment.getString("ownerId"));
        assertEquals(course.getString("id"), comment.getString("curriculumId"));
        assertEquals(me.getLongValue("id"), comment.getLongValue("createdUser"));
        click(show, R.id.gotopinnen);
        CommentActivity comments = open(CommentActivity.class, started(show, CommentActivity.class));
        RecyclerView list = comments.findViewById(R.id.rv_comment_list);
        // The new comment is row 0, so the list is newest first.
        assertEquals("讲得好", text(row(list, 0), R.id.commentsContent));
        assertEquals("小李", text(row(list, 0), R.id.userName));
        assertEquals(11, scrollToEnd(list));

        // Logged in but with no paid order, the paid video shows a dialog instead of opening.
        tap(row(videos, 1), R.id.gotodetail);
        assertEquals("该视频为付费视频，您还没有购买该视频", dialogMessage());
        // A paid order whose mainTaskid is the course and whose buyer is this user unlocks the
        // course's paid videos.
        insert("order", new JSONObject().fluentPut("mainTaskid", course.getString("id")).fluentPut("payState", 1)
                .fluentPut("createdUser", me.get("id")));
        tap(row(videos, 1), R.id.gotodetail);
        // The extra carries the paid video's stored id.
        assertEquals(paid.getString("id"), started(detail, CurriculumVideoShowActivity.class).getStringExtra("vid"));
    }
}
