/*
 * Robolectric tests that drive the teacher screens end to end against the stub HTTP server in
 * servers.http. The two helpers seed its farm and teacher tables, and the tests read those tables
 * back to check what the screens sent. Each test first logs in one account, and the screens act as
 * that user. The applicant and the organisation owner are separate accounts: the owner's accept
 * goes through, while the applicant's own accept is refused. The tests cover the applicant's form,
 * the owner's accept, edit and delete, the order of form checks, paging, lost-server failures, and
 * leaving LiveDataBus on destroy.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.TecherCreadActivity;
import com.cyremex.education.activity.TecherListActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Teachers: applying to teach at an organisation, its owner accepting, editing, deleting. */
public class TeacherTest extends AppTestCase {

    /**
     * Seeds an audited organisation owned by the given user, so it can appear in the organisation
     * picker and the owner sees applications to it. The returned row carries the store-assigned id
     * that later assertions compare against.
     */
    private JSONObject farmOf(JSONObject owner, String name) {
        return servers.http.store.insert("farm", new JSONObject().fluentPut("framName", name)
                .fluentPut("isaudited", true).fluentPut("createdUser", owner.getLong("id")));
    }

    /**
     * Seeds a pending application (status 0) from teacher to farm, copying the farm's id and
     * framName and the teacher's name and account. The tests later read status and techerRemark
     * from the returned object after server calls, so it is the row the store itself updates.
     */
    private JSONObject application(JSONObject teacher, JSONObject farm) {
        return servers.http.store.insert("teacher", new JSONObject().fluentPut("farmId", farm.getString("id"))
                .fluentPut("farmName", farm.getString("framName")).fluentPut("techerName", teacher.getString("name"))
                .fluentPut("mobilePhone", teacher.getString("account")).fluentPut("techerRemark", "五年编程教学")
                .fluentPut("status", 0).fluentPut("createdUser", teacher.getLong("id")).fluentPut("createdTime", "2024-05-01 10:00:00"));
    }

