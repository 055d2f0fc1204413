/*
 * Confirmation dialog that shows a title, a body text and an agreement checkbox, plus an optional
 * second checkbox for agreeing to an electronic-signature document. It reports OK or Cancel
 * through an IClickCallBack. The texts travel in the arguments bundle, while the callback is kept
 * in a field set by newInstance. onCreateView finds the views, wires the listeners and fills the
 * texts in that order. Checkbox changes keep the Agree flag and the OK button colour in step, and
 * an OK click only reaches the callback when the required boxes are ticked.
 */
package com.brisavex.views;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.brisavex.ui.lianxun.sdx.LianXunWebViewActivity;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.options.R;
import com.sellalia.utils.L;

public class LianXunMultipleContentDialogFragment extends DialogFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private IClickCallBack callback;
    private Button okButton, cancelButton;
    private TextView titleView, contentView;
    private CheckBox policyCheckBox, electronicBookCheckBox;

    private boolean Agree = false;// 是否同意协议
    /**
     * Read once from the app's account info when the fragment object is created; setUpValue can
     * still force it to false.
     */
    private boolean openBook = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ElecSign;// 是否启用签署电子书功能

    public static LianXunMultipleContentDialogFragment newInstance(String title, String content1, String content2,
                                                                   IClickCallBack clickCallBack) {
        return createInstance(title, content1, content2, clickCallBack);
    }

    private static LianXunMultipleContentDialogFragment createInstance(String title, String content1, String content2,
                                                                       IClickCallBack clickCallBack) {

        LianXunMultipleContentDialogFragment dialogFragment = new LianXunMultipleContentDialogFragment();
        dialogFragment.setCancelable(true);// 可以按退出键取消此对话框
        dialogFragment.callback = clickCallBack;

        Bundle args = new Bundle();
        args.putString("button_title", title);
        args.putString("button_content", content1);
        args.putString("policy_content", content2);
        dialogFragment.setArguments(args);

        return dialogFragment;
    }

    private void initData(View view) {
        okButton = (Button) view.findViewById(R.id.button_ok);
        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        titleView = (TextView) view.findViewById(R.id.tView_title);
        contentView = (TextView) view.findViewById(R.id.tView_content);
        policyCheckBox = (CheckBox) view.findViewById(R.id.cbox_policy);
        electronicBookCheckBox = (CheckBox) view.findViewById(R.id.cbox_electric_book);
    }

    private void addListener() {
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        policyCheckBox.setOnCheckedChangeListener(this);
        electronicBookCheckBox.setOnCheckedChangeListener(this);
    }

    private void setUpValue() {
        Bundle args = getArguments();
        String title = args.getString("button_title");
        String content1 = args.getString("button_content");
        String content2 = args.getString("policy_content");

        // A title containing "确认书" turns the signature checkbox off for this dialog, whatever the
        // account setting says.
        if (!TextUtils.isEmpty(title) && title.contains("确认书")) {
            openBook = false;
            electronicBookCheckBox.setVisibility(View.GONE);
        }

        titleView.setText(title);
        contentView.setText(content1);

        // 服务协议
        policyCheckBox.setText(content2);
        // The tag records the policy state as 0 or 1; onClick compares its string form with "1".
        policyCheckBox.setTag(0);

        // 签署电子书
        if (openBook) {
            electronicBookCheckBox.setText(Html
                    .fromHtml("本人已阅读并同意签署<font color=\"#0000FF\">" + "《电子签名约定书》" + "</font>"));
            electronicBookCheckBox.setVisibility(View.VISIBLE);
        } else {
            electronicBookCheckBox.setVisibility(View.GONE);
        }
    }

    private void setLayout() {
        try {
            // requestWindowFeature has to run before the dialog content is set, which is why this
            // is called first in onCreateView. Any failure here, including a null dialog, is only
            // logged.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        } catch (Exception e) {
            L.e(e.getMessage());
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (openBook) {
            // With the signature box in use, Agree is true only while both boxes are ticked;
            // unticking either one turns the OK text grey again.
            if (policyCheckBox.isChecked() == true && electronicBookCheckBox.isChecked() == true) {
                Agree = true;
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_policy));
            } else {
                Agree = false;
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
            }

            // 查看电子签名协议
            if (buttonView.equals(electronicBookCheckBox)) {
                // Each time the signature box becomes ticked, the signature agreement page is
                // opened; unticking opens nothing.
                if (isChecked) {
                    startActivity(new Intent(getActivity(), LianXunWebViewActivity.class));
                }
            }
        } else {
            // Without the signature box only the policy box is visible, so isChecked here is the
            // policy box's own state.
            Agree = isChecked;
            if (policyCheckBox.isChecked()) {
                policyCheckBox.setTag(1);
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_policy));
            } else {
                policyCheckBox.setTag(0);
                okButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.color_cbox_gray));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_ok) {
            // OK does nothing unless agreement holds. Neither button dismisses the dialog in this
            // class.
            if (openBook) {
                if (callback != null && Agree) {
                    callback.onClickOk();
                }
            } else {
                // Both the tag and Agree must show the policy box as ticked; onCheckedChanged sets
                // the two together.
                if ("1".equals(policyCheckBox.getTag().toString())) {
                    if (callback != null && Agree) {
                        callback.onClickOk();
                    }
                }
            }
        } else if (id == R.id.button_cancel) {
            // Cancel is forwarded whatever the checkbox state.
            if (callback != null) {
                callback.onClickCancel();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setLayout();
        View view = inflater.inflate(R.layout.lianxun_multiple_content, container, false);

        // initData must run first, because addListener and setUpValue use the view fields it
        // fills.
        initData(view);
        addListener();
        setUpValue();
        return view;
    }

}
