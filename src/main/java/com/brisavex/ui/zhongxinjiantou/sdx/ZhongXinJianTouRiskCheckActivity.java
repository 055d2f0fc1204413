/*
 * Runs a risk-assessment questionnaire over one of two trading connections, chosen by the
 * from_where extra: 1 uses the qq connection and account, and any other value uses the gp ones.
 * Loading is a chain of replies handled in onReceiveMessage. The question request (reply 36) fills
 * questList, the options request (reply 37) attaches option text to each question, and the paper
 * request (reply 39) sets the title and builds the adapter. The adapter shows one row per question
 * plus a final submit row, which checks that every question is answered, builds an answer string
 * and sends it. The result reply (34) opens a dialog with the conclusion, while the row listeners
 * write answers into the shared RiskCheckData objects that resetAnswers clears.
 */
package com.brisavex.ui.zhongxinjiantou.sdx;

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

public class ZhongXinJianTouRiskCheckActivity extends BaseActivity {
    private static final String TAG = RiskCheckActivity.class.getSimpleName();

    /**
     * Sent with every request of this screen and never reassigned here, so all four requests carry
     * "1".
     */
    private String protocolIndex = "1";
    /**
     * Read from the from_where extra, where 1 selects the qq connection and account and anything
     * else the gp ones. Bundle.getInt gives 0 when the key is absent, which takes the gp path.
     */
    private int fromWhere;
    private TextView titleView;
    /**
     * Stays null until the paper reply (39) arrives with at least one question loaded.
     */
    private MyAdapter adapter;
    RecyclerView recyclerView;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToCaller();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The pool keeps no view-type-0 holders, so a question row whose radio group was filled
        // for one question is not handed from the pool to another question.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        titleView = findViewById(R.id.tv_title);
        // Without extras no request is sent, so the screen stays empty until the user goes back.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                this.fromWhere = bundle.getInt("from_where");
                requestQuestionPaper(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    /**
     * Clears single-choice answers and multi-choice selections, then rebinds every row so the
     * checks are cleared as well. If adapter is still null, the loop throws and the catch closes
     * the screen.
     */
    private void resetAnswers(){
        try {
            for (RiskCheckData datum : adapter.items) {
                datum.answer = "";
                if(datum.questType == 1){
                    datum.chooses.clear();
                }
            }
            adapter.notifyDataSetChanged();
        }catch (Exception e){
            finish();
        }
    }
    /**
     * Shared by the title-bar arrow, the system back key and server errors. It reports 101, unlike
     * the RESULT_OK set when the result dialog is cancelled.
     */
    private void returnToCaller(){
        setResult(101);
        finish();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:// 数据返回
                int action = msg.arg1;
                // Reply to submitRiskAnswer, where field 559 carries the conclusion text shown in
                // the dialog.
                if (action == 34) {//提交结果
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String conclusion = mdbfNew.getString(559);
                    showRiskTestDialog(conclusion);
                } else if (action == 36) {//查风险测试题
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Cleared first so that a repeated reply does not duplicate the questions.
                    questList.clear();
                    for (int i = 0; i < mdbfNew.getRecordCount(); i++) {
                        mdbfNew.seek(i);
                        int questNum = mdbfNew.getInt(682);// 题目号
                        String title = mdbfNew.getString(685);
                        int questType = mdbfNew.getInt(683);// 题目类别(0,1)
                        RiskCheckData riskCheckData = new RiskCheckData();
                        riskCheckData.questNo = questNum;
                        // orderNum is the 1-based display position, kept separate from the
                        // server's question number. For example, the third record gets orderNum 3
                        // and a title of "3、" followed by its text.
                        riskCheckData.orderNum = i + 1;
                        riskCheckData.questType = questType;
                        riskCheckData.title = riskCheckData.orderNum+"、"+title;

                        questList.add(riskCheckData);
                    }
                    // Options are requested only after the questions exist, because reply 37
                    // attaches options to entries already in questList.
                    requestQuestionOptions(protocolIndex);
                } else if (action == 39) {//查询当前问卷
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String name = mdbfNew.getString(693);// 名称
                    titleView.setText(name);
                    // Creating the adapter here, at the end of the chain, means every question
                    // already has its option list when rows bind. With no questions, only the
                    // title is shown.
                    if (questList != null && questList.size() > 0) {
                        // The adapter keeps questList itself rather than a copy, and appends its
                        // submit-row sentinel to it.
                        adapter = new MyAdapter(ZhongXinJianTouRiskCheckActivity.this, questList);
                        recyclerView.setAdapter(adapter);
                    }
                } else if (action == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // Each record is one option, appended to the question with the same number in
                    // record order. That order sets the option numbering 1, 2, 3 that bind uses as
                    // tags.
                    for (int i = 0; i < mdbfNew.getRecordCount(); i++) {
                        mdbfNew.seek(i);
                        String chooseItem = mdbfNew.getString(687);
                        int questNum = mdbfNew.getInt(682);// 题目号
                        // Records whose question number matches no loaded question come back null
                        // and are skipped.
                        RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(questNum, questList);
                        if (null != riskCheckData) {
                            riskCheckData.chooseItem.add(chooseItem);
                        }
                    }
                    requestAnswerDetails(protocolIndex);
                }
                break;
            // Only String errors are shown; after the toast the screen closes with code 101.
            case 102:// 错误信息
                Object error = msg.obj;
                if (error instanceof String) {
                    Toast.makeText(ZhongXinJianTouRiskCheckActivity.this, error.toString(), Toast.LENGTH_SHORT).show();
                    returnToCaller();
                }
                break;
        }
    }

