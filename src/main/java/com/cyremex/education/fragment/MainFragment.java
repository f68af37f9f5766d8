/*
 * Runs the home tab. When the view is created, it binds the views, attaches an empty carousel
 * adapter and asks the server for a page of courses, then wires the buttons. The server's answer
 * arrives in onHttpResponse, which collects the non-empty course covers and hands them to the
 * adapter. A click either opens the search or task hall screen or posts a tab code on the
 * "MainActivityEvent" bus. onDestroyView clears the pager reference, and onHttpResponse checks
 * that reference so an answer arriving after the view is gone is dropped.
 */
package com.cyremex.education.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.activity.CurriculumSearchActivity;
import com.cyremex.education.activity.TaskMainActivity;
import com.cyremex.education.adapter.ShufflingAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Home tab: a carousel of the newest courses' covers, the course search, the task hall and jumps
 * to other tabs through "MainActivityEvent" ("2" the learn tab's live list, "4" the friends' posts,
 * "6" the message tab).
 */
public class MainFragment extends Fragment implements View.OnClickListener, OnHttpResponseListener {

    /**
     * Set in onViewCreated and cleared in onDestroyView; null here tells onHttpResponse that there
     * is no view to fill.
     */
    private ViewPager vpshuffling;
    private EditText etsearch;
    private TextView tvsearch;
    private TextView tvtaskhall;
    private TextView tvgolive;
    private TextView tvgoessay;
    private TextView tvgomessage;
    /**
     * Created in InitData and later filled by onHttpResponse with the list of cover strings.
     */
    private ShufflingAdapter shufflingAdapter;

    /**
     * Takes no arguments bundle; all content comes from the course request sent in InitData.
     */
    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        vpshuffling = (ViewPager) view.findViewById(R.id.vpshuffling);
        etsearch = (EditText) view.findViewById(R.id.etsearch);
        tvsearch = (TextView) view.findViewById(R.id.tvsearch);
        tvtaskhall = (TextView) view.findViewById(R.id.tvtaskhall);
        tvgolive = (TextView) view.findViewById(R.id.tvgolive);
        tvgoessay = (TextView) view.findViewById(R.id.tvgoessay);
        tvgomessage = (TextView) view.findViewById(R.id.tvgomessage);
        super.onViewCreated(view, savedInstanceState);
        // InitData uses vpshuffling, so it must run after the findViewById calls above.
        InitData();
        tvsearch.setOnClickListener(this);
        tvtaskhall.setOnClickListener(this);
        tvgolive.setOnClickListener(this);
        tvgoessay.setOnClickListener(this);
        tvgomessage.setOnClickListener(this);
    }

    /**
     * The adapter is created and attached before the request goes out, so it already exists when
     * the answer is handled.
     */
    private void InitData() {
        shufflingAdapter = new ShufflingAdapter();
        vpshuffling.setAdapter(shufflingAdapter);
        //轮播图：最新课程的封面
        EducationHttpRequest.curriculumList("", 1, 10, 1, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvsearch:
                // The search text is trimmed first: "  math " opens the search screen with "math",
                // and an empty box passes an empty string.
                CommonUtil.toActivity((Activity) super.getContext(), CurriculumSearchActivity.createIntent(super.getContext(), etsearch.getText().toString().trim()));
                break;
            case R.id.tvtaskhall:
                CommonUtil.toActivity((Activity) super.getContext(), TaskMainActivity.createIntent(super.getContext()));
                break;
            case R.id.tvgolive:
                // These three cases only post a code; switching tabs is up to whatever observes
                // "MainActivityEvent".
                LiveDataBus.getInstance("MainActivityEvent").postValue("2");
                break;
            case R.id.tvgoessay:
                LiveDataBus.getInstance("MainActivityEvent").postValue("4");
                break;
            case R.id.tvgomessage:
                LiveDataBus.getInstance("MainActivityEvent").postValue("6");
                break;
        }
    }

    @Override
    public void onHttpResponse(int what, String result, Exception exception) {
        JSONObject responseObject = JSON.parseObject(result);
        // The view may be gone by the time the answer comes.
        if (what != 1 || responseObject == null || vpshuffling == null) {
            return;
        }
        JSONArray courses = responseObject.getJSONArray("data");
        List<String> covers = new ArrayList<>();
        // A missing "data" array stops the loop before its first round, so the carousel gets an
        // empty list instead of an error.
        for (int i = 0; courses != null && i < courses.size(); i++) {
            String cover = courses.getJSONObject(i).getString("curriculumImg");
            // Courses without a cover are skipped, so ten courses with two null or empty
            // curriculumImg values give an eight-page carousel.
            if (cover != null && !cover.isEmpty()) {
                covers.add(cover);
            }
        }
        // Starts on the first cover (page 0). A jump to a far page once the pager is laid out makes
        // it walk every page in between.
        shufflingAdapter.setData(covers);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the pager lets the old view be collected and makes a late answer return early
        // in onHttpResponse.
        vpshuffling = null;
    }
}
