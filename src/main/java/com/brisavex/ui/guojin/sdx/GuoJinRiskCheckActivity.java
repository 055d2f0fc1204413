/*
 * Runs a risk-assessment questionnaire screen over a chain of trade-server requests and the
 * replies that come back through onReceiveMessage. initView reads from_where and sends the first
 * request. Then each reply branch keyed by arg1 fills shared state and sends the next request: 36
 * builds the question list, 37 attaches option texts, and 39 sets the title and creates the
 * adapter. The adapter's final row submits the answers as one encoded string through
 * submitRiskLevel. Reply 34 opens a prompt dialog whose button values lead to a resend, a reset of
 * the answers or a risk table. Reply 6 shows a closing dialog that ends the screen with RESULT_OK.
 */
package com.brisavex.ui.guojin.sdx;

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

public class GuoJinRiskCheckActivity  extends BaseActivity {

    private static final String logTag = GuoJinRiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;

    private MyAdapter adapter;

    private TextView titleView;
    /**
     * The same list object is handed to MyAdapter, which appends its trailing submit entry to it,
     * so after reply 39 this list holds one more element than there are questions.
     */
    private List<RiskCheckData> questions = new ArrayList<>();
    /**
     * Every request sends this value as ProtocalIndex, including the submit and resend calls.
     */
    private String defaultProtocolIndex = "1";
    /**
     * A value of 1 routes each request through qqAccountInfo and mTradeqqNet. Any other value,
     * including the 0 that Bundle.getInt returns when the extra is absent, routes through
     * gpAccountInfo and mTradegpNet.
     */
    private int fromWhere;

    /**
     * The two dialog fields and dataUrl are filled from the arg1 34 reply. accRiskLevel keeps the
     * last submitted answer string so the prompt dialog's resend choice can send it again.
     */
    private String dialogContent;
    private String dialogButtonText;
    private String dataUrl;
    private String accRiskLevel;

