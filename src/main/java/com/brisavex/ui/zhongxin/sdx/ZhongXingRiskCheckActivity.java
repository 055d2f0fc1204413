/*
 * Runs a questionnaire screen. It fetches the questions, their choice texts and a paper title
 * through three chained trade-server queries, then shows each question as a radio-button or
 * check-box row in a RecyclerView. The encoded answers are submitted and the returned text is
 * shown in a dialog. Every request goes over one of two trade connections, chosen by the fromWhere
 * extra, and mainHandler is attached before each send so replies arrive in onReceiveMessage. The
 * questions list is shared: replies fill it, the adapter appends a sentinel submit row to it, and
 * view holders write the user's picks into its entries.
 */
package com.brisavex.ui.zhongxin.sdx;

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
import com.sellalia.common.bean.AccountInfo;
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

/**
 * Result code 101 is set when the user leaves or a server error text arrives; RESULT_OK is set
 * only when the result dialog is closed with cancel.
 */
public class ZhongXingRiskCheckActivity extends BaseActivity {
    /**
     * Log lines from this screen appear under RiskCheckActivity's simple name, not this class's.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();
    /**
     * Read from the from_where extra in initView; 1 selects the qq connection and account in every
     * request, and anything else, including 0 when the key is absent, selects the gp ones.
     */
    private int fromWhere;
    /**
     * Protocol index sent with every query and with the submission; it is never changed here.
     */
    private String protocolIndex = "1";

    /**
     * Filled by the question reply and completed by the choice reply; the adapter holds this same
     * list and appends its sentinel to it.
     */
    private List<RiskCheckData> questions = new ArrayList<>();
    /**
     * Stays null until the title reply arrives with at least one question.
     */
    private MyAdapter adapter;
    RecyclerView recyclerView;
    private TextView tvTitle;

    /**
     * Clears every pick so the questionnaire can be retaken after the result dialog's OK. If the
     * adapter was never created, reading its items throws and the activity finishes instead.
     */
    private void resetAnswers() {
        try {
            for (RiskCheckData question : adapter.items) {
                question.answer = "";
                if (question.questType == 1) {
                    question.chooses.clear();
                }
            }
            // Only the rebind that follows unchecks the views; the model change alone is not
            // shown.
            adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
            finish();
        }
    }

    /**
     * Used by the back key, the back arrow and server error texts, all of which leave with result
     * 101.
     */
    private void exitWithResult() {
        setResult(101);
        finish();
    }