    @Test
    public void teacherListSurvivesALostServer() {
        logIn("13800000001", "王老师");
        // The server is dropped before the list opens, so its first load fails; the test passes as
        // long as opening the screen does not throw.
        loseServer();
        open(TecherListActivity.class, TecherListActivity.createIntent(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void closedTeacherListLeavesTheBus() {
        logIn("13800000001", "王老师");
        start(TecherListActivity.class, TecherListActivity.createIntent(RuntimeEnvironment.getApplication())).pause().stop().destroy();
        // Passes only if the list screen removes its observer on this bus key during destroy; a
        // leftover observer would keep the dead activity reachable.
        assertFalse(com.cyremex.education.service.LiveDataBus.getInstance("TecherListActivityEvent").hasObservers());
    }

    @Test
    public void applyFromPersonCenter() {
        // Two audited organisations exist, and the assertion after chooseInDialog(0) expects the
        // later-inserted one first, so swapping these two calls changes which entry index 0 picks.
        farmOf(newUser("13800000009", "晨曦"), "晨曦培训");
        JSONObject farm = farmOf(newUser("13800000002", "星光"), "星光培训");
        JSONObject me = logIn("13800000001", "王老师");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.ivtecher);
        TecherListActivity list = open(TecherListActivity.class, nextStarted(main));
        // With no applications yet, the empty-state view is shown.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());
        click(list, R.id.tvaddTecher);
        TecherCreadActivity form = open(TecherCreadActivity.class, nextStarted(list));
        click(form, R.id.selectfarm);
        chooseInDialog(0);
        assertEquals("星光培训", text(form.getWindow().getDecorView(), R.id.selectfarm));
        type(form, R.id.etmobilephone, "13800000001");
        type(form, R.id.etTeacherContent, "五年编程教学");
        click(form, R.id.tvaddTecher);
        assertEquals("成功添加商家", lastToast());
        assertTrue(form.isFinishing());
        JSONObject teacher = servers.http.store.table("teacher").get(0);
        assertEquals(farm.getString("id"), teacher.getString("farmId"));
        assertEquals("星光培训", teacher.getString("farmName"));
        assertEquals("13800000001", teacher.getString("mobilePhone"));
        assertEquals("五年编程教学", teacher.getString("techerRemark"));
        assertEquals(me.getString("id"), teacher.getString("createdUser"));

        // The list does not reload on its own after the form closes, so a pull-to-refresh is
        // needed before the new row can be read.
        pullToRefresh(list, R.id.mMainRefresh);
        View item = row(list, R.id.rv_mine_list, 0);
        assertEquals("王老师", text(item, R.id.tvtechername));
        // Status 0 is shown as the pending label.
        assertEquals("申请入住", text(item, R.id.tvtecher_state));
    }

    @Test
    public void ownerAcceptsEditsDeletes() {
        JSONObject me = logIn("13800000002", "星光");
        JSONObject teacher = application(newUser("13800000001", "王老师"), farmOf(me, "星光培训"));
        TecherListActivity list = open(TecherListActivity.class, TecherListActivity.createIntent(RuntimeEnvironment.getApplication()));
        View item = row(list, R.id.rv_mine_list, 0);
        assertEquals("申请入住", text(item, R.id.tvtecher_state));
        item.findViewById(R.id.tvaccept).performClick();
        // Runs the queued network reply and main-thread work before the toast and the stored
        // status are checked.
        settle();
        assertEquals("老师入住成功", lastToast());
        // Accepting moves the stored row from status 0 to 1, seen here through the same object
        // that application returned.
        assertEquals(1, teacher.getIntValue("status"));
        item = row(list, R.id.rv_mine_list, 0);
        assertEquals("成功入住", text(item, R.id.tvtecher_state));
        // Once accepted, the accept button is hidden with INVISIBLE rather than GONE, so the row
        // layout keeps its width.
        assertEquals(View.INVISIBLE, item.findViewById(R.id.tvaccept).getVisibility());

        item.findViewById(R.id.tvedittecher).performClick();
        // The edit button opens the same form used for new applications, prefilled from the row,
        // so submitting here updates rather than inserts.
        TecherCreadActivity form = open(TecherCreadActivity.class, nextStarted(list));
        View page = form.getWindow().getDecorView();
        assertEquals("星光培训", text(page, R.id.selectfarm));
        assertEquals("13800000001", text(page, R.id.etmobilephone));
        type(form, R.id.etTeacherContent, "八年编程教学");
        click(form, R.id.tvaddTecher);
        assertEquals("成功修改教师信息", lastToast());
        assertTrue(form.isFinishing());
        assertEquals("八年编程教学", teacher.getString("techerRemark"));

        row(list, R.id.rv_mine_list, 0).findViewById(R.id.tvteachplandel).performClick();
        settle();
        assertEquals("成功删除老师", lastToast());
        assertTrue(servers.http.store.table("teacher").isEmpty());
        // Deleting the only row leaves the list empty, so the empty-state view comes back.
        assertEquals(View.VISIBLE, list.findViewById(R.id.ltnologin).getVisibility());
    }

    @Test
    public void rowActionsSurviveALostServer() {
        JSONObject me = logIn("13800000002", "星光");
        JSONObject teacher = application(newUser("13800000001", "王老师"), farmOf(me, "星光培训"));
        TecherListActivity list = open(TecherListActivity.class, TecherListActivity.createIntent(RuntimeEnvironment.getApplication()));
        View item = row(list, R.id.rv_mine_list, 0);
        // The row is fetched while the server is up; only the accept and delete calls run against
        // the lost server.
        loseServer();
        item.findViewById(R.id.tvaccept).performClick();
        settle();
        assertEquals("老师入住失败", lastToast());
        item.findViewById(R.id.tvteachplandel).performClick();
        settle();
        assertEquals("删除老师失败", lastToast());
        // Neither failed call changed the row, so it is still pending.
        assertEquals(0, teacher.getIntValue("status"));
    }

    @Test
    public void checksAndRefusals() {
        JSONObject me = logIn("13800000001", "王老师");
        JSONObject teacher = application(me, farmOf(newUser("13800000002", "星光"), "星光培训"));
        // Passing "0" as the id opens the form empty, in create mode.
        TecherCreadActivity form = open(TecherCreadActivity.class, TecherCreadActivity.createIntent(RuntimeEnvironment.getApplication(), "0"));
        click(form, R.id.tvaddTecher);
        assertEquals("请选择机构", lastToast());
        click(form, R.id.selectfarm);
        chooseInDialog(0);
        click(form, R.id.tvaddTecher);
        assertEquals("入住老师联系电话不能为空", lastToast());
        type(form, R.id.etmobilephone, "13800000001");
        click(form, R.id.tvaddTecher);
        assertEquals("请填写老师描述", lastToast());
        // None of the three refused submits reached the server; the single row is the seeded
        // application.
        assertEquals(1, servers.http.store.table("teacher").size());

        // the applicant can't accept the application, nor edit an application that is gone
        TecherListActivity list = open(TecherListActivity.class, TecherListActivity.createIntent(RuntimeEnvironment.getApplication()));
        // The applicant sees their own application but the server refuses the accept, so the
        // status stays 0.
        row(list, R.id.rv_mine_list, 0).findViewById(R.id.tvaccept).performClick();
        settle();
        assertEquals("老师入住失败", lastToast());
        assertEquals(0, teacher.getIntValue("status"));
        row(list, R.id.rv_mine_list, 0).findViewById(R.id.tvedittecher).performClick();
        form = open(TecherCreadActivity.class, nextStarted(list));
        // The row vanishes between opening the edit form and submitting, so the update fails, and
        // the form stays open for another try.
        servers.http.store.delete("teacher", teacher.get("id"));
        click(form, R.id.tvaddTecher);
        assertEquals("改教师信息错误", lastToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void everyRowShowsItsStateAcrossPages() {
        JSONObject me = logIn("13800000002", "星光");
        JSONObject farm = farmOf(me, "星光培训");
        for (int i = 0; i < 12; i++) {
            // Statuses cycle 0, 1, 2 across the twelve applicants, e.g. 老师4 gets 4 % 3 = 1,
            // accepted.
            application(newUser("1390000000" + i, "老师" + i), farm).put("status", i % 3);
        }
        TecherListActivity list = open(TecherListActivity.class, TecherListActivity.createIntent(RuntimeEnvironment.getApplication()));
        // Reaching position 9 and settling lets the list fetch its next page, so all twelve rows
        // are loaded before they are checked.
        row(list, R.id.rv_mine_list, 9);
        settle();
        String[] states = {"申请入住", "成功入住", "拒绝加入"};
        for (int i = 11; i >= 0; i--) {
            // Rows come newest first: position 0 holds 老师11 (status 11 % 3 = 2, refused) and
            // position 11 holds 老师0 (status 0, pending).
            View item = row(list, R.id.rv_mine_list, 11 - i);
            assertEquals("老师" + i, text(item, R.id.tvtechername));
            assertEquals(states[i % 3], text(item, R.id.tvtecher_state));
            // Only pending rows (status 0) keep a visible accept button.
            assertEquals(i % 3 == 0 ? View.VISIBLE : View.INVISIBLE, item.findViewById(R.id.tvaccept).getVisibility());
        }
    }
}
