/*
 * A dialog fragment that shows a risk-test message with an OK and a cancel button and reports the
 * choice through ButtonClickCallback. The message comes from the "item_content" argument set by
 * newInstance; button labels change only when the arguments also carry an "item_button" string.
 */
package com.sellalia.common.view;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.utils.L;

public class RiskTestDialog extends DialogFragment implements View.OnClickListener {
    public ButtonClickCallback callback;

    public void setCallback(ButtonClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        // Only the OK and cancel views are registered, so any other id means cancel; the dialog is
        // not dismissed here, the callback has to do that.
        if (view.getId() == R.id.tv_ok) {
            if (callback != null) {
                callback.onOk();
            }
        } else {
            if (callback != null) {
                callback.onCancel();
            }
        }
    }

    public interface ButtonClickCallback {
        void onOk();

        void onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Hiding the title must happen before the content view is set; if there is no dialog
            // the exception is only logged and the layout is still inflated.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
        View view = inflater.inflate(R.layout.ql_dialog_risk_test, container, false);
        TextView contentTxt = (TextView) view.findViewById(R.id.tv_content);
        Bundle b = getArguments();
        String content = b.getString("item_content");
        String button = b.getString("item_button");
        contentTxt.setText(content);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(this);
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(this);
        // A comma-separated pair sets the cancel and OK labels, e.g. "A,B" containing the marker
        // gives cancel "A" and OK "B".
        if (!TextUtils.isEmpty(button) && button.contains("稍后签署")) {
            String[] split = button.split(",");
            tv_cancel.setText(split[0]);
            tv_ok.setText(split[1]);
        }
        // Checked after the pair rule, so when both markers match, the OK label becomes the whole
        // string and cancel is hidden.
        if (!TextUtils.isEmpty(button) && button.contains("确认")) {
            tv_ok.setText(button);
            tv_cancel.setVisibility(View.GONE);
        }
        return view;
    }

    public static RiskTestDialog newInstance(String content) {
        RiskTestDialog riskTestDialog = new RiskTestDialog();
        Bundle bundle = new Bundle();
        bundle.putString("item_content", content);
        riskTestDialog.setArguments(bundle);
        return riskTestDialog;
    }
}