    /**
     * OK clears the answers and keeps the screen for another attempt; cancel returns RESULT_OK to
     * the caller and closes.
     */
    private void showResultDialog(String result) {
        RiskTestDialog dialog = RiskTestDialog.newInstance(result);
        dialog.setCallback(new RiskTestDialog.ButtonClickCallback() {
            @Override
            public void onOk() {
                resetAnswers();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        // Shown with an empty tag.
        dialog.show(getFragmentManager(), "");
    }

    /**
     * fromWhere 1 uses the qq trade connection and account; any other value uses the gp ones. The
     * handler is set before sending so the reply reaches onReceiveMessage.
     */
    private void submitAnswers(String realAnswer) {
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        // The encoded answers travel in accRiskLevel, e.g. "1:2;2:1,3;" as built by the submit
        // button.
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = realAnswer;
        if (fromWhere == 1) {
            qlMobileApp.mTradeqqNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(qlMobileApp.mTradeqqNet, sdxInfo);
        } else {
            qlMobileApp.mTradegpNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = qlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(qlMobileApp.mTradegpNet, sdxInfo);
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Handles only what 100, whose replies are told apart by arg1, and what 102, which carries
        // an error text; other messages are ignored.
        switch (msg.what) {
            case 100:
                // Submission reply: field 559 holds the text shown in the result dialog.
                if (msg.arg1 == 34) {
                    showResultDialog(((MDBFNew) msg.obj).getString(559));
                } else {
                    // Question reply: rebuilds questions from scratch with one entry per record,
                    // numbered 1, 2, 3 in record order. orderNum drives the shown title and the
                    // submitted answer keys, while questNo is kept to match the choice records. It
                    // then asks for the choices, so the three queries always run in this order.
                    if (msg.arg1 == 36) {
                        L.d(TAG, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        questions.clear();
                        int recordCount = mdbfNew.getRecordCount();
                        for (int i = 0; i < recordCount; i++) {
                            mdbfNew.seek(i);
                            int questionIndex = mdbfNew.getInt(682);
                            String title = mdbfNew.getString(685);
                            int questionType = mdbfNew.getInt(683);

                            RiskCheckData riskCheckData = new RiskCheckData();
                            riskCheckData.questNo = questionIndex;
                            // E.g. the third record gets orderNum 3 and the title "3、" followed by
                            // the server text.
                            riskCheckData.orderNum = i + 1;
                            riskCheckData.questType = questionType;
                            riskCheckData.title = riskCheckData.orderNum + "、" + title;
                            questions.add(riskCheckData);
                        }
                        sendAnswerQuery(protocolIndex);
                    } else if (msg.arg1 == 37) {
                        L.d(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        int recordCount = mdbfNew.getRecordCount();
                        for (int i = 0; i < recordCount; i++) {
                            mdbfNew.seek(i);
                            String chooseItem = mdbfNew.getString(687);
                            int questNo = mdbfNew.getInt(682);
                            RiskCheckData question = RiskCheckData.getDataFromQuestNo(questNo, questions);
                            if (question != null) {
                                question.chooseItem.add(chooseItem);
                            }
                        }
                        sendRiskQuery(protocolIndex);
                    } else if (msg.arg1 == 39) {
                        L.d(TAG, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        String title = mdbfNew.getString(693);
                        tvTitle.setText(title);
                        if (questions != null && questions.size() > 0) {
                            // The constructor appends the sentinel to questions itself.
                            adapter = new MyAdapter(this, questions);
                            recyclerView.setAdapter(adapter);
                        }
                    }
                }
                break;
            // An error text ends the screen with result 101 after a toast; a non-string obj is
            // ignored.
            case 102:
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    exitWithResult();
                }
                break;
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initParams() {

    }

    /**
     * Adapter over the shared questions list. The final entry is a sentinel titled last_item that
     * renders the submit button, and every loop over items skips it by that title.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> items;

        /**
         * Keeps the caller's list itself and appends the sentinel to it, so from here on questions
         * ends with the sentinel.
         */
        public MyAdapter(Context context, List<RiskCheckData> riskCheckDataList) {
            items = riskCheckDataList;
            RiskCheckData riskCheckData = new RiskCheckData();
            riskCheckData.title = "last_item";
            items.add(riskCheckData);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            RiskCheckData data = items.get(position);
            holder.bind(data);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 0 inflates a question row; anything else inflates the submit-button row.
            if (viewType == 0) {
                return new ZhongXingRiskCheckActivity.MyAdapter.MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new ZhongXingRiskCheckActivity.MyAdapter.MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the button row, which relies on the sentinel being
            // appended last.
            if (position == items.size() - 1) {
                return 1;
            }
            return 0;
        }

        /**
         * Holds one row's views; currentData is the question bound most recently, and the radio
         * listener writes into it.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvItemTitle;
            private TextView tvLastDivide;
            private RadioGroup rgCheckDatas;
            private LinearLayout lineMultipleChoose;
            private LayoutInflater inflater = getLayoutInflater();
            private RiskCheckData currentData;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                // Looked up for both row types, but only question rows use it.
                tvLastDivide = itemView.findViewById(R.id.tv_last_divide);
                if (viewType == 0) {
                    tvItemTitle = itemView.findViewById(R.id.txt_risk_check_item_title);
                    rgCheckDatas = itemView.findViewById(R.id.rg_check_datas);
                    lineMultipleChoose = itemView.findViewById(R.id.line_multiple_choose);
                    // Registered once per holder; writes the tag of the checked button, e.g. "2"
                    // for the second option, into whichever question is bound at the time.
                    rgCheckDatas.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Ignores changes that happen before the first bind.
                            if (currentData != null) {
                                RadioButton choose = group.findViewById(checkedId);
                                currentData.answer = String.valueOf(choose.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + currentData.answer);
                            }
                        }
                    });
                } else {
                    // Submit row: validates every question, asks for confirmation, then encodes
                    // and sends the answers.
                    View button = itemView.findViewById(R.id.button_submit);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A type-0 row needs a non-empty answer and a type-1 row at least one
                            // chosen option. Each unanswered row appends its orderNum and a comma,
                            // e.g. questions 3 and 5 unanswered give 您还有第3,5, before the tail is
                            // trimmed below.
                            boolean finished = true;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("您还有第");
                            for (RiskCheckData question : items) {
                                if (question.questType == 0) {
                                    if (TextUtils.isEmpty(question.answer) && !"last_item".equals(question.title)) {
                                        finished = false;
                                        stringBuilder.append(question.orderNum);
                                        stringBuilder.append(",");
                                    }
                                } else if (question.questType == 1) {
                                    if (!"last_item".equals(question.title) && question.chooses.size() <= 0) {
                                        finished = false;
                                        stringBuilder.append(question.orderNum);
                                        stringBuilder.append(",");
                                    }
                                }
                            }

                            if (finished) {
                                try {
                                    // Nothing is sent unless this dialog's OK is pressed; an
                                    // exception while building it is only logged.
                                    DialogUtils utils = new DialogUtils(ZhongXingRiskCheckActivity.this,
                                            "提示", "您确认提交委托？", null, false);
                                    utils.setonClick(new IClickCallBack() {
                                        @Override
                                        public void onClickOk() {
                                            // Encodes each question as orderNum:answer with
                                            // multiple picks joined by commas in click order. E.g.
                                            // question 1 with option 2 and question 2 with options
                                            // 1 then 3 give "1:2;2:1,3;", which ends with a
                                            // semicolon.
                                            StringBuilder realAnswer = new StringBuilder();
                                            realAnswer.replace(0, realAnswer.length(), "");
                                            for (RiskCheckData question : items) {
                                                if (!"last_item".equals(question.title)) {
                                                    realAnswer.append(question.orderNum);
                                                    realAnswer.append(":");
                                                    if (question.questType == 0) {
                                                        realAnswer.append(question.answer);
                                                    } else if (question.questType == 1) {
                                                        for (int i = 0; i < question.chooses.size(); i++) {
                                                            int choose = question.chooses.get(i);
                                                            if (i == question.chooses.size() - 1) {
                                                                realAnswer.append(choose);
                                                            } else {
                                                                realAnswer.append(choose);
                                                                realAnswer.append(",");
                                                            }
                                                        }
                                                    }
                                                    realAnswer.append(";");
                                                }
                                            }
                                            L.d(TAG, "onClick: " + realAnswer.toString());
                                            submitAnswers(realAnswer.toString());
                                        }

                                        @Override
                                        public void onClickCancel() {

                                        }
                                    });
                                    utils.show();
                                }catch (Exception e){
                                    L.e(e.getMessage());
                                }
                            } else {
                                // Drops the trailing comma so 您还有第3,5, becomes 您还有第3,5 before the
                                // closing text.
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                stringBuilder.append("题没有做完.");
                                Toast.makeText(ZhongXingRiskCheckActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            /**
             * Fills a row from its question: builds the option views with tags 1..n, then restores
             * the checked states from the model. That way a rebind after a reset or scrolling
             * shows the stored picks.
             */
            public void bind(RiskCheckData riskCheckData) {
                currentData = riskCheckData;
                if (!"last_item".equals(currentData.title)) {
                    tvLastDivide.setVisibility(View.VISIBLE);
                    final List<String> choices = riskCheckData.chooseItem;
                    tvItemTitle.setText(riskCheckData.title);
                    if (riskCheckData.questType == 0) {
                        // Radio buttons are added only while the group is empty, so a holder keeps
                        // the buttons from its first bind; type-0 holders are not pooled, as set
                        // in initView.
                        if (rgCheckDatas.getChildCount() <= 0) {
                            for (int i = 0; i < choices.size(); i++) {
                                RadioButton choose = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, rgCheckDatas, false);
                                // Tags start at 1, so an option's tag is its position in the
                                // choice list plus one, and that tag is the value submitted.
                                choose.setTag(i + 1);
                                rgCheckDatas.addView(choose);
                                choose.setText(choices.get(i));
                            }
                        }
                    } else if (riskCheckData.questType == 1) {
                        // Check boxes are added to lineMultipleChoose; the radio group is passed
                        // only as the parent for inflation.
                        for (int i = 0; i < choices.size(); i++) {
                            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, rgCheckDatas, false);
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkBox.getTag() == null) {
                                        return;
                                    }
                                    // The tag was set to i + 1 right after this listener was
                                    // attached, so it is already present by the time a click
                                    // arrives.
                                    int choose = Integer.valueOf(checkBox.getTag().toString());
                                    if (checkBox.isChecked()) {
                                        riskCheckData.chooses.add(choose);
                                    } else {
                                        try {
                                            // Boxing first makes remove delete the value rather
                                            // than the element at that index; e.g. unchecking
                                            // option 1 removes the value 1 wherever it sits in the
                                            // list.
                                            riskCheckData.chooses.remove(Integer.valueOf(choose));
                                        }catch (Exception e){
                                            L.e(e.getMessage());
                                        }
                                    }
                                }
                            });
                            checkBox.setTag(i + 1);
                            lineMultipleChoose.addView(checkBox);
                            checkBox.setText(choices.get(i));
                        }
                    }

                    if (riskCheckData.questType == 0) {
                        for (int i = 0; i < choices.size(); i++) {
                            RadioButton child = (RadioButton) rgCheckDatas.getChildAt(i);
                            // An empty answer unchecks every button. Otherwise only the stored
                            // option is checked and the others are left as they are, e.g. answer
                            // "2" checks child 1.
                            if (TextUtils.isEmpty(riskCheckData.answer)) {
                                child.setChecked(false);
                            } else {
                                int answer = Integer.valueOf(riskCheckData.answer);
                                if (answer == i + 1) {
                                    child.setChecked(true);
                                }
                            }
                        }
                    } else if (riskCheckData.questType == 1) {

                        // Each chosen value n checks child n-1, matching the 1-based tags.
                        for (int choose : riskCheckData.chooses) {
                            CheckBox child = (CheckBox) lineMultipleChoose.getChildAt(choose - 1);
                            child.setChecked(true);
                        }
                        // With nothing chosen, e.g. after a reset, the boxes' checked states are
                        // cleared.
                        if (riskCheckData.chooses.size() == 0) {
                            int childCount = lineMultipleChoose.getChildCount() - 1;
                            for (int i = 0; i < childCount; i++) {
                                CheckBox child = (CheckBox) lineMultipleChoose.getChildAt(i);
                                child.setChecked(false);
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * Back leaves with result 101, the same as the back arrow.
     */
    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithResult();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps no spare question-row holders in the pool, so a holder's one-time radio buttons
        // are not handed to another question through the pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();
        // Without extras no query is sent and the list stays empty; otherwise this starts the
        // question, choice and title chain.
        if (bundle != null) {
            try {
                fromWhere = bundle.getInt("from_where");
                sendQuestionQuery(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * 取试题信息
     */
    private void sendQuestionQuery(String ProtocalIndex) {
        // First request of the chain: fromWhere 1 sends sendSdxQuery36 on the qq connection, and
        // any other value sends querySdxFlow on the gp one. Credentials come from the matching
        // account, and nothing is sent if that connection is null.
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQuery36(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }

    /**
     * 取答案信息
     */
    private void sendAnswerQuery(String ProtocalIndex) {
        // Sent from the question-reply handling, so the questions already exist when the choice
        // records arrive to attach to them.
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQuery37(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * 取试卷信息
     */
    private void sendRiskQuery(String ProtocalIndex) {
        // Sent once the choices are attached; its reply creates the adapter, so the list appears
        // only after all three replies are in.
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = ProtocalIndex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQuery39(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = qlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }
}
