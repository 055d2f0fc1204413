/*
 * Shows a risk-assessment questionnaire that arrives in the launching intent and submits the
 * answers over a trade connection. initView reads the protocol index, source flag, title and
 * question list from the extras, then hands the list to MyAdapter. MyAdapter appends a sentinel
 * row that is drawn as the submit button. Question rows write choices straight into their
 * RiskCheckData: single-choice picks go into answer and multi-choice picks into chooses. The
 * submit row checks every row, serializes them and calls submitRiskLevel, which points the chosen
 * net's handler at this screen so onReceiveMessage can toast the reply and close.
 */
package com.brisavex.ui.pingan.sdx;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.Iterator;
import java.util.List;

public class PingAnRiskCheckActivity extends BaseActivity {

    private static final String TAG = PingAnRiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;
    /**
     * Read from the "protical_index" extra and copied into SdxInfo.ProtocalIndex on submit; it
     * stays null when there are no extras.
     */
    private String protocolIndex;
    /**
     * A value of 1 selects the qq account and mTradeqqNet in submitRiskLevel; any other value,
     * including the 0 that getInt returns when the extra is absent, selects the gp account and
     * mTradegpNet.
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
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps no question holders in the pool. Options are inflated into a holder only once, so
        // a pooled question row reused for another question would still show the old question's
        // options.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        TextView title = findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();
        // Any exception here, such as a ClassCastException when "paper_item" is not a List, is
        // only logged. The screen then stays without an adapter.
        try {
            if (bundle != null) {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                String paperTitle = bundle.getString("paper_title"); //题目
                title.setText(paperTitle);
                List<RiskCheckData> paperItem = (List<RiskCheckData>) bundle.getSerializable("paper_item"); //项目
                // With a null or empty list no adapter is set, so neither questions nor the submit
                // button appear.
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
        // what 100 with arg1 34 is handled as the submit reply, and what 102 carries a plain text
        // message. Both show a toast and close the screen; other messages are ignored.
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 34:
                        final MDBFNew b = (MDBFNew) msg.obj;
                        // The toast text is read from field 559 of the reply.
                        Toast.makeText(PingAnRiskCheckActivity.this, b.getString(559), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    String strMsg = (String) msg.obj;
                    Toast.makeText(PingAnRiskCheckActivity.this, strMsg, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The parameter carries the serialized answer string, not a single level. The handler is set
     * before sending so the reply reaches onReceiveMessage here. When the chosen net is null nothing
     * is sent and the screen stays open.
     */
    private void submitRiskLevel(String level){
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = level;
        // Account number and password are taken from the account that matches fromWhere. Only the
        // qq path sends through sendSdxQueryAlt34, while the gp path sends through
        // querySdxSummary.
        if (fromWhere == 1) {
            sdxInfo.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if(qlMobileApp != null &&qlMobileApp.mTradeqqNet != null){
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQueryAlt34(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if(qlMobileApp !=null && qlMobileApp.mTradegpNet != null){
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxSummary(sdxInfo);
            }
        }
    }

    /**
     * Position equals list index, and the last position is always the sentinel submit row added in
     * the constructor.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> items;

        public MyAdapter(PingAnRiskCheckActivity activity, List<RiskCheckData> items) {
            this.items = items;
            // The sentinel is appended to the list passed in, which here is the list taken from
            // the bundle, so that list grows by one. getItemViewType depends on the sentinel
            // staying last.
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
            // Type 0 is a question row and type 1 the submit row, matching getItemViewType.
            if (viewType == 0) {
                vh = new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                vh = new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
            return vh;
        }
        @Override
        public int getItemViewType(int position) {
            // Only the last index reports type 1. For a list of three questions plus the sentinel,
            // index 3 is the button row.
            if (position == items.size() - 1) {
                return 1;
            }
            return 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private RadioGroup radioGroup;
            private LinearLayout multiChooseLayout;
            private RiskCheckData data;
            /**
             * Uses the activity's inflater to build option buttons and checkboxes during bind.
             */
            private LayoutInflater inflater = getLayoutInflater();

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 0) {
                    this.titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    this.radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    this.multiChooseLayout = itemView.findViewById(R.id.line_multiple_choose);
                    // Stores the checked button's tag, its 1-based option number, as text in the
                    // bound item's answer. data is null until bind has run, so early callbacks are
                    // ignored.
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
                            // Single-choice rows count as unanswered when answer is empty;
                            // multi-choice rows count when chooses is empty. The sentinel is
                            // skipped by title, and other questType values are never flagged.
                            StringBuilder unAnswered = new StringBuilder();
                            unAnswered.append("您还有第");
                            boolean allAnswered = true;
                            for (RiskCheckData item : items) {
                                if (item.questType == 0) {
                                    if (TextUtils.isEmpty(item.answer) && !"last_item".equals(item.title)) {
                                        allAnswered = false;
                                        unAnswered.append(item.orderNum).append(",");
                                    }
                                } else if (item.questType == 1) {
                                    if (!"last_item".equals(item.title) && item.chooses.size() <= 0) {
                                        allAnswered = false;
                                        unAnswered.append(item.orderNum).append(",");
                                    }
                                }
                            }
                            if (!allAnswered) {
                                // Removes the trailing comma. For example, unanswered questions 2
                                // and 5 build "您还有第2,5," and end up as "您还有第2,5题没有做完.".
                                unAnswered.deleteCharAt(unAnswered.length() - 1);
                                unAnswered.append("题没有做完.");
                                Toast.makeText(PingAnRiskCheckActivity.this, unAnswered.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                // 所有问题都已回答
                                StringBuilder answerStr = new StringBuilder();
                                // Each question becomes orderNum followed by its picks and a
                                // semicolon, with colons between picks. Single choice 3 on
                                // question 1 and picks [1, 4] on question 2 give "1:3;2:1:4;".
                                for (RiskCheckData d : items) {
                                    if (!"last_item".equals(d.title)) {
                                        answerStr.append(d.orderNum).append(":");
                                        if (d.questType == 0) {
                                            answerStr.append(d.answer);
                                        } else if (d.questType == 1) {
                                            for (int i = 0; i < d.chooses.size(); i++) {
                                                int c = d.chooses.get(i);
                                                if (i == d.chooses.size() - 1) {
                                                    answerStr.append(c);
                                                } else {
                                                    answerStr.append(c).append(":");
                                                }
                                            }
                                        }
                                        answerStr.append(";");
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
             * The sentinel row only records data. Question rows set the title, build option views
             * and then restore any earlier choice, so an answer survives the row being rebound.
             */
            public void bind(RiskCheckData x) {
                this.data = x;
                if (!"last_item".equals(data.title)) {
                    final RiskCheckData c = x;
                    final List<String> chooseItem = x.chooseItem;
                    titleView.setText(x.title);
                    if (x.questType == 0) {
                        // Radio buttons are added only when the group is empty, so a holder keeps
                        // the options from its first bind.
                        if (radioGroup.getChildCount() <= 0) {
                            for (int i = 0; i < chooseItem.size(); i++) {
                                RadioButton rb = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                                // Tags are 1-based; the second option gets tag 2, which matches
                                // how answer and chooses number options.
                                rb.setTag(i + 1);
                                radioGroup.addView(rb);
                                rb.setText(chooseItem.get(i));
                            }
                        }
                    } else if (x.questType == 1) {
                        for (int i = 0; i < chooseItem.size(); i++) {
                            CheckBox cb = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                            cb.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads this box's 1-based option number from its tag, which
                                    // is set just below, before any click can happen.
                                    int d = Integer.valueOf(cb.getTag().toString());
                                    if (cb.isChecked()) {
                                        c.chooses.add(d);
                                    } else {
                                        // On uncheck, every occurrence of this option number is
                                        // removed from chooses, not only the first one.
                                        cb.setChecked(false);
                                        Iterator<Integer> it = c.chooses.iterator();
                                        while (it.hasNext()) {
                                            int m = it.next();
                                            if (m == d) {
                                                it.remove();
                                            }
                                        }
                                    }
                                }
                            });
                            cb.setTag(i + 1);
                            multiChooseLayout.addView(cb);
                            cb.setText(chooseItem.get(i));
                        }
                    }
                    // Parses the stored answer and checks the button at index answer minus 1.
                    // Checking it fires the listener, which writes back the same value because
                    // data is already set.
                    if (x.questType == 0) {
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
                    } else if (x.questType == 1) {
                        for (int i : x.chooses) {
                            // chooses holds 1-based option numbers, so pick 3 re-checks the child
                            // at index 2 of multiChooseLayout.
                            CheckBox item = (CheckBox) multiChooseLayout.getChildAt(i - 1);
                            item.setChecked(true);
                        }
                    }
                }
            }
        }
    }
}
