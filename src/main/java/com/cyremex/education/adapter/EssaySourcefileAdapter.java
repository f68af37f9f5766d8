/*
 * Shows each image chosen for an essay as a thumbnail with a delete control. Glide loads the
 * bitmap into a custom target, which writes it into the row's picture view. Delete drops the item
 * from the adapter's data list and redraws the rows.
 */
package com.cyremex.education.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.LoadFileVo;

import java.util.List;

public class EssaySourcefileAdapter extends BaseQuickAdapter<LoadFileVo, BaseViewHolder> {
    public EssaySourcefileAdapter(List<LoadFileVo> data) {
        super(R.layout.fragment_sourcefile_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LoadFileVo item) {
        // The thumbnail is keyed by the file's image id, and a 5%-size copy is requested as well.
        String headurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage",item.getImgid());
        Glide.with(this.mContext)
                .asBitmap()
                .load(headurl)
                .thumbnail(0.05f)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        // The bitmap is set through the holder rather than as a view target, so it
                        // lands in whatever view the holder's ivPic is at that moment.
                        helper.setImageBitmap(R.id.ivPic, resource);
                    }
                });
        //图片删除
        helper.getView(R.id.ivDel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // List.remove(Object) drops the first entry equal to this item, and
                // notifyDataSetChanged then rebinds every row because no position is tracked.
                EssaySourcefileAdapter.super.getData().remove(item);
                EssaySourcefileAdapter.super.notifyDataSetChanged();
            }
        });

    }
}
