/*
 * Shows each Secret as a row with a title and a content text, setting both fields in convert each
 * time the list binds that row.
 */
package com.cyremex.education.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.model.Secret;

import java.util.List;

public class SecretAdapter extends BaseQuickAdapter<Secret, BaseViewHolder> {

    public SecretAdapter(List<Secret> secretList) {
        super(R.layout.fragment_secret_item, secretList);
    }

    @Override
    protected void convert(BaseViewHolder helper, Secret item) {
        helper.setText(R.id.title, String.valueOf(item.getTitle()));
        helper.setText(R.id.content, item.getContent());
    }

}
