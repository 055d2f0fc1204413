/*
 * Runs a risk-assessment questionnaire screen whose data arrives in a chain of trade-network
 * requests, each started from the handler of the previous reply. initView asks for the question
 * list (reply arg1 36); that reply asks for the option texts (arg1 37), which then asks for the
 * paper title (arg1 39), and only then is the adapter built. The submit row packs the answers into
 * a string and sends it (arg1 34), whose reply feeds a result dialog. Confirming that dialog sends
 * the same string again (arg1 6), and its reply shows a final dialog that returns RESULT_OK. The
 * extra from_where picks, for every request, either the qq account and net object (value 1) or the
 * gp ones (any other value).
 */
package com.brisavex.ui.datong.sdx;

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
import com.sellalia.common.bean.AccountInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeGpNet;
import com.sellalia.common.net.TradeQqNet;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class DaTongRiskCheckActivity extends BaseActivity {
    private static final String TAG = DaTongRiskCheckActivity.class.getSimpleName();

    /**
     * Sent as ProtocalIndex with every request; the chained handlers pass this field on, so all
     * steps use the same index.
     */
    private String protocolIndex = "1";
    RecyclerView recyclerView;
    private TextView titleView;
    private MyAdapter adapter;

    /**
     * dataUrl, dialogButtonText and dialogContent are filled from the arg1 34 reply and read later
     * by showResultDialog and showRiskLevelTable.
     */
    private String dataUrl;
    private String dialogButtonText;
    private String dialogContent;

    private int fromWhere;
    /**
     * The answer string last submitted, kept so that the result dialog's confirm button can resend
     * it unchanged through confirmRiskLevel.
     */
    private String riskLevel;

    /**
     * Built by the arg1 36 reply, given option texts by the arg1 37 reply, then handed to
     * MyAdapter, which appends its sentinel row to this same list.
     */
    private List<RiskCheckData> questions = new ArrayList<>();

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
        ((TextView) findViewById(R.id.tv_back)).setText("");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps no recycled type-0 holders, so a holder whose RadioGroup was filled with one
        // question's options is not handed to another question through the pool; bind only adds
        // radio buttons when the group is empty.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        titleView = findViewById(R.id.tv_title);

        // Without extras no request is sent and the list stays empty; Bundle.getInt gives 0 for a
        // missing key, which selects the gp branch.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                fromWhere = extras.getInt("from_where");
                requestRiskInfo(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initParams() {

    }

    // 显示风险等级对照表
    private void showRiskLevelTable() {
        Bundle args = new Bundle();
        args.putString("dialog_title", "风险等级对照表");
        args.putString("data_url", dataUrl);
        // Button spec in the same form as the server-supplied dialogButtonText, whose item values
        // 5, 4 and 99 showResultDialog dispatches on.
        args.putString("dialog_button", "5,确认|");

        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    // Confirming the comparison table goes back to the result dialog, so the user
                    // can still choose confirm or redo.
                    showResultDialog();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    // 测评结果提示框，按钮: 5 确认, 4 重做, 99 查看对照表
    private void showResultDialog() {
        Bundle args = new Bundle();
        args.putString("dialog_title", "提示");
        args.putString("dialog_button", dialogButtonText);
        args.putString("dialog_content", dialogContent);

        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    // The dialog closes before the action runs; 5 resends riskLevel, 4 clears the
                    // answers in place, 99 opens the table, and any other value just closes.
                    dialog.dismiss();
                    if ("5".equals(item.value)) {
                        confirmRiskLevel(riskLevel);
                    } else if ("4".equals(item.value)) {
                        resetAnswers();
                    } else if ("99".equals(item.value)) {
                        showRiskLevelTable();
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /*
         重做试题
     */
    private void resetAnswers() {
        // Any exception here, including a null adapter, closes the screen instead of leaving
        // answers half cleared.
        try {
            for (RiskCheckData checkData : adapter.items) {
                // Every row has its single-choice answer cleared, the sentinel row included; only
                // multiple-choice rows also lose their ticked list.
                checkData.answer = "";
                if (checkData.questType == 1) { // 多选
                    checkData.chooses.clear();
                }
            }
            // Rebinding runs the restore step in bind, which unchecks radio buttons with an empty
            // answer and check boxes with an empty list.
            adapter.notifyDataSetChanged(); // 刷新
        } catch (Exception e) {
            finish();
        }
    }
    /*
        完成提示
     */
    private void showFinishDialog(String content) {
        Bundle args = new Bundle();
        args.putString("dialog_title", "提示");
        args.putString("dialog_content", content);
        args.putString("dialog_button", "5,确认|");

        SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(args);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    // The result is set before finish so the calling screen receives RESULT_OK
                    // once the level has been confirmed.
                    setResult(RESULT_OK);
                    dialog.dismiss();
                    finish();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * First request of the chain; its reply is handled as arg1 36 in onReceiveMessage, which
     * builds the question list.
     */
    private void requestRiskInfo(String protocalIndex) {
        QlMobileApp mainApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocalIndex;

        // fromWhere 1 uses the qq account and mTradeqqNet; any other value uses the gp account and
        // mTradegpNet.
        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mainApp.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradeqqNet != null) {
                // setHandler is called before every send, not once, because the net object belongs
                // to the shared QlMobileApp instance rather than to this screen.
                mainApp.mTradeqqNet.setHandler(mainHandler);
                mainApp.mTradeqqNet.sendSdxQuery36(info);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mainApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradegpNet != null) {
                mainApp.mTradegpNet.setHandler(mainHandler);
                mainApp.mTradegpNet.querySdxFlow(info);
            }
        }
    }

    /**
     * Second step, called from the arg1 36 handler after the questions exist; its reply (arg1 37)
     * adds option texts to them.
     */
    private void requestQuestions(String protocalIndex) {
        QlMobileApp mainApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocalIndex;

        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mainApp.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradeqqNet != null) {
                mainApp.mTradeqqNet.setHandler(mainHandler);
                mainApp.mTradeqqNet.sendSdxQuery37(info);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mainApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradegpNet != null) {
                mainApp.mTradegpNet.setHandler(mainHandler);
                mainApp.mTradegpNet.querySdxOther(info);
            }
        }
    }

    /**
     * Third step, called from the arg1 37 handler; its reply (arg1 39) sets the title and builds
     * the list.
     */
    private void requestAnswers(String protocalIndex) {
        QlMobileApp mainApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocalIndex;

        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mainApp.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradeqqNet != null) {
                mainApp.mTradeqqNet.setHandler(mainHandler);
                mainApp.mTradeqqNet.sendSdxQuery39(info);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mainApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradegpNet != null) {
                mainApp.mTradegpNet.setHandler(mainHandler);
                mainApp.mTradegpNet.querySdxDetail(info);
            }
        }
    }


    /**
     * 提交试题答案
     */
    private void submitAnswers(String answers) {
        // Sends the packed answer string as accRiskLevel; the reply with arg1 34 opens the result
        // dialog.
        QlMobileApp mainApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        info.accRiskLevel = answers;
        // Kept so the confirm button of the result dialog can send the same string again.
        riskLevel = answers;

        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mainApp.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradeqqNet != null) {
                mainApp.mTradeqqNet.setHandler(mainHandler);
                mainApp.mTradeqqNet.sendSdxQueryAlt34(info);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mainApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradegpNet != null) {
                mainApp.mTradegpNet.setHandler(mainHandler);
                mainApp.mTradegpNet.querySdxSummary(info);
            }
        }
    }

    /**
     * 提交回答试题后的风险等级
     */
    private void confirmRiskLevel(String answers) {
        // Sends the answer string again through a different request; the arg1 6 reply shows the
        // finish dialog.
        QlMobileApp mainApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        info.accRiskLevel = answers;

        if (fromWhere == 1) {
            AccountInfo.BasicInfo basicInfo = mainApp.qqAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradeqqNet != null) {
                mainApp.mTradeqqNet.setHandler(mainHandler);
                mainApp.mTradeqqNet.sendSdxQuery6(info);
            }
        } else {
            AccountInfo.BasicInfo basicInfo = mainApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;

            if (mainApp != null && mainApp.mTradegpNet != null) {
                mainApp.mTradegpNet.setHandler(mainHandler);
                mainApp.mTradegpNet.querySdxInfo(info);
            }
        }
    }

    @Override
    public void onReceiveMessage(Message message) {
        // Replies come as what 100 with the request kind in arg1; what 102 carries a message text.
        switch (message.what) {
            case 100:
                // 风险等级更新完成
                if (message.arg1 == 6) {
                    dismissProgressDialog();
                    MDBFNew mdbfNew = (MDBFNew) message.obj;
                    // Field 559 is also read as the result dialog's content in the arg1 34 branch.
                    String content = mdbfNew.getString(559);
                    showFinishDialog(content);
                }
                // 测评结果，弹出提示框
                if (message.arg1 == 34) {
                    MDBFNew mdbfNew = (MDBFNew) message.obj;
                    dialogContent = mdbfNew.getString(559); // 内容
                    dialogButtonText = mdbfNew.getString(1855); // 按钮文案
                    dataUrl = mdbfNew.getString(2054); // 表格地址
                    // An empty table field falls back to a fixed page address, so the table dialog
                    // always gets a URL.
                    dataUrl = TextUtils.isEmpty(dataUrl) ? "http://download.broker.example/qnx/pcfxcpdzb.html" : dataUrl;
                    showResultDialog();
                }
                // 试题信息
                else if (message.arg1 == 36) {
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbfNew = (MDBFNew) message.obj;
                    // Cleared first so a repeated reply does not double the list; orderNum is the
                    // 1-based display position, while questNo keeps the server id used to match
                    // options in the arg1 37 reply.
                    questions.clear();
                    int recordCount = mdbfNew.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        mdbfNew.seek(i);
                        int id = mdbfNew.getInt(682);
                        String title = mdbfNew.getString(685);
                        int type = mdbfNew.getInt(683);
                        RiskCheckData data = new RiskCheckData();
                        data.questNo = id;
                        data.orderNum = i + 1;
                        data.questType = type;
                        // The title shown is the position plus the server text, e.g. record 2
                        // titled "X" becomes "3、X".
                        data.title = data.orderNum + "、" + title;
                        questions.add(data);
                    }
                    requestQuestions(protocolIndex);
                }
                // 取答案信息
                else if (message.arg1 == 37) {
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");

                    MDBFNew mdbfNew = (MDBFNew) message.obj;
                    int count = mdbfNew.getRecordCount();

                    for (int i = 0; i < count; i++) {
                        mdbfNew.seek(i);
                        int paperNo = mdbfNew.getInt(682); //id
                        String content = mdbfNew.getString(687); // 内容
                        // Each record adds one option to the question whose number matches; when
                        // the lookup returns null the option is skipped, and options keep the
                        // record order, which fixes their 1-based tags in bind.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(paperNo, questions);
                        if (data != null) {
                            data.chooseItem.add(content);
                        }
                    }
                    requestAnswers(protocolIndex);
                }
                // 考试卷信息
                else if (message.arg1 == 39) {
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");

                    MDBFNew mdbfNew = (MDBFNew) message.obj;
                    String paperName = mdbfNew.getString(693); //标题
                    titleView.setText(paperName);

                    // The adapter is created only when questions arrived; otherwise neither
                    // questions nor the submit row are shown.
                    if (questions != null && questions.size() > 0) {
                        adapter = new MyAdapter(DaTongRiskCheckActivity.this, questions);
                        recyclerView.setAdapter(adapter);
                    }
                }
                break;

            case 102:
                Object obj = message.obj;
                if (obj instanceof String) {
                    Toast.makeText(this, obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Shows one row per question plus a trailing submit row; the last position has view type 1,
     * every other position type 0.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        public MyAdapter(DaTongRiskCheckActivity activity, List<RiskCheckData> items) {
            this.items = items;
            // Appends a sentinel row titled "last_item" to the caller's list itself, so the
            // activity's questions list grows by one; code that walks the items skips it by that
            // title.
            RiskCheckData data = new RiskCheckData();
            data.title = "last_item";
            this.items.add(data);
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
            if (viewType == 0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            }
            return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
        }

        @Override
        public int getItemViewType(int position) {
            // Only the sentinel at the end gets type 1 and the button layout; onCreateViewHolder
            // inflates the question layout for type 0.
            if (position == items.size() - 1) {
                return 1;
            }
            return 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private RadioGroup radioGroup;
            private LinearLayout multipleChoiceLayout;
            private LayoutInflater inflater;
            private RiskCheckData currentItem;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                inflater = getLayoutInflater();
                if (viewType == 0) {
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    multipleChoiceLayout = itemView.findViewById(R.id.line_multiple_choose);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // currentItem is null until the first bind, so selections made before
                            // then are ignored.
                            if (currentItem == null)
                                return;
                            RadioButton radioButton = group.findViewById(checkedId);
                            if (radioButton != null) {
                                // Radio buttons are tagged with their 1-based option number, so
                                // the answer is stored as text such as "2".
                                currentItem.answer = String.valueOf(radioButton.getTag());
                            }
                            L.d(TAG, "onCheckedChanged: answer = " + currentItem.answer);
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // noFinish turns false when any question is unanswered; the builder
                            // collects their numbers, e.g. questions 2 and 5 missing give
                            // "您还有第2,5," before the trailing comma is removed.
                            boolean noFinish = true;
                            StringBuilder notDo = new StringBuilder();
                            notDo.append("您还有第");
                            for (RiskCheckData checkData : items) {
                                if (checkData.questType == 0) { // 单选题型
                                    // The sentinel title check keeps the button row out of the
                                    // unanswered list.
                                    if (TextUtils.isEmpty(checkData.answer) && !"last_item".equals(checkData.title)) {
                                        noFinish = false;
                                        notDo.append(checkData.orderNum).append(",");
                                    }
                                } else if (checkData.questType == 1) { // 多选题型
                                    if (checkData.chooses.size() <= 0 && !"last_item".equals(checkData.title)) {
                                        noFinish = false;
                                        notDo.append(checkData.orderNum).append(",");
                                    }
                                }
                            }
                            if (!noFinish) {
                                // Removes the comma left after the last number, giving
                                // "您还有第2,5题没有做完.".
                                notDo.deleteCharAt(notDo.length() - 1);
                                notDo.append("题没有做完.");
                                Toast.makeText(DaTongRiskCheckActivity.this, notDo.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            try {
                                // 1:3;2:1;3:1,2,3
                                StringBuilder answers = new StringBuilder();
                                answers.replace(0, answers.length(), "");
                                // Builds "orderNum:answer;" per question, e.g. a single choice of
                                // 3 then ticks 1,2,3 give "1:3;2:1,2,3;", with a trailing
                                // semicolon; ticks keep click order, so ticking 3 then 1 gives
                                // "3,1", and any other type writes "n:;".
                                for (RiskCheckData checkData : items) {
                                    if ("last_item".equals(checkData.title)) // 跳过最后一个item
                                        continue;
                                    answers.append(checkData.orderNum).append(":");
                                    if (checkData.questType == 0) { // 单选题型
                                        answers.append(checkData.answer);
                                    } else if (checkData.questType == 1) { // 多选题型
                                        for (int i = 0; i < checkData.chooses.size(); i++) {
                                            int num = checkData.chooses.get(i);
                                            if (i == checkData.chooses.size() - 1) {
                                                answers.append(num);
                                            } else {
                                                answers.append(num).append(",");
                                            }
                                        }
                                    }
                                    answers.append(";");
                                }
                                L.d(TAG, "onClick: " + answers.toString());
                                submitAnswers(answers.toString());
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }

                        }
                    });
                }
            }

            public void bind(RiskCheckData data) {
                currentItem = data;
                // The button row has no title or option views, so binding stops here after noting
                // the item.
                if ("last_item".equals(currentItem.title))
                    return;

                List<String> titles = data.chooseItem; // 选项内容
                titleView.setText(data.title);
                RadioButton radioButton;
                if (data.questType == 0) {
                    // Radio buttons are added only while the group is empty, so a holder rebound
                    // to its own question does not get duplicate options.
                    if (radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < titles.size(); i++) {
                            radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            // Tags are 1-based option numbers; the restore step and the radio
                            // listener both rely on this.
                            radioButton.setTag(i + 1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(titles.get(i));
                        }
                    }
                } else if (data.questType == 1) {
                    for (int i = 0; i < titles.size(); i++) {
                        CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (checkBox.getTag() == null)
                                    return;
                                // The tag holds the 1-based option number, set just after the
                                // listener is attached.
                                int index = Integer.valueOf(checkBox.getTag().toString());
                                if (checkBox.isChecked()) {
                                    data.chooses.add(index);
                                } else {
                                    try {
                                        // Integer.valueOf makes remove delete the matching value;
                                        // an int argument would remove by list position instead.
                                        data.chooses.remove(Integer.valueOf(index));
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        });
                        checkBox.setTag(i + 1);
                        multipleChoiceLayout.addView(checkBox);
                        checkBox.setText(titles.get(i));
                    }
                }

                // 还原值
                if (data.questType == 0) {
                    // Selects the radio button whose number equals the stored answer, e.g. answer
                    // "2" checks the child at index 1; an empty answer unchecks each button.
                    for (int i = 0; i < titles.size(); i++) {
                        RadioButton radioButton1 = (RadioButton) radioGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(data.answer)) {
                            int intValue = Integer.valueOf(data.answer);
                            if (intValue == i + 1) {
                                radioButton1.setChecked(true);
                            }
                        } else {
                            radioButton1.setChecked(false);
                        }
                    }
                } else if (data.questType == 1) {
                    for (Integer checkPosition : data.chooses) {
                        // Stored numbers are 1-based, so choice n maps to child n-1 of the check
                        // box layout.
                        CheckBox checkBox = (CheckBox) multipleChoiceLayout.getChildAt(checkPosition - 1);
                        checkBox.setChecked(true);
                    }

                    // Runs after resetAnswers has emptied the list, so the boxes of a cleared
                    // question appear unticked.
                    if (data.chooses.size() == 0) {
                        int childCount = multipleChoiceLayout.getChildCount() - 1;
                        for (int i = 0; i < childCount; i++) {
                            CheckBox checkBox = (CheckBox) multipleChoiceLayout.getChildAt(i);
                            checkBox.setChecked(false);
                        }
                    }
                }
            }
        }
    }


}
