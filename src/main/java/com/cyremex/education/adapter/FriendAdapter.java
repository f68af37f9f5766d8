/*
 * Binds each Friend into a fragment_friend_item row showing account, sex, a time description, a
 * formatted name and an avatar. The avatar gets a red unread-count badge when the friend has
 * offline messages. Tapping the row notifies the server for that friend id and immediately opens
 * ChatActivity, without waiting for the reply. setTextToImg draws the badge onto a mutable copy of
 * the loaded avatar bitmap.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Friend;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.StringUtil;

import java.util.List;

public class FriendAdapter extends BaseQuickAdapter<Friend,BaseViewHolder> {

    public FriendAdapter(List<Friend> friendlist) {
        super(R.layout.fragment_friend_item,friendlist);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final Friend item) {
        // The friend id is stored in a hidden view, and the click handler reads it back from
        // there.
        helper.setText(R.id.tvfid,String.valueOf(item.getFriendId()));
        helper.setText(R.id.tvaccount,item.getFriendAccount());
        helper.setText(R.id.tvsex,item.getSex());
        helper.setText(R.id.tvenddate,item.getTimeDes());
        helper.setText(R.id.tvUserName, StringUtil.farmatPhone(item.getFriendName()));
        String avatar = String.format("%s/%s",DataKeeper.getHttpServer() + "/downloadthumbImage", item.getFriendAvatar());
        // The avatar is loaded into a custom target so the bitmap can be modified before display.
        Glide.with(mContext)
                .asBitmap()
                .load(avatar)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The badge is drawn only for a positive unread count; zero or negative
                        // shows the plain avatar.
                        if(item.getOfflinemsgtotal()>0) {
                            //消息红点
                            helper.setImageBitmap(R.id.ivuseravatar,setTextToImg(resource,item.getOfflinemsgtotal()));
                        }else{
                            helper.setImageBitmap(R.id.ivuseravatar,resource);
                        }
                    }
                });
        helper.getView(R.id.llgochat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fid= ((TextView)helper.getView(R.id.tvfid)).getText().toString();
                // The reply is only logged; the chat screen opens whether or not this call
                // succeeds.
                EducationHttpRequest.initFriendsLastCtime(fid, 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestId, String response, Exception e) {
                        Log.d(TAG,"打开聊天");
                    }
                });
                CommonUtil.toActivity((Activity)mContext, ChatActivity.createIntent(mContext,fid));
            }
        });

    }

    /**
     * 添加文字
     * @param image
     * @param winnum 未读消息数
     * @return
     */
    private Bitmap setTextToImg(Bitmap image, int winnum) {
        // Badge radius is one fifth of the avatar width, e.g. a 100px-wide avatar gives iconR 20.
        int iconR = image.getWidth()/5;

        BitmapDrawable bmpDrawable = new BitmapDrawable(mContext.getResources(), image);
        // Canvas needs a mutable bitmap, so drawing happens on an ARGB_8888 copy and the bitmap
        // Glide delivered is left unchanged.
        Bitmap bitCopy = bmpDrawable.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvasTemp = new Canvas(bitCopy);

        // 新建画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true);// 设置画笔的锯齿效果
        paint.setDither(true);
        paint.setAntiAlias(true);// 设置抗锯齿效果
        paint.setColor(mContext.getResources().getColor(R.color.red));
        paint.setStyle(Paint.Style.FILL);

        //绘制红点
        canvasTemp.drawCircle(image.getWidth()-iconR-10, (iconR+6), (float)(iconR), paint);

        paint.setColor(Color.WHITE);
        float textSize;
        // Single digits get a font 5px larger than the radius (25 for iconR 20); two or more
        // digits use the radius itself (20).
        if(winnum<10){
            textSize=iconR+5;
        }else{
            textSize=iconR;
        }

        // 设置字体大小
        paint.setTextSize(textSize);

        // 设置文字与中心点的位置偏移量
        float dl=0;
        float dr=0;
        // The offsets roughly centre the text on the circle. For 5 with textSize 25: dl 6.25, dr
        // about 8.33. For 12 with textSize 20: dl 10, dr about 6.67.
        if(winnum<10){
            dl = textSize/4; // 左右偏差
            dr = (float) (textSize/3.0); // 上下偏差
        }else{
            dl = textSize/2; // 左右偏差
            dr = (float) (textSize/3.0); // 上下偏差
        }


        // 绘制文字到指定的位置
        canvasTemp.drawText((winnum<99?("")+winnum:99+""), image.getWidth()-iconR-dl-10, 6+iconR+dr, paint);
        //返回bitCopy，也就是在右上角添加了数字图片
        return bitCopy;
    }

}