    /**
     * Any button click here goes back to the prompt dialog, so the user can reopen the prompt
     * after viewing the table.
     */
    private void showRiskLevelTable() {

        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "风险等级对照表");
        bundle.putString("data_url", dataUrl);
        // The button spec pairs value 5 with a label. This dialog's listener ignores the value.
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
                    showPromptDialog();
                    dialog.dismiss();
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "");
    }

    private void showPromptDialog() {
        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "提示");
        // The button set comes from the server reply, and the listener below acts on the value of
        // whichever button is clicked.
        bundle.putString("dialog_button", dialogButtonText);
        bundle.putString("dialog_content", dialogContent);
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {

                    dialog.dismiss();

                    // Value 5 resends the stored answer string, 4 clears all answers for another
                    // attempt, and 99 opens the table dialog. Any other value only closes the
                    // dialog.
                    if ("5".equals(item.value)) {

                        resendRiskLevel(accRiskLevel);

                    } else if("4".equals(item.value)){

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

    /**
     * Clears answers on the same RiskCheckData objects the adapter shows, then rebinds every row.
     * bind unchecks radio buttons when the answer is empty and unchecks check boxes when chooses
     * is empty.
     */
    private void resetAnswers() {

        try {
            for (RiskCheckData item : adapter.items) {
                item.answer = "";
                if (item.questType == 1) {
                    item.chooses.clear();
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            // If no adapter was ever created because the question list was empty, adapter.items
            // throws here and the screen is closed instead.
            finish();
        }
    }

    /**
     * Ends the flow: any button sets RESULT_OK before finishing, so the caller sees success
     * whichever button is pressed.
     */
    private void showFinishDialog(String dialogContent) {

        Bundle bundle = new Bundle();
        bundle.putString("dialog_title", "提示");
        bundle.putString("dialog_content", dialogContent);
        bundle.putString("dialog_button", "5,确认|");
        final SDXFragmentDialog dialog = SDXFragmentDialog.newInstance(bundle);
        dialog.setButtonListener(new SDXFragmentDialog.SDXDialogButton() {
            @Override
            public void onButtonClick(SDXFragmentDialog.MutualInfoItem item) {
                try {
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
     * Starts the chain with the first request; the arg1 36 branch of onReceiveMessage continues
     * it.
     */
    private void requestInfo(String ProtocalIndex) {

        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = ProtocalIndex;

        // Credentials come from the account that fromWhere selects, and the request goes through
        // the matching net object.
        if (fromWhere == 1) {
            info.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                // The handler is set before sending so the reply reaches this activity's
                // onReceiveMessage. If the net object is null, nothing is sent and the chain stops
                // here with no message.
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQuery36(info);
            }
        } else {
            info.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxFlow(info);
            }
        }
    }

    /**
     * Sent only after the question list is built in the arg1 36 branch, because the arg1 37 branch
     * looks up those questions by questNo.
     */
    private void requestQuestions(String ProtocalIndex) {

        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = ProtocalIndex;
        if (fromWhere == 1) {

            info.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQuery37(info);
            }
        } else {

            info.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxOther(info);
            }
        }
    }

    /**
     * The last fetch before display; the arg1 39 branch creates the adapter from the questions
     * filled in by the two earlier replies.
     */
    private void requestAnswers(String ProtocalIndex) {

        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = ProtocalIndex;
        if (fromWhere == 1) {

            info.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;

            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQuery39(info);
            }
        } else {

            info.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxDetail(info);
            }
        }
    }

    /**
     * riskLevel is the encoded answer string from the submit button, for example "1:2;2:1,3;".
     */
    private void submitRiskLevel(String riskLevel) {

        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = defaultProtocolIndex;
        info.accRiskLevel = riskLevel;
        // Stored before sending so a later value 5 click in the prompt dialog can resend the same
        // string without rebuilding it.
        accRiskLevel = riskLevel;
        if (fromWhere == 1) {

            info.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;

            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQueryAlt34(info);
            }
        } else {

            info.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxSummary(info);
            }
        }
    }

    /**
     * Sends the stored answer string again without updating the field; the arg1 6 branch then
     * shows the closing dialog.
     */
    private void resendRiskLevel(String riskLevel) {

        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = defaultProtocolIndex;
        info.accRiskLevel = riskLevel;

        if (fromWhere == 1) {

            info.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;

            if (qlMobileApp != null && qlMobileApp.mTradeqqNet != null) {
                qlMobileApp.mTradeqqNet.setHandler(mainHandler);
                qlMobileApp.mTradeqqNet.sendSdxQuery6(info);
            }
        } else {

            info.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            info.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            if (qlMobileApp != null && qlMobileApp.mTradegpNet != null) {
                qlMobileApp.mTradegpNet.setHandler(mainHandler);
                qlMobileApp.mTradegpNet.querySdxInfo(info);
            }
        }
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {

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
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // keep no recycled item views, each question holds its own option views
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        titleView = findViewById(R.id.tv_title);

        Bundle bundle = getIntent().getExtras();
        // Without extras nothing is requested and the list stays empty.
        if (bundle != null) {
            try {
                fromWhere = bundle.getInt("from_where");
                requestInfo(defaultProtocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    public void onReceiveMessage(Message msg) {

        // A String in a 102 message is shown as a toast. Message 100 carries a record reply in
        // obj, and arg1 tells which request it answers.
        switch (msg.what) {
            case 102:
                if (msg.obj instanceof String) {
                    Toast.makeText(GuoJinRiskCheckActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case 100:
                // This check is separate from the chain below, so a reply with arg1 6 only closes
                // the progress dialog and shows the server text in the closing dialog.
                if (msg.arg1 == 6) {
                    dismissProgressDialog();
                    MDBFNew m = (MDBFNew) msg.obj;
                    String recoExpl = m.getString(559);
                    showFinishDialog(recoExpl);
                }

                if (msg.arg1 == 34) {
                    final MDBFNew m = (MDBFNew) msg.obj;
                    dialogContent = m.getString(559);
                    dialogButtonText = m.getString(1855);
                    dataUrl = m.getString(2054);
                    // A reply without a table address falls back to a fixed page address.
                    if (TextUtils.isEmpty(dataUrl)) {
                        dataUrl = "http://download.broker.example/qnx/pcfxcpdzb.html";
                    }
                    showPromptDialog();
                } else if (msg.arg1 == 36) {

                    L.e(logTag, "handlerRecvMsg: 取试题信息成功");
                    final MDBFNew m = (MDBFNew) msg.obj;
                    // Clearing first keeps a repeated reply from duplicating questions.
                    questions.clear();
                    int recordCount = m.getRecordCount();
                    for (int i = 0; i < recordCount; i++) {
                        // seek moves the record cursor, and each getter then reads from that
                        // record.
                        m.seek(i);
                        int questNo = m.getInt(682);
                        String content = m.getString(685);
                        int questType = m.getInt(683);
                        RiskCheckData mData = new RiskCheckData();
                        mData.questNo = questNo;
                        // orderNum is the 1-based display position, used in the title prefix and
                        // in the submit string. questNo is the server's key that the arg1 37
                        // branch matches on. For example, the third record with text T gets the
                        // title "3、T".
                        mData.orderNum = i + 1;
                        mData.questType = questType;
                        mData.title = mData.orderNum + "、" + content;
                        questions.add(mData);
                    }

                    requestQuestions(defaultProtocolIndex);
                } else if (msg.arg1 == 37) {

                    L.e(logTag, "handlerRecvMsg: 取取答案信息成功");
                    final MDBFNew m = (MDBFNew) msg.obj;
                    int recordCount = m.getRecordCount();
                    for (int i1 = 0; i1 < recordCount; i1++) {
                        m.seek(i1);
                        String chooseItem = m.getString(687);
                        int questNo = m.getInt(682);
                        // Options whose questNo matches no built question are dropped. The others
                        // are appended in reply order, so the k-th option of a question later gets
                        // tag k.
                        RiskCheckData dataFromQuestNo = RiskCheckData.getDataFromQuestNo(questNo, questions);
                        if (dataFromQuestNo != null) {
                            dataFromQuestNo.chooseItem.add(chooseItem);
                        }
                    }

                    requestAnswers(defaultProtocolIndex);
                } else if (msg.arg1 == 39) {

                    L.e(logTag, "handlerRecvMsg: 取试卷信息成功");
                    final MDBFNew m = (MDBFNew) msg.obj;
                    String title = m.getString(693);
                    titleView.setText(title);
                    // With no questions no adapter is set, and the screen shows only the title.
                    if (questions != null && questions.size() > 0) {
                        adapter = new MyAdapter(this, questions);
                        recyclerView.setAdapter(adapter);
                    }
                }
                break;
        }
    }

    /**
     * Lists one row per question plus a final submit row. Answers are written back into the shared
     * RiskCheckData objects, and the submit handler reads them from there.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        public MyAdapter(GuoJinRiskCheckActivity riskCheckActivity, List<RiskCheckData> items) {
            this.items = items;
            // trailing entry that is shown as the submit button row
            RiskCheckData mData = new RiskCheckData();
            mData.title = "last_item";
            // Appending here changes the activity's questions list too, because both hold the same
            // object.
            this.items.add(mData);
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

        @Override
        public int getItemViewType(int position) {
            // Only the last position, which is the entry appended in the constructor, gets view
            // type 1 and the button layout. Every earlier position is a question row.
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private RadioGroup radioGroup;
            private LinearLayout multiChooseLayout;
            private LayoutInflater inflater = getLayoutInflater();
            private RiskCheckData currentData;

            MyViewHolder(View itemView, int viewType) {

                super(itemView);

                if (viewType == 0) {

                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    multiChooseLayout = itemView.findViewById(R.id.line_multiple_choose);

                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // The listener is attached in the constructor, before any bind call,
                            // so a check event can come while no data is bound.
                            if (currentData == null) return;

                            RadioButton button = group.findViewById(checkedId);
                            if (button != null) {
                                // The tag is the 1-based option position set in bind, so answer
                                // holds a string such as "2". This also runs when bind itself
                                // calls setChecked.
                                currentData.answer = String.valueOf(button.getTag());
                            }
                            L.d(logTag, "onCheckedChanged: answer = " + currentData.answer);
                        }
                    });
                } else {

                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // First pass: it collects the orderNum of every unanswered question. A
                            // type-0 question counts as unanswered when answer is empty, a type-1
                            // question when chooses is empty, and the trailing entry is skipped by
                            // its title. With questions 2 and 5 open, the message lists "2,5".
                            boolean isFinish = true;
                            StringBuilder builder = new StringBuilder();
                            builder.append("您还有第");

                            for (RiskCheckData item : items) {
                                if (item.questType == 0) {
                                    if (TextUtils.isEmpty(item.answer) && !"last_item".equals(item.title)) {
                                        builder.append(item.orderNum);
                                        builder.append(",");
                                        isFinish = false;
                                    }
                                } else if (item.questType == 1) {
                                    if (!"last_item".equals(item.title) && item.chooses.size() <= 0) {
                                        builder.append(item.orderNum);
                                        builder.append(",");
                                        isFinish = false;
                                    }
                                }
                            }

                            if (!isFinish) {
                                // Removes the trailing comma left after the last listed number.
                                builder.deleteCharAt(builder.length() - 1);
                                builder.append("题没有做完.");
                                Toast.makeText(GuoJinRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            try {
                                builder.replace(0, builder.length(), "");
                                // Second pass: it writes "orderNum:answer;" for each question,
                                // with multi-choice tags joined by commas in the order they were
                                // clicked. For example, single answer 2 and multi choices 1 then 3
                                // give "1:2;2:1,3;". A question of any other type contributes just
                                // "n:;".
                                for (RiskCheckData item : items) {

                                    if ("last_item".equals(item.title)) continue;
                                    builder.append(item.orderNum);
                                    builder.append(":");

                                    if (item.questType == 0) {
                                        builder.append(item.answer);
                                    } else if (item.questType == 1) {
                                        for (int i = 0; i < item.chooses.size(); i++) {
                                            int answer = item.chooses.get(i);
                                            if (i == item.chooses.size() - 1) {
                                                builder.append(answer);
                                            } else {
                                                builder.append(answer);
                                                builder.append(",");
                                            }
                                        }
                                    }
                                    builder.append(";");
                                }

                                L.d(logTag, "onClick: " + builder.toString());

                                submitRiskLevel(builder.toString());

                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }
                    });
                }
            }

            /**
             * Stores the item so the radio listener knows which question to update. The trailing
             * entry is recognized by its title, and its row is left as inflated.
             */
            public void bind(final RiskCheckData c) {

                currentData = c;
                if (!"last_item".equals(currentData.title)) {

                    List<String> chooseItem = c.chooseItem;
                    titleView.setText(c.title);
                    if (c.questType == 0) {
                        // Radio buttons are created once per holder, tagged 1 to n in option
                        // order, which is the value the check listener copies into answer.
                        if (radioGroup.getChildCount() <= 0) {
                            for (int i = 0; i < chooseItem.size(); i++) {
                                RadioButton button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                                button.setTag(i + 1);
                                radioGroup.addView(button);
                                button.setText(chooseItem.get(i));
                            }
                        }
                    } else if (c.questType == 1) {
                        // Each check box is tagged with its 1-based position, and its click adds
                        // that tag to chooses or removes it.
                        for (int i = 0; i < chooseItem.size(); i++) {

                            final CheckBox b = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                            b.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (b.getTag() == null) return;

                                    int tag = Integer.valueOf(b.getTag().toString());
                                    if (b.isChecked()) {
                                        c.chooses.add(tag);
                                    } else {
                                        try {
                                            // Integer.valueOf makes this List.remove(Object),
                                            // which removes the tag value itself. Passing an int
                                            // would instead remove the element at that index.
                                            c.chooses.remove(Integer.valueOf(tag));
                                        } catch (Exception e) {
                                            L.e(e.getMessage());
                                        }
                                    }
                                }
                            });
                            b.setTag(i + 1);
                            multiChooseLayout.addView(b);
                            b.setText(chooseItem.get(i));
                        }
                    }

                    // Restores the visible state from the stored answer. The button whose 1-based
                    // position equals the parsed answer is checked, and an empty answer unchecks
                    // every button.
                    if (c.questType == 0) {
                        for (int i = 0; i < chooseItem.size(); i++) {
                            RadioButton button = (RadioButton) radioGroup.getChildAt(i);
                            if (!TextUtils.isEmpty(c.answer)) {
                                if (Integer.valueOf(c.answer) == i + 1) {
                                    button.setChecked(true);
                                }
                            } else {
                                button.setChecked(false);
                            }
                        }
                    } else if (c.questType == 1) {
                        // Tags are 1-based, so tag i is the check box at child index i - 1.
                        for (Integer i : c.chooses) {
                            ((CheckBox) multiChooseLayout.getChildAt(i - 1)).setChecked(true);
                        }

                        if (c.chooses.size() == 0) {
                            int childCount = multiChooseLayout.getChildCount() - 1;
                            for (int i = 0; i < childCount; i++) {
                                ((CheckBox) multiChooseLayout.getChildAt(i)).setChecked(false);
                            }
                        }
                    }
                }
            }
        }
    }
}
