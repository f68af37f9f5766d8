/*
 * Shows a paged, pull-to-refresh list of tasks of one type near the device's position.
 * onCreateView reads the location into lon and lat before the layout is inflated, so both are set
 * when onViewCreated asks for the first page. Each request goes through EducationHttpRequest with
 * this fragment as the listener. onHttpResponse turns the reply's data array into MainTask
 * objects, then either builds a fresh adapter for a first page or appends to that adapter for
 * later pages. currentPage is shared by the refresh, first-page and load-more paths: a refresh
 * puts it back to 1, and each load-more raises it by one before the request is sent.
 */
package com.cyremex.education.activity;

import android.location.Address;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.R;
import com.cyremex.education.adapter.TaskMainAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.MainTask;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.GPSUtil;
import com.cyremex.education.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskMainFragment extends Fragment implements OnHttpResponseListener {
    private String TAG = "TaskMainFragment";
    private static final String ARG_PARAM1 = "param1";
    private RecyclerView rv_list;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Task type sent with every request; it stays 0 when the fragment was made without arguments,
     * since onCreate only reads it from a non-null bundle.
     */
    private int mType;
    private LinearLayout ltnologin;

    /**
     * Both stay null when no location could be read, and getFirstData then passes null to setLon
     * and setLat.
     */
    private String lon;//经度
    private String lat;//维度
    /**
     * Default city, replaced in getLocalPoint by the locality of the looked-up address, which may
     * itself be null.
     */
    private String city = "长沙";

    /**
     * Page number of the last page asked for: 1 after every first-page load, raised by the
     * load-more listener.
     */
    private int currentPage = 1;
    private TabLayout orderlayout;
    private SwipeRefreshLayout mMainRefresh;

    private TaskMainAdapter taskMainAdapter;

    public TaskMainFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment TaskMainFragment.
     */
    public static TaskMainFragment newInstance(int param1) {
        // Stores the type in the argument bundle so onCreate can read it back into mType, also
        // when the fragment is recreated.
        TaskMainFragment fragment = new TaskMainFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        getLocalPoint();
        // getLocalPoint has run just above, so lon and lat are ready before onViewCreated calls
        // getFirstData; it runs again each time the view is rebuilt.
        return inflater.inflate(R.layout.fragment_taskmain, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ltnologin = (LinearLayout) view. findViewById(R.id.ltnologin);
        orderlayout = (TabLayout) view.findViewById(R.id.orderlayout);
        mMainRefresh = (SwipeRefreshLayout) view . findViewById(R.id.mMainRefresh);
        rv_list = (RecyclerView) view. findViewById(R.id.rv_list);

        // A pull to refresh reloads page 1, and the spinner is stopped right after the request is
        // sent rather than when the reply arrives.
        mMainRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getFirstData();

                mMainRefresh.setRefreshing(false);
            }
        });

        // The first load is sent only once the views exist, because the reply handler writes into
        // rv_list and ltnologin.
        getFirstData();
    }

    /**
     * 获取经度维度，使用百度地图还要转换坐标
     */
    private void getLocalPoint() {

        // The location string is read as longitude, then a comma, then latitude; the split below
        // separates the two.
        LocationUtils locationUtils = LocationUtils.getInstance();
        String longAndLat = locationUtils.getLocations(super.getContext());
        String[] strings = longAndLat.split(",");
        // With fewer than two parts, nothing is set. Each part is parsed with Double.parseDouble,
        // which throws NumberFormatException on a non-numeric part.
        if (strings.length > 1) {

            lon = strings[0];
            lat = strings[1];
            Log.d("转换前", String.format("%s:%s", lon, lat));

            locationUtils.convertAddress(super.getContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            Address objectaddr = locationUtils.getAddress(super.getContext(), Double.parseDouble(lon), Double.parseDouble(lat));
            // The coordinate conversion runs only when an address was found; with no address, lon
            // and lat keep the raw values logged above.
            if (objectaddr != null) {
                String adminArea = objectaddr.getAdminArea();
                String adminLocality = objectaddr.getLocality();
                String subAdminArea = objectaddr.getSubLocality();
                String scenceName = objectaddr.getFeatureName();
                city = adminLocality;

                // The converted values replace lon and lat, each passed through GPSUtil.retain6
                // before being turned back into strings.
                double[] locations = GPSUtil.gps84_To_bd09(Double.parseDouble(lon), Double.parseDouble(lat));
                lon = String.valueOf(GPSUtil.retain6(locations[0]));
                lat = String.valueOf(GPSUtil.retain6(locations[1]));
                Log.d("转换后", String.format("%s:%s", lon, lat));
            }
        }
    }

    public void getFirstData() {
        // Resetting to 1 makes a refresh restart paging, so the next load-more asks for page 2.
        currentPage = 1;
        MainTask task = new MainTask();
        task.setTaskType(mType);
        task.setLon(lon);
        task.setLat(lat);
        // The 1 here matches the branch of onHttpResponse that rebuilds the list.
        EducationHttpRequest.maintaskdata(task, 0, this.currentPage, 1, this);
    }

    public void getMoreData() {
        MainTask task = new MainTask();
        task.setTaskType(mType);
        task.setLon(lon);
        task.setLat(lat);
        // Sends the page number already raised by the load-more listener; 2 selects the append
        // branch of onHttpResponse.
        EducationHttpRequest.maintaskdata(task, 0, this.currentPage, 2, this);
    }

    /**
     * Copies each object in the array into a new MainTask by field name, and an empty array gives
     * an empty list. getIntValue gives 0 for a missing taskTotal, while getString and getInteger
     * give null.
     */
    private List<MainTask> fromjsonArray(JSONArray jsArr) {
        List<MainTask> datasource = new ArrayList<>();
        for (int i = 0; i < jsArr.size(); i++) {
            MainTask mainTask =new MainTask();
            mainTask.setId(jsArr.getJSONObject(i).getString("id"));
            mainTask.setCreatedUser(jsArr.getJSONObject(i).getString("createdUser"));
            mainTask.setCreatedTime(jsArr.getJSONObject(i).getString("createdTime"));
            mainTask.setDistance(jsArr.getJSONObject(i).getString("distance"));
            mainTask.setFinishDatatime(jsArr.getJSONObject(i).getString("finishDatatime"));
            mainTask.setIsmytask(jsArr.getJSONObject(i).getInteger("ismytask"));
            mainTask.setOneMoney(jsArr.getJSONObject(i).getString("oneMoney"));
            mainTask.setPushAccount(jsArr.getJSONObject(i).getString("pushAccount"));
            mainTask.setPushUser(jsArr.getJSONObject(i).getString("pushUser"));
            mainTask.setTaskContent(jsArr.getJSONObject(i).getString("taskContent"));
            mainTask.setSurplustime(jsArr.getJSONObject(i).getString("surplustime"));
            mainTask.setTaskState(jsArr.getJSONObject(i).getInteger("taskState"));
            mainTask.setTaskfinishtotal(jsArr.getJSONObject(i).getString("taskfinishtotal"));
            mainTask.setTaskTotal(jsArr.getJSONObject(i).getIntValue("taskTotal"));
            mainTask.setTaskUrl(jsArr.getJSONObject(i).getString("taskUrl"));
            mainTask.setTaskType(jsArr.getJSONObject(i).getInteger("taskType"));
            mainTask.setCreatedUser(jsArr.getJSONObject(i).getString("createdUser"));
            datasource.add(mainTask);
        }
        return datasource;
    }

    @Override
    public void onHttpResponse(int type, String result, Exception e) {
        // Errors are dropped, so a failed first load leaves whatever the list showed before.
        if (e != null) return;
        com.alibaba.fastjson.JSONObject jsonobj = JSON.parseObject(result);
        switch (type) {
            case 1:
                // First page: a new adapter and layout manager replace the old ones, so a refresh
                // drops all rows added by earlier load-more replies.
                JSONArray rows = jsonobj.getJSONArray("data");
                Log.d(TAG, rows.toString());
                List<MainTask> datasource = fromjsonArray(rows);
                // The empty-state view is only hidden here; an empty first page leaves it as it
                // was.
                if (datasource.size() > 0)
                    ltnologin.setVisibility(View.GONE);
                taskMainAdapter = new TaskMainAdapter(datasource);
                mLinearLayoutManager = new LinearLayoutManager(super.getContext(), LinearLayoutManager.VERTICAL, false);
                rv_list.setLayoutManager(mLinearLayoutManager);
                rv_list.setAdapter(taskMainAdapter);

                // The listener raises currentPage before asking. After the first page (currentPage
                // 1), the first load-more requests page 2 and the next one page 3.
                taskMainAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreData();
                    }
                });

                break;
            case 2:
                // Appends to the adapter built in case 1, so a later-page reply needs a first-page
                // reply to have arrived before it.
                List<MainTask> addlist = fromjsonArray(jsonobj.getJSONArray("data"));
                taskMainAdapter.addData(addlist);
                // Fewer than 10 rows marks the last page. For example, 7 rows call loadMoreEnd,
                // while 10 rows call loadMoreComplete and the next scroll asks for currentPage +
                // 1.
                if (addlist.size() < 10) {
                    taskMainAdapter.loadMoreEnd();
                } else {
                    taskMainAdapter.loadMoreComplete();
                }
                break;

            default:
        }
    }
}
