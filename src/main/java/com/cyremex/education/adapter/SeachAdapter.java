/*
 * Binds a list of search parameters to rows of the search_item layout. BaseQuickAdapter inflates
 * each row and calls convert for it, which writes the parameter's value into the row's single text
 * view.
 */
package com.cyremex.education.adapter;

import android.widget.AdapterView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.model.SeahParamter;

import java.util.List;

public class SeachAdapter extends BaseQuickAdapter<SeahParamter, BaseViewHolder> {

    public SeachAdapter(List<SeahParamter> data) {
        super(R.layout.search_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SeahParamter item) {
        helper.setText(R.id.tvSearchVal, item.getPval());
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener){
    }

}
