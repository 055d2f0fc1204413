/*
 * Runs a risk-assessment questionnaire as a chain of server replies arriving in onReceiveMessage,
 * where each handled reply sends the next request. Reply 36 builds the question list, reply 37
 * attaches the choice texts, and reply 39 sets the paper title and attaches the adapter. The
 * adapter adds a final "last_item" row whose submit button checks that every question has an
 * answer. It then serializes the answers into markInfo.answer and sends them. Reply 34 fills
 * markInfo and opens a result dialog that leads to a confirm dialog, which resubmits the same
 * answer string. Reply 6 shows an error. Every request uses either the qq or the gp account and
 * connection, chosen by fromWhere.
 */
package com.brisavex.ui.lianxun.sdx;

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

import com.brisavex.views.LianXunMultipleContentDialogFragment;
import com.sellalia.common.app.IClickCallBack;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.MarkInfo;
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

public class LianXunRiskCheckActivity extends BaseActivity {

    /**
     * Log lines are tagged with the simple name of RiskCheckActivity, not of this class.
     */
    private static final String TAG = RiskCheckActivity.class.getSimpleName();
    /**
     * Defaults to "1" and is replaced by the "protical_index" extra. Every request and both
     * submissions send it as ProtocalIndex.
     */
    private String protocolIndex = "1";
    /**
     * Filled in row order from reply 36. The adapter appends its "last_item" row to this same
     * list, so once the list is shown it holds one extra element.
     */
    private List<RiskCheckData> questionList = new ArrayList<>();
    RecyclerView recyclerView;
    private MyAdapter adapter;
    private MarkInfo markInfo;
    /**
     * The value 1 selects qq account info and mTradeqqNet in every request. Any other value,
     * including the default 0 when the extra is missing, selects the gp side.
     */
    private int fromWhere;
    private TextView titleView;
    /**
     * Each dialog is created and shown only when its field is still null, so each appears at most
     * once per activity instance.
     */
    private LianXunMultipleContentDialogFragment retDialog;
    private LianXunMultipleContentDialogFragment answerDialog;

    public void confirmAndFinish()
    {
        // Result 273 is used for every confirm or finish path, including cancel on the result and
        // confirm dialogs. Only back navigation uses 272.
        setResult(273);
        finish();
    }
    public LianXunRiskCheckActivity() {
        // Created up front so that fillMarkInfo, the two reply-34 assignments and the submit
        // button can write fields without null checks.
        markInfo = new MarkInfo();
    }

