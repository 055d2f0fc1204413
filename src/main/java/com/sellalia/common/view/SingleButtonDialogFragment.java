/*
 * A cancelable dialog fragment with a title, a message and one OK button that reports to
 * ISingleButtonCallBack. newInstance stores the texts as arguments and the callback in a field,
 * and onCreateView sets up the window, finds the views, wires the button and fills the texts in
 * that order.
 */
package com.sellalia.common.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.sellalia.R;
import com.sellalia.utils.L;

public class SingleButtonDialogFragment extends DialogFragment implements View.OnClickListener {

    private TextView titleView;
    private TextView contentView;
    private Button okButton;
    private ISingleButtonCallBack callBack;

    public static SingleButtonDialogFragment newInstance(String title, String content, ISingleButtonCallBack callBack) {
        return createFragment(title, content, callBack);
    }

    /**
     * The first parameter is stored as "button_title" and shown as the title, the second as
     * "button_content" and shown as the message. The callback lives only in the field, so an
     * instance not made through newInstance has none and clicks do nothing.
     */
    private static SingleButtonDialogFragment createFragment(String leftButtonTitle, String leftButtonDddress, ISingleButtonCallBack callBack) {
        SingleButtonDialogFragment dialog = new SingleButtonDialogFragment();
        dialog.setCancelable(true);
        dialog.callBack = callBack;
        Bundle bundle = new Bundle();
        bundle.putString("button_title", leftButtonTitle);
        bundle.putString("button_content", leftButtonDddress);
        dialog.setArguments(bundle);
        return dialog;
    }

    private void setTexts() {
        Bundle args = getArguments();
        String left_button = args.getString("button_title");
        String title = args.getString("button_content");
        titleView.setText(left_button);
        contentView.setText(title);
    }

    private void setListeners() {
        okButton.setOnClickListener(this);
    }

    /**
     * Runs before inflation because the no-title feature must be requested before content is set;
     * failures are only logged.
     */
    private void setupWindow() {
        try {
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // The fragment itself is passed to the callback, which decides whether to dismiss it.
        if (v.getId() == R.id.button_ok) {
            if (callBack != null) {
                callBack.onConfirm(this);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        setupWindow();
        View onCreateView = inflater.inflate(R.layout.multiple_single_button_content, container, false);

        // Must run before setListeners and setTexts, which use the fields it fills.
        findViews(onCreateView);

        setListeners();

        setTexts();

        return onCreateView;
    }

    private void findViews(View view) {
        okButton = (Button) view.findViewById(R.id.button_ok);
        titleView = (TextView) view.findViewById(R.id.tView_title);
        contentView = (TextView) view.findViewById(R.id.tView_content);
    }

    public interface ISingleButtonCallBack {

        void onConfirm(SingleButtonDialogFragment dialog);

    }
}
