/*
 * Lists JimGroup chat groups, one row each, with id, name, live state, creator, description,
 * distance and an avatar thumbnail. The group id is written into the tvgid view so that the click
 * handler can read it back. Tapping the llgochat area sends a join request, and only a server
 * reply with code "200" opens LiveWatchActivity for that group. mContext is cast to Activity for
 * navigation, so the adapter must be given an Activity context.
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
import com.cyremex.education.activity.LiveWatchActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.JimGroup;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.text.DecimalFormat;
import java.util.List;

public class ChatGroupAdapter  extends BaseQuickAdapter<JimGroup, BaseViewHolder> {

    public ChatGroupAdapter(List<JimGroup> JimGroups) {
        super(R.layout.fragment_group_view, JimGroups);
    }

    @Override
    protected void convert(final BaseViewHolder helper, JimGroup item) {
        helper.setText(R.id.tvgid,String.valueOf(item.getId()))
        .setText(R.id.tvGroupName, item.getGroupName())
        .setText(R.id.tvlivestate,item.isLiveState()?"直播中":"没有直播")
        .setText(R.id.tvusername,item.getCreateusername())
        .setText(R.id.tvgroupcontent,item.getGroupDescribe());
        String mdistance="";
        // The distance string is treated as metres. Above 1000 it is divided by 1000 and shown
        // with one decimal, so "2345" becomes 2.3km. Otherwise the Double is printed as is, so
        // "850" gives 850.0m and exactly "1000" gives 1000.0m. A null distance leaves only the 距离:
        // prefix.
        if(item.getDistance()!=null) {
            Double distance = Double.parseDouble(item.getDistance());
            if (distance > 1000) {
                distance /= 1000;
                DecimalFormat df = new DecimalFormat("0.0");
                mdistance = String.format("%skm", df.format(distance));
            } else {
                mdistance = String.format("%sm", distance);
            }
        }
        helper.setText(R.id.distance, String.format("距离:%s",mdistance));
        // The URL joins the server base, /downloadthumbImage and the avatar value with slashes.
        // thumbnail(0.05f) shows a preview at 5% size while the full bitmap loads.
        String imageurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getGroupAvatar());
        Glide.with(mContext)
                .asBitmap()
                .load(imageurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivGroupAvatar));

        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The id is read from the tvgid view at click time rather than captured from item,
                // so it matches the group this recycled holder was last bound to.
                TextView tgid=helper.getView(R.id.tvgid);
                final String gid=tgid.getText().toString();
                EducationHttpRequest.joinGroup(gid, 3, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception e) {
                        // A request exception ends the callback silently, with no message, and the
                        // user stays on the list.
                        if (e != null) return;
                        String ret=JSON.parseObject(result).getString("code");
                        if("200".equals(ret)){
                            CommonUtil.toActivity((Activity) mContext, LiveWatchActivity.createIntent(mContext,gid));
                        }
                    }

                });
            }
        });
    }


}
