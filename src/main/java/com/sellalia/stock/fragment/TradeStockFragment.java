/*
 * Shows the stock trading home screen for a logged-in account: greeting and account text, asset
 * figures with a masked alternative, trading entries, a configurable menu and a logout button.
 * Each time the screen becomes visible, initBase rereads the trade config, rebuilds labels and
 * menu, and sends the queries the config names. A 15-second task repeats the fund query while the
 * screen is resumed. Replies reach dispatchMessage through ResponseEvent: a fund reply fills the
 * figures and requests positions, a position reply requests quotes, and a quote reply recomputes
 * profit, market value and total assets.
 */
package com.sellalia.stock.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.StockBaseBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.UserInfo;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.jy.BaseOptTradeNettyNet;
import com.sellalia.common.net.netty.jy.OptTradeMDBFRespListener;
import com.sellalia.common.reconnect.ReconnectGpNetty;
import com.sellalia.hstrade.R;
import com.sellalia.login.LoginEvent;
import com.sellalia.login.ReLoginForGp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AccountManageActivity;
import com.sellalia.main.activity.OptElectronicSignatureAgreementActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.main.activity.TradeActivity;
import com.sellalia.main.fragment.TradeFragment;
import com.sellalia.newlogin.CertLoginPresenter;
import com.sellalia.newlogin.ICertView;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.stock.activity.StockQueryActivity;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MyOptional;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.TradeUtilGP;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 股票交易
 */
