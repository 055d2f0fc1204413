/*
 * Runs a risk-assessment questionnaire screen. On start it asks the trade connection for the
 * question list, then each question's answer options, then the paper title; each reply handled in
 * onReceiveMessage triggers the next request, and only the third reply shows the list. The value
 * of from picks, for every request, either the qq connection and account (from == 1) or the gp
 * ones (any other value). The list adapter appends a submit row whose button checks that every
 * question is answered, builds an answer string and sends it. The reply's text appears in a dialog
 * that either clears the answers for another attempt or closes the screen with RESULT_OK.
 */
package com.brisavex.ui.zhongshan.sdx;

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
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.RiskTestDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class ZhongShanRiskCheckActivity extends BaseActivity {
    /**
     * Log tag; its text comes from RiskCheckActivity's class name, not from this class.
     */
    private static final String tag = RiskCheckActivity.class.getSimpleName();
    /**
     * Read from the "from_where" extra. 1 routes every request through the qq connection and
     * account; any other value, including the 0 that getInt gives when the key is absent, routes
     * through the gp ones.
     */
    private int from;
    RecyclerView recyclerView;
    private TextView titleView;
    private MyAdapter adapter;
    /**
     * Protocol index sent with every request; nothing here changes it, so all requests use "1".
     */
    private String protocolIndex = "1";
    /**
     * Filled by the question reply (36), given options by the option reply (37) and handed to the
     * adapter on the paper reply (39). The adapter then appends its submit placeholder to this
     * same list.
     */
    private List<RiskCheckData> questions = new ArrayList<>();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);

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
        RecyclerView.RecycledViewPool viewPool = recyclerView.getRecycledViewPool();
        // Keeps no spare holders of the question view type (0) in the pool. bindItem builds option
        // buttons onto a holder's views and never removes them, so a pooled holder reused for
        // another question would keep the old options.
        viewPool.setMaxRecycledViews(0, 0);

        titleView = (TextView) findViewById(R.id.tv_title);

        // With no extras, nothing is requested and the screen stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                from = extras.getInt("from_where");
                // Starts the request chain 36, then 37, then 39, driven by onReceiveMessage.
                requestQuestions(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    /**
     * Clears every answer so the user can retake the test; called from the result dialog's OK
     * button. Single-choice answers are emptied and multi-choice selections removed, then
     * notifyDataSetChanged rebinds the rows so bindItem unchecks their buttons. If the adapter was
     * never created because no questions arrived, the loop throws and the screen is closed
     * instead.
     */
    private void resetAnswers() {
        try {
            // 清空数据
            for (RiskCheckData data : this.adapter.items) {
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
     * Result code 101 is used for every exit except the result dialog's cancel, which returns
     * RESULT_OK.
     */
    private void exitWithResult() {
        setResult(101);
        finish();
    }

    /**
     * Shows the server's message after a submission (reply 34). OK keeps the screen open and
     * clears the answers for a new attempt; cancel closes the screen with RESULT_OK.
     */
    private void showRiskTestDialog(String message) {
        final RiskTestDialog dialog = RiskTestDialog.newInstance(message);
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
        dialog.show(getFragmentManager(), "");

    }

    /**
     * 提交答案
     */
    private void submitRiskAnswers(String s) {
        // Sends the answer string built by the submit button, for example "1:2;2:3,1;", as
        // accRiskLevel, together with the protocol index and the chosen account's ZJZH and
        // password. The reply arrives as what 100 with arg1 34. Unlike the three request methods,
        // it does not check whether the connection is null.
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = s;
        if (from == 1) {

            // The handler is set before sending so that the reply is delivered to mainHandler and
            // reaches onReceiveMessage.
            mobileApp.mTradeqqNet.setHandler(mainHandler);

            AccountInfo.BasicInfo basicInfo = mobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(mobileApp.mTradeqqNet, sdxInfo);
        } else {
            mobileApp.mTradegpNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = mobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(mobileApp.mTradegpNet, sdxInfo);
        }

    }

    /**
     * 请求试题列表
     */
    private void requestQuestions(String index) {
        // Requests the question list; its reply (arg1 36) fills questions and calls
        // requestChoices. When the chosen connection is null, nothing is sent and the screen stays
        // empty.
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = index;
        if (from == 1) {
            AccountInfo.BasicInfo basicInfo = mobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (mobileApp != null) {
                TradeQqNet tradeQqNet = mobileApp.mTradeqqNet;
                if (tradeQqNet != null) {
                    // Each request re-points the connection's handler at this activity before
                    // sending.
                    tradeQqNet.setHandler(mainHandler);
                    mobileApp.mTradeqqNet.sendSdxQuery36(sdxInfo);
                }
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (mobileApp != null) {
                TradeGpNet tradeGpNet = mobileApp.mTradegpNet;
                if (tradeGpNet != null) {
                    tradeGpNet.setHandler(mainHandler);
                    mobileApp.mTradegpNet.querySdxFlow(sdxInfo);
                }
            }
        }
    }

    /**
     * 请求答案选项
     */
    private void requestChoices(String index) {
        // Requests the options of all questions; the reply (arg1 37) attaches them to their
        // questions and then calls requestPaperInfo.
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = index;
        if (from == 1) {
            AccountInfo.BasicInfo basicInfo = mobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (mobileApp != null) {
                TradeQqNet tradeQqNet = mobileApp.mTradeqqNet;
                if (tradeQqNet != null) {
                    tradeQqNet.setHandler(mainHandler);
                    mobileApp.mTradeqqNet.sendSdxQuery37(sdxInfo);
                }
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (mobileApp != null) {
                TradeGpNet tradeGpNet = mobileApp.mTradegpNet;
                if (tradeGpNet != null) {
                    tradeGpNet.setHandler(mainHandler);
                    mobileApp.mTradegpNet.querySdxOther(sdxInfo);
                }
            }
        }
    }

    /**
     * 请求试卷信息
     */
    private void requestPaperInfo(String index) {
        // Requests the paper information; the reply (arg1 39) sets the title and creates the
        // adapter.
        QlMobileApp mobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = index;
        if (from == 1) {
            AccountInfo.BasicInfo basicInfo = mobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (mobileApp != null) {
                TradeQqNet tradeQqNet = mobileApp.mTradeqqNet;
                if (tradeQqNet != null) {
                    tradeQqNet.setHandler(mainHandler);
                    mobileApp.mTradeqqNet.sendSdxQuery39(sdxInfo);
                }
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (mobileApp != null) {
                TradeGpNet tradeGpNet = mobileApp.mTradegpNet;
                if (tradeGpNet != null) {
                    tradeGpNet.setHandler(mainHandler);
                    mobileApp.mTradegpNet.querySdxDetail(sdxInfo);
                }
            }
        }
    }

    /**
     * The system back key leaves with result 101, the same as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    /**
     * All setup happens in initView, so these hooks are left empty.
     */
    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {

    }

    /**
     * Dispatches replies from the trade connections. what 100 is a reply whose arg1 says which
     * request it answers; what 102 carries an error text. Replies 36, 37 and 39 must come in that
     * order, since each branch issues the next request.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                int arg1 = msg.arg1;
                // Reply to the submission: field 559 holds the text shown in the result dialog.
                if (arg1 == 34) {
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String string2 = mdbfNew.getString(559);
                    showRiskTestDialog(string2);
                } else if (arg1 == 36) {
                    L.e(tag, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Clearing first drops old questions, and the adapter's earlier submit
                    // placeholder, if the list is requested again.
                    questions.clear();
                    int questCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < questCount; i++) {
                        // seek moves the record cursor, so the following getters read record i.
                        mdbfNew.seek(i);
                        int eachQuestNo = mdbfNew.getInt(682);
                        String questContent = mdbfNew.getString(685);
                        int questType = mdbfNew.getInt(683);
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = eachQuestNo;
                        // orderNum is the 1-based display position, separate from questNo. For
                        // example, the third record gets orderNum 3 and the title "3、" plus its
                        // content. Submitted answers are keyed by orderNum; questNo only matches
                        // options to questions.
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.questType = questType;
                        riskCheckData.title = riskCheckData.orderNum + "、" + questContent;
                        questions.add(riskCheckData);
                    }
                    requestChoices(protocolIndex);
                } else if (arg1 == 37) {
                    L.e(tag, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    int answerCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < answerCount; i++) {
                        mdbfNew.seek(i);
                        String chooseItem = mdbfNew.getString(687);
                        // Matches each option record to its question by the questNo in field 682.
                        // A question's options keep record order, and that order later becomes
                        // each option's 1-based tag. Options with no matching question are
                        // dropped.
                        RiskCheckData dataFromQuestNo = RiskCheckData.getDataFromQuestNo(mdbfNew.getInt(682), questions);
                        if (dataFromQuestNo != null) {
                            dataFromQuestNo.chooseItem.add(chooseItem);
                        }
                    }
                    requestPaperInfo(protocolIndex);
                } else if (arg1 == 39) {
                    L.e(tag, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String s = mdbfNew.getString(693);
                    titleView.setText(s);
                    // The adapter is only created when at least one question arrived; otherwise
                    // the list shows nothing, not even the submit button.
                    if (questions != null && questions.size() > 0) {
                        adapter = new MyAdapter(this, questions);
                        recyclerView.setAdapter(adapter);
                    }
                }
                break;
            case 102:
                Object obj = msg.obj;
                // An error text is shown as a toast and the screen closes with 101; a non-String
                // payload is ignored.
                if (obj instanceof String) {
                    Toast.makeText(this, ((String) obj).toString(), Toast.LENGTH_SHORT).show();
                    exitWithResult();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shows each question as a row of type 0, and the appended "last_item" placeholder as a final
     * row of type 1 holding the submit button. It works directly on the activity's questions list,
     * so the answers the rows write are what the submit button reads.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        /**
         * Appends the placeholder to the list it is given, so the row count is the question count
         * plus one; 10 questions give 11 rows, with the button at position 10.
         */
        public MyAdapter(Context context, List<RiskCheckData> from) {
            this.items = from;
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
            holder.bindItem(items.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position is the submit row; this relies on the placeholder being the
            // last element.
            return position == items.size() - 1 ? 1 : 0;
        }

        /**
         * Holds either a question row or the submit row, chosen by the view type passed to the
         * constructor. Question rows put single-choice radio buttons in radioGroup and
         * multi-choice check boxes in multipleChooseLayout. currentItem is the question bound
         * last, and the radio listener writes into it.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView dividerView;
            private TextView itemTitle;
            private RadioGroup radioGroup;
            private RiskCheckData currentItem;
            private LinearLayout multipleChooseLayout;
            private LayoutInflater inflater = getLayoutInflater();


            MyViewHolder(View itemView, int type) {
                super(itemView);
                // Looked up for both row types, but bindItem only makes it visible on question
                // rows.
                dividerView = (TextView) itemView.findViewById(R.id.tv_last_divide);
                if (type == 0) {
                    itemTitle = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    multipleChooseLayout = (LinearLayout) itemView.findViewById(R.id.line_multiple_choose);
                    // One listener per holder. It stores the checked button's tag, the 1-based
                    // option number, as a string; checking the second option sets answer to "2".
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (currentItem != null) {
                                RadioButton btn = (RadioButton) group.findViewById(checkedId);
                                currentItem.answer = String.valueOf(btn.getTag());
                                L.d(ZhongShanRiskCheckActivity.tag, "onCheckedChanged: answer = " + currentItem.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 检查是否提交
                            final StringBuilder sb = new StringBuilder();
                            // Builds the warning text. If questions 2 and 5 are unanswered, it
                            // grows to "您还有第2,5," and then becomes "您还有第2,5题没有做完.".
                            sb.append("您还有第");
                            boolean valid = true;
                            // A single-choice question (type 0) needs a non-empty answer and a
                            // multi-choice one (type 1) at least one selection. The placeholder is
                            // skipped by its title, and questions of any other type are never
                            // flagged.
                            for (RiskCheckData item : items) {
                                if (item.questType == 0) { //单选
                                    if (!TextUtils.isEmpty(item.answer) || "last_item".equals(item.title)) {
                                        continue;
                                    } else {
                                        valid = false;
                                        sb.append(item.orderNum);
                                        sb.append(",");
                                    }
                                } else if (item.questType == 1) {
                                    if (!"last_item".equals(item.title) && item.chooses.size() <= 0) {
                                        valid = false;
                                        sb.append(item.orderNum);
                                        sb.append(",");
                                        continue;
                                    }
                                }
                            }
                            if (!valid) {
                                // Only reached when valid is false, so at least one number and
                                // comma were appended; this removes the trailing comma.
                                sb.deleteCharAt(sb.length() - 1);
                                sb.append("题没有做完.");
                                Toast.makeText(ZhongShanRiskCheckActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                            } else  {
                                try {
                                    // Answers are only sent after the user confirms; cancel leaves
                                    // everything as it is.
                                    DialogUtils dialogUtils = new DialogUtils(ZhongShanRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                                    dialogUtils.setonClick(new IClickCallBack() {
                                        @Override
                                        public void onClickOk() {
                                            // 拼接答案
                                            sb.replace(0, sb.length(), "");
                                            // Reuses the emptied builder to write
                                            // "orderNum:answer;" for each question, with
                                            // multi-choice selections comma-separated in the order
                                            // they were clicked. Question 1 answered with option
                                            // 2, then question 2 with options 3 and 1, gives
                                            // "1:2;2:3,1;".
                                            for (RiskCheckData item : items) {
                                                if (!"last_item".equals(item.title)) {
                                                    sb.append(item.orderNum);
                                                    sb.append(":");
                                                    if (item.questType == 0) {
                                                        sb.append(item.answer);
                                                    } else if (item.questType == 1) {
                                                        for (int i = 0; i < item.chooses.size(); i++) {
                                                            int choose = item.chooses.get(i);
                                                            // Commas go only between selections, so none is left
                                                            // before the ";".
                                                            if (i == item.chooses.size() - 1) { //判断为最后一个元素
                                                                sb.append(choose);
                                                            } else {
                                                                sb.append(choose).append(",");
                                                            }
                                                        }
                                                    }
                                                    sb.append(";");
                                                }
                                            }
                                            L.d(tag, "onClick: " + sb.toString());
                                            submitRiskAnswers(sb.toString()); // 提交答案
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
                        }
                    });
                }
            }

            /**
             * Fills a row for data; the placeholder gets nothing because its views are the submit
             * layout. Single-choice buttons are created only when radioGroup is empty, and their
             * checked state is then restored from answer. Multi-choice check boxes are added on
             * each call, and their selections are then restored from chooses.
             */
            public void bindItem(final RiskCheckData data) {
                currentItem = data;
                if ("last_item".equals(currentItem.title)) { // 提交
                } else {
                    dividerView.setVisibility(View.VISIBLE);
                    List<String> list = data.chooseItem;
                    itemTitle.setText(data.title);
                    if (data.questType == 0) {
                        // Buttons already present are kept as they are, which depends on question
                        // holders not being pooled for other questions.
                        if (radioGroup.getChildCount() > 0) {
                        } else {
                            for (int i = 0; i < list.size(); i++) {
                                RadioButton load = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                                // The tag is the 1-based option number that the group listener
                                // stores as the answer.
                                load.setTag(i + 1);
                                radioGroup.addView(load);
                                load.setText(list.get(i));
                            }
                        }
                    } else if (data.questType == 1) {
                        for (int i = 0; i < list.size(); i++) {
                            final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                            // Updates data's selection list directly: checking adds the option
                            // number and unchecking removes it.
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkBox.getTag() == null) {
                                        return;
                                    }
                                    int tag = Integer.valueOf(checkBox.getTag().toString());
                                    if (checkBox.isChecked()) {
                                        data.chooses.add(tag);
                                    } else {
                                        try {
                                            // Integer.valueOf makes remove match the value, not an
                                            // index; remove(int) would instead drop whatever
                                            // element sits at that position.
                                            data.chooses.remove(Integer.valueOf(tag));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }
                                }
                            });
                            checkBox.setTag(i + 1);
                            multipleChooseLayout.addView(checkBox);
                            checkBox.setText(list.get(i));
                        }
                    }
                    // Restores the checks: answer "3" checks the child at index 2, and an empty
                    // answer unchecks every button.
                    if (data.questType == 0) {
                        for (int i = 0; i < list.size(); i++) {
                            RadioButton childAt = (RadioButton) (radioGroup.getChildAt(i));
                            if (!TextUtils.isEmpty(data.answer)) {
                                if (Integer.valueOf(data.answer) == i + 1) {
                                    childAt.setChecked(true);
                                } else {
                                }
                            } else {
                                childAt.setChecked(false);
                            }
                        }
                    } else if (data.questType == 1) {
                        // chooses holds 1-based option numbers, so option n is child n - 1.
                        for (int i = 0; i < data.chooses.size(); i++) {
                            int choose = data.chooses.get(i);
                            CheckBox child = (CheckBox) multipleChooseLayout.getChildAt(choose - 1);
                            child.setChecked(true);
                        }
                        if (data.chooses.size() == 0) {
                            // When nothing is selected, the check boxes at indices below
                            // childCount - 1 are unchecked.
                            int count = multipleChooseLayout.getChildCount() - 1;
                            for (int i = 0; i < count; i++) {
                                CheckBox child = (CheckBox) multipleChooseLayout.getChildAt(i);
                                child.setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }
}
