package com.cyremex.education;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.activity.AccountActivity;
import com.cyremex.education.activity.CashoutActive;
import com.cyremex.education.activity.MainActivity;
import com.cyremex.education.activity.SettingActivity;
import com.cyremex.education.service.LiveDataBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** Issue 10, job 7: the balance, the account and cash-out histories, a cash-out request and its checks. */
public class CashoutTest extends AppTestCase {

    private long me;

    /** An income of 10 for the user: a row of the account history, whose newest row holds the balance. */
    private void income(int n) {
        servers.http.store.insert("account", new JSONObject().fluentPut("userId", me).fluentPut("upMoney", 10 * (n - 1))
                .fluentPut("currentMoney", "10").fluentPut("lastMoney", String.valueOf(10 * n)).fluentPut("remark", "课程定单号" + n)
                .fluentPut("delFlag", false).fluentPut("createdUser", me).fluentPut("createdTime", "2024-01-01 10:00:" + (10 + n)));
    }

    /** The person center's settings, then the account entry. */
    private AccountActivity openAccount() {
        MainActivity main = open(MainActivity.class, null);
        click(main, R.id.llBottomTabTab4);
        click(main, R.id.ivsetting);
        SettingActivity settings = open(SettingActivity.class, started(main, SettingActivity.class));
        click(settings, R.id.ltaccountinfo);
        return open(AccountActivity.class, started(settings, AccountActivity.class));
    }

