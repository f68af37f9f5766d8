/*
 * Shows uploaded image files as thumbnails in fragment_sourcefile_item rows, each with a delete
 * icon. Delete sends a server request for the image id and then removes the item from the
 * adapter's list straight away. The reply to that request is not inspected, so the list change
 * does not depend on the server result.
 */
package com.cyremex.education.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.LoadFileVo;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.List;

public class FarmSourcefileAdapter extends BaseQuickAdapter<LoadFileVo, BaseViewHolder> {


    public FarmSourcefileAdapter(List<LoadFileVo> sourcefileLoadlist) {
        super(R.layout.fragment_sourcefile_item, sourcefileLoadlist);
    }


    @Override
    protected void convert(final BaseViewHolder helper, final LoadFileVo item) {
        // Example: image id "12" gives server + "/downloadthumbImage/12".
        String imgurl = String.format("%s/%s",DataKeeper.getHttpServer() + "/downloadthumbImage", item.getImgid());
        // The bitmap goes to a custom target, and onResourceReady puts it into ivPic through the
        // holder.
        Glide.with(mContext)
                .asBitmap()
                .load(imgurl)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        helper.setImageBitmap(R.id.ivPic, resource);
                    }
                });
        ((ImageView) helper.getView(R.id.ivDel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Round-tripping through Long.parseLong normalises the id, e.g. "007" becomes "7".
                // A non-numeric id throws before any request is sent.
                EducationHttpRequest.delImgSource(String.valueOf(Long.parseLong(item.getImgid())), 12, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestId, String response, Exception e) {
                    }
                });
                // Removal is by object identity from getData(). notifyDataSetChanged then rebinds
                // every row instead of animating the single removal.
                getData().remove(item);
                notifyDataSetChanged();
            }
        });

    }
}
