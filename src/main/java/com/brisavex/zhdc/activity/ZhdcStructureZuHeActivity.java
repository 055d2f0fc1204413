/*
 * Shows the account's stock positions as a checkable list so the user can pick several rows and
 * open ZhdcSettingActivity with them. On resume it clears the list and selection, sends a
 * positions request and an asset-summary request through the shared app.mTradegpNet with
 * mainHandler, and starts a timer that asks for positions again every 10 seconds until onPause
 * cancels it. Replies come back in onReceiveMessage: position records are read using column
 * numbers the label bar loads from the trade config, and summary records use column numbers read
 * from the same config. The selectedItems map, keyed by row index, is shared by the select-all
 * box, the per-row checkbox listener, updateStockList and the order button.
 */
package com.brisavex.zhdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.zhdc.layout.ZhdcLabeLinearLayout;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;
import com.sellalia.utils.ScreenUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ZhdcStructureZuHeActivity extends BaseActivity {
    private final static String TAG = ZhdcStructureZuHeActivity.class.getSimpleName();
    //资金汇总标题
    public ArrayList<TextView> keyViews=new ArrayList<>();
    //资金汇总数值
    public ArrayList<TextView> valueViews=new ArrayList<>();
    //资金汇总字段编号
    public ArrayList<Integer> summaryColumnIndexes=new ArrayList<>();
    //持仓列表字段编号
    public ArrayList<Integer> columnIndexes=new ArrayList<>();
    /**
     * loadTradeConfig has this bar fill columnIndexes. onReceiveMessage reads positions 0 to 7 of
     * that list, in order, as name, market value, holding, available, cost price, latest price,
     * profit/loss and ratio.
     */
    private ZhdcLabeLinearLayout labelBar;

    private ListView listView;
    private QuickAdapter<PositionInfo> adapter;
    //已选中项目
    private HashMap<Integer,PositionInfo> selectedItems=new HashMap<>();

    private TextView assetsKey,assetsValue,szKey,szValue,ykKey,ykValue;
    private CheckBox selectAllBox;
    /**
     * A new Timer is made on each resume, because a cancelled Timer cannot be scheduled again.
     */
    private Timer refreshTimer;
    /**
     * Built from the latest summary reply. Only its total assets and market value are shown on
     * screen.
     */
    private StockPosition accountSummary;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_structure_zuhe_activity);
    }

    @Override
    protected void initData() {
        loadTradeConfig();
        initListAdapter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic positions requests while the screen is not visible. The null check
        // covers a pause before any timer exists.
        if(refreshTimer!=null) refreshTimer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears rows and selections first, so stale row indexes cannot point at rows from the new
        // reply. The timer's zero delay also sends one more positions request at once.
        resetSelection();
        refreshPositions();
        queryAssetSummary();
        startRefreshTimer();
    }


    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZhdcStructureZuHeActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("构建组合");
        assetsKey=(TextView) findViewById(R.id.tv_assets_key);
        assetsValue=(TextView) findViewById(R.id.tv_assets_value);
        szKey=(TextView) findViewById(R.id.tv_sz_key);
        szValue=(TextView) findViewById(R.id.tv_sz_value);
        ykKey=(TextView) findViewById(R.id.tv_yk_key);
        ykValue=(TextView) findViewById(R.id.tv_yk_value);
        // The order here matters. Config entry i labels keyViews.get(i), and updateSummary reads
        // summary columns 0, 1 and 2 as total assets, profit and market value, which matches
        // assets, profit, market value.
        keyViews.add(assetsKey);
        keyViews.add(ykKey);
        keyViews.add(szKey);
        valueViews.add(assetsValue);
        valueViews.add(ykValue);
        valueViews.add(szValue);
        labelBar=(ZhdcLabeLinearLayout) findViewById(R.id.llyt_add_label_bar);
        listView = (ListView) findViewById(R.id.listview);
        selectAllBox=(CheckBox) findViewById(R.id.checkbox);
    }


    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map is rebuilt from scratch, so after a click it holds exactly the rows now
                // checked, or nothing when the box was cleared.
                selectedItems.clear();
                int index=0;
                // Each row's isSelected follows the select-all box, and checked rows are keyed by
                // their index in list order.
                for (PositionInfo info:adapter.getData()) {
                    info.isSelected=selectAllBox.isChecked();
                    if (info.isSelected) selectedItems.put(index,info);
                    index++;
                }
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows are collected in HashMap iteration order, which is not guaranteed to be
                // list order. Nothing is started when no row is selected.
                ArrayList<PositionInfo> checkedData=new ArrayList<PositionInfo>();
                if (selectedItems.size()>0) {
                    for (Map.Entry<Integer, PositionInfo> entry : selectedItems.entrySet()) {
                        checkedData.add(entry.getValue());
                    }
                    Intent intent=new Intent(ZhdcStructureZuHeActivity.this,ZhdcSettingActivity.class);
                    intent.putExtra("CHI_CANG_DATA",checkedData);
                    startActivity(intent);
                }
            }
        });
    }
    /**
     * Empties the adapter, the selection map and the select-all box together, so the three stay
     * consistent before new data arrives.
     */
    private void resetSelection(){
        adapter.clearData();
        selectedItems.clear();
        selectAllBox.setChecked(false);
    }

    private void loadTradeConfig(){
        ScreenUtils.getScreenWidth(this);
        MIniFile config = app.getTradeCfg();
        // The section's "cn" entry gives the number of summary entries. It defaults to 0, so a
        // missing section leaves the labels unset and summaryColumnIndexes empty. Each entry "c1",
        // "c2" and so on is a comma-separated line: field 1 is the label text and field 2 is the
        // record column to read. More than three entries would overrun keyViews.
        int numberOfKeys = config.ReadInt("opt_构建组合资金", "cn", 0);
        String labelText ;
        int widthPercent;
        for (int i = 0; i < numberOfKeys; i++) {
            String line=config.ReadString("opt_构建组合资金",String.format("c%d",i+1),"");
            labelText= STD.getValue(line,1,',');
            widthPercent=STD.getValueInt(line,2,',');
            keyViews.get(i).setText(labelText);
            summaryColumnIndexes.add(widthPercent);
        }
        labelBar.loadCombinedLabels(config,columnIndexes);
    }

    private void queryAssetSummary(){
        // onReceiveMessage treats what 100, arg1 2, arg2 5 as the summary reply that this request
        // produces.
        app.mTradegpNet.setHandler(mainHandler);
        StockBaseBean baseBean=new StockBaseBean();
        baseBean.zjzh= app.gpAccountInfo.mBasicInfo.ZJZH;
        baseBean.Pwd= app.gpAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendStockBaseWithCode(app.mTradegpNet,baseBean,"1");
    }
    private void startRefreshTimer(){
        refreshTimer=new Timer();
        // The task runs on the timer's background thread. It only sends a request, and the reply
        // is handled in onReceiveMessage. The period is 10*1000 ms, which is 10 s.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                refreshPositions();
                L.d(TAG, "run: send_refresh");
            }
        },0,10*1000);
    }
    public void refreshPositions(){
        // The handler is set again on every call because mTradegpNet is a single object held by
        // the app and shared with other screens.
        app.mTradegpNet.setHandler(mainHandler);// 设置监听
        StockBaseBean baseBean=new StockBaseBean();
        baseBean.zjzh= app.gpAccountInfo.mBasicInfo.ZJZH;
        baseBean.Pwd= app.gpAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendStockBaseRequest(app.mTradegpNet,baseBean);
    }

    private void initListAdapter() {
        adapter=new QuickAdapter<PositionInfo>(ZhdcStructureZuHeActivity.this,R.layout.trade_zhdc_structure_zuhe_item) {
            @Override
            protected void convert(BaseAdapterHelper helper, PositionInfo item) {
                CheckBox chk=(CheckBox) helper.getView(R.id.checkbox);
                chk.setOnClickListener(new MyCheckBoxOnClickListener(item,helper.getPosition()));
                int color=getResources().getColor(R.color.text_blue);
                int pAndmColor=getResources().getColor(R.color.permanent_geranium_lake);
                // Every cell in the row takes one color: blue when the profit text contains a
                // minus sign, otherwise the lake color.
                if(item.totalloss.indexOf("-")!=-1) {
                    // 区分颜色
                    pAndmColor= getResources().getColor(R.color.text_blue);
                }

                //合约
                helper.setText(R.id.tv_heyue_value,valueOrZero(item.hyName));
                helper.setTextColor(R.id.tv_heyue_value,pAndmColor);
                //市值
                helper.setText(R.id.tv_shiZhi,valueOrZero(item.cjsz));
                helper.setTextColor(R.id.tv_shiZhi,pAndmColor);
                //持仓
                helper.setText(R.id.tv_chicang_value,String.valueOf(item.HaveNum));
                helper.setTextColor(R.id.tv_chicang_value,pAndmColor);
                //可用
                helper.setText(R.id.tv_keyong_value,String.valueOf(item.Balance));
                helper.setTextColor(R.id.tv_keyong_value,pAndmColor);
                //可用
                helper.setText(R.id.tv_keyong_value,String.valueOf(item.Balance));
                helper.setTextColor(R.id.tv_keyong_value,pAndmColor);
                //均价
                helper.setText(R.id.tv_junjia_value,valueOrZero(item.CBJ));
                helper.setTextColor(R.id.tv_junjia_value,pAndmColor);
                //现价
                helper.setText(R.id.tv_xianjia_value,valueOrZero(item.xj));
                helper.setTextColor(R.id.tv_xianjia_value,pAndmColor);
                //现价
                helper.setText(R.id.tv_xianjia_value,valueOrZero(item.xj));
                helper.setTextColor(R.id.tv_xianjia_value,pAndmColor);
                //盈亏
                helper.setText(R.id.tv_yk_value,valueOrZero(item.totalloss));
                helper.setTextColor(R.id.tv_yk_value,pAndmColor);
                //比例
                helper.setText(R.id.tv_bl_value,valueOrZero(item.totallbl));
                helper.setTextColor(R.id.tv_bl_value,pAndmColor);

                chk.setChecked(item.isSelected);
            }
        };

        listView.setAdapter(adapter);
    }
    /**
     * Returns "0" for null, empty or whitespace-only text, so "  " gives "0". Any other value is
     * returned untrimmed, so " 1.2 " stays as it is.
     */
    public String valueOrZero(String value){
        if(TextUtils.isEmpty(value)||TextUtils.isEmpty(value.trim())||TextUtils.isEmpty(value)){
            return "0";
        }else
            return value;
    }
    /**
     * Rebuilds a PositionInfo for each position. It adds up the profit column into the total shown
     * in ykValue, then swaps the adapter's data.
     */
    public void updateStockList(List<StockPosition> positions){
        ArrayList<PositionInfo> datas=new ArrayList<PositionInfo>();
        double yingkui=0;
        for(int i=0;i<positions.size();i++) {
            PositionInfo info = new PositionInfo();
            // Keeps the checked state when rows are refreshed. The new object replaces the stored
            // one under the same index, so later toggles and the order button use fresh data.
            // Replacing the value of an existing key is not a structural change, so the loop over
            // entrySet does not fail.
            for (Map.Entry<Integer, PositionInfo>  entry : selectedItems.entrySet()) {
                if(entry.getKey()==i){
                    //重新刷新数据，需要保留选中状态
                    info.isSelected=entry.getValue().isSelected;
                    selectedItems.put(i,info);
                }
            }
            info.cjsz=positions.get(i).cjsz;
            info.hyName=positions.get(i).Name;
            info.totalloss=positions.get(i).totalloss;
            info.totallbl=positions.get(i).totallbl;
            info.HaveNum=positions.get(i).HaveNum;
            info.Balance=positions.get(i).Kyye;
            info.xj=positions.get(i).Zxj;
            info.CBJ=positions.get(i).Cbj;
            info.hydm=positions.get(i).Zqdm;
            info.tradeMarket=positions.get(i).Scdm;
            datas.add(info);
            try{
                double tempY=0;
                // Profit text such as "-12.50" splits into "" and "12.50", and the second part is
                // negated to give -12.5. Text without a minus sign is parsed directly. Text that
                // cannot be parsed is logged and left out of the total.
                if(info.totalloss.contains("-")){
                    String[] val=info.totalloss.split("-");
                    tempY=-new BigDecimal(val[1]).doubleValue();

                }else{
                    tempY= new BigDecimal(info.totalloss).doubleValue();;
                }
                yingkui+=tempY;
            }catch(Exception e){
                L.e(e.getMessage());
            }

        }
        //总盈亏
        ykValue.setText(String.format("%.2f",yingkui));

        // Drops selections whose row no longer exists. For example, when the list shrinks from 5
        // rows to 3, keys 3 and 4 are removed. Iterator.remove avoids a
        // ConcurrentModificationException.
        Iterator<Integer> it=selectedItems.keySet().iterator();
        while (it.hasNext()) {
            if (it.next()>=positions.size()) it.remove();
        }

        adapter.clearData();
        adapter.addData(datas);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // what 102 and 106 carry a text message to toast. what 100 carries a result record set,
        // told apart by arg1 and arg2.
        switch (msg.what) {
            case 102:
            case 106:
                showToast( msg.obj + "");
                break;
            case 100:
                L.i(TAG,"what:"+msg.what+" arg1:"+msg.arg1);
                switch (msg.arg1) {
                    case 2:
                        switch (msg.arg2) {
                            case 5:
                                MDBFNew  bfResult1 = (MDBFNew) msg.obj;
                                updateSummary(bfResult1);
                                break;
                        }
                        break;
                    case 1:
                        switch (msg.arg2) {
                            case 5:
                                MDBFNew bfResult = (MDBFNew) msg.obj;
                                if(bfResult!=null) {
                                    // For each record, seek selects the row. Columns 148, 263, 22
                                    // and 183 are fixed, and the rest come from columnIndexes.
                                    // Each configured read has its own try block, so a missing
                                    // index leaves only that field at its default.
                                    int sum = bfResult.getRecordCount();
                                    List<StockPosition> positions = new ArrayList<>();
                                    for (int i = 0; i < sum; i++) {
                                        StockPosition dict = new StockPosition();
                                        bfResult.seek(i);
                                        dict.Account = bfResult.getString(148);
                                        dict.Ccjj = bfResult.getString(263);
                                        dict.Scdm = bfResult.getInt(22);
                                        dict.Zqdm = bfResult.getString(183);
                                        try {
                                            dict.Name = bfResult.getString(columnIndexes.get(0));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                        try {
                                            dict.cjsz = bfResult.getString(columnIndexes.get(1));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                        try {
                                            dict.HaveNum = bfResult.getInt(columnIndexes.get(2));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                        try {
                                            dict.Kyye = bfResult.getInt(columnIndexes.get(3));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                        try {
                                            dict.Cbj =  bfResult.getString(columnIndexes.get(4));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                        try {
                                            dict.Zxj =  bfResult.getString(columnIndexes.get(5));
                                            // A record goes into the list only if reading column 5
                                            // succeeds. Profit and ratio are still set afterwards
                                            // on the same object, because the list holds it by
                                            // reference.
                                            positions.add(dict);
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                        //盈亏
                                        try {
                                            dict.totalloss=bfResult.getString(columnIndexes.get(6));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                        //比例
                                        try {
                                            dict.totallbl=bfResult.getString(columnIndexes.get(7));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }
                                    // app.lstStock is replaced only when a result arrived. An
                                    // empty list skips updateStockList, so the rows and profit
                                    // total already on screen stay as they are.
                                    app.lstStock=positions;
                                }
                                if (app.lstStock.size()>0){
                                    updateStockList(app.lstStock);
                                }
                                break;
                        }

                        break;
                }
        }
    }

    /**
     * summaryColumnIndexes needs at least three entries, or get throws. The profit shown on screen
     * comes from the row total in updateStockList, not from zyk.
     */
    private void updateSummary(MDBFNew  bfResult) {
        accountSummary = new StockPosition();
        accountSummary.zzc=bfResult.getString(summaryColumnIndexes.get(0));
        accountSummary.zyk=bfResult.getString(summaryColumnIndexes.get(1));
        accountSummary.zsz=bfResult.getString(summaryColumnIndexes.get(2));
        assetsValue.setText(accountSummary.zzc);
        szValue.setText(accountSummary.zsz);
    }
    /**
     * Keeps one row's flag and its selectedItems entry in step, then recounts the selected rows to
     * set the select-all box. It is checked only when every row is selected: with 3 rows and 2
     * selected it stays clear, and checking the third sets it.
     */
    private class MyCheckBoxOnClickListener implements View.OnClickListener {
        private PositionInfo info;
        private int position;

        public MyCheckBoxOnClickListener(PositionInfo item, int position) {
            this.info = item;
            this.position = position;
            this.position =position;
        }

        @Override
        public void onClick(View v) {
            CheckBox chk = (CheckBox) v;
            // The flag is written to the shared PositionInfo, so the next bind in convert shows
            // the same state.
            info.isSelected = chk.isChecked();

            if (chk.isChecked()) {
                selectedItems.put(position, info);
            } else {
                selectedItems.remove(position);
            }
            List<PositionInfo> infos = adapter.getData();
            int selectCount = 0;
            for (PositionInfo subInfo : infos) {
                if (subInfo.isSelected) {
                    selectCount++;
                }
            }
            if (selectCount == infos.size()) {
                selectAllBox.setChecked(true);
            } else {
                selectAllBox.setChecked(false);
            }
            adapter.notifyDataSetChanged();
        }
    }
}
