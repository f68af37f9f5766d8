/*
 * Shows thumbnails of uploaded images, each with a delete icon. convert loads a thumbnail from the
 * server's downloadthumbImage path using the image id. The delete icon sends a removal request to
 * the server and removes the item from the adapter at once, without waiting for the reply.
 */
package com.cyremex.education.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.interfaces.OnHttpResponseListener;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.LoadFileVo;
import com.cyremex.education.util.EducationHttpRequest;

import java.util.List;

public class TecherplanSourcefileAdapter extends BaseQuickAdapter<LoadFileVo, BaseViewHolder> {

    public TecherplanSourcefileAdapter(List<LoadFileVo> data) {
        super(R.layout.fragment_techarplansourcefile_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, final LoadFileVo item) {

        // For example, image id 42 gives the server address followed by "/downloadthumbImage/42".
        final String formatUrl = String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getImgid());
        Glide.with(mContext)
                .asBitmap()
                .load(formatUrl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.ivPic));

        ((ImageView) helper.getView(R.id.ivDel)).setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {
                                               // The id is parsed as a long and turned back into
                                               // text, so a non-numeric id throws before the
                                               // request or the local removal. Type 12 is sent, and
                                               // the empty callback ignores the reply.
                                               EducationHttpRequest.delImgSource(String.valueOf(Long.parseLong(item.getImgid())), 12, new OnHttpResponseListener() {
                                                   @Override
                                                   public void onHttpResponse(int requestId, String result, Exception error) {
                                                   }
                                               });
                                               // The item is removed by object and the whole list
                                               // is refreshed, so the row disappears even if the
                                               // server request fails.
                                               getData().remove(item);
                                               notifyDataSetChanged();
                                           }
                                       }
        );
    }
}
