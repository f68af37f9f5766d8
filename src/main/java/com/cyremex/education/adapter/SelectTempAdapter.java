/*
 * Lists template items in the fragment_temp_item layout. When the list binds a row, convert writes
 * the item's id, name and display label into the row's three text views.
 */
package com.cyremex.education.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.model.TempItem;

import java.util.List;

public class SelectTempAdapter extends BaseQuickAdapter<TempItem, BaseViewHolder> {

    public SelectTempAdapter(List<TempItem> data) {
        super(R.layout.fragment_temp_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TempItem item) {
        helper.setText(R.id.itemtempid, item.getId());
        helper.setText(R.id.itemtempname, item.getName());
        helper.setText(R.id.itemtempnameplan, item.getDisplaylable());
    }

}
