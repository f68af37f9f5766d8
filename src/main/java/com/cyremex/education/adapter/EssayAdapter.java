/*
 * Binds each essay post to a row with author, content, like count and two server thumbnails, one
 * for the author's avatar and one for the post image. Like sends a request and raises the shown
 * count on success; the reply area opens a chat with the author; the avatar opens the author's
 * page. Tapping the post image opens a video player for type 1, or, for type 0, fetches the post's
 * image list through whatchimages and opens the picture viewer. Hidden text views hold the essay
 * id, content type and author id so that handlers can read them back from the row.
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
import com.cyremex.education.activity.ChatActivity;
import com.cyremex.education.activity.PersonPageActivity;
import com.cyremex.education.activity.PictureActivity;
import com.cyremex.education.activity.VideoShowActivity;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Essay;
import com.cyremex.education.util.CommonUtil;
import com.cyremex.education.util.EducationHttpRequest;
import com.cyremex.education.util.JSON;

import java.util.ArrayList;
import java.util.List;

public class EssayAdapter extends BaseQuickAdapter<Essay, BaseViewHolder> {
    public EssayAdapter(List<Essay> data) {
        super(R.layout.fragment_essay_small_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Essay item) {
        helper.setText(R.id.friend_name, item.getUserName());
        helper.setText(R.id.eid, String.valueOf(item.getId()));
        helper.setText(R.id.content,item.getContent());
        // The type is kept as text and parsed back into a number when the image is tapped.
        helper.setText(R.id.contenttype,String.valueOf(item.getContentType()));
        // A null like count is shown as "0", which gives the like reply a number to parse and
        // increment.
        helper.setText(R.id.likeTotal,item.getLikeCount()==null?"0":item.getLikeCount());
        // This author id is what the reply handler reads to open the chat.
        helper.setText(R.id.uid, item.getCreatedUser());


        String headurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage",item.getUserAvatar());
        Glide.with(this.mContext)
                .asBitmap()
                .load(headurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivEssayViewHead));
        // The post image uses the same thumbnail endpoint keyed by the essay image id; the
        // full-size images are fetched separately in whatchimages.
        String imgurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage",item.getEssayImg());
        Glide.with(this.mContext)
                .asBitmap()
                .load(imgurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.iveimg));

        helper.getView(R.id.likecheck).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点赞
                EducationHttpRequest.fansforessay(2, ((TextView) helper.getView(R.id.eid)).getText().toString(), 1, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String result, Exception e) {
                        // On a "200" reply the shown count is raised by one from the current text,
                        // so "7" becomes "8".
                        JSONObject resultjson = JSON.parseObject(result);
                        if (resultjson != null && "200".equals(resultjson.getString("code"))) {
                            TextView likeTotal = helper.getView(R.id.likeTotal);
                            likeTotal.setText(String.valueOf(Integer.parseInt(likeTotal.getText().toString()) + 1));
                            CommonUtil.showShortToast(mContext, "点赞成功");
                        } else {
                            CommonUtil.showShortToast(mContext, "点赞失败");
                        }
                    }
                });


            }
        });

        helper.getView(R.id.msgback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = ((TextView) helper.getView(R.id.uid)).getText().toString();
                CommonUtil.toActivity((Activity) mContext, ChatActivity.createIntent(mContext, uid));
            }
        });

        helper.getView(R.id.iveimg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView contenttype = helper.getView(R.id.contenttype);
                String eid =((TextView) helper.getView(R.id.eid)).getText().toString();
                // A type other than 1 or 0 leaves the tap with no effect.
                Integer typecode = Integer.parseInt(contenttype.getText().toString());
                // 1: video, 0: images
                if(typecode==1){
                    CommonUtil.toActivity((Activity) mContext, VideoShowActivity.createIntent(mContext, eid));
                }

                if(typecode==0){
                    //查看图片列表
                    whatchimages(eid);
                }

            }
        });
        helper.setOnClickListener(R.id.ivEssayViewHead,new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The avatar tap takes the author id straight from the item, the same value that
                // the hidden uid text holds.
                String uid=item.getCreatedUser();
                CommonUtil.toActivity((Activity) mContext, PersonPageActivity.createIntent(mContext,uid));
            }
        });
    }

    /**
     * Asks the server for the essay's image records, builds one address per record from its "id"
     * field and opens the picture viewer with that list, the essay id and 0. A reported exception
     * or a reply without a "data" array ends the call silently. For example, records with ids 5
     * and 9 give <server>/downloadImage/5 and <server>/downloadImage/9, in that order.
     */
    private void whatchimages(String essay_id){
        EducationHttpRequest.getImgSourceList(essay_id,0, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String result, Exception exception) {
                if (exception != null) return;
                JSONObject resultjson = JSON.parseObject(result);
                JSONArray relist = resultjson.getJSONArray("data");
                if (relist == null) return;

                ArrayList<String> urllist = new ArrayList<>();
                for (int j = 0; j < relist.size(); j++) {
                    // Unlike the thumbnails in convert, these addresses use the full-image
                    // endpoint.
                    urllist.add(String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage",relist.getJSONObject(j).get("id").toString()));
                }
                CommonUtil.toActivity((Activity) mContext, PictureActivity.createIntent(mContext, urllist,essay_id,0));
            }
        });
    }

}
