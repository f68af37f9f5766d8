/*
 * Loads the source images for the id passed in its arguments and shows them in a vertical list. A
 * single request is sent once the view exists, with no refresh and no paging. The reply of type 1
 * fills the shared listimgs list, and a new adapter is then set on the RecyclerView. The id is
 * read from the arguments in onCreate, before onViewCreated sends the request.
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
import com.cyremex.education.adapter.CurriculumSmallSourceitemAdapter;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.model.SourceImageItem;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CurriculumSourceFragment extends Fragment implements OnHttpResponseListener {
    private String TAG = "CurriculumSourceFragment";
    /**
     * Argument key used by newInstance to store the id and by onCreate to read it.
     */
    private static final String ARG_PARAM1 = "pid";
    /**
     * Id sent with the image request. It is null if no arguments were given.
     */
    private String mpid;
    /**
     * Reused for every reply. It is cleared and refilled, then handed to a new adapter.
     */
    private List<SourceImageItem> listimgs = new ArrayList<>();
    private CurriculumSmallSourceitemAdapter curriculumSmallSourceitemAdapter;
    private RecyclerView source_list;
    private LinearLayoutManager mLinearLayoutManager;
    public CurriculumSourceFragment() {
        // Required empty public constructor
    }

    public static CurriculumSourceFragment newInstance(String param1) {
        CurriculumSourceFragment fragment = new CurriculumSourceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mpid = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_curriculum_source, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        source_list = (RecyclerView) view.findViewById(R.id.source_list);
        // The only request this fragment sends. It uses request type 1 and runs once each time the
        // view is created.
        EducationHttpRequest.getImgSourceList(mpid, 1, this);
    }

    @Override
    public void onHttpResponse(int requestType, String result, Exception error) {
        // On error nothing is drawn, and the list stays as it was.
        if (error != null) return;
        // JSON here is the app's own util class, not the fastjson class, and its result is read as
        // a fastjson JSONObject.
        JSONObject retJson = JSON.parseObject(result);
        switch (requestType)
        {
            case 1:
            {
                JSONArray jsonArray = retJson.getJSONArray("data");
                Log.d(TAG,  jsonArray.toString());
                // Clearing first means a repeated reply replaces the images instead of adding
                // duplicates.
                listimgs.clear();
                for (int i=0;i<jsonArray.size();i++)
                {
                    SourceImageItem tmp = new SourceImageItem();
                    // Only the id is copied from each entry, read as a string.
                    tmp.setId(jsonArray.getJSONObject(i).getString("id"));
                    listimgs.add(tmp);
                }
                // The adapter is built over the listimgs field, which the loop above fills anew.
                curriculumSmallSourceitemAdapter = new CurriculumSmallSourceitemAdapter(listimgs);
                mLinearLayoutManager = new LinearLayoutManager(super.getContext(),LinearLayoutManager.VERTICAL,false);
                source_list.setLayoutManager(mLinearLayoutManager);
                source_list.setAdapter(curriculumSmallSourceitemAdapter);
            }
            break;
        }
    }
}
