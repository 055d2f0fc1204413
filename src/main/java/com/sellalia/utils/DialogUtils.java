/*
 * Builds a confirm dialog from the ql_toast_main layout. It has a title, an optional scrolling
 * message, an optional list of centred text lines, and one or two buttons. Values come either from
 * the five-argument constructor or from Builder, whose build() goes through that constructor and
 * then keeps the Builder so onCreate can apply its button texts, title colour, boldness and list
 * text size. Views are looked up only in onCreate, so any setter that touches a view works only
 * after the dialog has been created, for example after show(). Each button dismisses the dialog
 * first and then calls the IClickCallBack, if one is set.
 */
package com.sellalia.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellalia.R;
import com.sellalia.common.app.IClickCallBack;

import java.util.List;

public class DialogUtils extends Dialog {

    private TextView tvTitle;
    private Button btnYes;
    private Button btnNo;
    private View dividerLine;
    private TextView TvMsg;
    private String title;
    private EditText et_input;
    private String msg;
    private IClickCallBack icallBack = null;
    /**
     * When true the dialog shows only the confirm button: onCreate hides the cancel button and the
     * divider and attaches no cancel listener.
     */
    private boolean trun;
    private LinearLayout llGroup;
    private List<String> lst;
    /**
     * Stays null when the five-argument constructor is called directly; onCreate checks it before
     * reading any Builder-only option.
     */
    private Builder builder = null;

    private Context mContext;

    public DialogUtils(Builder builder) {
        // The Builder's context must already be set, since this call passes it straight to
        // Dialog's constructor.
        this(builder.context,builder.title,builder.msg, builder.items, builder.trun);
        this.builder=builder;
    }

    public DialogUtils(Context context, String title, String msg, List<String> it, boolean trun) {
        super(context, R.style.DialogStyle);
        // Has to run before setContentView in onCreate, because a window feature can only be
        // requested before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.msg = msg;
        this.title=title;
        this.trun = trun;
        this.lst=it;
        this.mContext = context;
        // A transparent window background means only the layout's own background is drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setSingleChoiceItems(int resourceid, int checkedItem, DialogInterface.OnClickListener listener) {
        String[] strarray = mContext.getResources().getStringArray(resourceid);
    }

