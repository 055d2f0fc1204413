/*
 * A non-cancelable dialog fragment that shows a title and message, or a web page instead when a
 * "data_url" argument is present, plus a row of buttons built from the "dialog_button" string.
 * parseItems turns that string into MutualInfoItem value/label pairs; setupViews creates one
 * equal-width button per item and hands the clicked item to the SDXDialogButton listener.
 * Arguments are read in onCreateView, so they must be set through newInstance before the dialog is
 * shown.
 */
package com.sellalia.common.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.sellalia.R;
import com.sellalia.utils.L;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

public final class SDXFragmentDialog extends DialogFragment {

    public static SDXFragmentDialog newInstance(Bundle args) {
        SDXFragmentDialog fragment = new SDXFragmentDialog();
        // Back press and outside touches do not close it; only a button handler can.
        fragment.setCancelable(false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.dialog_translucent);
    }

    /**
     * One button: label is its text and value is what the listener gets back to tell buttons
     * apart.
     */
    public static class MutualInfoItem {
        public String value; //值描述
        public String label;  //标签名称
        public MutualInfoItem(String value, String label) {
            this.value = value;
            this.label = label;
        }

        /**
         * 将按钮字符串解析成界面需要的数据
         */
        public static List<MutualInfoItem> parseItems(String string, FragmentActivity activity) {

            List<MutualInfoItem> itemList = new ArrayList<>();
            // The exact OK string becomes one button with an empty value. Otherwise entries are
            // split on "|" and each on ",", so "a,Yes|b,No" gives (a, Yes) and (b, No).
            if(string.equals(activity.getString(R.string.ql_ok))) {
                itemList.add(new MutualInfoItem("", string));
            }else {
                try {
                    String buttonStr[] = string.split("\\|");
                    String btn[];
                    for (String str : buttonStr) {
                        btn = str.split(",");
                        // An entry without a comma throws here; the catch logs it and the list
                        // keeps only the items parsed before it.
                        itemList.add(new MutualInfoItem(btn[0],btn[1]));
                    }
                } catch (Exception e) {
                    L.e("SDXFragmentDialog",e.getMessage());
                }
            }

            return itemList;
        }

    }

    public interface SDXDialogButton {

        void onButtonClick(MutualInfoItem item);

    }

    private SDXDialogButton buttonListener;

    public void setButtonListener(SDXDialogButton buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sdx_dialog, container, false);
        try {

            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The no-title flag and rounded background are applied before the view is attached; a
            // failure is logged and the layout is still used.
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);
        } catch (Exception e) {
            L.e("SDXFragmentDialog",e.getMessage());
        }

        setupViews(getArguments(), view);
        return view;
    }

    private void setupViews(Bundle b, View v) {

        TextView contentTv = (TextView) v.findViewById(R.id.sdx_dialog_content);
        TextView titleTv = (TextView) v.findViewById(R.id.sdx_dialog_title);
        // Without a title argument the layout's own title text stays.
        if (!TextUtils.isEmpty(b.getString("dialog_title"))) {
            titleTv.setText(b.getString("dialog_title"));
        }

        contentTv.setText(b.getString("dialog_content"));

        LinearLayout buttonContainerLayout = (LinearLayout) v.findViewById(R.id.sdx_dialog_buttons);

        buttonContainerLayout.removeAllViews();
        List<MutualInfoItem> list = MutualInfoItem.parseItems(b.getString("dialog_button"),getActivity());

        // Each button gets weight 1 so they share the row equally, and a divider goes between
        // buttons but not after the last: three items give button, divider, button, divider,
        // button.
        for (int i = 0; i < list.size(); i++) {
            final MutualInfoItem item = list.get(i);
            Button button = new Button(getActivity());
            button.setText(item.label);
            button.setTag(item);
            button.setBackgroundColor(getActivity().getResources().getColor(R.color.ql_sdx_button_back));
            button.setTextColor(Color.BLUE);
            // Three or more buttons get a smaller text size to fit the row.
            if(list.size() > 2) {
                TextSizeUtils.setTextSize(button, getContext(), R.dimen.page_center_second_size);
            }
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1
            );
            buttonContainerLayout.addView(button, buttonParams);

            if((list.size() > 1)&&(i != list.size()-1)) {
                TextView divider = new TextView(getActivity());
                divider.setMinWidth(1);
                divider.setBackgroundColor(getActivity().getResources().getColor(R.color.ql_sdx_divide_color));
                buttonContainerLayout.addView(divider);
            }

            // The item is read back from the view tag set above, and a click with no listener does
            // nothing.
            button.setOnClickListener( (view) -> {
                if (null != buttonListener) {
                    buttonListener.onButtonClick((MutualInfoItem)view.getTag());
                }
            });
        }

        /**
         * 如果存在data_url则需要加载网页而不是显示文字内容
         */
        String url = b.getString("data_url");
        // A URL swaps the text area for the WebView container and loads the page.
        if (null != url) {
            RelativeLayout rlayout_webivew = (RelativeLayout) v.findViewById(R.id.rlayout_webview);
            WebView webView = (WebView) v.findViewById(R.id.webview);
            rlayout_webivew.setVisibility(View.VISIBLE);
            v.findViewById(R.id.sv_date).setVisibility(View.GONE);
            WebSettings ws = webView.getSettings();
            ws.setDefaultTextEncodingName("utf-8");
            ws.setBuiltInZoomControls(true);
            ws.setTextSize(WebSettings.TextSize.LARGER);
            ws.setDefaultFontSize(18);
            ws.setJavaScriptCanOpenWindowsAutomatically(true);
            webView.loadUrl(url);
            final ProgressBar progressBar = (ProgressBar) v.findViewById(R.id.pb_loading);

            // The progress bar shows while a page loads and is hidden when it finishes or fails.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String str) {
                    webView.loadUrl(str);
                    return true;
                }
            });
        }
    }
}
