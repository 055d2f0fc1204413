/*
 * Base fragment that inflates getLayoutId, sets up app, context and screen width, registers on the
 * default EventBus, and turns lifecycle and setUserVisibleHint calls into lazy loading plus
 * visible and invisible callbacks. onCreateView runs initBase and then initViews. lazyLoad is
 * reached from onActivityCreated and from the first visible hint, and only the second of those
 * calls runs loadData. After that, each later visible hint, or each non-first resume while the
 * hint is true, calls onVisible, while hides and pauses call onInvisible. It also keeps one dialog
 * shared through a static field and one progress dialog per fragment.
 */
package com.sellalia.common.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.ProgressDialogUtils;
import com.sellalia.utils.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment 基类
 *
 */
public abstract class BaseLazyFragment extends Fragment {

    private static final String logTag = BaseLazyFragment.class.getSimpleName();

    /**
     * Set by the first lazyLoad call; once it is true, each later lazyLoad runs loadData.
     */
    private boolean isLoaded;
    /**
     * 首次可见时走懒加载，之后可见时回调onVisible
     */
    private boolean isFirstVisible = true;
    /**
     * Sends the first hide to onFirstInvisible instead of onInvisible.
     */
    private boolean isFirstHidden = true;
    private boolean isFirstResume = true;
    public boolean isResumed;
    protected int screenWidth;
    /**
     * Static, so one dialog is shared by every instance of every subclass; opening it in one
     * fragment closes one shown by another.
     */
    public static DialogUtils dialog;
    public ProgressDialogUtils progressDialog;
    protected QlMobileApp app;
    protected Context context;
    protected View rootView;

    public abstract int getLayoutId();

    public abstract void initViews();

    public abstract void loadData();


    /**
     * Called from onCreateView after inflation; context is the host activity. Registration is
     * checked first because registering the same subscriber twice on EventBus throws, and any
     * error here is only logged.
     */
    private void initBase() {
        app = QlMobileApp.getInstance();
        context = getActivity();
        screenWidth = ScreenUtils.getScreenWidth(getActivity());
        ScreenUtils.getScreenHeight(getActivity());
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public void showDialog(String leftBtnName, String msg, boolean isHaveCanCelBtn) {
        try {
            // Any dialog already showing is closed and replaced, so at most one shared dialog is
            // shown at a time.
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
                dialog.dismiss();
                dialog = null;
            }
            dialog = new DialogUtils(context, leftBtnName, msg, null, isHaveCanCelBtn);
            dialog.show();
            dialog.setonClick(new IClickCallBack() {
                @Override
                public void onClickCancel() {
                    // Both buttons only close the dialog; no result is passed back to the caller.
                    dialog.dismiss();
                }

                @Override
                public void onClickOk() {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            L.e(logTag, "DialogShow--->" + e);
        }
    }

    public void showMessageDialog(String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        showDialog(msg, "", true);
    }


    /**
     * 显示进度对话框
     */
    public void showProgressDialog(String msg) {
        // A progress dialog still showing is closed and replaced rather than stacked.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new ProgressDialogUtils(getActivity(), msg);
        progressDialog.show();
    }

    protected void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void dismissProgressDialog() {
        // Does nothing when no progress dialog exists, so it can be called repeatedly.
        if (progressDialog != null) {
            progressDialog.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    /**
     * 数据加载
     * 可见
     */
    public abstract void onVisible();

    public void onFirstInvisible() {
    }

    public void onInvisible() {
    }

    /**
     * 懒加载
     */
    public synchronized void lazyLoad() {
        // The first call only sets the flag, and loadData runs from the second call on. With one
        // call from onActivityCreated and one from the first visible hint, data loads once both
        // have happened, in either order.
        if (isLoaded) {
            loadData();
        } else {
            isLoaded = true;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lazyLoad();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A layout id of 0 falls back to the default view; initBase and initViews are then
        // skipped, leaving app, context and rootView null.
        if (getLayoutId() != 0) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initBase();
            initViews();
            return rootView;
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    /**
     * eventbus事件总线消息
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MultiEvent multiEvent) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a dialog that is no longer showing is released; one still showing stays in the
        // static field.
        if (dialog != null && !dialog.isShowing()) {
            dialog = null;
        }
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onInvisible runs only while the visible hint is true, which matches the condition
        // onResume uses for onVisible.
        if (getUserVisibleHint()) {
            onInvisible();
        }
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        //首次onResume不回调onVisible
        if (isFirstResume) {
            isFirstResume = false;
            isResumed = true;
            return;
        }
        if (getUserVisibleHint()) {
            onVisible();
        }
        isResumed = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //fragment可见
        if (isVisibleToUser) {
            // The first visible hint goes to lazyLoad instead of onVisible, and the first hidden
            // hint goes to onFirstInvisible.
            if (isFirstVisible) {
                isFirstVisible = false;
                lazyLoad();
            } else {
                onVisible();
            }
        } else {
            //fragment不可见
            if (isFirstHidden) {
                isFirstHidden = false;
                onFirstInvisible();
            } else {
                onInvisible();
            }
        }
    }

}
