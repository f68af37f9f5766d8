/*
 * Shows a SourceImageItem list as image tiles, one bookimg per item, with no text and no click
 * handling.
 */
package com.cyremex.education.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.SourceImageItem;

import java.util.List;

public class CurriculumSmallSourceitemAdapter extends BaseQuickAdapter<SourceImageItem, BaseViewHolder> {

    public CurriculumSmallSourceitemAdapter(List<SourceImageItem> data) {
        super(R.layout.fragment_curriculum_sourceitem, data);
    }

    @Override
    protected void convert(final BaseViewHolder helper, SourceImageItem item) {
        // Unlike the other adapters, this loads from /downloadImage keyed by the item id rather
        // than from the thumbnail path. thumbnail(0.05f) shows a 5%-size preview until the full
        // bitmap arrives.
        String imageurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadImage", item.getId());
        Glide.with(mContext)
                .asBitmap()
                .load(imageurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.bookimg));
    }
}
