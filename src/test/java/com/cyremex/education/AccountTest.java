package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.activity.LoginActivity;
import com.cyremex.education.activity.LoginWxRegisterActivity;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.RegisterActivity;
import com.cyremex.education.manage.DataKeeper;

import org.junit.Test;

/** Issue 10, jobs 1-3: log in, register with an SMS code, sign up through WeChat or Alipay. */
public class AccountTest extends AppTestCase {

    /**
     * Gives "0" when no token has been stored, which the tests read as logged out.
     */
    private String token() {
        return DataKeeper.getRootSharedPreferences().getString("token", "0");
    }

    private String smsCode(String phone) {
        synchronized (servers.http.store) {
            return servers.http.store.select("smscode", r -> phone.equals(r.getString("phone"))).getJSONObject(0).getString("code");
        }
    }

    private LoginActivity loginFromMessagesTab() {
        // Tapping the third tab while logged out must start LoginActivity; started() fails the
        // test if another screen starts instead.
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab3);
        return open(LoginActivity.class, started(main, LoginActivity.class));
    }

    /** Job 1: the person center's profile button opens the login; the user then shows there. */
    @Test
    public void logInFromThePersonCenter() {
        JSONObject user = newUser("13800000001", "张三");
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        assertEquals("还没有登录哦", text(main.getWindow().getDecorView(), R.id.tvuname));
        click(main, R.id.gotouserinfo);
        LoginActivity login = open(LoginActivity.class, started(main, LoginActivity.class));

        // Each row holds a phone, a password and the toast expected. The rows follow the order of
        // the screen's checks: empty phone, short phone, empty password, then a password the
        // server refuses.
        String[][] refused = {{"", "", "登录手机号不能为空"}, {"1380000", "", "输入手机号不正确"},
                {"13800000001", "", "登录密码不能为空"}, {"13800000001", "654321", "登录失败"}};
        for (String[] input : refused) {
            type(login, R.id.etphone, input[0]);
            type(login, R.id.etpwd, input[1]);
            click(login, R.id.btlogin);
            assertEquals(input[2], lastToast());
            assertEquals("0", token());
        }
        // The phone field still holds 13800000001 from the last row, so only the password is typed
        // again.
        type(login, R.id.etpwd, "123456");
        click(login, R.id.btlogin);
        assertEquals("登录成功", lastToast());
        assertEquals(user.getString("token"), token());
        assertTrue(login.isFinishing());
        // The main activity, still open under the login, must show the new user on its person
        // center.
        assertEquals("张三", text(main.getWindow().getDecorView(), R.id.tvuname));
        assertEquals("13800000001", text(main.getWindow().getDecorView(), R.id.tvaccount));
    }

    /** Job 2: a code by SMS, the form, the new user's token; the login closes, the person center shows the user, who can log in. */
    @Test
    public void registerWithAnSmsCode() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.gotouserinfo);
        LoginActivity login = open(LoginActivity.class, started(main, LoginActivity.class));
        click(login, R.id.tvregister);
        RegisterActivity register = open(RegisterActivity.class, started(login, RegisterActivity.class));
        type(register, R.id.etmobilephone, "13900000002");
        click(register, R.id.getmovilecode);
        assertEquals("验证码已经发送，请查收", lastToast());
        type(register, R.id.etmobilepw, smsCode("13900000002"));
        type(register, R.id.etpwd, "secret");
        type(register, R.id.etpwdagin, "secret");
        // Agrees to the terms; without this the register button only shows the agreement toast.
        click(register, R.id.ivxyselect);
        click(register, R.id.tvregister);

        // The user table was empty when this test began, so row 0 is the new user.
        JSONObject user = servers.http.store.table("user").get(0);
        assertEquals("13900000002", user.getString("account"));
        assertEquals("secret", user.getString("password"));
        assertEquals(user.getString("token"), token());
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
        assertEquals("13900000002", text(main.getWindow().getDecorView(), R.id.tvaccount));

        // Logs out, then opens a fresh login to show the stored password works.
        DataKeeper.getRootSharedPreferences().edit().putString("token", "0").commit();
        LoginActivity again = open(LoginActivity.class, LoginActivity.createIntent(login));
        type(again, R.id.etphone, "13900000002");
        type(again, R.id.etpwd, "secret");
        click(again, R.id.btlogin);
        assertEquals(user.getString("token"), token());
    }

    /** The register form's checks in the order the code makes them, then a wrong SMS code. */
    @Test
    public void registerChecksItsInputInOrder() {
        RegisterActivity register = open(RegisterActivity.class, null);
        click(register, R.id.getmovilecode);
        assertEquals("登录手机号不能为空", lastToast());
        type(register, R.id.etmobilephone, "2390000000");
        click(register, R.id.getmovilecode);
        assertEquals("输入手机号不正确", lastToast());

        // The phone field holds an invalid number here, yet the agreement toast comes first, so
        // the agreement is checked before any field.
        click(register, R.id.tvregister);
        assertEquals("请同意用户协议和隐私协议才可以使用该应用", lastToast());
        click(register, R.id.ivxyselect);
        // field, text typed into it, then the toast of the next check
        Object[][] steps = {{R.id.etmobilephone, "", "登录手机号不能为空"}, {R.id.etmobilephone, "2390000000", "输入手机号不正确"},
                {R.id.etmobilephone, "13900000003", "短信验证码不能为空"}, {R.id.etmobilepw, "111111", "登录密码不能为空"},
                {R.id.etpwd, "a", "二次输入密码不能为空"}, {R.id.etpwdagin, "b", "两次密码输入不一致"},
                {R.id.etpwdagin, "a", "验证码错误"}};
        // The steps build on one another: each fixes the field that failed and expects the next
        // check to fail. The last step makes both passwords "a", and the code 111111 is then
        // refused by the server.
        for (Object[] step : steps) {
            type(register, (Integer) step[0], (String) step[1]);
            click(register, R.id.tvregister);
            assertEquals(step[2], lastToast());
        }
        assertTrue(servers.http.store.table("user").isEmpty());
        assertEquals("0", token());
    }

    /** Register and WeChat sign-up asking the server while it can't be reached: nothing is stored, nothing crashes. */
    @Test
    public void screensSurviveALostServer() {
        // HTTP now goes to port 1, where nothing listens. The test passes only if no screen closes
        // and no background thread crashes; stopServers checks the crashes.
        loseServer();
        RegisterActivity register = open(RegisterActivity.class, null);
        type(register, R.id.etmobilephone, "13900000006");
        click(register, R.id.getmovilecode);
        assertFalse(register.isFinishing());
        LoginWxRegisterActivity signUp = open(LoginWxRegisterActivity.class, LoginWxRegisterActivity.createIntent(register,
                0, "微信用户", 1, "长沙", "", "openid-6", ""));
        type(signUp, R.id.etmobilephone, "13900000006");
        type(signUp, R.id.etmobilepw, "123456");
        click(signUp, R.id.tvregister);
        assertFalse(signUp.isFinishing());
        assertEquals("0", token());
    }

    /** Job 3: WeChat (type 0) and Alipay (type 1) sign-up from the login's entries, a wrong code refused. */
    @Test
    public void signUpThroughWeChatAndAlipay() {
        // Each row: the login's entry for the service, the user field that holds the service's
        // identity, and the phone to register.
        Object[][] services = {{R.id.tvwxlogin, "openid", "13700000004"}, {R.id.tvzfblogin, "zfbUid", "13700000005"}};
        for (Object[] service : services) {
            String phone = (String) service[2];
            LoginActivity login = loginFromMessagesTab();
            click(login, (Integer) service[0]);
            Intent intent = started(login, LoginWxRegisterActivity.class);
            LoginWxRegisterActivity signUp = open(LoginWxRegisterActivity.class, intent);
            boolean alipay = service[1].equals("zfbUid");
            assertEquals(alipay ? "支付宝注册" : "微信注册", text(signUp.getWindow().getDecorView(), R.id.tvtitle));

            type(signUp, R.id.etmobilephone, phone);
            click(signUp, R.id.getmovilecode);
            // The first tap sends a code and relabels the button; a second tap gets a different
            // toast and no second send.
            assertEquals("验证码已发", text(signUp.getWindow().getDecorView(), R.id.getmovilecode));
            assertEquals("验证码已经发送，请查收", lastToast());
            click(signUp, R.id.getmovilecode);
            assertEquals("验证码已经发送", lastToast());
            // Appending "0" makes the code wrong on purpose.
            type(signUp, R.id.etmobilepw, smsCode(phone) + "0");
            click(signUp, R.id.tvregister);
            assertEquals("验证码错误", lastToast());

            type(signUp, R.id.etmobilepw, smsCode(phone));
            click(signUp, R.id.tvregister);
            assertEquals("登录成功", lastToast());
            assertTrue(signUp.isFinishing());
            assertTrue(login.isFinishing());
            JSONObject user = servers.http.store.select("user", r -> phone.equals(r.getString("account"))).getJSONObject(0);
            // The identity the login put in the intent ("uid" for Alipay, "openId" for WeChat)
            // must be the one stored under the row's field, and "nicename" must be stored as the
            // name.
            String identity = intent.getStringExtra(alipay ? "uid" : "openId");
            assertEquals(identity, user.getString((String) service[1]));
            assertEquals(intent.getStringExtra("nicename"), user.getString("name"));
            assertEquals(user.getString("token"), token());
            // Logs out again, so the next service's run reaches the login through the messages
            // tab.
            DataKeeper.getRootSharedPreferences().edit().putString("token", "0").commit();
        }
    }
}
