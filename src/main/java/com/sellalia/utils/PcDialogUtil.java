/*
 * A titleless dialog in MyDialogStyle that shows ql_pingcang_dialog and forwards btn_cancel clicks
 * to the listener given at construction. The button does not dismiss the dialog, so the listener
 * decides what follows.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

import com.sellalia.R;

public class PcDialogUtil extends Dialog {

    private final ButtonClickListener mButtonClickListener;

    public PcDialogUtil(Context context, ButtonClickListener onClickListener) {
        super(context, R.style.MyDialogStyle);
        // requestWindowFeature must run before content is set in onCreate, which is why it sits in
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mButtonClickListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_pingcang_dialog);
        Button btnCancel = findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(view ->{
            // The listener must be non-null; a null one throws NullPointerException here on click.
            mButtonClickListener.onClick();
        });
    }

    @Override
    protected void onStop() {
    }

}
