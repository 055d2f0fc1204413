/*
 * Supplies the shared base for the app's fragments. onCreateView runs initBase (app singletons,
 * screen size, EventBus registration, and a message handler when hosted by a BaseActivity),
 * inflates the subclass layout from getLayoutId, calls initData before initView, then applies the
 * gray filter, the service-info list and input length limits. Dialogs and the progress spinner
 * live in static fields, so all fragment instances share one of each and a new one replaces the
 * reference to the previous. The handler filters result messages, may show an error dialog, and
 * then forwards to the subclass's dispatchMessage unless it returned early.
 */
package com.sellalia.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.seldato.skin.manager.base.SkinBaseFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.IView;
import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.view.FengXianView;
import com.sellalia.common.view.RiskView;
import com.sellalia.main.fragment.SyFragment;
import com.sellalia.main.fragment.SyFragmentNew;
import com.sellalia.utils.ArrayListUtil;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.MainHandler;
import com.sellalia.utils.PageUtils;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.RClass;
import com.sellalia.utils.RegisterTip;
import com.sellalia.utils.ScreenUtils;
import com.sellalia.utils.ToastUtils;
import com.sellalia.utils.TradeUtil;
import com.sellalia.utils.rxjava.RxTimer;
import com.sellalia.widgetmodle.safekeyboard.KeyBoardDialogUtils;
import com.sellalia.widgetmodle.safekeyboard.KhKeyboardView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends SkinBaseFragment implements IView {
    protected static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * Simple class names whose onResume clears the trade request cache in releaseTradeNet; the
     * check uses getClass().getSimpleName(), so a subclass with another name does not match.
     */
    private final List<String> tradeNetFragmentNames = ArrayListUtil.createArrayList(new String[]{"OrderCancelFragment"});
    protected QlMobileApp app;
    protected Context context;
    protected MIniFile iniFile;
    protected int screenWidth, screenHeight;
    protected View rootView;
    /**
     * Created lazily in initHandler, and only when the host activity is a BaseActivity; with any
     * other host it stays null.
     */
    protected MainHandler mainHandler = null;

    /**
     * Static, so every fragment shares this one dialog reference, and showing a dialog in any
     * fragment overwrites it.
     */
    public static DialogUtils dialogUtils;
    /**
     * Static like dialogUtils; showProgress and dismissProgress in any fragment act on the same
     * spinner.
     */
    public static ProgressDialogUtils progressDialog;
    public static int defaultCode = 100;

    public Fragment parentFragment;
    public KeyBoardDialogUtils keyBoardDialog;
    /**
     * Set true in initBase; the handler turns code 102 errors into dialogs only while this is
     * true.
     */
    protected boolean visible = true;

    /**
     * Together with orderQueryInfo, rewrites the error text for arg2 146 with arg1 214 in the
     * handler, choosing it by the order's kp value.
     */
    protected boolean cancelOrderEnabled = false;
    protected OrderQueryInfo orderQueryInfo;
    /**
     * Set in onCreateView when this is an SyFragmentNew or SyFragment; gates both the gray status
     * bar and the gray filter.
     */
    protected boolean isMainFragment;

    /**
     * Read from the config's getQsid in onCreate and compared with 11, 75 and 220 to switch
     * behavior in this class.
     */
    public int configMode;

    /**
     * Runs at the start of onCreateView, before inflation, so context, app, iniFile and the screen
     * sizes are ready when initData and initView run.
     */
    private void initBase() {
        visible = true;
        app = QlMobileApp.getInstance();
        iniFile = app.getMIniFile();
        context = getActivity();
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        screenHeight = ScreenUtils.getScreenHeight(getActivity());

        registerEventBus();

        // Only BaseActivity hosts get a handler; every other host leaves mainHandler null.
        if (getActivity() instanceof BaseActivity) {
            initHandler();
        }
    }

    /**
     * Replaces a still-showing shared dialog with a new one whose OK and Cancel both just dismiss
     * it. Exceptions while building or showing are logged, not thrown.
     */
    public void showDialog(String sTitle, String sMsg, boolean isCancel) {
        try {
            // 屏蔽解密数据和接收数据相关的提示
            if (!TextUtils.isEmpty(sTitle) && (sTitle.contains("解密数据") || sTitle.contains("接收数据"))) {
                return;
            }

            // Only a dialog that is still showing is torn down; one already dismissed is simply
            // overwritten by the new instance.
            if (dialogUtils != null && dialogUtils.isShowing()) {
                dialogUtils.cancel();
                dialogUtils.dismiss();
                dialogUtils = null;
            }
            dialogUtils = new DialogUtils(context, sTitle, sMsg, null, isCancel);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception e) {
            L.e(TAG, "DialogShow--->" + e.getMessage());
        }
    }

    /**
     * Unlike showDialog, applies no title filter, always passes true as the last DialogUtils
     * argument, and only repoints the shared field.
     */
    public void showDialogConfirm(String sTitle, String sMsg) {
        try {
            dialogUtils = new DialogUtils(context, sTitle, sMsg, null, true);
            dialogUtils.show();
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                    dialogUtils.dismiss();
                }

                @Override
                public void onClickCancel() {
                    dialogUtils.dismiss();
                }
            });
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }

    /**
     * Null or empty text shows nothing. The text goes in as the dialog title with an empty body.
     */
    public void showMessageDialog(String sMsg) {
        if (TextUtils.isEmpty(sMsg)) return;
        showDialog(sMsg, "", true);
    }

    /**
     * Replaces a showing shared spinner, then schedules dismissProgress after 6000 ms through
     * RxTimer; that call closes whatever spinner the static field holds at that moment.
     */
    public void showProgress(String msg) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        progressDialog = new ProgressDialogUtils(getActivity(), msg);
        progressDialog.show();
        RxTimer.timer(6000L, this::dismissProgress);
    }

    protected void showToast(String msg) {
        ToastUtils.showToast(context, msg);
    }

    protected void releaseTradeNet() {
        // Only when the config queues trade requests. The queue is cleared on every onResume of a
        // listed fragment.
        if (QlMobileApp.getInstance().mConfigInfo.isNewRequest() && tradeNetFragmentNames.contains(this.getClass().getSimpleName())) {
            // The trade net object may not exist yet, so the cache is cleared only when it does.
            if (QlMobileApp.getInstance().mTradeqqNet != null) {
                QlMobileApp.getInstance().mTradeqqNet.clearCache();
            }
        }
    }

    /**
     * Does nothing when no spinner exists. Unlike showProgress, it also closes a spinner that is
     * not showing, and then nulls the shared field.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Called from initBase on every onCreateView; the isRegistered check stops a second call from
     * registering twice, which EventBus rejects with an exception.
     */
    public void registerEventBus() {
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Called only from onDestroy, so the fragment keeps receiving events after its view is
     * destroyed while the fragment itself still exists.
     */
    public void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Layout resource inflated in onCreateView without attaching it to the container.
     */
    public abstract int getLayoutId();

    /**
     * Called right after initData, once rootView is set.
     */
    public abstract void initView();

    /**
     * Called right after inflation and before initView, so it may use rootView but not anything
     * initView sets up.
     */
    public abstract void initData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The keyboard dialog is built before super.onCreate and starts with the number keyboard;
        // the field is public, so callers can change its type.
        keyBoardDialog = new KeyBoardDialogUtils(getActivity());
        keyBoardDialog.setKeyboardType(KhKeyboardView.KeyboardType.KEYBOARD_NUMBER);
        super.onCreate(savedInstanceState);

        // Read after super.onCreate, so configMode is set before onCreateView uses it.
        configMode = QlMobileApp.getInstance().mConfigInfo.getQsid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 页面销毁时，取消弹出框和消息通知
        dismissProgress();
        // dismissProgress has already nulled progressDialog, so the progress check below finds
        // null and skips. The dialog check closes the shared dialog even if another fragment
        // opened it, because the field is static.
        unregisterEventBus();
        if (dialogUtils != null && dialogUtils.isShowing()) {
            dialogUtils.cancel();
            dialogUtils.dismiss();
            dialogUtils = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Delivered on the posting thread. For code 1, getData() is cast to String and shown as a
     * toast; every event, code 1 included, is then passed to onMultiEvent.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MultiEvent event) {
        if (event.getCode() == 1) {
            showToast((String) event.getData());
        }
        onMultiEvent(event);
    }

    /**
     * Hook for subclasses; empty by default.
     */
    public void onMultiEvent(MultiEvent event) {
    }


    /**
     * Order matters: initBase must precede inflation, and isMainFragment is set only after
     * initView, so initData and initView cannot read it, while applyGrayFilter right below depends
     * on it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        initBase();
        rootView = inflater.inflate(getLayoutId(), container, false);
        initData();
        initView();


        isMainFragment = this instanceof SyFragmentNew || this instanceof SyFragment;
        applyGrayFilter(rootView);

        initServiceView();

        // Limits the fields whose resource names are et_user and et_pwd to 15 characters when
        // configMode is 220.
        if (configMode == 220) {
            setEditTextMaxLength(15, "et_user", "et_pwd");
        }
        return rootView;
    }

    /**
     * True between onResume and onPause; false before the first resume.
     */
    public boolean resumed;//Fragment的Resume状态

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Hides the soft keyboard from whichever view has focus; requireActivity throws if the
        // fragment is no longer attached.
        if (requireActivity().getCurrentFocus() != null)
            ((InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(requireActivity().getCurrentFocus().getWindowToken(), 0);
        // Leaving the fragment always restores the default status bar color, whatever color this
        // fragment used.
        setStatusBarDefault();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Gray only when a main fragment becomes visible in gray mode; hiding, or any other
        // fragment, gets the default bar. Reads app, which initBase sets.
        if (!hidden && isMainFragment && app.isGrayView) {
            setStatusBarGray();
        } else {
            setStatusBarDefault();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before resumed is set, clearing the trade request cache for listed fragments.
        releaseTradeNet();
        resumed = true;
        L.i(TAG, "onResume: this is " + this);

        // Same rule as onHiddenChanged, applied on every resume.
        if (isMainFragment && app.isGrayView) {
            setStatusBarGray();
        } else {
            setStatusBarDefault();
        }

    }

    /**
     * Uses peekDecorView, which does not create the decor view; with no activity or no decor view
     * nothing happens.
     */
    public void hideKeyboard() {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager)
                    getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = getActivity().getWindow().peekDecorView();

            if (view != null) {
                inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Receives each handler message not dropped by the early returns in initHandler, after the
     * base class has shown any error dialog.
     */
    public abstract void dispatchMessage(Message msg);

    /**
     * 初始化Handler
     */
    @SuppressLint("HandlerLeak")
    protected void initHandler() {
        // Built once; later calls keep the existing handler.
        if (mainHandler == null) {
            mainHandler = new MainHandler(getActivity()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // 该券商下需要同时判断parentFragment
                    if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                        // For that broker, a message still goes through when the activity is gone
                        // but parentFragment is set; otherwise a null activity drops it.
                        if (BaseFragment.this.parentFragment == null && BaseFragment.this.getActivity() == null)
                            return;
                    } else {
                        if (BaseFragment.this.getActivity() == null) return;
                    }

                    if (msg == null) return;

                    switch (msg.what) {
                        // Closes the spinner and shows obj, cast to String, as a dialog unless
                        // arg1 is 213 or 212; the message is dispatched either way.
                        case -100:
                            dismissProgress();
                            if (msg.arg1 == 213 || msg.arg1 == 212) {
                            } else {
                                showMessageDialog((String) msg.obj);
                            }
                            break;
                        // Ordered checks: several arg1/arg2 pairs break silently and still reach
                        // dispatchMessage, arg2 1 with arg1 4 returns and skips dispatch, and only
                        // then, while visible, a String obj can become a dialog.
                        case 102:
                            dismissProgress();
                            if (msg.arg2 == 1 && msg.arg1 == 5) {
                                break;
                            } else if (msg.arg1 == 232 || msg.arg1 == 26 || (msg.arg1 == 16 && msg.arg2 == 145) || (msg.arg2 == 16 && msg.arg1 == 2)) {
                                break;
                            } else if (msg.arg1 == 35) {
                                break;
                            } else if (msg.arg2 == 1 && msg.arg1 == 4) {
                                return;
                            } else if (visible) {
                                if (msg.obj instanceof String) {
                                    String error = (String) msg.obj;
                                    L.d("异常MSG_RET_ERROR---->BaseFragment", "msg.arg2:" + msg.arg2 + "  msg.arg1:" + msg.arg1 + "   error:" + error);
                                    // A connection-failure text is suppressed only while
                                    // isTradeLogin or isGpLogin is set; e.g. with isTradeLogin
                                    // true, an error containing 连接失败 shows no dialog but is still
                                    // dispatched.
                                    if (error.contains("连接失败") && (app.isTradeLogin || app.isGpLogin)) {
                                        break;
                                    } else if (!TextUtils.isEmpty(error)
                                            && !error.contains("结果集没有记录")
                                            && !error.contains("接收委托服务器应答数据超时")
                                            && !error.contains("没有返回结果")
                                            && !error.contains("解密数据异常")
                                            && !error.contains("发送数据失败")
                                            && !error.contains("没有数据")
                                            && !error.contains("未处理请求超过许可数")
                                            && !error.contains("每秒发送请求数超过许可数")) {

                                        // Past the text blacklist some codes stay muted: arg2 16
                                        // with arg1 114 when the text reports no query result, and
                                        // arg1 212, 16, 10, 28 or 33 whatever the text.
                                        if (msg.arg2 == 16 && msg.arg1 == 114 && error.contains("没有查询结果")) {
                                            // 无查询结果时不提示
                                        } else if (msg.arg1 == 212 || msg.arg1 == 16 || msg.arg1 == 10 || msg.arg1 == 28 || msg.arg1 == 33) {
                                            // 这些错误码不弹窗
                                        } else {
                                            // With cancel handling on and an order set, the text
                                            // is replaced according to kp: one message for
                                            // buy-to-open, one for sell-to-open, and any other
                                            // value gets the close-position message.
                                            if (msg.arg2 == 146 && msg.arg1 == 214) {
                                                if (cancelOrderEnabled && orderQueryInfo != null) {
                                                    if (TextUtils.equals(orderQueryInfo.kp, "买入开仓")) {
                                                        error = "撤单无效,无法撤单后再买入";
                                                    } else if (TextUtils.equals(orderQueryInfo.kp, "卖出开仓")) {
                                                        error = "撤单无效,无法撤单后再卖出";
                                                    } else {
                                                        error = "撤单无效,无法撤单后再平仓";
                                                    }
                                                }
                                            }

                                            // Config 11 passes the text through
                                            // TradeUtil.getLoginErrorMsg before showing it; every
                                            // other config shows it unchanged.
                                            if (configMode == 11) {
                                                showMessageDialog(TradeUtil.getLoginErrorMsg(error));
                                            } else {
                                                showMessageDialog(error);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        case 106:
                        case 107:
                            ((String) msg.obj).contains("接收委托服务器应答数据超时");
                            break;
                        // Codes 204 and 205 are dropped while the app is in the background and the
                        // matching login flag (isTradeLogin, isGpLogin) is set; otherwise they are
                        // dispatched.
                        case 204:
                            if (app.isTradeLogin && app.IsBackground) {
                                return;
                            }
                            break;
                        case 205:
                            if (app.isGpLogin && app.IsBackground) {
                                return;
                            }
                            break;
                    }

                    // Reached by every message that did not return above, including those whose
                    // dialogs were suppressed.
                    BaseFragment.this.dispatchMessage(msg);

                    // After dispatch, an MDBF payload with arg1 243 or 217 also opens a risk view,
                    // whatever msg.what is.
                    if (msg.obj instanceof MDBF) {
                        if (msg.arg1 == 243) {
                            RiskView.getInstance().showRiskTip(BaseFragment.this.getActivity(), (MDBF) msg.obj);
                        } else if (msg.arg1 == 217) {
                            FengXianView.getInstance().checkRiskTip(BaseFragment.this.getActivity(), (MDBF) msg.obj);
                        }
                    }
                }
            };
        }
    }

    /**
     * 初始化服务信息视图
     */
    protected void initServiceView() {
        // Finds the R class for this fragment and reads the service_view and ll_service ids by
        // reflection; getInt ignores its argument for static fields. If a name is missing or the
        // layout lacks the view, the exception is logged and the list stays unfilled.
        Class<?> rClass = RClass.INSTANCE.getRClass(getClass());
        if (rClass != null) {
            try {
                Field serviceView = rClass.getDeclaredField("service_view");
                Field llService = rClass.getDeclaredField("ll_service");

                View service_view = rootView.findViewById(serviceView.getInt(""));
                LinearLayout ll_service = rootView.findViewById(llService.getInt(""));

                service_view.setVisibility(View.VISIBLE);
                ll_service.removeAllViews();
                // Each account-list entry becomes a TextView. An entry A||B shows A centered in
                // blue and opens B in the browser on tap; an entry without || is shown as plain
                // text.
                for (String s : app.mConfigInfo.getAccountList()) {
                    TextView textView = new TextView(context);
                    textView.setPadding(0, 10, 0, 0);
                    textView.setTextSize(16);
                    if (s.contains("||")) {
                        String[] split = s.split("\\|\\|");
                        textView.setText(split[0]);
                        textView.setGravity(Gravity.CENTER);
                        textView.setTextColor(context.getResources().getColor(R.color.ql_yinsi_blue));
                        textView.setOnClickListener(v -> PageUtils.openUrlToBrowser(context, split[1]));
                    } else {
                        textView.setText(s);
                    }
                    ll_service.addView(textView);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * 默认状态栏样式
     */
    public void setStatusBarDefault() {
        // Leaves the status bar untouched in SDK mode with config 75. Automatic dark mode is
        // disabled exactly when the ql_statusbar_text_is_white resource reads "true".
        if (QlMobileApp.getInstance().isSdk && configMode == 75) {
            return;
        }

        try {
            ImmersionBar mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarColor(R.color.ql_title_bg);
            mImmersionBar.autoStatusBarDarkModeEnable(!TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true"));
            mImmersionBar.fitsSystemWindows(true);
            mImmersionBar.init();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }


    /**
     * 灰色背景
     */
    public void setStatusBarGray() {
        // Same as setStatusBarDefault except for the gray_5 color; the SDK check reads app, which
        // initBase sets, where the default variant reads the singleton directly.
        if (app.isSdk && configMode == 75) {
            return;
        }

        try {
            ImmersionBar mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarColor(R.color.gray_5);
            mImmersionBar.autoStatusBarDarkModeEnable(!TextUtils.equals(getResources().getString(R.string.ql_statusbar_text_is_white), "true"));
            mImmersionBar.fitsSystemWindows(true);
            mImmersionBar.init();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Returns whatever RegisterTip.showRegisterInfo returns; on confirmation it runs
     * onRegisterConfirmed, and the lambda's null return carries no value.
     */
    protected boolean showRegisterTip() {
        return RegisterTip.INSTANCE.showRegisterInfo(getActivity(), () -> {
            onRegisterConfirmed();
            return null;
        });
    }

    /**
     * Delivered on the main thread; hands the event's Message, when present, to
     * showFengXianResult.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        if (event.getMessage() != null) {
            showFengXianResult(event.getMessage());
        }
    }

    /**
     * IView callbacks left empty here for subclasses to override.
     */
    @Override
    public void showErrorMessage(String msg) {
    }

    @Override
    public void handlerMsg(Message msg) {
    }

    /**
     * Only what 100 with arg1 217 and an MDBF payload triggers the risk check; every other message
     * is ignored.
     */
    public void showFengXianResult(Message msg) {
        if (msg == null)
            return;

        if (msg.what == 100 && msg.arg1 == 217) {
            if (msg.obj instanceof MDBF) {
                FengXianView.getInstance().checkRiskTip(getActivity(), (MDBF) msg.obj);
            }
        }
    }

    /**
     * Makes the checkbox visible and seeds it from the app-wide isLoginPrivacyChecked flag; the id
     * must exist in rootView, otherwise findViewById returns null.
     */
    protected void initPrivacyCheckBox(@IdRes int cbPrivacy) {
        CheckBox checkBox = rootView.findViewById(cbPrivacy);
        checkBox.setVisibility(View.VISIBLE);
        checkBox.setChecked(app.isLoginPrivacyChecked);
    }

    /**
     * Installs only the caller's callback, so, unlike showDialog, dismissing on click is left to
     * that callback.
     */
    public void showDialogWithCallback(String title, String content, String btnYesTitle, boolean isCancel, IClickCallBack callback) {
        try {
            dialogUtils = new DialogUtils(context, title, content, null, isCancel);
            dialogUtils.show();
            dialogUtils.setBtnYesTitle(btnYesTitle);
            dialogUtils.setonClick(callback);
        } catch (Exception e) {
            L.e("BaseActivity--->DialogShow:" + e.getMessage());
        }
    }


    /**
     * 显示环境布局和环境名称
     */
    public void showEnvironmentName(int rlEnv, int tvEnvName) {
        RelativeLayout rlEnvSwitch = rootView.findViewById(rlEnv);
        TextView tvNameEnv = rootView.findViewById(tvEnvName);

        // Shown only when environment switching is supported and environmentName is not 2. Value 0
        // labels live trading and 1 simulated trading; any other value shows the layout with the
        // text unchanged.
        if (app.mConfigInfo.isChangeEnvironmentSupported() && app.environmentName != 2) {
            rlEnvSwitch.setVisibility(View.VISIBLE);
            switch (app.environmentName) {
                case 0:
                    tvNameEnv.setText("正式交易");
                    break;
                case 1:
                    tvNameEnv.setText("仿真交易");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 检查隐私协议是否勾选
     *
     * @return true 已勾选
     */
    public boolean checkPrivacyChecked(@IdRes int cbPrivacy) {
        // Shows a toast when unchecked and returns the box state, so callers need only test the
        // result.
        CheckBox checkBox = rootView.findViewById(cbPrivacy);
        if (!checkBox.isChecked()) {
            ToastUtils.showRxToast("您未勾选隐私协议,请勾选后进行下一步操作");
        }
        return checkBox.isChecked();
    }

    /**
     * 返回只含第一个包含关键字的元素的列表，没有匹配时返回原列表。
     *
     * @param inputList 原始列表
     * @param keyword   过滤关键字
     */
    protected List<String> filterByKeyword(List<String> inputList, String keyword) {
        List<String> resultList = new ArrayList<>();
        // Null, an empty list or an empty keyword returns inputList itself, which may be null.
        // E.g. [a1, b1, b2] with keyword b gives [b1]; with keyword c it gives the original list.
        if (inputList == null || inputList.isEmpty() || TextUtils.isEmpty(keyword)) {
            return inputList;
        }

        for (String item : inputList) {
            if (item.contains(keyword)) {
                resultList.add(item);
                break;
            }
        }

        return resultList.isEmpty() ? inputList : resultList;
    }

    /*
     * 首页Fragment在灰色模式下对视图做灰度渲染
     */
    protected void applyGrayFilter(View view) {
        // Draws the view through a hardware layer whose paint has zero saturation, so the whole
        // view tree renders in grayscale; applied only in gray mode on a main fragment.
        if (view == null) return;
        if (!app.isGrayView || !isMainFragment) return;

        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }

    /**
     * Hook run when the register tip is confirmed; empty by default.
     */
    protected void onRegisterConfirmed() {
    }


    /**
     * 通过反射查找输入框并设置最大长度
     */
    private void setEditTextMaxLength(int maxLength, String... inputIdKeys) {
        // All names share one try block, so a name missing from the R class stops the loop and
        // later names are left as they were. An id absent from this layout gives null and is
        // skipped; setFilters replaces any filters the field already had.
        Class<?> rClass = RClass.INSTANCE.getRClass(getClass());
        if (rClass != null) {
            try {
                for (String idKey : inputIdKeys) {
                    Field resId = rClass.getDeclaredField(idKey);
                    View view = rootView.findViewById(resId.getInt(""));
                    if (view instanceof EditText) {
                        ((EditText) view).setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    }
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }
}
