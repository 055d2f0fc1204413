/*
 * Runs a risk-assessment questionnaire for one of two trade accounts, chosen by the "from_where"
 * extra: 1 selects the qq account and connection, and any other value selects the gp ones. Data
 * arrives through three chained requests, and each reply in onReceiveMessage starts the next one.
 * Reply 36 builds the question list, reply 37 attaches the option texts, and reply 39 sets the
 * title and builds the adapter. The RecyclerView shows single-choice rows (questType 0),
 * multiple-choice rows (questType 1) and a trailing submit row. Submitting checks that every
 * question is answered, then sends all answers as one encoded string.
 */
package com.brisavex.ui.huarong.sdx;

import android.content.Context;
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

import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.view.RiskTestDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class HuaRongRiskCheckActivity extends BaseActivity {

    /**
     * Log lines are tagged with RiskCheckActivity's simple name, not this class's name.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;
    private MyAdapter adapter;

    /**
     * When the extra is missing, Bundle.getInt returns 0, so the gp account is used.
     */
    private int fromWhere;

    /**
     * This fixed index is sent with every query and with the submission.
     */
    private String protocolIndex = "1";

    private TextView titleView;

    /**
     * This same list object is handed to MyAdapter, which appends its placeholder row to it.
     * Replies 36 and 37 therefore shape exactly what the adapter shows.
     */
    private List<RiskCheckData> questions = new ArrayList<>();

    /**
     * Empties each single-choice answer and each multiple-choice selection, then rebinds all rows
     * so bind() clears the checked state. If the adapter was never built, reading adapter.items
     * throws and the screen closes.
     */
    private void clearAnswers() {
        try {
            for (RiskCheckData data : adapter.items) {
                data.answer = "";
                if (data.questType == 1) {
                    data.chooses.clear();
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Shows the text from a reply with arg1 34. OK clears the answers so the form can be filled
     * again and keeps the screen open. Cancel closes the screen with RESULT_OK.
     */
    private void showRiskTestDialog(String content) {
        RiskTestDialog dialog = RiskTestDialog.newInstance(content);
        dialog.setCallback(new RiskTestDialog.ButtonClickCallback() {
            @Override
            public void onOk() {
                clearAnswers();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * The answers string comes from the submit row, for example "1:2;2:1,3;". The account number
     * and password are read from whichever account fromWhere selects.
     */
    private void submitAnswers(String answers) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo risk = new SdxInfo();
        risk.ProtocalIndex = protocolIndex;
        risk.accRiskLevel = answers;
        if (fromWhere == 1) {
            // The handler is set before sending so the reply reaches this screen's
            // onReceiveMessage.
            app.mTradeqqNet.setHandler(mainHandler);
            risk.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            risk.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradeqqNet, risk);
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            risk.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            risk.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradegpNet, risk);
        }
    }

    /**
     * First step of the load chain. The qq side calls sendSdxQuery36 and the gp side calls
     * querySdxFlow. Each binds mainHandler before sending so the reply, handled as arg1 36, comes
     * back here. Nothing is sent if the chosen connection is null.
     */
    private void requestExamInfo(String ProtocalIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdx = new SdxInfo();
        sdx.ProtocalIndex = ProtocalIndex;
        if (fromWhere == 1) {
            sdx.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdx.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery36(sdx);
            }
        } else {
            sdx.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdx.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(sdx);
            }
        }
    }

    /**
     * Second step, started from the arg1 36 branch. It asks for the option rows that the arg1 37
     * branch attaches to the questions.
     */
    private void requestQuestions(String ProtocalIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdx = new SdxInfo();
        sdx.ProtocalIndex = ProtocalIndex;
        if (fromWhere == 1) {
            sdx.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdx.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery37(sdx);
            }
        } else {
            sdx.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdx.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(sdx);
            }
        }
    }

    /**
     * Third step, started from the arg1 37 branch. Its reply, arg1 39, carries the paper title and
     * triggers building the list.
     */
    private void requestAnswers(String ProtocalIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo risk = new SdxInfo();
        risk.ProtocalIndex = ProtocalIndex;
        if (fromWhere == 1) {
            risk.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            risk.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery39(risk);
            }
        } else {
            risk.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            risk.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(risk);
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // what 100 marks a successful reply, and arg1 tells which request it answers. what 102
        // with a String payload shows that text and closes the screen.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 34) {
                    showRiskTestDialog(((MDBFNew) msg.obj).getString(559));
                } else if (msg.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    // The list is cleared first so that a repeated reply replaces the questions
                    // instead of adding them twice.
                    questions.clear();
                    int count = dbf.getRecordCount();
                    for (int row = 0; row < count; row++) {
                        dbf.seek(row);
                        int questNo = dbf.getInt(682);
                        String questTitle = dbf.getString(685);
                        int questType = dbf.getInt(683);
                        RiskCheckData questionData = new RiskCheckData();
                        questionData.questNo = questNo;
                        // orderNum is the 1-based display position, kept separately from the
                        // server's questNo. Row index 2 gives orderNum 3 and a title such as
                        // "3、…".
                        questionData.orderNum = row + 1;
                        questionData.questType = questType;
                        questionData.title = questionData.orderNum + "、" + questTitle;
                        questions.add(questionData);
                    }
                    requestQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    int count = dbf.getRecordCount();
                    for (int row = 0; row < count; row++) {
                        dbf.seek(row);
                        String askCode = dbf.getString(687);
                        int questNo = dbf.getInt(682);
                        // Each option row is matched to its question by questNo, and rows with no
                        // matching question are dropped. Options are appended in reply order, and
                        // that 1-based position later becomes the answer value.
                        RiskCheckData questionData = RiskCheckData.getDataFromQuestNo(questNo, questions);
                        if (questionData != null) {
                            questionData.chooseItem.add(askCode);
                        }
                    }
                    // Answers are requested only after the options are attached, so the list is
                    // complete before the adapter exists.
                    requestAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew dbf = (MDBFNew) msg.obj;
                    String title = dbf.getString(693);
                    titleView.setText(title);
                    // The adapter is created only when at least one question loaded. With none,
                    // the list stays empty and no submit row appears.
                    if (questions != null && questions.size() > 0) {
                        adapter = new MyAdapter(this, questions);
                        recyclerView.setAdapter(adapter);
                    }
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
    protected void setContentLayout(Bundle bundle) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving through the back arrow returns 288, the same code as the system back
                // key. This differs from the RESULT_OK used when the result dialog is cancelled.
                setResult(288);
                finish();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A pool limit of 0 for view type 0 keeps question rows out of the shared recycled pool.
        // There, a holder whose buttons were built for one question could be bound to another.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        titleView = findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                fromWhere = bundle.getInt("from_where");
                // The first request is sent only when extras exist, after fromWhere is known. A
                // failure here is logged and the screen stays empty.
                requestExamInfo(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(288);
        super.onBackPressed();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initParams() {

    }

    /**
     * Wraps the activity's question list and adds one extra row at the end for the submit button.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        /**
         * The placeholder is added to the list that was passed in, which is the activity's
         * questions list itself. It is recognised everywhere by the title "last_item".
         */
        public MyAdapter(Context context, List<RiskCheckData> items) {
            this.items = items;
            // trailing placeholder row that holds the submit button
            RiskCheckData lastItem = new RiskCheckData();
            lastItem.title = "last_item";
            this.items.add(lastItem);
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
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
            if (itemType == 0) {
                return new MyViewHolder(
                        getLayoutInflater().inflate(R.layout.activity_rise_check_item, viewGroup, false), itemType);
            } else {
                return new MyViewHolder(
                        getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, viewGroup, false), itemType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the final position, the placeholder, uses view type 1 and the button layout.
            // Every question uses type 0.
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * Holds the question bound most recently. The radio listener writes the choice into
             * it, so it must be set before the user can tap.
             */
            private RiskCheckData data;

            private TextView titleView;
            private RadioGroup radioGroup;
            private LayoutInflater inflater = getLayoutInflater();
            private LinearLayout multipleChooseLayout;

            MyViewHolder(View view, int itemType) {
                super(view);
                if (itemType == 0) {
                    titleView = (TextView) view.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) view.findViewById(R.id.rg_check_datas);
                    multipleChooseLayout = view.findViewById(R.id.line_multiple_choose);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup radioGroup, int i) {
                            if (data != null) {
                                RadioButton radioButton = (RadioButton) radioGroup.findViewById(i);
                                data.answer = String.valueOf(radioButton.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + data.answer);
                            }
                        }
                    });
                } else {
                    view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Collects the orderNum of every unanswered question into a message.
                            // For example, missing 3 and 5 produce "您还有第3,5题没有做完.", and the
                            // trailing comma is removed by deleteCharAt. The placeholder is
                            // skipped by its title.
                            StringBuilder sb = new StringBuilder();
                            boolean allSet = true;
                            sb.append("您还有第");
                            for (RiskCheckData data : items) {
                                if (data.questType == 0) {
                                    if (TextUtils.isEmpty(data.answer) && !"last_item".equals(data.title)) {
                                        sb.append(data.orderNum).append(",");
                                        allSet = false;
                                    }
                                } else if (data.questType == 1) {
                                    if (!"last_item".equals(data.title) && data.chooses.size() <= 0) {
                                        sb.append(data.orderNum).append(",");
                                        allSet = false;
                                    }
                                }
                            }
                            if (!allSet) {
                                // This runs only when at least one number was appended, so a comma
                                // is always there to remove.
                                sb.deleteCharAt(sb.length() - 1);
                                sb.append("题没有做完.");
                                Toast.makeText(HuaRongRiskCheckActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            try {
                                DialogUtils dialogUtils = new DialogUtils(HuaRongRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                                dialogUtils.setonClick(new IClickCallBack() {
                                    @Override
                                    public void onClickOk() {
                                        // The same builder is reused. It is emptied and then
                                        // filled with one "orderNum:answer;" entry for each
                                        // question. A single choice of 2 on question 1 and picks 1
                                        // and 3 on question 2 give "1:2;2:1,3;". Multiple picks
                                        // keep the order they were clicked in.
                                        sb.replace(0, sb.length(), "");
                                        for (RiskCheckData re : items) {
                                            if (!"last_item".equals(re.title)) {
                                                sb.append(re.orderNum).append(":");
                                                if (re.questType == 0) {
                                                    sb.append(re.answer);
                                                } else if (re.questType == 1) {
                                                    for (int i = 0; i < re.chooses.size(); i++) {
                                                        int choose = re.chooses.get(i);
                                                        if (i == re.chooses.size() - 1) {
                                                            sb.append(choose);
                                                        } else {
                                                            sb.append(choose).append(",");
                                                        }
                                                    }
                                                }
                                                sb.append(";");
                                            }
                                        }
                                        L.d(TAG, "onClick: " + sb.toString());
                                        submitAnswers(sb.toString());
                                    }

                                    @Override
                                    public void onClickCancel() {

                                    }
                                });
                                dialogUtils.show();
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    });
                }
            }

            /**
             * Fills a row from its question and restores the saved choices. The placeholder row
             * returns right away because it has no title view or options.
             */
            public void bind(final RiskCheckData data) {
                this.data = data;
                if ("last_item".equals(this.data.title)) {
                    return;
                }
                List<String> chooses = data.chooseItem;
                titleView.setText(data.title);
                if (data.questType == 0) {
                    // Radio buttons are created only while the group is empty, so a rebound holder
                    // reuses its buttons. Each button's tag is its 1-based option position.
                    if (radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < chooses.size(); i++) {
                            RadioButton button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            button.setTag(i + 1);
                            radioGroup.addView(button);
                            button.setText(chooses.get(i));
                        }
                    }
                } else if (data.questType == 1) {
                    for (int i = 0; i < chooses.size(); i++) {
                        final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                        // Each click adds or removes this box's 1-based position in data.chooses,
                        // the list that validation and encoding read.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The tag is set just below, after the listener is attached. This
                                // guard covers a click before a tag exists.
                                if (checkBox.getTag() == null) {
                                    return;
                                }
                                int index = Integer.valueOf(checkBox.getTag().toString());
                                if (checkBox.isChecked()) {
                                    data.chooses.add(index);
                                } else {
                                    try {
                                        // Boxing the index makes List.remove delete by value
                                        // rather than by position. With chooses [3] and index 3,
                                        // remove(int) would try position 3 and throw.
                                        data.chooses.remove(new Integer(index));
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        });
                        checkBox.setTag(i + 1);
                        multipleChooseLayout.addView(checkBox);
                        checkBox.setText(chooses.get(i));
                    }

                }
                // This restores the radio state from the saved answer. Answer "2" checks the
                // second button, and an empty answer unchecks every button.
                if (data.questType == 0) {
                    for (int j = 0; j < chooses.size(); j++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(j);
                        if (!TextUtils.isEmpty(data.answer)) {
                            if (Integer.valueOf(data.answer) == j + 1) {
                                radioButton.setChecked(true);
                            }
                        } else {
                            radioButton.setChecked(false);
                        }
                    }
                } else if (data.questType == 1) {
                    for (Integer item : data.chooses) {
                        // Saved picks are 1-based, so pick 1 maps to the first child, at index 0.
                        CheckBox checkBox = (CheckBox) multipleChooseLayout.getChildAt(item - 1);
                        checkBox.setChecked(true);
                    }
                    // With no saved picks, boxes left checked by an earlier bind are unchecked.
                    if (data.chooses.size() == 0) {
                        int count = multipleChooseLayout.getChildCount() - 1;
                        for (int i = 0; i < count; i++) {
                            CheckBox checkBox = (CheckBox) multipleChooseLayout.getChildAt(i);
                            checkBox.setChecked(false);
                        }
                    }
                }
            }
        }
    }
}
