/*
 * Walks the partner profile form and the identification flow from the person center against the
 * stub server. It checks the alerts each screen shows and the rows written to the store. The
 * helpers read a text view, read the latest alert's message, close that alert with its positive
 * button, pick a row in a picker dialog, and read the SMS code the stub server recorded for a
 * phone. Each submit reports only the first field that fails. A success alert keeps its screen
 * open until it is closed, and closing it finishes the screen.
 */
package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.FinishIdentificationActivity;
import com.cyremex.education.activity.IdentificationActivity;
import com.cyremex.education.activity.IdentificationInfoActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.PartnerCreadActivity;
import com.cyremex.education.service.LiveDataBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Issue 14, jobs 1-2: the partner profile and the identification, from the person center. */
public class PartnerTest extends AppTestCase {

    private MainActivity personCenter() {
        // Opens the main screen without an intent, then switches to the fourth bottom tab, the
        // person center.
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        return main;
    }

    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert shown last. */
    private static String alert() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens a FarmItemDialog picker and taps a row; returns the name it shows. */
    private String pick(Activity activity, int picker, int row) {
        // Opens the picker dialog, taps the given row, then returns the text the picker view shows
        // afterwards.
        click(activity, picker);
        chooseInDialog(row);
        return shown(activity, picker);
    }

    /** Closes the alert shown last with its button, as the user would. */
    private void closeAlert() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    private String smsCode(String phone) {
        // Reads the code the stub server stored for this phone, so the test types what the server
        // expects; the first matching row is used.
        return servers.http.store.select("smscode", r -> phone.equals(r.getString("phone"))).getJSONObject(0).getString("code");
    }

    /** Job 1: asked for the first time; filled with the pickers and saved; reopened it is filled in and saving edits it. */
    @Test
    public void partnerProfileIsAddedThenEdited() {
        logIn("13800000001", "张三");
        MainActivity main = personCenter();
        click(main, R.id.ivsocial);
        Intent intent = started(main, PartnerCreadActivity.class);
        PartnerCreadActivity form = open(PartnerCreadActivity.class, intent);
        // With no saved profile, the form opens with a prompt alert instead of prefilled fields.
        assertEquals("您还没有填写社交标签", alert());
        type(form, R.id.tvpartnerlable, "教育合伙人");
        // Worked picks: row 1 of the role picker shows "工程师", row 3 of the money picker "冒险", row
        // 0 of the time picker "技术".
        assertEquals("工程师", pick(form, R.id.tvrole, 1));
        assertEquals("冒险", pick(form, R.id.tvmoney, 3));
        assertEquals("技术", pick(form, R.id.tvpaytime, 0));
        type(form, R.id.partner_content, "一起办学");
        click(form, R.id.tvaddpartner);
        assertEquals("成功添加合伙人", alert());
        assertFalse(form.isFinishing());
        closeAlert();
        assertTrue(form.isFinishing());
        JSONObject saved = servers.http.store.table("partnerperson").get(0);
        // The five saved fields are joined with "|" so one assertion checks label, role, money,
        // time and advantage in that order.
        assertEquals("教育合伙人|工程师|冒险|技术|一起办学", String.join("|", saved.getString("partnerLable"),
                saved.getString("playRole"), saved.getString("investableMoney"), saved.getString("investableTime"),
                saved.getString("personalAdvantage")));

        // The same intent opens the form again, which now loads the saved profile into its fields.
        PartnerCreadActivity again = open(PartnerCreadActivity.class, intent);
        assertEquals("教育合伙人", shown(again, R.id.tvpartnerlable));
        assertEquals("工程师", shown(again, R.id.tvrole));
        assertEquals("一起办学", shown(again, R.id.partner_content));
        assertEquals("保密", pick(again, R.id.tvrole, 6));
        click(again, R.id.tvaddpartner);
        assertEquals("成功更新合伙信息", alert());
        assertFalse(again.isFinishing());
        closeAlert();
        assertTrue(again.isFinishing());
        // Saving again edits the existing row instead of adding one, so the earlier saved object
        // shows the new role.
        assertEquals(1, servers.http.store.table("partnerperson").size());
        assertEquals("保密", saved.getString("playRole"));
    }

