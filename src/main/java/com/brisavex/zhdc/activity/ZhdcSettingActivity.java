/*
 * A settings screen lets the user configure a combined hedge. Option lists from the "组合对冲" section
 * of the trade config are loaded into parallel name and code arrays. Each row's TextView shows the
 * first name and keeps the matching code in its tag. Tapping a row opens an action sheet that
 * updates that text and tag. The settings button reads every tag, together with the position list
 * passed in the intent, into a ZhdcBean and starts the trade screen picked by the checked box.
 * viewMap must be filled by initView before initData loads the options, or no defaults get shown.
 */
package com.brisavex.zhdc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnOperItemClickL;
import com.flyco.dialog.widget.ActionSheetDialog;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.options.R;
import com.sellalia.utils.FlycoDialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ZhdcSettingActivity extends BaseActivity {


    private TextView totalValueView;
    private LinearLayout underlyingLayout;
    private TextView underlyingView;

    private LinearLayout cycleLayout;
    private TextView cycleView;

    private LinearLayout timeRangeLayout;
    private TextView timeRangeView;

    private LinearLayout weightedYieldLayout;
    private TextView weightedYieldView;
    private LinearLayout betaLayout;
    private TextView betaView;

    private CheckBox tradeCheckBox;
    private CheckBox ktCheckBox;

    private LinearLayout hedgeValueLayout;
    private TextView hedgeValueView;

    private ActionSheetDialog actionSheetDialog;

    public ArrayList<PositionInfo>positionList;

    /**
     * Keyed by config key such as "c2"; for each key the names and codes arrays have equal length
     * and share indexes.
     */
    private Map<String, String[]> valueCodeMap = new HashMap<>();
    private Map<String, String[]> valueNameMap = new HashMap<>();
    private Map<String, TextView> viewMap = new HashMap<>();

    /**
     * Each config value must contain text after a colon, made of "name,code" items joined by "|".
     * For example "x:A,1|B,2" gives names [A, B] and codes [1, 2]. A value lacking the colon or a
     * comma makes split indexing throw.
     */
    private void loadHedgeOptions() {
        MIniFile mFile = app.getTradeCfg();
        int optionsCount = mFile.ReadInt("组合对冲", "cn", 0);

        // Keys run from c2 to c{cn}, so c1 is never read; a cn of 8 reads c2 through c8, and a cn
        // of 0 or 1 reads nothing.
        for (int i = 1; i < optionsCount; i++) {
            String key = String.format("c%d", i+1);
            String value = mFile.ReadString("组合对冲", key, "");

            // 取冒号后的部分，按 | 分项，每项为 名称,代码
            String valueArray[] = value.split(":")[1].split("\\|");
            String names[] = new String[valueArray.length];
            String values[] = new String[valueArray.length];
            for (int j = 0; j < valueArray.length; j++) {
                String[] nameAndCode = valueArray[j].split(",");
                names[j] = nameAndCode[0];
                values[j] = nameAndCode[1];
            }
            // Keys with no registered view, such as c7, are still stored in the maps but are never
            // shown or used by the click handler.
            TextView view = viewMap.get(key);
            if (view != null) {
                view.setTag(values[0]);
                view.setText(names[0]);
            }
            valueNameMap.put(key, names);
            valueCodeMap.put(key, values);
        }

    }


    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.trade_zhdc_setting_activity);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("对冲设置");

        totalValueView = (TextView) findViewById(R.id.tv_zhsz_value);
        underlyingLayout = (LinearLayout) findViewById(R.id.llyt_click_bdsp);
        underlyingView = (TextView) findViewById(R.id.tv_bdsp_value);
        underlyingLayout.setOnClickListener(itemClickListener);

        cycleLayout = (LinearLayout) findViewById(R.id.llyt_click_jszq);
        cycleView = (TextView) findViewById(R.id.tv_jszq_value);
        cycleLayout.setOnClickListener(itemClickListener);

        timeRangeLayout = (LinearLayout) findViewById(R.id.llyt_click_sjfw);
        timeRangeView = (TextView) findViewById(R.id.tv_sjfw_value);
        timeRangeLayout.setOnClickListener(itemClickListener);

        weightedYieldLayout = (LinearLayout) findViewById(R.id.llyt_click_jqsyl);
        weightedYieldView = (TextView) findViewById(R.id.tv_jqsyl_value);
        weightedYieldLayout.setOnClickListener(itemClickListener);

        betaLayout = (LinearLayout) findViewById(R.id.llyt_click_bata);
        betaView = (TextView) findViewById(R.id.tv_bata_value);
        betaLayout.setOnClickListener(itemClickListener);

        tradeCheckBox = (CheckBox) findViewById(R.id.cb_rg);
        ktCheckBox = (CheckBox) findViewById(R.id.cb_kt);

        tradeCheckBox.setOnClickListener(itemClickListener);
        ktCheckBox.setOnClickListener(itemClickListener);

        hedgeValueLayout = (LinearLayout) findViewById(R.id.llyt_click_dcsz);
        hedgeValueView = (TextView) findViewById(R.id.tv_dcsz_value);
        hedgeValueLayout.setOnClickListener(itemClickListener);

        ((Button) findViewById(R.id.btn_click_dc_settings)).setOnClickListener(itemClickListener);

        // Binds config keys to the views whose text and tag loadHedgeOptions and showOptionDialog
        // update.
        viewMap.put("c2", underlyingView);
        viewMap.put("c3", cycleView);
        viewMap.put("c4", timeRangeView);
        viewMap.put("c5", weightedYieldView);
        viewMap.put("c6", betaView);
        viewMap.put("c8", hedgeValueView);
    }

    /**
     * One listener serves every row, both checkboxes and the settings button, and branches on the
     * clicked view's id.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.llyt_click_bdsp) {
                showOptionDialog(ZhdcSettingActivity.this.underlyingView, "标的商品", valueNameMap.get("c2"), valueCodeMap.get("c2"));
            } else if (id == R.id.llyt_click_jszq) {
                showOptionDialog(ZhdcSettingActivity.this.cycleView, "计算周期", valueNameMap.get("c3"), valueCodeMap.get("c3"));
            } else if (id == R.id.llyt_click_sjfw) {
                showOptionDialog(ZhdcSettingActivity.this.timeRangeView, "时间范围", valueNameMap.get("c4"), valueCodeMap.get("c4"));

            } else if (id == R.id.llyt_click_jqsyl) {
                showOptionDialog(ZhdcSettingActivity.this.weightedYieldView, "加权收益率", valueNameMap.get("c5"), valueCodeMap.get("c5"));
            } else if (id == R.id.llyt_click_bata) {
                showOptionDialog(ZhdcSettingActivity.this.betaView, "Bata取值", valueNameMap.get("c6"), valueCodeMap.get("c6"));

            } else if (id == R.id.llyt_click_dcsz) {
                showOptionDialog(ZhdcSettingActivity.this.hedgeValueView, "对冲市值", valueNameMap.get("c8"), valueCodeMap.get("c8"));

            } else if (id == R.id.btn_click_dc_settings) {
                // Every tag read below must already hold a numeric string from loadHedgeOptions or
                // the dialog. It must also fit its target type: the cycle and yield codes must lie
                // within -128..127 and the time range within short range. Otherwise the valueOf
                // calls throw.
                ZhdcBean zhdcBean = new ZhdcBean();

                zhdcBean.shiZhi = totalValueView.getText().toString();
                zhdcBean.zsdm = (String) underlyingView.getTag();
                zhdcBean.kLineCycle = Byte.valueOf((String) cycleView.getTag());
                zhdcBean.cycleTime = Short.valueOf((String) timeRangeView.getTag());

                zhdcBean.shyTpe = Byte.valueOf((String) weightedYieldView.getTag());

                zhdcBean.shiZhiCode = (String) hedgeValueView.getTag();
                zhdcBean.mListPositionInfo=positionList;
                // The position count is narrowed to short, so the positions must come from the
                // intent extra and number at most 32767.
                zhdcBean.gpQuantity=(short) positionList.size();
                zhdcBean.bataType=Integer.valueOf((String) betaView.getTag());

                // The checkbox handlers below keep at most one box checked after user clicks, so
                // normally one trade screen opens. None opens when neither box is checked.
                if (tradeCheckBox.isChecked()) {
                    Intent intent = new Intent(ZhdcSettingActivity.this, ZhdcTradeRenGuActivity.class);
                    // The bean travels under the extra key "1" in either branch.
                    intent.putExtra("1", zhdcBean);
                    startActivity(intent);
                }
                if (ktCheckBox.isChecked()) {
                    Intent intent=new Intent(ZhdcSettingActivity.this, ZhdcTradeKTActivity.class);
                    intent.putExtra("1",zhdcBean);
                    startActivity(intent);
                }
            } else if (id == R.id.cb_rg) {
                // Checking one box clears the other, which keeps the two trade paths mutually
                // exclusive.
                if(tradeCheckBox.isChecked()){
                    ktCheckBox.setChecked(false);
                }

            } else if (id == R.id.cb_kt) {
                if(ktCheckBox.isChecked()){
                    tradeCheckBox.setChecked(false);
                }

            }
        }
    };

    @Override
    protected void initData() {
        loadHedgeOptions();

        try {
            // A missing extra or a wrong type throws inside this try. The error is only logged,
            // positionList may stay null, and the total view keeps its layout text.
            positionList= (ArrayList<PositionInfo>) getIntent().getSerializableExtra("CHI_CANG_DATA");
            double totalValue=0;//总市值
            for(PositionInfo info:positionList){
                double temp=0;
                // A null or unparsable cjsz counts as 0. For example "100.5" and "abc" sum to
                // 100.5, shown as "100.500".
                try{ temp= Double.valueOf(info.cjsz);}catch (Exception e){}
                totalValue=totalValue+temp;
            }
            // Formats with three decimals using the default locale.
            totalValueView.setText(String.format("%.3f",totalValue));
        } catch (Exception e) {
            L.e(e.getMessage());
        }


    }

    @Override
    protected void initListener() {

    }


    @Override
    public void onReceiveMessage(Message msg) {
        // Only message 102 has an effect, closing the progress dialog; 100 is accepted and
        // ignored.
        switch (msg.what) {
            case 100:
                break;

            case 102:
                dismissProgressDialog();
                break;
        }
    }

    @Override
    protected void initParams() {

    }

    /**
     * The dialog is kept in a field so the item listener can dismiss it; each call replaces the
     * previous one. name and values must come from the same config key so that a picked position
     * indexes both.
     */
    private void showOptionDialog(final TextView view, String title, final String[] name, final String[] values) {
        actionSheetDialog = new FlycoDialogUtils.Builder().setTitle(title).setItems(name).setContext(this).setTitleTextSize(16).build().createActionSheetDialog();

        actionSheetDialog.setOnOperItemClickL(new OnOperItemClickL() {
            @Override
            public void onOperItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // Text and tag are updated together; the tag is what the settings button later
                // reads.
                view.setText(name[position]);
                view.setTag(values[position]);
                actionSheetDialog.dismiss();
            }
        });
        actionSheetDialog.show();
    }


}
