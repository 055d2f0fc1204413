/*
 * Runs a risk questionnaire: it loads a paper through three chained server requests, shows each
 * question as a list row, checks that every question is answered, and submits the answers to get a
 * risk result. initView sends the first request, and each reply reaching onReceiveMessage sends
 * the next one. This order matters: the question list must exist before the choice texts arrive,
 * and the adapter is built only after the third reply. All requests and the submit use the one
 * account and connection picked by fromWhere, with protocolIndex as the index. The submit reply
 * opens RiskTestDialog: OK clears the answers for another try, and cancel closes the screen with
 * RESULT_OK.
 */
package com.brisavex.ui.wukuang.sdx;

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
 * 风险测试答题
 */
public class WuKuangRiskCheckActivity extends BaseActivity {
    /**
     * Log tag taken from the imported RiskCheckActivity class name, not from this class.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();

    /**
     * Read from the "from_where" extra. The value 1 selects the qq account and connection; 0 or
     * any other value selects the gp ones.
     */
    private int fromWhere;
    /**
     * Sent as ProtocalIndex in every request and in the submit; nothing here changes it.
     */
    private String protocolIndex = "1";
    /**
     * Rows come from reply 36 and choice texts from reply 37; the adapter later appends its
     * sentinel row to this same list object.
     */
    private List<RiskCheckData> questionList = new ArrayList<>();          // 问题集合数据
    private TextView titleView;
    RecyclerView recyclerView;
    /**
     * Stays null until reply 39 arrives while at least one question exists.
     */
    private MyAdapter adapter;

