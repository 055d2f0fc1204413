/*
 * Shows a questionnaire passed in the intent extras as a RecyclerView list: one row per question
 * with radio choices, plus a final row holding a submit button. Choosing a radio button stores
 * that choice's 1-based position in the bound question's answer. Submit either lists the
 * unanswered question numbers in a toast or builds an "orderNum:answer;" string. That string is
 * sent with the protocol index and account credentials over one of two trade connections. The
 * reply comes back through mainHandler to onReceiveMessage, which shows a toast and closes the
 * screen.
 */
package com.brisavex.ui.fangzheng.sdx;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.List;

/**
 * 风险测评问卷
 */
public class FangZhengRiskCheckActivity extends BaseActivity {

    private static final String LOG_TAG = FangZhengRiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;
    /**
     * Read from the "protical_index" extra and copied into the submitted request as ProtocalIndex.
     */
    private String protocolIndex;
    private int fromWhere;  // 1 使用 qq 交易账户提交，其他使用 gp 交易账户提交

    /**
     * Shows the question items followed by one extra item whose title is "last_item". That extra
     * item is rendered as the submit row and skipped when answers are checked or joined.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        /**
         * Adds to the caller's list itself rather than a copy, so ten questions become eleven
         * items, and the extra item is the last one.
         */
        public MyAdapter(Context context, List<RiskCheckData> data) {
            items = data;
            // 末尾追加一项，用于显示提交按钮
            RiskCheckData tmp = new RiskCheckData();
            tmp.title = "last_item";
            items.add(tmp);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates a question row and any other type inflates the submit-button row.
            if (viewType == 0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position is the submit row; with eleven items that is position 10.
            if (position == items.size() - 1) {
                return 1;
            }
            return 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private LayoutInflater inflater = getLayoutInflater();
            private RadioGroup radioGroup;
            private TextView titleView;
            /**
             * Replaced on every bind, so the radio listener always writes to the question this
             * holder currently shows.
             */
            private RiskCheckData currentData;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);

                if (viewType == 0) {
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Skipped until the holder has been bound at least once.
                            if (currentData != null) {
                                RadioButton radioButton = group.findViewById(checkedId);
                                // The tag is the Integer i + 1 set in bind, so the stored answer
                                // becomes "1", "2", and so on.
                                Object obj = radioButton.getTag();
                                currentData.answer = String.valueOf(obj);
                                L.d(LOG_TAG, "onCheckedChanged: answer = " + currentData.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuilder answer = new StringBuilder();
                            boolean allAnswered = true;
                            // Each missing orderNum is followed by a comma, and the last comma is
                            // removed below. With questions 3 and 7 unanswered, the toast reads
                            // "您还有第3,7题没有做完.".
                            answer.append("您还有第");
                            for (RiskCheckData data : items) {
                                if (TextUtils.isEmpty(data.answer) && !"last_item".equals(data.title)) {
                                    answer.append(data.orderNum);
                                    answer.append(",");
                                    allAnswered = false;
                                }
                            }
                            if (!allAnswered) {
                                answer.deleteCharAt(answer.length() - 1);
                                answer.append("题没有做完.");
                                Toast.makeText(FangZhengRiskCheckActivity.this, answer.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Empties the same builder so it can be reused for the payload, for
                            // example "1:2;2:1;3:4;" with the trailing semicolon kept.
                            answer.replace(0, answer.length(), "");
                            for (RiskCheckData data : items) {
                                if (!"last_item".equals(data.title)) {
                                    answer.append(data.orderNum).append(":").append(data.answer).append(";");
                                }
                            }
                            L.d(LOG_TAG, "onClick: " + answer.toString());
                            submitRiskCheck(answer.toString());
                        }
                    });
                }
            }

            /**
             * Radio buttons are created only while the group is empty, so a rebound holder keeps
             * its existing buttons. initView sets the pool limit for type 0 to zero, so question
             * holders are not kept in the recycled pool for reuse by another question.
             */
            public void bind(RiskCheckData data) {
                currentData = data;
                if (!"last_item".equals(currentData.title)) {
                    List<String> chooseItem = data.chooseItem;
                    titleView.setText(data.title);
                    if (radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < chooseItem.size(); i++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            // Tags start at 1, matching the numbers the listener writes into
                            // answer.
                            radioButton.setTag(i + 1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(chooseItem.get(i));
                        }
                    }
                    // When an answer is already stored, the loop checks the button whose tag
                    // equals it and stops. An answer of "3" checks child index 2. Checking it
                    // fires the listener, which writes the same value back.
                    for (int i = 0; i < chooseItem.size(); i++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        // 如果用户的答案不为空 标记已经选的按钮
                        if (!TextUtils.isEmpty(data.answer)) {
                            int tag = Integer.valueOf(data.answer);
                            if (tag == i+1) {
                                radioButton.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the joined answers into accRiskLevel. When fromWhere is 1, it uses the qq connection
     * and account; for any other value it uses the gp ones. In both cases the funds account and
     * password come from that account's basic info.
     */
    private void submitRiskCheck(String answer) {
        QlMobileApp acticity = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        info.accRiskLevel = answer;

        if (fromWhere == 1) {
            // The handler is set before sending so the reply reaches onReceiveMessage() on this
            // screen.
            acticity.mTradeqqNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = acticity.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(acticity.mTradeqqNet, info);
        } else {
            // Same steps as the qq branch, using the gp connection and account.
            acticity.mTradegpNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = acticity.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(acticity.mTradegpNet, info);
        }
    }

    @Override
    protected void setContentLayout(Bundle bundle) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initView() {
        // The back view is hidden and its text cleared.
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_back)).setText("");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        // Keeps zero recycled question-row holders, so a question's radio buttons are not reused
        // for another question through the pool.
        pool.setMaxRecycledViews(0, 0);
        TextView titleView = findViewById(R.id.tv_title);

        Bundle bundle = getIntent().getExtras();
        // Without extras, no adapter is set and the list stays empty.
        if( bundle != null ) {
            try {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                String title = bundle.getString("paper_title");
                titleView.setText(title);
                // Any exception thrown while reading the extras, including a failed cast, is only
                // logged. An adapter is created only for a non-empty list, so an empty
                // questionnaire shows no submit row either.
                List<RiskCheckData> data = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                if (data != null && data.size() > 0) {
                    MyAdapter adapter = new MyAdapter(this, data);
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Left empty; the screen is fully set up in initView.
     */
    @Override
    protected void initData() {}

    @Override
    protected void initListener() {}

    @Override
    protected void initParams() {}

    @Override
    public void onReceiveMessage(Message msg) {
        // Case 100 acts only when arg1 is 34. It then reads field 559 from the MDBFNew reply,
        // shows it, and finishes. Case 102 does the same with a String message. Every other
        // message is ignored, and the screen stays open.
        switch (msg.what) {
            case 100:
                int nCmdID = msg.arg1;
                if (nCmdID == 34) {
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String data = mdbfNew.getString(559);
                    Toast.makeText(this,data,Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 102:
                if(msg.obj instanceof String) {
                    String mes = msg.obj.toString();
                    Toast.makeText(this, mes, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
        }
    }
}
