/*
 * Checks the learn tab's two pages, courses and live classes, against records that LearningBase
 * puts in the stub store. It covers paging and refreshing the course list, searching live classes,
 * the unread badge, and both pages opening with the server lost. It also detaches and reattaches
 * the tab, to check that it holds its pages once and that leaving it unregisters their LiveDataBus
 * observers. Fragments are found through LearningBase.fragment, which also looks in the tab's
 * child manager.
 */
package com.cyremex.education;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.*;
import com.cyremex.education.fragment.*;
import com.cyremex.education.service.LiveDataBus;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;

public class LearnTest extends LearningBase {

    @Test
    public void learnTabPagesCoursesRefreshesAndOpensOne() throws Exception {
        JSONObject farm = farm(newUser("13800000001", "王老师"), "阳光机构");
        // Eleven courses, one more than the first page holds, so the second page carries exactly
        // one.
        for (int i = 1; i <= 11; i++) {
            course(farm, "课程" + i);
        }
        MainActivity main = main();
        click(main, R.id.llBottomTabTab1);
        View tab = fragment(main, LearnSmalloneFragment.class).getView();
        RecyclerView courses = tab.findViewById(R.id.rv_list);
        // The first page shows ten, newest first, so the last inserted course is row 0.
        assertEquals(10, count(courses));
        assertEquals("课程11", text(row(courses, 0), R.id.curriculumname));
        // Scrolling to the end loads the second page: 10 + 1 = 11 rows, then no more come.
        assertEquals(11, scrollToEnd(courses));

        JSONObject newest = course(farm, "课程12");
        // After a refresh the list is read again and is back to one page of ten, with the twelfth
        // course on top.
        pullToRefresh(tab);
        courses = tab.findViewById(R.id.rv_list);
        assertEquals(10, count(courses));
        tap(row(courses, 0), R.id.tvgocurriculumDetail);
        // The detail screen gets the newest course's id as the cid extra.
        assertEquals(newest.getString("id"), started(main, CurriculumDetailActivity.class).getStringExtra("cid"));
    }

    @Test
    public void liveClassesAreSearchedAndUnreadMessagesBadged() {
        JSONObject teacher = newUser("13800000001", "王老师");
        JSONObject me = logIn("13800000002", "小李");
        // Two unread messages from the teacher, so the badge checked below must not use the msg_1
        // drawable.
        insert("friend", new JSONObject().fluentPut("createdUser", me.get("id")).fluentPut("friendId", teacher.get("id"))
                .fluentPut("offlinemsgtotal", 2));
        insert("group", new JSONObject().fluentPut("groupType", 1).fluentPut("groupName", "Java直播课").fluentPut("createdUser", teacher.get("id")));
        JSONObject art = insert("group", new JSONObject().fluentPut("groupType", 1).fluentPut("groupName", "美术直播课")
                .fluentPut("createdUser", teacher.get("id")));
        MainActivity main = main();
        click(main, R.id.llBottomTabTab1);
        ImageView badge = main.findViewById(R.id.chatmessage);
        // Robolectric's shadow reports which resource the badge's drawable was created from.
        assertNotEquals(R.drawable.msg_1, shadowOf(badge.getDrawable()).getCreatedFromResId());

        click(main, R.id.etsearch);
        // On the course page, the search box starts SeachActivity with type 1.
        assertEquals(1, started(main, SeachActivity.class).getIntExtra("type", 0));
        ((TabLayout) main.findViewById(R.id.lean_layout)).getTabAt(1).select();
        settle();
        View tab = fragment(main, LearnSmalltwoFragment.class).getView();
        // Logged in, the live class page hides its not-logged-in layout and lists both type 1
        // groups.
        assertEquals(View.GONE, tab.findViewById(R.id.ltnologin).getVisibility());
        assertEquals(2, count(tab.findViewById(R.id.rv_list)));

        click(main, R.id.etsearch);
        // Searching while the live class page is selected filters that page's list; the type extra
        // is not checked here.
        SeachActivity search = open(SeachActivity.class, started(main, SeachActivity.class));
        type(search, R.id.etsearchval, "美术");
        click(search, R.id.ivseach);
        RecyclerView classes = tab.findViewById(R.id.rv_list);
        assertEquals(1, count(classes));
        tap(row(classes, 0), R.id.llgochat);
        // The chosen class opens VideoEducationShowActivity with its id as GID.
        assertEquals(art.getString("id"), started(main, VideoEducationShowActivity.class).getStringExtra("GID"));

        click(main, R.id.chatmessage);
        // fragment throws AssertionError when no FriendFragment is found, so this call is the
        // check that the badge opens the messages tab.
        fragment(main, FriendFragment.class);
    }

    /** Issue 25 finds 69, 98, 121: logged in, the learn tab and its two pages open with the server lost. */
    @Test
    public void learnTabSurvivesALostServer() {
        logIn("13800000003", "周九");
        MainActivity main = main();
        loseServer();
        click(main, R.id.llBottomTabTab1);
        ((TabLayout) main.findViewById(R.id.lean_layout)).getTabAt(1).select();
        settle();
        // Only a view for the second page is required; the test passes if nothing throws while the
        // requests fail.
        assertNotNull(fragment(main, LearnSmalltwoFragment.class).getView());
    }

    /**
     * Issue 25 finds 136, 145, 153, 156: the learn tab's view made again keeps its two pages (in its own
     * manager, not the screen's); the tab left, it and its pages leave the bus.
     */
    @Test
    public void learnTabHoldsItsPagesOnceAndLeavesTheBus() {
        course(farm(newUser("13800000001", "王老师"), "阳光机构"), "课程1");
        MainActivity main = main();
        click(main, R.id.llBottomTabTab1);
        LearnFragment learn = fragment(main, LearnFragment.class);
        FragmentManager screen = main.getSupportFragmentManager();
        // Detaching and attaching through the activity's manager destroys and recreates the tab's
        // view without destroying the fragment.
        screen.beginTransaction().detach(learn).commitNow();
        screen.beginTransaction().attach(learn).commitNow();
        settle();
        // Exactly two children means the recreated view did not add the pages a second time, and
        // the course page still lists its one course.
        assertEquals(2, learn.getChildFragmentManager().getFragments().size());
        assertEquals(1, count(fragment(main, LearnSmalloneFragment.class).getView().findViewById(R.id.rv_list)));

        // Leaving for tab 0 must remove the observers of both search events from the bus.
        click(main, R.id.llBottomTabTab0);
        for (String event : new String[]{"CurriculumSeachEvent", "GroupSeachEvent"}) {
            assertFalse(event, LiveDataBus.getInstance(event).hasObservers());
        }
    }
}
