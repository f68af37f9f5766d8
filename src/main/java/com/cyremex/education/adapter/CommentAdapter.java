/*
 * Binds each Comment to a fragment_comment_item row: id, author name, content, creation time and
 * the author's avatar, fetched as a thumbnail from the server. These rows set no click handlers.
 */
package com.cyremex.education.adapter;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.manage.DataKeeper;
import com.cyremex.education.model.Comment;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<Comment,BaseViewHolder> {
    public CommentAdapter(List<Comment> data) {
        super(R.layout.fragment_comment_item,data);
    }
    @Override
    protected void convert(final BaseViewHolder helper, Comment item) {
         helper.setText(R.id.tvid,String.valueOf(item.getId()))
                .setText(R.id.userName,item.getUserName())
                .setText(R.id.commentsContent,item.getCommentsContent())
                .setText(R.id.updatedata,item.getCreatedTime());
        // The avatar value is appended after a slash, so an avatar of "abc.jpg" yields the server
        // base plus /downloadthumbImage/abc.jpg.
        String imageurl=String.format("%s/%s", DataKeeper.getHttpServer() + "/downloadthumbImage", item.getUserAvatar());
        Glide.with(mContext)
                .asBitmap()
                .load(imageurl)
                .thumbnail(0.05f)
                .into((ImageView) helper.getView(R.id.userAvatar));
    }
}
