/*
 * Drives the app's person center, settings, profile, complaint, about, privacy and search screens
 * under Robolectric against a stub HTTP server, and checks what they show, what they write to
 * shared preferences and what they send. Each test logs a user in or seeds the stub store's
 * tables, opens MainActivity or a screen directly through the AppTestCase helpers (open, click,
 * started, type, settle), then asserts on view text, toasts, store rows and the preference keys
 * "token", "setting" and "historysearch". The field main keeps the MainActivity under later
 * screens, so the person center's texts can be checked after a change made on another screen.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.activity.*;
import com.cyremex.education.fragment.LearnSmalloneFragment;
import com.cyremex.education.fragment.LearnSmalltwoFragment;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.stubserver.Store;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

/** Issue 10, jobs 4-6 and 8-10: settings, profile, person center, complaint, about and privacy, search. */
public class ProfileTest extends AppTestCase {

    /**
     * Set by openPersonCenter or by the search test; rows reads it, so rows works only after one
     * of them has opened the main screen.
     */
    private MainActivity main;

    /**
     * Opens MainActivity with no intent and taps the Tab4 bottom tab, so main hosts the person
     * center that the assertions on its views expect.
     */
    private void openPersonCenter() {
        main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
    }

    /**
     * Looks the id up in the whole decor view rather than the content view, so views inside
     * fragments the activity hosts are found as well.
     */
    private String shown(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Returns null when the key was never written, which lets a test tell "not written" from
     * "written".
     */
    private String pref(String key) {
        return DataKeeper.getRootSharedPreferences().getString(key, null);
    }

    /** Job 6: the user and the four order counts; each button opens its screen, or the login when logged out. */
    @Test
    public void personCenterShowsTheUserAndOpensEachScreen() {
        // logIn returns the user's record from the stub server, and its id becomes createdUser on
        // the seeded orders.
        long me = logIn("13800000031", "孙八").getLongValue("id");
        Store store = servers.http.store;
        // Three orders by the user (one unpaid, two paid) and one by another user with this user
        // as teacher; the expected "3,1,2,1" matches those counts: three orders, one unpaid, two
        // paid, one as teacher.
        for (int paid : new int[]{0, 1, 1}) {
            store.insert("order", new JSONObject().fluentPut("createdUser", me).fluentPut("payState", paid));
        }
        store.insert("order", new JSONObject().fluentPut("createdUser", 999).fluentPut("teacherId", me).fluentPut("payState", 1));
        openPersonCenter();
        assertEquals("孙八", shown(main, R.id.tvuname));
        assertEquals("13800000031", shown(main, R.id.tvaccount));
        assertEquals("3,1,2,1", shown(main, R.id.button_1) + "," + shown(main, R.id.button_2) + ","
                + shown(main, R.id.button_3) + "," + shown(main, R.id.button_4));

        // Each pair is a button id and the activity it must start when logged in. Only the first
        // three entries still open their own screen after logout, and the second loop relies on
        // that order.
        Object[][] buttons = {{R.id.ivsetting, SettingActivity.class}, {R.id.ivaboutus, AboutusActivity.class},
                {R.id.gotoregister, AboutusActivity.class}, {R.id.gotomyessay, EssayMineActivity.class},
                {R.id.ivcomplain, ComplainActivity.class}, {R.id.ivcurriculuevideolist, CurriculumVideoListActivity.class},
                {R.id.ivcurriculumlist, CurriculumListActivity.class}, {R.id.ivframcurriculum, CurriculumListActivity.class},
                {R.id.ivedulive, LiveEdulistActivity.class}, {R.id.ivgotofarmvideo, LiveEdulistActivity.class},
                {R.id.ivframRegister, FarmListActivity.class}, {R.id.ivteachingplan, TeachingPlanActivity.class},
                {R.id.ivtecher, TecherListActivity.class}, {R.id.ivmylive, LiveMineActivity.class},
                {R.id.gotouserinfo, UserInfoActivity.class}, {R.id.myCurrculum, CurriculumOrderActivity.class},
                {R.id.ivfarmorder, CurriculumOrderActivity.class}, {R.id.techerorder, CurriculumOrderActivity.class},
                {R.id.ivmytask, TaskMinedoingActivity.class}, {R.id.ivsocial, PartnerCreadActivity.class},
                {R.id.ivrunzhan, IdentificationActivity.class}};
        // Each click is checked with started before the next click, so the started intents are
        // taken one at a time in button order.
        for (Object[] button : buttons) {
            click(main, (Integer) button[0]);
            started(main, (Class<?>) button[1]);
        }
        // Token "0" is what log out writes (see the settings test), so from here the app counts as
        // logged out and every button past the first three leads to LoginActivity.
        DataKeeper.getRootSharedPreferences().edit().putString("token", "0").commit();
        for (int i = 0; i < buttons.length; i++) {
            click(main, (Integer) buttons[i][0]);
            started(main, i < 3 ? (Class<?>) buttons[i][1] : LoginActivity.class);
        }
    }

    /** Job 4: the four toggles kept in pref "setting"; log out clears the token and the person center. */
    @Test
    public void settingsKeepTheTogglesAndLogOut() {
        logIn("13800000032", "周九");
        openPersonCenter();
        click(main, R.id.ivsetting);
        SettingActivity settings = open(SettingActivity.class, started(main, SettingActivity.class));
        // Opening settings writes all four toggles as on. Toggle 2 tapped twice returns to 1 and
        // toggle 4 tapped once becomes 0, which shows that each tap flips one position and writes
        // back the whole string.
        assertEquals("1,1,1,1", pref("setting"));
        click(settings, R.id.settimg_2);
        click(settings, R.id.settimg_4);
        click(settings, R.id.settimg_2);
        assertEquals("1,1,1,0", pref("setting"));

        // Log out must write token "0", finish settings and reset the person center that main
        // still holds to its logged-out texts.
        click(settings, R.id.ltexitlogin);
        assertEquals("0", pref("token"));
        assertTrue(settings.isFinishing());
        assertEquals("还没有登录哦", shown(main, R.id.tvuname));
        assertEquals("------", shown(main, R.id.tvaccount));

        // A fresh settings screen reads the stored "setting", so the fourth toggle shows the off
        // drawable. With no login, the account row leads to LoginActivity.
        SettingActivity again = open(SettingActivity.class, SettingActivity.createIntent(main));
        ImageView fourth = again.findViewById(R.id.settimg_4);
        assertEquals(R.drawable.off, shadowOf(fourth.getDrawable()).getCreatedFromResId());
        click(again, R.id.ltaccountinfo);
        started(again, LoginActivity.class);
    }

    /** Job 5: the profile; a picked image, scaled to 360 px on its long side, becomes the avatar; a new nickname. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileChangesTheAvatarAndTheNickname() throws Exception {
        // me is the server's live record, so the avatar key and the new name the app sends show up
        // on it.
        JSONObject me = logIn("13800000033", "郑一");
        openPersonCenter();
        click(main, R.id.gotouserinfo);
        UserInfoActivity info = open(UserInfoActivity.class, started(main, UserInfoActivity.class));
        assertEquals("昵称:郑一", shown(info, R.id.tvnicename));
        assertEquals("帐号:13800000033", shown(info, R.id.tvaccount));

        // A 480x720 PNG stands for the picked photo. Scaling the long side to 360 gives a factor
        // of 360/720 = 0.5, so the server should receive 240x360.
        File picked = new File(info.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(480, 720, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The avatar tap starts the picture selector, and receiveResult answers that intent with
        // one LocalMedia for the file, as if the user had picked it.
        click(info, R.id.ivupimg);
        LocalMedia media = new LocalMedia();
        media.setPath(picked.getPath());
        shadowOf(info).receiveResult(nextStarted(info), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        // Lets the background upload and its callbacks finish before the store is read.
        settle();
        byte[] avatar = servers.http.store.files.get(me.getString("avatar"));
        Bitmap sent = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals(240, sent.getWidth());
        assertEquals(360, sent.getHeight());
        // The new avatar must load both on the profile and on the person center underneath it.
        waitForPicture(info.findViewById(R.id.tvuseradv));
        waitForPicture(main.findViewById(R.id.ivadv));
        // an upload answered with a body that is no JSON keeps the avatar (a crash off the main thread fails the test)
        servers.http.route("upFile", call -> "<html>502</html>".getBytes());
        pickPhoto(info, 188, 480, 720);

        // An empty nickname is refused with a toast. A valid one is stored on the server record,
        // finishes the rename screen and appears on both the profile and the person center.
        click(info, R.id.iveditusernice);
        NicenameActive rename = open(NicenameActive.class, started(info, NicenameActive.class));
        click(rename, R.id.btSubmit);
        assertEquals("昵称不能为空", lastToast());
        type(rename, R.id.etEditTextInfo, "郑二");
        click(rename, R.id.btSubmit);
        assertEquals("成功修改用户昵称", lastToast());
        assertTrue(rename.isFinishing());
        assertEquals("郑二", me.getString("name"));
        assertEquals("昵称:郑二", shown(info, R.id.tvnicename));
        assertEquals("郑二", shown(main, R.id.tvuname));
    }

    /** The profile, a new nickname and a complaint while the server can't be reached: the screens stay, nothing changes. */
    @Test
    public void screensSurviveALostServer() {
        JSONObject me = logIn("13800000036", "吴三");
        // The server is lost after login, so a token is present but every request fails. The
        // profile is opened straight from the application.
        loseServer();
        UserInfoActivity info = open(UserInfoActivity.class, UserInfoActivity.createIntent(RuntimeEnvironment.getApplication()));
        NicenameActive rename = open(NicenameActive.class, NicenameActive.createIntent(info, "吴三"));
        type(rename, R.id.etEditTextInfo, "吴四");
        click(rename, R.id.btSubmit);
        // A failed rename and a failed complaint each leave their screen open; the record's name
        // stays and no complaint row is stored.
        assertFalse(rename.isFinishing());
        ComplainActivity complain = open(ComplainActivity.class, ComplainActivity.createIntent(info, 0));
        type(complain, R.id.complain_content, "打不开");
        click(complain, R.id.tvsave);
        assertFalse(complain.isFinishing());
        assertEquals("吴三", me.getString("name"));
        assertTrue(servers.http.store.table("complaint").isEmpty());
    }

    /** A nickname the server refuses (only spaces) is told as a failure: the screen stays, no login event. */
    @Test
    public void refusedNicknameIsNotTakenForAChange() {
        JSONObject me = logIn("13800000037", "冯五");
        NicenameActive rename = open(NicenameActive.class, NicenameActive.createIntent(RuntimeEnvironment.getApplication(), "冯五"));
        // Spaces pass the client's empty check, which only refused the empty field, so the
        // server's refusal is what produces the failure toast here.
        type(rename, R.id.etEditTextInfo, "   ");
        click(rename, R.id.btSubmit);
        assertEquals("修改用户昵称失败", lastToast());
        assertFalse(rename.isFinishing());
        // No value on the LoginEvent bus means other screens are not told to reload for a change
        // that did not happen.
        assertNull(LiveDataBus.getInstance("LoginEvent").getValue());
        assertEquals("冯五", me.getString("name"));
    }

    /** The profile, stopped, gets a login event when it starts again; closed, it leaves the bus. */
    @Test
    public void closedScreensLeaveTheBus() {
        JSONObject me = logIn("13800000038", "陈六");
        ActivityController<UserInfoActivity> info = start(UserInfoActivity.class, UserInfoActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The controller steps the lifecycle by hand. The name is changed on the server record
        // while the profile is stopped, and the event posted meanwhile must reach it once it
        // starts again.
        info.pause().stop();
        me.put("name", "陈七");
        LiveDataBus.getInstance("LoginEvent").postValue("登录成功");
        settle();
        info.start().resume();
        settle();
        // The new name shows only if the delivered event made the profile reload the user.
        assertEquals("昵称:陈七", shown(info.get(), R.id.tvnicename));
        info.pause().stop().destroy();
        // After destroy, LoginEvent has no observers left.
        assertFalse(LiveDataBus.getInstance("LoginEvent").hasObservers());
    }

    /** Job 8: a complaint from the person center; an empty one is refused. */
    @Test
    public void complaintReachesTheServer() {
        long me = logIn("13800000034", "王二").getLongValue("id");
        openPersonCenter();
        click(main, R.id.ivcomplain);
        ComplainActivity complain = open(ComplainActivity.class, started(main, ComplainActivity.class));
        // An empty complaint is refused before any request, so the table stays empty.
        click(complain, R.id.tvsave);
        assertEquals("投诉内容不能为空", lastToast());
        assertTrue(servers.http.store.table("complaint").isEmpty());
        type(complain, R.id.complain_content, "视频打不开");
        click(complain, R.id.tvsave);
        assertEquals("成功提交投诉意见", lastToast());
        assertTrue(complain.isFinishing());
        // The stored complaint carries the typed content, type 0 and the logged-in user's id as
        // createdUser.
        JSONObject complaint = servers.http.store.table("complaint").get(0);
        assertEquals("视频打不开", complaint.getString("content"));
        assertEquals(0, complaint.getIntValue("type"));
        assertEquals(me, complaint.getLongValue("createdUser"));
    }

    /** Job 9: the version from the package; the privacy policy from the register form's agreement link. */
    @Test
    public void aboutShowsTheVersionAndRegisterLeadsToThePrivacyPolicy() {
        openPersonCenter();
        click(main, R.id.ivaboutus);
        AboutusActivity about = open(AboutusActivity.class, started(main, AboutusActivity.class));
        assertEquals("Version 1.0", shown(about, R.id.tvversion));

        // The register screen is opened without a login. Its agreement link must start
        // SecretActivity, whose list holds 8 sections.
        RegisterActivity register = open(RegisterActivity.class, null);
        click(register, R.id.educationxieyi);
        SecretActivity secret = open(SecretActivity.class, started(register, SecretActivity.class));
        RecyclerView sections = secret.findViewById(R.id.rv_secret_list);
        assertEquals(8, sections.getAdapter().getItemCount());
        assertEquals("1.我们如何收集您的个人数据", text(row(secret, R.id.rv_secret_list, 0), R.id.title));
    }

    /** Job 10: the learn tab's searches reach the course and live lists; the history keeps the last 7 words. */
    @Test
    public void searchFiltersTheLearnListsAndKeepsAHistory() {
        // Three courses and two live groups (groupType 1, owned by a new user, no members) are
        // seeded before MainActivity opens, so the learn tab's two lists start with 3 and 2 rows.
        for (String name : new String[]{"数学一", "语文", "数学二"}) {
            servers.http.store.insert("curriculum", new JSONObject().fluentPut("curriculumName", name));
        }
        long teacher = newUser("13800000035", "老师甲").getLongValue("id");
        for (String name : new String[]{"植物直播", "动物直播"}) {
            servers.http.store.insert("group", new JSONObject().fluentPut("groupName", name).fluentPut("groupType", 1)
                    .fluentPut("createdUser", teacher).fluentPut("members", new JSONArray()));
        }
        main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab1);
        assertEquals(3, rows(LearnSmalloneFragment.class));
        assertEquals(2, rows(LearnSmalltwoFragment.class));

        click(main, R.id.etsearch);
        SeachActivity search = open(SeachActivity.class, started(main, SeachActivity.class));
        // A search finishes the search screen, stores the word followed by a comma as history,
        // filters the course list to one row and shows the word in the main search box.
        type(search, R.id.etsearchval, "语文");
        click(search, R.id.ivseach);
        assertTrue(search.isFinishing());
        assertEquals("语文,", pref("historysearch"));
        assertEquals(1, rows(LearnSmalloneFragment.class));
        assertEquals("语文", shown(main, R.id.etsearch));

        // With the second learn tab selected, the same search box filters the live list instead.
        TabLayout tabs = main.findViewById(R.id.lean_layout);
        tabs.getTabAt(1).select();
        click(main, R.id.etsearch);
        search = open(SeachActivity.class, started(main, SeachActivity.class));
        type(search, R.id.etsearchval, "植物");
        click(search, R.id.ivseach);
        assertEquals(1, rows(LearnSmalltwoFragment.class));

        // Seven words are preset as history. Tapping the first row searches "数学", which matches
        // two courses.
        DataKeeper.getRootSharedPreferences().edit().putString("historysearch", "数学,1,2,3,4,5,6,").commit();
        tabs.getTabAt(0).select();
        click(main, R.id.etsearch);
        search = open(SeachActivity.class, started(main, SeachActivity.class));
        row(search, R.id.search_list, 0).performClick();
        settle();
        assertEquals(2, rows(LearnSmalloneFragment.class));

        click(main, R.id.etsearch);
        search = open(SeachActivity.class, started(main, SeachActivity.class));
        // A new word goes to the front and the oldest ("6") drops out, so seven words remain:
        // "7,数学,1,2,3,4,5,".
        type(search, R.id.etsearchval, "7");
        click(search, R.id.ivseach);
        assertEquals("7,数学,1,2,3,4,5,", pref("historysearch"));
    }

    /** The rows of the learn tab's list of that kind now shown. */
    private int rows(Class<? extends Fragment> kind) {
        // Takes the fragment shown in the main container and, among its child fragments, keeps the
        // last one of the given class. If none matches, list stays null and the call throws.
        Fragment list = null;
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.flMainTabFragmentContainer).getChildFragmentManager().getFragments()) {
            if (kind.isInstance(fragment)) {
                list = fragment;
            }
        }
        return ((RecyclerView) list.getView().findViewById(R.id.rv_list)).getAdapter().getItemCount();
    }
}
