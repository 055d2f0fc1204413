// Stand-in for FlycoDialog's BaseAlertDialog (FlycoDialog is not served; see README).
package com.flyco.dialog.widget.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.listener.OnBtnClickL;
import com.flyco.dialog.widget.base.BaseDialog;

/**
 * A title, a message and one to three buttons. Button settings go by slot: left, right, middle.
 * A single value (one text, one listener...) goes to the middle button, the one a one-button
 * dialog shows; a button with no listener closes the dialog.
 */
public abstract class BaseAlertDialog<T extends BaseAlertDialog<T>> extends BaseDialog<T> {
    private static final int LEFT = 0, RIGHT = 1, MIDDLE = 2;
    protected String mTitle = "";
    protected boolean mIsTitleShow = true;
    protected int mTitleGravity = Gravity.START;
    protected int mTitleTextColor = Color.BLACK;
    protected float mTitleTextSize = 20;
    protected int mTitleLineColor;
    protected float mTitleLineHeight;
    protected String mContent = "";
    protected int mContentGravity = Gravity.CENTER_VERTICAL;
    protected int mContentTextColor = 0xFF383838;
    protected float mContentTextSize = 17;
    protected int mDividerColor = 0xFFDCDCDC;
    private int mBtnNum = 2;
    private final String[] mBtnTexts = {"取消", "确定", "继续"};
    private final int[] mBtnTextColors = {0xFF8A8A8A, 0xFF2196F3, 0xFF2196F3};
    private final float[] mBtnTextSizes = {15, 15, 15};
    private int mBtnPressColor = 0xFFE3E3E3;
    private float mCornerRadius = 3;
    private int mBgColor = Color.WHITE;
    private final OnBtnClickL[] mListeners = new OnBtnClickL[3];

    public BaseAlertDialog(Context context) {
        super(context);
    }

    private static int slot(int index, int count) {
        return count == 1 ? MIDDLE : index;
    }

    public T isTitleShow(boolean isTitleShow) {
        mIsTitleShow = isTitleShow;
        return self();
    }

    public T title(String title) {
        mTitle = title;
        return self();
    }

    public T titleTextColor(int color) {
        mTitleTextColor = color;
        return self();
    }

    public T titleTextSize(float sizeSp) {
        mTitleTextSize = sizeSp;
        return self();
    }

    public T content(String content) {
        mContent = content;
        return self();
    }

    public T contentGravity(int gravity) {
        mContentGravity = gravity;
        return self();
    }

    public T contentTextColor(int color) {
        mContentTextColor = color;
        return self();
    }

    public T contentTextSize(float sizeSp) {
        mContentTextSize = sizeSp;
        return self();
    }

    /** 1 shows the middle button, 2 the left and right ones, 3 all three. */
    public T btnNum(int btnNum) {
        mBtnNum = Math.max(1, Math.min(3, btnNum));
        return self();
    }

    public T btnText(String... texts) {
        for (int i = 0; i < texts.length && i < 3; i++) {
            mBtnTexts[slot(i, texts.length)] = texts[i];
        }
        return self();
    }

    public T btnTextColor(int... colors) {
        for (int i = 0; i < colors.length && i < 3; i++) {
            mBtnTextColors[slot(i, colors.length)] = colors[i];
        }
        return self();
    }

    public T btnTextSize(float... sizes) {
        for (int i = 0; i < sizes.length && i < 3; i++) {
            mBtnTextSizes[slot(i, sizes.length)] = sizes[i];
        }
        return self();
    }

    public T btnPressColor(int color) {
        mBtnPressColor = color;
        return self();
    }

    public T cornerRadius(float radiusDp) {
        mCornerRadius = radiusDp;
        return self();
    }

    public T bgColor(int color) {
        mBgColor = color;
        return self();
    }

    public void setOnBtnClickL(OnBtnClickL... listeners) {
        for (int i = 0; i < listeners.length && i < 3; i++) {
            mListeners[slot(i, listeners.length)] = listeners[i];
        }
    }

    @Override
    public View onCreateView() {
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(rounded(mBgColor, mCornerRadius));
        if (mIsTitleShow) {
            TextView title = text(mTitle, mTitleTextColor, mTitleTextSize);
            title.setGravity(mTitleGravity);
            title.setPadding(dp2px(20), dp2px(15), dp2px(20), dp2px(10));
            root.addView(title);
            if (mTitleLineHeight > 0) {
                root.addView(line(mTitleLineColor, mTitleLineHeight));
            }
        }
        TextView content = text(mContent, mContentTextColor, mContentTextSize);
        content.setGravity(mContentGravity);
        content.setPadding(dp2px(20), dp2px(10), dp2px(20), dp2px(15));
        root.addView(content);
        root.addView(line(mDividerColor, 0.8f));
        LinearLayout buttons = new LinearLayout(mContext);
        int[] shown = mBtnNum == 1 ? new int[]{MIDDLE} : mBtnNum == 2 ? new int[]{LEFT, RIGHT} : new int[]{LEFT, MIDDLE, RIGHT};
        for (int i = 0; i < shown.length; i++) {
            int slot = shown[i];
            if (i > 0) {
                View divider = new View(mContext);
                divider.setBackgroundColor(mDividerColor);
                buttons.addView(divider, new LinearLayout.LayoutParams(dp2px(0.8f), ViewGroup.LayoutParams.MATCH_PARENT));
            }
            TextView button = text(mBtnTexts[slot], mBtnTextColors[slot], mBtnTextSizes[slot]);
            button.setGravity(Gravity.CENTER);
            button.setBackground(pressable(Color.TRANSPARENT, mBtnPressColor));
            button.setOnClickListener(v -> {
                if (mListeners[slot] != null) {
                    mListeners[slot].onBtnClick();
                } else {
                    dismiss();
                }
            });
            buttons.addView(button, new LinearLayout.LayoutParams(0, dp2px(45), 1));
        }
        root.addView(buttons);
        return root;
    }

    private View line(int color, float heightDp) {
        View line = new View(mContext);
        line.setBackgroundColor(color);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp2px(heightDp))));
        return line;
    }
}
