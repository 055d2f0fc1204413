/*
 * Shows a dialog with an optional title and up to two text fields, and each field appears only if
 * a hint was given for it. The caller must call setTitle and setHintsAndListener before the dialog
 * is first shown, because onCreate reads title, yhHint and qsHint only once. On confirm, each
 * visible field must be non-empty after trimming. The first empty field shows its hint as a toast
 * and keeps the dialog open; otherwise the listener gets both values and the dialog closes.
 */
package com.sellalia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sellalia.R;

/**
 * 出入金输入框Dialog
 */

public class BankInputDialog extends Dialog implements View.OnClickListener {

    private TextView tvTitle;
    private Button btnConfirm, btnCancel;
    private EditText etYh, etQs;
    private View dividerYh, dividerQs;

    private String title, yhHint, qsHint, yhValue, qsValue;
    private Context context;

    private IOnClickListerner listener;

    public BankInputDialog(Context context) {
        super(context);
        // The window feature must be requested before onCreate calls setContentView, which is why
        // it sits in the constructor; the layout's own tvTitle takes the title's place.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = context;
    }

    /**
     * Works only after setContentView in onCreate; both buttons send their clicks to onClick.
     */
    private void initViews() {
        tvTitle = (TextView) findViewById(R.id.tv_title);
        etYh = (EditText) findViewById(R.id.et_yh);
        etQs = (EditText) findViewById(R.id.et_qs);
        dividerYh = (View) findViewById(R.id.divider_yh);
        dividerQs = (View) findViewById(R.id.divider_qs);

        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(this);
        btnCancel = (Button) findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            dismiss();
        } else if (id == R.id.btn_confirm) {
            yhValue = etYh.getText().toString().trim();
            qsValue = etQs.getText().toString().trim();
            // Only a visible field is checked, so a field hidden in onCreate is passed on
            // unchecked. For example, an empty first field toasts yhHint and returns before the
            // second field is checked.
            if (etYh.getVisibility() == View.VISIBLE && TextUtils.isEmpty(yhValue)) {
                Toast.makeText(context, yhHint, Toast.LENGTH_SHORT).show();
                return;
            }
            if (etQs.getVisibility() == View.VISIBLE && TextUtils.isEmpty(qsValue)) {
                Toast.makeText(context, qsHint, Toast.LENGTH_SHORT).show();
                return;
            }
            // The callback runs before dismiss, while the dialog is still showing.
            listener.onConfirm(yhValue, qsValue);
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_dialog_bankinput);
        initViews();

        tvTitle.setText(title);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
        }

        // An empty or null hint hides the field and its divider, which also removes that field's
        // check in onClick.
        if (!TextUtils.isEmpty(yhHint)) {
            etYh.setHint(yhHint);
        } else {
            etYh.setVisibility(View.GONE);
            dividerYh.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(qsHint)) {
            etQs.setHint(qsHint);
        } else {
            etQs.setVisibility(View.GONE);
            dividerQs.setVisibility(View.GONE);
        }
    }

    public void setHintsAndListener(String yhHint, String qsHint, IOnClickListerner listener) {
        this.yhHint = yhHint;
        this.qsHint = qsHint;
        this.listener = listener;
    }

    /**
     * A call with a String picks this overload, which only stores the text for onCreate, so a call
     * after the dialog was created changes nothing on screen.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public interface IOnClickListerner {
        void onConfirm(String yh, String qs);
    }
}
