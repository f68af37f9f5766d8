/*
 * Binds each Essay into a row of fragment_essaymine_item that shows its content type, id, read
 * count and a thumbnail, and gives each row two tap actions. Tapping the picture opens the video
 * screen when the content type is 1. For any other type it fetches the essay's image list from the
 * server and opens the picture viewer with a full-size URL for each entry. Tapping the delete icon
 * sends a delete request. On a "200" reply it posts "0" on the "DelEssayEvent" bus for another
 * component to react to; this adapter does not remove the row itself.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.PictureActivity;
import com.cyremex.education.activity.VideoShowActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Essay;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class EssaymineAdapter extends BaseQuickAdapter<Essay, BaseViewHolder>{

    public EssaymineAdapter(List<Essay> EssayList) {
        super(R.layout.fragment_essaymine_item, EssayList);
    }

    @Override
    protected void convert(final BaseViewHolder helper, Essay item) {
        // Type and id are written into hidden text views because the click handlers read them back
        // from these views, so the handlers act on whatever item the recycled holder currently
        // shows.
        helper.setText(R.id.tvcontenttype,String.valueOf(item.getContentType()));
        helper.setText(R.id.tveid,String.valueOf(item.getId()));
        // A null read count is shown as "0".
        helper.setText(R.id.tvreadTotal,item.getReadCount()==null?"0":item.getReadCount());
        String imgurl = String.format("%s/%s",DataKeeper.getHttpServer() + "/downloadthumbImage", item.getFiles());
        // thumbnail(0.05f) displays a 5%-scale version first while the full bitmap loads into
        // ivPic.
        Glide.with(mContext)
                .asBitmap()
                .load(imgurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivPic));
        helper.getView(R.id.ivPic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eid= ((TextView)helper.getView(R.id.tveid)).getText().toString();
                // parseInt throws on non-numeric type text; only type 1 goes to video, every other
                // value goes to the image viewer.
                if(Integer.parseInt(((TextView)helper.getView(R.id.tvcontenttype)).getText().toString())==1){
                    // Casting mContext to Activity requires the list to be shown from an Activity
                    // context, otherwise the cast throws.
                    CommonUtil.toActivity((Activity)mContext, VideoShowActivity.createIntent(mContext,eid));
                }else{
                    whatchimages(eid);
                }
            }
        });
        helper.getView(R.id.ivDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is parsed as a long here for the delete call, while the view path passes
                // it on as a String.
                long eid=Long.parseLong(((TextView) helper.getView(R.id.tveid)).getText().toString());
                EducationHttpRequest.DelEssay(eid, 4, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestId, String response, Exception e) {
                        // A failed request ends silently, so no bus event is posted and the list
                        // stays as it is.
                        if (e != null) return;
                        JSONObject jsonResult = JSON.parseObject(response);
                        if(jsonResult.getString("code").equals("200")){
                            LiveDataBus.getInstance("DelEssayEvent").postValue("0");
                        }
                    }
                });
            }
        });

    }

    /**
     * 获取图片列表后打开图片浏览界面
     */
    private void whatchimages(final String eid) {
        // Request id 0 comes back to the listener unused. A missing "data" array ends the call
        // without opening anything, while an empty array still opens the viewer with an empty
        // list.
        EducationHttpRequest.getImgSourceList(eid, 0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestId, String response, Exception e) {
                if (e != null) return;
                JSONObject jsonResult = JSON.parseObject(response);
                JSONArray jsonRows = jsonResult.getJSONArray("data");
                if (jsonRows == null) return;
                ArrayList<String> urlimages = new ArrayList<>();
                for (int i = 0; i < jsonRows.size(); i++) {
                    // Each row's "id" becomes one full-size URL in server order, e.g. id 7 gives
                    // server + "/downloadImage/7".
                    urlimages.add(String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",jsonRows.getJSONObject(i).get("id").toString()));
                }
                CommonUtil.toActivity((Activity)mContext, PictureActivity.createIntent(mContext,
                        urlimages,
                        eid,
                        0));
            }
        });
    }


}
