/*
 * Runs a risk-assessment questionnaire screen and sends the user's answers to the trade server. On
 * start it sends a first query, and the replies in onReceiveMessage form a chain: the arg1 36
 * reply builds the question list and triggers the options query, the 37 reply attaches option
 * texts and triggers the next query, and the 39 reply sets the paper title and attaches the
 * adapter. The adapter appends a "last_item" sentinel row that shows a submit button, which checks
 * that every question is answered, asks for confirmation and sends an "order:answer;" string. The
 * arg1 34 reply shows the result dialog, which either clears the answers for another try or closes
 * the screen. The from_where extra picks, for every request, whether the qq account and connection
 * or the gp account and connection are used.
 */
package com.brisavex.ui.minsheng.sdx;

import android.app.Activity;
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

import androidx.annotation.NonNull;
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

public class MinShengRiskCheckActivity extends BaseActivity {

    /**
     * 1 selects the qq account and mTradeqqNet for every request; any other value selects gp,
     * including the default 0 when the extras bundle has no from_where key.
     */
    private int fromWhere;
    /**
     * Sent as ProtocalIndex in every query and in the submission; nothing in this class changes
     * it.
     */
    private String protocolIndex = "1";

    private MyAdapter adapter;
    /**
     * Log lines are tagged with RiskCheckActivity's simple name, not this class's.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;
    private TextView titleView;

    /**
     * The adapter keeps this same list object and appends its sentinel row to it, so after
     * loading, the list holds the questions plus one trailing "last_item" entry.
     */
    private List<RiskCheckData> questList = new ArrayList<>();

