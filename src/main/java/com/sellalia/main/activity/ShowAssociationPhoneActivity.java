/*
 * Shows the stored phone number in masked form with buttons to cancel or change it, or a separate
 * layout when no number is stored. The "phone" preference picks one of two IViewByPhone strategies
 * in initViews, and onResume asks that strategy to put its layout into contentLayout, so every
 * return to the screen re-renders the current state. Both layouts are inflated once in
 * initWithBundle and reused; the two buttons open WriteOffOrModifyAssociatePhoneActivity with page
 * index 1 or 2.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BaseActivityNew;
import com.sellalia.utils.DialogUtils;

public final class ShowAssociationPhoneActivity extends BaseActivityNew {

    private TextView backView;
    private TextView titleView;
    private LinearLayout contentLayout;
    private View noPhoneLayout;
    private View associatedPhoneLayout;
    private TextView requestButton;
    private TextView modifyButton;
    private TextView associatedPhoneText;
    private String phoneNumber;
    /**
     * Chosen in initViews from whether a phone is stored and read in onResume, so it must be set
     * before the first resume.
     */
    private IViewByPhone phoneViewStrategy;

    @Override
    public int getLayoutId() {
        return R.layout.activity_show_association_phone;
    }

    @Override
    public void initViews() {
        phoneNumber = QlMobileApp.getInstance().spUtils.getString("phone");
        if (TextUtils.isEmpty(phoneNumber)) {
            phoneViewStrategy = new NoPhoneView();
        } else {
            phoneViewStrategy = new AssociatedPhoneView();
        }
    }

    @Override
    public void initData() {
        titleView = (TextView) findViewById(R.id.tv_title);
        backView = (TextView) findViewById(R.id.tv_back);
        contentLayout = (LinearLayout) findViewById(R.id.ll_showContent);
        titleView.setText("\u4fee\u6539/\u6ce8\u9500\u624b\u673a\u53f7");
        backView.setOnClickListener(v -> initFields());
    }

    @Override
    public void onAfterInit() {
        super.onAfterInit();

        // requestButton comes from the layout inflated in initWithBundle, so this relies on
        // initWithBundle having run before onAfterInit; otherwise the field is still null.
        requestButton.setOnClickListener(v -> {
            String content = "\u8be5\u624b\u673a\u53f7\u7801\u4ec5\u7528\u4e8e\u4ea4\u6613\u884c\u4e3a\u4ea4\u6613\u7ec8\u7aef\u4fe1\u606f\u8bb0\u5f55\u4f7f\u7528\u3002" +
                    "\u6ce8\u9500\u4ea4\u6613\u5173\u8054\u624b\u673a\u53f7\u7801\u540e\uff0c\u4e0b\u6b21\u4ea4\u6613\u767b\u5f55\u524d\u4ecd\u9700\u8981\u6821\u9a8c\u4e00\u4e2a\u624b\u673a\u53f7\u540e\u624d\u80fd\u4ea4\u6613\u767b\u5f55\uff0c" +
                    "\u6cd5\u5f8b\u4f9d\u636e\u8be6\u89c1\u6e29\u99a8\u63d0\u793a\u3002";
            DialogUtils dialogUtils = new DialogUtils(v.getContext(), "\u6ce8\u9500",
                    content, null, false);
            dialogUtils.setonClick(new IClickCallBack() {
                @Override
                public void onClickOk() {
                }

                // Confirming goes through the dialog's cancel callback, whose button is retitled
                // below; it opens page index 1 with fromWhere 0.
                @Override
                public void onClickCancel() {
                    //去注销手机号绑定界面
                    WriteOffOrModifyAssociatePhoneActivity.launch(v.getContext(), 1, 0);
                }
            });
            dialogUtils.show();
            dialogUtils.setBtnCancelTitle("\u786e\u5b9a\u6ce8\u9500");
            dialogUtils.setBtnYesTitle("\u6682\u4e0d\u6ce8\u9500");
        });

        // Page index 2 of the same activity, also with fromWhere 0, opened without a confirmation
        // dialog.
        modifyButton.setOnClickListener(v -> WriteOffOrModifyAssociatePhoneActivity.launch(v.getContext(), 2, 0));
    }

    public void initFields() {
        finish();
    }

    /**
     * onRestart comes before onStart and onResume, so re-reading the preference here lets the
     * following onResume attach the layout for a number added or removed on another screen.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // 重新进来，重新显示界面
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        phoneViewStrategy.attachToGroup(contentLayout);
    }

    /**
     * Keeps the first three and the last four characters, e.g. 12345678901 becomes 123****8901.
     * Needs at least 11 characters or substring throws; anything after the eleventh is dropped.
     */
    private String maskPhone(String phoneNumber) {
        String first = phoneNumber.substring(0, 3);
        String last = phoneNumber.substring(7, 11);
        return first + "****" + last;
    }

    @Override
    public void initWithBundle(Bundle bundle) {
        // Inflated without a parent so a strategy can add them to contentLayout later; the button
        // and text lookups must happen here because onAfterInit and AssociatedPhoneView use them.
        associatedPhoneLayout = LayoutInflater.from(this).inflate(R.layout.show_associate_phone, null);
        requestButton = associatedPhoneLayout.findViewById(R.id.btnRequest);
        modifyButton = associatedPhoneLayout.findViewById(R.id.btnModify);
        associatedPhoneText = associatedPhoneLayout.findViewById(R.id.tvAssociatedPhone);
        noPhoneLayout = LayoutInflater.from(this).inflate(R.layout.show_associate_of_nophone, null);
        if (configValue == 220) {

            //修改注销按钮背景
            requestButton.setBackground(context.getResources().getDrawable(R.drawable.bg_rectangle_red));
            modifyButton.setBackground(context.getResources().getDrawable(R.drawable.bg_rectangle_full_red));
        }

    }

    private interface IViewByPhone {
        void attachToGroup(ViewGroup parent);
    }

    /**
     * Clearing the parent first keeps repeated onResume calls from stacking layouts, and it
     * detaches a reused view before addView, which would otherwise throw because the view still
     * has a parent.
     */
    private static abstract class BaseView implements IViewByPhone {

        @Override
        public void attachToGroup(ViewGroup parent) {
            parent.removeAllViews();
        }
    }

    // 有关联手机号
    private class AssociatedPhoneView extends BaseView {

        @Override
        public void attachToGroup(ViewGroup parent) {
            super.attachToGroup(parent);
            parent.addView(associatedPhoneLayout);
            associatedPhoneText.setText(maskPhone(phoneNumber));
        }
    }

    // 没有关联手机号
    private class NoPhoneView extends BaseView {

        @Override
        public void attachToGroup(ViewGroup parent) {
            super.attachToGroup(parent);
            parent.addView(noPhoneLayout);
        }
    }
}
