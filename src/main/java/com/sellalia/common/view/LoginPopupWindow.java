/*
 * A full-screen, focusable popup with a transparent background that lets the user pick a number on
 * a seek bar, shown in valueText with a floor of 5. The starting progress comes from
 * app.ProgressTimeQQ for login type 0 or app.ProgressTimeGP for type 1. Pressing the OK text
 * passes the displayed value to the PopupWinBack callback. Any click on the registered view, or a
 * release above the content panel, dismisses the popup.
 */
package com.sellalia.common.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;

@SuppressLint("ViewConstructor")
public class LoginPopupWindow extends PopupWindow implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {

    PopupWinBack callback = null;
    private QlMobileApp app = QlMobileApp.getInstance();
    private View contentView;
    private TextView valueText;
    private SeekBar seekBar;
    private TextView okText;

    public LoginPopupWindow(Activity mContext, int mLoginType) {
        super(mContext);
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 引入窗口配置文件
        contentView = inflater.inflate(R.layout.ql_popupwin_login, null);
        valueText = contentView.findViewById(R.id.tv_login_on);
        seekBar = contentView.findViewById(R.id.seekbar_def);
        okText = contentView.findViewById(R.id.tv_login_ok);
        okText.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        // Other login types keep the bar's default progress from the layout.
        if(mLoginType == 0){
            if(!TextUtils.isEmpty(app.ProgressTimeQQ)){
                // The listener is set before this call, so a stored value that differs from the
                // bar's current progress updates valueText at once; a non-empty stored value must
                // be a whole-number string for parseInt.
                seekBar.setProgress(Integer.parseInt(app.ProgressTimeQQ));
            }
        }else if(mLoginType == 1){
            if(!TextUtils.isEmpty(app.ProgressTimeGP)){
                seekBar.setProgress(Integer.parseInt(app.ProgressTimeGP));
            }
        }
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0);
        setBackgroundDrawable(dw);

        contentView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //获取可见区域高度
                int height = contentView.findViewById(R.id.layout_content).getTop();
                int y=(int) event.getY();
                if(event.getAction()== MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                return true;
            }
        });


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_login_ok) {
            if (callback != null) {
                // Sends valueText's trimmed text, not the raw progress, so a progress of 3 arrives
                // as "5".
                callback.onInput(valueText.getText().toString().trim());
            }
        }
        dismiss();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekbar_def) {
            // Example: progress 2 shows "5", and progress 12 shows "12"; the bar itself is not
            // moved.
            if(seekBar.getProgress() <= 5){
                valueText.setText("5");
            }else{
                valueText.setText(seekBar.getProgress() + "");
            }
        }
    }

    public void setCallback(PopupWinBack callback) {
        this.callback = callback;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public interface PopupWinBack{
        public void onInput(String text);
    }

}
