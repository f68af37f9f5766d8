/*
 * Drives the message tab: a friends list and a live-room list under two tabs, with only one shown
 * at a time. onViewCreated wires the views, the tabs and the three search observers, then loads
 * the first room page. onResume loads the friend list each time the page comes back. Requests
 * carry code 1 (friends), 2 (first room page) or 3 (more rooms), and onHttpResponse replaces or
 * extends the matching adapter and then redraws the empty-list tip. The two search words, the
 * stranger flag, the room page and the selected tab are shared by all these paths.
 */
package com.cyremex.education.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.cyremex.education.R;
import com.cyremex.education.activity.SeachActivity;
import com.cyremex.education.adapter.ChatGroupAdapter;
import com.cyremex.education.adapter.FriendAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Friend;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.GPSUtil;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.LocationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作用：消息页(主页第4个tab)
 * Tab "好友": the user's friends with their unread counts (FriendAdapter opens the chat), or the
 * users a friend/stranger search found. Tab "直播间": the live rooms, nearest first (ChatGroupAdapter
 * joins and opens the room). The three search boxes open SeachActivity with types 5, 6 and 7, whose
 * words come back on "FriendsSeachEvent", "StrangerSeachEvent" and "JimGroupSeachEvent".
 */
public class FriendFragment extends Fragment implements View.OnClickListener, OnHttpResponseListener {

    private TextView tvseachfriend;
    private TextView tvseachstranger;
    private TextView tvseachgroup;
    private TabLayout friend_layout;
    private LinearLayout ltnologin;
    private TextView tvmsginfo;
    private SwipeRefreshLayout mFriendRefresh;
    private SwipeRefreshLayout mGroupRefresh;
    private RecyclerView rv_friendlist;
    private RecyclerView rv_grouplist;
    private FriendAdapter friendAdapter;
    private ChatGroupAdapter groupAdapter;

    //好友列表的搜索词, stranger=true时为找陌生人的搜索词
    private String friendword = "";
    /**
     * True only while a non-empty stranger search is active; it then makes getFriendData search
     * strangers instead of friends.
     */
    private boolean stranger = false;
    //直播间搜索词和页码
    private String groupword = "";
    /**
     * Room page last asked for: getFirstGroupData resets it to 1, and the load-more listener
     * raises it before getMoreGroupData reads it.
     */
    private int currentPage = 1;
    //当前tab: 0=好友, 1=直播间
    private int tabindex = 0;

    /**
     * The order of these titles fixes the tab positions that bindList and selectTab use: 0 for
     * friends, 1 for rooms.
     */
    private List<String> mTitles = new ArrayList<String>() {{
        add("好友");
        add("直播间");
    }};

    public static FriendFragment newInstance() {
        return new FriendFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_friend, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvseachfriend = view.findViewById(R.id.tvseachfriend);
        tvseachstranger = view.findViewById(R.id.tvseachstranger);
        tvseachgroup = view.findViewById(R.id.tvseachgroup);
        friend_layout = view.findViewById(R.id.friend_layout);
        ltnologin = view.findViewById(R.id.ltnologin);
        tvmsginfo = view.findViewById(R.id.tvmsginfo);
        mFriendRefresh = view.findViewById(R.id.mFriendRefresh);
        mGroupRefresh = view.findViewById(R.id.mGroupRefresh);
        rv_friendlist = view.findViewById(R.id.rv_friendlist);
        rv_grouplist = view.findViewById(R.id.rv_grouplist);
        rv_friendlist.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rv_grouplist.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        InitView();
        InitEvent();
        // Only rooms load here; the friend list comes from onResume, which runs after this.
        getFirstGroupData();
    }

    @Override
    public void onResume() {
        // This also performs the first friend load.
        super.onResume();
        //回到本页时刷新好友的未读消息数
        getFriendData();
    }

