/*
 * Query menu that lists two rows, same-day and historical transfer records, each inflated from
 * ql_item_trade into ll_content. Tapping a row routes to the options query screen with a
 * query_type string that names the list.
 */
package com.brisavex.common.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.common.base.BaseFragment;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;

/**
 * 查询流水
 */
public class IntroductoryMoneyDetailFragment extends BaseFragment {
    private LinearLayout contentLayout;
    private final String[] itemTitles = new String[]{"当日调拨流水","历史调拨流水"};

    public static IntroductoryMoneyDetailFragment initBase(){
        return new IntroductoryMoneyDetailFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_introductory_money_detail;
    }

    @Override
    public void initData() {
        contentLayout = rootView.findViewById(R.id.ll_content);

        // position counts rows in itemTitles order, so row 0 is same-day and row 1 is historical,
        // matching the cases in MyOnClickListener.
        int position = 0;
        for(String itemTitle:itemTitles){
            View itemView = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            TextView titleView = itemView.findViewById(R.id.tv_name);
            titleView.setText(itemTitle);

            itemView.findViewById(R.id.rl_item).setOnClickListener(new MyOnClickListener(position, context));

            contentLayout.addView(itemView);
            position++;
        }
    }

    @Override
    public void initView() {

    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    /**
     * Holds the row index fixed at creation; a position other than 0 or 1 does nothing on click.
     */
    static class MyOnClickListener implements View.OnClickListener{
        private final int position;
        private Context context;

        public MyOnClickListener(int position, Context context){
            this.position = position;
            this.context = context;
        }

        @Override
        public void onClick(View view) {
            switch(position){
                case 0:
                    Bundle bundle1 = new Bundle();
                    // query_type is the row title prefixed with opt_.
                    bundle1.putString("query_type", "opt_当日调拨流水");
                    ARouterUtils.navigateWithBundle("/options/activity/OptionsQueryManageActivity", bundle1, context);
                    break;
                case 1:
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("query_type", "opt_历史调拨流水");
                    ARouterUtils.navigateWithBundle("/options/activity/OptionsQueryManageActivity", bundle2, context);
                    break;
            }
        }
    }
}
