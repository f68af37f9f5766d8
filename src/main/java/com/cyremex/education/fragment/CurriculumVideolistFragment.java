/*
 * Shows the list of videos for the id given in the fragment arguments. onCreate reads the id, and
 * onViewCreated binds the RecyclerView and sends one request, with request type 1. The reply is
 * copied into the eduVideos field, which is cleared first, and a new vertical adapter is then
 * attached over that list. There is no paging or refresh, so a new list appears only when the view
 * is created again.
 */
package com.cyremex.education.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.education.R;
import com.cyremex.education.adapter.CurriculumSmallVideoitemAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.EduVideo;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CurriculumVideolistFragment extends Fragment implements OnHttpResponseListener {
    private String TAG = "CurriculumVideolistFragment";
    /**
     * Key that newInstance and onCreate share for the id argument.
     */
    private static final String ARG_PARAM1 = "cid";
    /**
     * Id sent with the video request. It is null when the fragment has no arguments.
     */
    private String mcid;
    /**
     * Shared across replies. Each reply clears and refills it before a new adapter wraps it.
     */
    private List<EduVideo> eduVideos = new ArrayList<>();
    private CurriculumSmallVideoitemAdapter curriculumSmallVideoitemAdapter;
    private RecyclerView source_list;
    private LinearLayoutManager mLinearLayoutManager;
    public CurriculumVideolistFragment() {
        // Required empty public constructor
    }

    public static CurriculumVideolistFragment newInstance(String cid) {
        CurriculumVideolistFragment fragment = new CurriculumVideolistFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, cid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mcid = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_curriculum_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The RecyclerView is looked up by the id currculum_video_list, even though the field is
        // named source_list.
        source_list = (RecyclerView) view.findViewById(R.id.currculum_video_list);
        // The only request, using type 1, sent each time the view is created.
        EducationHttpRequest.getEduVideoListByCid(mcid, 1, this);
    }

    @Override
    public void onHttpResponse(int requestType, String result, Exception error) {
        // A failed request leaves the list as it was.
        if (error != null) return;
        JSONObject retJson = JSON.parseObject(result);
        switch (requestType)
        {
            case 1:
            {
                // Every object in the data array becomes one EduVideo, and an empty array gives an
                // empty list.
                JSONArray jsonArray = retJson.getJSONArray("data");
                Log.d(TAG,  jsonArray.toString());
                // Clearing before the loop keeps a second reply from adding the same videos twice.
                eduVideos.clear();
                for (int i=0;i<jsonArray.size();i++)
                {
                    EduVideo eduVideo = new EduVideo();
                    eduVideo.setId(jsonArray.getJSONObject(i).getLong("id"));
                    eduVideo.setVideoName(jsonArray.getJSONObject(i).getString("videoName"));
                    eduVideo.setVideoLable(jsonArray.getJSONObject(i).getString("videoLable"));
                    // A missing or null readCount becomes "0": an entry without the field shows a
                    // count of "0" rather than null.
                    eduVideo.setReadCount(jsonArray.getJSONObject(i).getString("readCount") == null ? "0" : jsonArray.getJSONObject(i).getString("readCount"));
                    eduVideo.setCreatedTime(jsonArray.getJSONObject(i).getString("createdTime"));
                    // haveMoney is read as a boolean. The other fields, including curriculumId,
                    // are read as strings.
                    eduVideo.setHaveMoney(jsonArray.getJSONObject(i).getBoolean("haveMoney"));
                    eduVideo.setCurriculumId(jsonArray.getJSONObject(i).getString("curriculumId"));
                    eduVideo.setTecherName(jsonArray.getJSONObject(i).getString("techerName"));
                    eduVideos.add(eduVideo);
                }
                // The adapter is built over the eduVideos field, which the loop above fills anew.
                curriculumSmallVideoitemAdapter = new CurriculumSmallVideoitemAdapter(eduVideos);
                mLinearLayoutManager = new LinearLayoutManager(super.getContext(),LinearLayoutManager.VERTICAL,false);
                source_list.setLayoutManager(mLinearLayoutManager);
                source_list.setAdapter(curriculumSmallVideoitemAdapter);
            }
            break;
        }
    }
}
