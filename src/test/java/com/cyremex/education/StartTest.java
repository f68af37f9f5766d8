package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.activity.CurriculumSearchActivity;
import com.cyremex.education.activity.LoginActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.TaskMainActivity;
import com.cyremex.education.adapter.ShufflingAdapter;
import com.cyremex.education.fragment.EssayRecyclerFragment;
import com.cyremex.education.fragment.FriendFragment;
import com.cyremex.education.fragment.LearnFragment;
import com.cyremex.education.fragment.MainFragment;
import com.cyremex.education.fragment.PersonCenterFragment;
import com.cyremex.education.service.LiveDataBus;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Issue 8, the start: MainActivity's five tabs, logged out and logged in, and the home tab's parts. */
public class StartTest extends AppTestCase {

    private Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.flMainTabFragmentContainer);
    }

    @Test
    public void eachTabOpensLoggedOutAndLoggedIn() {
        MainActivity main = open(MainActivity.class, null);
        assertTrue(shown(main) instanceof MainFragment);
        int[] tabs = {R.id.llBottomTabTab1, R.id.llBottomTabTab2, R.id.llBottomTabTab4, R.id.llBottomTabTab0};
        Class<?>[] fragments = {LearnFragment.class, EssayRecyclerFragment.class, PersonCenterFragment.class, MainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(fragments[i], shown(main).getClass());
        }
        // The messages tab needs a token: logged out it opens the login and stays where it was.
        click(main, R.id.llBottomTabTab3);
        started(main, LoginActivity.class);
        assertTrue(shown(main) instanceof MainFragment);

        logIn("13800000021", "赵六");
        click(main, R.id.llBottomTabTab3);
        assertNull(nextStarted(main));
        assertTrue(shown(main) instanceof FriendFragment);
        ImageView icon = main.findViewById(R.id.ivBottomTabTab3);
        assertEquals(R.drawable.msg_2, shadowOf(icon.getDrawable()).getCreatedFromResId());
        for (int i = 0; i < tabs.length; i++) {
            click(main, tabs[i]);
            assertEquals(fragments[i], shown(main).getClass());
        }
    }

    /** The home tab: the newest courses' covers, the course search, the task hall, the jumps to other tabs. */
    @Test
    public void homeTabLeadsOnward() {
        logIn("13800000022", "钱七");
        for (String cover : new String[]{"31", "", "32"}) {
            servers.http.store.insert("curriculum", new JSONObject().fluentPut("curriculumName", "课" + cover).fluentPut("curriculumImg", cover));
        }
        servers.http.store.files.put("32", new byte[]{32});
        MainActivity main = open(MainActivity.class, null);
        ViewPager carousel = main.findViewById(R.id.vpshuffling);
        assertEquals(2, ((ShufflingAdapter) carousel.getAdapter()).getDataRealSize());
        waitForPicture((ImageView) carousel.getChildAt(0));

        type(main, R.id.etsearch, "数学");
        click(main, R.id.tvsearch);
        assertEquals("数学", started(main, CurriculumSearchActivity.class).getStringExtra("type"));
        click(main, R.id.tvtaskhall);
        started(main, TaskMainActivity.class);

        click(main, R.id.tvgolive);
        assertTrue(shown(main) instanceof LearnFragment);
        assertEquals(1, ((TabLayout) main.findViewById(R.id.lean_layout)).getSelectedTabPosition());
        click(main, R.id.llBottomTabTab0);
        click(main, R.id.tvgoessay);
        assertTrue(shown(main) instanceof EssayRecyclerFragment);
        assertEquals(1, ((TabLayout) main.findViewById(R.id.essay_layout)).getSelectedTabPosition());
        click(main, R.id.llBottomTabTab0);
        click(main, R.id.tvgomessage);
        assertTrue(shown(main) instanceof FriendFragment);
    }

    /** Logged in on a platform that never grants the storage permission: the font is copied into private storage all the same. */
    @Test
    public void fontIsCopiedWithoutTheStoragePermission() {
        logIn("13800000023", "孙八");
        MainActivity main = open(MainActivity.class, null);
        assertTrue(new java.io.File(main.getFilesDir(), "SIMYOU.ttf").length() > 0);
    }

    /** Recreated (a rotation), the main screen shows one tab's fragment, not a new one over the restored one. */
    @Test
    public void recreatedMainShowsOneTab() {
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        controller.recreate();
        settle();
        int shown = 0;
        for (Fragment fragment : controller.get().getSupportFragmentManager().getFragments()) {
            shown += fragment.getId() == R.id.flMainTabFragmentContainer ? 1 : 0;
        }
        assertEquals(1, shown);
        assertTrue(shown(controller.get()) instanceof MainFragment);
    }

    /** An event posted while the main screen is stopped opens its tab when it starts again; closed, it leaves the bus. */
    @Test
    public void closedScreensLeaveTheBus() {
        logIn("13800000024", "周九");
        ActivityController<MainActivity> controller = start(MainActivity.class, null);
        controller.pause().stop();
        LiveDataBus.getInstance("MainActivityEvent").postValue("5");
        settle();
        controller.start().resume();
        settle();
        assertTrue(shown(controller.get()) instanceof FriendFragment);
        controller.pause().stop().destroy();
        assertFalse(LiveDataBus.getInstance("MainActivityEvent").hasObservers());
    }

    /** Issue 25 (the person center's own requests, like find 26): logged in, the tab opens with the server lost. */
    @Test
    public void personCenterSurvivesALostServer() {
        logIn("13800000023", "孙八");
        MainActivity main = open(MainActivity.class, null);
        loseServer();
        click(main, R.id.llBottomTabTab4);
        assertTrue(shown(main) instanceof PersonCenterFragment);
    }

    /** Issue 25 find 43: the person center, left for another tab, leaves the bus. */
    @Test
    public void leftPersonCenterLeavesTheBus() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        assertTrue(LiveDataBus.getInstance("LoginEvent").hasObservers());
        click(main, R.id.llBottomTabTab0);
        assertFalse(LiveDataBus.getInstance("LoginEvent").hasObservers());
        assertFalse(LiveDataBus.getInstance("ExitLoginEvent").hasObservers());
    }
}
