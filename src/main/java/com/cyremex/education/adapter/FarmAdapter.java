/*
 * Binds each Farm into a fragment_farm_view card with name, audit state, summary, phone and a
 * thumbnail, plus delete and edit actions. Delete reads the farm id back from the card's hidden
 * text view and sends a delete request. On a "200" code it shows a toast and posts on the
 * "DeleGroupEvent" bus; the card is left in place for a listener elsewhere to refresh. Edit opens
 * FarmCreadActivity with the farm id.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.FarmCreadActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Farm;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;
import com.cyremex.education.util.Log;

import java.util.List;

public class FarmAdapter extends BaseQuickAdapter<Farm,BaseViewHolder> {
    public FarmAdapter(List<Farm> mFarmlist) {
        super(R.layout.fragment_farm_view,mFarmlist);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Farm item) {
        helper.setText(R.id.tvfid,String.valueOf(item.getId()));
        helper.setText(R.id.tvfarmName,item.getFramName());
        // An audited farm shows "审核通过" (approved); anything else shows "审核中" (under review).
        helper.setText(R.id.tvfarmstate,item.getIsaudited()?"审核通过":"审核中");
        helper.setText(R.id.tvfarmcontent,item.getGeneral());
        helper.setText(R.id.tvmobilephone,item.getMobile());
        helper.getView(R.id.tvfarmdel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id comes from the view rather than item so the handler follows the holder's
                // current binding.
                String fid= ((TextView)helper.getView(R.id.tvfid)).getText().toString();
                Log.d(TAG,fid);
                EducationHttpRequest.DelFarm(fid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestId, String response, Exception e) {
                        // On a network error nothing is shown and no event is posted.
                        if (e != null) return;
                        com.alibaba.fastjson.JSONObject jsonResult = JSON.parseObject(response);
                        // Comparing with the literal first means a missing "code" simply counts as
                        // failure.
                        if ("200".equals(jsonResult.getString("code"))) {
                            CommonUtil.showShortToast(mContext, "成功删除机构");
                            LiveDataBus.getInstance("DeleGroupEvent").postValue("推送数据");
                        }
                    }
                });
            }
        });
        helper.getView(R.id.tvfarmedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit handler uses the item captured in this bind; it is replaced each time
                // the holder is rebound.
                CommonUtil.toActivity((Activity)mContext, FarmCreadActivity.createIntent(mContext,String.valueOf(item.getId())));
            }
        });
        // Thumbnail URL is server + "/downloadthumbImage/" + the farm image id, loaded with a 5%
        // preview first.
        String farmimgurl = String.format("%s/%s",DataKeeper.getHttpServer() + "/downloadthumbImage", item.getFarmImg());
        Glide.with(mContext)
                .asBitmap()
                .load(farmimgurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivFarmImg));
    }
}
