/*
 * Binds each live class group to a row with its id, name, review state, creator, description, farm
 * and avatar. Delete asks the server to remove the group, and on a "200" code it posts "2" on the
 * "LiveEdulistActivityEvent" bus channel. Edit opens the live class creation screen and the chat
 * area opens the video class screen. Each handler reads the group id back from the row's hidden id
 * text, which convert sets first.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.LiveEducreadActivity;
import com.cyremex.education.activity.VideoEducationActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.service.LiveDataBus;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.List;

public class EducationGroupAdapter extends BaseQuickAdapter<JimGroup, BaseViewHolder> {
    public EducationGroupAdapter(List<JimGroup> data) {
        super(R.layout.fragment_groupmine_view, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, JimGroup item) {
        helper.setText(R.id.tvgid,String.valueOf(item.getId()));
        helper.setText(R.id.tvGroupName, item.getGroupName());
        // A true group state shows the approved text and a false one the under-review text.
        helper.setText(R.id.tvlivestate,item.isGroupState()?"审核通过":"审核中");
        helper.setText(R.id.tvusername,item.getCreateusername());
        helper.setText(R.id.tvgroupcontent,item.getGroupDescribe());
        helper.setText(R.id.tvfarmname,item.getFarmName());


        // Listeners are attached on every bind; setOnClickListener replaces the one left on a
        // recycled view, so a reused row never acts on the group it showed before.
        helper.getView(R.id.tvlivedel).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();
                EducationHttpRequest.DelGroup(gid, 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception e) {
                        JSONObject resultjson = JSON.parseObject(result);
                        // A null result or a missing code falls to the failure toast instead of
                        // throwing.
                        String jsoncode = resultjson == null ? null : resultjson.getString("code");
                        if("200".equals(jsoncode)) {
                            CommonUtil.showShortToast(mContext, "成功删除直播课堂");

                            // Observers of this channel receive "2" only after a confirmed
                            // deletion.
                            LiveDataBus.getInstance("LiveEdulistActivityEvent").postValue("2");

                        }
                        else{
                            CommonUtil.showShortToast(mContext, "删除直播课堂失败");
                        }
                    }
                });
            }
        });

        // The avatar value serves as the thumbnail id, giving
        // <server>/downloadthumbImage/<avatar>; a 5% copy shows while the full bitmap loads.
        String bookimgurl= String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getGroupAvatar());
        Glide.with(this.mContext)
                .asBitmap()
                .load(bookimgurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivGroupAvatar));

        helper.getView(R.id.tvliveedit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();
                // Edit passes the same row id to the creation screen, which is opened for an
                // existing group.
                CommonUtil.toActivity((Activity) mContext, LiveEducreadActivity.createIntent(mContext,gid));

            }
        });
        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String gid=((TextView)helper.getView(R.id.tvgid)).getText().toString();
                CommonUtil.toActivity((Activity) mContext, VideoEducationActivity.createIntent(mContext,gid));

            }
        });
    }

}
