/*
 * Builds a right-side drawer menu whose labels depend on broker settings and trading login state,
 * and routes each tapped label to an options screen or a login step. updateMenuItems fills
 * menuItems, and the click listener reads that list by row position, so the adapter rows and the
 * list must stay in the same order. Row 0 is handled specially: updateAddZxItem relabels it, and
 * the adapter tints it or swaps it for a spinner based on the selfSelected and loading flags. When
 * trading is not logged in, a tap either fetches a token and logs in through QLOptionsSDK behind a
 * progress dialog, or opens a login page with a from_which_page code. Both dialogs live in static
 * fields, so every instance of this fragment shares them.
 */
package com.sellalia.main.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.R;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MenuRightFragment extends Fragment implements View.OnClickListener {
    /**
     * Application singleton, set in initViews and again lazily in updateMenuItems; the click
     * listener dereferences its config and login flag without a null check.
     */
    private QlMobileApp app;
    private View rootView;
    private TextView titleView;
    private ListView listView;
    private QuickAdapter<String> adapter;
    private OnAddZxListener addZxListener;
    /**
     * Passed unchanged to OnAddZxListener and used to paint row 0 red; it is only changed through
     * updateAddZxItem.
     */
    private boolean selfSelected = false;
    /**
     * While true, row 0 shows the progress view in place of its label.
     */
    private boolean loading = false;
    /**
     * Read once from SkinManager in initViews, so rows keep this color until the view is rebuilt.
     */
    private int textColor;
    /**
     * Static, so a dialog opened by one instance replaces one opened by another.
     */
    static public  DialogUtils dialog;
    static public ProgressDialogUtils progressDialog; //进程提示框

    /**
     * Source of both the adapter rows and the click lookup; a row's position indexes straight into
     * this list.
     */
    List<String> menuItems = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ql_fragment_menu_right, container, false);
        // Must run after rootView is assigned, because every findViewById call goes through it.
        initViews();
        return rootView;
    }

    private void initViews() {
        // Must be set before any row can be clicked, since the click handler reads
        // app.mConfigInfo.
        app = QlMobileApp.getInstance();

        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        titleView.setText("主菜单");
        View backView = rootView.findViewById(R.id.tv_back);
        backView.setOnClickListener(this);

        textColor = SkinManager.getInstance().getColor(R.color.ql_text_main);
        rootView.setBackgroundColor(SkinManager.getInstance().getColor(R.color.ql_white));
        listView = (ListView) rootView.findViewById(R.id.lv_menu);

        // Starts empty; rows appear only after updateMenuItems calls replaceData.
        adapter = new QuickAdapter<String>(getActivity(), R.layout.ql_item_listview_rightmenu) {
            @Override
            public void convert(BaseAdapterHelper helper, String item) {
                TextView textView = (TextView) helper.getView(R.id.tv_name);
                textView.setText(item);
                // Checks the position rather than the label, so whatever sits in row 0 takes the
                // red color when selfSelected is true.
                textView.setTextColor(helper.getPosition() == 0 && selfSelected ? Color.RED : textColor);
                // The label and the progress view toggle in opposite directions, so row 0 shows
                // exactly one of them.
                textView.setVisibility(helper.getPosition() == 0 && loading ? View.GONE : View.VISIBLE);
                View progressView = helper.getView(R.id.progress);
                progressView.setVisibility(helper.getPosition() == 0 && loading ? View.VISIBLE : View.GONE);
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Rewrites row 0 without checking its label, so it assumes updateMenuItems was last called
     * with isAddZx true; before onCreateView the adapter is null and the call does nothing, not
     * even storing the flag.
     */
    public void updateAddZxItem(boolean selfSelected) {
        if (adapter == null) return;
        this.selfSelected = selfSelected;
        if (selfSelected) {
            adapter.setItem(0, "删除自选");
        } else {
            adapter.setItem(0, "加入自选");
        }
    }

    /**
     * Calls notifyDataSetChanged so convert runs again and applies the new flag to row 0; it does
     * nothing before the adapter exists.
     */
    public void setLoading(boolean loading) {
        if (adapter == null) return;
        this.loading = loading;
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: isQuote and isAddZx true, not a ZhhtBrokers broker, qsid not 205, and the host not
     * an OrderActivity or SubMainActivity gives six rows, from 加入自选 through 银衍转账. With qsid 205, a
     * trade login and an OrderActivity host, 资金内转 and 批量平仓 replace 银衍转账, giving seven rows.
     */
    public void updateMenuItems(boolean isQuote, boolean isAddZx) {
        // Covers calls made before onCreateView, which is when initViews would otherwise set app.
        if (app == null) {
            app = QlMobileApp.getInstance();
        }

        // Rebuilt from scratch on each call, so repeated calls never duplicate rows.
        menuItems.clear();

        // Added first so it lands at position 0, the row that updateAddZxItem and the adapter
        // treat specially.
        if (isAddZx) {
            menuItems.add("加入自选");
        }

        if (isQuote) {
            menuItems.add("委托风格");
            menuItems.add("行权");
            menuItems.add("证券锁定/解锁");
            menuItems.add("历史查询");

            // ZhhtBrokers brokers get no transfer row at all; the others get one of two transfer
            // rows, chosen by qsid.
            if (!BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                if (app.mConfigInfo.getQsid() == 205) {
                    // With qsid 205, the row appears only once trading is logged in, so it is
                    // missing on a rebuild done before login.
                    if (app.isTradeLogin) menuItems.add("资金内转");
                } else {
                    menuItems.add("银衍转账");
                }
            }

            //批量平仓 增加判断主菜单弹出的时机
            if (getActivity() != null && app.isTradeLogin) {
                if (getActivity() instanceof OrderActivity || getActivity() instanceof SubMainActivity) {
                    menuItems.add("批量平仓");
                }
            }
        }

        // menuItems is filled even when the adapter does not exist yet, so the list and the
        // visible rows can differ until the next call made after onCreateView.
        if (adapter == null) return;
        adapter.replaceData(menuItems);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Broker id taken from the runtime config; 3001 uses its own label-to-action table,
            // and every other id uses the full switch below.
            int brokers = app.mConfigInfo.getQsid();
            if (brokers == 3001) {
                String s = menuItems.get(position).trim();
                int index = -1;
                // Maps four labels to indexes 0 to 3; any other label keeps -1, which matches no
                // case below.
                switch (s) {
                    case "加入自选":
                        index = 0;
                        break;
                    case "委托风格":
                        index = 1;
                        break;
                    case "历史查询":
                        index = 2;
                        break;
                    case "银衍转账":
                        index = 3;
                        break;
                }

                switch (index) {
                    case 0:
                        // Reports the current selfSelected so the listener can decide whether to
                        // add or remove.
                        if (addZxListener != null) addZxListener.onAddZxClicked(selfSelected);
                        break;
                    case 1:
                        // Opens the button-style screen with request code 1, with no login needed.
                        ARouterUtils.navigateWithIntentRequest("/options/activity/EntrustBtnStyleActivity", null, getActivity(), 1);
                        break;
                    case 2:
                        // Not logged in goes to the login page with code 7 and the query type, so
                        // the history query can follow the login; logged in opens the query screen
                        // directly.
                        if (!app.isTradeLogin) {//判断Qq是否登录
                            Bundle bundle = new Bundle();
                            bundle.putInt("from_which_page", 7);
                            bundle.putString("query_type", "opt_期权历史成交");
                            ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, getActivity());
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("query_type", "opt_期权历史成交");
                            ARouterUtils.navigateWithBundle("/options/activity/OptionsQueryManageActivity", bundle, getActivity());

                        }
                        break;
                    case 3:
                        //判断Qq是否登录
                        if (!app.isTradeLogin) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("from_which_page", 6);
                            ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, getActivity());
                        } else {
                            ARouterUtils.startActivityByPath("/options/activity/QQTransferActivity", getActivity());
                        }
                        break;
                }
            } else {
                // Labels are trimmed before matching, so padding in a label does not stop it from
                // matching.
                String title = menuItems.get(position);
                switch (title.trim()) {
                    case "加入自选":
                        if (addZxListener != null) addZxListener.onAddZxClicked(selfSelected);
                        break;
                    case "银衍转账":
                        //判断Qq是否登录
                        if (!app.isTradeLogin) {
                            // This check uses the qsid read by getQSIDFromMIniFile, not
                            // mConfigInfo; a value of 75 selects the token-based SDK login in
                            // place of a login page.
                            if (app.getQSIDFromMIniFile() == 75) {

                                // getToken answers asynchronously, so the progress dialog and the
                                // navigation both happen inside the callback.
                                QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
                                    @Override
                                    public void tokenCallBack(String tokenSrt) {

                                        // The token is stored before the emptiness check, so an
                                        // empty value is stored too.
                                        QLOptionsSDK.getInstance().setTokenValue(tokenSrt);

                                        if (!StringUtils.isEmpty(tokenSrt)) {
                                            showProgressDialog("期权交易正在登录,请稍等...");
                                            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(getActivity(), new QLOptionsSDK.QqTradeLoginListener() {
                                                @Override
                                                public void onQqLoginSuccess() {
                                                    // The progress dialog is dismissed before
                                                    // navigating, so it does not stay open over the
                                                    // transfer screen.
                                                    dismissProgressDialog();
                                                    ARouterUtils.startActivityByPath("/options/activity/QQTransferActivity", getActivity());
                                                }

                                                @Override
                                                public void onQqLoginFail(String msg) {
                                                    showErrorDialog("登录期权交易失败:" + msg);
                                                    dismissProgressDialog();

                                                }
                                            });

                                        } else {
                                            // No progress dialog has been shown on this path, so
                                            // only the error dialog appears.
                                            showErrorDialog("登录期权交易失败:无token值");
                                        }

                                    }
                                });


                            } else {   // 上条件行情跳转逻辑
                                // ZhhtBrokers brokers log in through the Hq login page; the others
                                // use the QQ login activity, with the same code 6 in both cases.
                                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                    // loginFromPage is set on the shared app object before
                                    // navigating, and each menu action uses its own value (11, 10,
                                    // 9 or 8).
                                    app.loginFromPage = 11;
                                    openHqLoginPage(6);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_which_page", 6);
                                    ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, getActivity());
                                }
                            }

                        } else {
                            ARouterUtils.startActivityByPath("/options/activity/QQTransferActivity", getActivity());
                        }

                        break;
                    case "历史查询":
                        //判断Qq是否登录
                        if (!app.isTradeLogin) {

                            if (app.getQSIDFromMIniFile() == 75) {
                                QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
                                    @Override
                                    public void tokenCallBack(String tokenSrt) {

                                        QLOptionsSDK.getInstance().setTokenValue(tokenSrt);

                                        if (!StringUtils.isEmpty(tokenSrt)) {
                                            showProgressDialog("期权交易正在登录,请稍等...");
                                            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(getActivity(), new QLOptionsSDK.QqTradeLoginListener() {
                                                @Override
                                                public void onQqLoginSuccess() {
                                                    dismissProgressDialog();
                                                    // Navigates with a Postcard built directly and no
                                                    // activity passed, unlike the other branches, which
                                                    // go through ARouterUtils with getActivity().
                                                    Postcard p = ARouter.getInstance().build("/options/activity/OptionsQueryManageActivity");
                                                    p.withString("query_type", "opt_期权历史成交");
                                                    p.navigation();
                                                }

                                                @Override
                                                public void onQqLoginFail(String msg) {
                                                    showErrorDialog("登录期权交易失败:" + msg);
                                                    dismissProgressDialog();

                                                }
                                            });

                                        } else {
                                            showErrorDialog("登录期权交易失败:无token值");
                                        }

                                    }
                                });


                            } else {   // 上条件行情跳转逻辑
                                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                    // Pairs loginFromPage 10 with page code 7 for the history
                                    // query; the fallback below uses the same code 7.
                                    app.loginFromPage = 10;
                                    openHqLoginPage(7);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_which_page", 7);
                                    ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, getActivity());
                                }
                            }

                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("query_type", "opt_期权历史成交");
                            ARouterUtils.navigateWithBundle("/options/activity/OptionsQueryManageActivity", bundle, getActivity());
                        }
                        break;
                    case "委托风格":
                        ARouterUtils.navigateWithIntentRequest("/options/activity/EntrustBtnStyleActivity", null, getActivity(), 1);

                        break;
                    case "证券锁定/解锁":
                        //判断Qq是否登录
                        if (!app.isTradeLogin) {
                            if (app.getQSIDFromMIniFile() == 75) {
                                QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
                                    @Override
                                    public void tokenCallBack(String tokenSrt) {
                                        QLOptionsSDK.getInstance().setTokenValue(tokenSrt);

                                        if (!StringUtils.isEmpty(tokenSrt)) {
                                            showProgressDialog("期权交易正在登录,请稍等...");
                                            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(getActivity(), new QLOptionsSDK.QqTradeLoginListener() {
                                                @Override
                                                public void onQqLoginSuccess() {
                                                    dismissProgressDialog();
                                                    ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", getActivity());
                                                }

                                                @Override
                                                public void onQqLoginFail(String msg) {
                                                    showErrorDialog("登录期权交易失败:" + msg);
                                                    dismissProgressDialog();

                                                }
                                            });

                                        } else {
                                            showErrorDialog("登录期权交易失败:无token值");
                                        }

                                    }
                                });


                            } else {   // 上条件行情跳转逻辑
                                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                    // Pairs loginFromPage 9 with page code 5 for lock/unlock; the
                                    // fallback below uses the same code 5.
                                    app.loginFromPage = 9;
                                    openHqLoginPage(5);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_which_page", 5);
                                    ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, getActivity());
                                }
                            }

                        } else {
                            ARouterUtils.startActivityByPath("/options/activity/LockUnlockActivity", getActivity());

                        }

                        break;
                    case "行权":
                        //判断app是否登录
                        if (!app.isTradeLogin) {

                            if (app.getQSIDFromMIniFile() == 75) {
                                QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
                                    @Override
                                    public void tokenCallBack(String tokenSrt) {
                                        // In this branch the token is stored only when it is
                                        // non-empty.
                                        if (!StringUtils.isEmpty(tokenSrt)) {
                                            QLOptionsSDK.getInstance().setTokenValue(tokenSrt);

                                            showProgressDialog("期权交易正在登录,请稍等...");
                                            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(getActivity(), new QLOptionsSDK.QqTradeLoginListener() {
                                                @Override
                                                public void onQqLoginSuccess() {
                                                    dismissProgressDialog();
                                                    ARouterUtils.startActivityByPath("/options/activity/ExerciseActivity", getActivity());
                                                }

                                                @Override
                                                public void onQqLoginFail(String msg) {
                                                    showErrorDialog("登录期权交易失败:" + msg);
                                                    dismissProgressDialog();

                                                }
                                            });

                                        } else {
                                            showErrorDialog("登录期权交易失败:无token值");
                                        }
                                    }
                                });


                            } else {   // 上条件行情跳转逻辑
                                if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                                    // Uses 8 for both loginFromPage and the page code in the
                                    // exercise flow.
                                    app.loginFromPage = 8;
                                    openHqLoginPage(8);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from_which_page", 8);
                                    ARouterUtils.navigateWithBundle("/options/activity/LoginForQQActivity", bundle, getActivity());
                                }
                            }

                        } else {

                            ARouterUtils.startActivityByPath("/options/activity/ExerciseActivity", getActivity());
                        }
                        break;
                    case "批量平仓":

                        // Does nothing when trading is not logged in; the row is normally added
                        // only when a trade login exists at the time updateMenuItems runs.
                        if (app.isTradeLogin) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("from_which_page", 20);
                            // Opens the options screen with from_which_page set to 20.
                            ARouterUtils.navigateWithIntent("/options/activity/OptionsOpenActivity", mIntent, getActivity());
                        }
                        break;
                    case "资金内转":
                        // Like batch close, this does nothing without a trade login.
                        if (app.isTradeLogin) {
                            ARouterUtils.startActivityByPath("/options/activity/IntroductoryMoneyActivityNew", getActivity());
                        }
                        break;
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Registered only on the back view: it closes whichever drawer the host offers, then may
        // open the Hq activity.
        if (getActivity() instanceof SubMainActivity) {
            ((SubMainActivity) getActivity()).closeRightMenu();
        }

        if(getActivity() instanceof OrderActivity){
            ((OrderActivity) getActivity()).closeDrawer();
        }

        // The Hq activity opens only when a service exists and the host's class name equals the
        // name the service reports, which lets a host that is the Hq screen itself re-open it.
        if (null!=ARouterUtils.getHqService()&&getActivity().getClass().getName().equals(ARouterUtils.getHqService().getHqName())) {
            ARouterUtils.getHqService().openHqActivity(getActivity());
        }
    }

    /**
     * 显示消息框
     *
     * @param msg 消息内容
     */
    public void showErrorDialog(String msg) {
        // Empty or null messages produce no dialog; other messages get an empty title and
        // noPromptOk set to true.
        if (TextUtils.isEmpty(msg))
            return;
        showDialog(msg, "", true);
    }

    /**
     * 显示消息框
     */
    public void showDialog(String msg, String title, boolean noPromptOk) {
        try {
            // Messages containing either of these two phrases are dropped silently, with no dialog
            // shown.
            if (!TextUtils.isEmpty(msg) && (msg.contains("解密数据") || msg.contains("接收数据"))) {
                return;
            }
            // Closes any dialog still showing before creating a new one, so at most one message
            // dialog is open at a time.
            if ((null != dialog) && (dialog.isShowing())) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(getActivity(), msg, title, null, noPromptOk);
            dialog.show();
            // Both buttons only dismiss the dialog; no other action is attached.
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }
            });

        } catch (Exception e) {
            // Any failure while building or showing the dialog is logged and swallowed, so callers
            // never see an exception.
            L.e("BaseActivity--->DialogShow:" + e.toString());
        }

    }

    /**
     * 显示进程提示框
     *
     * @param msg 提示内容
     */
    public void showProgressDialog(String msg) {
        try {
            // The old progress dialog is closed inside the try, but the new one is created outside
            // it, so a failure in the constructor or in show propagates to the caller.
            if ((null != progressDialog) && (progressDialog.isShowing())) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        progressDialog = new ProgressDialogUtils(getActivity(), msg);
        progressDialog.show();

        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
            }
        }, 6000);
    }

    /**
     * 关闭进程提示框
     */
    public void dismissProgressDialog() {
        try {

            // Safe to call when nothing is showing; the field is cleared so the next
            // showProgressDialog starts fresh.
            if (null != progressDialog) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Implemented by the host to handle the add/remove row; it receives the selfSelected flag in
     * force at the time of the tap.
     */
    public interface OnAddZxListener {
        void onAddZxClicked(boolean selfSelected);
    }

    /**
     * Replaces any earlier listener; passing null makes taps on the add row do nothing.
     */
    public void setAddZxListener(OnAddZxListener addZxListener) {
        this.addZxListener = addZxListener;
    }


    /**
     * 打开条件行情登陆页面
     *
     * @param fromHqToTradePage 从主菜单跳转登陆的位置
     */
    private void openHqLoginPage(int fromHqToTradePage) {
        // Passes the caller's code as from_which_page to the Hq login activity, for example 7 for
        // the history query and 5 for lock/unlock.
        Intent intent = new Intent();
        intent.putExtra("from_which_page", fromHqToTradePage);
        ARouterUtils.navigateWithIntent("/zhht/activity/QLHqLoginActivity", intent, getActivity());
    }
}