    /**
     * onOk clears all answers so the test can be taken again, while onCancel closes the screen
     * with RESULT_OK.
     */
    private void showRiskTestDialog(String content) {
        final RiskTestDialog dialog = RiskTestDialog.newInstance(content);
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
     * Questions in server order, filled by reply 36, plus the sentinel the adapter appends at the
     * end.
     */
    private List<RiskCheckData> questList = new ArrayList<>();

    //提交风险测试题答案
    private void submitRiskAnswer(String sunmitsortresult) {
        // The answer string, such as "1:2;2:1,3;", travels in accRiskLevel together with the
        // account number and password of the selected account.
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = this.protocolIndex;
        info.accRiskLevel = sunmitsortresult;
        if (fromWhere == 1) {
            // The handler is set before sending so the reply reaches onReceiveMessage here.
            app.mTradeqqNet.setHandler(mainHandler);
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradeqqNet,info);
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradegpNet,info);
        }
    }



    //取试题信息
    private void requestQuestionPaper(String index) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = index;
        // Both paths send the same SdxInfo fields; only the connection, the account and the send
        // method differ.
        if (fromWhere == 1) {
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app == null || null == app.mTradeqqNet) {
                return;
            }
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery36(info);
        } else {
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app == null || null == app.mTradegpNet) {
                return;
            }
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxFlow(info);
        }
    }

    //取试题供选择答案(试题选择项)
    private void requestQuestionOptions(String protocolIndex) {
        // Second request of the loading chain; its reply (37) fills each question's chooseItem
        // list.
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app == null || null == app.mTradeqqNet) {
                return;
            }
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery37(info);
        } else {
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app == null || null == app.mTradegpNet) {
                return;
            }
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxOther(info);
        }
    }

    //取试卷信息
    private void requestAnswerDetails(String protocolIndex) {
        // Last request of the loading chain; its reply (39) carries the paper name and triggers
        // creation of the adapter.
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app == null || null == app.mTradeqqNet) {
                return;
            }
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendSdxQuery39(info);
        } else {
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app == null || null == app.mTradegpNet) {
                return;
            }
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.querySdxDetail(info);
        }
    }

    /**
     * The system back key reports the same code as the title-bar arrow.
     */
    @Override
    public void onBackPressed() {
        returnToCaller();
    }

    /**
     * Binds questions as rows and a trailing submit row, reading and writing answers directly on
     * the RiskCheckData items.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{
        private List<RiskCheckData> items ;

        public MyAdapter(Context context,List<RiskCheckData> items) {
            this.items = items;
            // The sentinel is recognised everywhere by its title "last_item", and it always ends
            // up as the last item.
            RiskCheckData lastData = new RiskCheckData();
            lastData.title = "last_item";
            this.items.add(lastData);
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
            if(viewType == 0){
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item,parent,false),viewType);
            }
            return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item,parent,false),viewType);
        }
        @Override
        public int getItemViewType(int position) {
            // Only the final position is the submit row. For example, 5 questions plus the
            // sentinel give 6 items, where positions 0 to 4 are type 0 and position 5 is type 1.
            if(position != items.size()-1) {
                return 0;
            }
            return 1;
        }
        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private TextView lastDivider;
            private RadioGroup radioGroup;
            private LayoutInflater inflater = getLayoutInflater();
            private LinearLayout multipleChooseLayout;
            /**
             * lastDivider is looked up in both layouts. The title, radio group and multi-choice
             * views are found only for question rows, so they stay null in the submit row.
             */
            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                lastDivider = itemView.findViewById(R.id.tv_last_divide);
                if(viewType == 0){
                    titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    multipleChooseLayout = itemView.findViewById(R.id.line_multiple_choose);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Guards against check changes that arrive before any item has been
                            // bound to this holder.
                            if (data == null) {
                                return;
                            }
                            RadioButton button = group.findViewById(checkedId);
                            // The tag is the 1-based option number set in bind, so answer becomes
                            // "1", "2" and so on.
                            data.answer = String.valueOf(button.getTag());
                            L.d(TAG, "onCheckedChanged: answer = " + data.answer);
                        }
                    });
                }else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A single-choice question counts as unanswered when its answer is
                            // empty, and a multi-choice question when it has no choices; each gap
                            // adds its orderNum and a comma to the message.
                            boolean flag = true;
                            StringBuilder sb = new StringBuilder();
                            sb.append("您还有第");
                            for(RiskCheckData c : items){
                                if(c.questType == 0){
                                    // The sentinel is skipped by title, so the submit row is never
                                    // reported as an unanswered question.
                                    if(TextUtils.isEmpty(c.answer) && !"last_item".equals(c.title)){
                                        sb.append(c.orderNum);
                                        sb.append(",");
                                        flag = false;
                                    }
                                }else if(c.questType ==1){
                                    if(!"last_item".equals(c.title) && c.chooses.size() <= 0){
                                        sb.append(c.orderNum);
                                        sb.append(",");
                                        flag = false;
                                    }
                                }
                            }
                            if(flag) {
                                try {
                                    DialogUtils dialog = new DialogUtils(ZhongXinJianTouRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                                    dialog.setonClick(new IClickCallBack() {
                                        @Override
                                        public void onClickOk() {
                                            // sb still holds only the message prefix here, so it
                                            // is emptied and reused to build the submission.
                                            StringBuilder answers = sb;
                                            answers.replace(0, answers.length(), "");
                                            for (RiskCheckData datum : items) {
                                                if (!"last_item".equals(datum.title)) {
                                                    answers.append(datum.orderNum);
                                                    answers.append(":");
                                                    // Each question adds "orderNum:answer;", where a
                                                    // single-choice answer is one option number.
                                                    if (datum.questType == 0) {
                                                        answers.append(datum.answer);
                                                    } else if (datum.questType == 1) {
                                                        // Multi-choice options are joined by commas in the
                                                        // order they were ticked, since chooses keeps click
                                                        // order. For example, ticking 3 then 1 gives
                                                        // "2:3,1;".
                                                        for (int i = 0; i < datum.chooses.size(); i++) {
                                                            int choice = datum.chooses.get(i);
                                                            if (i == datum.chooses.size() - 1) {
                                                                answers.append(choice);
                                                            } else {
                                                                answers.append(choice);
                                                                answers.append(",");
                                                            }
                                                        }
                                                    }
                                                    answers.append(";");
                                                }
                                            }
                                            L.d(TAG, "onClick: " + answers.toString());
                                            submitRiskAnswer(answers.toString());
                                        }

                                        @Override
                                        public void onClickCancel() {

                                        }
                                    });
                                    dialog.show();
                                }catch (Exception e){
                                    L.e(e.getMessage());
                                }
                            }else{
                                // Drops the trailing comma. For example, gaps at questions 2 and 5
                                // give "您还有第2,5题没有做完."
                                sb.deleteCharAt(sb.length()-1);
                                sb.append("题没有做完.");
                                Toast.makeText(ZhongXinJianTouRiskCheckActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
            private RiskCheckData data;
            public void bind(RiskCheckData c){
                this.data = c;
                // The sentinel has no question views, so binding it does nothing.
                if(!"last_item".equals(data.title)) {
                    lastDivider.setVisibility(View.VISIBLE);
                    final List<String> chooseItem = c.chooseItem;
                    titleView.setText(c.title);
                    if (c.questType == 0) {
                        // Radio buttons are added only while the group is empty, so rebinding the
                        // same holder does not duplicate them.
                        if (radioGroup.getChildCount() <= 0) {
                            for (int i = 0; i < chooseItem.size(); i++) {
                                RadioButton button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                                // Tags are 1-based option numbers, matching both the answer
                                // strings and the numbers in chooses.
                                button.setTag(i + 1);
                                radioGroup.addView(button);
                                button.setText(chooseItem.get(i));
                            }
                        }
                    } else if (c.questType == 1) {
                        for (int i = 0; i < chooseItem.size(); i++) {
                            final CheckBox b = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The tag is set right after the listener is attached, so this
                                    // only skips clicks arriving before then.
                                    if (b.getTag() == null) {
                                        return;
                                    }
                                    int tag = Integer.valueOf(b.getTag().toString());
                                    if (b.isChecked()) {
                                        c.chooses.add(tag);
                                    } else {
                                        try {
                                            // Boxing with Integer.valueOf makes this
                                            // List.remove(Object), which removes the option number
                                            // itself rather than the element at that index.
                                            c.chooses.remove(Integer.valueOf(tag));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }
                                }
                            });
                            b.setTag(i + 1);
                            multipleChooseLayout.addView(b);
                            b.setText(chooseItem.get(i));
                        }
                    }

                    if (c.questType == 0) {
                        // Restores the selection from answer, so answer "3" checks child 2. An
                        // empty answer unchecks every button, as after resetAnswers.
                        for (int i = 0; i < chooseItem.size(); i++) {
                            RadioButton childAt = (RadioButton) radioGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(c.answer)) {
                                int anInt = Integer.valueOf(c.answer);
                                if (anInt == i + 1) {
                                    childAt.setChecked(true);
                                }
                            } else {
                                childAt.setChecked(false);
                            }
                        }
                    } else if (c.questType == 1) {
                        // Each chosen option number t checks the box at index t-1, following the
                        // 1-based tags set above.
                        for (Integer i : c.chooses) {
                            ((CheckBox) multipleChooseLayout.getChildAt(i - 1)).setChecked(true);
                        }
                        if (c.chooses.size() == 0) {
                            int i = multipleChooseLayout.getChildCount() - 1;
                            for (int i1 = 0; i1 < i; i1++) {
                                ((CheckBox) multipleChooseLayout.getChildAt(i1)).setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }
}