public final class TradeStockFragment extends BaseFragment
        implements View.OnClickListener, ICertView, CompoundButton.OnCheckedChangeListener {

    private static final String TAG = TradeStockFragment.class.getSimpleName();
    private TextView tvAccount;
    private TextView tvAvailableFunds;
    private TextView tvAvailableFundsMasked;
    private TextView tvAccountLink;
    /**
     * Scratch holder for the record updatePositionList is building; each record gets a fresh
     * object before it is added to stockMoneyList.
     */
    private StockPosition currentPosition;
    /**
     * loadHomeConfig fills this list and menuValues in parallel, so entry n of each comes from the
     * same config line; only the names are used to draw the menu.
     */
    private ArrayList<String> menuNames;
    private ArrayList<String> menuValues;
    /**
     * Field keys from the tra_首页 entries, in config order; updateFundData maps the first four
     * positions to total assets, floating profit, market value and available funds.
     */
    private final List<Integer> positionColumnKeys = new ArrayList<>();
    /**
     * Both label lists hold four views, added in initData in the same order; loadHomeConfig writes
     * entry cN into index N-1 of each, so the plain and masked groups show the same captions.
     */
    private final List<TextView> fundLabelViewsAlt = new ArrayList<>();
    private final List<TextView> fundLabelViews = new ArrayList<>();
    private CertLoginPresenter certPresenter;
    private CheckBox checkboxPwd;
    private LinearLayout layoutLabelGroupAlt;
    private LinearLayout layoutLabelGroup;
    private TextView tvFloatingProfit;
    private TextView tvFloatingProfitMasked;
    private TextView tvMarketValue;
    private TextView tvMarketValueMasked;
    private TextView tvTotalAssets;
    private TextView tvTotalAssetsMasked;
    private TextView tvTradeBuy;
    private TextView tvTradeSell;
    private TextView tvPosition;
    private TextView tvCancelOrder;
    private TextView tvQuery;
    private Button btnStockOut;

    private ImageView ivIcon;

    /**
     * Keys from the tra_股票持仓资金 section, rebuilt by readFundColumns; updatePositionList reads
     * record fields through its first six entries.
     */
    private final List<Integer> fundColumnKeys = new ArrayList<>();
    /**
     * Fund records from the latest fund reply; updateHoldings and updateProfitLoss overwrite the
     * first entry's totals with computed values before saveMoneyInfo persists the list.
     */
    private final List<StockPosition> stockMoneyList = new ArrayList<>();
    /**
     * Holdings from the latest position reply; updateProfitLoss fills in each entry's price,
     * floating profit and market value from the matching quotes.
     */
    private final List<StockPosition> positionList = new ArrayList<>();
    private TextView tvCustomerName;

    /**
     * Set once the risk-evaluation web page has been opened from a 152 reply, so later replies of
     * that kind are ignored; openRiskEvaluation clears it before asking again.
     */
    private boolean hasShownRiskWeb = false;

    /**
     * Rebuilds the menu rows from menuNames. Each row gets its position as its view id, and the
     * divider is hidden on the last row. A null or empty list leaves the container as it was
     * instead of clearing it.
     */
    private void refreshMenuItems() {
        if (menuNames != null && menuNames.size() >= 1) {
            menuContainer.removeAllViews();
            int i = 0;
            for (String name : menuNames) {
                View view =
                        LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
                view.setId(i);
                if (i == menuNames.size() - 1) {
                    view.findViewById(R.id.divide).setVisibility(View.GONE);
                }
                ((TextView) view.findViewById(R.id.tv_name)).setText(name);
                view.findViewById(R.id.rl_item).setOnClickListener(new MyOnClickListener(name));
                menuContainer.addView(view);
                i++;
            }
        }
    }

    /**
     * Routes by path to the agency activity with fixed extras; the title comes from a string
     * resource.
     */
    private void openPendingItems() {
        Postcard postcard =
                ARouter.getInstance().build("/options/activity/" + "AnXinAgencyActivity");
        postcard.withString("from_where", "from_gp");
        postcard.withString("token_flag", "1");
        postcard.withString("title", getString(R.string.txt_sdx_dbsx));
        postcard.navigation();
    }

    /**
     * Dispatches a menu row click by substring match on the row's name. The checks run in order,
     * so a name containing several phrases goes to the first branch that matches, and a name
     * matching none does nothing.
     */
    class MyOnClickListener implements View.OnClickListener {
        String menuName;

        public MyOnClickListener(String menuName) {
            this.menuName = menuName;
        }

        @Override
        public void onClick(View v) {
            if (menuName.contains("银证转账")) {
                openBankTransfer();
            } else if (menuName.contains("修改交易密码")) {
                openModifyTradePassword();
            } else if (menuName.contains("修改口令密码")) {
                openModifyLoginPassword();
            } else if (menuName.contains("修改资金密码")) {
                openModifyFundPassword();
            } else if (menuName.contains("风险等级对照表")) {
                openRiskTable();
            } else if (menuName.contains("投资者适当性评估")) {
                openSuitabilityEval();
            } else if (menuName.contains("电子签名约定书")) {
                openSignatureAgreement();
            } else if (menuName.contains("风险测评")) {
                openRiskEvaluation();
            } else if (menuName.contains("账户基础信息")) {
                openAccountInfo();
            } else if (menuName.contains("待办事项")) {
                openPendingItems();
            }
        }
    }

    /**
     * Opens the account info activity by route path, passing from_where 2 inside a nested bundle
     * rather than as a top-level extra.
     */
    private void openAccountInfo() {
        Bundle bundle = new Bundle();
        bundle.putInt("from_where", 2);
        Postcard postcard =
                ARouter.getInstance().build("/options/activity/" + "LianXunAccountInfoActivity");
        postcard.withBundle("bundle", bundle);
        postcard.navigation();
    }

    /**
     * Launches the signature agreement screen flagged as the stock variant; a failure to start is
     * logged, not thrown.
     */
    private void openSignatureAgreement() {
        try {
            Intent intent = new Intent(getActivity(), OptElectronicSignatureAgreementActivity.class);
            intent.putExtra("is_stock", true);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    /**
     * Picks one of three risk-evaluation paths. With configMode 78 it uses the URL from the
     * account's basic info, falling back to a local default. In other modes it either starts the
     * token flow (broker id 13) or opens the risk check screen directly.
     */
    private void openRiskEvaluation() {
        if (configMode == 78) {
            String url = app.gpAccountInfo.mBasicInfo.QQBIniURL;
            if (TextUtils.isEmpty(url)) {
                url = "./QLSys/cyRisk.ql,1";
            }
            // A URL starting with http is handed to whatever app handles ACTION_VIEW; anything
            // else is treated as a local page followed by an index after the comma.
            if (url.toLowerCase().startsWith("http") || url.toLowerCase().startsWith("https")) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                startActivity(intent);
            } else {
                String index = "1";
                try {
                    // Takes the first character after the first comma. For the default
                    // "./QLSys/cyRisk.ql,1" the split gives two parts and index becomes "1"; with
                    // no comma the array access throws and the default "1" stays.
                    index = url.split(",")[1].substring(0, 1);
                    L.d(TAG, "mutualInfoClick: " + index);
                } catch (Exception ignored) {
                }
                try {
                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("protical_index", index);
                    bundle.putInt("from_where", 2);
                    intent.putExtras(bundle);
                    // Started for a result with request code 1.
                    startActivityForResult(intent, 0x01);

                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        } else {
            if (app.mConfigInfo.getQsid() == 13) {
                // Cleared so the next 152 reply may open the web page again.
                hasShownRiskWeb = false;
                sendTradeLogin("2");
            } else {
                try {
                    Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("from_where", 2);
                    bundle.putString("paper_title", "风险测评");
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Routes to the transfer activity with BankTrans_Stock set to false.
     */
    private void openBankTransfer() {
        Postcard postcard =
                ARouter.getInstance().build("/hsstock/activity/" + "GPTransferActivity");
        postcard.withBoolean("BankTrans_Stock", false);
        postcard.navigation();
    }

    /**
     * The three password routes open the same activity and differ only in pwd_type: 1 here, 4 for
     * the login password and 2 for the fund password.
     */
    private void openModifyTradePassword() {
        Postcard postcard = ARouter.getInstance()
                .build("/options/activity/" + "ModfiyPwdActivity");
        postcard.withBoolean("modfiy_pwd", false);
        postcard.withInt("pwd_type", 1);
        postcard.navigation();
    }

    private void openModifyLoginPassword() {
        Postcard postcard = ARouter.getInstance()
                .build("/options/activity/" + "ModfiyPwdActivity");
        postcard.withBoolean("modfiy_pwd", false);
        postcard.withInt("pwd_type", 4);
        postcard.navigation();
    }

    private void openModifyFundPassword() {
        Postcard postcard = ARouter.getInstance()
                .build("/options/activity/" + "ModfiyPwdActivity");
        postcard.withBoolean("modfiy_pwd", false);
        postcard.withInt("pwd_type", 2);
        postcard.navigation();
    }

    /**
     * Opens the risk-level table in the in-app web view, with the page address taken from a string
     * resource.
     */
    private void openRiskTable() {
        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
        intent.putExtra("title", "风险等级对照表");
        intent.putExtra("ini_url", getString(R.string.feng_xian_url));
        startActivity(intent);
    }


    /**
     * Makes sure app.mTMenu is populated before a trading screen opens. If it is null or empty, it
     * is restored from the JSON saved under txbj_menu, and kept only when that JSON holds at least
     * one menu. If there is still nothing, the method returns without writing hyinfo.
     */
    private void loadTradeMenu() {
        if (app.mTMenu == null || app.mTMenu.menuList.isEmpty()) {
            TMenu tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
            if (tMenu != null && tMenu.menuList.size() > 0) {
                app.mTMenu = tMenu;
            }
        }
        if (app.mTMenu == null || app.mTMenu.menuList.size() <= 0) {
            return;
        }
        TypeTmenu mj = app.mTMenu.menuList.get(0);
        // Stores a fresh ZxStockInfo built with 0x01 as JSON under hyinfo, replacing whatever was
        // saved there.
        ZxStockInfo zxStockInfo = new ZxStockInfo(0x01);
        SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
    }

    /**
     * Opens the risk check screen with only from_where 2, unlike openRiskEvaluation's branches,
     * which also pass an index or a title.
     */
    private void openSuitabilityEval() {
        try {
            Intent intent = new Intent(getActivity(), RiskCheckActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("from_where", 2);
            intent.putExtras(bundle);
            getActivity().startActivity(intent);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    /**
     * Cached trade config. initBase sets it to null so the next loader fetches it again from
     * app.getTradeCfg, and each loader fills it lazily.
     */
    private MIniFile tradeConfig;
    private LinearLayout menuContainer;

    /**
     * Reads two config sections. Home-menu entries c1 to cN give the menu names and values; tra_首页
     * entries c1 to cN give the fund label captions and the field keys updateFundData uses. The
     * menu is redrawn at the end.
     */
    private void loadHomeConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        menuNames = new ArrayList<>();
        menuValues = new ArrayList<>();
        int number = tradeConfig.ReadInt("tra_股票首页菜单", "cn", 0);
        // The pre-increment makes the names run c1..cN while i ends each pass equal to the entry
        // number; with cn 3 the loop reads c1, c2 and c3.
        for (int i = 0; i < number; ) {
            String name = "c" + (++i);
            String s = tradeConfig.ReadString("tra_股票首页菜单", name, "");
            String menuName = STD.getValue(s, 1, ',');
            String menuValue = STD.getValue(s, 3, ',');
            menuNames.add(menuName);
            menuValues.add(menuValue);
        }
        int cn = tradeConfig.ReadInt("tra_首页", "cn", 0);
        for (int i = 0; i < cn; ) {
            String name = "c" + (i = i + 1);
            String s = tradeConfig.ReadString("tra_首页", name, "");
            String moneyName = STD.getValue(s, 1, ',');
            // Entry cN goes to label index N-1, so cn in tra_首页 is expected to stay within the
            // four label views registered in initData.
            fundLabelViews.get(i - 1).setText(moneyName);
            fundLabelViewsAlt.get(i - 1).setText(moneyName);
            // The key is the third comma field of the entry, split again on ':' and parsed as an
            // int, with field numbers as STD counts them.
            int i1 = STD.getValueInt(STD.getValue(s, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + i1);
            positionColumnKeys.add(i1);
        }
        refreshMenuItems();
    }

    /**
     * True when the masked view is chosen; with no saved choice the default is true only for
     * configMode 220.
     */
    private boolean isDeIdentified() {
        boolean defaltValue = configMode == 220;
        return QlMobileApp.getInstance().spUtils.getBoolean("is_de_identification_gp", defaltValue);
    }


    /**
     * Returns one key per entry of the holdings section, in entry order. A missing cn defaults to
     * 8, and updateHoldings reads the keys at indexes 0 through 7 into each position's fields.
     */
    private int[] readPositionColumns() {
        if (tradeConfig == null) {
            tradeConfig = QlMobileApp.getInstance().getTradeCfg();
        }
        int count = tradeConfig.ReadInt("tra_股票持仓列表", "cn", 8);
        int[] keys = new int[count];
        for (int i = 0; i < count; ) {
            String name = "c" + (i = i + 1);
            String s = tradeConfig.ReadString("tra_股票持仓列表", name, "");
            int key = STD.getValueInt(STD.getValue(s, 3, ','), 1, ':');
            keys[i - 1] = key;
        }
        return keys;
    }

    /**
     * Rebuilds fundColumnKeys from tra_股票持仓资金 with the same entry format as the other sections; a
     * missing cn leaves the list empty.
     */
    private void readFundColumns() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        fundColumnKeys.clear();
        int cn = tradeConfig.ReadInt("tra_股票持仓资金", "cn", 0);
        for (int i = 0; i < cn; ) {
            String name = "c" + (i = i + 1);
            String s = tradeConfig.ReadString("tra_股票持仓资金", name, "");
            int integer = STD.getValueInt(STD.getValue(s, 3, ','), 1, ':');
            L.i(TAG, "filedKey:" + integer);
            fundColumnKeys.add(integer);
        }
    }

    /**
     * Walks the funcN entries of tra_首页 and sends the queries they name: main type 146 with child
     * 10 requests positions, and 146 with child 2 requests funds. A funcnum of zero or less sends
     * nothing, and each entry is checked against both pairs.
     */
    private void loadFuncConfig() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        int funcNum = tradeConfig.ReadInt("tra_首页", "funcnum", 0);
        if (funcNum <= 0) {
            return;
        }
        for (int i = 0; i < funcNum; ) {
            String name = "func" + (++i);
            String s = tradeConfig.ReadString("tra_首页", name, "");
            int mainType = STD.getValueInt(s, 1, ',');
            int childType = STD.getValueInt(s, 2, ',');
            L.i(TAG, "mainType:" + mainType + " childType:" + childType);
            if (mainType == 146 && childType == 0x0A) {
                queryPositions(false);
            }
            if (mainType == 146 && childType == 0x02) {
                queryFundData(false);
            }
        }
    }

    /**
     * Shows the echoed last-login text only for broker ids 61 and 50, and only while the
     * isRemindLastLoginInfor flag is set. Either dialog button dismisses it and clears the flag,
     * so it stays hidden on later visits until the flag is set again.
     */
    private void showLastLoginInfo() {
        if (app.getQSIDFromMIniFile() == 61 || app.getQSIDFromMIniFile() == 50) {
            boolean isRemindLastLoginInfo = app.spUtils.getBoolean("isRemindLastLoginInfor", false);
            if (!StringUtils.isEmpty(app.echoInfo) && isRemindLastLoginInfo) {
                DialogUtils dialog = new DialogUtils(context, "登录信息回显", app.echoInfo, null, true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                dialog.setonClick(new IClickCallBack() {
                    @Override
                    public void onClickCancel() {
                        dialog.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", false);
                    }

                    @Override
                    public void onClickOk() {
                        dialog.dismiss();
                        app.spUtils.putBoolean("isRemindLastLoginInfor", false);
                    }
                });
            }
        }
    }

    /**
     * Hiding and showing a fragment does not pass through onResume, so showing it again reruns
     * initBase here to refresh the screen.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initBase();
        }
    }

    /**
     * Persists the current stockMoneyList through TradeUtilGP; called after each change to it.
     */
    private void saveMoneyInfo() {
        TradeUtilGP.saveStockMoneyInfo(stockMoneyList);
    }

    /**
     * Does nothing unless the stock account is logged in. Otherwise it drops the cached config,
     * sets the broker icon, reloads labels and menu, refreshes the account text, sends the
     * configured queries, and records privacy consent in preferences and on the app.
     */
    public void initBase() {
        if (app != null && app.isGpLogin) {
            //每次进首页后重置
            tradeConfig = null;
            if (app.mBrokersInfo != null) {
                String imgName = "appicon_" + app.mBrokersInfo.qsdm;
                // getIdentifier returns 0 when no mipmap named appicon_ plus the broker code
                // exists, which selects the default login icon below.
                int imgId = getResources().getIdentifier(imgName, "mipmap", context.getPackageName());
                L.i(TAG, "imgId:" + imgId);
                ivIcon.setImageResource(imgId != 0 ? imgId : R.mipmap.login_icon);
            }
            // Config is loaded before loadFuncConfig sends its queries, so the field keys
            // updateFundData needs are in place when the replies arrive.
            loadHomeConfig();
            updateAccountText();
            loadFuncConfig();
            app.spUtils.putBoolean("login_privacy_checked", true);
            app.isLoginPrivacyChecked = true;
        }
    }

    /**
     * Writes the greeting and account number, masked through StringUtils when isDeIdentified is
     * true; onCheckedChanged calls it after each toggle.
     */
    private void updateAccountText() {
        if (app != null) {
            if (isDeIdentified()) {
                tvCustomerName.setText("欢迎您," + StringUtils.truncateWithMask(1, app.gpAccountInfo.mBasicInfo.NAME));
                tvAccount.setText("账号:" + StringUtils.maskSensitive(app.gpAccountInfo.mBasicInfo.ZJZH));
            } else {
                tvCustomerName.setText("欢迎您," + app.gpAccountInfo.mBasicInfo.NAME);
                tvAccount.setText("账号:" + app.gpAccountInfo.mBasicInfo.ZJZH);
            }
        }
    }

    /**
     * Once certificate login succeeds after a logout, the presenter is released and the connection
     * is closed through closeConnect(1).
     */
    @Override
    public void certSuccess() {
        if (certPresenter != null) {
            certPresenter.release();
            NettyManager.getInstance().closeConnect(1);
        }
    }

    @Override
    public void certFail(String msg) {
    }

    /**
     * Supplies an empty UserInfo to the certificate login presenter.
     */
    @Override
    public UserInfo getUserInfo() {
        return new UserInfo();
    }

    /**
     * Saves the checkbox state as the masking preference, then swaps the visible label group and
     * rewrites the account text so all three agree.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.checkbox_pwd) {
            QlMobileApp.getInstance().spUtils.putBoolean("is_de_identification_gp", isChecked);
            toggleLabelLayout(isChecked);
            updateAccountText();
        }
    }

    /**
     * The trading entries open either OrderActivity (new quote mode) or SubMainActivity with
     * sub_index 4. They pass second_sub_index 0 for buy, 1 for sell, 2 for positions, 3 for cancel
     * and 4 for query, and loadTradeMenu runs first so the trade menu is available.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_account: {
                Intent intent = new Intent(getActivity(), AccountManageActivity.class);
                intent.putExtra("from_which_page_account", 11);
                requireActivity().startActivity(intent);
            }
            break;
            case R.id.tv_trade_buy: {
                loadTradeMenu();
                // Buy sets both purchase and market mode on before opening the order screen.
                app.isPurchase = true;
                app.isMarket = true;
                if (app.mConfigInfo.isNewHq()) {
                    Intent intent = HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class));
                    intent.putExtra("second_sub_index", 0);
                    requireActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubMainActivity.class);
                    intent.putExtra("second_sub_index", 0);
                    intent.putExtra("sub_index", 4);
                    intent.putExtra("is_stock", true);
                    requireActivity().startActivity(intent);

                }
            }
            break;
            case R.id.tv_trade_sell: {
                loadTradeMenu();
                // With the new stock page, sell is expressed as isPurchase false with market on;
                // otherwise the flags are purchase on and market off.
                if (app.mConfigInfo.isShowGuPiaoNewPage()) {
                    app.isPurchase = false;
                    app.isMarket = true;
                } else {
                    app.isPurchase = true;
                    app.isMarket = false;
                }
                if (app.mConfigInfo.isNewHq()) {
                    Intent intent = HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class));
                    intent.putExtra("second_sub_index", 1);
                    requireActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubMainActivity.class);
                    intent.putExtra("second_sub_index", 1);
                    intent.putExtra("sub_index", 4);
                    intent.putExtra("is_stock", true);
                    requireActivity().startActivity(intent);
                }
            }
            break;
            // Logs the stock account out. When BrokersUtil.isZhhtBrokers() holds, that service is
            // logged out and a certificate login starts. Then the trade connection is torn down,
            // account state reset, and the relogin and reconnect timers stopped before navigating
            // away.
            case R.id.btn_stock_out:
                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                    MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(service -> service.logoutZhht());
                    certPresenter = new CertLoginPresenter(this, getLifecycle());
                    certPresenter.login();
                }
                //断开普通交易账户
                ((OptTradeMDBFRespListener) ((BaseOptTradeNettyNet) app.mTradegpNet.netty).getListener()).setConnectListener(null);
                // The connect listener has just been cleared, so the disconnect below is not
                // reported through it. isGpLogin drops first, so an initBase call made afterwards
                // skips the reload.
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
                app.gpAccountInfo = new AccountInfo();
                ReLoginForGp.getInstance().cancel();
                ReconnectGpNetty.getInstance().stopTimer();
                // Without a trade login the user leaves the screen: the main activity switches to
                // tab 0, or a standalone TradeActivity finishes. With one, the parent
                // TradeFragment is reset to index 0 and reinitialised.
                if (!app.isTradeLogin) {
                    if (getActivity() instanceof QLMainActivity) {
                        ((QLMainActivity) getActivity()).selectTab(0);
                    } else if (getActivity() instanceof TradeActivity) {
                        getActivity().finish();
                    }
                } else {
                    if (getParentFragment() instanceof TradeFragment) {
                        ((TradeFragment) getParentFragment()).selectedIndex = 0;
                        ((TradeFragment) getParentFragment()).initBase();
                    }
                }
                break;
            // Position, cancel and query follow one pattern: with the new stock page they open the
            // order screen at tabs 2, 3 and 4; otherwise each opens its own screen.
            case R.id.tv_position:
                if (app.mConfigInfo.isShowGuPiaoNewPage()) {
                    loadTradeMenu();
                    if (app.mConfigInfo.isNewHq()) {
                        Intent intent = HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class));
                        intent.putExtra("second_sub_index", 2);
                        intent.putExtra("is_stock", true);
                        requireActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SubMainActivity.class);
                        intent.putExtra("second_sub_index", 2);
                        intent.putExtra("sub_index", 4);
                        intent.putExtra("is_stock", true);
                        requireActivity().startActivity(intent);
                    }
                } else {
                    ARouterUtils.startActivityByPath("/hsstock/activity/StockOpenActivity", context);
                }
                break;
            case R.id.tv_chedan:
                if (app.mConfigInfo.isShowGuPiaoNewPage()) {
                    loadTradeMenu();
                    if (app.mConfigInfo.isNewHq()) {
                        Intent intent = HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class));
                        intent.putExtra("second_sub_index", 3);
                        requireActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SubMainActivity.class);
                        intent.putExtra("second_sub_index", 3);
                        intent.putExtra("sub_index", 4);
                        intent.putExtra("is_stock", true);
                        requireActivity().startActivity(intent);
                    }
                } else {
                    ARouterUtils.startActivityByPath("/hsstock/activity/StockWithdrawActivity", context);
                }
                break;
            case R.id.tv_query:
                if (app.mConfigInfo.isShowGuPiaoNewPage()) {
                    loadTradeMenu();
                    if (app.mConfigInfo.isNewHq()) {
                        Intent intent = HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class));
                        intent.putExtra("second_sub_index", 4);
                        requireActivity().startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), SubMainActivity.class);
                        intent.putExtra("second_sub_index", 4);
                        intent.putExtra("sub_index", 4);
                        intent.putExtra("is_stock", true);
                        requireActivity().startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), StockQueryActivity.class));
                }
                break;
            // Both label groups open fund details and pass the market value and total assets texts
            // from the plain views, even while the masked group is visible.
            case R.id.ll_zjxq:
            case R.id.ll_zjxq_1:
                Postcard postcard = ARouter.getInstance()
                        .build("/options/activity/" + "MoneyDetailActivity");
                postcard.withString("query_type", "tra_资金信息详情");
                postcard.withBoolean("is_stock", true);
                postcard.withString("STOCK_ZSZ", tvMarketValue.getText().toString());
                postcard.withString("STOCK_ZZC", tvTotalAssets.getText().toString());
                postcard.navigation();
                break;
            default:
                break;
        }
    }

    /**
     * Unregisters only in configMode 49, matching onResume, which registers only in that mode.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (configMode == 49) {
            unregisterEventBus();
        }
    }

    /**
     * Reloads the screen after a successful stock disconnect, but only while it is shown and
     * resumed; other codes are left to the base class.
     */
    @Override
    public void onEvent(MultiEvent multiEvent) {
        super.onEvent(multiEvent);
        switch (multiEvent.getCode()) {
            case 0x03:
                if (multiEvent.getData() instanceof String && TextUtils.equals("DisconnectGPSucceed", multiEvent.getData().toString())) {
                    if (!isHidden() && resumed) {
                        initBase();
                    }
                }
                break;
        }
    }

    /**
     * Saves the displayed market value and total assets on the app, stops the 15-second refresh,
     * and detaches the trade network handler so replies are not routed here while paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        app.stockZSZ = tvMarketValue.getText().toString();
        app.stockZZC = tvTotalAssets.getText().toString();
        try {
            refreshHandler.removeCallbacks(refreshTask);
            app.mTradegpNet.setHandler(null);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Registers for EventBus in configMode 49, refreshes when visible, and starts the refresh
     * cycle with its first run 15 seconds later.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (configMode == 49) {
            registerEventBus();
        }
        if (!isHidden()) {
            initBase();
            showLastLoginInfo();
        }
        refreshHandler.postDelayed(refreshTask, 15000);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_stock;
    }

    private final Handler refreshHandler = new Handler();
    /**
     * Requests fund data and reposts itself every 15 seconds; the chain runs from onResume until
     * onPause removes it.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            L.i("123", "111");
            queryFundData(false);
            refreshHandler.postDelayed(refreshTask, 15000);
        }
    };



    /**
     * Relabels the buy and sell entries for the new stock page and hides sell for broker ids 3001
     * and 3002.
     */
    @Override
    public void initView() {
        if (app.mConfigInfo.isShowGuPiaoNewPage()) {
            tvTradeBuy.setText("买入");
            tvTradeSell.setText("卖出");
        }
        if (app.mConfigInfo.getQsid() == 3002 || app.mConfigInfo.getQsid() == 3001) {
            tvTradeSell.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views and click listeners. Plain and masked label and value views are registered in
     * matching order, with label4 paired with label4_1, so index N refers to the same figure in
     * both groups.
     */
    @Override
    public void initData() {
        ivIcon = rootView.findViewById(R.id.iv_icon);
        tvCustomerName = rootView.findViewById(R.id.tv_customer);
        tvAccount = rootView.findViewById(R.id.tv_khh);
        tvCustomerName = rootView.findViewById(R.id.tv_customer);
        tvAccountLink = rootView.findViewById(R.id.tv_account);
        tvAccountLink.setOnClickListener(this);

        checkboxPwd = rootView.findViewById(R.id.checkbox_pwd);
        checkboxPwd.setOnCheckedChangeListener(this);

        TextView tvMoneyName = rootView.findViewById(R.id.tv_label);
        TextView tvMoneyName2 = rootView.findViewById(R.id.tv_label2);
        TextView tvMoneyName3 = rootView.findViewById(R.id.tv_label3);
        TextView tvMoneyName4 = rootView.findViewById(R.id.tv_label4);

        fundLabelViews.add(tvMoneyName);
        fundLabelViews.add(tvMoneyName2);
        fundLabelViews.add(tvMoneyName3);
        fundLabelViews.add(tvMoneyName4);

        //备选标签
        TextView tvMoneyName11 = rootView.findViewById(R.id.tv_label_1);
        TextView tvMoneyName21 = rootView.findViewById(R.id.tv_label2_1);
        TextView tvMoneyName31 = rootView.findViewById(R.id.tv_label3_1);
        TextView tvMoneyName41 = rootView.findViewById(R.id.tv_label4_1);

        fundLabelViewsAlt.add(tvMoneyName11);
        fundLabelViewsAlt.add(tvMoneyName21);
        fundLabelViewsAlt.add(tvMoneyName31);
        fundLabelViewsAlt.add(tvMoneyName41);
        //原来的TextView是普通展示
        //新的是隐私展示
        tvTotalAssets = rootView.findViewById(R.id.tv_zzc);
        tvMarketValue = rootView.findViewById(R.id.tv_zsz);
        tvAvailableFunds = rootView.findViewById(R.id.tv_kequ);
        tvFloatingProfit = rootView.findViewById(R.id.tv_fdyk);

        tvTotalAssetsMasked = rootView.findViewById(R.id.tv_zzc_1);
        tvMarketValueMasked = rootView.findViewById(R.id.tv_zsz_1);
        tvAvailableFundsMasked = rootView.findViewById(R.id.tv_kequ_1);
        tvFloatingProfitMasked = rootView.findViewById(R.id.tv_fdyk_1);

        tvTradeBuy = rootView.findViewById(R.id.tv_trade_buy);
        tvTradeBuy.setOnClickListener(this);

        tvTradeSell = rootView.findViewById(R.id.tv_trade_sell);
        tvTradeSell.setOnClickListener(this);

        btnStockOut = rootView.findViewById(R.id.btn_stock_out);
        btnStockOut.setOnClickListener(this);

        tvPosition = rootView.findViewById(R.id.tv_position);
        tvPosition.setOnClickListener(this);
        tvCancelOrder = rootView.findViewById(R.id.tv_chedan);
        tvCancelOrder.setOnClickListener(this);
        tvQuery = rootView.findViewById(R.id.tv_query);
        tvQuery.setOnClickListener(this);

        menuContainer = rootView.findViewById(R.id.ll_content);
        //标签视图
        layoutLabelGroup = rootView.findViewById(R.id.ll_zjxq);
        layoutLabelGroup.setOnClickListener(this);
        //备选标签视图
        layoutLabelGroupAlt = rootView.findViewById(R.id.ll_zjxq_1);
        layoutLabelGroupAlt.setOnClickListener(this);

        // setChecked runs after the listener is attached, so if the saved preference changes the
        // state, onCheckedChanged writes it back and refreshes the account text. toggleLabelLayout
        // is then called directly to cover the case where the state did not change.
        checkboxPwd.setChecked(isDeIdentified());
        toggleLabelLayout(checkboxPwd.isChecked());
    }

    /**
     * Page id sent with quote requests; quote replies carrying another pageId are ignored.
     */
    private int hqPageId = 52;

    /**
     * Field 24 of the latest fund reply, or "0" when absent; it is added into the computed total
     * assets.
     */
    private String availableFundsValue = "0";

    /**
     * Routes replies with what 100 by arg1: 2 funds, 10 positions, 152 a token reply for the risk
     * web page, 36 quotes. The progress indicator is dismissed for every message first.
     */
    @Override
    public void dispatchMessage(Message msg) {
        dismissProgress();
        if (msg.what == 100) {
            L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
            if (msg.arg1 == 2) {//请求资金
                if (msg.obj instanceof MDBF) {
                    MDBF mdbf = (MDBF) msg.obj;
                    updateFundData(mdbf);
                }
            } else if (msg.arg1 == 10) {//请求持仓
                if (msg.obj instanceof MDBF) {
                    MDBF mdbf = (MDBF) msg.obj;
                    updateHoldings(mdbf);
                }
            } else if (msg.arg1 == 152) {
                if (hasShownRiskWeb) return;
                // The access token is field 1865 of the reply. It is paired with the account
                // number in JSON and encrypted by AesUtil, and the ciphertext and its MD5 form the
                // TOKEN_VALUE query passed to the web view.
                String accessToken = ((MDBFNew) msg.obj).getString(1865);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("accessToken", accessToken);
                    jsonObject.put("acctCode", app.gpAccountInfo.mBasicInfo.ZJZH);
                    String encrypt = AesUtil.encrypt(jsonObject.toString());
                    String MD5 = MD5Util.toMD5(encrypt);
                    String TOKEN_VALUE = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", encrypt, MD5);
                    Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                    intent.putExtra("from_where", "from_gp");
                    intent.putExtra("title", getString(R.string.txt_rise_check));
                    intent.putExtra("TOKEN_VALUE", TOKEN_VALUE);
                    intent.putExtra("ini_url", app.mConfigInfo.getStockRiskEvaluation());
                    startActivity(intent);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                // Set after the attempt, whether or not the page opened, so further 152 replies
                // are dropped until openRiskEvaluation resets the flag.
                hasShownRiskWeb = true;
            } else if (msg.arg1 == 36) {//请求行情
                // Quote replies are used only when the first entry belongs to hqPageId and
                // floating profit is computed locally; an empty list or a null first entry is
                // ignored.
                if (msg.obj instanceof List) {
                    List<StockInfo> infos = (List<StockInfo>) msg.obj;
                    if (infos.size() == 0) {
                        return;
                    }
                    if (infos.get(0) == null) return;
                    if (infos.get(0).pageId == hqPageId) {
                        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
                            updateProfitLoss(infos);
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the asset figures from a fund reply using positionColumnKeys in order: 0 total assets,
     * 1 floating profit, 2 market value, 3 available funds. Keys past the fourth are only read and
     * logged. When isAllFloatProfitAllowed is on, the first three plain views wait for computed
     * values, while the masked views always get ****.
     */
    private void updateFundData(MDBF mdbf) {
        if (getActivity() == null || mdbf == null) {
            return;
        }
        availableFundsValue = mdbf.getString(24);
        if (TextUtils.isEmpty(availableFundsValue)) {
            availableFundsValue = "0";
        }
        int i = 0;
        for (int key : positionColumnKeys) {
            String value = mdbf.getString(key);
            L.i(TAG, "key:" + key + " value:" + value);
            if (i == 0) {
                if (!app.mConfigInfo.isAllFloatProfitAllowed()) {
                    tvTotalAssets.setText(TextUtils.isEmpty(value) ? "" : value);
                }
                tvTotalAssetsMasked.setText("****");
            } else if (i == 1) {
                // The colour comes from the raw value and also applies to the masked text: blue
                // for empty or negative values, red otherwise.
                int color = getColorForValue(value);
                if (!app.mConfigInfo.isAllFloatProfitAllowed()) {
                    tvFloatingProfit.setText(TextUtils.isEmpty(value) ? "0.0" : value);
                    tvFloatingProfit.setTextColor(color);
                }
                tvFloatingProfitMasked.setText("****");
                tvFloatingProfitMasked.setTextColor(color);
            } else if (i == 2) {
                if (!app.mConfigInfo.isAllFloatProfitAllowed()) {
                    tvMarketValue.setText(TextUtils.isEmpty(value) ? "" : value);
                }
                tvMarketValueMasked.setText("****");
            } else if (i == 3) {
                // Empty available funds shows 0.00%; updateHoldings and updateProfitLoss strip the
                // % before parsing this text.
                tvAvailableFunds.setText(TextUtils.isEmpty(value) ? "0.00%" : value);
                tvAvailableFundsMasked.setText("****");
            }
            i++;
        }
        // Each fund reply also refreshes the saved fund records and asks for positions, so the
        // 15-second poll refreshes holdings and quotes too.
        updatePositionList(mdbf);
        queryPositions(false);
    }

    /**
     * Builds stockMoneyList from the fund reply's records and saves it. The list is cleared before
     * the checks, so a reply with no records or fewer than six configured keys leaves it empty and
     * unsaved.
     */
    private void updatePositionList(final MDBF mdbf) {
        if (getActivity() == null || mdbf == null) {
            return;
        }
        readFundColumns();
        stockMoneyList.clear();
        int recNum = mdbf.getRecordCount();
        if (recNum <= 0 || fundColumnKeys.size() < 6) {
            return;
        }
        L.i(TAG, "recNum:" + recNum);
        for (int nIdx = 0; nIdx < recNum; nIdx++) {
            mdbf.seek(nIdx);
            currentPosition = new StockPosition();
            // Only the first six configured fund keys are read; a fund section with fewer columns
            // reads nothing. readFundColumns rebuilds the key list on every call.
            currentPosition.zzc = mdbf.getString(fundColumnKeys.get(0));
            currentPosition.zyk = mdbf.getString(fundColumnKeys.get(1));
            currentPosition.zsz = mdbf.getString(fundColumnKeys.get(2));
            currentPosition.kqzj = mdbf.getString(fundColumnKeys.get(3));
            currentPosition.kyzj = mdbf.getString(fundColumnKeys.get(4));
            currentPosition.fdyk = mdbf.getString(fundColumnKeys.get(5));
            // bz comes from fixed field 6 rather than from fundColumnKeys.
            currentPosition.bz = mdbf.getString(6);
            stockMoneyList.add(currentPosition);
        }
        saveMoneyInfo();
    }

    /**
     * Rebuilds positionList from a position reply and, when floating profit is computed locally,
     * requests quotes for every held code under hqPageId.
     */
    private void updateHoldings(final MDBF mdbf) {
        int[] keys = readPositionColumns();
        positionList.clear();
        int recNum = mdbf.getRecordCount();
        // With no holdings, total assets is the available funds text plus availableFundsValue, and
        // profit and market value become 0.0; a shown 1200.50 plus 300 gives 1500.50. The first
        // saved fund record takes the same three values before saving.
        if (recNum == 0) {
            double sum = 0;
            if (!TextUtils.isEmpty(tvAvailableFunds.getText().toString())) {
                sum += Double.parseDouble(tvAvailableFunds.getText().toString().replace("%", ""));
            }
            if (!TextUtils.isEmpty(availableFundsValue)) {
                sum += Double.parseDouble(availableFundsValue);
            }
            tvTotalAssets.setText(NumConverter.getDoubleValue2String(sum, 2));
            tvFloatingProfit.setText("0.0");
            tvMarketValue.setText("0.0");
            if (!stockMoneyList.isEmpty()) {
                StockPosition stockPosition = stockMoneyList.get(0);
                stockPosition.zzc = tvTotalAssets.getText().toString();
                stockPosition.zyk = tvFloatingProfit.getText().toString();
                stockPosition.zsz = tvMarketValue.getText().toString();
            }
            saveMoneyInfo();
            return;
        }
        List<StockInfo> infos = new ArrayList<>();//需要请求行情的股票列表的指标
        // Each record yields a StockPosition and a quote request keyed by code and market.
        // Account, Ccjj, Scdm and Zqdm come from fixed fields 1, 23, 7 and 8; the rest come from
        // the configured keys.
        for (int pos = 0; pos < recNum; ) {
            StockPosition stockPosition = new StockPosition();
            mdbf.seek(pos++);
            stockPosition.Account = mdbf.getString(1);
            stockPosition.Name = mdbf.getString(keys[0]);
            stockPosition.HaveNum = mdbf.getInt(keys[4]);
            stockPosition.Zxj = mdbf.getString(keys[7]);
            stockPosition.Ccjj = mdbf.getString(23);
            stockPosition.Scdm = mdbf.getInt(7);
            stockPosition.Zqdm = mdbf.getString(8);
            stockPosition.cjsz = mdbf.getString(keys[1]);
            stockPosition.totalloss = mdbf.getString(keys[2]);
            stockPosition.totallbl = mdbf.getString(keys[3]);
            stockPosition.Cbj = mdbf.getString(keys[6]);
            stockPosition.Kyye = mdbf.getInt(keys[5]);
            positionList.add(stockPosition);

            //行情
            StockInfo info = new StockInfo();
            info.zqdm = stockPosition.Zqdm;
            // The market number is narrowed to a byte for the quote request.
            info.market = (byte) stockPosition.Scdm;
            infos.add(info);
        }
        //发送行情
        if (app.mConfigInfo.isAllFloatProfitAllowed()) {
            // Without this setting no quotes are requested, and the figures from the fund reply
            // stay as displayed.
            requestQuotes(infos, hqPageId);
        }
    }

    /**
     * Recomputes each holding's profit and market value from quotes, then shows the sums. A
     * holding's price is its own Zxj when present; otherwise it is the quote's jrjsj if positive,
     * else now, scaled by priceTimes.
     */
    private void updateProfitLoss(List<StockInfo> stockList) {
        if (stockList == null || stockList.isEmpty()) {
            return;
        }
        double totalProfit = 0;
        double totalValue = 0;
        for (StockPosition stockPosition : positionList) {
            for (StockInfo stockInfo : stockList) {
                if (TextUtils.equals(stockPosition.Zqdm, stockInfo.zqdm)) {
                    if (TextUtils.isEmpty(stockPosition.Zxj)) {
                        if (stockInfo.jrjsj > 0) {
                            stockPosition.nowPrice =
                                    NumConverter.Int2Decimal(stockInfo.jrjsj, stockInfo.priceTimes, stockInfo.priceTimes);
                        } else {
                            stockPosition.nowPrice =
                                    NumConverter.Int2Decimal(stockInfo.now, stockInfo.priceTimes, stockInfo.priceTimes);
                        }
                    } else {
                        stockPosition.nowPrice = stockPosition.Zxj;
                    }
                    try {
                        // A zero quantity records 0 for both values; continue moves on to the next
                        // quote, not the next holding.
                        if (stockPosition.HaveNum == 0) {
                            stockPosition.fdyk = "0";
                            stockPosition.zsz = "0";
                            continue;
                        }
                        //浮动盈亏=（当前价-成本价）*数量
                        double fdyk =
                                (Double.parseDouble(stockPosition.nowPrice) - Double.parseDouble(stockPosition.Cbj)) *
                                        stockPosition.HaveNum;
                        //最新市值=当前价*数量
                        double zxsz = Double.parseDouble(stockPosition.nowPrice) * stockPosition.HaveNum;
                        // Example: price 12.50, cost 10.00 and 200 shares give profit (12.50 -
                        // 10.00) * 200 = 500.00 and market value 2500.00.
                        stockPosition.fdyk = NumConverter.getDoubleValue2String(fdyk, 2);
                        stockPosition.zsz = NumConverter.getDoubleValue2String(zxsz, 2);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                }
            }
            // Each holding's values are added to the totals after its quote loop finishes.
            totalProfit = totalProfit + Double.parseDouble(stockPosition.fdyk);
            totalValue = totalValue + Double.parseDouble(stockPosition.zsz);
        }
        tvFloatingProfit.setText(NumConverter.getDoubleValue2String(totalProfit, 2));

        int color = getColorForValue(tvFloatingProfit.getText().toString());
        tvFloatingProfit.setTextColor(color);

        tvMarketValue.setText(NumConverter.getDoubleValue2String(totalValue, 2));
        //这里是展示计算后的总资产
        double sum = 0;
        // Total assets = computed market value + available funds text + availableFundsValue;
        // 2500.00, 1200.50 and 300 show as 4000.50. The first saved fund record then takes the new
        // totals.
        if (!TextUtils.isEmpty(tvAvailableFunds.getText().toString())) {
            sum = totalValue + Double.parseDouble(tvAvailableFunds.getText().toString().replace("%", ""));
        }
        if (!TextUtils.isEmpty(availableFundsValue)) {
            sum += Double.parseDouble(availableFundsValue);
        }
        tvTotalAssets.setText(NumConverter.getDoubleValue2String(sum, 2));
        if (!stockMoneyList.isEmpty()) {
            StockPosition stockPosition = stockMoneyList.get(0);
            stockPosition.zzc = tvTotalAssets.getText().toString();
            stockPosition.zyk = tvFloatingProfit.getText().toString();
            stockPosition.zsz = tvMarketValue.getText().toString();
        }
        saveMoneyInfo();

    }

    /**
     * Red for any non-empty text without a minus sign, and blue for negative or empty text: "5.20"
     * is red, while "-3.10" and "" are blue.
     */
    private int getColorForValue(String tvFloatingProfit) {
        return !TextUtils.isEmpty(tvFloatingProfit) && !tvFloatingProfit.contains("-") ? getResources().getColor(R.color.text_red) :
                getResources().getColor(R.color.text_blue);
    }

    /**
     * Sends the bank-transfer request in the given mode with the credentials held in
     * app.qqAccountInfo, routing the reply to this fragment's handler. openRiskEvaluation clears
     * hasShownRiskWeb just before calling it, and the 152 branch of dispatchMessage checks that
     * flag.
     */
    private void sendTradeLogin(String transferMode) {
        showProgress(getString(R.string.loading));
        if (mainHandler == null) {
            // A handler is created on demand so the network layer has one to reply through.
            initHandler();
        }
        app.mTradegpNet.setHandler(mainHandler);
        TradeNetProcess.sendBankTransferB(app.mTradegpNet,
                app.qqAccountInfo.mBasicInfo.ZJZH, app.qqAccountInfo.mBasicInfo.PassWord, transferMode);
    }

    /**
     * Requests holdings for the stock account from the first record, pointing replies at
     * mainHandler; it returns at once when there is no trade network.
     */
    public void queryPositions(boolean showProgress) {
        if (app.mTradegpNet == null) {
            return;
        }
        if (showProgress) {
            showProgress("请求数据,请稍后...");
        }
        StockPos bean = new StockPos();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        bean.start = 0;// 起始
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendPosition(bean);
        }
        L.e(TAG, "send_146_10");
    }

    /**
     * Requests fund data for the stock account and points replies at mainHandler; it returns at
     * once when there is no trade network.
     */
    public void queryFundData(boolean showProgress) {
        if (app.mTradegpNet == null) {
            return;
        }
        if (showProgress) {
            showProgress("请求数据,请稍后...");
        }
        StockBaseBean bean = new StockBaseBean();
        bean.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        bean.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendStockBase(bean, 0);
        }
        L.d(TAG, "send_146_2" + "bean.zjzh:" + bean.zjzh);
    }

    /**
     * Asks the quote server for 17 fixed field ids for every listed stock. The request is tagged
     * with requestType so the reply's pageId can be matched, and nothing is sent when the app or
     * its quote network is missing.
     */
    private void requestQuotes(List<StockInfo> stockNames, int requestType) {
        List<Integer> pams = new ArrayList<>();
        pams.add(10);
        pams.add(30);
        pams.add(19);
        pams.add(11);
        pams.add(5);
        pams.add(3);
        pams.add(4);
        pams.add(32);
        pams.add(9);
        pams.add(2);
        pams.add(170);
        pams.add(188);
        pams.add(72);
        pams.add(73);
        pams.add(163);
        pams.add(189);
        pams.add(160);
        if (app != null && app.mHqNet != null) {
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockListPage(app.mHqNet,
                    stockNames, pams, requestType);
        }
    }

    /**
     * Forwards messages posted as ResponseEvent on the main thread to dispatchMessage; events
     * without a message are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(ResponseEvent event) {
        if (event.getMessage() != null) {
            dispatchMessage(event.getMessage());
        }
    }


    /**
     * Sticky, so a LoginEvent posted before this fragment registers is still delivered. In
     * configMode 49, login way 3 while logged in triggers the logout button, and the event is
     * removed so it is not delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEvent event) {
        if (configMode == 49) {
            if (event.getLoginWay() == 3 && btnStockOut != null && app.isGpLogin) {
                btnStockOut.callOnClick();
                EventBus.getDefault().removeStickyEvent(event);
            }
        }
    }

    /**
     * Shows exactly one of the two label groups, choosing the alternate, masked group when masking
     * is on.
     */
    private void toggleLabelLayout(boolean isDeIdentified) {
        if (isDeIdentified) {
            layoutLabelGroup.setVisibility(View.GONE);
            layoutLabelGroupAlt.setVisibility(View.VISIBLE);
        } else {
            layoutLabelGroup.setVisibility(View.VISIBLE);
            layoutLabelGroupAlt.setVisibility(View.GONE);
        }
    }
}
