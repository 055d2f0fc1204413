/*
 * Runs a risk-assessment questionnaire against a trading backend. A chain of three requests loads
 * the question records, then their choices, then the paper title; each reply arrives in
 * onReceiveMessage and starts the next request. The questions live in riskItems, which the adapter
 * shares and extends with a trailing submit row. View holders write the user's picks straight back
 * into those RiskCheckData objects. On submit, the answers are flattened into one string and sent
 * through submitAnswers; a later reply can either restart the test via clearAnswers or close the
 * screen. The from_where extra picks the account and connection that every request uses.
 */
package com.brisavex.ui.huafu.sdx;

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

/**
 * 风险测评页面
 */

public class HuaFuRiskCheckActivity extends BaseActivity {
    /**
     * Log tag taken from RiskCheckActivity's simple name, so this screen logs under that class's
     * tag.
     */
    static final String logTag = RiskCheckActivity.class.getSimpleName();
    /**
     * Read from the from_where extra: 1 routes every request through the qq account and
     * connection, and any other value routes through the gp ones.
     */
    private int fromWhere;
    /**
     * Protocol index sent with every request; nothing in this class changes it.
     */
    private String protocolIndex = "1";
    /**
     * Filled by the question reply and handed to the adapter as its own list, so the submit row
     * the adapter adds also lives here.
     */
    private List<RiskCheckData> riskItems = new ArrayList<>();
    RecyclerView recyclerView;
    private MyAdapter adapter;

    private TextView titleView;

