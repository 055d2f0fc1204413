/*
 * Drives an on-screen KeyboardView that types into one EditText in place of the system keyboard. A
 * constructor loads the letter and number layouts and finds the view with id keyboard_view. It
 * shows the number layout and wires key presses to the edit text. Key codes switch layouts, hide
 * the view, delete, confirm, insert code prefixes, or insert the key's own character at the
 * cursor. hideSystemKeyboard stops the system keyboard from appearing, so only this view is used.
 */
package com.sellalia.hq.util;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.sellalia.hq.R;
import com.sellalia.utils.L;

import java.lang.reflect.InvocationTargetException;

/**
 * Desc 自定义键盘
 */

public class KeyboardUtil {

    private Context context;
    private Activity activity;
    private Fragment fragment;

    private EditText editText;

    /**
     * Both layouts are built once and reused; switching only changes which one the view shows.
     */
    private Keyboard letterKeyboard, numberKeyboard;
    private KeyboardView keyboardView;
    /**
     * Starts true even though the number layout is shown first, so the first switch goes to
     * letters.
     */
    private boolean isLetterMode = true;

    // 键盘中的确认按钮
    private OnConfirmClickListener confirmClickListener;

    /**
     * Activity form: the keyboard view is looked up in the activity's own layout.
     */
    public KeyboardUtil(Activity activity, EditText editText) {
        this.activity = activity;
        this.context = activity;
        initKeyboard(editText, null);
    }

    /**
     * Fragment form: the keyboard view is looked up under mRoot, so mRoot must contain
     * keyboard_view.
     */
    public KeyboardUtil(Fragment fragment, EditText editText, View mRoot) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        initKeyboard(editText, mRoot);
    }

    private void initKeyboard(EditText editText, View mRoot) {
        this.editText = editText;
        letterKeyboard = new Keyboard(context, R.xml.keyboard_search_letter);
        numberKeyboard = new Keyboard(context, R.xml.keyboard_number);

        // A null mRoot means the Activity constructor was used, and the view is looked up through
        // the activity.
        if (mRoot == null) {
            keyboardView = (KeyboardView) activity.findViewById(R.id.keyboard_view);
        } else {
            keyboardView = (KeyboardView) mRoot.findViewById(R.id.keyboard_view);
        }

        keyboardView.setKeyboard(numberKeyboard);
        keyboardView.setEnabled(true);
        // Key preview popups are turned off.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyActionListener);
    }

    /**
     * 设置自定义键盘中确认按钮的点击监听
     */
    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.confirmClickListener = onConfirmClickListener;
    }

    private KeyboardView.OnKeyboardActionListener keyActionListener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int i) {
        }

        @Override
        public void onRelease(int i) {
        }

        /**
         * 处理键盘点击事件
         */
        @Override
        public void onKey(int i, int[] ints) {
            Editable editable = editText.getText();
            // Edits happen at the selection start; a selected range is not replaced.
            int start = editText.getSelectionStart();

            if (i == Keyboard.KEYCODE_MODE_CHANGE) {// 切换字母数字键盘
                switchKeyboard();
            } else if (i == Keyboard.KEYCODE_CANCEL) {// 完成
                hideKeyboardView();
            } else if (i == Keyboard.KEYCODE_DELETE) {// 回退
                if (editable != null && editable.length() > 0) {
                    // Removes the one character before the cursor; at position 0 nothing is
                    // removed.
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            } else if (i == -101) {
                // 确认
                if (confirmClickListener != null) {
                    confirmClickListener.onConfirm();
                }
            } else if (i == -10000) {
                editable.insert(start, "600");
            } else if (i == -30000) {
                editable.insert(start, "300");
            } else if (i == -50000) {
                editable.insert(start, "00");
            } else {// 输入按键字符
                // Any other code is taken as a character code, so a key with code 65 inserts "A".
                editable.insert(start, Character.toString((char) i));
            }
        }

        @Override
        public void onText(CharSequence charSequence) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };

    /**
     * 切换数字和字母键盘
     */
    public void switchKeyboard() {
        // Shows the layout opposite to the current mode, then flips the flag so the next call
        // switches back.
        if (isLetterMode) {
            keyboardView.setKeyboard(letterKeyboard);
        } else {
            keyboardView.setKeyboard(numberKeyboard);
        }
        isLetterMode = !isLetterMode;
    }

    /**
     * 隐藏系统键盘
     */
    public void hideSystemKeyboard() {
        // Setting the soft input mode on the window keeps the system keyboard hidden when the
        // screen opens. The fragment's activity is used when built from a fragment.
        if (fragment != null) {
            fragment.getActivity().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        } else if (activity != null) {
            activity.getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
        // 按系统版本选择屏蔽获取焦点时弹出系统键盘的方法
        String methodName = null;
        // API 16 and up uses setShowSoftInputOnFocus, and API 14 to 15 uses
        // setSoftInputShownOnFocus. Older versions fall back to TYPE_NULL.
        if (Build.VERSION.SDK_INT >= 16) {
            methodName = "setShowSoftInputOnFocus";
        } else if (Build.VERSION.SDK_INT >= 14) {
            methodName = "setSoftInputShownOnFocus";
        }

        if (methodName == null) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                // The method is found by name at run time, because which name exists depends on
                // the system version.
                java.lang.reflect.Method setShowSoftInputOnFocus = EditText.class.getMethod(methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (NoSuchMethodException e) {
                // 没有该方法时改为禁用输入类型
                editText.setInputType(InputType.TYPE_NULL);
                L.e(e.getMessage());
            } catch (IllegalAccessException e) {
                L.e(e.getMessage());
            } catch (InvocationTargetException e) {
                L.e(e.getMessage());
            } catch (IllegalArgumentException e){
                L.e(e.getMessage());
            }
        }
    }

    /**
     * 隐藏自定义键盘
     */
    public void hideKeyboardView() {
        // INVISIBLE keeps the view's layout space, so the screen does not reflow when it hides.
        if (keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 显示自定义键盘
     */
    public void showKeyboardView() {
        int visibility = keyboardView.getVisibility();
        // Both GONE and INVISIBLE count as hidden, so either state is made visible again.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            keyboardView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 自定义键盘中确认按钮点击监听
     */
    public interface OnConfirmClickListener {
        /**
         * Called when the confirm key (code -101) is pressed.
         */
        void onConfirm();
    }

}
