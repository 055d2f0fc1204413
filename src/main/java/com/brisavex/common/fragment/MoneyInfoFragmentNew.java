/*
 * Shows the same three-entry fund menu as MoneyInfoFragment, but pageType chooses the destinations
 * instead of the host activity. A pageType of 1 picks MoneyInfoActivity and the qq transfer_type,
 * and 2 picks the stock history route. Any other value takes the remaining branches. Hiding the
 * history entry still depends on the value 50 and on the host class name matching getTradeAccount.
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
import com.brisavex.common.activity.SearchTransferActivity;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;

public class MoneyInfoFragmentNew extends Fragment implements View.OnClickListener {
    /**
     * -1 matches no branch in onClick, so the default destinations are used until injection sets
     * the value.
     */
    public int pageType = -1;
    public int type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_money_info, container, false);
        bindClickListeners(view);
        return view;
    }

    private void bindClickListeners(View view) {
        view.findViewById(R.id.root_money_info).setOnClickListener(this);// 资金信息
        view.findViewById(R.id.root_operator_record).setOnClickListener(this);// 转帐记录
        RelativeLayout mRlHistoryQuery = view.findViewById(R.id.rl_history_query);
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
            if (pageType == 1) {
                intent = new Intent(getActivity(), MoneyInfoActivity.class);
            } else {
                intent = new Intent(getActivity(), MoneyDetailActivity.class);
                intent.putExtra("query_type", "tra_资金信息详情");
                intent.putExtra("is_stock",true);
            }
            startActivity(intent);
        } else if (v.getId() == R.id.root_operator_record) {// 转帐记录
            intent = new Intent(getActivity(), SearchTransferActivity.class);
            if (pageType == 1) {
                intent.putExtra("transfer_type", "transfer_type_qq");
            }
            startActivity(intent);
        } else if (v.getId() == R.id.rl_history_query) {// 历史转账查询
            // No trade service lookup is needed here; any pageType other than 2 opens the options
            // query route.
            Postcard card = ARouter.getInstance().build(pageType == 2 ? "/hsstock/activity/StockHistoryQueryActivity" : "/options/activity/OptionsQueryManageActivity");
            card.withString("query_type", "opt_期权历史转账查询");
            card.navigation();
        }
    }
}
