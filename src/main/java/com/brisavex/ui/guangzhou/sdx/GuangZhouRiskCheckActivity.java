/*
 * Shows a risk questionnaire loaded over a trading connection, collects single- and
 * multiple-choice answers, and sends them back. Loading is a chain of three requests, each sent
 * from the reply branch of the one before: requestTitle leads to case 36, which builds the
 * question list; requestQuestions leads to case 37, which attaches the options; requestAnswers
 * leads to case 39, which sets the paper title and creates the adapter. fromWhere decides which
 * account and connection every request uses. The adapter's trailing button row checks that every
 * question is answered, asks for confirmation, turns the answers into text and calls
 * submitAnswers. A case-34 reply opens RiskTestDialog, where the user can retake the test or
 * leave.
 */
package com.brisavex.ui.guangzhou.sdx;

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
 * 广州适当性
 */
public class GuangZhouRiskCheckActivity extends BaseActivity {
    /**
     * The tag comes from RiskCheckActivity's class, so this screen's log lines carry that class's
     * simple name.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();

    private TextView titleView;

    /**
     * Passed unchanged to every request; nothing in this class reassigns it.
     */
    private String protocolIndex = "1";
    /**
     * Filled by case 36 and given options by case 37, then handed to MyAdapter, which appends its
     * sentinel row to this same list object.
     */
    private List<RiskCheckData> riskCheckList = new ArrayList<>();
    RecyclerView recyclerView;
    /**
     * Stays null until a case-39 reply arrives while at least one question is loaded.
     */
    private MyAdapter adapter;
    /**
     * A value of 1 selects the qq account and mTradeqqNet; any other value, including 0 when the
     * extra is missing, selects the gp account and mTradegpNet.
     */
    private int fromWhere;

