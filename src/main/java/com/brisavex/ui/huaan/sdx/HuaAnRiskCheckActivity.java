/*
 * Runs a risk-assessment questionnaire passed in through intent extras as a list of RiskCheckData.
 * Each question becomes one RecyclerView row, and an extra "last_item" entry is appended to render
 * a submit button. Single-choice questions (questType 0) store the chosen option's 1-based tag in
 * answer. Multi-choice questions (questType 1) collect tags in chooses. On submit, unanswered
 * question numbers are reported in a toast; otherwise an encoded answer string is sent over the qq
 * or gp trade connection, chosen by from_where. onReceiveMessage then shows the server's reply or
 * error and closes the screen.
 */
package com.brisavex.ui.huaan.sdx;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.L;

import java.util.Iterator;
import java.util.List;

public class HuaAnRiskCheckActivity extends BaseActivity {

    /**
     * The tag comes from RiskCheckActivity's class name, so log lines from this screen carry that
     * name.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;

    /**
     * Read from the "protical_index" extra and sent as ProtocalIndex with the answers.
     */
    private String protocolIndex;
    /**
     * 1 selects the qq account and connection in submitAnswers; any other value, including a
     * missing extra (0), selects gp.
     */
    private int fromWhere;

    @Override
    protected void initParams() {

    }

