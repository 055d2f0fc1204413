package com.sellalia.widgetmodle.safekeyboard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows the safe keyboard at the bottom of the screen for an EditText, in place of the system
 * input method; its done key or a touch outside closes it. The keyboard is built on first show.
 */
public class KeyBoardDialogUtils {

    private final Activity activity;
    private KhKeyboardView.KeyboardType keyboardType = KhKeyboardView.KeyboardType.KEYBOARD_NUMBER;
    private KhKeyboardView keyboardView;
    private Dialog dialog;

    public KeyBoardDialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void setKeyboardType(KhKeyboardView.KeyboardType type) {
        keyboardType = type;
        if (keyboardView != null) {
            keyboardView.setKeyboardType(type);
        }
    }

    public void show(EditText editText) {
        editText.setShowSoftInputOnFocus(false);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        if (dialog == null) {
            createDialog();
        }
        keyboardView.setEditText(editText);
        if (!dialog.isShowing() && !activity.isFinishing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void createDialog() {
        keyboardView = new KhKeyboardView(activity);
        keyboardView.setKeyboardType(keyboardType);
        keyboardView.setDoneListener(this::dismiss);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(keyboardView);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