    /**
     * Resets each question so the paper can be answered again: single-choice answers become empty
     * and multiple-choice picks are cleared, then all rows rebind. If the adapter has not been
     * built yet, the null access throws and the activity finishes instead.
     */
    private void clearAnswers() {
        try {
            for (RiskCheckData item : adapter.items) {
                item.answer = "";
                if (item.questType == 1) {
                    item.chooses.clear();
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            finish();
        }
    }

    /**
     * Result code 101 is what the back key, the back view and the error reply all hand back to the
     * caller.
     */
    private void returnToCaller() {
        setResult(101);
        finish();
    }

    /**
     * Shows server text from a reply during submission. OK clears the answers and keeps the screen
     * open for another attempt; Cancel returns RESULT_OK and closes.
     */
    private void showExitDialog(String str) {
        RiskTestDialog riskTestDialog = RiskTestDialog.newInstance(str);
        riskTestDialog.setCallback(new RiskTestDialog.ButtonClickCallback() {
            @Override
            public void onOk() {
                clearAnswers();
                riskTestDialog.dismiss();
            }

            @Override
            public void onCancel() {
                riskTestDialog.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        riskTestDialog.show(getFragmentManager(), "");
    }

    @Override
    public void onBackPressed() {
        returnToCaller();
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(v -> returnToCaller());
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps no spare question-row holders in the pool. bind builds choice views into a
        // holder's groups, so a pooled row reused for another question would still carry its old
        // buttons.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        titleView = findViewById(R.id.tv_title);
        // Without extras nothing is requested and the list stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            try {
                fromWhere = extras.getInt("from_where");
                // Starts the loading chain; the handler issues the remaining two requests as each
                // reply comes in.
                requestPaperInfo(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                switch (msg.arg1) {
                    case 34:
                        // Field 559 of the reply is the text shown in the exit dialog.
                        showExitDialog(((MDBFNew) msg.obj).getString(559));
                        break;
                    // 取试题信息
                    case 36:
                        L.d(logTag, "handlerRecvMsg: 取试题信息成功");
                        MDBFNew mdbfNew = (MDBFNew) msg.obj;
                        // Clearing first means a repeated reply replaces the questions instead of
                        // appending to them.
                        riskItems.clear();
                        for (int i = 0, count = mdbfNew.getRecordCount(); i < count; i++) {
                            mdbfNew.seek(i);
                            // Field 682 is the question number; the choice records carry it too
                            // and are matched to questions on it.
                            int questNo = mdbfNew.getInt(682);
                            String questText = mdbfNew.getString(685);
                            int questType = mdbfNew.getInt(683);
                            RiskCheckData data = new RiskCheckData();
                            data.questNo = questNo;
                            // orderNum is the 1-based display position, used in the title, the
                            // missing-answer toast and the submitted string; for example, the
                            // third record gets a title starting "3、".
                            data.orderNum = i + 1;
                            data.questType = questType;
                            data.title = data.orderNum + "、" + questText;
                            riskItems.add(data);
                        }
                        // Choices can only be attached once the questions exist, so the next
                        // request is issued from here.
                        requestQuestions(protocolIndex);
                        break;
                    // 取答案信息
                    case 37:
                        L.d(logTag, "handlerRecvMsg: 取取答案信息成功");
                        MDBFNew mdbfNew37 = (MDBFNew) msg.obj;
                        for (int i = 0, count = mdbfNew37.getRecordCount(); i < count; i++) {
                            mdbfNew37.seek(i);
                            String chooseText = mdbfNew37.getString(687);
                            int questNo = mdbfNew37.getInt(682);
                            // Choices are appended in record order, so their positions become the
                            // 1-based option numbers that bind puts in the tags. A choice whose
                            // question number matches no question is dropped.
                            RiskCheckData questDataFromQuestNo = RiskCheckData.getDataFromQuestNo(questNo, riskItems);
                            if (questDataFromQuestNo != null) {
                                questDataFromQuestNo.chooseItem.add(chooseText);
                            }
                        }
                        // Last request of the chain; its reply sets the title and builds the
                        // adapter.
                        requestAnswers(protocolIndex);
                        break;
                    // 取试卷信息
                    case 39:
                        L.d(logTag, "handlerRecvMsg: 取试卷信息成功");
                        MDBFNew mdbfNew39 = (MDBFNew) msg.obj;
                        String paperName = mdbfNew39.getString(693);
                        titleView.setText(paperName);

                        // The adapter is built only when questions arrived, so an empty paper
                        // shows a title with no list and no submit row.
                        if (riskItems != null && riskItems.size() > 0) {
                            adapter = new MyAdapter(this, riskItems);
                            recyclerView.setAdapter(adapter);
                        }
                        break;
                }
                break;
            // Shows the error text and leaves with result 101; a payload that is not a String is
            // ignored.
            case 102:
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    returnToCaller();
                }
                break;
        }
    }

    /**
     * Sends the flattened answer string as the request's accRiskLevel, using the same account and
     * connection choice as the loading requests.
     */
    final void submitAnswers(String ACT_R_FAULT_REMARK) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = ACT_R_FAULT_REMARK;
        if (fromWhere == 1) {
            // Set before sending so the reply reaches this activity's handler.
            app.mTradeqqNet.setHandler(mainHandler);
            sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradeqqNet, sdxInfo);
        } else {
            app.mTradegpNet.setHandler(mainHandler);
            sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradegpNet, sdxInfo);
        }
    }

    /**
     * Builds an SdxInfo with the protocol index and the chosen account's ZJZH and password, points
     * that connection's handler at this activity and sends. The two following request methods have
     * the same shape with a different send call.
     */
    private void requestPaperInfo(String protocolIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery36(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }

    /**
     * Called once the question records (arg1 36) are in; the choice records (arg1 37) are handled
     * next.
     */
    private void requestQuestions(String protocolIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery37(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * Called after the choices are attached; the paper-name reply (arg1 39) completes loading.
     */
    private void requestAnswers(String protocolIndex) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradeqqNet != null) {
                app.mTradeqqNet.setHandler(mainHandler);
                app.mTradeqqNet.sendSdxQuery39(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            if (app != null && app.mTradegpNet != null) {
                app.mTradegpNet.setHandler(mainHandler);
                app.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }

    /**
     * Lists one row per question plus a final submit row; its items list is the activity's
     * riskItems itself.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        List<RiskCheckData> items;


        public MyAdapter(Context context, List<RiskCheckData> data) {
            this.items = data;
            // extra trailing item that holds the submit button
            RiskCheckData itemData = new RiskCheckData();
            itemData.title = "last_item";
            // Adds the sentinel to the shared list; its "last_item" title is how every loop below
            // tells it apart from the questions.
            items.add(itemData);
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
            if (viewType == 0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        /**
         * Only the last position, the sentinel, gets type 1, which selects the button layout in
         * onCreateViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            if (position != items.size() - 1) {
                return 0;
            } else {
                return 1;
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView dividerView;
            private TextView itemTitleView;
            private RadioGroup choiceGroup;
            private LayoutInflater inflater = getLayoutInflater();
            private LinearLayout checkboxContainer;

            /**
             * The item this holder last bound; the listeners write into it, and it stays null
             * until the first bind.
             */
            private RiskCheckData currentData;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                dividerView = itemView.findViewById(R.id.tv_last_divide);

                if (viewType == 0) {
                    itemTitleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = itemView.findViewById(R.id.rg_check_datas);
                    checkboxContainer = itemView.findViewById(R.id.line_multiple_choose);
                    // Stores the checked button's tag, its 1-based option number, as a string;
                    // picking the second option makes answer "2".
                    choiceGroup.setOnCheckedChangeListener((group, checkedId) -> {
                        if (currentData != null) {
                            RadioButton rbtn = group.findViewById(checkedId);
                            currentData.answer = String.valueOf(rbtn.getTag());
                            L.d(logTag, "onCheckedChanged: answer = " + currentData.answer);
                        }
                    });
                } else {
                    // Validates before confirming: each single-choice question needs a non-empty
                    // answer and each multiple-choice question needs at least one pick. Question
                    // types other than 0 and 1 are not checked.
                    itemView.findViewById(R.id.button_submit).setOnClickListener(v -> {
                        StringBuilder builder = new StringBuilder();
                        builder.append("您还有第");
                        boolean isFinished = true;
                        for (RiskCheckData data : items) {
                            if (data.questType == 0) {
                                if (TextUtils.isEmpty(data.answer) && !"last_item".equals(data.title)) {
                                    isFinished = false;
                                    builder.append(data.orderNum).append(",");
                                }
                            } else if (data.questType == 1) {
                                if (!"last_item".equals(data.title) && data.chooses.size() <= 0) {
                                    isFinished = false;
                                    builder.append(data.orderNum).append(",");
                                }
                            }
                        }

                        if (!isFinished) {
                            // Drops the trailing comma before closing the sentence; with questions
                            // 2 and 5 unanswered, the toast reads "您还有第2,5题没有做完.".
                            builder.deleteCharAt(builder.length() - 1);
                            builder.append("题没有做完.");
                            Toast.makeText(HuaFuRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            DialogUtils dialog = new DialogUtils(HuaFuRiskCheckActivity.this, "提示", "您确认提交委托？", null, false);
                            dialog.setonClick(new IClickCallBack() {
                                @Override
                                public void onClickOk() {
                                    // answers are sent as "orderNum:answer;" with multiple choices separated by ","
                                    builder.replace(0, builder.length(), "");
                                    // Reuses the validation builder after emptying it. With answer
                                    // 2 for single-choice question 1, and picks 3 then 1 for
                                    // multiple-choice question 2, the result is "1:2;2:3,1;".
                                    // Picks keep the order in which they were clicked.
                                    for (RiskCheckData item : items) {
                                        if (!"last_item".equals(item.title)) {
                                            builder.append(item.orderNum);
                                            builder.append(":");
                                            if (item.questType == 0) {
                                                builder.append(item.answer);
                                            } else if (item.questType == 1) {
                                                for (int i = 0; i < item.chooses.size(); i++) {
                                                    int choose = item.chooses.get(i);
                                                    if (i != item.chooses.size() - 1) {
                                                        builder.append(choose).append(",");
                                                    } else {
                                                        builder.append(choose);
                                                    }
                                                }
                                            }
                                            builder.append(";");
                                        }
                                    }
                                    L.d(logTag, "onClick: " + builder.toString());
                                    // Sent only after the user confirms; Cancel leaves the answers
                                    // in place.
                                    submitAnswers(builder.toString());
                                }

                                @Override
                                public void onClickCancel() {

                                }
                            });
                            dialog.show();
                        } catch (Exception e) {
                            L.e(e.getMessage());
                        }
                    });
                }
            }

            /**
             * Fills a question row from data and restores its saved selection; for the sentinel
             * row it does nothing.
             */
            public void bind(RiskCheckData data) {
                currentData = data;
                if (!"last_item".equals(currentData.title)) {
                    dividerView.setVisibility(View.VISIBLE);
                    List<String> chooseItems = data.chooseItem;
                    itemTitleView.setText(data.title);
                    if (data.questType == 0) {
                        // Radio buttons are added only while the group is empty, so rebinding the
                        // same holder keeps one button per choice.
                        if (choiceGroup.getChildCount() <= 0) {
                            for (int i = 0; i < chooseItems.size(); i++) {
                                RadioButton rbtn = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
                                // Tag i + 1 is the option number that the listener stores as the
                                // answer and the restore loop compares against.
                                rbtn.setTag(i + 1);
                                choiceGroup.addView(rbtn);
                                rbtn.setText(chooseItems.get(i));
                            }
                        }
                    } else if (data.questType == 1) {
                        // Each checkbox is tagged with its 1-based option number, and clicking it
                        // toggles that number in data.chooses.
                        for (int i = 0; i < chooseItems.size(); i++) {
                            CheckBox cbox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, choiceGroup, false);
                            cbox.setOnClickListener(v -> {
                                if (cbox.getTag() == null) {
                                    return;
                                }
                                // Checking adds the option number. Unchecking removes it by value
                                // through Integer.valueOf, not by list index. The null-tag guard
                                // covers a click before the tag is set.
                                int key = Integer.valueOf(cbox.getTag().toString());
                                if (cbox.isChecked()) {
                                    data.chooses.add(key);
                                } else {
                                    try {
                                        data.chooses.remove(Integer.valueOf(key));
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            });
                            cbox.setTag(i + 1);
                            checkboxContainer.addView(cbox);
                            cbox.setText(chooseItems.get(i));
                        }
                    }

                    // Restores single-choice state: the button whose option number equals the
                    // parsed answer is checked, and an empty answer unchecks every button.
                    if (data.questType == 0) {
                        for (int i = 0; i < chooseItems.size(); i++) {
                            RadioButton v = (RadioButton) choiceGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(data.answer)) {
                                if (Integer.parseInt(data.answer) == i + 1) {
                                    v.setChecked(true);
                                }
                            } else {
                                v.setChecked(false);
                            }
                        }
                    } else if (data.questType == 1) {
                        // Each picked option number n checks the child at n - 1, matching the tags
                        // set above.
                        for (Integer choose : data.chooses) {
                            ((CheckBox) checkboxContainer.getChildAt(choose - 1)).setChecked(true);
                        }
                        if (data.chooses.size() == 0) {
                            int childCount = checkboxContainer.getChildCount();
                            for (int i = 0; i < childCount - 1; i++) {
                                ((CheckBox) checkboxContainer.getChildAt(i)).setChecked(false);
                            }
                        }
                    }

                }
            }
        }
    }
}