    /**
     * 重置答案
     */
    private void resetAnswers() {
        // The whole loop sits inside the try block, so a null adapter (no questions were ever
        // loaded) ends the activity instead of crashing it.
        try {
            for (RiskCheckData data : adapter.dataList) {
                data.answer = "";
                // Only multiple-choice rows keep their picks in chooses; a single-choice row's
                // state is held in answer alone.
                if (data.questType == 1) {
                    data.chooses.clear();
                }
            }
            // Rebinding is what clears the widgets: bind sees an empty answer or an empty chooses
            // list and unchecks the buttons.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * 退出并返回结果码
     */
    private void exitWithResult() {
        // 101 means the user left without finishing: the back arrow, the back key and a case-102
        // error all end here, while leaving from the result dialog reports RESULT_OK.
        setResult(101);
        finish();
    }

    /**
     * 显示风险测试弹框
     */
    private void showRiskTestDialog(String msg) {
        RiskTestDialog dialog = RiskTestDialog.newInstance(msg);
        dialog.setCallback(new RiskTestDialog.ButtonClickCallback() {
            @Override
            public void onOk() {
                // OK means retake: the answers are wiped and the same questions stay on screen,
                // with no reload.
                resetAnswers();
                dialog.dismiss();
            }

            @Override
            public void onCancel() {
                dialog.dismiss();
                // Unlike exitWithResult, leaving from the result dialog reports RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog.show(getFragmentManager(), "");
    }

    /**
     * 提交答案
     */
    private void submitAnswers(String answers) {
        // answers is the text built by the submit button, for example "1:2;2:3,1;", and is sent in
        // accRiskLevel together with protocolIndex and the chosen account's ZJZH and PassWord.
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answers;
        // Both branches send through TradeNetProcess.sendSdxQueryC; only the connection and the
        // account differ.
        if (fromWhere == 1) {
            // The handler is set before sending so the reply reaches this activity's
            // onReceiveMessage.
            app.mTradeqqNet.setHandler(this.mainHandler);
            AccountInfo.BasicInfo bi = app.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = bi.ZJZH;
            sdxInfo.tradePwd = bi.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradeqqNet, sdxInfo);
        } else {
            app.mTradegpNet.setHandler(this.mainHandler);
            AccountInfo.BasicInfo bi = app.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = bi.ZJZH;
            sdxInfo.tradePwd = bi.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradegpNet, sdxInfo);
        }
    }

    /**
     * First step of the load chain. The qq branch calls sendSdxQuery36 and the other branch calls
     * querySdxFlow. When the connection is null, nothing is sent and the list stays empty.
     */
    private void requestTitle(String protocolIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo bi = app.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = bi.ZJZH;
            sdxInfo.tradePwd = bi.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(this.mainHandler);
                app.mTradeqqNet.sendSdxQuery36(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo bi = app.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = bi.ZJZH;
            sdxInfo.tradePwd = bi.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }

    /**
     * Second step, started by case 36 once riskCheckList holds the questions; case 37 then adds
     * each option to its question and calls requestAnswers.
     */
    private void requestQuestions(String protocolIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo bi = app.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = bi.ZJZH;
            sdxInfo.tradePwd = bi.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(this.mainHandler);
                app.mTradeqqNet.sendSdxQuery37(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo bi = app.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = bi.ZJZH;
            sdxInfo.tradePwd = bi.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * Third step, started by case 37; case 39 reads the paper title and only then creates the
     * adapter, so the list appears only after all three replies have arrived.
     */
    private void requestAnswers(String protocolIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo bi = app.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = bi.ZJZH;
            sdxInfo.tradePwd = bi.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(this.mainHandler);
                app.mTradeqqNet.sendSdxQuery39(sdxInfo);
            }
        } else {
            AccountInfo.BasicInfo bi = app.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = bi.ZJZH;
            sdxInfo.tradePwd = bi.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(this.mainHandler);
                app.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        exitWithResult();
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initData() {
        // The back arrow behaves the same as the back key and returns 101.
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitWithResult();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps no spare question rows (view type 0) in the shared pool, so the pool never hands
        // one question's row to another question. bind builds radio buttons only when the group is
        // empty, so a row reused that way would keep the previous question's options.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        titleView = findViewById(R.id.tv_title);

        // With no extras nothing is requested and the screen stays blank.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                fromWhere = bundle.getInt("from_where");
                // Starts the three-request load chain, always with protocolIndex "1".
                requestTitle(protocolIndex);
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
    protected void initView() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 102:
                // Only a String payload is shown, after which the screen closes with 101; payloads
                // of any other type leave the screen as it is.
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    exitWithResult();
                }
                break;

            case 100:
                switch (msg.arg1) {
                    case 34:
                        // The reply's string field 559 becomes the dialog text; the dialog lets
                        // the user retake the test (answers reset) or leave with RESULT_OK.
                        MDBFNew mdbf34 = (MDBFNew) msg.obj;
                        String errorMsg34 = mdbf34.getString(559);
                        showRiskTestDialog(errorMsg34);
                        break;

                    case 36:
                        L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew mdbf36 = (MDBFNew) msg.obj;
                        // Cleared first so that a repeated reply replaces the question list
                        // instead of appending to it.
                        riskCheckList.clear();
                        int size36 = mdbf36.getRecordCount();
                        for (int i = 0; i < size36; i++) {
                            mdbf36.seek(i);
                            int questNo = mdbf36.getInt(682);
                            String questCont = mdbf36.getString(685);
                            int questType = mdbf36.getInt(683);
                            RiskCheckData riskCheckData = new RiskCheckData();
                            riskCheckData.questNo = questNo;
                            // orderNum is the 1-based display position, not questNo. It prefixes
                            // the title ("3、…"), names unanswered questions in the warning toast
                            // and keys each answer in the submitted text; questNo is used only to
                            // match option records in case 37.
                            riskCheckData.orderNum = (i + 1);
                            riskCheckData.questType = questType;
                            riskCheckData.title = riskCheckData.orderNum + "、" + questCont;
                            riskCheckList.add(riskCheckData);
                        }
                        requestQuestions(protocolIndex);
                        break;

                    case 37:
                        L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew mdbf37 = (MDBFNew) msg.obj;
                        int size37 = mdbf37.getRecordCount();
                        for (int i = 0; i < size37; i++) {
                            mdbf37.seek(i);
                            // Each record is one option and is appended in record order; its
                            // 1-based position later becomes the answer number, so the second
                            // option of a question is answer "2". A record whose question number
                            // matches no loaded question is dropped.
                            String chooseChoice = mdbf37.getString(687);
                            int questNo = mdbf37.getInt(682);
                            RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, riskCheckList);
                            if (data != null) {
                                data.chooseItem.add(chooseChoice);
                            }
                        }
                        requestAnswers(protocolIndex);
                        break;

                    case 39:
                        L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew mdbf39 = (MDBFNew) msg.obj;
                        String title = mdbf39.getString(693);
                        titleView.setText(title);
                        // With no questions the adapter is never created; only the title shows,
                        // and resetAnswers would take its finish path.
                        if (riskCheckList != null && riskCheckList.size() > 0) {
                            adapter = new MyAdapter(this, riskCheckList);
                            recyclerView.setAdapter(adapter);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 风险测试的适配器
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /**
         * The same list object as riskCheckList, including the sentinel appended below.
         */
        private List<RiskCheckData> dataList;

        /**
         * The sentinel, titled "last_item", becomes the submit-button row. getItemViewType finds
         * it by its last position; the loops in the click handlers skip it by its title.
         */
        public MyAdapter(Context context, List<RiskCheckData> list) {
            dataList = list;
            RiskCheckData data = new RiskCheckData();
            data.title = "last_item";
            dataList.add(data);
        }

        @Override
        public int getItemCount() {
            return dataList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bind(dataList.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) { //问题
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {  //按钮
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The last position gives type 1 (button row) and every other position gives type 0
            // (question); with three questions, position 3 is the button.
            if (position == dataList.size() - 1) {
                return 1;
            } else {
                return 0;
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView, dividerView;
            private RadioGroup radioGroup;
            private LinearLayout multipleChooseLayout;
            private RiskCheckData data;
            private LayoutInflater inflater = getLayoutInflater();

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                // Looked up for both row types; bind makes it visible only on question rows.
                dividerView = itemView.findViewById(R.id.tv_last_divide);
                if (viewType == 0) { //问题
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    multipleChooseLayout = itemView.findViewById(R.id.line_multiple_choose);
                    /**
                     * 单选时更改答案
                     */
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // data is the item set by the latest bind; before the first bind it is
                            // null and changes are ignored. The checked button's tag (its 1-based
                            // option number) is stored as text, so picking the second option gives
                            // "2".
                            if (data != null) {
                                RadioButton radioButton = group.findViewById(checkedId);
                                data.answer = String.valueOf(radioButton.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + data.answer);
                            }
                        }
                    });
                } else { //按钮
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Scans every row and collects the orderNum of each unanswered one,
                            // skipping the sentinel by its title. A single-choice row counts as
                            // answered when answer is not empty, a multiple-choice row when
                            // chooses has an entry; rows of any other questType are not checked.
                            boolean isAllChecked = true;
                            StringBuilder sb = new StringBuilder();
                            sb.append("您还有第");
                            for (RiskCheckData data : MyAdapter.this.dataList) {
                                int questType = data.questType;
                                if (questType == 0) { //单选
                                    String answer = data.answer;
                                    if (TextUtils.isEmpty(answer) && !"last_item".equals(data.title)) {
                                        sb.append(data.orderNum);
                                        sb.append(",");
                                        isAllChecked = false;
                                    }
                                } else if (questType == 1) { //多选
                                    if (!"last_item".equals(data.title) && data.chooses.size() <= 0) {
                                        sb.append(data.orderNum);
                                        sb.append(",");
                                        isAllChecked = false;
                                    }
                                }
                            }
                            if (!isAllChecked) {
                                // Removes the trailing comma: with questions 3 and 5 missing,
                                // "您还有第3,5," becomes "您还有第3,5题没有做完.".
                                sb.deleteCharAt(sb.length() - 1);
                                sb.append("题没有做完.");
                                Toast.makeText(GuangZhouRiskCheckActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            //询问
                            try {
                                DialogUtils dialog = new DialogUtils(GuangZhouRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                                dialog.setonClick(new IClickCallBack() {
                                    @Override
                                    public void onClickOk() {
                                        //组装数据
                                        sb.replace(0, sb.length(), "");
                                        // sb is reused: it is emptied and then given one
                                        // "orderNum:answer;" part per question. A single-choice
                                        // row adds its answer, a multiple-choice row adds its
                                        // chooses in the order they were ticked. With question 1
                                        // set to option 2 and question 2 ticked 3 then 1, the text
                                        // is "1:2;2:3,1;".
                                        for (RiskCheckData data : MyAdapter.this.dataList) {
                                            if ("last_item".equals(data.title)) {
                                                continue;
                                            }
                                            sb.append(data.orderNum);
                                            sb.append(":");
                                            if (data.questType == 0) {
                                                sb.append(data.answer);
                                            } else if (data.questType == 1) {
                                                for (int i = 0; i < data.chooses.size(); i++) {
                                                    int chooseItem = data.chooses.get(i);
                                                    // The last pick gets no trailing comma, so the
                                                    // separator only goes between picks.
                                                    if (i == data.chooses.size() - 1) {
                                                        sb.append(chooseItem);
                                                    } else {
                                                        sb.append(chooseItem);
                                                        sb.append(",");
                                                    }
                                                }
                                            }
                                            sb.append(";");
                                        }
                                        L.d(TAG, "onClick: " + sb.toString());
                                        //提交答案
                                        submitAnswers(sb.toString());
                                    }

                                    @Override
                                    public void onClickCancel() {
                                    }
                                });
                                // Nothing is sent until the user presses OK in this confirmation
                                // dialog.
                                dialog.show();
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    });

                }
            }

            /**
             * For the sentinel row only the reference is stored; its widgets are left untouched.
             */
            public void bind(final RiskCheckData data) {
                this.data = data;
                if (!"last_item".equals(data.title)) {
                    dividerView.setVisibility(View.VISIBLE);
                    List<String> chooseItem = data.chooseItem;
                    titleView.setText(data.title);
                    if (data.questType == 0) { //单选
                        // Radio buttons are built once per holder, when the group is still empty,
                        // which relies on the pool setting in initData. Their tags are the 1-based
                        // option numbers.
                        if (radioGroup.getChildCount() <= 0) {
                            for (int i = 0; i < chooseItem.size(); i++) {
                                RadioButton button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                                button.setTag(i + 1);
                                radioGroup.addView(button);
                                button.setText(chooseItem.get(i));
                            }
                        }
                    } else if (data.questType == 1) { //多选
                        // Check boxes are rebuilt on every bind. The click listener reads the tag,
                        // which is set just below, adds the number when ticked and removes it when
                        // unticked.
                        multipleChooseLayout.removeAllViews();
                        for (int i = 0; i < chooseItem.size(); i++) {
                            // radioGroup is used only as the parent for layout parameters; with
                            // attachToRoot false, each box is added to multipleChooseLayout
                            // instead.
                            CheckBox button = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (button.getTag() == null) {
                                        return;
                                    }
                                    int num = Integer.valueOf(button.getTag().toString());
                                    if (button.isChecked()) {
                                        data.chooses.add(num);
                                    } else {
                                        try {
                                            // Integer.valueOf makes this call remove(Object),
                                            // which drops the value num; remove(int) would remove
                                            // the element at that index instead.
                                            data.chooses.remove(Integer.valueOf(num));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }
                                }
                            });
                            button.setTag(i + 1);
                            multipleChooseLayout.addView(button);
                            button.setText(chooseItem.get(i));
                        }

                    }
                    /**
                     * 恢复数据
                     */
                    if (data.questType == 0) { //单选
                        // Restores the single-choice state: an answer of "2" checks the second
                        // button, and an empty answer unchecks every button.
                        for (int i = 0; i < chooseItem.size(); i++) {
                            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(data.answer)) { //恢复已选答案
                                if (Integer.valueOf(data.answer) == (i + 1)) {
                                    button.setChecked(true);
                                }
                            } else {
                                button.setChecked(false); //恢复默认数据
                            }
                        }
                    } else if (data.questType == 1) { //多选
                        for (Integer chooseNo : data.chooses) {
                            // chooses holds 1-based numbers, so number 3 ticks the child at index
                            // 2.
                            CheckBox childAt = (CheckBox) multipleChooseLayout.getChildAt(chooseNo - 1);
                            childAt.setChecked(true);
                        }
                        // With nothing picked, every box is unchecked explicitly; this is the
                        // state resetAnswers leaves behind.
                        if (data.chooses.size() == 0) {
                            int childCount = multipleChooseLayout.getChildCount();
                            for (int i = 0; i < childCount; i++) {
                                CheckBox childView = (CheckBox) multipleChooseLayout.getChildAt(i);
                                childView.setChecked(false);
                            }
                        }
                    }
                }
            }
        }

    }

}