    /**
     * The callback is optional; without one both buttons still dismiss the dialog.
     */
    public void setonClick(IClickCallBack call) {
        icallBack = call;
    }
    public void setTitleColor(int color){
        tvTitle.setTextColor(mContext.getResources().getColor(color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ql_toast_main);
        tvTitle = (TextView) findViewById(R.id.tv_toast_title);
        TvMsg = (TextView) findViewById(R.id.tv_toast_message);
        et_input=(EditText)findViewById(R.id.et_input);
        TvMsg.setMovementMethod(ScrollingMovementMethod.getInstance());

        dividerLine = findViewById(R.id.divider_line);
        tvTitle.setText(title);
        // A null or empty message hides the message view so no blank space is left; the text is
        // still set on it below.
        if (TextUtils.isEmpty(msg)){
            TvMsg.setVisibility(View.GONE);
        }else{
            TvMsg.setVisibility(View.VISIBLE);
        }
        TvMsg.setText(msg);

        llGroup = (LinearLayout) findViewById(R.id.ll_group);
        // Each string becomes its own centred TextView, added in list order; a null or empty list
        // adds none.
        if(lst!=null){
            for (String str : lst) {
                TextView tv = new TextView(mContext);
                tv.setText(str);
                // A contextTextSize of 0 means not set, so the default dimen resource is used; the
                // Builder value goes into the same argument that otherwise takes that resource.
                if(this.builder!=null&&this.builder.contextTextSize!=0){
                    TextSizeUtils.setTextSize(tv,getContext(), this.builder.contextTextSize);
                }else{
                    TextSizeUtils.setTextSize(tv,getContext(), R.dimen.page_center_list_control_size);
                }
                tv.setTextColor(mContext.getResources().getColor(R.color.ql_text_main));
                tv.setGravity(Gravity.CENTER);
                llGroup.addView(tv,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }



        btnYes = (Button) findViewById(R.id.btn_toast_ok);
        btnNo = (Button) findViewById(R.id.btn_toast_no);
        if (trun) {
            btnNo.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            btnNo.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
            // Dismisses before notifying, so the callback runs after the dialog has been closed.
            btnNo.setOnClickListener(view -> {
                dismiss();
                if (icallBack != null) {
                    icallBack.onClickCancel();
                }
        });
        }

        btnYes.setHeight(5);

        btnYes.setOnClickListener(view -> {
            dismiss();
            if (icallBack != null) {
                icallBack.onClickOk();
            }
        });

        // Builder overrides run last, so they replace the layout's default button texts; a null or
        // empty string keeps the default.
        if(builder!=null){
            if(!TextUtils.isEmpty(builder.btnNoStr)){
                btnNo.setText(builder.btnNoStr);
            }
            if(!TextUtils.isEmpty(builder.btnYesStr)){
                btnYes.setText(builder.btnYesStr);
            }
            // A titleColor of 0 counts as unset; setting a colour also centres the title
            // horizontally.
            if(builder.titleColor != 0){
                tvTitle.setTextColor(ContextCompat.getColor(mContext,builder.titleColor));
                tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if(builder.titleBold){
                TextPaint paint = tvTitle.getPaint();
                paint.setFakeBoldText(true);
            }
        }

    }


    /**
     * Switches to input mode: the input field is shown pre-filled with the message, and the
     * message view is hidden. Call it only after onCreate, since et_input is found there; the
     * given callback replaces any set by setonClick.
     */
    public void setEditTextItem(IClickCallBack call) {

        et_input.setVisibility(View.VISIBLE);
        et_input.setText(msg);
        TvMsg.setVisibility(View.GONE);

        icallBack = call;
    }
    /**
     * As with the other colour setters, color is a colour resource id resolved through the
     * context's resources, not a colour value.
     */
    public void setMsgColor(int color) {
        TvMsg.setTextColor(mContext.getResources().getColor(color));
    }


    public void setBtnCancelTitle(String title) {
        btnNo.setText(title);
    }

    public void setBtnCancelTitleColor(int color) {
        btnNo.setTextColor(mContext.getResources().getColor(color));
    }

    public void setBtnYesTitle(String title) {
        btnYes.setText(title);
    }

    public void setBtnYesTitleColor(int color) {
        btnYes.setTextColor(mContext.getResources().getColor(color));
    }


    public void setBtnYesBackGround(int id) {
        btnYes.setBackground(mContext.getResources().getDrawable(id));
    }
    public void setTitleSize(float size){
        tvTitle.setTextSize(size);
    }

    public void setContentGravityLeft(){
        TvMsg.setGravity(Gravity.LEFT);
    }
    public void setTitleGravityLeft(){
        tvTitle.setGravity(Gravity.LEFT);
    }

    /**
     * Fake bold thickens the strokes of the current typeface rather than switching to a bold face.
     */
    public void setTitleIsBold(boolean bold) {
        TextPaint paint = tvTitle.getPaint();
        paint.setFakeBoldText(bold);
    }

    /**
     * Only setTitle, setTitleColor, setContentTextsize and isTitleBold return the Builder, so the
     * other setters cannot be chained.
     */
    public static class Builder{
        private Context context;
        private String title;
        private String msg;
        private List<String> items;
        private int contextTextSize;
        private String btnYesStr, btnNoStr;
        private int titleColor;
        private boolean titleBold;
        private boolean trun;

        public void setContext(Context context) {
            this.context = context;
        }
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }
        public void setMsg(String msg) {
            this.msg = msg;
        }
        public void setS(List<String> items) {
            this.items = items;
        }
        public void setTrun(boolean trun) {
            this.trun = trun;
        }
        public void setBtnYesStr(String btnYesStr) {
            this.btnYesStr = btnYesStr;
        }
        public void setBtnNoStr(String btnNoStr) {
            this.btnNoStr = btnNoStr;
        }

        public Builder setTitleColor(int color) {
            this.titleColor = color;
            return this;
        }
        public Builder setContentTextsize(int size) {
            this.contextTextSize = size;
            return this;
        }
        public Builder isTitleBold(boolean bool){
            this.titleBold = bool;
            return this;
        }
        /**
         * Title, message, items, trun and context are copied here, but button texts, title colour,
         * boldness and text size are read from this Builder in onCreate, so changing them before
         * the dialog is created still takes effect.
         */
        public DialogUtils build(){
            return new DialogUtils(this);
        }
    }
}
