/*
 * Shows a bottom-anchored numeric keyboard popup that builds a free-form string in inputBuffer and
 * passes the whole string to onSelectLabelListener after each key. Single digits and the
 * multi-character keys 00, 000, 10, 100, 1000 and 10000 are appended as text. Delete trims one
 * character and clean empties the buffer. setInputText seeds the buffer without a callback, and
 * togglePopup shows or dismisses the popup. Unlike PricePoupWindow, nothing caps the length,
 * rejects leading zeros or parses the text.
 */
package com.brisavex.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;

/**
 * Closes on an outside touch or on the dismiss icon.
 */
public class QueryHyPoupWindow extends PopupWindow {
    /**
     * Used only by togglePopup to get the navigation bar offset.
     */
    private Context context;
    private View contentView;            // PopupWindow 根视图
    private StringBuilder inputBuffer = new StringBuilder();               // 输入框内的内容
    /**
     * Null until setOnSelectLabelListener is called; both key listeners check it before calling.
     */
    private onSelectLabelListener selectLabelListener = null;

    public QueryHyPoupWindow(Context context) {
        super();
        this.context = context;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.ql_keyboard_queryhy, null);  // 设置popwindow显示的视图
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setFocusable(true);                      //设置可获取焦点
        setOutsideTouchable(true);                  //设置外部点击关闭ppw
        update();
        setBackgroundDrawable(new ColorDrawable(0x00000000));     // 透明背景
        setAnimationStyle(android.R.style.Animation_Dialog);   // 动画

        // Dismissal does not clear inputBuffer, so reopening the same instance continues the
        // previous text unless setInputText is called.
        contentView.findViewById(R.id.iv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        initListeners();
    }

    /**
     * Connects sixteen value keys to one listener and the two edit keys to another; iv_dismiss is
     * wired in the constructor.
     */
    private void initListeners() {
        contentView.findViewById(R.id.btn_del).setOnClickListener(actionClickListener);
        contentView.findViewById(R.id.btn_clean).setOnClickListener(actionClickListener);

        contentView.findViewById(R.id.btn_0).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_1).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_2).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_3).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_4).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_5).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_6).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_7).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_8).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_9).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_00).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_000).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_10).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_100).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_1000).setOnClickListener(digitClickListener);
        contentView.findViewById(R.id.btn_10000).setOnClickListener(digitClickListener);
    }

    /**
     * Replaces the whole buffer and fires no callback, so the listener first sees this value with
     * the next key press.
     */
    public void setInputText(String str) {
        // 恢复状态
        inputBuffer.delete(0, inputBuffer.length());
        inputBuffer.append(str);
    }

    /**
     * Shows the popup at the bottom when hidden and dismisses it when showing. Only on API level
     * 21 is the y offset the navigation bar height from DensityUtils.
     */
    public void togglePopup(View view) {
        if (!isShowing()) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
                showAtLocation(view, Gravity.BOTTOM, 0, DensityUtils.getNavigationBarHeight(context));
            } else {
                showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        } else {
            dismiss();
        }
    }

    /**
     * 设置监听
     */
    public void setOnSelectLabelListener(onSelectLabelListener listener) {
        this.selectLabelListener = listener;
    }

    /**
     * 回调接口
     */
    public interface onSelectLabelListener {
        /**
         * Receives the full buffer text, not just the key that was pressed.
         */
        void onLabelSelected(String label);
    }

    /*
     *  数字按键
     */
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Keys append their text rather than add a value; e.g. buffer "5" followed by the 100
            // key gives "5100". An id with no match appends nothing but still triggers the
            // callback.
            String str = "";
            int id = v.getId();
            if (id == R.id.btn_0) {
                str = "0";
            } else if (id == R.id.btn_1) {
                str = "1";
            } else if (id == R.id.btn_2) {
                str = "2";
            } else if (id == R.id.btn_3) {
                str = "3";
            } else if (id == R.id.btn_4) {
                str = "4";
            } else if (id == R.id.btn_5) {
                str = "5";
            } else if (id == R.id.btn_6) {
                str = "6";
            } else if (id == R.id.btn_7) {
                str = "7";
            } else if (id == R.id.btn_8) {
                str = "8";
            } else if (id == R.id.btn_9) {
                str = "9";
            } else if (id == R.id.btn_10) {
                str = "10";
            } else if (id == R.id.btn_100) {
                str = "100";
            } else if (id == R.id.btn_1000) {
                str = "1000";
            } else if (id == R.id.btn_10000) {
                str = "10000";
            } else if (id == R.id.btn_00) {
                str = "00";
            } else if (id == R.id.btn_000) {
                str = "000";
            }
            inputBuffer.append(str);

            // 回调
            if (selectLabelListener != null) {
                selectLabelListener.onLabelSelected(inputBuffer.toString());
            }
        }
    };

    /*
     * 动作
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.btn_del) {//退格
                // Delete on an empty buffer returns before the callback, while clean always
                // reports, even if the buffer was already empty.
                if (inputBuffer.length() == 0) {
                    return;
                }
                inputBuffer.deleteCharAt(inputBuffer.length() - 1);
            } else if (id == R.id.btn_clean) {//清空
                inputBuffer.delete(0, inputBuffer.length());
            }

            // 回调
            if (selectLabelListener != null) {
                selectLabelListener.onLabelSelected(inputBuffer.toString());
            }
        }
    };
}
