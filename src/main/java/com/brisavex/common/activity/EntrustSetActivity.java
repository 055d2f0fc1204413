/*
 * Edits the order-entry defaults kept in app.spUtils: price type, opening and step quantities,
 * limit and market split counts, split interval, the confirmation and risk switches, position
 * filter and login time. initData reads each key into its label or switch. When a key is empty it
 * falls back to a string resource or a literal, and writes some of those fallbacks back to the
 * store. Switch changes and accepted dialog inputs are stored the moment they happen, with no
 * separate save step. Price, position filter and login time are edited in child activities;
 * onActivityResult only refreshes the matching label.
 */
package com.brisavex.common.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.main.activity.DefalutPriceActivity;
import com.sellalia.main.activity.DefaultLoginTimeActivity;
import com.sellalia.main.activity.DefaultPositionFilterActivity;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import io.reactivex.Flowable;

/**
 * 委托设置
 */
@SuppressLint("UseSwitchCompatOrMaterialCode")
public class EntrustSetActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView titleView; //标题

    /**
     * Labels for the stored split counts; showNumberDialog looks each one up by its view id and
     * uses it as both the prefill source and the update target.
     */
    private TextView xjDivideView, xjDivideHushiView, xjDivideShengshiView, sjDivideView;//期权限价拆单张数,沪市期权限价拆单张数,深市期权限价拆单张数,期权市价拆单张数

    private RelativeLayout defaultPriceLayout, addDefaultNumberLayout;
    private TextView priceView, numberView, addNumberView, splitTimeView;//默认对手价, 默认开仓张数, 默认下单增减数量, 默认拆单时间
    private Switch orderConfirmSwitch; //下单确认开关
    private Switch riskRemindSwitch; //风险提示开关
    private Switch xjDefaultDivideSwitch; //限价开关
    private Switch sjDefaultDivideSwitch; //市价开关
    private TextView positionFilterView; //仓位筛选条件
    private TextView loginTimeView; //登录设置分钟

    /**
     * Mirrors of the stored switch values; initData and onCheckedChanged overwrite them, so these
     * initial values are not what the screen ends up showing.
     */
    private boolean orderConfirm = true;
    private boolean xjDivideEnabled = false;
    private boolean riskRemind = false;
    private boolean sjDivideEnabled = false;
    /**
     * Default for both split switches when their keys have never been written; initData sets it
     * true only for brokers that BrokersUtil reports.
     */
    private boolean chaidanSwitchOpen = false;

    /**
     * Initialised at construction because initLayoutVisibility, called from setContentLayout,
     * already reads app.mConfigInfo.
     */
    private QlMobileApp app = QlMobileApp.getInstance();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_entrust_set);
        initLayoutVisibility();
    }

    @Override
    protected void initView() {

        titleView = (TextView) findViewById(R.id.tv_title);

        defaultPriceLayout = findViewById(R.id.rl_defaultPrice);
        // The default-price row is visible only when the config enables it; its click listener is
        // still attached in initListener, but a GONE row cannot be tapped.
        defaultPriceLayout.setVisibility(app.mConfigInfo.isEntrustDefaultPrice() ? View.VISIBLE : View.GONE);
        priceView = findViewById(R.id.tv_dPrice);

        numberView = findViewById(R.id.tv_num);

        addDefaultNumberLayout = (RelativeLayout) findViewById(R.id.rl_add_defaultNumber);
        addDefaultNumberLayout.setVisibility(app.mConfigInfo.isShowSetAddEntrustNum() ? View.VISIBLE : View.GONE);
        addNumberView = findViewById(R.id.tv_add_num);

        orderConfirmSwitch = findViewById(R.id.order_switch);
        riskRemindSwitch = findViewById(R.id.risk_switch);
        splitTimeView = (TextView) findViewById(R.id.tv_defaultTime);

        xjDefaultDivideSwitch = (Switch) findViewById(R.id.xj_defaultDivide_switch);
        xjDivideView = (TextView) findViewById(R.id.tv_xj_Dividenum);
        xjDivideHushiView = (TextView) findViewById(R.id.tv_xj_Dividenum_Hushi);
        xjDivideShengshiView = (TextView) findViewById(R.id.tv_xj_Dividenum_Shengshi);

        sjDefaultDivideSwitch = (Switch) findViewById(R.id.sj_defaultDivide_switch);
        sjDivideView = (TextView) findViewById(R.id.tv_sj_defaultDividenum);

        positionFilterView = (TextView) findViewById(R.id.tv_positionFilterConditions);
        loginTimeView = findViewById(R.id.tv_setting_time);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tv_back).setOnClickListener(view -> finish());

        // All rows share onClick, which dispatches on the clicked view id; the four switches
        // likewise share onCheckedChanged.
        defaultPriceLayout.setOnClickListener(this);
        findViewById(R.id.rl_defaultNumber).setOnClickListener(this);
        addDefaultNumberLayout.setOnClickListener(this);
        findViewById(R.id.rl_defaultTime).setOnClickListener(this);

        findViewById(R.id.rl_xj_defaultDivideNum).setOnClickListener(this);
        findViewById(R.id.rl_xj_defaultDivideNum_Hushi).setOnClickListener(this);
        findViewById(R.id.rl_xj_defaultDivideNum_Shengshi).setOnClickListener(this);
        findViewById(R.id.rl_sj_defaultDivideNum).setOnClickListener(this);

        findViewById(R.id.rl_positionFilterConditions).setOnClickListener(this);
        findViewById(R.id.rl_setting_login_time).setOnClickListener(this);

        orderConfirmSwitch.setOnCheckedChangeListener(this);
        riskRemindSwitch.setOnCheckedChangeListener(this);
        xjDefaultDivideSwitch.setOnCheckedChangeListener(this);
        sjDefaultDivideSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initData() {

        titleView.setText("委托设置");

        app = QlMobileApp.getInstance();

        // A stored 最新价 is rewritten as 挂单价 both on screen and in the store, so later reads return
        // the new label directly; an empty value only shows 对手价 and stores nothing.
        String dPrice = app.spUtils.getString("dp_name");
        if (TextUtils.isEmpty(dPrice)) {
            dPrice = "对手价"; // 默认对手价
        } else if (TextUtils.equals(dPrice , "最新价")){
            dPrice = "挂单价"; // 最新价 改为挂单价
            app.spUtils.putString("dp_name", dPrice);
        }
        priceView.setText(dPrice);

        String sDefaultNumber = app.spUtils.getString("dp_number");
        if (TextUtils.isEmpty(sDefaultNumber)) {
            sDefaultNumber = getString(R.string.txt_default_kc_number);
        }
        numberView.setText(sDefaultNumber);

        String sAddNumber = app.spUtils.getString("dp_add_number");
        if (TextUtils.isEmpty(sAddNumber)) {
            sAddNumber = getString(R.string.txt_default_add_kc_number);
        }
        addNumberView.setText(sAddNumber);

        // Both switches default to on when their keys are absent.
        orderConfirm = app.spUtils.getBoolean("is_order_confirm", true);
        orderConfirmSwitch.setChecked(orderConfirm);

        riskRemind = app.spUtils.getBoolean("is_risk_remind", true);
        riskRemindSwitch.setChecked(riskRemind);

        // The fallback interval is a string resource parsed as int; a stored dp_time, written only
        // by showSplitIntervalDialog, takes precedence.
        int defTime = Integer.parseInt(getString(R.string.txt_split_interval_time));
        defTime = app.spUtils.getInt("dp_time", defTime);
        splitTimeView.setText(String.valueOf(defTime));

        //是否默认打开拆单开关
        if (BrokersInfo.BrokersUtil.isChaidanSwitchOpenBrokers()) {//默认打开
            chaidanSwitchOpen = true;
        }
        //是否打开限价开关
        xjDivideEnabled = app.spUtils.getBoolean("dp_is_xj_divide", chaidanSwitchOpen);
        xjDefaultDivideSwitch.setChecked(xjDivideEnabled);

        String sXj_divideNum = app.spUtils.getString("dp_xj_divide_number");
        // When the general limit split count is missing, the resource default is written to all
        // three limit keys. Example: on first run all three are empty, so the hushi and shi keys
        // are filled here and the two checks below find them set. Their own resource defaults
        // apply only when the general key exists but a per-exchange key does not.
        if (TextUtils.isEmpty(sXj_divideNum)) {
            sXj_divideNum = getString(R.string.text_xianjia_defaultnum);

            app.spUtils.putString("dp_xj_divide_number", sXj_divideNum);
            app.spUtils.putString("dp_xj_divide_number_hushi", sXj_divideNum);
            app.spUtils.putString("dp_xj_divide_number_shi", sXj_divideNum);
        }
        xjDivideView.setText(sXj_divideNum);

        String sXj_divideNum_hushi = app.spUtils.getString("dp_xj_divide_number_hushi");
        if (TextUtils.isEmpty(sXj_divideNum_hushi)) {
            sXj_divideNum_hushi = getString(R.string.text_xianjia_defaultnum_hushi);
            app.spUtils.putString("dp_xj_divide_number_hushi", sXj_divideNum_hushi);
        }
        xjDivideHushiView.setText(sXj_divideNum_hushi);

        String sXj_divideNum_shengshi = app.spUtils.getString("dp_xj_divide_number_shi");
        if (TextUtils.isEmpty(sXj_divideNum_shengshi)) {
            sXj_divideNum_shengshi = getString(R.string.text_xianjia_defaultnum_shengshi);
            app.spUtils.putString("dp_xj_divide_number_shi", sXj_divideNum_shengshi);
        }
        xjDivideShengshiView.setText(sXj_divideNum_shengshi);

        //是否打开市价开关
        sjDivideEnabled = app.spUtils.getBoolean("dp_is_sj_divide", chaidanSwitchOpen);
        sjDefaultDivideSwitch.setChecked(sjDivideEnabled);

        String sSj_divideNum = app.spUtils.getString("dp_sj_divide_number");
        if (TextUtils.isEmpty(sSj_divideNum)) {
            sSj_divideNum = getString(R.string.text_shijia_defaultnum);
            app.spUtils.putString("dp_sj_divide_number", sSj_divideNum);
        }
        sjDivideView.setText(sSj_divideNum);

        // Unlike the fields above, no fallback is applied to the position filter or login time;
        // the labels show the stored strings as returned.
        String sPositionFilterNumber = app.spUtils.getString("POSITION_FILTER_SETTINGS");
        positionFilterView.setText(sPositionFilterNumber);

        String sSetTime = app.spUtils.getString("SETTING_LOGIN_TIME");
        loginTimeView.setText(sSetTime);
    }


    /**
     * 设置布局显示或隐藏
     */
    private void initLayoutVisibility() {
        LinearLayout colXianJia = findViewById(R.id.llyt_xianjia);
        LinearLayout colShiJia = findViewById(R.id.llyt_shijia);

        // Each split section is shown only when its config flag is set.
        colXianJia.setVisibility(app.mConfigInfo.isXianJiaChaiDan() ? View.VISIBLE : View.GONE);
        colShiJia.setVisibility(app.mConfigInfo.isShiJiaChaiDan() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onReceiveMessage(Message msg) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch stores its own key immediately; the boolean fields are updated alongside
        // only to keep them in step with the store.
        int switchId = buttonView.getId();
        if (switchId == R.id.order_switch) {
            orderConfirm = isChecked;
            app.spUtils.putBoolean("is_order_confirm", orderConfirm);
        } else if (switchId == R.id.risk_switch) {
            riskRemind = isChecked;
            app.spUtils.putBoolean("is_risk_remind", riskRemind);
        } else if (switchId == R.id.xj_defaultDivide_switch) {
            xjDivideEnabled = isChecked;
            app.spUtils.putBoolean("dp_is_xj_divide", xjDivideEnabled);
        } else if (switchId == R.id.sj_defaultDivide_switch) {
            sjDivideEnabled = isChecked;
            app.spUtils.putBoolean("dp_is_sj_divide", sjDivideEnabled);
        }
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The three child activities share request code 1; onActivityResult tells them apart by
        // resultCode instead.
        if (viewId == R.id.rl_defaultPrice) {   //点击对手价
            Intent intent = new Intent(this, DefalutPriceActivity.class);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.rl_defaultNumber) {   //点击开仓张数
            // Number rows pass the id of the label to edit; showNumberDialog uses it to pick the
            // title, the prefill, the preference key and the label to update.
            showNumberDialog(R.id.tv_num);
        } else if (viewId == R.id.rl_add_defaultNumber) {   //点击增减数
            showNumberDialog(R.id.tv_add_num);
        } else if (viewId == R.id.rl_xj_defaultDivideNum_Hushi) {   //点击限价拆单沪市
            showNumberDialog(R.id.tv_xj_Dividenum_Hushi);
        } else if (viewId == R.id.rl_xj_defaultDivideNum_Shengshi) {   //点击限价拆单深市
            showNumberDialog(R.id.tv_xj_Dividenum_Shengshi);
        } else if (viewId == R.id.rl_xj_defaultDivideNum) {   //点击限价拆单
            showNumberDialog(R.id.tv_xj_Dividenum);
        } else if (viewId == R.id.rl_sj_defaultDivideNum) {   //点击市价拆单
            showNumberDialog(R.id.tv_sj_defaultDividenum);
        } else if (viewId == R.id.rl_defaultTime) { //点击拆单时间
            showSplitIntervalDialog();
        } else if (viewId == R.id.rl_positionFilterConditions) { //仓位筛选
            Intent intent = new Intent(this, DefaultPositionFilterActivity.class);
            startActivityForResult(intent, 1);
        } else if (viewId == R.id.rl_setting_login_time) { //登录设置
            Intent intent = new Intent(this, DefaultLoginTimeActivity.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that finishes without returning an Intent leaves every label unchanged.
        if (data == null) {
            return;
        }
        // resultCode selects the label: 101 price, 102 position filter, 103 login time; any other
        // code is ignored. Only the display is refreshed here; nothing is written to spUtils.
        switch (resultCode) {
            case 101:
                String dPrice = data.getStringExtra("dp_name");
                priceView.setText(dPrice);
                break;
            case 102:
                String sPositionFilterNumber = data.getStringExtra("POSITION_FILTER_SETTINGS");
                positionFilterView.setText(sPositionFilterNumber);
                break;
            case 103:
                String sSetTime = data.getStringExtra("SETTING_LOGIN_TIME");
                loginTimeView.setText(sSetTime);
                break;
            default:
                break;
        }

    }

    /**
     * Opens an input dialog prefilled with the label named by viewId, then validates the entered
     * value, stores it under that label's key and updates the label. A rejected value shows a
     * toast; for every field except the opening quantity, the label is also reset to the stored
     * value or its default. An unknown viewId gets an empty title and its input is not stored.
     */
    @SuppressLint("CheckResult")
    private void showNumberDialog(final int viewId) {
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        String messageTitle;
        if (viewId == R.id.tv_num) {
            messageTitle = "设置默认开仓张数";
        } else if (viewId == R.id.tv_add_num) {
            messageTitle = "设置默认下单增加数量";
        } else if (viewId == R.id.tv_xj_Dividenum) {
            messageTitle = "设置期权限价每单拆单张数";
        } else if (viewId == R.id.tv_xj_Dividenum_Hushi) {
            messageTitle = "设置沪市期权限价每单拆单张数";
        } else if (viewId == R.id.tv_xj_Dividenum_Shengshi) {
            messageTitle = "设置深市期权限价每单拆单张数";
        } else if (viewId == R.id.tv_sj_defaultDividenum) {
            messageTitle = "设置期权市价每单拆单张数";
        } else {
            messageTitle = "";
        }
        dialog.setMessageTitle(messageTitle);

        TextView textView = findViewById(viewId);
        dialog.showInput(textView.getText().toString(), new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String inputValue, int choice) {
                // Leading zeros are stripped and an empty result becomes 1: "007" gives "7", while
                // "0" and "" both give "1". The choice argument is not read.
                inputValue = inputValue.replaceAll("^(0+)", "");
                if (TextUtils.isEmpty(inputValue)) {
                    inputValue = "1";
                }

                if (viewId == R.id.tv_num) {
                    // The opening quantity is range-checked to 1..1000 only when clientId is 9; a
                    // failing value shows a toast and is neither stored nor shown. For other
                    // clientId values the filter passes the input unchanged. A parse failure for
                    // client 9 ends in the error callback, which only logs.
                    Flowable.just(inputValue).filter(number -> {
                        if (clientId == 9 && (Integer.parseInt(number) > 1000 || Integer.parseInt(number) < 1)) {
                            showToast("默认开仓张数不能超过1~1000");
                            return false;
                        }

                        return true;
                    }).subscribe(number -> {
                        app.spUtils.putString("dp_number", number);
                        textView.setText(number);
                    }, throwable -> L.e(throwable.getMessage()));
                } else if (viewId == R.id.tv_add_num) {
                    // parseCount maps non-numeric or overflowing input to Integer.MAX_VALUE, so it
                    // fails the 9999 ceiling. Example: "12a" is rejected and the label reverts to
                    // the stored dp_add_number, or to "1" if none is stored.
                    if (parseCount(inputValue) > 9999 || parseCount(inputValue) < 1) {
                        showToast("默认下单增加数量不能超过1~9999");
                        textView.setText(StringUtils.isEmpty(app.spUtils.getString("dp_add_number")) ? "1" : app.spUtils.getString("dp_add_number"));
                    } else {
                        app.spUtils.putString("dp_add_number", inputValue);
                        textView.setText(inputValue);
                    }
                } else if (viewId == R.id.tv_xj_Dividenum) {//期权限价每单拆单张数
                    // The resource default doubles as the ceiling. Saving the general count also
                    // overwrites the hushi and shi keys, but only this label is redrawn.
                    if (parseCount(inputValue) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum))) {
                        showToast("期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum));
                        textView.setText(StringUtils.isEmpty(app.spUtils.getString("dp_xj_divide_number")) ? getString(R.string.text_xianjia_defaultnum) : app.spUtils.getString("dp_xj_divide_number"));
                    } else {
                        app.spUtils.putString("dp_xj_divide_number", inputValue);
                        app.spUtils.putString("dp_xj_divide_number_shi", inputValue);
                        app.spUtils.putString("dp_xj_divide_number_hushi", inputValue);
                        textView.setText(inputValue);
                    }
                } else if (viewId == R.id.tv_xj_Dividenum_Hushi) {//期权限价每单拆单张数(沪市)
                    // A per-exchange count is stored only under its own key, so editing one leaves
                    // the general count and the other exchange's count untouched.
                    if (parseCount(inputValue) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum_hushi))) {
                        showToast("沪市期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum_hushi));
                        textView.setText(StringUtils.isEmpty(app.spUtils.getString("dp_xj_divide_number_hushi")) ? getString(R.string.text_xianjia_defaultnum_hushi) : app.spUtils.getString("dp_xj_divide_number_hushi"));
                    } else {
                        app.spUtils.putString("dp_xj_divide_number_hushi", inputValue);
                        textView.setText(inputValue);
                    }
                } else if (viewId == R.id.tv_xj_Dividenum_Shengshi) {//期权限价每单拆单张数(深市)
                    if (parseCount(inputValue) > Integer.parseInt(getString(R.string.text_xianjia_defaultnum_shengshi))) {
                        showToast("深市期权默认限价拆单不能超过" + getString(R.string.text_xianjia_defaultnum_shengshi));
                        textView.setText(StringUtils.isEmpty(app.spUtils.getString("dp_xj_divide_number_shi")) ? getString(R.string.text_xianjia_defaultnum_shengshi) : app.spUtils.getString("dp_xj_divide_number_shi"));
                    } else {
                        app.spUtils.putString("dp_xj_divide_number_shi", inputValue);
                        textView.setText(inputValue);
                    }
                } else if (viewId == R.id.tv_sj_defaultDividenum) {//期权市价每单拆单张数
                    // The market split ceiling is its resource default, checked the same way as
                    // the limit counts.
                    if (parseCount(inputValue) > Integer.parseInt(getString(R.string.text_shijia_defaultnum))) {
                        showToast("期权默认市价拆单不能超过" + getString(R.string.text_shijia_defaultnum));
                        textView.setText(StringUtils.isEmpty(app.spUtils.getString("dp_sj_divide_number")) ? getString(R.string.text_shijia_defaultnum) : app.spUtils.getString("dp_sj_divide_number"));
                    } else {
                        app.spUtils.putString("dp_sj_divide_number", inputValue);
                        textView.setText(inputValue);
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Returns Integer.MAX_VALUE for anything Integer.parseInt rejects, including values beyond int
     * range such as "99999999999", so every caller's upper-bound check treats bad input as too
     * large.
     */
    private static int parseCount(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return Integer.MAX_VALUE;
        }
    }

    private void showSplitIntervalDialog() {
        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.setMessageTitle("设置默认拆单间隔时间");

        // The dialog opens with the label's current text rather than the stored int.
        dialog.showInput(splitTimeView.getText().toString(), new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String inputValue, int choice) {
                // -1 marks empty or unparseable input and lies outside the accepted range.
                int timeValue;
                try {
                    timeValue = !inputValue.isEmpty() ? Integer.parseInt(inputValue) : -1;
                } catch (Exception e) {
                    L.e(e.getMessage());
                    timeValue = -1;
                }

                // Only values from 300 to 1000 inclusive are stored, as an int under dp_time.
                // Example: "250" shows the toast and keeps the old value; "0500" parses to 500 and
                // is saved, while the label shows the text as typed.
                if (timeValue != -1 && timeValue <= 1000 && timeValue >= 300) {
                    app.spUtils.putInt("dp_time", timeValue);
                    splitTimeView.setText(inputValue);
                } else {
                    showToast("拆单委托时间超过系统设置(300<=x<=1000),请重新输入");
                }
            }
        });
        dialog.show();
    }
}
