/*
 * Drives the options trading home screen: an account summary whose labels and reply field keys
 * come from the trade config, a menu of function rows, periodic account and position queries,
 * floating profit derived from option quotes, and an expiry reminder dialog. onResume calls
 * refreshAccountInfo to load the config, then startPeriodicRefresh sends an account query and a
 * position query on each timer tick, with one-time order and combination queries beside them.
 * Every reply arrives in dispatchMessage through mainHandler and is routed by msg.what, arg1 and
 * arg2 to the update methods, which write into index-aligned lists of labels, field keys, values
 * and views. A position reply starts a chain of per-contract requests counted down by
 * pendingPositionCount; at zero, the contract, position and order lists go into SqliteOperation
 * and the reminder items it builds fill the dialog. Static pending flags make the contract chain,
 * the order reply and the leg-date pass run once until logout sets them back.
 */
package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.common.activity.ChooseContractActivity;
import com.brisavex.common.activity.EntrustBtnStyleActivity;
import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.activity.IntroductoryMoneyActivityNew;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.ModfiyPwdActivity;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.activity.OptionsCancelActivity;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.OptionsQueryManageActivity;
import com.brisavex.common.activity.PurchaseLimitApplicationActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.ui.anxin.sdx.AnXinAgencyActivity;
import com.brisavex.ui.caifu.sdx.CaiFuModifyYuLiuXinInfoActivity;
import com.brisavex.ui.lianxun.sdx.LianXunAccountInfoActivity;
import com.brisavex.yun.activity.YunWebActivity;
import com.brisavex.yun.manager.PushManager;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.GroupDepositBean;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.INetty;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.common.service.RequestAcuntInfor;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.OptElectronicSignatureAgreementActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.router.QqZhhtService;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.sdx.SDXManageActivity;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DecimalFormatUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.NumberUtil;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the click, checkbox and certificate-login callbacks itself, so the views bound in
 * initData pass this as listener and onClick switches on the view id.
 */
public class TradeOptionsFragment extends BaseFragment implements View.OnClickListener, ICertView, CompoundButton.OnCheckedChangeListener {

    private static final String logTag = TradeOptionsFragment.class.getSimpleName();

    /**
     * Parent of the menu rows; buildMenuItems clears and refills it from menuTitles on every
     * config load.
     */
    private LinearLayout contentLayout;

    /**
     * Bound in initData to R.id.tv_order; its click opens the order entry route chosen in onClick.
     */
    private TextView positionView;
    private TextView cancelOrderView;
    /**
     * Bound to R.id.tv_position, whose click opens OptionsOpenActivity.
     */
    private TextView refreshView;
    private TextView lockView;
    private TextView queryView;
    /**
     * Logout button; onEvent(LoginEvent) can also press it through callOnClick.
     */
    private Button unLoginButton;
    /**
     * setMoneyDetailVisible shows exactly one of this and moneyDetailLayoutAlt; both open the same
     * money detail page in onClick.
     */
    private LinearLayout moneyDetailLayout; // 资金详情
    /**
     * Shown instead of moneyDetailLayout while masking, the pwdCheckBox state, is on.
     */
    private LinearLayout moneyDetailLayoutAlt; // 资金详情
    private ImageView iconView;
    private TextView customerView;
    private TextView accountView; // 账号
    private TextView manageView;
    /**
     * Its checked state mirrors the stored masking choice under is_de_identification_qq.
     */
    private CheckBox pwdCheckBox;
    /**
     * labelViews, labelViewsAlt, valueViews and maskedViews are filled in the same order in
     * initData, four entries each plus two more for qsid 31 or 35; slot i of every list shows the
     * same summary field.
     */
    private final List<TextView> labelViews = new ArrayList<>();
    private final List<TextView> labelViewsAlt = new ArrayList<>();
    private final List<TextView> valueViews = new ArrayList<>();
    /**
     * Every redraw writes "****" into these views, and profit colours are applied to them as well
     * as to valueViews.
     */
    private final List<TextView> maskedViews = new ArrayList<>();
    /**
     * labelTexts, fieldKeys and valueTexts are index-aligned with the opt_首页 config entries; they
     * can be longer than labelViews when more fields are configured than views exist, a case the
     * summary updates check for.
     */
    private final List<String> labelTexts = new ArrayList<>();
    /**
     * Seeded with "0.0" per configured field by loadConfigData and cleared and refilled by each
     * account reply; updateQuotes and showEmptyPositions overwrite slots 0, 1 and 3 in place, so
     * whatever labels the config puts there show total funds, floating profit and the margin
     * ratio.
     */
    private List<String> valueTexts = new ArrayList<>();
    /**
     * Reply field keys read for each summary slot; in the fillValues paths key 53 (old reply) or
     * 1747 (new reply) is computed instead of read.
     */
    private final List<Integer> fieldKeys = new ArrayList<>();

    /**
     * Rebuilt from scratch on every position reply; the contract chain walks it backwards from the
     * last entry.
     */
    private List<PositionInfo> positions = new ArrayList<>();
    /**
     * Sum of per-position fdyk computed in updateQuotes and shown in summary slot 1.
     */
    private double totalFloatProfit = 0;
    /**
     * Account reply field holding the real-time risk value passed to checkRiskWarning; only the
     * last opt_实时风险度 entry counts, since each loop pass overwrites it.
     */
    private int realtimeRiskKey;
    /**
     * Amounts from the last old-format account reply (fields 20, 26, 29, 44, 55 and 56), kept as
     * strings with "0" for empty so totalFunds and the margin ratio can parse them;
     * updateAccountSummaryNew does not change them.
     */
    private String totalAssets = "0";
    private String marginUsed = "0";
    /**
     * Divisor of the margin ratio marginUsed / equityBase * 100; the ratio is skipped while this
     * is empty or not above zero.
     */
    private String equityBase = "0";
    private String depositAmount = "0";
    private String pendingAmount = "0";
    private String frozenAmount = "0";

    /**
     * Static, so it outlives this instance: true until the per-contract query chain completes
     * once, and set back to true by logout. queryOrderList sends nothing while it is false.
     */
    private static boolean positionPending = true;
    /**
     * Cached config; refreshAccountInfo sets it to null so loadConfigData and
     * loadFunctionShortcuts read it again from app.getTradeCfg().
     */
    private MIniFile tradeConfigFile;
    /**
     * Titles and the third comma field of each opt_期权首页菜单 entry, in config order; row clicks
     * dispatch on the title text.
     */
    private ArrayList<String> menuTitles;
    private ArrayList<String> menuValues;
    /**
     * Set when the contract chain starts and used to log how long the chain took.
     */
    private long positionQueryStartTime;

    /**
     * Contract details gathered from each 0XFC reply; handed to SqliteOperation and cleared when
     * the chain count reaches zero, and also cleared when a non-empty position reply arrives.
     */
    private final List<OptionInfo> optionList = new ArrayList<>();

    /**
     * Expiry reminder adapter, dialog and list, built in initData and refilled by showExpireList.
     */
    private QuickAdapter expireAdapter;
    private Dialog expireDialog;
    private ListView expireListView;

    private TextView accountAnalyzeView;

    /**
     * Stores positions, contracts, orders and combinations, and builds the reminder items shown in
     * the dialog.
     */
    private SqliteOperation sqliteOperation;

    /**
     * Created on logout for brokers where isZhhtBrokers holds; certSuccess releases it.
     */
    private CertLoginPresenter certLoginPresenter;
    /**
     * Outstanding per-contract replies; -1 until the first position reply while positionPending
     * sets it to the record count.
     */
    private int pendingPositionCount = -1;
    /**
     * Static once-only guards for the order reply and the leg expiry-date pass; logout sets both
     * back to true.
     */
    private static boolean orderQueryPending = true;
    private static boolean groupQueryPending = true; // 只查询一次

    /**
     * Page ids attached to quote requests so dispatchMessage can tell position quotes (50) from
     * combination leg quotes (51) by the first StockInfo's pageId.
     */
    private int positionPageId = 50;
    private int legPageId = 51;
    /**
     * Combination positions from the 114 reply; the leg quote reply fills in their dqDate before
     * they are stored.
     */
    private List<GroupPositionInfo> groupPositions = new ArrayList<>();

    /**
     * Returns without touching contentLayout when no titles are loaded, so earlier rows stay. Each
     * row's view id is its index and its click listener carries the title, which MyOnClickListener
     * matches by substring.
     */
    private void buildMenuItems() {
        if (menuTitles == null || menuTitles.size() < 1) {
            return;
        }

        contentLayout.removeAllViews();
        int position = 0;
        for (String title : menuTitles) {
            // Inflated with a null parent and attached afterwards by addView.
            View itemView = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
            itemView.setId(position);
            TextView textView = itemView.findViewById(R.id.tv_name);
            textView.setText(title);
            itemView.findViewById(R.id.rl_item).setOnClickListener(new MyOnClickListener(title));
            contentLayout.addView(itemView);
            position++;
        }
    }

