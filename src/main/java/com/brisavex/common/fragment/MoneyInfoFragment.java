/*
 * Shows a fund menu of three entries, and each entry opens a different screen depending on the
 * host activity. Inside QQTransferActivity, the info entry opens MoneyInfoActivity and the record
 * entry adds a qq transfer_type. Any other host gets MoneyDetailActivity with the detail query
 * type and is_stock set. The history entry routes through ARouter: to the stock history page when
 * the host's class name equals the trade service's getTradeAccount, otherwise to the options query
 * page.
 */
package com.brisavex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.activity.MoneyInfoActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.common.activity.SearchTransferActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;

public class MoneyInfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled from the type argument by MoneyInfoFragment$$ARouter$$Autowired.
     */
    public int type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_info, container, false);
        bindClickListeners(view);
        return view;
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.root_money_info).setOnClickListener(this);// 资金信息
        view.findViewById(R.id.root_operator_record).setOnClickListener(this);// 转帐记录
        RelativeLayout mRlHistoryQuery= view.findViewById(R.id.rl_history_query);
        //券商ID为50且在股票交易页面时隐藏历史查询
        if(QlMobileApp.getInstance().getQSIDFromMIniFile() == 50) {
            if(ARouterUtils.getHSstockTradeService() != null && getActivity().getClass().getName().equals(ARouterUtils.getHSstockTradeService().getTradeAccount())){
                mRlHistoryQuery.setVisibility(View.GONE);
            }
        }
        mRlHistoryQuery.setOnClickListener(this);//历史查询
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.root_money_info) {// 资金信息
            if (getActivity() instanceof QQTransferActivity) {
                intent = new Intent(getActivity(), MoneyInfoActivity.class);
                startActivity(intent);
            } else {
                intent = new Intent(getActivity(), MoneyDetailActivity.class);
                intent.putExtra("query_type", "tra_资金信息详情");
                intent.putExtra("is_stock",true);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.root_operator_record) {// 转帐记录
            intent = new Intent(getActivity(), SearchTransferActivity.class);
            if (getActivity() instanceof QQTransferActivity) {
                intent.putExtra("transfer_type", "transfer_type_qq");
            }
            startActivity(intent);
        } else if (v.getId() == R.id.rl_history_query) {// 历史转账查询
            // Without a trade service no route is built, so the tap does nothing; the same
            // class-name comparison as in bindClickListeners picks the route.
            if (ARouterUtils.getHSstockTradeService() != null) {
                Postcard card = ARouter.getInstance().build(getActivity().getClass().getName().equals(ARouterUtils.getHSstockTradeService().getTradeAccount()) ? "/hsstock/activity/StockHistoryQueryActivity" : "/options/activity/OptionsQueryManageActivity");
                card.withString("query_type", "opt_期权历史转账查询");
                card.navigation();
            }
        }
    }
}
