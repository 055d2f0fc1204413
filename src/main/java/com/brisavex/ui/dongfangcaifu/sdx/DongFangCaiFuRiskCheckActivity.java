/*
 * Runs a risk-assessment questionnaire and submits the user's answers for the account chosen by
 * the launching intent. The questionnaire loads in a chain: initView requests the question list,
 * and each reply handled in onReceiveMessage fills shared state and triggers the next request
 * until the adapter is attached. The adapter appends a sentinel row that renders the submit
 * button, and that button validates and encodes the answers before calling submitRiskLevel. The
 * reply to the submission opens a result dialog whose buttons can confirm, reset the answers or
 * show a level table that returns to the same dialog.
 */
package com.brisavex.ui.dongfangcaifu.sdx;

import android.app.Activity;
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
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.view.SDXFragmentDialog;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * Every network call copies the account number and password from the application singleton,
 * selected by accountType, and routes the reply to mainHandler.
 */
public class DongFangCaiFuRiskCheckActivity extends BaseActivity {
    /**
     * Created only once the questionnaire reply arrives with at least one question, so it stays
     * null until then.
     */
    private MyAdapter adapter;
    private static final String TAG = DongFangCaiFuRiskCheckActivity.class.getSimpleName();
    RecyclerView recyclerView;
    /**
     * Fixed at "1" and passed as the protocol index in every request made here.
     */
    private String protocolIndex = "1";
    /**
     * Read from the "from_where" extra; 1 selects the qq account and connection, and any other
     * value, including the 0 that Bundle.getInt returns for a missing key, selects the gp ones.
     */
    private int accountType;
    private TextView titleView;
    /**
     * Filled by the question reply and then shared with the adapter by reference, so the sentinel
     * row the adapter appends also ends up in this list.
     */
    private List<RiskCheckData> questions = new ArrayList<>();
    /**
     * Despite its name, holds the encoded answer string that the submit button produced, kept so
     * the result dialog's confirm button can send it again.
     */
    private String riskLevel;
    /**
     * These three fields are filled from the submission reply and read again whenever the result
     * dialog is rebuilt, including after returning from the level table.
     */
    private String dialogContent;
    private String dialogButtons;
    private String dataUrl;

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
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // 使用线性布局
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        // A pool size of zero for view type 0 means question rows that scroll away are not kept
        // for reuse, so a holder builds its option views for the question it first binds.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        titleView = (TextView) findViewById(R.id.tv_title);

        Bundle bundle = getIntent().getExtras();
        // Without extras no request is sent and the list stays empty.
        if (bundle == null) return;