    /**
     * The catch also covers getActivity() returning null once the fragment is detached: the
     * resulting exception is logged instead of thrown.
     */
    private void openSuitabilityManage() {
        try {
            Intent intent = new Intent(getActivity(), SDXManageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 1);
            bundle.putString("title_name", "适当性管理");
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 打开适当性待办事项
     */
    private void openPendingMatters() {
        // The title comes from the same string resource that MyOnClickListener matches to reach
        // this method.
        Intent intent = new Intent(getActivity(), AnXinAgencyActivity.class);
        intent.putExtra("from_where", "from_qq");
        intent.putExtra("token_flag", "1");
        intent.putExtra("title", getString(R.string.txt_sdx_dbsx));
        startActivity(intent);
    }

    /**
     * 账户基础信息
     */
    private void openAccountBaseInfo() {
        // Passes from_where as int 1, like the other suitability pages opened here;
        // openPendingMatters and the token web page pass it as the string from_qq instead.
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", 1);
        Intent intent = new Intent(getActivity(), LianXunAccountInfoActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    // 风险等级对照表
    private void openRiskLevelTable() {
        // The page address comes from the feng_xian_url string resource and opens in
        // SdxWebViewActivity under a fixed title.
        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
        intent.putExtra("title", "风险等级对照表");
        intent.putExtra("ini_url", getString(R.string.feng_xian_url));
        startActivity(intent);
    }

    // 总资产
    private double totalFunds() {
        // Sums five amounts from the last old-format account reply. Example: totalAssets "1000",
        // marginUsed "200", depositAmount "50", pendingAmount "0", frozenAmount "0" give 1250.0.
        // The first two go through Double.parseDouble, which throws NumberFormatException on
        // non-numeric text; the empty case is covered by the "0" defaults.
        return Double.parseDouble(totalAssets)
                + Double.parseDouble(marginUsed)
                + NumberUtil.parseDouble(depositAmount)
                + NumberUtil.parseDouble(pendingAmount)
                + NumberUtil.parseDouble(frozenAmount);
    }

    /**
     * Reloads the menu and the summary layout from the trade config. Each section reads a count
     * under key cn and entries under c1..cN. Label texts are pushed into the existing label views
     * at once, so a config change shows before the next account reply.
     */
    private void loadConfigData() {
        L.i("initConfigFile");
        if (tradeConfigFile == null) {
            tradeConfigFile = app.getTradeCfg();
        }
        // 期权首页菜单
        menuTitles = new ArrayList<>();
        menuValues = new ArrayList<>();
        labelTexts.clear();
        fieldKeys.clear();
        // A missing count reads as 0, leaving menuTitles empty; buildMenuItems then returns early.
        int menuCount = tradeConfigFile.ReadInt("opt_期权首页菜单", "cn", 0);
        for (int i = 0; i < menuCount; i++) {
            String title = tradeConfigFile.ReadString("opt_期权首页菜单", "c" + (i + 1), "");
            // Each entry is a comma-separated record; STD.getValue picks its positions 1 and 3 as
            // title and value.
            String tag = STD.getValue(title, 1, ',');
            String value = STD.getValue(title, 3, ',');
            menuTitles.add(tag);
            menuValues.add(value);
        }

        // 账户汇总
        int appcount = tradeConfigFile.ReadInt("opt_首页", "cn", 0);
        for (int i = 0; i < appcount; i++) {
            String configName = tradeConfigFile.ReadString("opt_首页", "c" + (i + 1), "");
            String title = STD.getValue(configName, 1, ',');
            labelTexts.add(title);
            // Only the first labelViews.size() entries have views; further entries still get a
            // label, key and value slot, which makes valueTexts longer than labelViews and sends
            // the summary updates into their risk-comparison path.
            if (i < labelViews.size()) {
                labelViews.get(i).setText(title);
                labelViewsAlt.get(i).setText(title);
            }

            String value = STD.getValue(configName, 3, ',');
            // STD.getValueInt takes the integer at position 1 of the value split on ':'; it is the
            // reply field read for this slot.
            int filedKey = STD.getValueInt(value, 1, ':');
            L.i(logTag, "filedKey:" + filedKey);
            fieldKeys.add(filedKey);
            // Placeholder so slot indexes exist before the first account reply arrives.
            valueTexts.add("0.0");
        }

        // 实时风险度
        int appcount2 = tradeConfigFile.ReadInt("opt_实时风险度", "cn", 0);
        for (int i = 0; i < appcount2; i++) {
            String configName2 = tradeConfigFile.ReadString("opt_实时风险度", "c" + (i + 1), "");
            String value2 = STD.getValue(configName2, 3, ',');
            // Overwritten on each pass, so with several entries the last one wins.
            realtimeRiskKey = STD.getValueInt(value2, 1, ':');
        }

        // Runs after menuTitles is rebuilt so the rows reflect this load.
        buildMenuItems();
    }

    /**
     * An existing dialog that is showing is dismissed first so only one instance stays on screen.
     * The new dialog cannot be cancelled by back or an outside touch; only the confirm view closes
     * it.
     */
    private void initExpireDialog() {
        if (expireDialog != null && expireDialog.isShowing()) {
            expireDialog.dismiss();
            expireDialog = null;
        }
        expireDialog = new Dialog(getActivity(), R.style.dialog_translucent);
        expireDialog.setContentView(R.layout.dialog_item_expire_remind);
        expireDialog.setCancelable(false);
        expireListView = expireDialog.findViewById(R.id.listview);
        expireDialog.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expireDialog.dismiss();
            }
        });

        // Title items (isTitle) use the notice title layout and every other item the content
        // layout; convert then picks the text view by the layout id the helper was built with.
        MultiItemTypeSupport multiItemTypeSupport = new MultiItemTypeSupport<ItemInfo>() {

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemInfo item) {
                if (item.isTitle) {
                    return 1;
                } else {
                    return 2;
                }
            }

            @Override
            public int getItemLayoutId(int viewType, ItemInfo item) {
                if (item.isTitle) {
                    return R.layout.ql_item_notice_title;
                } else {
                    return R.layout.ql_item_opquery_content;
                }
            }
        };

        expireAdapter = new QuickAdapter<ItemInfo>(getActivity(), multiItemTypeSupport) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                int layoutId = helper.layoutId;
                if (layoutId == R.layout.ql_item_notice_title) {
                    helper.setText(R.id.tv_notice_title, item.label);
                } else if (layoutId == R.layout.ql_item_opquery_content) {
                    helper.setText(R.id.tv_label, item.label);
                }
            }
        };
        expireListView.setAdapter(expireAdapter);
    }

    private boolean isDeIdentification() {
        // Masking is on by default only for configMode 220, until the user's choice is stored from
        // the checkbox.
        boolean defaultValue = configMode == 220;
        // The stored value is written by onCheckedChanged whenever the checkbox changes.
        return QlMobileApp.getInstance().spUtils.getBoolean("is_de_identification_qq", defaultValue);
    }

    /**
     * 期权电子签名约定书
     */
    private void openSignatureAgreement() {
        try {
            // Sends is_stock as false, as the money detail page opened from onClick does; the
            // catch logs any failure to start the page, including a null activity.
            Intent intent = new Intent(getActivity(), OptElectronicSignatureAgreementActivity.class);
            intent.putExtra("is_stock", false);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    // 修改资金密码
    private void openFundPwdModify() {
        // All three password pages open ModfiyPwdActivity with modfiy_pwd true and differ only in
        // pwd_type: 2 here, 4 for 修改口令密码 and 1 for 修改交易密码.
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 2);
        getActivity().startActivity(intent);
    }

    // 修改口令密码
    private void openLoginPwdModify() {
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 4);
        getActivity().startActivity(intent);
    }

    // 修改交易密码
    private void openTradePwdModify() {
        Intent intent = new Intent(getActivity(), ModfiyPwdActivity.class);
        intent.putExtra("modfiy_pwd", true);
        intent.putExtra("pwd_type", 1);
        getActivity().startActivity(intent);
    }

    /**
     * Reads funcnum and funcN entries from opt_首页, each naming a type and a function code. Only
     * while isAllFloatProfitAllowed is false do two pairs send requests: 0X10/0X0A, which is
     * 16/10, the pair queryFundFlow sends, and 0X92/0XDD, where 0XDD is 221, the code
     * queryExercise sends. Other pairs do nothing.
     */
    private void loadFunctionShortcuts() {
        if (tradeConfigFile == null) {
            tradeConfigFile = app.getTradeCfg();
        }
        int appcount = tradeConfigFile.ReadInt("opt_首页", "funcnum", 0);
        for (int i = 0; i < appcount; i++) {
            String str = tradeConfigFile.ReadString("opt_首页", "func" + (i + 1), "");
            int type = STD.getValueInt(str, 1, ',');
            int function = STD.getValueInt(str, 2, ',');

            if (!app.mConfigInfo.isAllFloatProfitAllowed()) {
                if (type == 0X10 && function == 0X0A) {
                    queryFundFlow();
                }
                if (type == 0X92 && function == 0XDD) {
                    queryExercise();
                }
            }
        }
    }

    // 风险测评
    private void openRiskTest() {
        if (configMode == 78) {
            // configMode 78: the URL comes from account info, with "./QLSys/cyRisk.ql,1" as the
            // default. An http(s) URL opens through ACTION_VIEW. Otherwise the first character
            // after the first comma becomes protical_index, e.g. "1" for the default. Without a
            // comma it stays "1".
            String QQBIniURL = app.gpAccountInfo.mBasicInfo.QQBIniURL;
            if (TextUtils.isEmpty(QQBIniURL)) {
                QQBIniURL = "./QLSys/cyRisk.ql,1";
            }
            if (QQBIniURL.toLowerCase().startsWith("http") || QQBIniURL.toLowerCase().startsWith("https")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(QQBIniURL);
                intent.setData(content_url);
                startActivity(intent);
            } else {
                String protical_index = "1";
                try {
                    String[] strs = QQBIniURL.split(",");
                    protical_index = strs[1].substring(0, 1);
                    L.d(logTag, "mutualInfoClick: " + protical_index);
                } catch (Exception e) {
                    protical_index = "1";
                }
                try {
                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("protical_index", protical_index);
                    bundle.putInt("from_where", 1);
                    intent.putExtras(bundle);
                    // requireActivity throws IllegalStateException when the fragment is not
                    // attached; the catch logs it.
                    requireActivity().startActivity(intent);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        } else if (configMode == 13) {
            // configMode 13 sends a type "2" request through queryByType instead of opening a page.
            queryByType("2");
        } else {
            // Other config modes open the questionnaire page with a fixed paper_title.
            try {
                Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("from_where", 1);
                bundle.putString("paper_title", "风险测评");
                intent.putExtras(bundle);
                startActivity(intent);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Points replies at this fragment and asks for combination positions with an empty comboCode;
     * the reply (arg1 114, arg2 16) goes to handleGroupPositions, which then requests leg quotes.
     * Nothing is sent while mTradeqqNet is null.
     */
    private void queryGroupDepositInfo() {
        if (mainHandler == null) {
            initHandler();
        }

        GroupDepositBean groupDepositBean = new GroupDepositBean();
        groupDepositBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        groupDepositBean.passWord = app.qqAccountInfo.mBasicInfo.PassWord;
        groupDepositBean.comboCode = "";
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendGroupDeposit114(groupDepositBean);
        }
    }

    /**
     * Each tick of RxTimer.interval(0, 15000, …) sends one account query and one position query;
     * onPause stops it through RxTimer.cancelIntervalTimer. Brokers matched by
     * isRequest_16_7_Brokers use the 16/7 query whose MDBFNew reply goes to
     * updateAccountSummaryNew; others use the 217 query handled by updateAccountSummary.
     */
    private void startPeriodicRefresh() {
        RxTimer.interval(0, 15000, () -> {
            if (BrokersInfo.BrokersUtil.isRequest_16_7_Brokers()) {
                queryDeposit(false);
            } else {
                queryAccount(false);
            }

            // Without full float profit the position query waits 200 on a one-shot timer.
            // queryStockPosition sets no handler itself, so it relies on the account query just
            // sent having pointed the net at mainHandler.
            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                queryStockPosition();
            } else {
                RxTimer.timer(200, this::queryStockPosition);
            }
        });
    }

    /**
     * 没有持仓
     */
    private void showEmptyPositions() {
        // Shows the zero-position state: with full float profit on, slot 0 becomes totalFunds,
        // slot 1 "0.0" and slot 3 the margin ratio. Example: marginUsed "300" and equityBase
        // "1200" give 300 / 1200 * 100 = 25, formatted with two decimals and a % sign.
        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
            valueTexts.set(0, NumConverter.getDoubleValue2String(totalFunds(), 2));
            valueTexts.set(1, "0.0");
            if (!TextUtils.isEmpty(equityBase) && Double.parseDouble(equityBase) > 0) {
                double jrfxdXs = Double.parseDouble(marginUsed) / Double.parseDouble(equityBase) * 100;
                valueTexts.set(3, NumConverter.getDoubleValue2String(jrfxdXs, 2) + "%");
            }
        }
        // Redraws every summary view from labelTexts and valueTexts; both need at least
        // labelViews.size() entries, or get throws IndexOutOfBoundsException.
        int index = 0;
        for (TextView labelView : labelViews) {
            // Only 盈亏 labels are coloured: blue for empty or negative text, red otherwise, per
            // getProfitColor.
            if (labelTexts.get(index).contains("盈亏")) {
                int color = getProfitColor(valueTexts.get(index));
                valueViews.get(index).setTextColor(color);
                maskedViews.get(index).setTextColor(color);
            }
            labelView.setText(labelTexts.get(index));
            labelViewsAlt.get(index).setText(labelTexts.get(index));
            valueViews.get(index).setText(valueTexts.get(index));
            maskedViews.get(index).setText("****");
            index++;
        }
    }

    /**
     * 回显上次登陆信息
     */
    private void showLastLoginInfo() {
        // The echo dialog exists only for qsid 61, and only while the isRemindLastLoginInfor flag
        // is true and app.echoInfo is not empty. Either button clears the flag, so after one press
        // it does not show again until the flag is stored as true again.
        int qsid = app.getQSIDFromMIniFile();
        if (qsid == 61) {
            boolean isRemindLastLoginInfor = app.spUtils.getBoolean("isRemindLastLoginInfor", false);
            if (!StringUtils.isEmpty(app.echoInfo) && isRemindLastLoginInfor) {
                DialogUtils loginInfoDialog = new DialogUtils(context, "登录信息回显", app.echoInfo, null, true);
                loginInfoDialog.setCanceledOnTouchOutside(false);
                loginInfoDialog.show();
                loginInfoDialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickCancel() {
                        loginInfoDialog.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", false);
                    }

                    @Override
                    public void onClickOk() {
                        loginInfoDialog.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", false);
                    }
                });
            }
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateWelcomeText() {
        if (app == null) {
            return;
        }

        // With masking on, the name goes through StringUtils.truncateWithMask(1, …) and the
        // account number through maskSensitive; otherwise both show in full.
        if (isDeIdentification()) {
            customerView.setText("欢迎您," + StringUtils.truncateWithMask(1, app.qqAccountInfo.mBasicInfo.NAME));
            accountView.setText("账号:" + StringUtils.maskSensitive(app.qqAccountInfo.mBasicInfo.ZJZH));
        } else {
            customerView.setText("欢迎您," + app.qqAccountInfo.mBasicInfo.NAME);
            accountView.setText("账号:" + app.qqAccountInfo.mBasicInfo.ZJZH);
        }
    }

    private void openSuitabilityAssess() {
        try {
            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 1);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Reloads what is shown from config and account state: drops the cached config so it is read
     * again, picks the broker icon, rebuilds menu and summary labels, refreshes the greeting, and
     * fires the config-driven shortcut queries.
     */
    private void refreshAccountInfo() {
        if (app == null) {
            return;
        }
        tradeConfigFile = null;
        if (app.mBrokersInfo != null) {
            // The icon resource name is appicon_ plus the broker code; getIdentifier returns 0
            // when no mipmap has that name, and login_icon is used then.
            String humanName = "appicon_" + app.mBrokersInfo.qsdm;
            int imgId = getResources().getIdentifier(humanName, "mipmap", context.getPackageName());
            L.i(logTag, "imgId:" + imgId);
            iconView.setImageResource((imgId == 0) ? R.mipmap.login_icon : imgId);
        }
        loadConfigData();
        updateWelcomeText();
        loadFunctionShortcuts();

        int qsid = app.getQSIDFromMIniFile();
        // Only qsid 11 asks RequestAcuntInfor to refresh account info here.
        if (qsid == 11) {
            RequestAcuntInfor.getInstance().refreshAccountInfo();
        }

        // Marks the login privacy prompt as accepted both in storage and on the app object.
        app.spUtils.putBoolean("login_privacy_checked", true);
        app.isLoginPrivacyChecked = true;
    }

    private void openBankTransfer() {
        Intent intent = new Intent(getActivity(), QQTransferActivity.class);
        intent.putExtra("BankTrans_Stock", true);
        getActivity().startActivity(intent);
    }

    // 查询持仓信息
    public void queryStockPosition() {
        // Sends the 218 position query; the reply comes back as arg1 0XDA (218) on what 100, or
        // arg1 218 on what 102, and both reach handlePositionData. No handler is set here, so
        // replies go to whichever handler the net holds.
        L.i(logTag, "[146,218] 个股持仓查询");
        TradePosition bean = new TradePosition();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.sendTradePosition218(bean);
        }
    }

    public void queryExercise() {
        // Called from loadFunctionShortcuts for the 0X92/0XDD entry; replies are pointed at
        // mainHandler before code 221 is sent.
        if (mainHandler == null) {
            initHandler();
        }
        TradePosition bean = new TradePosition();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradePosition(bean, 221);
        }
    }

    public void queryOrders() {
        // Skips once the order reply has been handled (orderQueryPending false) until logout
        // resets the flag. The 226 reply comes back as arg1 0XE2 and becomes the order list used
        // for reminders. Any exception is logged rather than thrown.
        try {
            if (!orderQueryPending) {
                return;
            }

            if (mainHandler == null) {
                initHandler();
            }
            TradeBaseBean bean = new TradeBaseBean();
            bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendAccountQuery226(bean);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void queryFundFlow() {
        // Returns at once without a trade net; otherwise sends trade base request 16/10 after
        // pointing replies at mainHandler.
        if (app.mTradeqqNet == null) {
            return;
        }

        if (mainHandler == null) {
            initHandler();
        }

        app.mTradeqqNet.setHandler(mainHandler);
        TradePosition bean = new TradePosition();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendTradeBase(app.mTradeqqNet, bean, 16, 10);
    }

    /**
     * Either certificate outcome ends the progress indicator; success also releases the presenter
     * and calls NettyManager closeConnect(1).
     */
    @Override
    public void certFail(String message) {
        dismissProgress();
    }

    @Override
    public void certSuccess() {
        if (certLoginPresenter != null) {
            certLoginPresenter.release();
            NettyManager.getInstance().closeConnect(1);
        }
        dismissProgress();
    }

    /**
     * Supplies an empty UserInfo to the certificate login flow.
     */
    @Override
    public UserInfo getUserInfo() {
        return new UserInfo();
    }

    /**
     * Only the masking checkbox is handled: the choice is stored, the detail layout pair swapped
     * and the greeting re-masked. It is also reached from initData when setChecked changes the
     * state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.checkbox_pwd) {
            QlMobileApp.getInstance().spUtils.putBoolean("is_de_identification_qq", isChecked);
            setMoneyDetailVisible(isChecked);
            updateWelcomeText();
        }
    }

    /**
     * Routes clicks on the fixed views by id; menu rows use MyOnClickListener instead.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_manage) {
            Intent intent = new Intent(getActivity(), AccountManageActivity.class);
            intent.putExtra("from_which_page_account", 11);
            startActivity(intent);
        } else if (id == R.id.tv_order) {
            Intent intent;
            // Single-order setups pick a contract first; others open SubMainActivity at sub_index
            // 4. Either way a ZxStockInfo with market 18 is saved as JSON under hyinfo before the
            // page starts.
            if (QlMobileApp.getInstance().mConfigInfo.isNeedSingleOrder()) {
                intent = new Intent(context, ChooseContractActivity.class);
            } else {
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            ZxStockInfo stockInfo = new ZxStockInfo();
            stockInfo.market = 18;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(stockInfo));
            startActivity(intent);
        } else if (id == R.id.tv_cancelOrder) {
            startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
        } else if (id == R.id.tv_position) {
            startActivity(new Intent(getActivity(), OptionsOpenActivity.class));
        } else if (id == R.id.tv_lock) {
            startActivity(new Intent(getActivity(), LockUnlockActivity.class));
        } else if (id == R.id.tv_query) {
            startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
        } else if (id == R.id.btn_unLogin) {
            // 退出交易登录并重置状态
            ((OptTradeMDBFRespListener) ((BaseOptTradeNettyNet) app.mTradeqqNet.netty).getListener()).setConnectListener((INetty) null);
            // With the connect listener cleared just above, the cache is cleared and the
            // connection opened and then closed.
            app.mTradeqqNet.clearCache();
            app.mTradeqqNet.connect();
            app.mTradeqqNet.disconnect();
            // Replaces the account with an empty AccountInfo; the three static flags go back to
            // true so the next login reruns the contract chain, the order reply handling and the
            // leg-date pass.
            app.qqAccountInfo = new AccountInfo();
            app.isTradeLogin = false;
            positionPending = true;
            orderQueryPending = true;
            groupQueryPending = true;
            // Stops the re-login and reconnect timers and shuts down the shared executor.
            ReLoginForQq.getInstance().stop();
            ReconnectQqNetty.getInstance().stopTimer();
            ThreadPoolManager.getInstance().shutdownExecutor();
            // Inside the main activity the first tab is selected; inside TradeActivity the
            // activity is closed.
            if (getActivity() instanceof QLMainActivity) {
                ((QLMainActivity) getActivity()).selectTab(0);
            } else if (getActivity() instanceof TradeActivity) {
                getActivity().finish();
            }
            // Local position, order and contract data is cleared; for brokers matched by
            // isZhhtBrokers the service logout runs and a new certificate login starts with this
            // fragment as its view.
            SqliteOperation.getInstance(getActivity()).clearData();
            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(QqZhhtService::logoutZhht);
                certLoginPresenter = new CertLoginPresenter(this, getLifecycle());
                certLoginPresenter.login();
            }
        } else if (id == R.id.ll_zjxq || id == R.id.ll_zjxq_1) {
            Intent intent = new Intent(getActivity(), MoneyDetailActivity.class);
            intent.putExtra("query_type", "opt_银衍资金表");
            intent.putExtra("is_stock", false);
            startActivity(intent);
        }
    }

    /**
     * Row click handler for one menu title. Matching is by substring in a fixed order, so order
     * matters: 合并行权 is tested before 行权 because the first contains the second, and a label
     * matching no branch does nothing.
     */
    class MyOnClickListener implements View.OnClickListener {

        String label;

        public MyOnClickListener(String label) {
            this.label = label;
        }

        /**
         * Builds the page address as the service's ticket followed by app.ql18FinalUser and opens
         * it under the row title.
         */
        public void openWebUrl(QqZhhtService qqZhhtService) {
            String url = qqZhhtService.getZhhtTicket() + app.ql18FinalUser;
            PageUtils.openUrlPage(context, label, url, false);
        }

        @Override
        public void onClick(View view) {
            if (label.contains("合并行权")) {
                startActivity(new Intent(getActivity(), HeBinExerciseActivity.class));
            } else if (label.contains("止盈止损设置")) {
                Intent intent = new Intent(getActivity(), YunWebActivity.class);
                startActivity(intent);
            } else if (label.contains("行权")) {
                startActivity(new Intent(getActivity(), ExerciseActivity.class));
            } else if (label.contains("银衍转账")) {
                openBankTransfer();
            } else if (label.contains("委托风格")) {
                // Opened for a result with request code 1; 修改预留信息 below uses 0X3C, which is 60.
                startActivityForResult(new Intent(getActivity(), EntrustBtnStyleActivity.class), 1);
            } else if (label.contains("修改交易密码")) {
                openTradePwdModify();
            } else if (label.contains("修改口令密码")) {
                openLoginPwdModify();
            } else if (label.contains("修改资金密码")) {
                openFundPwdModify();
            } else if (label.contains("委托设置")) {
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (label.contains("组合申报")) {
                startActivity(new Intent(getActivity(), GroupDepositActivity.class));
            } else if (label.contains("风险等级对照表")) {
                openRiskLevelTable();
            } else if (label.contains("投资者适当性评估")) {
                openSuitabilityAssess();
            } else if (label.contains("电子签名约定书")) {
                openSignatureAgreement();
            } else if (label.contains("风险测评")) {
                openRiskTest();
            } else if (label.contains("账户基础信息")) {
                openAccountBaseInfo();
            } else if (label.contains("适当性管理")) {
                openSuitabilityManage();
            } else if (label.contains(getString(R.string.txt_sdx_dbsx))) {
                openPendingMatters();
            } else if (label.contains("修改预留信息")) {
                startActivityForResult(new Intent(getActivity(), CaiFuModifyYuLiuXinInfoActivity.class), 0X3C);
            } else if (label.contains("买入额度申请")) {
                startActivity(new Intent(getActivity(), PurchaseLimitApplicationActivity.class));
            } else if (label.contains("我的竞赛")) {
                // Without trade login, app.loginFromPage is set to 1 and the login route opens;
                // with it, the ticket page opens only when the service is present.
                if (!app.isTradeLogin) {
                    app.loginFromPage = 1;
                    ARouterUtils.startActivityByPath("/zhht/activity/QLHqLoginActivity", context);
                } else {
                    MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(this::openWebUrl);
                }
            } else if (label.contains("资金内转")) {
                startActivity(new Intent(getActivity(), IntroductoryMoneyActivityNew.class));
            } else if (label.contains("客户账单")) {
                Intent intent = new Intent(getActivity(), OptionsQueryManageActivity.class);
                intent.putExtra("query_type", "opt_客户账单");
                startActivity(intent);
            }
        }
    }

    /**
     * Subscribed on the main thread with an empty body, so ResponseEvent posts are received and
     * ignored here.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
    }

    /**
     * Dismisses any progress indicator still showing when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
    }

    /**
     * Reacts only to code-3 events whose data is the string DisconnectQQSucceed, and only while
     * the fragment is shown and resumed; other data types return early.
     */
    @Override
    public void onEvent(MultiEvent event) {
        super.onEvent(event);
        if (event.getCode() == 3) {
            if (!(event.getData() instanceof String)) {
                return;
            }
            String netType = (String) event.getData();
            if (TextUtils.equals("DisconnectQQSucceed", netType)) {
                if (!isHidden() && resumed) {
                    refreshAccountInfo();
                }
            }
        }
    }

    /**
     * Showing the fragment re-registers for events and reloads config and account display; the
     * periodic refresh and one-time queries start only from onResume. Hiding ends progress except
     * in configMode 49.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerEventBus();
            refreshAccountInfo();
        } else if (configMode != 49) {
            dismissProgress();
        }
    }

    /**
     * Clearing the handler stops replies from reaching this fragment while paused, and
     * cancelIntervalTimer stops the loop from startPeriodicRefresh; both are skipped when
     * mTradeqqNet is null.
     */
    @Override
    public void onPause() {
        super.onPause();
        // configMode 49 keeps its dialogs open across pause and hide.
        if (configMode != 49) {
            dismissProgress();
        }
        if (app.mTradeqqNet == null) return;
        app.mTradeqqNet.setHandler(null);
        RxTimer.cancelIntervalTimer();
    }

    /**
     * Does nothing while hidden. Otherwise registers for events, may show the last-login echo,
     * reloads the display and then starts querying.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                initHandler();
            }
            registerEventBus();
            showLastLoginInfo();
            refreshAccountInfo();
            // With full float profit on, nested one-shot timers stagger the work:
            // startPeriodicRefresh after 600, then the order and combination queries 100 later;
            // otherwise all three start at once.
            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                RxTimer.uncancellableTimer(600, () -> {
                    startPeriodicRefresh();
                    RxTimer.uncancellableTimer(100, () -> {
                        queryOrders();
                        queryGroupDepositInfo();
                    });
                });
            } else {
                startPeriodicRefresh();
                queryOrders();
                queryGroupDepositInfo();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Reply handler for both the trade net and the quote net. A hidden fragment ignores every
     * message; otherwise progress is dismissed and what 100 replies are routed by arg1, arg2 and
     * the object type.
     */
    @Override
    public void dispatchMessage(Message msg) {
        if (isHidden()) return;
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        dismissProgress();
        switch (msg.what) {
            case 100:
                // Old-format account reply (217). Brokers using the 16/7 query answer it with a
                // deposit query instead of displaying it.
                if (msg.arg1 == 217 && msg.obj instanceof MDBF) {
                    MDBF mdbf = (MDBF) msg.obj;
                    if (BrokersInfo.BrokersUtil.isRequest_16_7_Brokers()) {
                        queryDeposit(false);
                    } else {
                        updateAccountSummary(mdbf);
                    }
                } else if (msg.arg2 == 16 && msg.arg1 == 7 && msg.obj instanceof MDBFNew) {
                    updateAccountSummaryNew((MDBFNew) msg.obj);
                } else if (msg.arg1 == 0XDA && msg.obj instanceof MDBF) {
                    handlePositionData((MDBF) msg.obj);
                } else if (msg.arg1 == 0X24) {
                    if (msg.obj instanceof List) {
                        List<StockInfo> list = (List<StockInfo>) msg.obj;
                        if (list.size() == 0) {
                            showEmptyPositions();
                            return;
                        }

                        if (list.get(0) != null && list.get(0).pageId == positionPageId) {
                            // Position quotes change the display only with full float profit on.
                            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                                updateQuotes(list);
                            }
                        } else if (list.get(0) != null && list.get(0).pageId == legPageId) {
                            // Runs once per login: each combination takes the expiry date of the
                            // quote whose code equals its first leg, or else its second leg;
                            // quotes with an empty code are skipped, and with several matches the
                            // last one wins.
                            if (groupQueryPending) {
                                groupQueryPending = false;

                                for (GroupPositionInfo groupPositionInfo : groupPositions) {
                                    for (StockInfo stockInfo : list) {
                                        if (groupPositionInfo != null && stockInfo != null) {
                                            if (StringUtils.isEmpty(stockInfo.zqdm)) {
                                                continue;
                                            }

                                            if (!StringUtils.isEmpty(groupPositionInfo.LegCode1) && TextUtils.equals(stockInfo.zqdm, groupPositionInfo.LegCode1)) {
                                                groupPositionInfo.dqDate = stockInfo.dqDate;
                                            } else if (!StringUtils.isEmpty(groupPositionInfo.LegCode2) && TextUtils.equals(stockInfo.zqdm, groupPositionInfo.LegCode2)) {
                                                groupPositionInfo.dqDate = stockInfo.dqDate;
                                            }
                                        }
                                    }
                                }

                                sqliteOperation.setGroupPositionList(groupPositions);
                                showExpireList(sqliteOperation.getMyReminderItems(app.isTradeLogin));
                            }
                        }
                    }
                } else if (msg.arg1 == 0XFC && msg.obj instanceof MDBF && positionPending) {
                    // 0XFC (252) answers one queryOrderList request while the contract chain runs;
                    // each reply lowers the outstanding count by one and adds its contract
                    // details.
                    pendingPositionCount--;

                    MDBF subMdbf = (MDBF) msg.obj;
                    OptionInfo optionInfo = new OptionInfo();
                    optionInfo.hydm = subMdbf.getString(20); // 合约代码
                    optionInfo.zqdm = subMdbf.getString(28);
                    optionInfo.zqmc = subMdbf.getString(29);
                    optionInfo.dqDate = subMdbf.getString(40); // 到期日
                    // An empty strike field becomes 0; non-numeric text throws
                    // NumberFormatException.
                    optionInfo.xqj = TextUtils.isEmpty(subMdbf.getString(27)) ? 0 : Double.parseDouble(subMdbf.getString(27)); // 行权价
                    optionInfo.market = subMdbf.getInt(7);
                    // Contract type "C" maps to 0, anything else to 1.
                    optionInfo.type = "C".equals(subMdbf.getString(23)) ? 0 : 1;
                    optionList.add(optionInfo);

                    // 行权/到期 提醒
                    int index = pendingPositionCount - 1;
                    if (index > -1) {
                        PositionInfo info = positions.get(index);
                        queryOrderList(info.tradeMarket, info.hydm, info.gdzh);
                    }
                    // Finishing clears positionPending, so later position replies start no new
                    // chain, then stores contracts and positions, shows the reminders and empties
                    // optionList.
                    if (pendingPositionCount == 0) {
                        positionPending = false;
                        sqliteOperation.setOptionList(optionList);
                        sqliteOperation.setPositionList(positions);
                        long curTime = System.currentTimeMillis();
                        L.i("curTime", "curTime:" + (curTime - positionQueryStartTime));
                        showExpireList(sqliteOperation.getMyReminderItems(app.isTradeLogin));
                        L.i("curTime", "curTime1:" + (System.currentTimeMillis() - curTime));
                        optionList.clear();
                    }
                } else if (msg.arg1 == 0XE2 && msg.obj instanceof MDBF && orderQueryPending) {
                    // 0XE2 (226) order reply, handled once until logout: each record becomes an
                    // order with contract code, type and field 53, then the reminders are rebuilt.
                    orderQueryPending = false;
                    MDBF mdbf = (MDBF) msg.obj;
                    List<OrderQueryInfo> orderQueryList = new ArrayList<>();
                    int nCount = mdbf.getRecordCount();
                    for (int i = 0; i < nCount; i++) {
                        mdbf.seek(i);
                        OrderQueryInfo orderQueryInfo = new OrderQueryInfo();
                        orderQueryInfo.hydm = mdbf.getString(20);
                        orderQueryInfo.hyType = mdbf.getString(23);
                        orderQueryInfo.cjDate = mdbf.getString(53);
                        orderQueryList.add(orderQueryInfo);
                    }
                    sqliteOperation.setOrderQueryList(orderQueryList);
                    showExpireList(sqliteOperation.getMyReminderItems(app.isTradeLogin));
                } else if (msg.arg1 == 114 && msg.arg2 == 16 && msg.obj instanceof MDBFNew) {
                    // Combination positions; handleGroupPositions stores them and requests their
                    // leg quotes.
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    handleGroupPositions(mdbfNew);
                } else if (108 == msg.arg2 && msg.arg1 == 152) {
                    // Token reply (arg1 152, arg2 108): the access token from field 1865 and the
                    // account go into a JSON object that AesUtil encrypts; the MD5 of the
                    // ciphertext is the check value. Both go into TOKEN_VALUE as ENCRYTP_TOKEN and
                    // VALIDATE_TOKEN, and the risk evaluation page opens with it.
                    dismissProgress();
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String accessToken = mdbfNew.getString(1865);
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("accessToken", accessToken);
                        jsonObject.put("acctCode", app.qqAccountInfo.mBasicInfo.ZJZH);
                        String encrypt = AesUtil.encrypt(jsonObject.toString());
                        String tokenStr = MD5Util.toMD5(encrypt);
                        String TOKEN_VALUE = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", encrypt, tokenStr);
                        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                        intent.putExtra("from_where", "from_qq");
                        intent.putExtra("title", getString(R.string.txt_rise_check));
                        intent.putExtra("TOKEN_VALUE", TOKEN_VALUE);
                        intent.putExtra("ini_url", app.mConfigInfo.getOptionRiskEvaluation());
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
                break;
            case 102:
                // what 102 for the 218 query is handled by running handlePositionData on a newly
                // built MDBF.
                if (msg.arg1 == 218) {
                    handlePositionData(new MDBF());
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_options;
    }

    /**
     * Only caches the SqliteOperation instance; view binding happens in initData.
     */
    @Override
    public void initView() {
        sqliteOperation = SqliteOperation.getInstance(getActivity());
    }

    @Override
    public void initData() {
        // Rebuilds the push account data and clears stored lists from any earlier session before
        // the reminder dialog and views are set up.
        PushManager.getInstance().buildAccountBean();
        SqliteOperation.getInstance(getActivity()).clearData();

        // 到期提醒弹窗
        initExpireDialog();

        iconView = rootView.findViewById(R.id.iv_icon);
        customerView = rootView.findViewById(R.id.tv_customer);
        accountView = rootView.findViewById(R.id.tv_account);
        manageView = rootView.findViewById(R.id.tv_manage);
        pwdCheckBox = rootView.findViewById(R.id.checkbox_pwd);
        manageView.setOnClickListener(this);
        pwdCheckBox.setOnCheckedChangeListener(this::onCheckedChanged);

        // 资金账户
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label));
        // The summary view lists must be filled in the same slot order as the config entries they
        // display, since all are read by index.
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label2));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label3));
        labelViews.add((TextView) rootView.findViewById(R.id.tv_label4));
        labelViewsAlt.add((TextView) rootView.findViewById(R.id.tv_label_1));
        labelViewsAlt.add((TextView) rootView.findViewById(R.id.tv_label2_1));
        labelViewsAlt.add((TextView) rootView.findViewById(R.id.tv_label3_1));
        labelViewsAlt.add((TextView) rootView.findViewById(R.id.tv_label4_1));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_zzc));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_fdyk));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_yzybzj));
        valueViews.add((TextView) rootView.findViewById(R.id.tv_fxd));

        maskedViews.add((TextView) rootView.findViewById(R.id.tv_zzc_1));
        maskedViews.add((TextView) rootView.findViewById(R.id.tv_fdyk_1));
        maskedViews.add((TextView) rootView.findViewById(R.id.tv_yzybzj_1));
        maskedViews.add((TextView) rootView.findViewById(R.id.tv_fxd_1));
        int qsKey = app.mConfigInfo.getQsid();
        // qsid 31 adds two summary slots (tv_drpcyk, tv_kyzj) to every view list and shows their
        // rows.
        if (qsKey == 31) {
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label5));
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label6));

            valueViews.add((TextView) rootView.findViewById(R.id.tv_drpcyk));
            valueViews.add((TextView) rootView.findViewById(R.id.tv_kyzj));

            labelViewsAlt.add((TextView) rootView.findViewById(R.id.tv_label5_1));
            labelViewsAlt.add((TextView) rootView.findViewById(R.id.tv_label6_1));

            maskedViews.add((TextView) rootView.findViewById(R.id.tv_drpcyk_1));
            maskedViews.add((TextView) rootView.findViewById(R.id.tv_kyzj_1));

            rootView.findViewById(R.id.line_drpcyk).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_drpcyk_1).setVisibility(View.VISIBLE);
        }
        // 可用资金和账户保证金分开展示
        if (qsKey == 35) {
            // qsid 35 adds slots for tvAvailable and tvZhBzj and shows their rows.
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label7));
            labelViews.add((TextView) rootView.findViewById(R.id.tv_label8));

            valueViews.add((TextView) rootView.findViewById(R.id.tvAvailable));
            valueViews.add((TextView) rootView.findViewById(R.id.tvZhBzj));

            labelViewsAlt.add((TextView) rootView.findViewById(R.id.tv_label7_1));
            labelViewsAlt.add((TextView) rootView.findViewById(R.id.tv_label8_1));

            maskedViews.add((TextView) rootView.findViewById(R.id.tvAvailable_1));
            maskedViews.add((TextView) rootView.findViewById(R.id.tvZhBzj_1));

            rootView.findViewById(R.id.line_AvailableAndZhBzj).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.line_AvailableAndZhBzj_1).setVisibility(View.VISIBLE);
        }

        positionView = rootView.findViewById(R.id.tv_order);
        positionView.setOnClickListener(this);
        cancelOrderView = rootView.findViewById(R.id.tv_cancelOrder);
        cancelOrderView.setOnClickListener(this);
        refreshView = rootView.findViewById(R.id.tv_position);
        refreshView.setOnClickListener(this);
        lockView = rootView.findViewById(R.id.tv_lock);
        lockView.setOnClickListener(this);
        queryView = rootView.findViewById(R.id.tv_query);
        queryView.setOnClickListener(this);
        unLoginButton = rootView.findViewById(R.id.btn_unLogin);
        unLoginButton.setOnClickListener(this);
        // Menu rows built by buildMenuItems go into ll_content.
        contentLayout = rootView.findViewById(R.id.ll_content);
        moneyDetailLayout = rootView.findViewById(R.id.ll_zjxq);
        moneyDetailLayoutAlt = rootView.findViewById(R.id.ll_zjxq_1);
        moneyDetailLayout.setOnClickListener(this);
        moneyDetailLayoutAlt.setOnClickListener(this);
        accountAnalyzeView = rootView.findViewById(R.id.tvAccountAnalyze);
        // 账户分析
        if (qsKey == 45) {
            // Only qsid 45 can show the account analysis entry, and only when its switch is on;
            // every other qsid hides it.
            boolean visible = app.mConfigInfo.isSwitchOfAccountAnalyze();
            accountAnalyzeView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            accountAnalyzeView.setVisibility(View.GONE);
        }
        // Opens the configured account analysis address, titled with the view's current text.
        accountAnalyzeView.setOnClickListener(view -> {
            String title = accountAnalyzeView.getText().toString();
            PageUtils.openUrlPage(context, title, app.mConfigInfo.getAccountAnalyzeUrl(), false);
        });
        // setChecked calls onCheckedChanged only when it changes the state; setMoneyDetailVisible
        // is called explicitly to cover the case where the state stays the same.
        pwdCheckBox.setChecked(isDeIdentification());
        setMoneyDetailVisible(pwdCheckBox.isChecked());
    }

    /**
     * Empty text or text containing '-' is blue, anything else red. Example: "-12.50" gives blue,
     * "8.00" red, "" blue.
     */
    private int getProfitColor(String value) {
        return TextUtils.isEmpty(value) || value.contains("-") ? getResources().getColor(R.color.text_blue) : getResources().getColor(R.color.text_red);
    }

    /**
     * Old-format account query 217; its reply reaches dispatchMessage with arg1 217. The progress
     * indicator shows only when asked, and any later message dismisses it.
     */
    public void queryAccount(boolean showProgress) {
        if (mainHandler == null) {
            initHandler();
        }
        if (showProgress) {
            showProgress("请求数据,请稍后...");
        }

        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendAccountQuery217(bean);
        }
    }

    /**
     * Sticky, so the last LoginEvent posted is delivered on registration even when it was posted
     * before this fragment registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if ((configMode == 49 || configMode == 4) && event.getLoginWay() == 3) {
            // For configMode 49 or 4, a sticky event with login way 3 while trade-logged in presses
            // the logout button. The sticky event is then removed so it is not delivered again on
            // re-registration. It is removed only when logout ran.
            if (unLoginButton != null && app.isTradeLogin) {
                unLoginButton.callOnClick();
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    /**
     * Updates the stored totals and the summary from a 217 reply. Empty amount fields become "0"
     * so totalFunds and the margin ratio can parse them; field 28 is copied to app.kqzj.
     */
    private void updateAccountSummary(MDBF mdbf) {
        if (getActivity() == null) {
            return;
        }

        valueTexts.clear();
        String drRpcyk = mdbf.getString(21);
        String fxd = mdbf.getString(realtimeRiskKey);
        totalAssets = mdbf.getString(20);
        if (TextUtils.isEmpty(totalAssets)) totalAssets = "0";
        marginUsed = mdbf.getString(26);
        if (TextUtils.isEmpty(marginUsed)) marginUsed = "0";
        equityBase = mdbf.getString(29);
        if (TextUtils.isEmpty(equityBase)) equityBase = "0";
        depositAmount = mdbf.getString(44);
        if (TextUtils.isEmpty(depositAmount)) depositAmount = "0";
        pendingAmount = mdbf.getString(55);
        if (TextUtils.isEmpty(pendingAmount)) pendingAmount = "0";
        frozenAmount = mdbf.getString(56);
        if (TextUtils.isEmpty(frozenAmount)) frozenAmount = "0";
        app.kqzj = mdbf.getString(28);

        // Runs before the summary is built, on the raw field named by realtimeRiskKey.
        checkRiskWarning(fxd);
        // An empty field 21 counts as zero. Zero together with configMode 208 takes the configured
        // fields as they are through fillValues.
        boolean maxZero = Double.parseDouble(TextUtils.isEmpty(drRpcyk) ? "0.0" : drRpcyk) == 0;
        if (maxZero && configMode == 208) {
            // 当日盈亏为0时按配置字段直接取值
            fillValues(valueTexts, fieldKeys, mdbf);
        } else {
            int index = 0;
            int mNowGrade = 0; // 实时风险度位置
            int mWeekGrade = 0; //风险度位置
            // Converts each configured field: risk values without '%' get one after
            // Float.parseFloat ("85.5" → "85.5%"), 余额 values are formatted by
            // DecimalFormatUtil.format2, and empty ones become "0.0". The loop also records where
            // the 实时风险度 slot and the other 风险度 slot are.
            for (int key : fieldKeys) {
                String value = mdbf.getString(key);
                String title = labelTexts.get(index);
                if (title.contains("风险度")) {
                    if (title.contains("实时风险度")) {
                        mNowGrade = index;
                    } else {
                        mWeekGrade = index;
                    }
                }
                if (title.contains("风险度") && !TextUtils.isEmpty(value) && !value.contains("%")) {
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            value = Float.parseFloat(value) + "%";
                        }
                    } catch (Exception e) {
                        L.e(logTag, e.toString());
                    }
                } else if (title.contains("余额") && !TextUtils.isEmpty(value)) {
                    value = DecimalFormatUtil.format2(NumberUtil.parseDouble(value));
                }

                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }
                valueTexts.add(value);
                index++;
            }
            int position = 0;
            for (TextView textView : labelViews) {
                // The profit colour changes only for values other than "0.0", so a zero keeps the
                // previous colour.
                if (labelTexts.get(position).contains("盈亏") && !TextUtils.equals("0.0", valueTexts.get(position))) {
                    int color = getProfitColor(valueTexts.get(position));
                    valueViews.get(position).setTextColor(color);
                    maskedViews.get(position).setTextColor(color);
                }
                // With more values than views, the last view shows whichever of the two risk
                // values is larger, ties going to 实时风险度. Example: 实时风险度 "85.5%" and 风险度 "92.0%"
                // give 92.0 > 85.5, so the last view shows 风险度.
                if (valueTexts.size() > labelViews.size()) {
                    if (position >= labelViews.size() - 1) {
                        if (Float.parseFloat(valueTexts.get(mWeekGrade).split("%")[0]) <= Float.parseFloat(valueTexts.get(mNowGrade).split("%")[0])) {
                            labelViews.get(position).setText(labelTexts.get(mNowGrade));
                            labelViewsAlt.get(position).setText(labelTexts.get(mNowGrade));
                            valueViews.get(position).setText(valueTexts.get(mNowGrade));
                            maskedViews.get(position).setText("****");
                        } else {
                            labelViews.get(position).setText(labelTexts.get(mWeekGrade));
                            labelViewsAlt.get(position).setText(labelTexts.get(mWeekGrade));
                            valueViews.get(position).setText(valueTexts.get(mWeekGrade));
                            maskedViews.get(position).setText("****");
                        }
                    } else {
                        labelViews.get(position).setText(labelTexts.get(position));
                        labelViewsAlt.get(position).setText(labelTexts.get(position));
                        valueViews.get(position).setText(valueTexts.get(position));
                        maskedViews.get(position).setText("****");
                    }
                } else {
                    labelViews.get(position).setText(labelTexts.get(position));
                    labelViewsAlt.get(position).setText(labelTexts.get(position));
                    // With full float profit on, 浮动盈亏 slots are left to updateQuotes and other
                    // slots are written only while they still read "0.0", so values set from
                    // quotes stay; without it every slot is written.
                    if (!app.mConfigInfo.isAllFloatProfitAllowed() || !labelTexts.get(position).contains("浮动盈亏")) {
                        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                            if (TextUtils.equals(valueViews.get(position).getText().toString(), "0.0")) {
                                valueViews.get(position).setText(valueTexts.get(position));
                            }
                        } else {
                            valueViews.get(position).setText(valueTexts.get(position));
                        }
                        maskedViews.get(position).setText("****");
                    }
                }
                position++;
            }
        }
    }

    /**
     * 16/7 account query for brokers matched by isRequest_16_7_Brokers; its MDBFNew reply goes to
     * updateAccountSummaryNew.
     */
    public void queryDeposit(boolean showProgress) {
        if (mainHandler == null) {
            initHandler();
        }
        if (showProgress) {
            showProgress("请求数据,请稍后...");
        }

        TradeBaseBean bean = new TradeBaseBean();
        bean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        bean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeQuery7(bean);
        }
    }


    /**
     * Same display logic as updateAccountSummary for an MDBFNew reply, with field 198 for the zero
     * test. It leaves totalAssets, marginUsed and the other stored amounts unchanged, so
     * totalFunds keeps the last 217 values or the "0" defaults, and 余额 values are not reformatted.
     */
    private void updateAccountSummaryNew(MDBFNew mdbf) {
        if (getActivity() == null) return;
        valueTexts.clear();
        String drRpcyk = mdbf.getString(198);
        String fxd = mdbf.getString(realtimeRiskKey);
        checkRiskWarning(fxd);
        boolean maxZero = Double.parseDouble(TextUtils.isEmpty(drRpcyk) ? "0.0" : drRpcyk) == 0;
        if (maxZero && configMode == 208) {
            // 当日盈亏为0时按配置字段直接取值
            fillValuesNew(valueTexts, fieldKeys, mdbf);
        } else {
            int index = 0;
            int mNowGrade = 0; // 实时风险度位置
            int mWeekGrade = 0; //风险度位置
            for (int key : fieldKeys) {
                String value = mdbf.getString(key);
                L.i(logTag, "key:" + key);
                // For configMode 63, field 1748 is taken from TradeUtil.getBzj instead of read
                // directly.
                if (key == 1748 && this.configMode == 63) {
                    value = TradeUtil.getBzj(mdbf);
                }
                String title = labelTexts.get(index);
                if (title.contains("风险度")) {
                    if (title.contains("实时风险度")) {
                        mNowGrade = index;
                    } else {
                        mWeekGrade = index;
                    }
                }
                if (title.contains("风险度") && !value.contains("%")) {
                    try {
                        if (!TextUtils.isEmpty(value)) {
                            value = Float.parseFloat(value) + "%";
                        }
                    } catch (Exception e) {
                        L.e(logTag, e.toString());
                    }
                }
                if (TextUtils.isEmpty(value)) {
                    value = "0.0";
                }
                valueTexts.add(value);
                index++;
            }
            int position = 0;
            for (TextView textView : labelViews) {
                if (labelTexts.get(position).contains("盈亏") && !TextUtils.equals("0.0", valueTexts.get(position))) {
                    int color = getProfitColor(valueTexts.get(position));
                    valueViews.get(position).setTextColor(color);
                    maskedViews.get(position).setTextColor(color);
                }
                if (valueTexts.size() > labelViews.size()) {
                    if (position >= labelViews.size() - 1) {
                        if (Float.parseFloat(valueTexts.get(mWeekGrade).split("%")[0]) <= Float.parseFloat(valueTexts.get(mNowGrade).split("%")[0])) {
                            labelViews.get(position).setText(labelTexts.get(mNowGrade));
                            labelViewsAlt.get(position).setText(labelTexts.get(mNowGrade));
                            valueViews.get(position).setText(valueTexts.get(mNowGrade));
                            maskedViews.get(position).setText("****");
                        } else {
                            labelViews.get(position).setText(labelTexts.get(mWeekGrade));
                            labelViewsAlt.get(position).setText(labelTexts.get(mWeekGrade));
                            valueViews.get(position).setText(valueTexts.get(mWeekGrade));
                            maskedViews.get(position).setText("****");
                        }
                    } else {
                        labelViews.get(position).setText(labelTexts.get(position));
                        labelViewsAlt.get(position).setText(labelTexts.get(position));
                        valueViews.get(position).setText(valueTexts.get(position));
                        maskedViews.get(position).setText("****");
                    }
                } else {
                    labelViews.get(position).setText(labelTexts.get(position));
                    labelViewsAlt.get(position).setText(labelTexts.get(position));
                    if (!app.mConfigInfo.isAllFloatProfitAllowed() || !labelTexts.get(position).contains("浮动盈亏")) {
                        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                            if (TextUtils.equals(valueViews.get(position).getText().toString(), "0.0")) {
                                valueViews.get(position).setText(valueTexts.get(position));
                            }
                        } else {
                            valueViews.get(position).setText(valueTexts.get(position));
                        }
                        maskedViews.get(position).setText("****");
                    }
                }
                position++;
            }
        }
    }

    /**
     * 持仓数据
     */
    private void handlePositionData(MDBF mdbf) {
        // Rebuilds positions from a 218 reply. The first reply while positionPending sets the
        // chain counter to the record count. A non-empty reply stores positions, requests their
        // quotes under page 50, and starts the contract chain from the last position.
        if (getActivity() == null) {
            return;
        }

        List<StockInfo> positionStockArry = new ArrayList<>();
        positions.clear();
        int count = mdbf.getRecordCount();
        if (positionPending) {
            pendingPositionCount = count;
        }

        if (count == 0) {
            showEmptyPositions();
        } else {
            optionList.clear();
            for (int i = 0; i < count; i++) {
                mdbf.seek(i);
                PositionInfo optionPositionInfo = new PositionInfo();
                optionPositionInfo.tradeMarket = mdbf.getInt(7);
                optionPositionInfo.gdzh = mdbf.getString(5);
                optionPositionInfo.zjzh = mdbf.getString(1);
                optionPositionInfo.hyName = mdbf.getString(22);
                optionPositionInfo.hydm = mdbf.getString(20);
                optionPositionInfo.typeName = mdbf.getString(27); // 持仓方向
                optionPositionInfo.kysl = mdbf.getString(31); // 可用数量
                optionPositionInfo.fdyk = mdbf.getString(32); // 浮动盈亏
                optionPositionInfo.typeName = mdbf.getString(27); // 持仓方向
                optionPositionInfo.isHasPosition = true;

                optionPositionInfo.num = mdbf.getString(34);
                optionPositionInfo.hyType = mdbf.getString(23);
                optionPositionInfo.bdFlag = mdbf.getInt(28);
                optionPositionInfo.bdName = mdbf.getString(29);
                optionPositionInfo.bdNum = mdbf.getString(54);

                optionPositionInfo.sjcc = mdbf.getString(34);// 实际持仓
                optionPositionInfo.cjsz = mdbf.getString(35);// 市值
                optionPositionInfo.CBJ = mdbf.getString(40);// 成本均价
                optionPositionInfo.bzj = mdbf.getString(33);// 保证金
                optionPositionInfo.xqyk = mdbf.getString(52);
                optionPositionInfo.totalloss = mdbf.getString(37);// 盈亏
                optionPositionInfo.drpcyk = mdbf.getString(38);// 当日平仓盈亏
                optionPositionInfo.ljpcyk = mdbf.getString(39);
                optionPositionInfo.buyCb = mdbf.getString(36);// 买卖成本
                optionPositionInfo.type = mdbf.getInt(26);
                optionPositionInfo.xj = mdbf.getString(41);
                optionPositionInfo.nowPrice = mdbf.getString(41);
                optionPositionInfo.ccjj = mdbf.getString(48);
                mdbf.getString(32);
                positions.add(optionPositionInfo);

                // 查询期权行情
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = optionPositionInfo.hydm;
                // Trade market 1 is requested under quote market 18, every other value under 19.
                stockInfo.market = (byte) (optionPositionInfo.tradeMarket == 1 ? 18 : 19);
                positionStockArry.add(stockInfo);
            }

            SqliteOperation.getInstance(getActivity()).setPositionList(positions);
            requestQuotes(positionStockArry, positionPageId);
        }

        // 查询到期日
        if (positions == null || count == 0 || positions.size() != count) return;
        // The chain starts only when every record produced a position; queryOrderList itself sends
        // nothing once positionPending is false.
        positionQueryStartTime = System.currentTimeMillis();
        PositionInfo lastValue = positions.get(count - 1);
        queryOrderList(lastValue.tradeMarket, lastValue.hydm, lastValue.gdzh);
    }

    /**
     * pwdVisible true, masking on, shows moneyDetailLayoutAlt and hides moneyDetailLayout; false
     * does the reverse.
     */
    private void setMoneyDetailVisible(boolean pwdVisible) {
        if (pwdVisible) {
            moneyDetailLayout.setVisibility(View.GONE);
            moneyDetailLayoutAlt.setVisibility(View.VISIBLE);
        } else {
            moneyDetailLayout.setVisibility(View.VISIBLE);
            moneyDetailLayoutAlt.setVisibility(View.GONE);
        }
    }

    private void updateQuotes(List<StockInfo> stockInfoList) {
        // Nothing happens for an empty list, or before valueTexts has slots, since slots 0, 1 and
        // 3 are set in place below.
        if (stockInfoList == null || stockInfoList.size() < 1) return;
        if (valueTexts.isEmpty()) {
            return;
        }
        // 刷新持仓
        if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
            // Per-position pass, gated by isChiCangFloatProfitAllowed; each position is matched to
            // the quote whose zqdm equals its contract code.
            for (PositionInfo optionPositionInfo : positions) {
                for (StockInfo stockInfo : stockInfoList) {
                    if (stockInfo == null || optionPositionInfo == null
                            || StringUtils.isEmpty(optionPositionInfo.hydm) || StringUtils.isEmpty(stockInfo.zqdm)) {
                        continue;
                    }
                    if (!TextUtils.equals(optionPositionInfo.hydm, stockInfo.zqdm)) continue;
                    // A missing price is taken from jrjsj when positive, else from now, scaled by
                    // priceTimes.
                    if (StringUtils.isEmpty(optionPositionInfo.nowPrice)) {
                        if (stockInfo.jrjsj > 0) {
                            optionPositionInfo.nowPrice = NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
                        } else {
                            optionPositionInfo.nowPrice = NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                        }
                    }
                    try {
                        // Zero or missing quantity forces fdyk and cjsz to "0".
                        if (TextUtils.isEmpty(optionPositionInfo.num) || Integer.parseInt(optionPositionInfo.num) <= 0) {
                            optionPositionInfo.fdyk = "0";
                            optionPositionInfo.cjsz = "0";
                            continue;
                        }
                        int optionCount = Integer.parseInt(optionPositionInfo.num);
                        double optionNow = Double.parseDouble(optionPositionInfo.nowPrice); // 期权现价
                        double optionCb = Double.parseDouble(optionPositionInfo.CBJ); // 期权成本价
                        short optionUnit = stockInfo.VOLUNIT; // 合约单位
                        double fdyk;
                        double cjsz;
                        // Type 0 gains when the price rises: fdyk = count * (now - cost) * unit.
                        // Example: 2 lots, now 0.15, cost 0.10, unit 10000 give fdyk 1000 and cjsz
                        // 3000. Other types gain when it falls and carry a negative value: 1 lot,
                        // cost 0.20, now 0.15, unit 10000 give fdyk 500 and cjsz -1500.
                        if (optionPositionInfo.type == 0) {
                            fdyk = (optionCount * (optionNow - optionCb)) * optionUnit;
                            cjsz = optionCount * optionNow * optionUnit;
                        } else {
                            fdyk = (optionCount * (Math.abs(optionCb) - optionNow)) * optionUnit;
                            cjsz = optionCount * optionNow * optionUnit;
                            if (cjsz > 0) {
                                cjsz = -cjsz;
                            }
                        }
                        optionPositionInfo.fdyk = NumConverter.getDoubleValue2String(fdyk, 2);
                        optionPositionInfo.cjsz = NumConverter.getDoubleValue2String(cjsz, 2);
                    } catch (Exception e) {
                        // A parse error for one position-quote pair is logged and leaves that
                        // position's earlier values.
                        L.e(e.getMessage());
                    }
                }
            }
        }

        // 刷新资金账户
        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
            // Account pass: sums fdyk into totalFloatProfit and cjsz into floatProfitCZ, and slot
            // 0 becomes floatProfitCZ + totalFunds. Example: totalFunds 1250 with cjsz 3000 and
            // -1500 gives 2750. A parse error stops the sum and leaves allProfit at 0.
            double allProfit = 0;
            totalFloatProfit = 0;
            double floatProfitCZ = 0;
            try {
                for (PositionInfo positionInfo : positions) {
                    totalFloatProfit += Double.parseDouble(positionInfo.fdyk);
                    floatProfitCZ += Double.parseDouble(positionInfo.cjsz);
                }
                allProfit = floatProfitCZ + totalFunds();
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                valueTexts.set(0, NumConverter.getDoubleValue2String(allProfit, 2));
                // Slot 3 gets the margin ratio the same way as in showEmptyPositions.
                if (!TextUtils.isEmpty(equityBase) && Double.parseDouble(equityBase) > 0) {
                    double jrfxdXs = Double.parseDouble(marginUsed) / Double.parseDouble(equityBase) * 100;
                    valueTexts.set(3, NumConverter.getDoubleValue2String(jrfxdXs, 2) + "%");
                }
            }
            valueTexts.set(1, NumConverter.getDoubleValue2String(totalFloatProfit, 2));
            // Redraws every view from the updated lists with the 盈亏 colour rule.
            int index = 0;
            for (TextView textView : labelViews) {
                if (labelTexts.get(index).contains("盈亏")) {
                    int color = getProfitColor(valueTexts.get(index));
                    valueViews.get(index).setTextColor(color);
                    maskedViews.get(index).setTextColor(color);
                }
                labelViews.get(index).setText(labelTexts.get(index));
                labelViewsAlt.get(index).setText(labelTexts.get(index));
                valueViews.get(index).setText(valueTexts.get(index));
                maskedViews.get(index).setText("****");
                index++;
            }
        }
    }

    private void showExpireList(List items) {
        // Lists with fewer than two items do not open the dialog.
        if (items == null || items.isEmpty() || items.size() == 1) {
            return;
        }

        expireDialog.show();
        expireAdapter.replaceData(items);
    }

    private void queryByType(String type) {
        // Sends a sendBankTransferB request of the given type with a progress indicator;
        // openRiskTest uses type "2" in configMode 13.
        if (app.mTradeqqNet == null) {
            return;
        }

        if (mainHandler == null) {
            initHandler();
        }
        showProgress(getString(R.string.loading));
        app.mTradeqqNet.setHandler(mainHandler);
        String zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        String pwd = app.qqAccountInfo.mBasicInfo.PassWord;
        TradeNetProcess.sendBankTransferB(app.mTradeqqNet, zjzh, pwd, type);
    }

    private void checkRiskWarning(String jrfxdXs) {
        // Warns only above 100, so exactly 100 does not warn. A trailing '%' is dropped before
        // parsing: "105.3%" becomes 105.3. The stored date defaults to today, so on the first day
        // the ssfxd_tip flag decides and is set after a warning; on a later date a value over 100
        // warns once and stores that date, and checks later that day fall into the flag branch.
        int ssfxdTipDate = SPUtils.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
        boolean ssfxdTip = SPUtils.getInstance(context).getBoolean("ssfxd_tip");
        float ssfxd = 0.0f;
        if (!TextUtils.isEmpty(jrfxdXs)) {
            if (jrfxdXs.contains("%")) {
                ssfxd = Float.parseFloat(jrfxdXs.substring(0, jrfxdXs.length() - 1));
            } else {
                ssfxd = Float.parseFloat(jrfxdXs);
            }
            L.i(logTag, "实时风险度===" + ssfxd);
        }
        if (ssfxdTipDate != Integer.parseInt(DateUtils.getCurDate())) {
            if (ssfxd > 100) {
                String tipInfo = "您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!";
                showMessageDialog(tipInfo);
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }
        } else {
            if (!ssfxdTip && ssfxd > 100) {
                String tipInfo = "您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!";
                showMessageDialog(tipInfo);
                SPUtils.getInstance(context).putBoolean("ssfxd_tip", true);
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }
        }
    }

    /**
     * Fills the list for the configMode 208 path from an MDBFNew reply: key 1747 is computed from
     * fields 1781 and 210, and every other key is copied as read, empty values included.
     */
    private void fillValuesNew(List<String> list, List<Integer> keys, MDBFNew mAckMDBF5) {
        String dkquity = mAckMDBF5.getString(1781);
        String qquity = mAckMDBF5.getString(210);
        if (TextUtils.isEmpty(dkquity)) {
            dkquity = "0.0";
        }
        if (TextUtils.isEmpty(qquity)) {
            qquity = "0.0";
        }
        for (int key : keys) {
            // 键 1747 按两字段比值计算百分比
            if (key == 1747) {
                // Ratio 1781 / 210 * 100, rounded HALF_UP to one decimal; 0.0 when the divisor is
                // zero or both are equal. Example: 250 and 1000 give "25.0%"; 1000 and 1000 give
                // "0.0%".
                double baozdwbzj = 0.0;
                if (Double.parseDouble(qquity) != 0) {
                    if (Double.parseDouble(dkquity) == Double.parseDouble(qquity)) {
                        baozdwbzj = 0.0;
                    } else {
                        baozdwbzj = BigDecimal
                                .valueOf(
                                        (Double
                                                .parseDouble(dkquity) / Double
                                                .parseDouble(qquity))
                                                * 100).setScale(1,
                                        RoundingMode.HALF_UP)
                                .doubleValue();
                    }
                }
                list.add(baozdwbzj + "%");
                continue;
            }
            String value = mAckMDBF5.getString(key);
            list.add(value);
        }
    }

    /**
     * Old-format counterpart: key 53 is computed from fields 46 and 23 the same way. Example: 46 =
     * "50" and 23 = "400" give 12.5, added as "12.5%".
     */
    private void fillValues(List<String> list, List<Integer> keys, MDBF mAckMDBF5) {
        String dkquity = mAckMDBF5.getString(46);
        String qquity = mAckMDBF5.getString(23);
        if (TextUtils.isEmpty(dkquity)) {
            dkquity = "0.0";
        }
        if (TextUtils.isEmpty(qquity)) {
            qquity = "0.0";
        }
        for (int key : keys) {

            // 键 53 按两字段比值计算百分比
            if (key == 53) {
                double baozdwbzj = 0.0;
                if (Double.parseDouble(qquity) != 0) {
                    if (Double.parseDouble(dkquity) == Double.parseDouble(qquity)) {
                        baozdwbzj = 0.0;
                    } else {
                        baozdwbzj = BigDecimal
                                .valueOf(
                                        (Double
                                                .parseDouble(dkquity) / Double
                                                .parseDouble(qquity))
                                                * 100).setScale(1,
                                        RoundingMode.HALF_UP)
                                .doubleValue();
                    }
                }
                list.add(baozdwbzj + "%");
                continue;
            }
            String value = mAckMDBF5.getString(key);
            list.add(value);
        }
    }

    private void queryOrderList(final int market, final String hydm, final String gdzh) {
        // Requests details for one contract (252) while the chain runs; replies come back as arg1
        // 0XFC. Outside the chain it sends nothing.
        if (!positionPending) return;

        if (mainHandler == null) {
            initHandler();
        }
        if (app != null && app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendRequest252(app.qqAccountInfo.mBasicInfo.ZJZH, market, hydm, gdzh);
        }
    }

    private void handleGroupPositions(MDBFNew mdbf) {
        // Rebuilds combination positions from a 114 reply, numbering them from 1, and builds one
        // quote entry per combination.
        groupPositions.clear();
        // 查询各腿合约行情
        List<StockInfo> subStockList = new ArrayList<>();

        int nCount = mdbf.getRecordCount();
        for (int i = 0; i < nCount; i++) {
            mdbf.seek(i);

            GroupPositionInfo groupPositionInfo = new GroupPositionInfo();
            groupPositionInfo.xuhao = i + 1; // 序号
            groupPositionInfo.comboName = mdbf.getString(397); // 组合名称
            groupPositionInfo.market = mdbf.getInt(22); // 市场
            groupPositionInfo.comboCode = mdbf.getString(1767); // 组合代码
            groupPositionInfo.LegDirect1 = mdbf.getInt(1770); // 方向(第一腿)
            groupPositionInfo.LegCode1 = mdbf.getString(1769); // 证券代码(第一腿)
            groupPositionInfo.LegName1 = mdbf.getString(1729); // 证券名称(第一腿)
            groupPositionInfo.LegType1 = mdbf.getString(1727); // 证券类型(第一腿)
            groupPositionInfo.LegDirect2 = mdbf.getInt(1700); // 方向(第二腿)
            groupPositionInfo.LegCode2 = mdbf.getString(1771); // 证券代码(第二腿)
            groupPositionInfo.LegName2 = mdbf.getString(1734); // 证券名称(第二腿)
            groupPositionInfo.LegType2 = mdbf.getString(1732); // 证券类型(第二腿)
            groupPositionInfo.kysl = mdbf.getString(212); // 可用数量
            groupPositionInfo.comboId = mdbf.getString(1768); // 组合编号
            groupPositions.add(groupPositionInfo);

            StockInfo stockInfo = new StockInfo();
            // The quote uses the first leg's code, or the second when the first is empty.
            if (!StringUtils.isEmpty(groupPositionInfo.LegCode1)) {
                stockInfo.zqdm = groupPositionInfo.LegCode1;
            } else {
                stockInfo.zqdm = groupPositionInfo.LegCode2;
            }
            // Market 1 maps to 18, 2 to 19, and anything else passes through as its byte value.
            stockInfo.market = groupPositionInfo.market == 1 ? (byte) 18 : groupPositionInfo.market == 2 ? (byte) 19 : ((byte) groupPositionInfo.market);
            subStockList.add(stockInfo);
        }

        // No combination, no leg quotes: an empty quote reply would read as positions without quotes.
        if (!subStockList.isEmpty()) requestQuotes(subStockList, legPageId);
    }

    private void requestQuotes(List<StockInfo> positionStockArry, int pageId) {
        // 请求的行情字段
        List<Integer> mFiledArry = new ArrayList<>();
        mFiledArry.add(10);
        mFiledArry.add(30);
        mFiledArry.add(19);
        mFiledArry.add(11);
        mFiledArry.add(5);
        mFiledArry.add(3);
        mFiledArry.add(4);
        mFiledArry.add(32);
        mFiledArry.add(9);
        mFiledArry.add(2);

        mFiledArry.add(170);
        mFiledArry.add(188);
        mFiledArry.add(72);
        mFiledArry.add(73);
        mFiledArry.add(163);
        mFiledArry.add(189);
        mFiledArry.add(160);

        QlMobileApp app = this.app;
        if (app != null) {
            IOptHqNetty hqNetty = app.mHqNet;
            if (hqNetty != null) {
                // Replies are pointed at mainHandler so they arrive in dispatchMessage.
                hqNetty.setHandler(mainHandler);
                HqNetProcess.requestStockListPage(app.mHqNet, positionStockArry, mFiledArry, pageId);
            }
        }
    }
}