    private void InitView() {
        // TabLayout selects the first tab added while no listener is attached yet, so bindList
        // does not run for it; tabindex starts at 0 to match.
        for (String title : mTitles) {
            friend_layout.addTab(friend_layout.newTab().setText(title));
        }
        friend_layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                bindList(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tvseachfriend.setOnClickListener(this);
        tvseachstranger.setOnClickListener(this);
        tvseachgroup.setOnClickListener(this);
        mFriendRefresh.setOnRefreshListener(() -> {
            getFriendData();
            // The spinner stops as soon as the request is sent.
            mFriendRefresh.setRefreshing(false);
        });
        mGroupRefresh.setOnRefreshListener(() -> {
            getFirstGroupData();
            mGroupRefresh.setRefreshing(false);
        });
    }

    /** The words SeachActivity sends back. */
    private void InitEvent() {
        observeSeach("FriendsSeachEvent", o -> {
            // Each search value is cast to String, so only strings may be posted to these keys.
            friendword = (String) o;
            // A friend search leaves stranger mode and clears the stranger box, so at most one of
            // the two boxes shows a word.
            stranger = false;
            tvseachfriend.setText(friendword);
            tvseachstranger.setText("");
            selectTab(0);
            getFriendData();
        });
        observeSeach("StrangerSeachEvent", o -> {
            friendword = (String) o;
            // An empty word goes back to the friends.
            stranger = !friendword.equals("");
            tvseachstranger.setText(friendword);
            tvseachfriend.setText("");
            selectTab(0);
            getFriendData();
        });
        observeSeach("JimGroupSeachEvent", o -> {
            groupword = (String) o;
            tvseachgroup.setText(groupword);
            // The word is stored before the tab switch and the reload, so both use it.
            selectTab(1);
            getFirstGroupData();
        });
    }

    /**
     * Observes the key while this view lives. A word posted before this view existed was meant for
     * an earlier screen, so the value the bus already holds is not taken as a new search.
     */
    private void observeSeach(String key, Observer<Object> observer) {
        MutableLiveData<Object> event = LiveDataBus.getInstance(key);
        // Same one-element flag as in LoginActivity: it starts true only on an empty bus. For
        // example, after one search the bus holds that word, so a view created later skips the
        // replay and reacts only to the next search.
        final boolean[] fresh = {event.getValue() == null};
        // Tied to the view's lifecycle, so the observer goes away with the view, and a new view
        // subscribes again with a new flag.
        event.observe(getViewLifecycleOwner(), o -> {
            if (fresh[0]) {
                observer.onChanged(o);
            }
            fresh[0] = true;
        });
    }

    private void selectTab(int index) {
        TabLayout.Tab tab = friend_layout.getTabAt(index);
        // tab.select fires onTabSelected, which runs bindList; the call below also covers a tab
        // that was already selected.
        if (tab != null && !tab.isSelected()) {
            tab.select();
        }
        bindList(index);
    }

    //只显示指定tab的列表
    private void bindList(int index) {
        tabindex = index;
        // Each tab has its own refresh layout holding its list, and only the selected tab's layout
        // is visible.
        mFriendRefresh.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mGroupRefresh.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        showTip();
    }

    //列表为空或未登录时的提示
    private void showTip() {
        // An empty tip hides the panel. On the friend tab the login prompt takes precedence, and
        // an empty-result message appears only once an answer has arrived.
        String tip = "";
        if (tabindex == 0) {
            if (!logined()) {
                tip = "您还没有登录哦";
            } else if (friendAdapter != null && friendAdapter.getData().size() == 0) {
                // Three cases: a stranger search found nobody, there is no search and no friends,
                // or a friend search found nobody.
                tip = stranger ? "没有找到该用户" : friendword.equals("") ? "您还没有好友哦,去找陌生人聊聊吧" : "没有找到该好友";
            }
        } else if (groupAdapter != null && groupAdapter.getData().size() == 0) {
            tip = "还没有直播间哦";
        }
        tvmsginfo.setText(tip);
        ltnologin.setVisibility(tip.equals("") ? View.GONE : View.VISIBLE);
    }

    private boolean logined() {
        // A missing token reads as "0", the same test LiveMineActivity uses.
        return !DataKeeper.getRootSharedPreferences().getString("token", "0").equals("0");
    }

    //好友列表: 全部好友、搜索好友或找陌生人
    public void getFriendData() {
        if (!logined()) {
            showTip();
            return;
        }
        // The stranger search comes first, then the full list when there is no word, and otherwise
        // the friend search. All three use code 1, so any of their answers replaces the friend
        // list.
        if (stranger) {
            EducationHttpRequest.seachStranger(friendword, 1, this);
        } else if (friendword.equals("")) {
            EducationHttpRequest.getFriendList(1, this);
        } else {
            EducationHttpRequest.seachFriends(friendword, 1, this);
        }
    }

    //直播间第一页
    public void getFirstGroupData() {
        currentPage = 1;
        // Code 2 makes onHttpResponse replace the room list.
        EducationHttpRequest.getGroupList(group(), currentPage, 2, this);
    }

    //直播间更多
    public void getMoreGroupData() {
        // Code 3 makes onHttpResponse append to the room list.
        EducationHttpRequest.getGroupList(group(), currentPage, 3, this);
    }

    /** The rooms' query: the search word and, when known, where the user is (bd09, as rooms are stored). */
    private JimGroup group() {
        JimGroup group = new JimGroup();
        group.setGroupName(groupword);
        group.setGroupType(0);
        // The location comes as "lon,lat", and both parts must parse as numbers.
        String[] lonlat = LocationUtils.getInstance().getLocations(getContext()).split(",");
        double lon = Double.parseDouble(lonlat[0]);
        double lat = Double.parseDouble(lonlat[1]);
        // A location of 0,0 is taken as unknown, and the query then carries no lon or lat. Any
        // other point is turned into bd09 by gps84_To_bd09 and passed through GPSUtil.retain6
        // before being set as text.
        if (lon != 0 || lat != 0) {
            double[] bd = GPSUtil.gps84_To_bd09(lon, lat);
            group.setLon(String.valueOf(GPSUtil.retain6(bd[0])));
            group.setLat(String.valueOf(GPSUtil.retain6(bd[1])));
        }
        return group;
    }

    private List<Friend> fromFriendArray(JSONArray jsonArray) {
        List<Friend> friends = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            Friend friend = new Friend();
            friend.setFriendId(item.getString("friendId"));
            friend.setFriendAccount(item.getString("friendAccount"));
            friend.setFriendName(item.getString("friendName"));
            friend.setFriendAvatar(item.getString("friendAvatar"));
            friend.setSex(item.getString("sex"));
            friend.setTimeDes(item.getString("timeDes"));
            // getIntValue gives 0 when the count is missing, so such a friend counts as having no
            // unread messages.
            friend.setOfflinemsgtotal(item.getIntValue("offlinemsgtotal"));
            friends.add(friend);
        }
        return friends;
    }

