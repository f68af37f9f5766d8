/*
 * Drives the live-room screens under Robolectric against the stub EducationServer. It logs a user
 * in and goes from the person-center tab to LiveMineActivity. From there it creates, edits and
 * deletes a room through LiveCreadActivity, checking the dialogs and toasts the screens show and
 * the rows held in the stub server's store. The group row fetched after creation is the store's
 * own object, so later assertions on it see the edit made through the app. Two smaller tests cover
 * opening the edit form with the server unreachable, and the form removing its LiveDataBus
 * observer when destroyed.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.LiveCreadActivity;
import com.cyremex.education.activity.LiveMineActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.stubserver.EducationServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/** Job 3 of issue 15: my live rooms (LiveMineActivity from the person center, LiveCreadActivity). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveRoomTest extends AppTestCase {

    @Test
    public void createEditAndDeleteMyRoom() throws Exception {
        // The returned user record supplies the id later compared with the room's createdUser.
        JSONObject me = logIn("13800000001", "果农");
        MainActivity main = open(MainActivity.class, new Intent());
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.ivmylive);
        // Kept as a controller, not just an activity, so later steps can cycle its lifecycle to
        // make the list reload.
        ActivityController<LiveMineActivity> mine = start(LiveMineActivity.class, started(main, LiveMineActivity.class));
        // Captured once and reused after the delete, when the same window shows the empty message
        // again.
        View list = mine.get().getWindow().getDecorView();
        assertEquals("您还没有开通直播间哦......", text(list, R.id.tvmsginfo));

        // create: the checks in order, then a cover over 1000 KB, scaled to 720 and uploaded
        click(mine.get(), R.id.ivcreadlive);
        LiveCreadActivity form = open(LiveCreadActivity.class, started(mine.get(), LiveCreadActivity.class));
        click(form, R.id.tvsubmit);
        assertEquals("直播间标题不能为空", dialogMessage());
        type(form, R.id.live_title, "果园直播");
        click(form, R.id.tvsubmit);
        assertEquals("直播内容不能为空", dialogMessage());
        type(form, R.id.live_content, "采摘");
        click(form, R.id.tvsubmit);
        assertEquals("封面图片不能为空", dialogMessage());
        pickPhoto(form, 188, 960, 640);
        // a second upload answered with an error keeps the first cover
        servers.http.route("upFile", call -> EducationServer.answer("500", "磁盘已满", null));
        pickPhoto(form, 188, 480, 320);
        click(form, R.id.tvsubmit);
        assertEquals("成功添加直播间", lastToast());
        assertTrue(form.isFinishing());
        // The only group row, written by the form's submit.
        JSONObject room = servers.http.store.table("group").get(0);
        assertEquals("采摘", room.getString("groupDescribe"));
        // A room created from this form is stored with groupType 0.
        assertEquals(0, room.getIntValue("groupType"));
        assertEquals(me.getLongValue("id"), room.getLongValue("createdUser"));
        String coverId = room.getString("groupAvatar");
        // store.files maps a file id to the uploaded bytes, so decoding them shows which picture
        // became the cover.
        BufferedImage cover = ImageIO.read(new ByteArrayInputStream(servers.http.store.files.get(coverId)));
        // Worked numbers: the 960x640 picture scaled to width 720 keeps its 3:2 ratio, so 640 *
        // 720 / 960 = 480. The rejected 480x320 upload would have given width 480.
        assertEquals(720, cover.getWidth());
        assertEquals(480, cover.getHeight());

        // back on my rooms, the list reloads
        mine.pause().stop().restart().resume();
        settle();
        View row = row(mine.get(), R.id.rv_minelist, 0);
        assertEquals("果园直播", text(row, R.id.tvGroupName));
        // A newly created room is listed with the under-review state.
        assertEquals("审核中", text(row, R.id.tvlivestate));

        // edit: the form comes filled in, the cover is kept
        row.findViewById(R.id.tvliveedit).performClick();
        LiveCreadActivity edit = open(LiveCreadActivity.class, started(mine.get(), LiveCreadActivity.class));
        assertEquals("果园直播", ((TextView) edit.findViewById(R.id.live_title)).getText().toString());
        type(edit, R.id.live_title, "草莓园直播");
        click(edit, R.id.tvsubmit);
        assertEquals("成功修改直播内容", lastToast());
        // The edit reaches the same store row in place: its name changes and no new cover is
        // uploaded.
        assertEquals("草莓园直播", room.getString("groupName"));
        assertEquals(coverId, room.getString("groupAvatar"));

        // delete: the list reloads empty
        mine.pause().stop().restart().resume();
        settle();
        row(mine.get(), R.id.rv_minelist, 0).findViewById(R.id.tvlivedel).performClick();
        settle();
        // The delete removes the row from the store, not just from the list.
        assertTrue(servers.http.store.table("group").isEmpty());
        assertEquals("您还没有开通直播间哦......", text(list, R.id.tvmsginfo));
    }

    @Test
    public void editFormSurvivesALostServer() {
        JSONObject me = logIn("13800000001", "果农");
        JSONObject room = servers.http.store.insert("group", new JSONObject().fluentPut("groupType", 0)
                .fluentPut("groupName", "果园直播").fluentPut("groupAvatar", "0").fluentPut("createdUser", me.getLongValue("id")));
        // After loseServer the app's requests fail, so the edit form cannot load the room.
        loseServer();
        LiveCreadActivity edit = open(LiveCreadActivity.class, LiveCreadActivity.createIntent(RuntimeEnvironment.getApplication(), room.getString("id")));
        // The form opens with an empty title instead of failing when the room cannot be fetched.
        assertEquals("", ((TextView) edit.findViewById(R.id.live_title)).getText().toString());
    }

    @Test
    public void closedFormLeavesTheBus() {
        logIn("13800000001", "果农");
        // An empty room id opens the create form; the controller then runs the full lifecycle down
        // to destroy.
        start(LiveCreadActivity.class, LiveCreadActivity.createIntent(RuntimeEnvironment.getApplication(), "")).pause().stop().destroy();
        // The bus instances are shared singletons, so an observer left registered here would keep
        // the destroyed activity reachable.
        assertFalse(LiveDataBus.getInstance("LiveCreadActivityEvent").hasObservers());
    }

    /**
     * Reads the text of the standard message view in the most recent dialog, where the form's
     * refusals appear.
     */
    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }
}
