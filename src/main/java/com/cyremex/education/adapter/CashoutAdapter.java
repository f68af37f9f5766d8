/*
 * Binds each Cashout record to one fm_cashout_item row, showing its time and amount and a status
 * line built from the numeric status.
 */
package com.cyremex.education.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cyremex.education.R;
import com.cyremex.education.fragment.Cashout;

import java.util.List;

public class CashoutAdapter extends BaseQuickAdapter<Cashout,BaseViewHolder> {
    public CashoutAdapter(List<Cashout> data) {
        super(R.layout.fm_cashout_item,data);
    }
    @Override
    protected void convert(BaseViewHolder helper, Cashout item) {
        helper.setText(R.id.tvproducedata,item.getCreatedTime());
        helper.setText(R.id.tvlastmoney,item.getCurrentMoney());
        int status=item.getStatus();
        String cstate="状态:";
        // Status 2, 1 and 0 map to completed, awaiting payment and pending review. Any other
        // value, such as 5, matches no case and leaves only the bare 状态: prefix.
        switch (status){
            case 2:
                cstate+="完成";
                break;
            case 1:
                cstate+="等待打款";
                break;
            case 0:
                cstate+="待审核";
                break;
        }
        helper.setText(R.id.tvremark,cstate);
    }
}
