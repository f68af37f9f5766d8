/*
 * Tests the course screens in Robolectric against the test HTTP server: the course detail with its
 * images, videos and comments pages, buying and the order it makes, the order lists of buyer,
 * organisation and teacher, a teacher's course form with its validation, search, and behaviour
 * with the server lost. Data is put straight into the server's store, screens are opened by intent
 * or from the person center, and assertions read views, toasts and stored rows. Stored rows such
 * as an order or a course are read again after screens act, and the tests expect them changed. The
 * teacher and farm fields are filled by course(String) or by a test itself and read later in the
 * same test.
 */
package com.cyremex.education;

import static org.junit.Assert.*;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.*;
import com.cyremex.education.fragment.*;
import com.cyremex.education.service.LiveDataBus;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class CourseTest extends LearningBase {

    private JSONObject teacher;
    private JSONObject farm;

    /**
     * Makes the teacher, his organisation and one course in it, and keeps the first two in the
     * fields for later checks.
     */
    private JSONObject course(String name) {
        teacher = newUser("13800000001", "王老师");
        farm = farm(teacher, "阳光机构");
        return course(farm, name);
    }

    /**
     * The server's order table, read again after each step.
     */
    private List<JSONObject> orders() {
        return servers.http.store.table("order");
    }

    @Test
    public void detailShowsTheCourseItsImagesVideosAndComments() {
        JSONObject course = course("Java入门");
        JSONObject free = video(course, "第一课", false);
        video(course, "第二课", true);
        // The comment is attached to the free video by ownerId and to the course by curriculumId.
        insert("comment", new JSONObject().fluentPut("ownerId", free.getString("id")).fluentPut("curriculumId", course.getString("id"))
                .fluentPut("commentsContent", "讲得好").fluentPut("createdUser", teacher.get("id")));
        CurriculumDetailActivity detail = detailFromLearnTab();
        assertEquals("Java入门", text(detail, R.id.curriculumname));
        assertEquals("99元", text(detail, R.id.tvcurriculummoney));
        assertEquals("查看1次", text(detail, R.id.ivreadtotal));
        // The images page lists two items for a course made by the course helper, as the
        // remade-pages test below also expects.
        assertEquals(2, count(fragment(detail, CurriculumSourceFragment.class).getView().findViewById(R.id.source_list)));
        ((TabLayout) detail.findViewById(R.id.curriculum_layout)).getTabAt(1).select();
        RecyclerView videos = fragment(detail, CurriculumVideolistFragment.class).getView().findViewById(R.id.currculum_video_list);
        // Videos keep their order: the one made with false is shown as free, the one made with
        // true as paid.
        assertEquals("免费", text(row(videos, 0), R.id.tvhavemone));
        assertEquals("付费", text(row(videos, 1), R.id.tvhavemone));
        ((TabLayout) detail.findViewById(R.id.curriculum_layout)).getTabAt(2).select();
        RecyclerView comments = fragment(detail, CommentFragment.class).getView().findViewById(R.id.comment_list);
        assertEquals("讲得好", text(row(comments, 0), R.id.commentsContent));

        // Logged out, the chat button only starts the login screen; after logging in it starts a
        // chat with the teacher's id as "uid".
        click(detail, R.id.ivchat);
        started(detail, LoginActivity.class);
        logIn("13800000002", "小李");
        click(detail, R.id.ivchat);
        assertEquals(teacher.getString("id"), started(detail, ChatActivity.class).getStringExtra("uid"));
    }

    @Test
    public void buyingMakesAnOrderThatStaysUnpaid() {
        JSONObject course = course("Java入门");
        CurriculumDetailActivity detail = detailFromLearnTab();
        click(detail, R.id.tvbuycurriculum);
        started(detail, LoginActivity.class);

        JSONObject buyer = logIn("13800000002", "小李");
        click(detail, R.id.tvbuycurriculum);
        ConfirmBuyActivity buy = open(ConfirmBuyActivity.class, started(detail, ConfirmBuyActivity.class));
        assertEquals("99元", text(buy, R.id.ivcurrculummoney));
        click(buy, R.id.ivchat);
        assertEquals(teacher.getString("id"), started(buy, ChatActivity.class).getStringExtra("uid"));

        // The first purchase tap creates one order with payType 0 and payState 0.
        click(buy, R.id.tvbuycurriculum);
        JSONObject order = orders().get(0);
        assertEquals(buyer.getLongValue("id"), order.getLongValue("createdUser"));
        assertEquals(course.getString("id"), order.getString("mainTaskid"));
        assertEquals(0, order.getIntValue("payType"));
        assertEquals(0, order.getIntValue("payState"));
        // With the other payment option chosen the payment fails and the screen closes, yet the
        // same order is only switched to payType 1 and stays unpaid; no second order is made.
        click(buy, R.id.zfbradio);
        click(buy, R.id.tvbuycurriculum);
        waitUntil(buy::isFinishing);
        assertEquals("支付失败", lastToast());
        assertEquals(1, orders().size());
        assertEquals(1, order.getIntValue("payType"));
        assertEquals(0, order.getIntValue("payState"));

        // Marking the order paid in the store makes the next buy tap show the already-bought
        // dialog and start no screen.
        order.put("payState", 1);
        click(detail, R.id.tvbuycurriculum);
        assertEquals("您已经购买了该课程", dialogMessage());
        assertNull(nextStarted(detail));
    }

    @Test
    public void ordersOfTheBuyerTheOrganisationAndTheTeacherPage() {
        JSONObject course = course("Java入门");
        JSONObject buyer = logIn("13800000002", "小李");
        // Eleven orders for the same course, organisation and teacher; only the last one inserted
        // is paid.
        for (int i = 0; i < 11; i++) {
            insert("order", new JSONObject().fluentPut("mainTaskid", course.getString("id")).fluentPut("farmId", farm.getString("id"))
                    .fluentPut("teacherId", teacher.getString("id")).fluentPut("payState", i == 10 ? 1 : 0)
                    .fluentPut("createdUser", buyer.get("id")));
        }
        CurriculumOrderActivity mine = open(CurriculumOrderActivity.class, fromPersonCenter(R.id.myCurrculum));
        assertEquals("我的课程", text(mine, R.id.tvtitle));
        RecyclerView list = mine.findViewById(R.id.rv_order_list);
        // The first page holds ten; position 0 is the paid order inserted last, so the newest
        // comes first, and the second action button is hidden for it.
        assertEquals(10, count(list));
        assertEquals("已支付", text(row(list, 0), R.id.tvpaystate));
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.tvbuttontwo).getVisibility());
        // Scrolling to the end loads the second page, reaching all eleven, each unpaid one showing
        // the second button.
        assertEquals(11, scrollToEnd(list));
        for (int i = 1; i < 11; i++) {
            assertEquals(View.VISIBLE, row(list, i).findViewById(R.id.tvbuttontwo).getVisibility());
        }
        // On an unpaid row the second button opens the purchase screen for the course, the first
        // chats with the teacher, and the link opens the course detail.
        tap(row(list, 1), R.id.tvbuttontwo);
        assertEquals(course.getString("id"), started(mine, ConfirmBuyActivity.class).getStringExtra("cid"));
        tap(row(list, 1), R.id.tvbuttonone);
        assertEquals(teacher.getString("id"), started(mine, ChatActivity.class).getStringExtra("uid"));
        tap(row(list, 1), R.id.tvgocurriculumDetail);
        assertEquals(course.getString("id"), started(mine, CurriculumDetailActivity.class).getStringExtra("cid"));

        // The same orders seen by the teacher: in the organisation list the first button contacts
        // the buyer and chats with the buyer's id.
        logInAs(teacher);
        MainActivity center = personCenter();
        click(center, R.id.ivfarmorder);
        CurriculumOrderActivity organisation = open(CurriculumOrderActivity.class, started(center, CurriculumOrderActivity.class));
        list = organisation.findViewById(R.id.rv_order_list);
        assertEquals(11, scrollToEnd(list));
        assertEquals("联系买家", text(row(list, 1), R.id.tvbuttonone));
        tap(row(list, 1), R.id.tvbuttonone);
        assertEquals(buyer.getString("id"), started(organisation, ChatActivity.class).getStringExtra("uid"));
        click(center, R.id.techerorder);
        CurriculumOrderActivity taught = open(CurriculumOrderActivity.class, started(center, CurriculumOrderActivity.class));
        // The teacher's own order list holds all eleven too, since each order names this teacher.
        assertEquals(11, scrollToEnd(taught.findViewById(R.id.rv_order_list)));
    }

    @Test
    public void teacherCreatesEditsAndDeletesACourse() throws Exception {
        logInAs(teacher = newUser("13800000001", "王老师"));
        farm = farm(teacher, "阳光机构");
        CurriculumListActivity list = open(CurriculumListActivity.class, fromPersonCenter(R.id.ivcurriculumlist));
        // The empty view is shown while the teacher has no course.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());
        click(list, R.id.tvaddCurriculum);
        CurriculumCreadActivity form = open(CurriculumCreadActivity.class, started(list, CurriculumCreadActivity.class));
        int submit = R.id.tvaddcurriculum;
        // Each submit reports only the first field still missing, in this order: organisation,
        // name, type, description, cover, content images, price, price format.
        assertEquals("请选择机构", toastOf(form, submit));
        click(form, R.id.tvselectfarm);
        chooseInDialog(0);
        assertEquals("阳光机构", text(form, R.id.tvselectfarm));
        assertEquals("课程名不能为空", toastOf(form, submit));
        type(form, R.id.curriculum_title, "Java入门");
        assertEquals("课程名分类为空", toastOf(form, submit));
        click(form, R.id.tvcurriculumtype);
        // Entry 1 of the type dialog is stored as "外语", checked below.
        chooseInDialog(1);
        assertEquals("课程描述不能为空", toastOf(form, submit));
        type(form, R.id.curriculum_content, "从零学Java");
        assertEquals("课程封面图片不能为空或未处理完毕", toastOf(form, submit));
        pick(form, R.id.ivupcurriculumimg, file(form, "cover.png", 100));
        assertEquals("课程内容图片不能为空", toastOf(form, submit));
        pick(form, R.id.ivupcurriculumppt, file(form, "p1.png", 101), file(form, "p2.png", 102), file(form, "p3.png", 103));
        assertEquals("课程售价不能为空", toastOf(form, submit));
        type(form, R.id.curriculum_money, "9元");
        // A price with a non-numeric suffix is refused; "19.9" is then stored as that string.
        assertEquals("课程售价格式不对", toastOf(form, submit));
        type(form, R.id.curriculum_money, "19.9");
        assertEquals("成功发布课程", toastOf(form, submit));
        assertTrue(form.isFinishing());
        JSONObject course = servers.http.store.table("curriculum").get(0);
        assertEquals("外语", course.getString("curriculumType"));
        assertEquals(farm.getString("id"), course.getString("farmId"));
        assertEquals("19.9", course.getString("curriculumMoney"));
        // The cover was 100 bytes; the three content images of 101, 102 and 103 bytes are stored
        // under comma-separated ids, 306 bytes in all.
        assertEquals(100, servers.http.store.files.get(course.getString("curriculumImg")).length);
        String ppt = course.getString("curriculumPpt");
        int bytes = 0;
        for (String id : ppt.split(",")) {
            bytes += servers.http.store.files.get(id).length;
        }
        assertEquals(306, bytes);

        // Pulling the list down reloads it so the new course shows, with the under-review status.
        pullToRefresh(list.getWindow().getDecorView());
        RecyclerView rows = list.findViewById(R.id.rv_mine_list);
        assertEquals("审核中", text(row(rows, 0), R.id.tvstatus));
        tap(row(rows, 0), R.id.tveditcurriculum);
        // Started through a controller so the edit screen can be destroyed below after its save.
        ActivityController<CurriculumCreadActivity> edit = start(CurriculumCreadActivity.class, started(list, CurriculumCreadActivity.class));
        form = edit.get();
        assertEquals("Java入门", text(form, R.id.curriculum_title));
        type(form, R.id.curriculum_title, "Java进阶");
        pick(form, R.id.ivupcurriculumimg, file(form, "cover2.png", 104));
        assertEquals("成功修改课程", toastOf(form, submit));
        // Once the edit screen is gone, the stored course has the new name and cover while its
        // content ids are kept, since no content image was picked again.
        edit.pause().stop().destroy();
        assertEquals("Java进阶", course.getString("curriculumName"));
        assertEquals(104, servers.http.store.files.get(course.getString("curriculumImg")).length);
        assertEquals(ppt, course.getString("curriculumPpt"));

        // Deleting the only course empties the table and brings back the empty view.
        tap(row(rows, 0), R.id.tvdelcurriculum);
        assertEquals("成功删除课程", lastToast());
        assertEquals(0, servers.http.store.table("curriculum").size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());

        // the next course's cover: the closed edit screen, last at its cover, leaves it alone
        click(list, R.id.tvaddCurriculum);
        form = open(CurriculumCreadActivity.class, started(list, CurriculumCreadActivity.class));
        click(form, R.id.tvselectfarm);
        chooseInDialog(0);
        type(form, R.id.curriculum_title, "Java高级");
        click(form, R.id.tvcurriculumtype);
        chooseInDialog(1);
        type(form, R.id.curriculum_content, "多线程");
        pick(form, R.id.ivupcurriculumimg, file(form, "cover3.png", 105));
        pick(form, R.id.ivupcurriculumppt, file(form, "p4.png", 106));
        type(form, R.id.curriculum_money, "29");
        assertEquals("成功发布课程", toastOf(form, submit));
        // The stored cover is the new 105-byte file, not the 104-byte one of the destroyed edit
        // screen.
        assertEquals(105, servers.http.store.files.get(servers.http.store.table("curriculum").get(0).getString("curriculumImg")).length);
    }

    @Test
    public void courseListSurvivesALostServer() throws Exception {
        logInAs(teacher = newUser("13800000001", "王老师"));
        course(farm(teacher, "阳光机构"), "Java入门");
        CurriculumListActivity list = open(CurriculumListActivity.class, fromPersonCenter(R.id.ivcurriculumlist));
        loseServer();
        // With the server gone the delete fails with a toast and the course stays stored.
        tap(row(list.findViewById(R.id.rv_mine_list), 0), R.id.tvdelcurriculum);
        assertEquals("删除课程失败", lastToast());
        assertEquals(1, servers.http.store.table("curriculum").size());
    }

    @Test
    public void courseScreensSurviveALostServer() {
        JSONObject course = course("Java入门");
        logIn("13800000002", "小李");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Each screen is opened with the server gone and must not crash; the clicks on the detail
        // must not crash either.
        loseServer();
        open(CurriculumListActivity.class, CurriculumListActivity.createIntent(app, 1));
        open(CurriculumOrderActivity.class, CurriculumOrderActivity.createIntent(app, 0));
        open(CurriculumSearchActivity.class, CurriculumSearchActivity.createIntent(app, "Java"));
        open(CurriculumCreadActivity.class, CurriculumCreadActivity.createIntent(app, course.getString("id")));
        CurriculumDetailActivity detail = open(CurriculumDetailActivity.class, CurriculumDetailActivity.createIntent(app, course.getString("id")));
        click(detail, R.id.ivchat);
        click(detail, R.id.tvbuycurriculum);
        // the server back, the detail still missing: the purchase check answers "not bought"
        regainServer();
        // The detail never loaded its course, so the buy tap starts no screen.
        click(detail, R.id.tvbuycurriculum);
        assertNull(nextStarted(detail));
    }

    @Test
    public void closedCourseScreensLeaveTheBus() throws Exception {
        logInAs(teacher = newUser("13800000001", "王老师"));
        farm(teacher, "阳光机构");
        android.app.Application app = RuntimeEnvironment.getApplication();
        start(CurriculumListActivity.class, CurriculumListActivity.createIntent(app, 1)).pause().stop().destroy();
        start(CurriculumOrderActivity.class, CurriculumOrderActivity.createIntent(app, 0)).pause().stop().destroy();
        ActivityController<CurriculumCreadActivity> form = start(CurriculumCreadActivity.class, CurriculumCreadActivity.createIntent(app, "0"));
        // A content image is picked before the form is destroyed, so the form has something it
        // could leave behind.
        pick(form.get(), R.id.ivupcurriculumppt, file(form.get(), "p1.png", 101));
        form.pause().stop().destroy();
        // Both bus keys must have no observers once the screens are destroyed.
        assertFalse(LiveDataBus.getInstance("CurriculumListActivityEvent").hasObservers());
        assertFalse(LiveDataBus.getInstance("CurriculumCreadActivityEvent").hasObservers());
        // the next course starts without the content image of the closed screen
        CurriculumCreadActivity next = open(CurriculumCreadActivity.class, CurriculumCreadActivity.createIntent(app, "0"));
        assertEquals(0, count(next.findViewById(R.id.rv_list)));
        // nor from an upload answered with a body that is no JSON (a crash off the main thread fails the test)
        servers.http.route("upFile", call -> "<html>502</html>".getBytes());
        pick(next, R.id.ivupcurriculumppt, file(next, "p2.png", 101));
        assertEquals(0, count(next.findViewById(R.id.rv_list)));
    }

    @Test
    public void coverUploadEndingAfterTheContentPickerOpensIsTheCover() throws Exception {
        logInAs(teacher = newUser("13800000001", "王老师"));
        farm(teacher, "阳光机构");
        CurriculumCreadActivity form = open(CurriculumCreadActivity.class, CurriculumCreadActivity.createIntent(RuntimeEnvironment.getApplication(), "0"));
        click(form, R.id.tvselectfarm);
        chooseInDialog(0);
        type(form, R.id.curriculum_title, "Java入门");
        click(form, R.id.tvcurriculumtype);
        chooseInDialog(1);
        type(form, R.id.curriculum_content, "从零学Java");
        // The cover result is delivered directly, so its upload can still be running when the
        // content picker is opened.
        click(form, R.id.ivupcurriculumimg);
        com.luck.picture.lib.entity.LocalMedia cover = new com.luck.picture.lib.entity.LocalMedia();
        cover.setPath(file(form, "cover.png", 100).getPath());
        org.robolectric.Shadows.shadowOf(form).callOnActivityResult(188, android.app.Activity.RESULT_OK,
                com.luck.picture.lib.PictureSelector.putIntentResult(new java.util.ArrayList<>(java.util.Arrays.asList(cover))));
        form.findViewById(R.id.ivupcurriculumppt).performClick();
        settle();
        // After settle the finished cover upload must not land in the content list: it stays empty
        // and the submit still asks for content images.
        assertEquals(0, count(form.findViewById(R.id.rv_list)));
        assertEquals("课程内容图片不能为空", toastOf(form, R.id.tvaddcurriculum));
    }

    @Test
    public void searchListsCoursesByNameInPages() {
        JSONObject farm = farm(newUser("13800000001", "王老师"), "阳光机构");
        course(farm, "美术入门");
        for (int i = 1; i <= 11; i++) {
            // Java1 to Java11 get view counts 1 to 11; "美术入门" does not match the search.
            course(farm, "Java" + i).put("readTotal", i);
        }
        CurriculumSearchActivity search = open(CurriculumSearchActivity.class,
                CurriculumSearchActivity.createIntent(RuntimeEnvironment.getApplication(), "Java"));
        assertEquals(View.GONE, search.findViewById(R.id.ltnologin).getVisibility());
        RecyclerView list = search.findViewById(R.id.rv_mine_list);
        // Eleven matches over two pages; the non-matching course is left out.
        assertEquals(11, scrollToEnd(list));
        // The last row is Java1, the first made and least viewed, showing its count of 1.
        assertEquals("Java1", text(row(list, 10), R.id.curriculumname));
        assertEquals("查看数量：1次", text(row(list, 10), R.id.readcount));
        tap(row(list, 10), R.id.tvgocurriculumDetail);
        started(search, CurriculumDetailActivity.class);

        search = open(CurriculumSearchActivity.class, CurriculumSearchActivity.createIntent(RuntimeEnvironment.getApplication(), "Python"));
        // No match: an empty list and the empty view shown.
        assertEquals(0, count(search.findViewById(R.id.rv_mine_list)));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ltnologin).getVisibility());
    }

    /** The detail of the course. */
    private CurriculumDetailActivity detail(JSONObject course) {
        return open(CurriculumDetailActivity.class, CurriculumDetailActivity.createIntent(RuntimeEnvironment.getApplication(), course.getString("id")));
    }

    /** The detail's pages of those kinds with their views destroyed and made again (as back from a back stack). */
    private void remake(CurriculumDetailActivity detail, Class<?>... pages) {
        for (Class<?> page : pages) {
            Fragment shown = fragment(detail, page.asSubclass(Fragment.class));
            // Detaching then attaching with commitNow destroys and recreates each page's view at
            // once, rerunning what the view does when made; settle lets its loading finish before
            // the checks.
            detail.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
            detail.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        }
        settle();
    }

    /** Issue 25 finds 68, 97: the images and videos pages made again list each item once. */
    @Test
    public void pagesMadeAgainListEachItemOnce() {
        JSONObject course = course("Java入门");
        video(course, "第一课", false);
        CurriculumDetailActivity detail = detail(course);
        remake(detail, CurriculumSourceFragment.class, CurriculumVideolistFragment.class);
        // After the views are made again, the two images and the one video appear once each, not
        // added to the earlier lists.
        assertEquals(2, count(fragment(detail, CurriculumSourceFragment.class).getView().findViewById(R.id.source_list)));
        assertEquals(1, count(fragment(detail, CurriculumVideolistFragment.class).getView().findViewById(R.id.currculum_video_list)));
    }

    /** Issue 25 finds 27, 28, 67: the three pages made again ask with the server lost; the screen stays. */
    @Test
    public void pagesSurviveALostServer() {
        CurriculumDetailActivity detail = detail(course("Java入门"));
        loseServer();
        // All three pages reload with the server gone; the screen must stay open.
        remake(detail, CurriculumSourceFragment.class, CurriculumVideolistFragment.class, CommentFragment.class);
        assertFalse(detail.isFinishing());
    }
}
