/*
 * Queries and shows the client's option position limits for one underlying as a list of
 * label/value rows. initData binds the list view and sets a default underlying (code 510050,
 * market 1). initView, which needs the view from initData, then builds the adapter and sends the
 * first request. setType switches the underlying and queries again. Replies come back through
 * dispatchMessage to parseResponse, which rebuilds the row list.
 */
package com.brisavex.common.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.widget.ListView;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.QulimitPositonBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LimitedWarehouseQueryFragment extends BaseFragment {

    private ListView listView;
    private int textColor;

    private List<DescValue> items = new ArrayList<>();
    private QuickAdapter<DescValue> adapter;
    private TypeTmenu typeMenu;
    /**
     * Log tag used by dispatchMessage.
     */
    private String tag2 = LimitedWarehouseQueryFragment.class.getSimpleName();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_limitwarehosequery;
    }

    /**
     * The bundle is only stored as arguments; nothing here reads it back.
     */
    public static LimitedWarehouseQueryFragment newInstance(Bundle bundle) {
        LimitedWarehouseQueryFragment fragment = new LimitedWarehouseQueryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initView() {
        // The title is set only when hosted by OptionsQueryManageActivity.
        if (getActivity() instanceof OptionsQueryManageActivity)
            ((OptionsQueryManageActivity) getActivity()).titleText.setText("客户限仓信息查询");
        // Each row shows a DescValue, with both texts in the skin color read in initData.
        adapter = new QuickAdapter<DescValue>(context, R.layout.ql_item_money_info) {
            @Override
            protected void convert(BaseAdapterHelper helper, DescValue item) {
                helper.setText(R.id.tv_des_info, item.desc);
                helper.setTextColor(R.id.tv_des_info, textColor);
                helper.setText(R.id.tv_value, item.value);
                helper.setTextColor(R.id.tv_value, textColor);
            }
        };
        listView.setAdapter(adapter);
        initBase();
    }


    /**
     * A handler is created if none exists yet and registered on the trade connection, so the reply
     * reaches dispatchMessage. The account ZJZH and PassWord go into the request.
     */
    protected void initBase() {
        if (mainHandler == null) initHandler();
        app.mTradeqqNet.setHandler(mainHandler);
        QulimitPositonBean positionBean = new QulimitPositonBean();
        AccountInfo.BasicInfo basicInfo = app.qqAccountInfo.mBasicInfo;
        positionBean.zjzh = basicInfo.ZJZH;
        positionBean.tradePwd = basicInfo.PassWord;
        // LimitInstrCode is set only for a menu with a non-empty code. Otherwise the request goes
        // out without it.
        if (typeMenu != null && !StringUtils.isEmpty(typeMenu.code)) {
            positionBean.LimitInstrCode = typeMenu.code;
        }
        // The 18 and 8 passed here are the arg2 and arg1 values that dispatchMessage checks for.
        TradeNetProcess.sendQuotaLimit(app.mTradeqqNet, positionBean, 18, 8);
    }

    @Override
    public void initData() {
        listView = (android.widget.ListView) rootView.findViewById(R.id.lv_money_info);
        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        // Default underlying used until setType replaces it.
        typeMenu = new TypeTmenu();
        typeMenu.name = "50ETF";
        typeMenu.code = "510050";
        typeMenu.market = 1;
    }

    /**
     * Old rows are cleared at once, so the list stays empty until the new reply arrives. The
     * adapter check covers a call made before initView.
     */
    public void setType(TypeTmenu typeMenu) {
        this.typeMenu = typeMenu;
        items.clear();
        if (adapter != null) adapter.replaceData(items);
        initBase();
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(tag2, "what:" + msg.what + " arg1:" + msg.arg1 + ",arg2:" + msg.arg2);
        switch (msg.what) {
            case 100://数据返回
                if (msg.obj instanceof MDBFNew) {
                    MDBFNew mResultDatas = (MDBFNew) msg.obj;
                    // Only the reply with arg2 18 and arg1 8 is parsed.
                    if (msg.arg2 == 18 && msg.arg1 == 8) {//限仓查询
                        parseResponse(mResultDatas);
                    }
                }
                break;
        }
    }

    /**
     * Each record can give up to three rows, from field pairs 2178/2179, 2180/2181 and 2182/2183.
     * A pair is added only when both label and value are non-empty, so two full records give six
     * rows. The list is cleared first, so each reply replaces the previous one.
     */
    private void parseResponse(MDBFNew mResultDatas) {
        items.clear();
        int count = mResultDatas.getRecordCount();
        for (int i = 0; i < count; i++) {
            mResultDatas.seek(i);
            String qqzdpcc = mResultDatas.getString(2178);
            String qqzdpccValue = mResultDatas.getString(2179);

            if (!TextUtils.isEmpty(qqzdpcc) && !TextUtils.isEmpty(qqzdpccValue))
                items.add(new DescValue(qqzdpcc, qqzdpccValue));

            String qqzdjcyl = mResultDatas.getString(2180);
            String qqzdjcylValue = mResultDatas.getString(2181);

            if (!TextUtils.isEmpty(qqzdjcyl) && !TextUtils.isEmpty(qqzdjcylValue))
                items.add(new DescValue(qqzdjcyl, qqzdjcylValue));

            String qqzdxdwt = mResultDatas.getString(2182);
            String qqzdxdwtValue = mResultDatas.getString(2183);

            if (!TextUtils.isEmpty(qqzdxdwt) && !TextUtils.isEmpty(qqzdxdwtValue))
                items.add(new DescValue(qqzdxdwt, qqzdxdwtValue));

        }
        adapter.replaceData(items);
    }

    /**
     * Label and value of one list row.
     */
    private static class DescValue {
        public String desc;
        public String value;

        public DescValue(String desc, String value) {
            this.desc = desc;
            this.value = value;
        }
    }
}
