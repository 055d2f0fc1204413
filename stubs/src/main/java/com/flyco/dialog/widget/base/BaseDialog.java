// Stand-in for FlycoDialog's BaseDialog (FlycoDialog is not served; see README).
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.flyco.animation.BounceEnter.BounceTopEnter;

/** A dialog whose content the subclass builds, sized as a share of the screen. */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {
    protected final Context mContext;
    protected int mGravity = android.view.Gravity.CENTER;
    private BounceTopEnter mShowAnim;
    private float mWidthScale = 0.88f;
    private float mHeightScale;
    private View mContentView;

    public BaseDialog(Context context) {
        super(context);
        mContext = context;
    }

    /** The dialog's content, built when the dialog is first shown. */
    public abstract View onCreateView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContentView = onCreateView();
        setContentView(mContentView);
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int height = mHeightScale > 0 ? (int) (metrics.heightPixels * mHeightScale) : ViewGroup.LayoutParams.WRAP_CONTENT;
        Window window = getWindow();
        window.setLayout((int) (metrics.widthPixels * mWidthScale), height);
        window.setGravity(mGravity);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mShowAnim != null) {
            mShowAnim.playOn(mContentView);
        }
    }

    @SuppressWarnings("unchecked")
    protected T self() {
        return (T) this;
    }

    public T showAnim(BounceTopEnter showAnim) {
        mShowAnim = showAnim;
        return self();
    }

    /** Accepted for the callers' sake: the dialog closes at once, with no animation. */
    public T dismissAnim(BounceTopEnter dismissAnim) {
        return self();
    }

    /** The dialog's width as a share of the screen's, 0 to 1. */
    public T widthScale(float widthScale) {
        mWidthScale = widthScale;
        return self();
    }

    /** The dialog's height as a share of the screen's; 0 makes it as high as its content. */
    public T heightScale(float heightScale) {
        mHeightScale = heightScale;
        return self();
    }

    protected int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, mContext.getResources().getDisplayMetrics());
    }

    protected TextView text(String text, int color, float sizeSp) {
        TextView view = new TextView(mContext);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        return view;
    }

    protected Drawable rounded(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp2px(radiusDp));
        return drawable;
    }

    /** A background that shows pressColor while pressed and normalColor otherwise. */
    protected Drawable pressable(int normalColor, int pressColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressColor));
        drawable.addState(new int[]{}, new ColorDrawable(normalColor));
        return drawable;
    }
}