    /**
     * what 100 with arg1 34 carries an MDBFNew reply whose field 559 text is shown before closing.
     * what 102 carries a String message shown before closing. Every other combination is ignored
     * and the screen stays open.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                int reqid = msg.arg1;
                switch (reqid) {
                    case 34:
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        Toast.makeText(this, mdbfNew.getString(559), Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    default:
                        break;
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // question views are never recycled
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        TextView titleView = findViewById(R.id.tv_title);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Any exception while reading extras or building the adapter is only logged; if it
            // happens before setAdapter, the list has no rows and no submit button.
            try {
                protocolIndex = extras.getString("protical_index");
                fromWhere = extras.getInt("from_where");
                titleView.setText(extras.getString("paper_title"));
                List<RiskCheckData> riskCheckList = (List<RiskCheckData>) extras
                        .getSerializable("paper_item");
                // A null or empty list sets no adapter, so the submit row never appears.
                if (riskCheckList != null && riskCheckList.size() > 0) {
                    MyAdapter mAdapter = new MyAdapter(this, riskCheckList);
                    recyclerView.setAdapter(mAdapter);
                }
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initData() {

    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> questions;

        /**
         * The sentinel is appended to the list received from the extras itself, not to a copy.
         * Every loop skips it by comparing its title with "last_item".
         */
        public MyAdapter(Context context, List<RiskCheckData> questionList) {
            this.questions = questionList;
            // placeholder entry that renders the submit button
            RiskCheckData finishData = new RiskCheckData();
            finishData.title = "last_item";
            questions.add(finishData);
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bindData(questions.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = getLayoutInflater().inflate(
                        R.layout.activity_rise_check_item, parent, false);
                return new MyViewHolder(view, viewType);

            }
            View view = getLayoutInflater().inflate(
                    R.layout.activity_rise_check_button_item, parent, false);
            return new MyViewHolder(view, viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position, the appended sentinel, gets type 1, the button layout. For
            // example, 5 questions give a size of 6, so position 5 is the button and positions 0
            // to 4 are questions.
            return position == questions.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private RadioGroup choiceGroup;
            private LinearLayout multipleChoiceContainer;
            private LayoutInflater inflater;
            private RiskCheckData currentData;

            /**
             * Type 0 holders wire the title, radio group and check-box container. Type 1 holders
             * wire only the submit button and leave those fields null, which bindData never
             * touches for the sentinel.
             */
            MyViewHolder(View itemView, int type) {
                super(itemView);
                inflater = getLayoutInflater();

                if (type == 0) {
                    titleView = itemView
                            .findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = itemView.findViewById(R.id.rg_check_datas);
                    multipleChoiceContainer = itemView
                            .findViewById(R.id.line_multiple_choose);
                    choiceGroup
                            .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(RadioGroup group,
                                                             int checkedId) {
                                    // currentData is null until the first bindData call, so
                                    // checked changes fired before binding are dropped.
                                    if (currentData != null) {
                                        RadioButton btn = group
                                                .findViewById(checkedId);
                                        // The tag is the 1-based option index set in bindData,
                                        // stored as a string; for example, choosing the third
                                        // option stores "3".
                                        currentData.answer = String.valueOf(btn.getTag());
                                        L.d(TAG, "onCheckedChanged: answer = " + currentData.answer);
                                    }
                                }
                            });
                } else {
                    Button button = itemView.findViewById(R.id.button_submit);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unanswered question numbers are joined with commas between a fixed
                            // prefix and suffix. For example, if questions 2 and 5 are unanswered,
                            // the toast reads "您还有第2,5题没有做完.".
                            StringBuilder failText = new StringBuilder();
                            failText.append("您还有第");
                            boolean isFinish = true;
                            for (RiskCheckData data : questions) {
                                // Questions with a questType other than 0 or 1 are never counted
                                // as unanswered.
                                if (data.questType == 0) {
                                    if (TextUtils.isEmpty(data.answer)) {
                                        if (!"last_item".equals(data.title)) {
                                            failText.append(data.orderNum);
                                            failText.append(",");
                                            isFinish = false;
                                        }
                                    }
                                } else if (data.questType == 1) {
                                    if (!"last_item".equals(data.title)) {
                                        if (data.chooses.isEmpty()) {
                                            failText.append(data.orderNum);
                                            failText.append(",");
                                            isFinish = false;
                                        }
                                    }
                                }
                            }
                            if (!isFinish) {
                                // isFinish becomes false only after a number and a comma have been
                                // appended, so this always removes a trailing comma.
                                failText.deleteCharAt(failText.length() - 1);
                                failText.append("题没有做完.");
                                Toast.makeText(HuaAnRiskCheckActivity.this,
                                        failText.toString(), Toast.LENGTH_SHORT)
                                        .show();

                                return;
                            }

                            // The format is "orderNum:answer;" for single-choice questions and
                            // "orderNum:c1:c2;" for multi-choice ones. For example, option 2 on
                            // question 1 and options 1 then 3 on question 2 give "1:2;2:1:3;".
                            StringBuilder answerText = new StringBuilder();

                            for (RiskCheckData data : questions) {
                                if (!"last_item".equals(data.title)) {
                                    answerText.append(data.orderNum);
                                    answerText.append(":");
                                    if (data.questType == 0) {
                                        answerText.append(data.answer);
                                    } else if (data.questType == 1) {
                                        // Choices are written in the order they sit in chooses,
                                        // which is the order they were ticked, not sorted by
                                        // value.
                                        for (int i = 0; i < data.chooses.size(); i++) {
                                            int choose = data.chooses.get(i);
                                            if (i == data.chooses.size() - 1) {
                                                answerText.append(choose);
                                            } else {
                                                answerText.append(choose);
                                                answerText.append(":");
                                            }
                                        }
                                    }
                                    answerText.append(";");
                                }
                            }


                            L.d(TAG, "onClick: " + answerText.toString());

                            submitAnswers(answerText.toString());

                        }
                    });
                }

            }

            /**
             * currentData is assigned first so the radio group listener writes into the question
             * now shown by this holder.
             */
            public void bindData(RiskCheckData data) {
                currentData = data;

                if (!"last_item".equals(currentData.title)) {
                    List<String> choices = data.chooseItem;

                    titleView.setText(data.title);

                    if (data.questType == 0) {
                        // Radio buttons are created only while the group is empty, so rebinding a
                        // holder that already has them does not add duplicates.
                        int currentChildCount = choiceGroup.getChildCount();
                        if (currentChildCount <= 0) {
                            for (int i = 0; i < choices.size(); i++) {
                                RadioButton button = (RadioButton) inflater
                                        .inflate(R.layout.activity_risk_check_radiobutton,
                                                choiceGroup, false);
                                button.setTag(i + 1);
                                choiceGroup.addView(button);
                                button.setText(choices.get(i));
                            }
                        }
                    } else if (data.questType == 1) {
                        // Each check box is tagged with its 1-based index. Clicking adds that tag
                        // to data.chooses when checked, and removes every equal entry when
                        // unchecked.
                        for (int i = 0; i < choices.size(); i++) {
                            final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, choiceGroup, false);
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    int tag = Integer.valueOf(checkBox.getTag().toString());
                                    if (checkBox.isChecked()) {
                                        data.chooses.add(tag);
                                    } else {
                                        checkBox.setChecked(false);
                                        Iterator<Integer> iterator = data.chooses.iterator();

                                        while (iterator.hasNext()) {
                                            Integer theTag = iterator.next();
                                            // theTag is unboxed here, so the entries are compared
                                            // by value rather than by Integer identity.
                                            if (theTag == tag) {
                                                iterator.remove();
                                            }
                                        }

                                    }

                                }
                            });
                            checkBox.setTag(i + 1);
                            multipleChoiceContainer.addView(checkBox);
                            checkBox.setText(choices.get(i));
                        }
                    }

                    // This restores the saved answer: answer "3" is parsed to 3 and checks the
                    // child at index 2. The loop stops at the first match.
                    if (data.questType == 0) {
                        for (int i = 0; i < choices.size(); i++) {
                            RadioButton choice = (RadioButton) choiceGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(data.answer) && Integer.valueOf(data.answer) == (i + 1)) {
                                choice.setChecked(true);
                                break;
                            }
                        }
                    } else if (data.questType == 1) {
                        // Each stored tag maps back to child index tag - 1, so tag 2 re-checks the
                        // second check box.
                        for (Integer val : data.chooses) {
                            CheckBox checkedChoice = (CheckBox) multipleChoiceContainer.getChildAt(val - 1);
                            checkedChoice.setChecked(true);
                        }
                    }
                }

            }
        }
    }

    /**
     * The encoded answers go into accRiskLevel, and protocolIndex goes into ProtocalIndex. Each
     * branch installs mainHandler on the chosen connection before sending, so the reply reaches
     * this screen's onReceiveMessage.
     */
    private void submitAnswers(String answer) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo mSdxInfo = new SdxInfo();
        mSdxInfo.ProtocalIndex = protocolIndex;
        mSdxInfo.accRiskLevel = answer;

        // fromWhere 1 uses the qq account's ZJZH, password and connection; any other value uses
        // the gp ones.
        if (fromWhere == 1) {
            app.mTradeqqNet.setHandler(mainHandler);
            mSdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            mSdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradeqqNet, mSdxInfo);
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            mSdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            mSdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradegpNet, mSdxInfo);
        }
    }


}
