/*
 * Shows a list of pending items in three sections and, when the user taps one, opens it in a web
 * page with an encrypted token. initParams reads the flag, the title and the account source from
 * the intent. initData then sends the list request on either the gp or the qq connection. Replies
 * arrive in onReceiveMessage. The reply with arg1 153 rebuilds items and the section views. The
 * reply with arg1 152 turns the returned value and the account number into an AES-encrypted,
 * MD5-signed query string. Taps on items in the first two sections set selectedItem and
 * pendingOpen and then send the token request, so the 152 reply knows which item's url to open.
 */
package com.brisavex.ui.anxin.sdx;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.options.R;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AnXinAgencyActivity extends BaseActivity
{
    private LinearLayout bbLayout;
    private LinearLayout dbLayout;
    private LinearLayout dyLayout;
    private TextView  bbCountView;
    private TextView  dbCountView;
    private TextView  dyCountView;

    private String tokenValue;
    /**
     * Cleared and refilled on every list reply, in record order, so a second reply never
     * duplicates entries.
     */
    List<ManageItem> items = new ArrayList<>();
    /**
     * Set by a tap on a row and read later, when the token reply arrives.
     */
    private ManageItem selectedItem;

    /**
     * One record from the list reply, filled field by field in addManageItem.
     */
    private static class ManageItem
    {
        private String title;   //标题
        private String suffix;  //标识
        private String state;   //0-待办,1-待阅
        private String url;     //链接地址
        private String mustHandle;  //(0-是；1-否)
        private String message;     //点击待阅事项时的提示
    }

    /**
     * Taken from the token_flag extra and used only for the token request, not for the list query.
     */
    private String flag;
    private String title;
    private TextView titleView;
    /**
     * true selects the gp account and connection, false the qq one. Stays true until
     * initParams reads the extra.
     */
    private boolean fromGp = true;
    private String tag = AnXinAgencyActivity.class.getSimpleName();
    /**
     * Nothing in this class sets it back to false, so after the first qualifying tap every later
     * token reply with a selectedItem also opens a page.
     */
    private boolean pendingOpen = false;

    @Override
    protected void initParams() {
        Intent intent = getIntent();
        if (intent!=null)
        {
            flag = intent.getStringExtra("token_flag");
            title = intent.getStringExtra("title");
            // Only the exact value from_gp gives true; any other value gives false and selects the
            // qq account. Without an intent the field keeps its default of true.
            fromGp = intent.getStringExtra("from_where").equals("from_gp");
        }
    }

    @Override
    protected void initData() {
        // An empty flag is only logged; the list query is still sent.
        if (TextUtils.isEmpty(flag))
            L.d(tag,"initData: flag is null");
        queryAgencyDetail("0");

    }

    @Override
    public void onBackPressed() {
        // Both the hardware back key and the tv_back button return RESULT_OK through the same
        // path.
        finishWithResult();
    }

    private void finishWithResult()
    {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
            finishWithResult();
            }
        });
        titleView = findViewById(R.id.tv_title);
        titleView.setText(title);
        bbLayout = findViewById(R.id.lin_bb);
        dbLayout = findViewById(R.id.lin_db);
        dyLayout = findViewById(R.id.lin_dy);
        bbCountView = findViewById(R.id.tv_bb);
        dbCountView = findViewById(R.id.tv_db);
        dyCountView = findViewById(R.id.tv_dy);
        ProgressBar progressBar = findViewById(R.id.progressBar);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.anxin_activity_agency);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only messages with what 100 are handled; arg1 then chooses between the list reply and
        // the token reply, and any other value is ignored.
        if (msg.what == 100) {
            int ErrorNo = msg.arg1;
            if (ErrorNo == 153)
            {
                MDBFNew mdbfNew = (MDBFNew) msg.obj;
                int recordCount = mdbfNew.getRecordCount();
                items.clear();
                for (int i = 0; i < recordCount; i++)
                {
                    // seek positions the record cursor, and addManageItem then reads its fields
                    // from that position, so the order of these two calls matters.
                    mdbfNew.seek(i);
                    addManageItem(mdbfNew);
                }
                refreshItemViews();
            } else if (ErrorNo == 152)
            {
                MDBFNew mdbfNew = (MDBFNew) msg.obj;
                String str = mdbfNew.getString(1865);
                JSONObject object = new JSONObject();
                try
                {
                    // The string in field 1865 of the reply becomes accessToken, and acctCode is
                    // the ZJZH of the same account chosen by fromGp.
                    object.put("accessToken", str);
                    if (fromGp)
                        object.put("acctCode", app.gpAccountInfo.mBasicInfo.ZJZH);
                    else
                        object.put("acctCode", app.qqAccountInfo.mBasicInfo.ZJZH);
                    String token = AesUtil.encrypt(object.toString());
                    // The signature is the MD5 of the encrypted string, not of the plain JSON.
                    String sign = MD5Util.toMD5(token);
                    // The template ends in msgId= so that an item suffix appended later becomes
                    // its value. For example, suffix abc gives ...&msgId=abc.
                    tokenValue = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s&msgId=", token, sign);
                    if (pendingOpen && selectedItem != null)
                    {
                        Intent intent = new Intent(this, SdxWebViewActivity.class);
                        // An empty suffix sends the token without any msgId parameter at all.
                        if (TextUtils.isEmpty(selectedItem.suffix))
                            intent.putExtra("TOKEN_VALUE", String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", token, sign));
                        else
                        {
                            // This appends to the field, but tokenValue is rebuilt from the
                            // template on every token reply, so suffixes never pile up across
                            // taps.
                            tokenValue += selectedItem.suffix;
                            intent.putExtra("TOKEN_VALUE", tokenValue);
                        }
                        intent.putExtra("ini_url", selectedItem.url);
                        startActivity(intent);
                    }
                }catch (Exception ex) {
                    // Any failure in the JSON, the encryption or the account lookup is only
                    // logged, and no page is opened.
                    L.e(ex.getMessage());
                }
            }
        }
    }

    private void addManageItem(MDBFNew mdbfNew)
    {
        String title = mdbfNew.getString(1871);
        String suffix = mdbfNew.getString(1869);
        String state = mdbfNew.getString(1870);
        String url = mdbfNew.getString(1873);
        String mustHandle = mdbfNew.getString(1875);
        String message = mdbfNew.getString(1882);
        ManageItem item = new ManageItem();
        item.title = title;
        item.state = state;
        item.suffix = suffix;
        item.url = url;
        item.mustHandle = mustHandle;
        item.message = message;
        items.add(item);
    }

    /**
     * Sorts items into three sections by precedence: mustHandle "0" first, then state "0", then
     * state "1". An item with mustHandle "0" and state "1" counts only as 必办. Items matching none
     * of the three are neither counted nor shown.
     */
    private void refreshItemViews()
    {
        int bcount = 0;
        int dcount = 0;
        int ycount = 0;

        for (ManageItem item: items)
        {
            if ("0".equals(item.mustHandle))
                bcount++;
            else if ("0".equals(item.state))
                dcount++;
            else if ("1".equals(item.state))
                ycount++;
        }
        bbCountView.setText("必办"+bcount+"条");
        dbCountView.setText("待办"+dcount+"条");
        dyCountView.setText("待阅"+ycount+"条");

        // Old rows are removed first, because this runs again on every list reply.
        bbLayout.removeAllViews();
        dbLayout.removeAllViews();
        dyLayout.removeAllViews();
        for (ManageItem item: items)
        {
            TextView textView = new TextView(this);
            textView.setText(item.title);
            textView.setPadding(20,10,0,0);
            textView.setTextColor(Color.BLACK);
            // The tag carries the item, so the click listener finds its record from the view
            // alone.
            textView.setTag(item);
            TextView divider = new TextView(this);
            // Each divider is a 1-pixel-high, full-width gray view with a 4-pixel margin above and
            // below.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.topMargin = 4;
            layoutParams.bottomMargin = 4;
            divider.setHeight(1);
            divider.setBackgroundColor(Color.GRAY);
            // Uses the same precedence as the counting loop, so each section's count matches its
            // visible rows.
            if ("0".equals(item.mustHandle))
            {
                bbLayout.addView(textView);
                bbLayout.addView(divider, layoutParams);
            }
            else if ("0".equals(item.state))
            {
                dbLayout.addView(textView);
                dbLayout.addView(divider, layoutParams);
            }
            else if ("1".equals(item.state))
            {
                dyLayout.addView(textView);
                dyLayout.addView(divider, layoutParams);
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedItem = (ManageItem) v.getTag();
                    // Items from the first two sections request a token and then open their url.
                    // All other items only show their message in a dialog.
                    if ("0".equals(selectedItem.mustHandle) || "0".equals(selectedItem.state))
                    {
                        pendingOpen = true;
                        queryAgency(flag);
                    }
                    else
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("dialog_content", selectedItem.message);
                        bundle.putString("dialog_button", "0,确定|");
                        SDXFragmentDialog fragmentDialog = SDXFragmentDialog.newInstance(bundle);
                        // Every button id just dismisses the dialog.
                        fragmentDialog.setButtonListener((id) -> fragmentDialog.dismiss());
                        fragmentDialog.show(getSupportFragmentManager(),"");
                    }



                }
            });
        }
    }

    /**
     * 请求访问令牌
     */
    private void queryAgency(String flag)
    {
        // The connection and credentials are chosen by fromGp, and mainHandler is set on that same
        // connection before the request.
        if (fromGp)
        {
            // Sends the token_flag value with the gp account number and password; the qq branch
            // below does the same with the qq account.
            app.mTradegpNet.setHandler(mainHandler);
            TradeNetProcess.sendBankTransferB(app.mTradegpNet, app.gpAccountInfo.mBasicInfo.ZJZH, app.gpAccountInfo.mBasicInfo.PassWord, flag);

        } else
        {
            app.mTradeqqNet.setHandler(mainHandler);
            TradeNetProcess.sendBankTransferB(app.mTradeqqNet, app.qqAccountInfo.mBasicInfo.ZJZH, app.qqAccountInfo.mBasicInfo.PassWord, flag);
        }
    }

    /**
     * 查询待办事项列表
     */
    private void queryAgencyDetail(String type)
    {
        // Uses the same account selection as queryAgency, but sends sendBankTransferA with the
        // type argument instead of the flag; initData calls it with "0".
        if (fromGp)
        {
            app.mTradegpNet.setHandler(mainHandler);
            TradeNetProcess.sendBankTransferA(app.mTradegpNet, app.gpAccountInfo.mBasicInfo.ZJZH, app.gpAccountInfo.mBasicInfo.PassWord, type);

        } else
        {
            app.mTradeqqNet.setHandler(mainHandler);
            TradeNetProcess.sendBankTransferA(app.mTradeqqNet, app.qqAccountInfo.mBasicInfo.ZJZH, app.qqAccountInfo.mBasicInfo.PassWord, type);
        }
    }
}
