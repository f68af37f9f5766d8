/*
 * Task screen with four tabs, each showing its own TaskMainFragment in the orderlist container.
 * InitData adds the fragments hidden, or reuses the ones restored after recreation, then adds the
 * tabs and shows the first. Selecting a tab maps its title to a list index, and bindFragment hides
 * every fragment before showing that one. The order of mTitles must match the order of fragments,
 * since the index alone links a tab to its fragment.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.R;

import java.util.ArrayList;
import java.util.List;

public class TaskMainActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "TaskMainActivity";
    private ImageView ivgoback;
    private TabLayout orderlayout;
    private FrameLayout orderlist;
    private LinearLayout ltnologin;
    /**
     * 初始化加载orderlayout数据
     */
    private List<String> mTitles = new ArrayList<String>(){{
        add("全部任务");
        add("跑腿代办");
        add("APP下载");
        add("内容分享");
    }};
    private FragmentManager myfragmentManager = null;
    /**
     * Reused for each short transaction; bindFragment and InitData replace it before every use.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * 初始化Fragments
     */
    private List<Fragment> fragments = new ArrayList<>();

    /**
     * 创建Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context){
        return new Intent(context,TaskMainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taskmain);
        myfragmentManager = super.getSupportFragmentManager();
        InitView();
        InitData();
    }

    private void InitView() {
        ivgoback = findViewById(R.id.ivgoback);
        orderlayout = findViewById(R.id.orderlayout);
        orderlist = findViewById(R.id.orderlist);
        ltnologin = findViewById(R.id.ltnologin);

        ivgoback.setOnClickListener(this);
        //绑定动作
        orderlayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String curordertype = tab.getText().toString();
                switch (curordertype) {
                    case "全部任务": {
                        bindFragment(0);
                    }
                    break;
                    case "跑腿代办": {
                        bindFragment(1);
                    }
                    break;
                    case "APP下载": {
                        bindFragment(2);
                    }
                    break;
                    case "内容分享": {
                        bindFragment(3);
                    }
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

    private void InitData() {
        // A recreated screen gets back the four fragments the fragment manager restored, in the
        // order they were added, and adds no new ones.
        fragments.addAll(myfragmentManager.getFragments());
        if (fragments.isEmpty()) {
            // The -1 fragment backs the first tab; 1 to 3 back the other tabs in title order.
            fragments.add(TaskMainFragment.newInstance(-1));
            fragments.add(TaskMainFragment.newInstance(1));
            fragments.add(TaskMainFragment.newInstance(2));
            fragments.add(TaskMainFragment.newInstance(3));

            for (int i = 0; i < fragments.size(); i++) {
                // One transaction per fragment; each is added to orderlist and hidden in the same
                // transaction, so none shows before bindFragment picks one.
                fragmentTransaction = myfragmentManager.beginTransaction();
                fragmentTransaction.add(R.id.orderlist, fragments.get(i));
                fragmentTransaction.hide(fragments.get(i));
                // commitAllowingStateLoss lets the commit go through even after the state has been
                // saved, at the cost of losing this change if the activity is then restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        //初始化orderlayout
        for (String tab : mTitles) {
            orderlayout.addTab(orderlayout.newTab().setText(tab));
        }
        //默认展示全部任务
        bindFragment(0);
    }

    /**
     * orderstatus is an index into fragments, 0 to 3, not a task type, and a value outside that
     * range throws. Hiding all of them and then showing one leaves a single fragment visible.
     */
    public void bindFragment(int orderstatus) {
        for (int j = 0; j < fragments.size(); j++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.hide(fragments.get(j));
            fragmentTransaction.commitAllowingStateLoss();
        }
        fragmentTransaction = myfragmentManager.beginTransaction();
        fragmentTransaction.show(fragments.get(orderstatus));
        fragmentTransaction.commitAllowingStateLoss();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback:
                finish();
                break;
        }
    }
}
