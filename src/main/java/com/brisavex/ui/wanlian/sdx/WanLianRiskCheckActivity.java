/*
 * Shows a single-choice risk-assessment questionnaire taken from the launching intent and submits
 * the answers over a trade connection. initView reads the protocol index, source flag, title and
 * question list from the extras, then builds MyAdapter with a sentinel row drawn as the submit
 * button. Radio choices are stored in each RiskCheckData.answer. The submit row requires an answer
 * on every question, serializes them and calls submitRiskLevel. That sends through TradeNetProcess
 * on the qq or gp net picked by fromWhere, and onReceiveMessage toasts the reply and closes the
 * screen.
 */
package com.brisavex.ui.wanlian.sdx;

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
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class WanLianRiskCheckActivity extends BaseActivity {

    private static final String TAG = RiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;
    private String protocolIndex;
    /**
     * A value of 1 selects the qq account and net in submitRiskLevel; any other value, including
     * the 0 returned when the extra is missing, selects gp.
     */
    private int fromWhere;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        // The back view is hidden and its text cleared, so the screen offers no in-layout way back
        // and closes through onReceiveMessage.
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        TextView tvBack = findViewById(R.id.tv_back);
        tvBack.setText("");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // No question holders are pooled, because options are inflated into a holder only once and
        // a reused holder would keep another question's options.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        TextView title = findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();

        try {
            if (bundle != null) {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                String paperTitle = bundle.getString("paper_title"); //题目
                title.setText(paperTitle);
                List<RiskCheckData> paperItem = (List<RiskCheckData>) bundle.getSerializable("paper_item"); //项目
                // With a null or empty list no adapter is set, so the submit button never appears.
                // An exception while reading extras is only logged.
                if (paperItem != null && paperItem.size() > 0) {
                    MyAdapter adapter = new MyAdapter(this, paperItem);
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    public void onReceiveMessage(Message msg) {
        // what 100 with arg1 34 is the submit reply, toasted from field 559, and what 102 carries
        // text. Both close the screen; anything else is ignored.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 34:
                        final MDBFNew b = (MDBFNew) msg.obj;
                        Toast.makeText(WanLianRiskCheckActivity.this, b.getString(559), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String strMsg = (String) msg.obj;
                    Toast.makeText(WanLianRiskCheckActivity.this,strMsg, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameter carries the serialized answer string. The handler is set before sending so the
     * reply arrives in onReceiveMessage. The qq or gp net and account must already exist here.
     */
    private void submitRiskLevel(String level){
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = level;
        // The handler is set before the account fields are read, and both branches use the same
        // TradeNetProcess call with only the net and account swapped.
        if (fromWhere == 1) {
            qlMobileApp.mTradeqqNet.setHandler(mainHandler);
            sdxInfo.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(qlMobileApp.mTradeqqNet, sdxInfo);
        } else {
            qlMobileApp.mTradegpNet.setHandler(mainHandler);
            sdxInfo.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(qlMobileApp.mTradegpNet, sdxInfo);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> items;

        /**
         * The sentinel is appended to a copy of the caller's list, and it must stay last for
         * getItemViewType.
         */
        public MyAdapter(Context context, List<RiskCheckData> items) {
            this.items = new ArrayList<>(items);
            RiskCheckData data = new RiskCheckData();
            data.title = "last_item";
            this.items.add(data);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int pos) {
            holder.bind(items.get(pos));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder vh = null;
            if (viewType == 0) {
                vh = new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                vh = new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last index, the sentinel appended in the constructor, is drawn as the
            // submit row.
            if (position == items.size() - 1) {
                return 1;
            }
            return 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private RadioGroup radioGroup;
            private RiskCheckData data;
            private LayoutInflater inflater = getLayoutInflater();

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 0) {
                    this.titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    this.radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    // Stores the checked button's 1-based tag as text in answer; callbacks before
                    // bind are ignored because data is still null.
                    this.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (data != null) {
                                RadioButton rb= group.findViewById(checkedId);
                                data.answer = String.valueOf(rb.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + data.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Every row except the sentinel must have a non-empty answer. There is
                            // no multi-choice branch here.
                            StringBuilder unAnswered = new StringBuilder();
                            unAnswered.append("您还有第");
                            boolean allAnswered = true;
                            for (RiskCheckData item : items) {
                                if (TextUtils.isEmpty(item.answer) && !"last_item".equals(item.title)) {
                                    allAnswered = false;
                                    unAnswered.append(item.orderNum).append(",");
                                }
                            }
                            if (!allAnswered) {
                                // Drops the trailing comma, so unanswered 1 and 4 produce
                                // "您还有第1,4题没有做完.".
                                unAnswered.deleteCharAt(unAnswered.length() - 1);
                                unAnswered.append("题没有做完.");
                                Toast.makeText(WanLianRiskCheckActivity.this, unAnswered.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // 所有问题都已回答
                                StringBuilder answerStr = new StringBuilder();
                                // Each question becomes orderNum, a colon, its answer and a
                                // semicolon. Answers 2 and 3 on questions 1 and 2 give "1:2;2:3;".
                                for (RiskCheckData d : items) {
                                    if (!"last_item".equals(d.title)) {
                                        answerStr.append(d.orderNum).append(":").append(d.answer).append(";");
                                    }
                                }
                                L.d(TAG, "onClick: " + answerStr.toString());
                                //提交答案
                                submitRiskLevel(answerStr.toString());
                            }
                        }
                    });
                }
            }

            /**
             * The sentinel only records data. Question rows set the title, create radio buttons on
             * the first bind and re-check the stored answer.
             */
            public void bind(RiskCheckData x) {
                this.data = x;
                if (!"last_item".equals(data.title)) {
                    final List<String> chooseItem = x.chooseItem;
                    titleView.setText(x.title);
                    if (radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < chooseItem.size(); i++) {
                            RadioButton rb = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            rb.setTag(i + 1);
                            radioGroup.addView(rb);
                            rb.setText(chooseItem.get(i));
                        }
                    }
                    // Checks the button at index answer minus 1 and stops. The check fires the
                    // listener, which writes the same answer back.
                    for (int i = 0; i < chooseItem.size(); i++) {
                        RadioButton item = (RadioButton) radioGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(x.answer)) {
                            int an = Integer.valueOf(x.answer);
                            if (an == i + 1) {
                                item.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }
}