    /**
     * 清空答案
     */
    private void resetAnswers() {
        try {
            // adapter.items includes the sentinel row, whose blanked answer has no effect. If
            // adapter is still null because no questions arrived, the loop throws and the catch
            // closes the screen.
            for (RiskCheckData data : adapter.items) {
                data.answer = "";
                // Multi-choice questions keep their picks in chooses rather than in answer, so
                // both have to be cleared for bind to show empty rows.
                if (data.questType == 1) {
                    data.chooses.clear();
                }
            }
            // A full rebind makes bind uncheck the radio buttons, because every answer is now
            // empty.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * 显示风险测评结果
     *
     * @param risks 测评结果
     */
    private void showRiskTestDialog(String risks) {
        RiskTestDialog dialog = RiskTestDialog.newInstance(risks);
        // OK clears the answers so the user can take the test again. Cancel closes the screen with
        // RESULT_OK.
        dialog.setCallback(new RiskTestDialog.ButtonClickCallback() {
            @Override
            public void onOk() {
                resetAnswers();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                finish();
                setResult(Activity.RESULT_OK);
            }
        });

        dialog.show(getFragmentManager(), "");
    }

    /**
     * 提交风险测评问题的答案
     *
     * @param answers 风险测评答案
     */
    private void submitRiskAnswers(String answers) {
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        // The answer string built by the submit button, such as "1:2;2:1,3;", goes into
        // accRiskLevel.
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answers;
        if (fromWhere == 1) {
            // Replies on this connection are routed to mainHandler before sending, so the
            // submission result comes back as a message rather than being lost.
            mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = mQlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;

            // 提交答案
            TradeNetProcess.sendSdxQueryC(mQlMobileApp.mTradeqqNet, sdxInfo);
        } else {
            mQlMobileApp.mTradegpNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = mQlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;

            // 提交答案
            TradeNetProcess.sendSdxQueryC(mQlMobileApp.mTradegpNet, sdxInfo);
        }
    }

    /**
     * 请求风险练习试卷
     *
     * @param protocolIndex 协议序号
     */
    private void requestRiskPaper(String protocolIndex) {
        // Same shape as the other request methods: the branch picks the account for credentials
        // and the connection, and the send is skipped silently when that connection is null.
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;

        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mQlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradeqqNet != null) {
                mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
                // The qq path uses sendSdxQuery36 and the gp path uses querySdxFlow. Both start
                // the reply chain that onReceiveMessage continues.
                mQlMobileApp.mTradeqqNet.sendSdxQuery36(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mQlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradegpNet != null) {
                mQlMobileApp.mTradegpNet.setHandler(mainHandler);
                mQlMobileApp.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }


    /**
     * 请求风险练习试题
     *
     * @param protocolIndex 协议序号
     */
    private void requestRiskQuestions(String protocolIndex) {
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;

        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mQlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;

            if (mQlMobileApp != null && mQlMobileApp.mTradeqqNet != null) {
                mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
                // Called from the arg1 36 branch once the question rows are stored, so option rows
                // can be matched to questions by questNo.
                mQlMobileApp.mTradeqqNet.sendSdxQuery37(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mQlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;

            if (mQlMobileApp != null && mQlMobileApp.mTradegpNet != null) {
                mQlMobileApp.mTradegpNet.setHandler(mainHandler);
                // On the gp path this step uses querySdxOther instead of sendSdxQuery37.
                mQlMobileApp.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }


    /**
     * 请求风险练习答案
     *
     * @param protocolIndex 协议序号
     */
    private void requestRiskAnswers(String protocolIndex) {
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;

        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mQlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;

            if (mQlMobileApp != null && mQlMobileApp.mTradeqqNet != null) {
                mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
                // Final query of the chain. Its arg1 39 reply supplies the title and shows the
                // list.
                mQlMobileApp.mTradeqqNet.sendSdxQuery39(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mQlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;

            if (mQlMobileApp != null && mQlMobileApp.mTradegpNet != null) {
                mQlMobileApp.mTradegpNet.setHandler(mainHandler);
                // On the gp path this step uses querySdxDetail instead of sendSdxQuery39.
                mQlMobileApp.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }
    @Override
    public void onBackPressed() {
        // Result code 288 marks leaving without finishing the test; the tv_back button sends the
        // same code.
        setResult(288);
        super.onBackPressed();
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initParams() {

    }
    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(288);
                finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A pool size of 0 for question rows (type 0) means a holder whose option buttons were
        // built for one question is not taken from the pool for another position.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        titleView = findViewById(R.id.tv_title);

        Bundle bundleExtra = getIntent().getExtras();
        // Without extras no request is sent, so the list stays empty and no adapter is ever set.
        if (bundleExtra != null) try {
            fromWhere = bundleExtra.getInt("from_where");
            // Starts the request chain. An exception here is only logged, and the screen stays
            // empty.
            requestRiskPaper(protocolIndex);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initListener() {

    }


    @Override
    protected void initData() {

    }

    @Override
    public void onReceiveMessage(Message msg) {
        // 100 carries a successful reply, with arg1 naming the step; 102 carries an error text.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 34) {// 风险评测结果
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Field 559 of the reply is passed straight to the dialog as the result text.
                    showRiskTestDialog(mdbfNew.getString(559));
                } else if (msg.arg1 == 36) {// 风险测试问题
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Clearing first means a repeated 36 reply replaces the questions instead of
                    // adding duplicates.
                    questList.clear();
                    int rowCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < rowCount; i++) {
                        mdbfNew.seek(i);
                        int questNo = mdbfNew.getInt(682);
                        String questTiele = mdbfNew.getString(685);
                        int questType = mdbfNew.getInt(683);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        // orderNum is the 1-based row position, so the third row's title becomes
                        // "3、" followed by its text. This number, not questNo, is what the user
                        // sees and what the submission uses.
                        data.orderNum = i + 1;
                        data.questType = questType;
                        data.title = data.orderNum + "、" + questTiele;
                        questList.add(data);
                    }
                    requestRiskQuestions(protocolIndex);
                } else if (msg.arg1 == 37) {// 风险测试答案
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    int rowCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < rowCount; i++) {
                        mdbfNew.seek(i);
                        String anser = mdbfNew.getString(687);
                        int questNo = mdbfNew.getInt(682);
                        // Each option row is matched to its question by questNo; rows whose
                        // questNo is not in questList are dropped. Options are appended in row
                        // order, so the k-th option of a question later gets tag k.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, questList);
                        if (data != null) {
                            data.chooseItem.add(anser);
                        }
                    }
                    requestRiskAnswers(protocolIndex);
                } else if (msg.arg1 == 39) {// 问卷
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String paperIndex = mdbfNew.getString(693);

                    // 设置试卷名称
                    titleView.setText(paperIndex);
                    // 加载试卷
                    if (questList != null && questList.size() > 0) {
                        adapter = new MyAdapter(this, questList);
                        recyclerView.setAdapter(adapter);
                    }
                }
                break;

            case 102:
                // Non-String payloads are ignored; a String error is shown and the screen closes.
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> items;

        public MyAdapter(Context context, List<RiskCheckData> list) {
            // The list is kept by reference, not copied, so the sentinel added below also lands in
            // questList.
            items = list;

            // 增加最后的提交按钮
            RiskCheckData data = new RiskCheckData();
            // Rows are told apart by this title text in bind and in both submit loops.
            data.title = "last_item";
            items.add(data);
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false),
                        viewType);
            } else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false),
                        viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position, which holds the sentinel, uses the button layout (type 1).
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private RiskCheckData currentData;
            /**
             * Option buttons are inflated on demand in bind, so the inflater is kept per holder.
             */
            private LayoutInflater inflater = getLayoutInflater();
            private TextView itemTitleView;
            private RadioGroup choiceGroup;
            private LinearLayout checkBoxLayout;

            MyViewHolder(@NonNull View itemView, int flag) {
                super(itemView);

                if (flag == 0) {
                    itemTitleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = itemView.findViewById(R.id.rg_check_datas);
                    checkBoxLayout = itemView.findViewById(R.id.line_multiple_choose);
                    // Type-0 holders store the checked radio's tag as the current question's
                    // answer. The currentData check skips events that fire before the first bind.
                    choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (currentData != null) {
                                RadioButton button = group.findViewById(checkedId);
                                // Tags are 1-based option positions set in bind, so checking the
                                // second button stores "2".
                                currentData.answer = String.valueOf(button.getTag());

                                L.d(TAG, "onCheckedChanged: answer = " + currentData.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This builder serves both as the missing-questions message and, once
                            // cleared in onClickOk, as the answer string.
                            StringBuilder sb = new StringBuilder();
                            // 判断答案是否完整
                            sb.append("您还有第");
                            boolean isCompleted = true;
                            // Single-choice rows count as missing when answer is empty, and
                            // multi-choice rows when chooses is empty. The sentinel is excluded by
                            // its title in both cases.
                            for (RiskCheckData data : items) {
                                if (data.questType == 0) {// 单选
                                    if (TextUtils.isEmpty(data.answer)) {
                                        if (!"last_item".equals(data.title)) {
                                            sb.append(data.orderNum).append(",");
                                            isCompleted = false;
                                        }
                                    }
                                } else if (data.questType == 1) {// 多选
                                    if ("last_item".equals(data.title)) {
                                        continue;
                                    }
                                    if (data.chooses.size() <= 0) {
                                        sb.append(data.orderNum).append(",");
                                        isCompleted = false;
                                    }
                                }
                            }

                            if (!isCompleted) {
                                // Drops the trailing comma. If questions 2 and 5 are missing, this
                                // produces "您还有第2,5题没有做完."
                                sb.deleteCharAt(sb.length() - 1);
                                sb.append("题没有做完.");
                                Toast.makeText(MinShengRiskCheckActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            try {
                                // The answers are sent only after the user confirms; cancel does
                                // nothing and leaves them as they are.
                                DialogUtils dialogUtils = new DialogUtils(MinShengRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                                dialogUtils.setonClick(new IClickCallBack() {
                                    @Override
                                    public void onClickOk() {
                                        // Clears the incomplete-check prefix so the builder can be
                                        // reused for the answer string.
                                        sb.replace(0, sb.length(), "");
                                        for (RiskCheckData data : items) {
                                            if ("last_item".equals(data.title)) {
                                                continue;
                                            }
                                            // Each question becomes "order:answer;". Multi-choice
                                            // picks are comma-joined in the order they were
                                            // clicked, so picks 3 then 1 on question 2 give
                                            // "2:3,1;".
                                            sb.append(data.orderNum).append(":");
                                            if (data.questType == 0) {
                                                sb.append(data.answer);
                                            } else if (data.questType == 1) {
                                                for (int i = 0; i < data.chooses.size(); i++) {
                                                    int ch = data.chooses.get(i);
                                                    if (i == data.chooses.size() - 1) {
                                                        sb.append(ch);
                                                    } else {
                                                        sb.append(ch).append(",");
                                                    }
                                                }
                                            }
                                            sb.append(";");
                                        }
                                        L.d(TAG, "onClick: " + sb.toString());
                                        submitRiskAnswers(sb.toString());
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

            public void bind(RiskCheckData data) {
                currentData = data;
                if (!"last_item".equals(currentData.title)) {// 最后一项是提交按钮
                    List<String> items = data.chooseItem;
                    itemTitleView.setText(data.title);
                    // 创建按钮
                    if (data.questType == 0) {// 单选
                        // A holder builds its radio buttons only once. A later bind reuses the
                        // existing buttons and only refreshes their checked state.
                        if (choiceGroup.getChildCount() <= 0) {
                            for (int i = 0; i < items.size(); i++) {
                                RadioButton button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
                                // The 1-based tag is what the change listener stores, and what the
                                // restore loop below compares with the parsed answer.
                                button.setTag((i + 1));
                                choiceGroup.addView(button);
                                button.setText(items.get(i));
                            }
                        }
                    } else if (data.questType == 1) {// 多选
                        for (int i = 0; i < items.size(); i++) {
                            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, choiceGroup, false);
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Boxes get their tag right after the listener is attached, so
                                    // this guard only matters for a click that arrives before
                                    // tagging.
                                    if (checkBox.getTag() == null) return;
                                    int tag = Integer.valueOf(checkBox.getTag().toString());
                                    if (checkBox.isChecked()) {
                                        data.chooses.add(tag);
                                    } else {
                                        try {
                                            // Passing an Integer removes the option number by
                                            // value. Passing the int directly would call
                                            // remove(index) and drop the wrong entry or throw.
                                            data.chooses.remove(Integer.valueOf(tag));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }
                                }
                            });
                            // The tag is the 1-based option number that is added to chooses and
                            // later written into the submission.
                            checkBox.setTag((i + 1));
                            checkBoxLayout.addView(checkBox);
                            checkBox.setText(items.get(i));
                        }
                    }

                    if (data.questType == 0) {// 单选
                        for (int i = 0; i < items.size(); i++) {
                            RadioButton button = (RadioButton) choiceGroup.getChildAt(i);
                            // An empty answer unchecks every button. Otherwise only the button
                            // whose position matches the stored 1-based answer is checked.
                            if (!TextUtils.isEmpty(data.answer)) {
                                if (Integer.valueOf(data.answer) == i + 1) {
                                    button.setChecked(true);
                                }
                            } else {
                                button.setChecked(false);
                            }
                        }
                    } else if (data.questType == 1) {// 多选
                        // chooses holds 1-based option numbers, so option 3 is the child at index
                        // 2.
                        for (Integer ch : data.chooses) {
                            CheckBox checkBox = (CheckBox) checkBoxLayout.getChildAt(ch - 1);
                            checkBox.setChecked(true);
                        }
                        if (data.chooses.size() == 0) {
                            int childCount = checkBoxLayout.getChildCount() - 1;
                            for (int i = 0; i < childCount; i++) {
                                CheckBox checkBox = (CheckBox) checkBoxLayout.getChildAt(i);
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }

}