    private List<JimGroup> fromGroupArray(JSONArray jsonArray) {
        List<JimGroup> groups = new ArrayList<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            JimGroup group = new JimGroup();
            // Long.parseLong throws NumberFormatException on a missing or non-numeric id.
            group.setId(Long.parseLong(item.getString("id")));
            group.setGroupName(item.getString("groupName"));
            group.setGroupAvatar(item.getString("groupAvatar"));
            group.setDistance(item.getString("distance"));
            group.setGroupDescribe(item.getString("groupDescribe"));
            group.setLiveState(item.getBoolean("liveState"));
            group.setCreateusername(item.getString("createusername"));
            groups.add(group);
        }
        return groups;
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        // The answer may come after this view is gone.
        if (getView() == null || result == null) {
            return;
        }
        JSONObject response = JSON.parseObject(result);
        JSONArray data = response.getJSONArray("data");
        // A failed answer leaves both lists and the tip as they were.
        if (!"200".equals(response.getString("code")) || data == null) {
            return;
        }
        switch (requestCode) {
            case 1: //好友
                // Each friend answer replaces the whole adapter, whichever of the three requests
                // it came from.
                friendAdapter = new FriendAdapter(fromFriendArray(data));
                rv_friendlist.setAdapter(friendAdapter);
                break;
            case 2: //直播间第一页
                // Each first page gets a new adapter, which drops the old rows and load-more
                // state, so the listener is attached again.
                groupAdapter = new ChatGroupAdapter(fromGroupArray(data));
                rv_grouplist.setAdapter(groupAdapter);
                groupAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                    @Override
                    public void onLoadMoreRequested() {
                        currentPage++;
                        getMoreGroupData();
                    }
                });
                break;
            case 3: //直播间更多
                List<JimGroup> more = fromGroupArray(data);
                groupAdapter.addData(more);
                // Pages are taken to hold 10 rooms: 4 rooms ends the loading, while 10 rooms lets
                // the next scroll ask for the next page.
                if (more.size() < 10) {
                    groupAdapter.loadMoreEnd();
                } else {
                    groupAdapter.loadMoreComplete();
                }
                break;
        }
        // Runs after every accepted answer, so an empty result shows its message and a filled one
        // hides it.
        showTip();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvseachfriend:
                // The host context is cast to Activity, so this fragment must sit in an Activity.
                // Type 5 is the friend search, 6 the stranger search and 7 the room search.
                CommonUtil.toActivity((Activity) getContext(), SeachActivity.createIntent(getContext(), 5), -1, false);
                break;
            case R.id.tvseachstranger:
                CommonUtil.toActivity((Activity) getContext(), SeachActivity.createIntent(getContext(), 6), -1, false);
                break;
            case R.id.tvseachgroup:
                CommonUtil.toActivity((Activity) getContext(), SeachActivity.createIntent(getContext(), 7), -1, false);
                break;
        }
    }
}