    /** The list of the account screen's tab (0 account, 1 cash-out), laid out. */
    private RecyclerView list(AccountActivity account, int tab) {
        return account.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.rv_list);
    }

    @Test
    public void balanceAndAccountHistoryPagedBy10() throws Exception {
        me = logIn("13800000041", "冯三").getLongValue("id");
        for (int n = 1; n <= 12; n++) {
            income(n);
        }
        AccountActivity account = openAccount();
        assertEquals("￥120", text(account.getWindow().getDecorView(), R.id.tvmoney));
        assertEquals(10, list(account, 0).getAdapter().getItemCount());
        assertEquals("备注:商品销售收入", text(row(account, R.id.rv_list, 0), R.id.tvremark));
        // The last row shown asks for the next page: the 2 oldest rows.
        row(account, R.id.rv_list, 9);
        settle();
        assertEquals(12, list(account, 0).getAdapter().getItemCount());

        // Pulling the list down reloads it from page 1.
        income(13);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(account.findViewById(R.id.mMainRefresh))).onRefresh();
        settle();
        assertEquals(10, list(account, 0).getAdapter().getItemCount());
        assertEquals("2024-01-01 10:00:23", text(row(account, R.id.rv_list, 0), R.id.tvproducedata));
    }

    @Test
    public void cashoutIsCheckedThenShownInTheHistory() {
        me = logIn("13800000042", "陈四").getLongValue("id");
        income(1);
        income(2);
        AccountActivity account = openAccount();
        click(account, R.id.btn_cashout);
        Intent request = started(account, CashoutActive.class);
        assertEquals("20", request.getStringExtra("money"));
        CashoutActive cashout = open(CashoutActive.class, request);
        String[][] refused = {{"", "金额不能为空"}, {"20.5", "提现金额不能大于账户余额"}};
        for (String[] amount : refused) {
            type(cashout, R.id.etEditTextInfo, amount[0]);
            click(cashout, R.id.btSubmit);
            assertEquals(amount[1], lastToast());
        }
        assertTrue(servers.http.store.table("cashout").isEmpty());
        type(cashout, R.id.etEditTextInfo, "15");
        click(cashout, R.id.btSubmit);
        assertEquals("成功申请提现，请耐心等待工作人员审批打款", lastToast());
        assertTrue(cashout.isFinishing());
        JSONObject asked = servers.http.store.table("cashout").get(0);
        assertEquals(15, asked.getBigDecimal("currentMoney").intValueExact());
        assertEquals(0, asked.getIntValue("status"));

        ((TabLayout) account.findViewById(R.id.accounttablayout)).getTabAt(1).select();
        settle();
        assertEquals(1, list(account, 1).getAdapter().getItemCount());
        RecyclerView cashouts = list(account, 1);
        cashouts.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        cashouts.layout(0, 0, 1080, 1920);
        assertEquals("状态:待审核", text(cashouts.findViewHolderForAdapterPosition(0).itemView, R.id.tvremark));
        // The account history was reloaded too: the request is its newest row.
        assertEquals(3, list(account, 0).getAdapter().getItemCount());

        // A second request while the first is pending is refused by the server.
        cashout = open(CashoutActive.class, CashoutActive.createIntent(account, "5"));
        type(cashout, R.id.etEditTextInfo, "5");
        click(cashout, R.id.btSubmit);
        assertEquals("该账号已经申请提现，请耐心等待工作人员审批打款", lastToast());
        assertEquals(1, servers.http.store.table("cashout").size());
        // A balance of "0" takes no request at all.
        cashout = open(CashoutActive.class, CashoutActive.createIntent(account, "0"));
        type(cashout, R.id.etEditTextInfo, "1");
        click(cashout, R.id.btSubmit);
        assertEquals("金额不能为空", lastToast());
    }

    /** The balance and a cash-out asked while the server can't be reached: the screens stay, nothing is asked. */
    @Test
    public void screensSurviveALostServer() {
        me = logIn("13800000043", "褚五").getLongValue("id");
        income(1);
        loseServer();
        // The balance is asked in onCreate; the server is back before the lists ask theirs.
        ActivityController<AccountActivity> account = Robolectric.buildActivity(AccountActivity.class,
                AccountActivity.createIntent(RuntimeEnvironment.getApplication())).create();
        settle();
        regainServer();
        account.start().resume();
        settle();
        assertFalse(account.get().isFinishing());
        loseServer();
        CashoutActive cashout = open(CashoutActive.class, CashoutActive.createIntent(account.get(), "10"));
        type(cashout, R.id.etEditTextInfo, "5");
        click(cashout, R.id.btSubmit);
        assertFalse(cashout.isFinishing());
        assertTrue(servers.http.store.table("cashout").isEmpty());
    }

    /** An amount that is no number is refused; a cash-out the server refuses is told as a failure, not a success. */
    @Test
    public void cashoutTellsABadAmountAndARefusal() {
        me = logIn("13800000044", "卫六").getLongValue("id");
        income(1);
        CashoutActive cashout = open(CashoutActive.class, CashoutActive.createIntent(RuntimeEnvironment.getApplication(), "10"));
        type(cashout, R.id.etEditTextInfo, ".");
        click(cashout, R.id.btSubmit);
        assertEquals("金额不能为空", lastToast());
        // The server refuses an amount of 0 (code 101).
        type(cashout, R.id.etEditTextInfo, "0");
        click(cashout, R.id.btSubmit);
        assertEquals("申请提现失败", lastToast());
        assertFalse(cashout.isFinishing());
        assertNull(LiveDataBus.getInstance("CashoutActiveEvent").getValue());
        assertTrue(servers.http.store.table("cashout").isEmpty());
    }

    /** The account screen recreated (a rotation): the two restored tabs' fragments, no new copies, one shown. */
    @Test
    public void recreatedAccountKeepsItsTwoFragments() {
        me = logIn("13800000045", "蒋七").getLongValue("id");
        ActivityController<AccountActivity> controller = start(AccountActivity.class,
                AccountActivity.createIntent(RuntimeEnvironment.getApplication()));
        controller.recreate();
        settle();
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(2, fragments.size());
        assertFalse(fragments.get(0).isHidden());
        assertTrue(fragments.get(1).isHidden());
    }

    /** Issue 25 finds 26, 66: both histories, reloaded by a cash-out's event with the server lost, keep their rows. */
    @Test
    public void historiesSurviveALostServer() {
        me = logIn("13800000043", "褚五").getLongValue("id");
        income(1);
        AccountActivity account = openAccount();
        loseServer();
        LiveDataBus.getInstance("CashoutActiveEvent").setValue("0");
        settle();
        assertEquals(1, list(account, 0).getAdapter().getItemCount());
    }

    /** Issue 25 finds 102, 123: the account screen closed, its two histories leave the bus. */
    @Test
    public void closedAccountScreenLeavesTheBus() {
        logIn("13800000044", "卫六");
        ActivityController<AccountActivity> account = start(AccountActivity.class, AccountActivity.createIntent(RuntimeEnvironment.getApplication()));
        assertTrue(LiveDataBus.getInstance("CashoutActiveEvent").hasObservers());
        account.pause().stop().destroy();
        assertFalse(LiveDataBus.getInstance("CashoutActiveEvent").hasObservers());
    }
}