    /** Job 1's checks: each empty field refused in the form's order, nothing sent. */
    @Test
    public void partnerProfileRefusesEachEmptyField() {
        logIn("13800000001", "张三");
        // Opened directly, without the person center, because only the form's checks are under
        // test.
        PartnerCreadActivity form = open(PartnerCreadActivity.class, PartnerCreadActivity.createIntent(RuntimeEnvironment.getApplication()));
        click(form, R.id.tvaddpartner);
        assertEquals("合伙人标签不能为空", alert());
        type(form, R.id.tvpartnerlable, "教育合伙人");
        click(form, R.id.tvaddpartner);
        assertEquals("担任合伙人角色不能为空", alert());
        // Row 0 of each picker fills the field just refused, so the next submit moves on to the
        // following field.
        pick(form, R.id.tvrole, 0);
        click(form, R.id.tvaddpartner);
        assertEquals("可投入资金不能为空", alert());
        pick(form, R.id.tvmoney, 0);
        click(form, R.id.tvaddpartner);
        assertEquals("可投入时间不能为空", alert());
        pick(form, R.id.tvpaytime, 0);
        click(form, R.id.tvaddpartner);
        assertEquals("合伙内容不能为空", alert());
        assertFalse(form.isFinishing());
        // No request was sent, so the table is still empty.
        assertTrue(servers.http.store.table("partnerperson").isEmpty());
    }

    /** Job 2: company identification submitted with an SMS code and a certificate; pending; once passed, its summary. */
    @Test
    public void companyIdentificationIsSubmittedThenPassed() throws Exception {
        logIn("13800000001", "张三");
        MainActivity main = personCenter();
        click(main, R.id.ivrunzhan);
        IdentificationActivity choice = open(IdentificationActivity.class, started(main, IdentificationActivity.class));
        // Choosing company identification opens the info screen, whose title and fee reflect that
        // choice.
        click(choice, R.id.qyyanzhang);
        Intent infoIntent = started(choice, IdentificationInfoActivity.class);
        IdentificationInfoActivity info = open(IdentificationInfoActivity.class, infoIntent);
        assertEquals("企业认证", shown(info, R.id.tvtitle));
        assertEquals("￥5", shown(info, R.id.tvmoney));
        type(info, R.id.tvcompanyname, "星辰教育");
        type(info, R.id.etphone, "13912345678");
        click(info, R.id.getphonepwd);
        // After a valid phone the button's text changes, and the stub server records a code for
        // that phone.
        assertEquals("验证码已发", shown(info, R.id.getphonepwd));
        type(info, R.id.etyzm, smsCode("13912345678"));
        pickImages(info, 188, "certificate.png");
        click(info, R.id.tvaddidentification);
        assertEquals("成功提交认证信息", alert());
        assertFalse(info.isFinishing());
        closeAlert();
        assertTrue(info.isFinishing());
        JSONObject record = servers.http.store.table("identification").get(0);
        // Stored as type 1 for company (the personal form below is opened with 0) and status 0,
        // pending.
        assertEquals("星辰教育|13912345678|1|0", String.join("|", record.getString("name"), record.getString("phome"),
                record.getString("type"), record.getString("status")));
        // The image field holds the id of the only file uploaded so far.
        assertEquals(servers.http.store.files.keySet().iterator().next(), record.getString("image"));

        IdentificationInfoActivity again = open(IdentificationInfoActivity.class, infoIntent);
        // While the record is pending, reopening the form shows the review message.
        assertEquals("认证审核中，请稍候", shown(again, R.id.tvstatus));
        // While pending, the entry still leads to the choice screen.
        click(main, R.id.ivrunzhan);
        started(main, IdentificationActivity.class);

        // Changing the stored record to status 1 makes the next tap open the summary screen.
        record.put("status", 1);
        click(main, R.id.ivrunzhan);
        FinishIdentificationActivity done = open(FinishIdentificationActivity.class, started(main, FinishIdentificationActivity.class));
        assertEquals("认证类型：企业认证", shown(done, R.id.tvidetype));
        assertEquals("认证状态：认证通过", shown(done, R.id.tvidestate));
        // The phone is masked to its first 3 and last 4 digits: 13912345678 becomes 139****5678.
        assertEquals("实名：星辰教育 联系方式：139****5678", shown(done, R.id.tvsmphone));

        // another user's form starts without the photo sent before
        logIn("13800000002", "李四");
        IdentificationInfoActivity other = open(IdentificationInfoActivity.class, infoIntent);
        type(other, R.id.tvcompanyname, "月亮教育");
        type(other, R.id.etphone, "13912345679");
        click(other, R.id.getphonepwd);
        type(other, R.id.etyzm, smsCode("13912345679"));
        click(other, R.id.tvaddidentification);
        assertEquals("请上传证件图片", alert());
        assertEquals(1, servers.http.store.table("identification").size());
    }

