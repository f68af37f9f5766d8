/*
 * Binds each MemberAccount record to one row of the fm_account_item layout, showing its creation
 * time, current money and a remark line.
 */
package com.cyremex.education.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.model.MemberAccount;

import java.util.List;

public class AccountAdapter extends BaseQuickAdapter<MemberAccount, BaseViewHolder> {
    public AccountAdapter(List<MemberAccount> data) {
        super(R.layout.fm_account_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MemberAccount item) {
        helper.setText(R.id.tvproducedata, item.getCreatedTime());
        helper.setText(R.id.tvlastmoney, item.getCurrentMoney());
        // A remark that contains the order-number marker after its first character (indexOf above
        // zero) is shown as the fixed sales-income label. Any other remark is shown as it is after
        // the 备注: prefix.
        helper.setText(R.id.tvremark, String.format("备注:%s", item.getRemark().indexOf("定单号") > 0 ? "商品销售收入" : item.getRemark()));
    }
}