        try {
            // Starts the three-step load chain; the remaining steps are triggered from
            // onReceiveMessage.
            accountType = bundle.getInt("from_where");
            // 请求试题信息
            requestPaperInfo(protocolIndex);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    @Override
    protected void initParams() {


    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }


    /**
     * Only msg.what 100 and 102 are handled. Under 100, arg1 selects the reply: 6 closes the
     * screen with a message, 34 carries the submission result, and 36, 37 and 39 are the
     * successive load steps.
     */
    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.what) {
            case 100:
                // Handled by a separate if, so this branch runs independently of the arg1 chain
                // that follows.
                if (msg.arg1 == 6) {//风险测评
                    dismissProgressDialog();
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String content = mdbf.getString(559);
                    showMessageAndFinish(content);
                }

                if (msg.arg1 == 34) {
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // 获取提交结果
                    dialogContent = mdbf.getString(559);
                    dialogButtons = mdbf.getString(1855);
                    dataUrl = mdbf.getString(2054);
                    // Falls back to a fixed address when the reply leaves field 2054 empty, so the
                    // level table dialog always has a URL to load.
                    dataUrl = TextUtils.isEmpty(dataUrl) ? "http://download.broker.example/qnx/pcfxcpdzb.html" : dataUrl;
                    showResultDialog();
                } else if (msg.arg1 == 36) {
                    L.d(TAG, "handlerRecvMsg: 取试题信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    // Clearing first means a repeated reply replaces the question list instead of
                    // appending duplicates.
                    questions.clear();
                    for (int i = 0, count = mdbf.getRecordCount(); i < count; i++) {
                        mdbf.seek(i);
                        int nQuestNo = mdbf.getInt(682);
                        String title = mdbf.getString(685);
                        int type = mdbf.getInt(683);

                        RiskCheckData data = new RiskCheckData();
                        data.questNo = nQuestNo;
                        // orderNum is the 1-based display position, which may differ from the
                        // server's question number questNo; answers are matched by questNo but
                        // reported by orderNum.
                        data.orderNum = i + 1;
                        data.questType = type;
                        // For example, the third record with title "X" becomes "3、X".
                        data.title = data.orderNum + "、" + title;

                        questions.add(data);
                    }
                    // 取试题答案信息
                    requestAnswers(protocolIndex);
                } else if (msg.arg1 == 37) {
                    L.d(TAG, "handlerRecvMsg: 取取答案信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;

                    // Each record is one option text. It is attached, in record order, to the
                    // question whose questNo matches, so the option's position becomes its 1-based
                    // value.
                    for (int i = 0, count = mdbf.getRecordCount(); i < count; i++) {
                        mdbf.seek(i);
                        String chooseItem = mdbf.getString(687);
                        int questNo = mdbf.getInt(682);

                        RiskCheckData data = RiskCheckData.getDataFromQuestNo(questNo, questions);
                        // Options for a question number missing from the list are dropped.
                        if (data == null) continue;

                        data.chooseItem.add(chooseItem);
                    }

                    // 取问卷信息
                    requestQuestions(protocolIndex);
                } else if (msg.arg1 == 39) {
                    L.d(TAG, "handlerRecvMsg: 取试卷信息成功");
                    MDBFNew mdbf = (MDBFNew) msg.obj;
                    String title = mdbf.getString(693);
                    titleView.setText(title);

                    // With no questions the adapter is never created, so no submit row appears.
                    if (questions != null && questions.size() > 0) {
                        adapter = new MyAdapter(this, questions);
                        recyclerView.setAdapter(adapter);
                    }
                }
                break;
            case 102:
                // Only String payloads are shown; any other object is ignored.
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 显示风险等级说明
     */
    private void showRiskLevelTable() {
        // Shows the table at dataUrl with a single button, and pressing it reopens the result
        // dialog.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", dataUrl);
        bundle.putString("dialog_button", "5,确认|");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem fundInfoItem) {
                // The result dialog is rebuilt from the stored dialogContent and dialogButtons
                // fields, so they must have been set by a submission reply first.
                try {
                    showResultDialog();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 显示风险测评结果
     */
    private void showResultDialog() {
        // The buttons come from the server's string in field 1855, so which of the handled values
        // below appear depends on that reply.
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "提示");
        bundle.putString("dialog_button", dialogButtons);
        bundle.putString("dialog_content", dialogContent);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem fundInfoItem) {
                try {
                    dialog.dismiss();
                    // Value "5" resends the stored answer string through confirmRiskLevel, "4"
                    // clears the answers, and "99" opens the level table; any other value only
                    // closes the dialog.
                    if ("5".equals(fundInfoItem.value)) {
                        confirmRiskLevel(riskLevel);
                    } else if ("4".equals(fundInfoItem.value)) {
                        resetAnswers();
                    } else if ("99".equals(fundInfoItem.value)) {
                        // 查看对照表
                        showRiskLevelTable();
                    }
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * 重新做题
     */
    private void resetAnswers() {
        try {
            // The items include the sentinel row, whose answer is also cleared; multi-choice items
            // also lose their chosen values.
            for (RiskCheckData data : adapter.items) {
                data.answer = "";
                if (data.questType == 1)
                    data.chooses.clear();
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // If no adapter has been created yet, the exception path closes the screen.
            finish();
        }
    }

    /**
     * 显示提示信息并退出界面
     */
    private void showMessageAndFinish(String content) {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "提示");
        bundle.putString("dialog_content", content);
        bundle.putString("dialog_button", "5,确认|");

        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem fundInfoItem) {
                try {
                    // RESULT_OK is set before finishing, so the caller sees success whenever this
                    // message dialog is confirmed.
                    DongFangCaiFuRiskCheckActivity.this.setResult(Activity.RESULT_OK);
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
     * 1.请求试题信息
     */
    private void requestPaperInfo(String protocolIndex) {
        // This is the first load step. Its handled reply is arg1 36, which builds the question
        // list.
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        if (accountType == 1) {
            info.zjzh = mQlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradeqqNet != null) {
                // Each request points the chosen connection's handler at this activity before
                // sending, so the reply arrives in onReceiveMessage.
                mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
                mQlMobileApp.mTradeqqNet.sendSdxQuery36(info);
            }
        } else {
            info.zjzh = mQlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradegpNet != null) {
                mQlMobileApp.mTradegpNet.setHandler(mainHandler);
                mQlMobileApp.mTradegpNet.querySdxFlow(info);
            }
        }
    }

    /**
     * 3.请求问卷信息
     */
    private void requestQuestions(String protocolIndex) {
        // This is called from the arg1 37 branch after the options are attached, and its request's
        // reply is expected to finish the chain in the arg1 39 branch.
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        if (accountType == 1) {
            info.zjzh = mQlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradeqqNet != null) {
                mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
                mQlMobileApp.mTradeqqNet.sendSdxQuery37(info);
            }
        } else {
            info.zjzh = mQlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradegpNet != null) {
                mQlMobileApp.mTradegpNet.setHandler(mainHandler);
                mQlMobileApp.mTradegpNet.querySdxOther(info);
            }
        }
    }

    /**
     * 2.请求答案信息
     */
    private void requestAnswers(String protocolIndex) {
        // This is called from the arg1 36 branch once the questions exist, so options have
        // questions to attach to.
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        if (accountType == 1) {
            info.zjzh = mQlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradeqqNet != null) {
                mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
                mQlMobileApp.mTradeqqNet.sendSdxQuery39(info);
            }
        } else {
            info.zjzh = mQlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradegpNet != null) {
                mQlMobileApp.mTradegpNet.setHandler(mainHandler);
                mQlMobileApp.mTradegpNet.querySdxDetail(info);
            }
        }
    }

    /**
     * 4.提交风险等级
     */
    private void submitRiskLevel(String riskLevel) {
        // The encoded answers travel as accRiskLevel, and the reply handled as arg1 34 opens the
        // result dialog.
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        info.accRiskLevel = riskLevel;
        // Stored so a later confirm from the result dialog can send the same string.
        this.riskLevel = riskLevel;
        if (accountType == 1) {
            info.zjzh = mQlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradeqqNet != null) {
                mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
                mQlMobileApp.mTradeqqNet.sendSdxQueryAlt34(info);
            }
        } else {
            info.zjzh = mQlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradegpNet != null) {
                mQlMobileApp.mTradegpNet.setHandler(mainHandler);
                mQlMobileApp.mTradegpNet.querySdxSummary(info);
            }
        }
    }

