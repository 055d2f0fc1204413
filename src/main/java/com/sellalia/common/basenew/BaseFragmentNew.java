/*
 * Base for the app's fragments, splitting setup across two lifecycle steps. onCreate reads the
 * config id, styles the status bar and calls initData. onCreateView then inflates the layout and
 * sets app before initViews and initListeners run. Because initData runs first, rootView and app
 * are still null inside it on the first pass. onDestroy dismisses any open progress dialog, and
 * onPause hides the soft keyboard.
 */
package com.sellalia.common.basenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import cn.seldato.skin.manager.base.SkinBaseFragment;

import com.gyf.immersionbar.ImmersionBar;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.L;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.ScreenUtils;

public abstract class BaseFragmentNew extends SkinBaseFragment implements IView {

    /**
     * Public so subclasses can open a dialog here; dismissProgress sets it back to null so a
     * second call does nothing.
     */
    public ProgressDialogUtils progressDialog;
    protected QlMobileApp app;
    protected View rootView;
    public int configValue;


    private void initApp(){
        app = QlMobileApp.getInstance();
        int x = ScreenUtils.getScreenWidth(getActivity());
        int y = ScreenUtils.getScreenHeight(getActivity());
    }

    /**
     * 关闭"进度对话框"
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null) {
                // Cancel then dismiss; any exception is only logged, and in that case the field
                // keeps its value.
                progressDialog.cancel();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    protected abstract void initData();

    /**
     * Empty, as in BaseFragment: the screens show their own errors.
     */
    @Override
    public void showErrorMessage(String msg) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initStatusBar, which skips styling in SDK mode when this is 75.
        configValue = QlMobileApp.getInstance().mConfigInfo.getQsid();
        initStatusBar();
        initData();
    }

    @Override
    public void handlerMsg(Message msg) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        // Assigns app here, after initData has already run in onCreate.
        initApp();
        initViews();
        initListeners();
        return rootView;
    }

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void initListeners();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Makes sure a progress dialog left open does not outlive the fragment.
        dismissProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    public void initStatusBar() {
        // Same rule and styling as the activity base, with ImmersionBar bound to this fragment.
        if (QlMobileApp.getInstance().isSdk && configValue == 75) {
            return;
        }
        try {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarColor(R.color.ql_title_bg);
            String s = this.getResources().getString(R.string.ql_statusbar_text_is_white);
            immersionBar.autoStatusBarDarkModeEnable(!TextUtils.equals(s, "true"));
            immersionBar.fitsSystemWindows(true);
            immersionBar.init();
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }
}
