/*
 * Shows the user's balance and two tabs, account details and cashout records, each backed by a
 * fragment in one frame. onCreate asks the server for the account, then builds tabs and fragments;
 * the reply later fills the balance text and accountMoney, which the cashout button passes on to
 * the cashout screen. Switching tabs hides every fragment and shows the chosen one.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.R;
import com.cyremex.education.fragment.AccountFragment;
import com.cyremex.education.fragment.CashoutFragment;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.ArrayList;
import java.util.List;

public class AccountActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {

    private String TAG = "AccountActivity";

    private TextView btn_cashout,tvmoney;

    private ImageView ivgoback;

    private TabLayout accounttablayout;

    private FrameLayout accountframe;

    private FragmentTransaction fragmentTransaction;

    private FragmentManager myfragmentManager = null;

    private List<Fragment> fragments = new ArrayList<>();

    /**
     * Tab titles; the tab listener matches these exact strings, so changing one here means
     * changing its case there too.
     */
    private List<String> mTitles = new ArrayList<String>(){{
        add("账户明细");
        add("提现记录");
    }};

    /**
     * Last balance from the server as text; stays "0" until a reply with code "200" arrives, and
     * the cashout screen refuses any request while it is "0".
     */
    private String accountMoney = "0";

    public static Intent createIntent(Context context){
        return new Intent(context,AccountActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        // Request type 0; its reply is handled in onHttpResponse, which writes to tvmoney.
        EducationHttpRequest.getUserAccount(0,this);
        myfragmentManager = super.getSupportFragmentManager();
        InitView();
        InitData();
    }

    private void InitView() {
        btn_cashout=findViewById(R.id.btn_cashout);
        tvmoney=findViewById(R.id.tvmoney);
        ivgoback= findViewById(R.id.ivgoback);
        accounttablayout = findViewById(R.id.accounttablayout);
        accountframe = findViewById(R.id.accountframe);
        ivgoback.setOnClickListener(this);
        btn_cashout.setOnClickListener(this);
        for (String title: mTitles) {
            accounttablayout.addTab(accounttablayout.newTab().setText(title));
        }
        // The fragment is picked by the tab's title text: the first title shows index 0, the
        // second index 1, and any other title changes nothing.
        accounttablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String tabTitle = tab.getText().toString();
                switch (tabTitle){
                    case "账户明细":
                        bindFragment(0);
                        break;
                    case "提现记录":
                        bindFragment(1);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void InitData(){
        // A recreated screen gets back the two fragments the fragment manager restored, in the
        // order they were added, and adds no new ones.
        fragments.addAll(myfragmentManager.getFragments());
        // On a first start both fragments are added to the frame hidden, each in its own
        // transaction, so index 0 is account details and 1 is cashout records, matching the tab
        // order.
        if (fragments.isEmpty()) {
            fragments.add(AccountFragment.newInstance());
            fragments.add(CashoutFragment.newInstance());
            for (int i=0;i<fragments.size();i++){
                fragmentTransaction = myfragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.accountframe,fragments.get(i));
                fragmentTransaction.hide(fragments.get(i));
                fragmentTransaction.commit();
            }
        }
        // Shows account details at start, to match the first tab.
        bindFragment(0);
    }

    /**
     * Hides every fragment in separate transactions, then shows the one at position, which must be
     * 0 or 1, the indices InitData filled. For position 1 the final transaction shows the
     * cashout-records fragment.
     */
    public void bindFragment(int position){
        for (int i=0;i<fragments.size();i++){
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commit();
        }
        fragmentTransaction = myfragmentManager.beginTransaction();
        fragmentTransaction.show(fragments.get(position));
        fragmentTransaction.commit();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_cashout:
                // Passes the balance last received, or "0" before any reply, as the cashout
                // screen's money extra, with request code 1.
                CommonUtil.toActivity(this, CashoutActive.createIntent(super.getBaseContext(),accountMoney),1,false);
                break;
            case R.id.ivgoback:
                finish();
                break;
        }
    }

    @Override
    public void onHttpResponse(int requestType, String json, Exception e) {
        // A failed request leaves the balance untouched. Only code "200" reads data.lastMoney;
        // with lastMoney "35.5" the text becomes ￥35.5, and that same string is what the cashout
        // screen later compares against.
        if (e != null) return;
        JSONObject jsonObject = JSON.parseObject(json);
        String code = jsonObject.getString("code");
        if (code.equals("200")){
            accountMoney=jsonObject.getJSONObject("data").getString("lastMoney");
            tvmoney.setText(String.format("￥%s",accountMoney));
        }
    }
}