    /**
     * 5.确认风险等级
     */
    private void confirmRiskLevel(String riskLevel) {
        // Sends the same answer string as accRiskLevel; the reply handled as arg1 6 shows its
        // message and finishes with RESULT_OK.
        QlMobileApp mQlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        info.accRiskLevel = riskLevel;
        if (accountType == 1) {
            info.zjzh = mQlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradeqqNet != null) {
                mQlMobileApp.mTradeqqNet.setHandler(mainHandler);
                mQlMobileApp.mTradeqqNet.sendSdxQuery6(info);
            }
        } else {
            info.zjzh = mQlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = mQlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (mQlMobileApp != null && mQlMobileApp.mTradegpNet != null) {
                mQlMobileApp.mTradegpNet.setHandler(mainHandler);
                mQlMobileApp.mTradegpNet.querySdxInfo(info);
            }
        }
    }

    /**
     * Renders one row per question plus a final row holding the submit button; row type comes from
     * position alone.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        public MyAdapter(DongFangCaiFuRiskCheckActivity dongFangCaiFuBaseActivity, List<RiskCheckData> items) {
            this.items = items;
            // Appending to the passed list makes the last position the button row. Its title
            // "last_item" is the marker every loop here uses to skip it.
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

            holder.bindData(data);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0)
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item,
                        parent, false), viewType);
            else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item,
                        parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // For example, with three questions the list holds four items and only position 3 gets
            // type 1, the button layout.
            return position == items.size() - 1 ? 1 : 0;
        }

        /**
         * A type-0 holder wires the option views for one question, and a type-1 holder wires only
         * the submit button, so fields for the other type stay null.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            private RadioGroup radioGroup;
            private TextView titleText;
            private RiskCheckData currentItem;
            private LayoutInflater inflater = getLayoutInflater();
            private LinearLayout multipleChooseLayout;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);

                if (viewType == 0) {
                    titleText = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);

                    radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    multipleChooseLayout = itemView.findViewById(R.id.line_multiple_choose);
                    // Runs on every check change, including those made by bindData when restoring
                    // state, and records the checked button's tag as the answer string.
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            if (currentItem != null) {
                                RadioButton button = group.findViewById(checkedId);
                                if (button != null) {
                                    // Tags are the 1-based option positions set in bindData, so
                                    // choosing the second option stores "2".
                                    currentItem.answer = String.valueOf(button.getTag());
                                }

                                L.d(TAG, "onCheckedChanged: answer = " + currentItem.answer);
                            }
                        }
                    });

                } else {
                    View submitButton = itemView.findViewById(R.id.button_submit);
                    submitButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuilder builder = new StringBuilder();
                            builder.append("您还有第");

                            boolean isPass = true;
                            // Collects the order numbers of unanswered questions: single choice
                            // needs a non-empty answer and multi choice needs at least one chosen
                            // value. Other question types are never reported.
                            for (RiskCheckData data : items) {
                                if (data.questType == 0) {
                                    if (!TextUtils.isEmpty(data.answer)) {
                                        continue;
                                    }
                                    if ("last_item".equals(data.title)) {
                                        continue;
                                    }
                                    builder.append(data.orderNum).append(",");
                                    isPass = false;
                                } else if (data.questType == 1) {
                                    if ("last_item".equals(data.title)) {
                                        continue;
                                    }
                                    if (data.chooses.size() > 0) {
                                        continue;
                                    }
                                    builder.append(data.orderNum).append(",");
                                    isPass = false;
                                }
                            }

                            // 不合格，存在有的题没有做
                            if (!isPass) {
                                // Drops the trailing comma, so questions 2 and 5 missing yields
                                // "您还有第2,5题没有做完.".
                                builder.deleteCharAt(builder.length() - 1);
                                builder.append("题没有做完.");
                                Toast.makeText(DongFangCaiFuRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // 合格，提交信息
                            try {
                                // Reuses the builder, which now holds only the "您还有第" prefix,
                                // after clearing it.
                                builder.replace(0, builder.length(), "");
                                for (RiskCheckData data :
                                        items) {
                                    if ("last_item".equals(data.title)) {
                                        continue;
                                    }
                                    // Each question becomes "orderNum:answer;", with multi-choice
                                    // values joined by commas. For example, question 1 answered 2
                                    // and question 2 with choices 1 and 3 give "1:2;2:1,3;".
                                    builder.append(data.orderNum).append(":");
                                    if (data.questType == 0) {
                                        builder.append(data.answer);
                                    } else if (data.questType == 1) {
                                        // Values appear in the order the boxes were ticked, since
                                        // chooses is appended on each check.
                                        for (int index = 0; index < data.chooses.size(); index++) {
                                            int value = data.chooses.get(index);
                                            if (index == data.chooses.size() - 1) {
                                                builder.append(value);
                                            } else {
                                                builder.append(value).append(",");
                                            }
                                        }
                                    }
                                    builder.append(";");
                                }
                                L.d(TAG, "onClick: " + builder.toString());
                                // The encoded string goes out as the risk level; nothing else is
                                // sent from here.
                                submitRiskLevel(builder.toString());
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    });
                }
            }

            /**
             * Builds the option views the first time a question is bound, then restores the
             * checked state from the item's answer or chooses.
             */
            public void bindData(final RiskCheckData c) {
                currentItem = c;

                // The sentinel row has no title view or options to fill.
                if ("last_item".equals(currentItem.title)) {
                    return;
                }

                List<String> checkItems = c.chooseItem;

                titleText.setText(c.title);

                if (c.questType == 0) {
                    // 单选
                    if (radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < checkItems.size(); i++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            // The tag is the 1-based option position that both the answer string
                            // and the submit encoding use.
                            radioButton.setTag(i + 1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(checkItems.get(i));
                        }
                    }
                } else if (c.questType == 1) {
                    // 多选
                    for (int index = 0; index < checkItems.size(); index++) {
                        final CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);

                        // The listener reads the tag only when a click happens, so setting the tag
                        // after the listener still works.
                        checkBox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (checkBox.getTag() == null) {
                                    return;
                                }
                                // For example, ticking the third box adds 3 to chooses, and
                                // unticking it removes 3.
                                int value = Integer.valueOf(checkBox.getTag().toString());
                                if (checkBox.isChecked()) {
                                    c.chooses.add(value);
                                } else {
                                    try {
                                        // Casting to Integer calls remove(Object), which deletes
                                        // the value 3 rather than the element at index 3.
                                        c.chooses.remove((Integer) value);
                                    } catch (Exception e) {
                                        L.e(e.getMessage());
                                    }
                                }
                            }
                        });

                        checkBox.setTag(index + 1);
                        multipleChooseLayout.addView(checkBox);
                        checkBox.setText(checkItems.get(index));
                    }
                }


                // A stored answer "3" checks the button at index 2. An empty answer unchecks the
                // buttons, which is how a reset becomes visible.
                if (c.questType == 0) {
                    // 单选
                    for (int index = 0; index < checkItems.size(); index++) {
                        RadioButton button = (RadioButton) radioGroup.getChildAt(index);
                        if (!TextUtils.isEmpty(c.answer)) {
                            int ansIndex = Integer.valueOf(c.answer);
                            if (ansIndex == index + 1) {
                                button.setChecked(true);
                            }
                        } else {
                            button.setChecked(false);
                        }
                    }
                } else if (c.questType == 1) {
                    // 多选
                    for (int index : c.chooses) {
                        ((CheckBox) multipleChooseLayout.getChildAt(index - 1)).setChecked(true);
                    }
                    // After a reset the chooses list is empty, so the boxes are unchecked here
                    // rather than by the loop above.
                    if (c.chooses.size() == 0) {
                        for (int index = 0, count = multipleChooseLayout.getChildCount() - 1; index < count; index++) {
                            ((CheckBox) multipleChooseLayout.getChildAt(index)).setChecked(false);
                        }
                    }
                }
            }
        }
    }

}