    /** Job 2's checks: a bad phone gets no code; the form's checks in order; a wrong code is refused. */
    @Test
    public void identificationChecksTheFormInOrderAndTheCode() throws Exception {
        logIn("13800000001", "张三");
        IdentificationInfoActivity info = open(IdentificationInfoActivity.class,
                IdentificationInfoActivity.createIntent(RuntimeEnvironment.getApplication(), 0));
        assertEquals("个人认证", shown(info, R.id.tvtitle));
        // Seven digits are refused before any request, so no code row is created.
        type(info, R.id.etphone, "1391234");
        click(info, R.id.getphonepwd);
        assertEquals("手机号码输入错误", alert());
        assertTrue(servers.http.store.table("smscode").isEmpty());

        click(info, R.id.tvaddidentification);
        assertEquals("公司名不能为空", alert());
        type(info, R.id.tvcompanyname, "李四");
        type(info, R.id.etphone, "");
        click(info, R.id.tvaddidentification);
        assertEquals("手机号码不能为空", alert());
        type(info, R.id.etphone, "13912345678");
        click(info, R.id.tvaddidentification);
        assertEquals("验证码不能为空", alert());
        click(info, R.id.getphonepwd);
        type(info, R.id.etyzm, "000000");
        click(info, R.id.tvaddidentification);
        assertEquals("请上传证件图片", alert());
        pickImages(info, 188, "certificate.png");
        click(info, R.id.tvaddidentification);
        // Every local check passes, so the made-up code "000000" reaches the server and is refused
        // there.
        assertEquals("验证码错误", alert());
        // an upload answered with a body that is no JSON keeps the certificate (a crash off the main thread fails the test)
        servers.http.route("upFile", call -> "<html>502</html>".getBytes());
        pickImages(info, 188, "other.png");
        // The earlier certificate is still held, so the submit again gets as far as the code check
        // and shows the same alert.
        click(info, R.id.tvaddidentification);
        assertEquals("验证码错误", alert());
        assertFalse(info.isFinishing());
        assertTrue(servers.http.store.table("identification").isEmpty());
    }

    /** The partner profile and both identification screens while the server can't be reached: they open and stay. */
    @Test
    public void screensSurviveALostServer() {
        logIn("13800000001", "张三");
        loseServer();
        // Each screen must open and stay open while its load requests fail.
        assertFalse(open(PartnerCreadActivity.class, PartnerCreadActivity.createIntent(RuntimeEnvironment.getApplication())).isFinishing());
        assertFalse(open(FinishIdentificationActivity.class, FinishIdentificationActivity.createIntent(RuntimeEnvironment.getApplication())).isFinishing());
        assertFalse(open(IdentificationInfoActivity.class, IdentificationInfoActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).isFinishing());
    }

    /** The identification form, closed, no longer listens for uploaded photos. */
    @Test
    public void closedScreensLeaveTheBus() {
        logIn("13800000001", "张三");
        // The form goes through its full lifecycle to destroy before the bus is checked.
        start(IdentificationInfoActivity.class, IdentificationInfoActivity.createIntent(RuntimeEnvironment.getApplication(), 0))
                .pause().stop().destroy();
        // The shared bus instance for this key must hold no observer once the form is destroyed.
        assertFalse(LiveDataBus.getInstance("IdentificationInfoEvent").hasObservers());
    }
}
