/*
 * Robolectric tests for the teaching-plan screens, run against the stub HTTP server. They seed
 * audited organisations, plans and uploaded files in its store, then read the store back to check
 * what each screen sent. A plan keeps its slides as one teachingPlanPpt string: file names
 * separated by commas, with a trailing comma. The tests follow that string through creation, the
 * slideshow, slide removal while editing, and the plan's use as a live-class template. They also
 * cover the order of form checks, lost-server and error replies, and unsubscribing from
 * LiveDataBus on destroy.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.LiveEducreadActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.SelectTempActivity;
import com.cyremex.education.activity.TeachingPictureActivity;
import com.cyremex.education.activity.TeachingPlanActivity;
import com.cyremex.education.activity.TeachingplanCreadActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.stubserver.EducationServer;
import com.cyremex.education.stubserver.Store;
import com.luck.picture.lib.config.PictureConfig;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;

/** Teaching plans: writing one, its slideshow, editing, deleting, and picking one for a live class. */
public class TeachingPlanTest extends AppTestCase {

    /**
     * Seeds an audited organisation owned by the given user under a fixed name, so the
     * organisation picker always has exactly this entry.
     */
    private JSONObject farmOf(JSONObject owner) {
        return servers.http.store.insert("farm", new JSONObject().fluentPut("framName", "星光培训")
                .fluentPut("isaudited", true).fluentPut("createdUser", owner.getLong("id")));
    }

    /**
     * Creates a fresh organisation and a plan under it, with the slides joined in the
     * comma-plus-trailing-comma format. For example, files a and b give "a,b,". status false is
     * the state the list shows as under review.
     */
    private JSONObject planOf(JSONObject owner, String... slides) {
        JSONObject farm = farmOf(owner);
        return servers.http.store.insert("teachingplan", new JSONObject().fluentPut("teachingPlanName", "分数的加法")
                .fluentPut("teachingPlanLable", "同分母分数相加").fluentPut("farmId", farm.getString("id"))
                .fluentPut("farmName", "星光培训").fluentPut("teachingPlanPpt", String.join(",", slides) + ",")
                .fluentPut("status", false).fluentPut("createdUser", owner.getLong("id")).fluentPut("createdTime", "2024-05-01 10:00:00"));
    }