    /**
     * Empties each single-choice answer and each multi-choice selection, then rebinds so the rows
     * show unchecked. If the adapter was never built, the null access is caught and the screen
     * closes instead.
     */
    private void clearAnswers() {
        try {
            for (RiskCheckData data : adapter.dataList) {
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
     * Result code 101 marks leaving without a result, unlike the RESULT_OK set when the risk
     * dialog is cancelled.
     */
    private void exitWithResult() {
        setResult(101);
        finish();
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
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitWithResult();
            }
        });
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A pool size of zero for view type 0 keeps question rows out of the shared pool, because
        // each row builds its own buttons inside itself during bind.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        titleView = findViewById(R.id.tv_title);


        // With no extras no request is sent, so the screen shows no questions.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                fromWhere = bundle.getInt("from_where");
                // Starts the chain; its reply arrives as type 36, which sends the next request,
                // and so on through 37 and 39.
                requestPaper(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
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

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            // Server replies carry the command type in arg1 and the record block in obj.
            case 100:
                int cmdType = msg.arg1;
                if (cmdType == 34) {            // 取风险测评结果  Rec  34
                    MDBFNew bf = (MDBFNew) msg.obj;
                    String riskLevel = bf.getString(559);
                    // Reply to submitRiskLevel; the text read from it is passed unchanged to the
                    // result dialog.
                    showRiskDialog(riskLevel);
                } else if (cmdType == 36) {     // 取试题信息
                    L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew bf = (MDBFNew) msg.obj;
                    // Clearing first stops a repeated reply from adding each question twice.
                    questionList.clear();
                    int recordCount = bf.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        bf.seek(i);
                        int questNo = bf.getInt(682);
                        String questTitle = bf.getString(685);
                        int questType = bf.getInt(683);

                        RiskCheckData data = new RiskCheckData();
                        data.questNo = questNo;
                        // orderNum is the 1-based display position, for example the third record
                        // gets the title prefix "3、". It is also the number used in the submitted
                        // answer string, while questNo only matches choices to questions.
                        data.orderNum = i + 1;
                        data.questType = questType;
                        data.title = data.orderNum + "、" + questTitle;
                        questionList.add(data);
                    }
                    // The choice request goes out only after the question list is filled, so reply
                    // 37 can find its questions.
                    requestQuestions(protocolIndex);
                } else if (cmdType == 37) {      //取答案信息
                    L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew bffq = ((MDBFNew) msg.obj);
                    int recordCount = bffq.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        bffq.seek(i);
                        String chooseItemTile = bffq.getString(687);
                        int questIndex = bffq.getInt(682);
                        // Records whose question number matches no question come back null and are
                        // dropped. Texts are appended in record order, so the text at position j
                        // later gets tag j+1.
                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questIndex, questionList);
                        if (data != null) {
                            data.chooseItem.add(chooseItemTile);
                        }
                    }
                    // Third and last request; its reply supplies the title and shows the list.
                    requestAnswers(protocolIndex);
                } else if (cmdType == 39) {      //取试卷信息
                    L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew bfj = (MDBFNew) msg.obj;
                    String paperName = bfj.getString(693);
                    titleView.setText(paperName);
                    // With an empty list no adapter is set, so only the title appears.
                    if (questionList != null && questionList.size() > 0) {
                        adapter = new MyAdapter(this, questionList);
                        recyclerView.setAdapter(adapter);
                    }
                }
                break;
            case 102:
                // 服务器返回的提示信息，提示后返回上一界面
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    exitWithResult();
                }
                break;
        }
    }

    /**
     * OK keeps the screen open with every answer cleared so the test can be taken again. Cancel
     * ends the screen with RESULT_OK.
     */
    private void showRiskDialog(String riskLevel) {
        final RiskTestDialog dialog = RiskTestDialog.newInstance(riskLevel);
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
     * answerBullet is the string built by the submit button, in the form "order:answer;". The
     * reply comes back to onReceiveMessage as command type 34.
     */
    private void submitRiskLevel(String answerBullet) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        info.accRiskLevel = answerBullet;

        // fromWhere 1 uses the qq account and connection; any other value uses the gp ones. The
        // handler is attached so the reply reaches onReceiveMessage here.
        if (fromWhere == 1) {
            app.mTradeqqNet.setHandler(mainHandler);
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradeqqNet, info);
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradegpNet, info);
        }
    }

    /**
     * First request of the chain. The qq branch calls sendSdxQuery36 and the gp branch calls
     * querySdxFlow; when the chosen connection is null nothing is sent and the chain never starts.
     */
    private void requestPaper(String index) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = index;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery36(info);
            }
        } else {
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(info);
            }
        }
    }

    /**
     * Second request, sent from the type 36 reply handler; its reply is handled as type 37.
     */
    private void requestQuestions(String index) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = index;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery37(info);
            }
        } else {
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(info);
            }
        }
    }

    /**
     * Third request, sent from the type 37 reply handler; its reply is handled as type 39, which
     * builds the adapter.
     */
    private void requestAnswers(String index) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = index;
        if (fromWhere == 1) {
            AccountInfo.BasicInfo mBasicInfo = app.qqAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery39(info);
            }
        } else {
            AccountInfo.BasicInfo mBasicInfo = app.gpAccountInfo.mBasicInfo;
            info.zjzh = mBasicInfo.ZJZH;
            info.tradePwd = mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(info);
            }
        }
    }

    /**
     * Shows one row per question plus a final submit row, and keeps the answers in the
     * RiskCheckData objects themselves.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> dataList;

        /**
         * Appends a sentinel whose title is "last_item" to the caller's list, so the activity's
         * questionList also gains it. Every loop over the list skips that sentinel by its title.
         */
        public MyAdapter(final Context context, List<RiskCheckData> jsonDates) {
            dataList = jsonDates;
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
            RiskCheckData data = dataList.get(position);
            holder.bind(data);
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
            // Only the last position, which holds the sentinel, gets view type 1 and the submit
            // layout.
            return position == dataList.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView titleText;
            private TextView divider;
            private RadioGroup choiceGroup;
            private RiskCheckData boundData;
            private LinearLayout multiChoiceLayout;
            private LayoutInflater inflater;

            /**
             * Type 0 holders find the question views and listen for the single choice. Type 1
             * holders only wire the submit button.
             */
            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                inflater = getLayoutInflater();
                divider = itemView.findViewById(R.id.tv_last_divide);
                if (viewType == 0) {
                    titleText = itemView.findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = itemView.findViewById(R.id.rg_check_datas);
                    multiChoiceLayout = itemView.findViewById(R.id.line_multiple_choose);
                    // Each radio button's tag is its 1-based choice number, so the answer is
                    // stored as text such as "2".
                    choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (null != boundData) {
                                RadioButton btn = group.findViewById(checkedId);
                                boundData.answer = String.valueOf(btn.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + boundData.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Collects the order numbers of unanswered questions. For example, if
                            // questions 2 and 5 are empty the text becomes "您还有第2,", then
                            // "您还有第2,5,", and finally "您还有第2,5题没有做完.".
                            final StringBuilder sb = new StringBuilder();
                            sb.append("您还有第");
                            boolean allDown = true;
                            for (RiskCheckData data : dataList) {
                                if (data.questType == 0) {
                                    // A single-choice question counts as answered when its answer
                                    // is non-empty; the sentinel row is always treated as
                                    // answered.
                                    if (!(!TextUtils.isEmpty(data.answer) || "last_item".equals(data.title))) {
                                        sb.append(data.orderNum).append(",");
                                        allDown = false;
                                    }
                                } else if (data.questType == 1) {
                                    if (!("last_item".equals(data.title) || data.chooses.size() > 0)) {
                                        sb.append(data.orderNum).append(",");
                                        allDown = false;
                                    }
                                }
                            }
                            if (!allDown) {
                                // Removes the trailing comma left by the last appended number.
                                sb.deleteCharAt(sb.length() - 1);
                                sb.append("题没有做完.");
                                Toast.makeText(WuKuangRiskCheckActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                            } else {
                                try {
                                    DialogUtils sureSubmitDialog = new DialogUtils(WuKuangRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                                    sureSubmitDialog.setonClick(new IClickCallBack() {
                                        @Override
                                        public void onClickOk() {
                                            // Reuses the same builder to make the submitted
                                            // string. For example, question 1 with choice 2 and
                                            // question 2 with choices 1 and 3 give "1:2;2:1,3;".
                                            sb.replace(0, sb.length(), "");
                                            for (RiskCheckData data : dataList) {
                                                if (!"last_item".equals(data.title)) {
                                                    sb.append(data.orderNum).append(":");
                                                    if (data.questType == 0) {
                                                        sb.append(data.answer);
                                                    } else if (data.questType == 1) {
                                                        // Multi-choice numbers are joined in the order they
                                                        // were clicked, with no comma after the last one.
                                                        for (int i = 0; i < data.chooses.size(); i++) {
                                                            int anInt = data.chooses.get(i);
                                                            if (i == data.chooses.size() - 1) {
                                                                sb.append(anInt);
                                                            } else {
                                                                sb.append(anInt).append(",");
                                                            }
                                                        }
                                                    }
                                                    sb.append(";");
                                                }
                                            }
                                            L.d(TAG, "onClick: " + sb.toString());
                                            submitRiskLevel(sb.toString());
                                        }

                                        @Override
                                        public void onClickCancel() {

                                        }
                                    });
                                    sureSubmitDialog.show();
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        }
                    });
                }
            }

            /**
             * Fills a question row and restores its saved selection; the sentinel row only records
             * boundData.
             */
            public void bind(final RiskCheckData data) {
                boundData = data;
                if (!"last_item".equals(boundData.title)) {
                    divider.setVisibility(View.VISIBLE);
                    List<String> chooseItems = data.chooseItem;
                    titleText.setText(data.title);
                    if (data.questType == 0) {
                        // Radio buttons are made only while the group is empty, so binding the
                        // same holder again reuses them and their tags.
                        if (choiceGroup.getChildCount() <= 0) {
                            for (int j = 0; j < chooseItems.size(); j++) {
                                RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
                                radioButton.setTag(j + 1);
                                choiceGroup.addView(radioButton);
                                radioButton.setText(chooseItems.get(j));
                            }
                        }
                    } else if (data.questType == 1) {
                        // One checkbox is made per choice, tagged with its 1-based number and
                        // placed in multiChoiceLayout.
                        for (int j = 0; j < chooseItems.size(); j++) {
                            final CheckBox b = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, choiceGroup, false);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The listener is set before the tag, so it reads the tag only
                                    // when clicked.
                                    if (b.getTag() == null) {
                                        return;
                                    }
                                    int number = Integer.valueOf(b.getTag().toString());
                                    if (b.isChecked()) {
                                        data.chooses.add(number);
                                    } else {
                                        try {
                                            // Passing an Integer calls remove(Object), which
                                            // deletes that choice number rather than the element
                                            // at that index.
                                            data.chooses.remove(Integer.valueOf(number));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }
                                }
                            });
                            b.setTag(j + 1);
                            multiChoiceLayout.addView(b);
                            b.setText(chooseItems.get(j));
                        }
                    }
                    // A saved answer checks the button whose number matches it; an empty answer
                    // unchecks every button.
                    if (data.questType == 0) {
                        for (int j = 0; j < chooseItems.size(); j++) {
                            RadioButton radioButton = (RadioButton) choiceGroup.getChildAt(j);
                            if (!TextUtils.isEmpty(data.answer)) {
                                int checkedId = Integer.valueOf(data.answer);
                                if (checkedId == (j + 1)) {
                                    radioButton.setChecked(true);
                                }
                            } else {
                                radioButton.setChecked(false);
                            }
                        }
                    } else if (data.questType == 1) {
                        for (Integer answer : data.chooses) {
                            // Choice numbers are 1-based, so number n is the child at index n-1.
                            CheckBox checkBox = (CheckBox) multiChoiceLayout.getChildAt(answer - 1);
                            checkBox.setChecked(true);
                        }
                        if (data.chooses.size() == 0) {
                            // With no selection, every checkbox except the last child of the
                            // layout is unchecked.
                            int total = multiChoiceLayout.getChildCount() - 1;
                            for (int j = 0; j < total; j++) {
                                CheckBox checkBox = (CheckBox) multiChoiceLayout.getChildAt(j);
                                checkBox.setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }
}
