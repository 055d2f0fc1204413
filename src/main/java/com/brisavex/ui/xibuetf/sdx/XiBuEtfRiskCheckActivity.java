/*
 * Runs a questionnaire screen. The questions arrive in the launching intent, and the screen
 * collects one radio choice per question and sends all the answers in one request. initView reads
 * the extras and gives the question list to MyAdapter, which appends a sentinel item titled
 * "last_item" so that the final row becomes the submit button. The button checks that every
 * question has an answer, builds an "orderNum:answer;" string and passes it to submitRiskCheck.
 * submitRiskCheck sends it on one of two trade connections, chosen by fromWhere. onReceiveMessage
 * handles the reply by showing a toast and closing the screen.
 */
package com.brisavex.ui.xibuetf.sdx;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.L;

import java.util.List;

public class XiBuEtfRiskCheckActivity extends BaseActivity {

    /**
     * The tag is taken from RiskCheckActivity's simple name, so log lines from this screen appear
     * under that class name.
     */
    private static final String logTag = RiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;

    /**
     * Read from the "from_where" extra. getInt yields 0 when the key is absent, and only the value
     * 1 selects the qq account and connection in submitRiskCheck.
     */
    private int fromWhere;
    /**
     * Copied from the "protical_index" extra and sent as the request's ProtocalIndex. It stays
     * null when the extra is missing.
     */
    private String protocolIndex;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initView() {

        // The back control is hidden and its text cleared, so this screen shows no back control of
        // its own.
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView) (findViewById(R.id.tv_back))).setText("");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // 每个题目条目不复用, 避免单选状态串位
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        TextView titleView = (TextView) findViewById(R.id.tv_title);

        // With no extras nothing is set, which leaves the title empty and the list without an
        // adapter.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any exception while reading the extras, such as a failed cast of "paper_item", is
            // only logged, and the screen keeps whatever was set before it.
            try {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                String paperTitle = bundle.getString("paper_title");
                titleView.setText(paperTitle);
                List<RiskCheckData> list = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                // An empty or missing question list sets no adapter, so neither the questions nor
                // the submit button appear.
                if (list != null && list.size() > 0) {
                    MyAdapter riskCheckAdapter = new MyAdapter(this, list);
                    recyclerView.setAdapter(riskCheckAdapter);
                }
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
    public void onReceiveMessage(Message msg) {
        Object obj = msg.obj;
        // Replies arrive here because submitRiskCheck points the chosen connection's handler at
        // mainHandler. Any other what or arg1 value is ignored and the screen stays open.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 0x22) {
                    MDBFNew mNewData = (MDBFNew) obj;
                    // Field 559 of the reply is shown as a toast before the screen closes.
                    String data = mNewData.getString(559);
                    Toast.makeText(this, data, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 102:
                // Only a String payload is shown; any other object under code 102 leaves the
                // screen open.
                if (obj instanceof String) {
                    Toast.makeText(this, obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    /**
     * 提交风险检测
     */
    private void submitRiskCheck(String answer) {
        // The handler is set on the chosen connection before the request, so the reply reaches
        // this activity's onReceiveMessage. Only fromWhere 1 uses the qq account and connection;
        // every other value uses gp.
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        // accRiskLevel carries the whole answer string built by the submit button, for example
        // "1:3;2:1;" for two questions.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answer;
        if (fromWhere == 1) {
            qlMobileApp.mTradeqqNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = qlMobileApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(qlMobileApp.mTradeqqNet, sdxInfo);
        } else {
            qlMobileApp.mTradegpNet.setHandler(mainHandler);
            AccountInfo.BasicInfo basicInfo = qlMobileApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = basicInfo.ZJZH;
            sdxInfo.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(qlMobileApp.mTradegpNet, sdxInfo);
        }
    }

    @Override
    protected void initParams() {
    }

    /**
     * 适当性问题适配器
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        public MyAdapter(Context context, List<RiskCheckData> list) {
            // The list from the intent is kept as it is and the sentinel is added to it directly.
            // So n questions give n+1 rows, and the list passed in grows by one.
            this.items = list;
            RiskCheckData item = new RiskCheckData();
            item.title = "last_item";
            this.items.add(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder viewHolder, int i) {
            viewHolder.bind(items.get(i));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            if (viewType == 0) {
                View view = getLayoutInflater().inflate(R.layout.activity_rise_check_item, viewGroup, false);
                return new MyViewHolder(view, viewType);
            } else {
                View view = getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, viewGroup, false);
                return new MyViewHolder(view, viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position, which holds the sentinel, gets type 1, the submit layout.
            // For example, with three questions, positions 0 to 2 are type 0 and position 3 is
            // type 1.
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private RadioGroup choiceGroup;
            /**
             * Set by bind. The check listener writes the chosen answer into this item, so the
             * answers live in the same RiskCheckData objects that the submit button later loops
             * over.
             */
            private RiskCheckData currentItem;
            private LayoutInflater inflater;

            MyViewHolder(View view, int viewType) {
                super(view);
                inflater = getLayoutInflater();
                if (viewType == 0) {
                    titleView = (TextView) view.findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = (RadioGroup) view.findViewById(R.id.rg_check_datas);
                    choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // The null check covers check changes that happen before the first
                            // bind.
                            if (currentItem != null) {
                                RadioButton currentRadio = (RadioButton) group.findViewById(checkedId);
                                // bind tags the buttons 1 to n, so the stored answer is the
                                // 1-based choice as a string, for example "2" for the second
                                // option.
                                String answer = String.valueOf(currentRadio.getTag());
                                currentItem.answer = answer;
                                L.d(logTag, "onCheckedChanged: answer = " + currentItem.answer);
                            }

                        }
                    });
                } else {
                    view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Example: if questions 2 and 4 are unanswered, the text becomes
                            // "您还有第2,4,". The trailing comma is removed later, before "题没有做完." is
                            // added.
                            StringBuilder stringBuilder = new StringBuilder();
                            //首先检查是不是所有题都做了
                            boolean allIsChecked = true;
                            stringBuilder.append("您还有第");
                            for (RiskCheckData item : items) {
                                // The sentinel has no answer, so it is skipped by its title rather
                                // than reported as unanswered.
                                if (TextUtils.isEmpty(item.answer) && !"last_item".equals(item.title)) {
                                    allIsChecked = false;
                                    stringBuilder.append(item.orderNum).append(",");
                                }
                            }
                            if (allIsChecked) {
                                //全做了
                                stringBuilder.replace(0, stringBuilder.length(), "");
                                // Answers are joined in list order as orderNum:answer; pairs, for
                                // example "1:3;2:1;" when question 1 is answered 3 and question 2
                                // is answered 1.
                                for (RiskCheckData item : items) {
                                    if (!"last_item".equals(item.title)) {
                                        stringBuilder.append(item.orderNum).append(":").append(item.answer).append(";");
                                    }
                                }
                                L.d(logTag, "onClick: " + stringBuilder.toString());
                                //然后提交
                                submitRiskCheck(stringBuilder.toString());
                            } else {
                                // On this path at least one number was appended, so the last
                                // character is always the trailing comma.
                                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                                stringBuilder.append("题没有做完.");
                                Toast.makeText(XiBuEtfRiskCheckActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            public void bind(RiskCheckData item) {
                currentItem = item;
                // The sentinel row has no title view or radio group, so binding it only records it
                // as the current item.
                if (!"last_item".equals(currentItem.title)) {
                    List<String> items = item.chooseItem;
                    titleView.setText(item.title);
                    // Radio buttons are built only into an empty group, so a holder keeps the
                    // buttons from its first bind. The recycled pool for question views is set to
                    // zero to match this.
                    if (choiceGroup.getChildCount() <= 0) {
                        for (int i = 0; i < items.size(); i++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
                            // Tags start at 1, matching the 1-based answers written by the check
                            // listener and parsed below.
                            radioButton.setTag(i + 1);
                            choiceGroup.addView(radioButton);
                            radioButton.setText(items.get(i));
                        }
                    }
                    for (int j = 0; j < items.size(); j++) {
                        RadioButton childAt = (RadioButton) choiceGroup.getChildAt(j);
                        // A stored answer of "2" checks the child at index 1. An empty answer
                        // checks nothing, and this loop never unchecks a child.
                        if (!TextUtils.isEmpty(item.answer) && Integer.valueOf(item.answer) == j + 1) {
                            childAt.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
    }
}
