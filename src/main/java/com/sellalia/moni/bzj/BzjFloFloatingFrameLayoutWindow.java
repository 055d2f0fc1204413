/*
 * A draggable floating view that opens a price dialog on a quick tap and shows the margin result.
 * Dragging moves the view inside the screen but never below its first laid-out Y, and releasing it
 * after a drag animates it to the left or right edge. The dialog is built in the constructor. The
 * BzjCalculatorPresenter is created on the first tap and refreshed on each open. Confirm passes
 * the entered text to calculate, and the presenter answers through showPrice.
 */
package com.sellalia.moni.bzj;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.utils.L;
import com.sellalia.utils.ScreenUtils;

public class BzjFloFloatingFrameLayoutWindow extends FrameLayout implements IBzjView {

    /**
     * Read only in the constructors through initScreenSize, so later size changes are not seen.
     */
    private int screenWidth, screenWidthHalf, screenHeight, statusHeight, virtualBarHeight;// 屏幕宽高
    private int touchX, touchY;// 坐标
    /**
     * Zero means not yet captured. It serves as the lowest Y a drag may reach.
     */
    private float initialY;// 一开始的Y
    private View contentView;
    private EditText priceEditText;
    private TextView bzjTextView;

    private BzjCalculatorPresenter calculator;

    private AlertDialog priceDialog;


    public BzjFloFloatingFrameLayoutWindow(Context context) {
        super(context);
        initScreenSize(context);
    }

    public BzjFloFloatingFrameLayoutWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenSize(context);
    }

    public BzjFloFloatingFrameLayoutWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initScreenSize(context);
    }


    // 记录首次布局后的Y值
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (initialY == 0) {
            initialY = getY();
        }
    }


    private long downTime;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int currentX = (int) event.getRawX(), currentY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downTime = System.currentTimeMillis();
                getParent().requestDisallowInterceptTouchEvent(true);// 让父控件不要拦截移动事件
                touchX = currentX;
                touchY = currentY;
                L.e("down---->", "getX=" + getX() + "；screenWidthHalf=" + screenWidthHalf);
                break;
            case MotionEvent.ACTION_MOVE:
                // Deltas are taken from the previous event, and touchX/touchY are updated below,
                // so each move adds only the new offset.
                float moveX = currentX - touchX, moveY = currentY - touchY;
                float targetX = moveX + getX(), targetY = moveY + getY();
                // X is kept within 0 and screenWidth minus the width. Y is kept within 0 and the
                // height minus the status bar, then capped at initialY.
                if (targetX < 0) targetX = 0;
                else if (targetX > screenWidth - getWidth())
                    targetX = screenWidth - getWidth();
                if (targetY < 0) targetY = 0;
                if (targetY > screenHeight - statusHeight - getHeight())
                    targetY = screenHeight - statusHeight - getHeight();
                if (targetY >= initialY) targetY = initialY;
                setX(targetX);
                setY(targetY);
                touchX = currentX;
                touchY = currentY;
                L.e("move---->", "getX=" + getX() + "；" + "screenWidthHalf=" + screenWidthHalf
                        + "   statusHeight=" + statusHeight + " virtualHeight" + virtualBarHeight + " screenHeight" + screenHeight
                        + "  getHeight=" + getHeight() + " y" + targetY);

                break;
            case MotionEvent.ACTION_UP:
                L.e("ACTION_UP---->", "getX=" + getX() + "；screenWidthHalf=" + screenWidthHalf);
                long upTime = System.currentTimeMillis();
                // A gesture counts as a tap by duration alone, so a fast drag that ends within the
                // tap timeout also opens the dialog.
                if ((upTime - downTime) <= ViewConfiguration.getTapTimeout()) {
                    showDialog();
                } else {
                    // The edge is chosen from the finger's X, not the view's centre. xBy moves the
                    // view's right side to screenWidth.
                    if(currentX >= screenWidthHalf){
                        animate().setInterpolator(new DecelerateInterpolator())
                                .setDuration(500)
                                .xBy(screenWidth - getWidth() - getX())
                                .start();
                    }else{
                        float curTranslationX = getX();
                        ObjectAnimator animator = ObjectAnimator.ofFloat(BzjFloFloatingFrameLayoutWindow.this, "x", curTranslationX, 0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(500);
                        animator.start();
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }
    private void initDialog(Context context){
        contentView = LayoutInflater.from(context).inflate(R.layout.trade_floating_pw_item, null, false);
        ImageView mIvClose = (ImageView) contentView.findViewById(R.id.iv_back);
        priceEditText = (EditText) contentView.findViewById(R.id.et_price);
        Button mBtnConfirm = (Button) contentView.findViewById(R.id.btn_confirm);
        bzjTextView = (TextView) contentView.findViewById(R.id.tv_bzj);

        mIvClose.setOnClickListener(clickListener);
        priceEditText.setOnClickListener(clickListener);
        mBtnConfirm.setOnClickListener(clickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.dialog_transparent);

        builder.setView(contentView);
        // The dialog cannot be cancelled by back or outside touches; the close button dismisses
        // it.
        builder.setCancelable(false);
        priceDialog = builder.create();

        // Dismissing plays bzj_alpha_popup_show on the floating view, after showDialog played
        // bzj_alpha_popup_hide.
        priceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                playAnimation(R.anim.bzj_alpha_popup_show);
            }
        });
        priceDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        priceDialog.getWindow().setWindowAnimations(R.style.bzj_scale_dialog_animation);

    }

    private void initScreenSize(Context context) {
        screenWidth = ScreenUtils.getScreenWidth(context);
        screenWidthHalf = screenWidth / 2;
        screenHeight = ScreenUtils.getScreenHeight(context);
        statusHeight = ScreenUtils.getStatusHeight(context);
        virtualBarHeight = ScreenUtils.getVirtualBarHeight(context);
        // Building the dialog here means priceDialog and its views exist before any touch reaches
        // showDialog.
        initDialog(context);
    }


    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.iv_back) {
                priceDialog.dismiss();
            } else if (id == R.id.et_price) {
                showKeyboard(priceEditText);
            } else if (id == R.id.btn_confirm) {
                // The raw text is passed on and the dialog stays open. An empty field makes
                // calculate return without a result.
                calculator.calculate(priceEditText.getText().toString());
            }
        }
    };

    private void showDialog() {
        if (!priceDialog.isShowing()) {
            if (calculator == null) {
                calculator = new BzjCalculatorPresenter(this);
            }
            // refresh only starts quote requests, so a confirm made before the callbacks arrive
            // shows nothing or a previous result.
            calculator.refresh();

            priceDialog.show();
            playAnimation(R.anim.bzj_alpha_popup_hide);
        }
        L.i("insen", "我被点击了");
    }

    /**
     * 显示键盘
     *
     * @param v
     */
    public void showKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
        }
    }

    /**
     * 播放动画
     *
     * @param animId
     */
    private void playAnimation(int animId) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), animId);
        // Fill-after keeps the view in the animation's end state until the other animation runs.
        animation.setFillAfter(true);
        startAnimation(animation);
    }

    @Override
    public void showPrice(String price) {
        // An empty result leaves the previous text in place.
        if(!TextUtils.isEmpty(price)) {
            bzjTextView.setText(price);
        }
    }
}
