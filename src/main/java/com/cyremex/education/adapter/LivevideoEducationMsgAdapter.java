/*
 * RecyclerView adapter that shows live-video chat messages, sender name and content, using the
 * compact fm_msg_small_item layout. It holds the caller's list by reference. Items added to that
 * list appear only after the caller calls one of the adapter's notify methods.
 */
package com.cyremex.education.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.education.R;
import com.cyremex.education.model.LivevideoMsg;

import java.util.List;

public class LivevideoEducationMsgAdapter extends RecyclerView.Adapter<LivevideoEducationMsgAdapter.LivevideoMsgViewHolder> {
    public Activity context;
    private List<LivevideoMsg> datas;

    public LivevideoEducationMsgAdapter(Activity context, List<LivevideoMsg> datas) {
        this.context = context;
        this.datas= datas;
    }

    //RecyclerView绘制item项，通过inflater的方式把它加载进来显示
    @Override
    public LivevideoEducationMsgAdapter.LivevideoMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent drops the root element's layout params from the item XML.
        View view = View.inflate(context, R.layout.fm_msg_small_item, null);
        // The holder accepts the activity but does not use it.
        return new LivevideoEducationMsgAdapter.LivevideoMsgViewHolder(view,context);
    }

    //item项绑定到具体的数据
    @Override
    public void onBindViewHolder(LivevideoEducationMsgAdapter.LivevideoMsgViewHolder holder, final int position) {
        // position must be below datas.size(), which getItemCount keeps true once notifications
        // match list changes.
        LivevideoMsg msg = datas.get(position);
        holder.tvsenduname.setText(msg.getSendusername());
        holder.tvsendcontent.setText(msg.getSendContent());
    }

    //获取item总数
    @Override
    public int getItemCount() {
        // Item count is read live from the shared list, so it changes as soon as the caller
        // mutates it.
        return datas.size();
    }

    static class LivevideoMsgViewHolder extends RecyclerView.ViewHolder{
        /**
         * Both views are looked up once per holder and reused on every bind.
         */
        private TextView tvsenduname,tvsendcontent;
        public LivevideoMsgViewHolder(View v,final Activity cac) {
            super(v);
            tvsenduname = (TextView)v.findViewById(R.id.tvsenduname);
            tvsendcontent = (TextView)v.findViewById(R.id.tvsendcontent);
        }
    }


}
