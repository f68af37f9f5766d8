/*
 * Lets the user type or pick a search term and hands it to whichever screen opened this one. Past
 * terms are kept under the "historysearch" preference as one comma-separated string. InitData
 * splits that string into the history list and the adapter, and a new typed search writes it back
 * with the new term in front. A typed search and a tapped history row both go through SendComanad,
 * which picks a LiveDataBus channel from the "type" extra, posts the term there and closes the
 * screen.
 */
package com.cyremex.education.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.education.R;
import com.cyremex.education.adapter.SeachAdapter;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.SeahParamter;
import com.cyremex.education.service.LiveDataBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SeachActivity extends AppCompatActivity implements View.OnClickListener{

    private String TAG = "SeachActivity";
    private ImageView ivseach, ivgoback;
    private EditText etsearchval;
    private RecyclerView search_list;
    private SeachAdapter seachAdapter;
    /**
     * Selects the LiveDataBus channel in SendComanad; 0, the default when the extra is absent,
     * matches no case, so nothing is posted.
     */
    private int type = 0;
    /**
     * Terms loaded by InitData, newest first; a search made on this screen is saved to preferences
     * but not added to this list.
     */
    private List<String> historyparamter = new ArrayList<>();

    /**
     * 创建Intent
     * @param context
     * @return
     */
    public static Intent createIntent(Context context, int seachtype) {
        // The seachtype value becomes the "type" extra read in onCreate, and values 1 to 7 each
        // choose one channel in SendComanad.
        return new Intent(context, SeachActivity.class).putExtra("type", seachtype);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach);
        type = super.getIntent().getIntExtra("type", 0);
        InitView();
        InitData();
    }

    private void InitView() {
        ivseach = findViewById(R.id.ivseach);
        ivgoback = findViewById(R.id.ivgoback);
        etsearchval = findViewById(R.id.etsearchval);
        search_list = findViewById(R.id.search_list);
        ivgoback.setOnClickListener(this);
        ivseach.setOnClickListener(this);
    }

    private void InitData() {
        SharedPreferences sharedPreferences =  DataKeeper.getRootSharedPreferences();
        String parmas = sharedPreferences.getString("historysearch", "");
        // An empty preference splits into a single empty element, which the roles[0] test below
        // turns into an empty list. The trailing comma that historyparamter writes adds no entry,
        // because split drops trailing empty strings: "x,a," gives [x, a].
        String[] roles = parmas.split(",");
        List<SeahParamter> seahParamters = new ArrayList<>();

        for (int i = 0; i < roles.length; i++) {
            if (!roles[0].equals("")){
                SeahParamter seahParamter = new SeahParamter();
                seahParamter.setPval(roles[i]);
                historyparamter.add(roles[i]);
                seahParamters.add(seahParamter);
            }
        }

        seachAdapter = new SeachAdapter(seahParamters);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(super.getBaseContext(), RecyclerView.VERTICAL, false);
        search_list.setAdapter(seachAdapter);
        search_list.setLayoutManager(linearLayoutManager);
        seachAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                TextView tvSearchVal = view.findViewById(R.id.tvSearchVal);
                String key = tvSearchVal.getText().toString();
                SendComanad(key);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Back falls through to the finish after the switch; ids not listed here return early
            // and leave the screen open.
            case R.id.ivgoback:break;
            case R.id.ivseach:{
                // An empty box still posts an empty term, but empty terms are never stored in
                // history.
                if (etsearchval.getText().toString().equals("")){
                    SendComanad("");
                }else{
                    String key = etsearchval.getText().toString();
                    // Built from the list InitData loaded, not re-read from preferences.
                    String lastresult = historyparamter(historyparamter, key);
                    SharedPreferences sharedPreferences =  DataKeeper.getRootSharedPreferences();
                    SharedPreferences.Editor editor = sharedPreferences.edit();//获取编辑器
                    editor.putString("historysearch", String.valueOf(lastresult));
                    editor.commit();//提交修改
                    SendComanad(key);
                }
            }break;
            default:return;
        }
        finish();
    }

    /**
     * Puts newparamter first, then at most the first 6 old terms, each followed by a comma. With
     * old [a,b,c,d,e,f,g] and new x the result is "x,a,b,c,d,e,f,", so at most 7 terms are kept
     * and the oldest drops off. A term already present is not removed, so it can appear twice.
     */
    private String historyparamter(List<String> oldparmas, String newparamter){
        List<String> temps = new LinkedList<>();
        temps.add(newparamter);
        int temsize = 0;
        if (oldparmas.size() > 6){
            temsize = 6;
        }else{
            temsize = oldparmas.size();
        }

        for (int i=0; i<temsize; i++){
            temps.add(oldparmas.get(i));
        }
        String lastresult = "";
        for (int i = 0; i < temps.size(); i++) {
            lastresult += String.format("%s,", temps.get(i));
        }
        return lastresult;
    }

    /**
     * 给页面发送搜索词
     * @param msg
     */
    private void SendComanad(String msg) {
        // Type 1 also posts "1" to MainActivityEvent before the term; a type outside 1 to 7 posts
        // nothing, yet the screen still closes.
        switch (type){
            case 1:{
                LiveDataBus.getInstance("MainActivityEvent").postValue("1");
                LiveDataBus.getInstance("CurriculumSeachEvent").postValue(msg);
            }break;
            case 2:{
                LiveDataBus.getInstance("GroupSeachEvent").postValue(msg);
            }break;
            case 3:{
                LiveDataBus.getInstance("PEssaySeachEvent").postValue(msg);
            }break;
            case 4:{
                LiveDataBus.getInstance("MyEssaySeachEvent").postValue(msg);
            }break;
            case 5:{
                LiveDataBus.getInstance("FriendsSeachEvent").postValue(msg);
            }break;
            case 6:{
                LiveDataBus.getInstance("StrangerSeachEvent").postValue(msg);
            }break;
            case 7:{
                LiveDataBus.getInstance("JimGroupSeachEvent").postValue(msg);
            }break;
        }
        finish();
    }
}
