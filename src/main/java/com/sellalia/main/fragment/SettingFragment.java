/*
 * Builds a settings screen whose rows come from a '|'-separated list in the trade configuration,
 * filtered by SDK mode and environment flags, with an optional environment-switch block. initData
 * must run before initView, because initView uses the title and list views that initData looks up.
 * Within initView, loadItems fills items before initBase hands that list to the adapter. A tap
 * reads the tapped row's text and dispatches on it: it opens a native activity, a routed page, a
 * price-display dialog or a document. Document rows take a comma-separated config entry that
 * openDocument splits into title, link type and target.
 */
package com.sellalia.main.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.TipInfor;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.ConnectServerActivity;
import com.sellalia.main.activity.PublicLoadlocalFileActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.SetFontSizeActivity;
import com.sellalia.main.activity.ShowAssociationPhoneActivity;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment {

    private ListView listView;
    /**
     * Fetched from the app only on the first loadItems call and reused after that.
     */
    private MIniFile tradeConfig = null;
    private QuickAdapter<MultItem> adapter = null;
    /**
     * Rebuilt by every loadItems call; the adapter and the click listener both index into this
     * same list.
     */
    private ArrayList<MultItem> items;
    /**
     * A new dialog is created each time the price option is opened; this field keeps the latest
     * one so the radio listener can dismiss it.
     */
    private Dialog performPriceDialog;


    private TextView titleView;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_setting;
    }

    /**
     * Wires a two-type adapter over items. Header rows get view type 1 and the title layout, and
     * all other rows get type 2 and the item layout; convert then checks which layout the helper
     * holds to decide how to fill it.
     */
    private void initBase() {
        MultiItemTypeSupport multiItemTypeSupport = new MultiItemTypeSupport<MultItem>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, MultItem item) {
                if (item.isHeader) {//组
                    return 1;
                } else {//子
                    return 2;
                }
            }

            @Override
            public int getItemLayoutId(int viewType, MultItem item) {
                if (item.isHeader) {
                    return R.layout.ql_item_setting_title;
                } else {
                    return R.layout.ql_item_setting;
                }
            }

        };
        adapter = new QuickAdapter<MultItem>(context, items, multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, MultItem item) {
                int resId = helper.layoutId;
                if (resId == R.layout.ql_item_setting_title) {//组元素
                    helper.setText(R.id.tv_label, item.label);
                } else if (resId == R.layout.ql_item_setting) {//子元素
                    // Only the T-quote strike-price row shows a value here: the saved choice, or
                    // the all-price resource string when none is saved, and it drops the arrow.
                    // Every other row clears the value and shows the right arrow.
                    TextView nameView = (TextView) helper.getView(R.id.tv_stockName);
                    //T型报价执行价显示的时候有修改弹窗
                    if (item.text.equals("T型报价执行价显示")) {
                        String menuPrice = app.spUtils.getString("Tmenu_price_choice");
                        nameView.setText(TextUtils.isEmpty(menuPrice) ?
                                getResources().getString(R.string.all_price_hy) : menuPrice);
                        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        nameView.setText("");
                        nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.arrow_gray_right, 0);
                    }
                    helper.setText(R.id.tv_name, item.text);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    public void initView() {
        // Depends on titleView having been set in initData; loadItems must come before initBase
        // because the adapter is built over items.
        titleView.setText("系统设置");
        loadItems();
        initBase();
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    @Override
    public void initData() {
        titleView = rootView.findViewById(R.id.tv_title);
        TextView back = (TextView) rootView.findViewById(R.id.tv_back);
        // The back button is shown either when the caller passed the flag or when the app runs as
        // an SDK. In the SDK case inside QLMainActivity, the SDK's market-data side is
        // uninitialised before the host activity finishes.
        boolean isShowBack = getArguments().getBoolean("isshowback", false);
        if (isShowBack || app.isSdk) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(v -> {
                if (getActivity() instanceof QLMainActivity && app.isSdk) {
                    QLOptionsSDK.getInstance().unInitHq();
                }
                getActivity().finish();
            });
        } else {
            back.setVisibility(View.GONE);
        }
        listView = (ListView) rootView.findViewById(R.id.lv_setting);
    }


    /**
     * One list row: header rows carry empty label and text and act as separators, while child rows
     * use text both as their caption and as the key the click listener matches on.
     */
    private class MultItem {
        public boolean isHeader;
        public String label;
        public String text;

        public MultItem(boolean isHeader, String label, String text) {
            this.isHeader = isHeader;
            this.label = label;
            this.text = text;
        }

    }

    /**
     * Builds the row list from the configured order. Example: if the configured value lists A, B
     * and the manual, an SDK build keeps A and B and skips the manual.
     */
    private void loadItems() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        items = new ArrayList<>();
        // 从配置文件读取显示列表
        String temp = tradeConfig.ReadString("login", "行情明细", "");
        // split never returns an empty array for a non-empty regex on a string, so an empty config
        // value yields a single empty-text child row.
        String[] arrName = temp.split("\\|");
        if (arrName.length > 0) {
            for (int i = 0; i < arrName.length; i++) {
                // In SDK mode the privacy-terms, privacy-agreement and phone-manual rows are
                // dropped.
                if (app.isSdk && (arrName[i].equals("隐私条款") || arrName[i].equals("隐私协议") || arrName[i].equals("手机操作手册"))) {
                    continue;
                }
                // 配置不显示注销手机号时：环境1，或环境2且未开启测试显示，则不展示
                if (arrName[i].equals("修改/注销手机号") && HqUtil.isNotShowLogoutPrivacyPhone()) {
                    if (app.environmentName == 1 || ((app.environmentName == 2) && !HqUtil.isShowLogoutPhoneTest())) {
                        continue;
                    }
                }
                items.add(new MultItem(false, "", arrName[i]));
            }
        }
        // The switch row sits between two empty header rows. Environment 0 offers a switch to
        // simulation and environment 1 a switch to production; any other value leaves only the two
        // headers.
        if (app.mConfigInfo.isChangeEnvironmentSupported()) {//多环境设置
            //加头
            items.add(new MultItem(true, "", ""));
            int type = app.environmentName;
            if (type == 0) {
                items.add(new MultItem(false, "", "切换至仿真环境"));
            } else if (type == 1) {
                items.add(new MultItem(false, "", "切换至正式环境"));
            }
            items.add(new MultItem(true, "", ""));
        }
    }

    /**
     * Branch order matters: exact-name checks come first, so a row such as the style-switch row,
     * whose text also contains the switch word, is caught before the generic contains("切换")
     * environment branch. Rows that match no branch do nothing.
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String menuName = items.get(position).text;
            // Header rows have empty text, so tapping a separator returns here.
            if (TextUtils.isEmpty(menuName)) return;
            if (menuName.equals("T型报价字段管理")) {
                ARouterUtils.startActivityByPath("/hq/activity/TxbjFiledManageActivity", getActivity());
            } else if (menuName.equals("合约报价字段管理")) {
                ARouterUtils.startActivityByPath("/hq/activity/HybjFiledManageActivity", getActivity());
            } else if (menuName.equals("T型报价执行价显示")) {
                showPerformPriceDialog();
            } else if (menuName.equals("字体大小")) {
                startActivity(new Intent(getActivity(), SetFontSizeActivity.class));
            } else if (menuName.equals("关于我们")) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            } else if (menuName.equals("当前连接服务器")) {
                startActivity(new Intent(getActivity(), ConnectServerActivity.class));
            } else if (menuName.equals("风格切换")) {
                startActivity(new Intent(getActivity(), SkinChangActivity.class));
            } else if (menuName.equals("服务器默认选择")) {
                startActivity(new Intent(getActivity(), SelectServerActivity.class));
            } else if (menuName.equals("免责声明") || menuName.equals("免责条款")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "address_mianze", "");
                openDocument(openUrl, menuName);
            } else if (menuName.contains("隐私协议") || menuName.contains("隐私条款")) {
                if (menuName.contains("简要版")) {
                    PageUtils.openUrlPage(context, menuName, app.mConfigInfo.getPrivacyUrls().get(0), false, true);
                } else if (menuName.contains("摘要")) {
                    String openUrl = iniFile.ReadString("PrivacyProtocol", "address_summary_info_list", "");
                    openDocument(openUrl, menuName);
                } else {
                    String openUrl = iniFile.ReadString("PrivacyProtocol", "address_yinsi", "");
                    openDocument(openUrl, menuName);
                }
            } else if (menuName.equals("用户协议")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "address_user", "");
                openDocument(openUrl, menuName);
            } else if (menuName.equals("可替代交易方式")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "address_canreplace", "");
                openDocument(openUrl, menuName);
            } else if (menuName.equals("修改/注销手机号")) {
                startActivity(new Intent(getActivity(), ShowAssociationPhoneActivity.class));
            } else if (menuName.equals("修改登录密码")) {
                PageUtils.openUrlPageZhht(context, menuName, "#/changePwd", false);
            } else if (menuName.equals("个人信息收集清单")) {
                // Indexes 1 to 3 of the configured privacy URL list are tied to these three rows,
                // so the list must have at least that many entries when these rows are configured.
                PageUtils.openUrlPage(context, menuName, app.mConfigInfo.getPrivacyUrls().get(1), false, false);
            } else if (menuName.equals("应用权限说明")) {
                PageUtils.openUrlPage(context, menuName, app.mConfigInfo.getPrivacyUrls().get(2), false, false);
            } else if (menuName.equals("个人信息共享清单")) {
                PageUtils.openUrlPage(context, menuName, app.mConfigInfo.getPrivacyUrls().get(3), false, false);
            } else if (menuName.equals("个人信息清单")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "address_personal_info_list", "");
                openDocument(openUrl, menuName);
            } else if (menuName.equals("第三方信息共享清单")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "address_third_info_list", "");
                openDocument(openUrl, menuName);
            } else if (menuName.equals("手机操作手册")) {
                String manual = app.mConfigInfo.getSjczscUrl();
                if (!TextUtils.isEmpty(manual)) {
                    PageUtils.openUrlPage(context, menuName, manual, false, false);
                }
            }
            // 环境切换
            else if (menuName.contains("切换")) {
                // The dialog text and the stored flip both use the saved environment_name,
                // defaulting to 0, rather than app.environmentName. Example: saved 0 writes 1 and
                // the message says the reopened app will be in the simulation environment. After
                // confirmation the app exits 200 ms later, so the new value takes effect on the
                // next launch.
                int environmentName = app.spUtils.getInt("environment_name", 0);
                showDialogWithCallback("确认" + menuName, "确认" + menuName + "，会退出APP，重新打开即为" + (environmentName == 0 ? "仿真交易环境" : "正式交易环境"),
                        "确认并退出", false, new IClickCallBack() {
                            @Override
                            public void onClickOk() {
                                dialogUtils.dismiss();
                                app.spUtils.putIntNew("environment_name", environmentName == 0 ? 1 : 0);
                                RxTimer.timer(200, () -> app.ExitApp());
                            }

                            @Override
                            public void onClickCancel() {
                                dialogUtils.dismiss();
                            }
                        });
                dialogUtils.setTitleIsBold(true);
            }
            else if (TextUtils.equals(menuName, "关于选取备用交易方式的提示公告")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "spare_trade_url", "");
                openDocument(openUrl, menuName);
            }
            else if (menuName.equals("收集个人信息清单")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "address_personal_info_list", "");
                openDocument(openUrl, menuName);
            } else if (menuName.equals("共享个人信息清单")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "address_share_info_list", "");
                openDocument(openUrl, menuName);
            } else if (menuName.equals("第三方SDK清单")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "address_sdk_info_list", "");
                openDocument(openUrl, menuName);
            } else if (menuName.equals("收费标准")) {
                // A non-empty dynamically configured trade URL wins over the ini entry: it is
                // wrapped as name,true,url so openDocument treats it as a web link.
                String tenandAddress = iniFile.ReadString("PrivacyProtocol", "charges_standard_link", "");
                String abroadAddress = app.mConfigInfo.getTradeUrl();
                if (!TextUtils.isEmpty(abroadAddress)) {
                    String abroadAddress1 = menuName + ",true," + abroadAddress;//动态配置的收费标准优先
                    if (!TextUtils.equals(tenandAddress, abroadAddress1)) {
                        tenandAddress = abroadAddress1;
                    }
                }
                openDocument(tenandAddress, menuName);
            } else if (TextUtils.equals(menuName, "展业系统")) {
                // Same override as the fee row: a non-empty dynamic settings URL replaces the ini
                // value and is formatted as name,true,url.
                String tenandAddress = iniFile.ReadString("PrivacyProtocol", "software", "");
                String abroadAddress = app.mConfigInfo.getSettingUrl();
                if (!TextUtils.isEmpty(abroadAddress)) {
                    String address1 = menuName + ",true," + abroadAddress;//动态配置的展业系统地址优先
                    if (!TextUtils.equals(tenandAddress, address1)) {
                        tenandAddress = address1;
                    }
                }
                openDocument(tenandAddress, menuName);
            } else if (TextUtils.equals(menuName, "交易佣金展示")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "jyyjzs", "");
                openDocument(openUrl, menuName);
            } else if (TextUtils.equals(menuName, "投诉建议")) {
                String openUrl = iniFile.ReadString("PrivacyProtocol", "khfwtsjy", "");
                openDocument(openUrl, menuName);
            }
        }
    };


    /**
     * Preselects the radio button that matches the saved choice, with an empty value counting as
     * the all-price string. If the saved text matches neither resource string, no button is
     * checked.
     */
    private void showPerformPriceDialog() {
        performPriceDialog = new Dialog(getContext(), R.style.dialog_transparent);
        performPriceDialog.setContentView(R.layout.ql_dialog_setting_perfom_price);
        RadioGroup radioGroup = performPriceDialog.findViewById(R.id.rgp);
        RadioButton radioButton1 = performPriceDialog.findViewById(R.id.rbtn_1);
        RadioButton radioButton2 = performPriceDialog.findViewById(R.id.rbtn_2);
        String menuPrice = app.spUtils.getString("Tmenu_price_choice");
        String menuPrice1 = getResources().getString(R.string.all_price_hy);
        if (TextUtils.isEmpty(menuPrice)) {
            menuPrice = menuPrice1;
        }
        if (menuPrice1.equals(menuPrice)) {
            radioButton1.setChecked(true);
        } else if (getResources().getString(R.string.stantrd_price_hy).equals(menuPrice)) {
            radioButton2.setChecked(true);
        }
        // Saves the chosen button's trimmed label, closes the dialog and refreshes the adapter so
        // the strike-price row shows the new value. The next open preselects a button only if that
        // label equals one of the two resource strings.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int checkedRadioButtonId = group.getCheckedRadioButtonId();
            String text = "";
            if (checkedRadioButtonId == R.id.rbtn_1) {
                text = radioButton1.getText().toString().trim();
            } else if (checkedRadioButtonId == R.id.rbtn_2) {
                text = radioButton2.getText().toString().trim();
            }
            app.spUtils.putString("Tmenu_price_choice", text);
            performPriceDialog.dismiss();
            adapter.notifyDataSetChanged();
        });
        performPriceDialog.show();

    }


    /**
     * Arguments supplied here are what initData reads for the back-button flag.
     */
    public static SettingFragment newInstance(Bundle args) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void openDocument(String url, String menuName) {
        TipInfor tipInfor = new TipInfor();
        // An empty entry skips parsing and leaves the TipInfor fields at their defaults, so the
        // default isUrl decides which branch below runs.
        if (url.length() > 0) {
            tipInfor.title = STD.getValue(url, 1, ',');
            tipInfor.detailPageTitle = STD.getValue(url, 1, ',');
            tipInfor.isUrl = Boolean.parseBoolean(STD.getValue(url, 2, ','));
            tipInfor.urlOrFileName = STD.getValue(url, 3, ',');
            tipInfor.isChecked = false;
            tipInfor.recallView = Boolean.parseBoolean(STD.getValue(url, 4, ','));
        }
        if (tipInfor.isUrl) {
            PageUtils.openUrlPage(getActivity(), menuName, tipInfor.urlOrFileName, false, tipInfor.recallView);
        } else {
            // Non-URL targets go to the local-file viewer with the row text as title.
            // HqUtil.getIntent is applied to the intent before launch.
            Intent intent = new Intent(getActivity(), PublicLoadlocalFileActivity.class);
            intent.putExtra(PublicLoadlocalFileActivity.EXTRA_TITLE, menuName);
            intent.putExtra(PublicLoadlocalFileActivity.EXTRA_FILE_NAME, tipInfor.urlOrFileName);
            intent.putExtra("show_recall_view", tipInfor.recallView);
            HqUtil.getIntent(intent);
            startActivity(intent);
        }
    }
}