    @Override
    public void onBackPressed() {
        // Routes the system back key through the same path as the title back button, so the caller
        // gets result 272.
        cancelAndFinish();
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(v -> cancelAndFinish());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 题目项不进入回收池
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        titleView = (TextView) findViewById(R.id.tv_title);
        // Without extras no request is sent, and the list stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any exception while reading the extras or sending the first request is only logged,
            // and the screen stays without questions.
            try {
                fromWhere = bundle.getInt("from_where");
                protocolIndex = bundle.getString("protical_index", "1");
                requestPaperInfo(protocolIndex);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initParams() {

    }

    public void cancelAndFinish() {
        setResult(272);
        finish();
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only what == 100 is handled, and arg1 selects the reply kind. Other codes are ignored.
        if (msg.what == 100) {
            if (msg.arg1 == 6) {
                // Closes the progress dialog that the confirm dialog's OK shows before
                // submitRiskLevel.
                dismissProgressDialog();
                MDBFNew mdbf = (MDBFNew) msg.obj;
                String recvMessage = mdbf.getString(2214);
                // The error dialog's OK finishes the activity with 273, while its cancel only
                // dismisses the dialog.
                showErrorDialog(recvMessage);
            } else if (msg.arg1 == 34) {
                MDBFNew mdbf = (MDBFNew) msg.obj;
                String txtInternal = mdbf.getString(559);
                String txtInternalTitle = mdbf.getString(1925);
                // fillMarkInfo already sets retinfo and retinfo_title from fields 559 and 1925.
                // The two assignments below write the same values again.
                fillMarkInfo(mdbf);
                // ElecSign in the shared app account info is true only when field 1930 equals "0"
                // exactly. Any other value, including an empty one, makes it false.
                app.qqAccountInfo.mBasicInfo.ElecSign = "0".equals(mdbf.getString(1930));
                markInfo.retinfo = txtInternal;
                markInfo.retinfo_title = txtInternalTitle;
                showRetinfoDialog();
            } else if (msg.arg1 == 36) {
                L.e(TAG, "handlerRecvMsg: 取试题信息成功");
                MDBFNew mdbf = (MDBFNew) msg.obj;
                // Cleared first so that a repeated reply 36 replaces the questions instead of
                // appending duplicates.
                questionList.clear();
                int rowCount = mdbf.getRecordCount();
                for (int i = 0; i < rowCount; i++) {
                    mdbf.seek(i);
                    int questNo = mdbf.getInt(682);
                    String questString = mdbf.getString(685);
                    int questType = mdbf.getInt(683);
                    RiskCheckData riskCheckData = new RiskCheckData();
                    riskCheckData.questNo = questNo;
                    // orderNum is the 1-based row position, independent of questNo. For example,
                    // row 0 with text "A" gets orderNum 1 and the title "1、A". orderNum labels the
                    // missing-answer toast and keys the submitted answer string.
                    riskCheckData.orderNum = i + 1;
                    riskCheckData.questType = questType;
                    riskCheckData.title = riskCheckData.orderNum + "、" + questString;
                    questionList.add(riskCheckData);
                }
                // The second step of the chain runs only after all question rows exist, because
                // choice rows are matched against questionList.
                requestQuestionList(protocolIndex);
            } else if (msg.arg1 == 37) {
                L.e(TAG, "handlerRecvMsg: 取取答案信息成功");
                MDBFNew mdbf = (MDBFNew) msg.obj;
                int rowCount = mdbf.getRecordCount();
                for (int i = 0; i < rowCount; i++) {
                    mdbf.seek(i);
                    String chooseString = mdbf.getString(687);
                    int questNo = mdbf.getInt(682);
                    // Choice rows are matched by questNo, and rows whose questNo has no question
                    // are dropped. The order of choices follows the reply rows, and that order
                    // later fixes each button's 1-based tag.
                    RiskCheckData riskCheckData = RiskCheckData.getDataFromQuestNo(questNo, questionList);
                    if (riskCheckData != null)
                        riskCheckData.chooseItem.add(chooseString);
                }
                // The third step. Its reply (39) is the one that finally shows the list.
                requestAnswerList(protocolIndex);
            } else if (msg.arg1 == 39) {
                L.e(TAG, "handlerRecvMsg: 取试卷信息成功");
                MDBFNew mdbf = (MDBFNew) msg.obj;
                String paperName = mdbf.getString(693);
                titleView.setText(paperName);
                // The adapter is created only when at least one question arrived. Otherwise only
                // the title is shown.
                if (questionList != null && questionList.size() > 0) {
                    adapter = new MyAdapter(this, questionList);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Copies the result texts of a reply 34 into markInfo for the result dialog and the confirm
     * dialog.
     */
    private void fillMarkInfo(MDBFNew mdbf) {
        markInfo.retinfo = mdbf.getString(559);
        markInfo.retinfo_title = mdbf.getString(1925);
        markInfo.tworetinfo = mdbf.getString(1926);
        // The confirm dialog's body is the text of field 1926 followed directly by field 1927,
        // with no separator.
        markInfo.tworetinfo += mdbf.getString(1927);
        //riskMark
        String riskmark = mdbf.getString(1929);
        if (!TextUtils.isEmpty(riskmark)) {//有些风险为空
            // Carriage returns and line feeds are stripped, so the risk mark is one line. An empty
            // field leaves any earlier riskmark unchanged.
            markInfo.riskmark = riskmark.replace("\r", "").replace("\n", "");
        }
        markInfo.tipInfo = mdbf.getString(1169);
        markInfo.dictentryname = mdbf.getString(696);
        markInfo.surveyscore = mdbf.getString(1165);
    }

    /**
     * OK opens the confirm dialog with tworetinfo, riskmark and tipInfo. Cancel ends the activity
     * with 273.
     */
    private void showRetinfoDialog() {
        if (retDialog == null) {
            retDialog = LianXunMultipleContentDialogFragment.newInstance(markInfo.retinfo_title,
                    markInfo.retinfo, getString(R.string.lianxun_txt_policy_one), new IClickCallBack() {
                        @Override
                        public void onClickCancel() {
                            confirmAndFinish();
                        }

                        @Override
                        public void onClickOk() {
                            showSubmitDialog(getString(R.string.lianxun_txt_confirm_title),
                                    markInfo.tworetinfo, markInfo.riskmark, markInfo.tipInfo);

                        }
                    });

            retDialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * First request of the chain. The qq side sends query 36 and the gp side calls querySdxFlow,
     * both with the selected account's ZJZH and password.
     */
    private void requestPaperInfo(String protocolIndex) {
        QlMobileApp instance = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = instance.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.qqAccountInfo.mBasicInfo.PassWord;
            // The handler is set before sending so the reply reaches onReceiveMessage. If the net
            // object is null, nothing is sent and the chain stops without any message.
            if (instance.mTradeqqNet != null) {
                instance.mTradeqqNet.setHandler(mainHandler);
                instance.mTradeqqNet.sendSdxQuery36(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = instance.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.gpAccountInfo.mBasicInfo.PassWord;
            if (instance.mTradegpNet != null) {
                instance.mTradegpNet.setHandler(mainHandler);
                instance.mTradegpNet.querySdxFlow(sdxInfo);
            }
        }
    }


    /**
     * Second request, sent after reply 36. It uses query 37 on the qq side or querySdxOther on the
     * gp side.
     */
    private void requestQuestionList(String protocolIndex) {
        QlMobileApp instance = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = instance.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.qqAccountInfo.mBasicInfo.PassWord;
            if (instance.mTradeqqNet != null) {
                instance.mTradeqqNet.setHandler(mainHandler);
                instance.mTradeqqNet.sendSdxQuery37(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = instance.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.gpAccountInfo.mBasicInfo.PassWord;
            if (instance.mTradegpNet != null) {
                instance.mTradegpNet.setHandler(mainHandler);
                instance.mTradegpNet.querySdxOther(sdxInfo);
            }
        }
    }

    /**
     * Third request, sent after reply 37. It uses query 39 on the qq side or querySdxDetail on the
     * gp side.
     */
    private void requestAnswerList(String protocolIndex) {
        QlMobileApp instance = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        if (fromWhere == 1) {
            sdxInfo.zjzh = instance.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.qqAccountInfo.mBasicInfo.PassWord;
            if (instance.mTradeqqNet != null) {
                instance.mTradeqqNet.setHandler(mainHandler);
                instance.mTradeqqNet.sendSdxQuery39(sdxInfo);
            }
        } else {
            sdxInfo.zjzh = instance.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.gpAccountInfo.mBasicInfo.PassWord;
            if (instance.mTradegpNet != null) {
                instance.mTradegpNet.setHandler(mainHandler);
                instance.mTradegpNet.querySdxDetail(sdxInfo);
            }
        }
    }

    /**
     * 提交答案信息
     */
    private void submitRiskAssessment(String content) {
        // Called from the submit button with the serialized answer, carried in accRiskLevel and
        // sent through TradeNetProcess.sendSdxQueryC on the side chosen by fromWhere.
        QlMobileApp instance = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = content;
        if (fromWhere == 1) {
            instance.mTradeqqNet.setHandler(mainHandler);
            sdxInfo.zjzh = instance.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(instance.mTradeqqNet, sdxInfo);
        } else {
            instance.mTradegpNet.setHandler(mainHandler);
            sdxInfo.zjzh = instance.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(instance.mTradegpNet, sdxInfo);
        }
    }

    /**
     * 提交答案，风险等级
     */
    private void submitRiskLevel(String content) {
        // Sent from the confirm dialog's OK with markInfo.answer. It goes through sendSdxQueryB
        // instead of sendSdxQueryC but otherwise builds the same SdxInfo.
        QlMobileApp instance = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = content;
        if (fromWhere == 1) {
            instance.mTradeqqNet.setHandler(mainHandler);
            sdxInfo.zjzh = instance.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryB(instance.mTradeqqNet, sdxInfo);
        } else {
            instance.mTradegpNet.setHandler(mainHandler);
            sdxInfo.zjzh = instance.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = instance.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryB(instance.mTradegpNet, sdxInfo);
        }
    }

    /**
     * Position items.size() - 1 is the submit row (view type 1), and all earlier positions are
     * question rows (view type 0).
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> items;

        /**
         * The sentinel is appended to the caller's list itself, so questionList also gains it. It
         * is recognized everywhere only by the title "last_item".
         */
        public MyAdapter(Context context, List<RiskCheckData> data) {
            this.items = data;
            RiskCheckData data1 = new RiskCheckData();
            data1.title = "last_item";
            this.items.add(data1);
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private RadioGroup radioGroup;
            private TextView titleView;
            /**
             * Replaced on every bind. The radio listener writes the chosen answer into whatever
             * item this holder last showed.
             */
            private RiskCheckData currentData;
            private LinearLayout checkboxLayout;
            private LayoutInflater inflater = getLayoutInflater();

            MyViewHolder(View itemView, int code) {
                super(itemView);
                // Code 0 wires the title, radio group and checkbox container. Any other code wires
                // only the submit button.
                if (code == 0) {
                    titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    checkboxLayout = (LinearLayout) itemView.findViewById(R.id.line_multiple_choose);
                    radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                        // Ignores check changes that happen before the first bind.
                        if (currentData == null) return;
                        RadioButton button = (RadioButton) group.findViewById(checkedId);
                        // The tag is the 1-based choice index set in bindData, so picking the
                        // second radio button stores "2".
                        currentData.answer = String.valueOf(button.getTag());
                        L.d(TAG, "onCheckedChanged: answer = " + currentData.answer);
                    });
                } else {
                    View button_submit = itemView.findViewById(R.id.button_submit);
                    button_submit.setOnClickListener(v -> {
                        StringBuilder filterBuidler = new StringBuilder();
                        filterBuidler.append("您还有第");
                        // Becomes false as soon as any question lacks an answer, and then a toast
                        // is shown instead of submitting.
                        boolean flag = true;
                        for (RiskCheckData data : items) {
                            // A single-choice question counts as missing when its answer is empty.
                            // The sentinel is skipped here and in the checkbox branch.
                            if (data.questType == 0) {//radiobutton
                                if (!TextUtils.isEmpty(data.answer) || "last_item".equals(data.title)) {
                                    continue;
                                } else {
                                    filterBuidler.append(data.orderNum).append(",");
                                    flag = false;
                                }
                            } else if (data.questType == 1) {//checkbox
                                if (!"last_item".equals(data.title)) {
                                    // A multiple-choice question counts as missing when no box is
                                    // checked. Questions of any other type are never reported as
                                    // missing.
                                    if (data.chooses.size() > 0) continue;
                                    filterBuidler.append(data.orderNum).append(",");
                                    flag = false;
                                }
                            }
                        }
                        if (!flag) {
                            // Removes the trailing comma. For example, if questions 2 and 5 are
                            // missing, the text becomes "您还有第2,5题没有做完."
                            filterBuidler.deleteCharAt(filterBuidler.length() - 1);
                            filterBuidler.append("题没有做完.");
                            Toast.makeText(LianXunRiskCheckActivity.this, filterBuidler.toString(), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                // Reuses the builder by emptying it before writing the answer
                                // string.
                                filterBuidler.replace(0, filterBuidler.length(), "");
                                for (RiskCheckData data : items) {
                                    if ("last_item".equals(data.title)) continue;
                                    // Each question adds "orderNum:answer;". Single choice 2 on
                                    // question 1 and boxes 1 and 3 on question 2 give
                                    // "1:2;2:1,3;". Box numbers follow click order, not sorted
                                    // order.
                                    filterBuidler.append(data.orderNum).append(":");
                                    if (data.questType == 0) {//radiobutton
                                        filterBuidler.append(data.answer);
                                    } else if (data.questType == 1) {//checkbox
                                        for (int i = 0; i < data.chooses.size(); i++) {
                                            int choose = data.chooses.get(i);
                                            if (i == data.chooses.size() - 1) {
                                                filterBuidler.append(choose);
                                            } else {
                                                filterBuidler.append(choose).append(",");
                                            }
                                        }
                                    }
                                    filterBuidler.append(";");
                                }
                                // Stored so that the confirm dialog's OK can send the same string
                                // again through submitRiskLevel.
                                markInfo.answer = filterBuidler.toString();
                                submitRiskAssessment(markInfo.answer);
                            } catch (Exception e) {
                                L.e(e.getMessage());
                            }
                        }

                    });
                }
            }

            public void bindData(RiskCheckData data) {
                currentData = data;
                // The sentinel row uses the button layout and has no title view, so binding stops
                // before any question view is touched.
                if ("last_item".equals(currentData.title)) return;
                List<String> chooseItems = data.chooseItem;
                titleView.setText(data.title);
                if (data.questType == 0) {
                    // Radio buttons are built only for an empty group. The group is filled on
                    // first bind and kept afterwards.
                    if (radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < chooseItems.size(); i++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            radioButton.setTag(i + 1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(chooseItems.get(i));
                        }
                    }
                } else if (data.questType == 1) {//多选
                    // Each checkbox takes its layout parameters from radioGroup but is added to
                    // checkboxLayout. Its listener keeps data.chooses in step with the box state.
                    for (int i = 0; i < chooseItems.size(); i++) {
                        CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.activity_risk_check_checkbox, radioGroup, false);
                        checkBox.setOnClickListener(v -> {
                            if (checkBox.getTag() == null) return;
                            int value = Integer.parseInt(checkBox.getTag().toString());
                            if (checkBox.isChecked())
                                data.chooses.add(value);//选中
                            else {
                                //未选中
                                try {
                                    // The cast to Integer selects remove(Object), which removes
                                    // the value. For example, value 2 removes the element 2, not
                                    // the element at index 2.
                                    data.chooses.remove((Integer) value);
                                } catch (Exception e) {
                                    L.e(e.getMessage());
                                }
                            }
                        });
                        checkBox.setTag(i + 1);
                        checkboxLayout.addView(checkBox);
                        checkBox.setText(chooseItems.get(i));
                    }
                }
                //单选
                if (data.questType == 0) {
                    // Restores radio state from the stored answer. Only the button whose 1-based
                    // position equals the answer is checked, and all are unchecked when the answer
                    // is empty.
                    for (int i = 0; i < chooseItems.size(); i++) {
                        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(data.answer)) {
                            if (Integer.parseInt(data.answer) == i + 1)
                                radioButton.setChecked(true);
                        } else radioButton.setChecked(false);//未选中
                    }
                } else if (data.questType == 1) {//多选
                    for (Integer choose : data.chooses) {
                        // A stored choice c maps to child c - 1, because tags start at 1.
                        CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(choose - 1);
                        checkBox.setChecked(true);
                    }
                    // With no stored choices, every box in the container is cleared.
                    if (data.chooses.size() == 0) {
                        int count = checkboxLayout.getChildCount();
                        for (int i = 0; i < count; i++) {
                            CheckBox checkBox = (CheckBox) checkboxLayout.getChildAt(i);
                            checkBox.setChecked(false);
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // Includes the sentinel, so the count is the number of questions plus one.
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bindData(items.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder viewHolder = null;
            if (viewType == 0) {
                View view = getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false);
                viewHolder = new MyViewHolder(view, viewType);

            } else {
                View view = getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false);
                viewHolder = new MyViewHolder(view, viewType);

            }
            return viewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == items.size() - 1) return 1;
            else return 0;

        }
    }

    private void showErrorDialog(String msg) {
        // Cancel only closes the dialog, leaving the activity open. OK closes it and finishes with
        // 273.
        showCallbackDialog(msg, "", new IClickCallBack() {
            @Override
            public void onClickCancel() {
                currentDialog.dismiss();
            }

            @Override
            public void onClickOk() {
                currentDialog.dismiss();
                confirmAndFinish();
            }
        });
    }

    /**
     * Only title and content reach the dialog. Cancel finishes with 273, and OK shows a progress
     * dialog and submits markInfo.answer as the risk level.
     */
    private void showSubmitDialog(String title, String content, String risk, String tipInfo) {
        if (answerDialog == null) {
            answerDialog = LianXunMultipleContentDialogFragment.newInstance(title,
                    content, getString(R.string.lianxun_txt_policy_one), new IClickCallBack() {
                        @Override
                        public void onClickCancel() {
                            confirmAndFinish();
                        }

                        @Override
                        public void onClickOk() {
                            showProgressDialog("正在加载...");
                            submitRiskLevel(markInfo.answer);
                        }
                    });
            answerDialog.show(getSupportFragmentManager(), "");
        }
    }
}
