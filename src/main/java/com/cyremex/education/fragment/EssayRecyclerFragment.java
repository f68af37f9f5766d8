/*
 * Shows a two-tab essay screen in which each tab switches which of two child fragments is visible
 * inside one FrameLayout, with a publish button and a search field beside the tabs. Every child is
 * added once, hidden, into the same container. bindFragment then hides them all and shows one by
 * list index, so tab position and list position line up. A "4" on the main-screen bus channel
 * jumps to the second tab, and queries on two search channels are copied into the search field.
 * The selected tab sets seachType, which picks the search mode opened when the field is tapped.
 */
package com.cyremex.education.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.R;
import com.cyremex.education.activity.EssayPublishActivity;
import com.cyremex.education.activity.LoginActivity;
import com.cyremex.education.activity.SeachActivity;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：说说二级列表
 */
public class EssayRecyclerFragment extends Fragment implements View.OnClickListener {

    private TabLayout tabLayout;
    private FrameLayout frameLayout;
    private ImageView ivaddessay;
    private FragmentTransaction fragmentTransaction;
    /**
     * Child fragment manager, assigned in onCreateView before the view exists, so InitData and
     * bindFragment can run child transactions from onViewCreated onward.
     */
    private FragmentManager myfragmentManager = null;
    /**
     * Filled by InitData; bindFragment indexes it by tab position, so entry i is what shows for
     * tab i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private TextView etsearch;
    /**
     * 0 after the first tab is chosen, 1 after the second tab is chosen while logged in; onClick
     * turns 0 into search mode 3 and 1 into mode 4.
     */
    private int seachType = 0;
    /**
     * Tab labels, added in this order; onTabSelected switches on these exact strings, so renaming
     * one here needs its case label renamed too.
     */
    private List<String> mTitles = new ArrayList<String>() {
        {
            add("推荐动态");
            add("好友动态");
        }
    };

    public static EssayRecyclerFragment newInstance() {
        return new EssayRecyclerFragment();
    }

    /**
     * Each registration is posted to the main looper, so it runs after this method returns and the
     * view exists; each observer is removed when the view is destroyed.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //接收从主页tabshot设置跳转过来的事件
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("MainActivityEvent").observe(getViewLifecycleOwner(), o -> {
            String result = (String) o;
            // select() triggers onTabSelected when that tab was not already selected, and that
            // listener runs its own login check; bindFragment(1) then shows the second child
            // regardless.
            if (result.equals("4")) {
                tabLayout.getTabAt(1).select();
                bindFragment(1);
            }
        }));
        //接收从当前页面设置的推荐动态titlebar搜索事件
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("PEssaySeachEvent").observe(getViewLifecycleOwner(), o -> {
            String result = (String) o;
            // Only the text shown in the field is set here; the child that observes the same
            // channel runs the actual filtered request.
            etsearch.setText(result);
        }));
        //接收从当前页面设置的我的动态titlebar搜索事件
        new Handler(Looper.getMainLooper()).post(() -> LiveDataBus.getInstance("MyEssaySeachEvent").observe(getViewLifecycleOwner(), o -> {
            String result = (String) o;
            etsearch.setText(result);
        }));
        // Taken here rather than in onViewCreated, so it is already set when InitData runs its
        // transactions.
        myfragmentManager = super.getChildFragmentManager();
        return inflater.inflate(R.layout.fragment_essay, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        tabLayout = view.findViewById(R.id.essay_layout);
        frameLayout = view.findViewById(R.id.essaylist);
        ivaddessay = view.findViewById(R.id.ivaddessay);
        etsearch = view.findViewById(R.id.etsearch);
        InitData();
        InitView();
        super.onViewCreated(view, savedInstanceState);
        etsearch.setOnClickListener(this);
    }

    private void InitData() {
        // The children the child manager still holds (view made again) or restored, else new ones.
        if (fragments.isEmpty()) {
            fragments.addAll(myfragmentManager.getFragments());
        }
        // fresh is true only if neither this list nor the child manager held children. Example: on
        // first creation both are empty, so two new children are made and added; when only the
        // view is rebuilt the list still has two, fresh is false and the add loop is skipped, so
        // the container gets no duplicates.
        boolean fresh = fragments.isEmpty();
        if (fresh) {
            fragments.add(EssaySmallOneFragment.newInstance());
            fragments.add(EssaySmallTwoFragment.newInstance());
        }
        //初始化时，加载tabshot
        for (String mTitle : mTitles) {
            // The tab listener is attached later in InitView, so the automatic selection of the
            // first tab added here fires nothing, which is why bindFragment(0) is called
            // explicitly below.
            tabLayout.addTab(tabLayout.newTab().setText(mTitle));
        }
        //初始化子页面，并隐藏加载到essaylist布局当中
        for (int i = 0; fresh && i < fragments.size(); i++) {
            // One transaction per child; commits on the same manager run in commit order, so these
            // adds are applied before the hides queued by bindFragment.
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.essaylist, fragments.get(i));
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commit();
        }
        //默认显示第一个子页面
        bindFragment(0);
    }

    private void InitView() {
        ivaddessay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录
                if (DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")) {
                    // A token of "0", which is also the default when none is stored, counts as
                    // logged out, so the login screen opens instead of the publish screen.
                    CommonUtil.toActivity((Activity) EssayRecyclerFragment.super.getContext(), LoginActivity.createIntent(EssayRecyclerFragment.super.getContext()));
                } else {
                    CommonUtil.toActivity((Activity) EssayRecyclerFragment.super.getContext(), EssayPublishActivity.createIntent(EssayRecyclerFragment.super.getContext()));
                }

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                String tabtext = tab.getText().toString();
                switch (tabtext) {
                    case "推荐动态":
                        bindFragment(0);
                        seachType = 0;
                        break;
                    case "好友动态":
                        // Without a token the login screen opens while the shown child and
                        // seachType keep their previous values.
                        if (DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0")) {
                            CommonUtil.toActivity((Activity) EssayRecyclerFragment.super.getContext(), LoginActivity.createIntent(EssayRecyclerFragment.super.getContext()));
                        } else {
                            bindFragment(1);
                            seachType = 1;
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

    /**
     * Hides every child, each in its own transaction, then shows the one at index; index must be 0
     * or 1 here, since List.get throws IndexOutOfBoundsException outside the list.
     */
    public void bindFragment(int index) {
        for (int i = 0; i < fragments.size(); i++) {
            fragmentTransaction = myfragmentManager.beginTransaction();
            fragmentTransaction.hide(fragments.get(i));
            fragmentTransaction.commit();
        }
        fragmentTransaction = myfragmentManager.beginTransaction();
        fragmentTransaction.show(fragments.get(index));
        fragmentTransaction.commit();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.etsearch:
                // Mode 3 for the first tab and mode 4 for the second; any other seachType value
                // opens nothing.
                if (seachType == 0) {
                    CommonUtil.toActivity((Activity) super.getContext(), SeachActivity.createIntent(super.getContext(), 3), -1, false);
                }
                if (seachType == 1) {
                    CommonUtil.toActivity((Activity) super.getContext(), SeachActivity.createIntent(super.getContext(), 4), -1, false);
                }
                break;
        }
    }
}
