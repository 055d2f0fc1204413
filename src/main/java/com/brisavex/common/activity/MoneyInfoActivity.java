/*
 * Shows the option account's fund details as a list of label/value rows. initData builds the list
 * adapter and calls loadFunctions, which reads the configured query pairs from the "opt_银行资金表"
 * config section and sends a [146,217] or [16,7] request through app.mTradeqqNet, with mainHandler
 * as the reply handler. Replies arrive in onReceiveMessage, which either parses them or sends the
 * other query, depending on mainType and childType. Both parsers rebuild the shared fieldNames map
 * from the same config section, refill the shared descValues list and hand it to the adapter.
 */
package com.brisavex.common.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 资金信息查询
 */
public class MoneyInfoActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = MoneyInfoActivity.class.getSimpleName();

    /**
     * Set by loadFunctions; after its loop these hold the last configured pair, and
     * onReceiveMessage branches on them.
     */
    int mainType;//主功能号
    int childType;//子功能号

    private ListView listView;
    private TextView titleView;//标题
    private TextView backView;//返回

    /**
     * Loaded on first use from app.getTradeCfg() by whichever of loadFunctions or loadFieldNames
     * runs first.
     */
    private MIniFile tradeCfg = null;
    private QuickAdapter<DescValue> adapter;

    /**
     * Read from the skin in initView and applied to both text views of every row, so the colour
     * stays fixed while the activity lives.
     */
    private int textColor;

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        titleView.setText("资金信息详情");

        // Created before loadFunctions sends any query, because the reply handlers call
        // adapter.replaceData.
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

        loadFunctions();
    }

    @Override
    protected void initView() {
        listView = (ListView) findViewById(R.id.lv_money_info);
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);

        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_money_info);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only what == 100 is handled; arg2 and arg1 carry the reply's pair, and obj must be the
        // matching buffer type or the reply is ignored.
        switch (msg.what) {
            case 100:
                if (msg.arg2 == 146 && msg.arg1 == 217) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mdbf = (MDBF) msg.obj;
                        // When [16,7] is the configured pair, a [146,217] reply is not shown; it
                        // triggers the [16,7] query instead, and that reply is parsed below.
                        if (mainType == 16 && childType == 7) {
                            queryMoneyInfoNew();
                        } else {
                            parseLegacyMoneyInfo(mdbf);
                        }
                    }
                }
                else if (msg.arg2 == 16 && msg.arg1 == 7) {
                    if (msg.obj instanceof MDBFNew) {
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        // A [16,7] reply is parsed if either type matches; when the pair is
                        // [146,217] instead, it triggers the [146,217] query.
                        if (mainType == 16 || childType == 7) {
                            parseMoneyInfo(mdbfNew);
                        } else if (mainType == 146 && childType == 217) {
                            queryMoneyInfo();
                        }
                    }
                }
                break;
        }
    }

    /**
     * [16,7]资金信息解析
     *
     * @param mdbfNew
     */
    private void parseMoneyInfo(MDBFNew mdbfNew) {
        // Keys and labels are reread from config on every reply.
        loadFieldNames();
        descValues.clear();

        mdbfNew.moveToFirst();
        int num = mdbfNew.getRecordCount();
        L.i(TAG, "[16,7]--->num:" + num);
        // Rows from all records are appended in record order and, within a record, in config
        // order; for example 2 records and 3 configured keys give at most 6 rows, fewer when some
        // values are empty.
        for (int i = 0; i < num; i++) {
            mdbfNew.seek(i);
            Set<Integer> keys = fieldNames.keySet();
            for (int key : keys) {
                String value = mdbfNew.getString(key);
                // With clientId 63, field 1748 shows the value TradeUtil.getBzj gives for the
                // current record instead of the raw field.
                if (key == 1748 && clientId == 63) {
                    value = TradeUtil.getBzj(mdbfNew);
                }
                // Null or empty values produce no row, so a field absent from the reply is hidden.
                if (!TextUtils.isEmpty(value)) {
                    DescValue descValue = new DescValue();
                    descValue.value = value;
                    descValue.desc = fieldNames.get(key);
                    L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.desc);
                    descValues.add(descValue);
                }
            }
        }
        // Replaces the whole list, so rows from an earlier reply are dropped.
        adapter.replaceData(descValues);
    }

    /**
     * [146,217]资金信息旧解析
     *
     * @param mdbf
     */
    private void parseLegacyMoneyInfo(MDBF mdbf) {
        L.d(TAG,"示例券商资金旧解析");
        loadFieldNames();
        descValues.clear();

        // Same loop as parseMoneyInfo but over the older buffer type and without the clientId 63
        // substitution.
        mdbf.seekFirst();
        int num = mdbf.getRecordCount();
        L.i(TAG, "[146,217]--->num:" + num);
        for (int i = 0; i < num; i++) {
            mdbf.seek(i);
            Set<Integer> keys = fieldNames.keySet();
            for (int key : keys) {
                String value = mdbf.getString(key);
                if (!TextUtils.isEmpty(value)) {
                    DescValue descValue = new DescValue();
                    descValue.value = value;
                    descValue.desc = fieldNames.get(key);
                    L.i(TAG, "key:" + key + " value:" + descValue.value + " desc:" + descValue.desc);
                    descValues.add(descValue);
                }
            }
        }
        adapter.replaceData(descValues);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                // Result code 578 is returned to the caller before closing.
                setResult(578);
                finish();
                break;
        }
    }


    private void loadFunctions() {
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        // "funcnum" gives the count of func1..funcN entries; 0 or a missing key sends nothing.
        // Items 1 and 2 of each comma-separated entry become mainType and childType, and
        // queryByType sends at once, so N entries send N queries.
        int funcNum = tradeCfg.ReadInt("opt_银行资金表", "funcnum", 0);

        for (int i = 0; i < funcNum; i++) {
            String funcNo = "func" + (i + 1);
            String moneyInfoFunc = tradeCfg.ReadString("opt_银行资金表", funcNo, "");
            mainType = STD.getValueInt(moneyInfoFunc, 1, ',');
            childType = STD.getValueInt(moneyInfoFunc, 2, ',');
            L.i(TAG, "mainType:" + mainType + " childType:" + childType);
            queryByType();
        }
    }

    private void queryByType(){
       // Pairs other than [146,217] and [16,7] send nothing.
       if (mainType == 146 && childType == 217) {
            queryMoneyInfo();
        } else if(mainType == 16 && childType == 7){
            queryMoneyInfoNew();
        }
    }

    //[16,7]
    private void queryMoneyInfoNew() {
        L.i(TAG, "个股期权资金查询[146,217]");
        // Both query methods send the account's ZJZH and PassWord and point the network handler at
        // mainHandler so the reply reaches onReceiveMessage; if mTradeqqNet is null nothing is
        // sent and the list stays empty.
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if(app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeQuery7(tradeBaseBean);
        }
    }

    //[146,217]
    private void queryMoneyInfo() {
        L.i(TAG, "个股期权资金查询[146,217]");
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if(app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAccountQuery217(tradeBaseBean);
        }
    }

    /**
     * Configured field key to label; LinkedHashMap keeps config order, and a repeated key keeps
     * its first position but takes the last label.
     */
    private final LinkedHashMap<Integer, String> fieldNames = new LinkedHashMap<>();
    /**
     * Shared by both parsers and cleared at the start of each parse.
     */
    private final List<DescValue> descValues = new ArrayList<>();

    private class DescValue {
        public String value;
        public String desc;
    }

    private void loadFieldNames() {
        if(tradeCfg == null){
            tradeCfg = app.getTradeCfg();
        }
        // Each c1..cN entry is split on ','; item 1 is the label, and item 3 is split again on ':'
        // with its first part parsed as the integer key, so an item 3 of "1748:x" gives key 1748.
        int num = tradeCfg.ReadInt("opt_银行资金表", "cn", 0);
        fieldNames.clear();
        for (int i = 0; i < num; i++) {
            String columnNo = "c" + (i + 1);
            String moneyInfoFiled = tradeCfg.ReadString("opt_银行资金表", columnNo, "");
            String filedName = STD.getValue(moneyInfoFiled, 1, ',');
            String key = STD.getValue(moneyInfoFiled, 3, ',');
            int filedKey = STD.getValueInt(key, 1, ':');
            L.i(TAG, "filedName:" + filedName + " filedKey:" + filedKey);
            fieldNames.put(filedKey, filedName);
        }

        L.d(TAG, "loadMoneyInfoFiled: " + mapToString(fieldNames));
    }

    public static String mapToString(Map<Integer,String> map) {
        StringBuilder sb = new StringBuilder();
        // An empty map yields an empty string; otherwise one "key<TAB>label" line per entry.
        if(map.size() >0) {
            for (int key : map.keySet()) {
                sb.append(key).append("\t");
                sb.append(map.get(key)).append("\n");
            }
        }
        return sb.toString();
    }
}