    /**
     * Opens the plan list for the logged-in user, loading its first page from the server.
     */
    private TeachingPlanActivity list() {
        return open(TeachingPlanActivity.class, TeachingPlanActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void writeFromPersonCenter() throws Exception {
        JSONObject farm = farmOf(logIn("13800000001", "王老师"));
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.ivteachingplan);
        TeachingPlanActivity list = open(TeachingPlanActivity.class, nextStarted(main));
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());
        click(list, R.id.tvaddteachingplan);
        TeachingplanCreadActivity form = open(TeachingplanCreadActivity.class, nextStarted(list));
        click(form, R.id.etselectfarm);
        chooseInDialog(0);
        type(form, R.id.plan_title, "分数的加法");
        type(form, R.id.plan_content, "同分母分数相加");
        // Both picked images are uploaded as they are picked, and each becomes one row in the
        // slide list below.
        pickImages(form, PictureConfig.CHOOSE_REQUEST, "p1.png", "p2.png");
        assertEquals(2, ((RecyclerView) form.findViewById(R.id.rv_list)).getAdapter().getItemCount());
        click(form, R.id.tvaddteachingplan);

        assertEquals("成功发布教案", lastToast());
        assertTrue(form.isFinishing());
        JSONObject plan = servers.http.store.table("teachingplan").get(0);
        assertEquals("分数的加法", plan.getString("teachingPlanName"));
        assertEquals("同分母分数相加", plan.getString("teachingPlanLable"));
        assertEquals(farm.getString("id"), plan.getString("farmId"));
        assertEquals("星光培训", plan.getString("farmName"));
        // The saved slide string keeps the trailing-comma format.
        assertTrue(plan.getString("teachingPlanPpt").endsWith(","));
        // Java's split drops the trailing empty piece, so the names in the slide string must match
        // exactly the files the store received: every upload is referenced and nothing else.
        assertEquals(servers.http.store.files.keySet(), new HashSet<>(Arrays.asList(plan.getString("teachingPlanPpt").split(","))));
        // the next plan starts without slides
        click(list, R.id.tvaddteachingplan);
        form = open(TeachingplanCreadActivity.class, nextStarted(list));
        assertEquals(0, ((RecyclerView) form.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void slideshowFromList() {
        Store store = servers.http.store;
        // Each putFile stores the bytes and returns the file name that the plan's slide string
        // refers to.
        planOf(logIn("13800000001", "王老师"), store.putFile(new byte[]{1}), store.putFile(new byte[]{2}), store.putFile(new byte[]{3}));
        TeachingPlanActivity list = list();
        View item = row(list, R.id.rv_mine_list, 0);
        assertEquals("分数的加法", text(item, R.id.tvteachingPlanName));
        assertEquals("审核中", text(item, R.id.tvstatus));
        // Tapping a row, outside its edit and delete buttons, opens the slideshow.
        item.performClick();
        TeachingPictureActivity show = open(TeachingPictureActivity.class, nextStarted(list));
        assertEquals(3, ((ViewPager) show.findViewById(R.id.viewpager)).getAdapter().getCount());
        // The slideshow builds one page and one position dot per name in the slide string, here
        // three.
        assertEquals(3, ((LinearLayout) show.findViewById(R.id.points)).getChildCount());
        // Waits until the first page's image has loaded from the stub server.
        waitForPicture((android.widget.ImageView) ((ViewPager) show.findViewById(R.id.viewpager)).getChildAt(0));
    }

    @Test
    public void editRemoveSlideAndDelete() {
        Store store = servers.http.store;
        String first = store.putFile(new byte[]{1});
        String second = store.putFile(new byte[]{2});
        JSONObject plan = planOf(logIn("13800000001", "王老师"), first, second);
        TeachingPlanActivity list = list();
        row(list, R.id.rv_mine_list, 0).findViewById(R.id.tvteachplanedit).performClick();
        TeachingplanCreadActivity form = open(TeachingplanCreadActivity.class, nextStarted(list));
        View page = form.getWindow().getDecorView();
        assertEquals("星光培训", text(page, R.id.etselectfarm));
        assertEquals("分数的加法", text(page, R.id.plan_title));
        // Removing a slide takes effect at once: the form saves the shortened slide string to the
        // server before anything is submitted.
        row(form, R.id.rv_list, 0).findViewById(R.id.ivDel).performClick();
        settle();
        // Only the second file remains, still in the trailing-comma format.
        assertEquals(second + ",", plan.getString("teachingPlanPpt"));
        type(form, R.id.plan_title, "分数的减法");
        click(form, R.id.tvaddteachingplan);
        assertEquals("成功修改教案", lastToast());
        assertTrue(form.isFinishing());
        assertEquals("分数的减法", plan.getString("teachingPlanName"));
        // Submitting after the rename keeps the slide string that the removal saved.
        assertEquals(second + ",", plan.getString("teachingPlanPpt"));

        row(list, R.id.rv_mine_list, 0).findViewById(R.id.tvteachplandel).performClick();
        settle();
        assertEquals("成功删除教案", lastToast());
        assertTrue(store.table("teachingplan").isEmpty());
        // With the only plan deleted, the list falls back to its empty-state view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());
    }

    @Test
    public void deleteSurvivesALostServer() {
        planOf(logIn("13800000001", "王老师"));
        TeachingPlanActivity list = list();
        loseServer();
        row(list, R.id.rv_mine_list, 0).findViewById(R.id.tvteachplandel).performClick();
        settle();
        // The failed delete left the plan in the store.
        assertEquals(1, servers.http.store.table("teachingplan").size());
    }

    @Test
    public void planScreensSurviveALostServerAndErrorReplies() throws Exception {
        JSONObject plan = planOf(logIn("13800000001", "王老师"), servers.http.store.putFile(new byte[]{1}));
        android.app.Application app = RuntimeEnvironment.getApplication();
        loseServer();
        // Each screen is opened while the server is unreachable; the test passes as long as none
        // of them throws while its load fails.
        open(TeachingPlanActivity.class, TeachingPlanActivity.createIntent(app));
        open(SelectTempActivity.class, SelectTempActivity.createIntent(app, 0));
        open(TeachingPictureActivity.class, TeachingPictureActivity.createIntent(app, plan.getString("id")));
        open(TeachingplanCreadActivity.class, TeachingplanCreadActivity.createIntent(app, plan.getString("id")));
        regainServer();
        // the reply to an expired token, without data
        servers.http.route("getTeachingPlanList", call -> EducationServer.answer("401", "登录已过期", null));
        open(TeachingPlanActivity.class, TeachingPlanActivity.createIntent(app));
        open(SelectTempActivity.class, SelectTempActivity.createIntent(app, 0));
        servers.http.route("upFile", call -> EducationServer.answer("500", "磁盘已满", null));
        TeachingplanCreadActivity form = open(TeachingplanCreadActivity.class, TeachingplanCreadActivity.createIntent(app, "0"));
        // The upload fails with a 500 reply, so no slide is added.
        pickImages(form, PictureConfig.CHOOSE_REQUEST, "p1.png");
        // a body that is no JSON (AppTestCase fails the test on a crash off the main thread)
        servers.http.route("upFile", call -> "<html>502</html>".getBytes());
        pickImages(form, PictureConfig.CHOOSE_REQUEST, "p2.png");
        // Neither the 500 nor the non-JSON upload produced a slide, so the list stays empty.
        assertEquals(0, ((RecyclerView) form.findViewById(R.id.rv_list)).getAdapter().getItemCount());
    }

    @Test
    public void closedPlanScreensLeaveTheBus() {
        JSONObject plan = planOf(logIn("13800000001", "王老师"), servers.http.store.putFile(new byte[]{1}));
        android.app.Application app = RuntimeEnvironment.getApplication();
        start(TeachingPlanActivity.class, TeachingPlanActivity.createIntent(app)).pause().stop().destroy();
        start(TeachingPictureActivity.class, TeachingPictureActivity.createIntent(app, plan.getString("id"))).pause().stop().destroy();
        start(TeachingplanCreadActivity.class, TeachingplanCreadActivity.createIntent(app, plan.getString("id"))).pause().stop().destroy();
        // Each of the three screens must drop its observer on its own bus key during destroy; the
        // key is passed as the assertion message, so a failure names the screen.
        for (String key : new String[]{"DeleTeachingPlanEvent", "TeachingPictureActivityEvent", "TeachingplanCreadActivityEvent"}) {
            assertFalse(key, LiveDataBus.getInstance(key).hasObservers());
        }
    }

    /**
     * The form checks organisation, title, content and slides, in that order, and reports only the
     * first that is missing.
     */
    @Test
    public void writeChecksInOrder() throws Exception {
        farmOf(logIn("13800000001", "王老师"));
        TeachingplanCreadActivity form = open(TeachingplanCreadActivity.class,
                TeachingplanCreadActivity.createIntent(RuntimeEnvironment.getApplication(), "0"));
        click(form, R.id.tvaddteachingplan);
        assertEquals("请选择机构", lastToast());
        click(form, R.id.etselectfarm);
        chooseInDialog(0);
        click(form, R.id.tvaddteachingplan);
        assertEquals("教案名称不能为空", lastToast());
        type(form, R.id.plan_title, "分数的加法");
        click(form, R.id.tvaddteachingplan);
        assertEquals("教案内容不能为空", lastToast());
        type(form, R.id.plan_content, "同分母分数相加");
        click(form, R.id.tvaddteachingplan);
        assertEquals("请上传教案ppt", lastToast());
        pickImages(form, PictureConfig.CHOOSE_REQUEST, "p1.png");
        // The token is replaced after the image upload, so only the publish call carries the
        // rejected token.
        DataKeeper.getRootSharedPreferences().edit().putString("token", "expired").commit();
        click(form, R.id.tvaddteachingplan);
        assertEquals("发布教案失败", lastToast());
        assertFalse(form.isFinishing());
        // A refused publish keeps the form open and stores no plan.
        assertTrue(servers.http.store.table("teachingplan").isEmpty());
    }

    @Test
    public void pickAsLiveClassTemplate() throws Exception {
        JSONObject plan = planOf(logIn("13800000001", "王老师"), servers.http.store.putFile(new byte[]{1}));
        // Opens the live-class form; the plan picker it launches lists the user's plans.
        LiveEducreadActivity form = open(LiveEducreadActivity.class, LiveEducreadActivity.createIntent(RuntimeEnvironment.getApplication(), ""));
        click(form, R.id.tvselectteachingplan);
        SelectTempActivity pick = open(SelectTempActivity.class, nextStarted(form));
        View item = row(pick, R.id.rv_list, 0);
        // Picker rows show the plan's teachingPlanLable, while the form afterwards shows
        // teachingPlanName, as the next assertions check.
        assertEquals("同分母分数相加", text(item, R.id.itemtempnameplan));
        item.performClick();
        settle();
        // Choosing a row closes the picker and hands the chosen plan back to the form.
        assertTrue(pick.isFinishing());
        assertEquals("分数的加法", text(form.getWindow().getDecorView(), R.id.tvselectteachingplan));

        type(form, R.id.live_title, "周三数学课");
        type(form, R.id.live_content, "分数");
        pickImages(form, 188, "cover.png");
        click(form, R.id.tvsubmit);
        JSONObject group = servers.http.store.table("group").get(0);
        // The created live class stores the chosen plan's id in teachingplanid.
        assertEquals(plan.getString("id"), group.getString("teachingplanid"));
    }
}
