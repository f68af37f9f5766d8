/*
 * Binds each course video to a row showing its id, name, label, author and a paid or free tag, and
 * routes a tap on the row's detail view. A free video opens the player screen at once. A paid one
 * first needs a stored login token, then a server check that the course was bought: a "200" code
 * opens the player, any other code shows alertmsg's notice dialog.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.CurriculumVideoShowActivity;
import com.cyremex.education.activity.LoginActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.EduVideo;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.lang.reflect.Field;
import java.util.List;

public class CurriculumSmallVideoitemAdapter extends BaseQuickAdapter<EduVideo, BaseViewHolder> {
    public CurriculumSmallVideoitemAdapter(List<EduVideo> data) {
        super(R.layout.fragment_curriculum_videoitem, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, EduVideo item) {
        // The id is written into a row text view so the click handler below can read it back as
        // the video id it passes to the player screen.
        helper.setText(R.id.tvid,String.valueOf(item.getId()));
        helper.setText(R.id.tvvideoname,item.getVideoName());
        helper.setText(R.id.tvvideolable,item.getVideoLable());
        helper.setText(R.id.tvtechername,String.format("作者： %s",item.getTecherName()));
        helper.setText(R.id.tvhavemone,item.isHaveMoney()?"付费":"免费");
        helper.setOnClickListener(R.id.gotodetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String vid=((TextView)helper.getView(R.id.tvid)).getText().toString();
                if(item.isHaveMoney()){
                    SharedPreferences sPreferences =DataKeeper.getRootSharedPreferences();
                    // A missing token falls back to "0", so a token that was never stored and a
                    // stored "0" both count as logged out and lead to the login screen instead of
                    // the server check.
                    String token = sPreferences.getString("token", "0");
                    if(token.equals("0")) {
                        //未登陆
                        CommonUtil.toActivity((Activity) mContext, LoginActivity.createIntent(mContext));
                        return;
                    }
                    // The purchase check uses the video's course id, not its own id, and the
                    // player is opened only from inside the reply.
                    EducationHttpRequest.chekHavePayCurriculum(item.getCurriculumId(), 0, new OnHttpResponseListener() {
                        @Override
                        public void onHttpResponse(int i, String s, Exception e) {
                            JSONObject resultjson = JSON.parseObject(s);
                            String jsoncode = resultjson.getString("code");
                            if(jsoncode.equals("200")){
                                CommonUtil.toActivity((Activity) mContext,CurriculumVideoShowActivity.createIntent(mContext,vid));
                            }
                            else {
                                alertmsg();
                            }
                        }
                    });
                }
                else{
                    CommonUtil.toActivity((Activity) mContext,CurriculumVideoShowActivity.createIntent(mContext,vid));
                }

            }
        });


    }

    /**
     * Shows a one-button notice that the video is paid and not yet bought; the button only cancels
     * the dialog.
     */
    public void alertmsg(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("该视频为付费视频，您还没有购买该视频");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        // show() builds and displays the dialog, and the positive button can only be fetched
        // further down after that.
        AlertDialog alert = builder.show();
        // Reads the dialog's private controller field and then its message view by reflection to
        // gray the message text; if either field cannot be found or read, the stack trace is
        // printed and the message keeps its default color.
        try {
            Field field = AlertDialog.class.getDeclaredField("mAlert");
            field.setAccessible(true);
            Object obj = field.get(alert);
            Field field1 = obj.getClass().getDeclaredField("mMessageView");
            field1.setAccessible(true);
            TextView tv = (TextView) field1.get(obj);
            tv.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        // The button is recolored outside the try, so it turns gray even when the reflection step
        // fails.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.GRAY);

    }
}
