/*
 * Shows a risk-check questionnaire passed in the launching intent as a scrolling list of
 * single-choice questions with a submit button at the end, then sends the answers for the chosen
 * trading account. initView reads the protocol index, account source, title and question list from
 * the extras and builds MyAdapter, which appends a sentinel row that becomes the button. Each
 * question holder writes the picked option number into its RiskCheckData. The button checks that
 * every question has an answer, packs the answers into one string and calls submitRiskCheck. The
 * reply reaches onReceiveMessage, which toasts a message and closes the screen.
 */
package com.brisavex.ui.donghai.sdx;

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

public class DongHaiRiskCheckActivity extends BaseActivity {
    /**
     * Log tag is taken from RiskCheckActivity's simple name, so this screen logs under that name.
     */
    private final static String TAG = RiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;
    /**
     * Protocol index from the extras, copied unchanged into SdxInfo.ProtocalIndex on submit.
     */
    private String protocolIndex;
    /**
     * Bundle.getInt gives 0 when the key is absent, which submitRiskCheck handles like any value
     * other than 1.
     */
    private int fromWhere;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);

    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_back)).setText("");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Keeps question rows (view type 0) out of the shared recycled pool, so radio buttons that
        // bindData added for one question are not handed to another question through the pool.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();
        // Without extras no adapter is set, so neither questions nor the submit button appear.
        if (bundle == null) {
            return;
        }
        try {
            protocolIndex = bundle.getString("protical_index");
            fromWhere = bundle.getInt("from_where");
            tvTitle.setText(bundle.getString("paper_title"));
            // Unchecked cast of the serialized list; a wrong type fails here or later and ends in
            // the catch below.
            List<RiskCheckData> riskCheckData = (List<RiskCheckData>) bundle.getSerializable("paper_item");
            if (riskCheckData != null && riskCheckData.size() > 0) {
                MyAdapter adapter = new MyAdapter(this, riskCheckData);
                recyclerView.setAdapter(adapter);
            }
        } catch (Exception e) {
            // Any failure while reading extras is only logged, and the screen stays open as far as
            // it got.
            L.e(e.getMessage());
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

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        /**
         * The list from the extras itself, so answers written by the holders are what the submit
         * handler reads.
         */
        private List<RiskCheckData> items;

        public MyAdapter(Context context, List<RiskCheckData> list) {
            this.items = list;
            // sentinel row shown as the submit button
            RiskCheckData rul = new RiskCheckData();
            rul.title = "last_item";
            // The sentinel goes into the caller's list; its answer stays empty, so the submit
            // loops skip it by title.
            items.add(rul);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            myViewHolder.bindData(items.get(i));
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
            // Only the last position is type 1: 5 questions plus the sentinel make 6 items, and
            // position 5 gets the button.
            return position == items.size() - 1 ? 1 : 0;
        }


        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private RadioGroup radioGroup;
            private LayoutInflater inflater = getLayoutInflater();
            private RiskCheckData riskCheckData;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 0) {
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = itemView.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Guards against a check change before the first bindData, when no
                            // question is bound yet.
                            if (riskCheckData != null) {
                                RadioButton btn = group.findViewById(checkedId);
                                // The tag is the 1-based option number set in bindData, so picking
                                // the second option stores "2".
                                riskCheckData.answer = String.valueOf(btn.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + riskCheckData.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Starts the reminder text and appends each unanswered question's
                            // order number with a comma; with questions 3 and 5 unanswered the
                            // builder ends in "3,5,".
                            StringBuilder builder = new StringBuilder();
                            builder.append("您还有第");
                            boolean allChildFinished = true;
                            for (RiskCheckData data : items) {
                                if (TextUtils.isEmpty(data.answer)) {
                                    // The sentinel row always has an empty answer, so it is
                                    // excluded by title.
                                    if (!"last_item".equals(data.title)) {
                                        allChildFinished = false;
                                        builder.append(data.orderNum);
                                        builder.append(",");
                                    }
                                }
                            }
                            if (allChildFinished) {

                                builder.replace(0, builder.length(), "");
                                for (RiskCheckData data : items) {
                                    if (!"last_item".equals(data.title)) {
                                        builder.append(data.orderNum);
                                        builder.append(":");
                                        // Each entry is orderNum:answer; so two questions answered
                                        // 2 and 1 give "1:2;2:1;", which is sent as accRiskLevel.
                                        builder.append(data.answer);
                                        builder.append(";");
                                    }
                                }
                                L.d(TAG, "onClick: " + builder.toString());
                                submitRiskCheck(builder.toString());
                            } else {
                                // Drops the trailing comma so the toast reads "...3,5" before the
                                // closing phrase.
                                builder.deleteCharAt(builder.length() - 1);
                                builder.append("题没有做完.");
                                Toast.makeText(DongHaiRiskCheckActivity.this, builder.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }

            public void bindData(RiskCheckData data) {
                riskCheckData = data;
                // The button row has no title view or radio group, so only the data reference is
                // stored for it.
                if (!"last_item".equals(riskCheckData.title)) {
                    List<String> mChooseItem = data.chooseItem;

                    titleView.setText(data.title);
                    //单选按钮Value值begin
                    if (radioGroup.getChildCount() <= 0) {
                        // Buttons are built only while the group is empty, one per choice text, so
                        // rebinding the same holder adds no duplicates.
                        for (int index = 0; index < mChooseItem.size(); index++) {
                            RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            radioButton.setTag(index + 1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(mChooseItem.get(index));
                        }
                    }
                    // Restores a saved answer by checking the button whose position matches it;
                    // with no answer nothing is checked.
                    for (int index = 0; index < mChooseItem.size(); index++) {
                        RadioButton childAt = (RadioButton) radioGroup.getChildAt(index);
                        if (!TextUtils.isEmpty(data.answer)) {
                            // Integer.valueOf throws NumberFormatException if the stored answer is
                            // not a whole number.
                            int select = Integer.valueOf(data.answer);
                            if (select == index + 1) {
                                // setChecked fires the check listener, which writes the same
                                // answer back into the bound question.
                                childAt.setChecked(true);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * fromWhere 1 uses the qq connection and account, and any other value uses the gp ones. The
     * handler is set before sending so the reply reaches onReceiveMessage.
     */
    private void submitRiskCheck(String accRiskLevel) {
        QlMobileApp mApp = QlMobileApp.getInstance();

        SdxInfo info = new SdxInfo();
        info.ProtocalIndex = protocolIndex;
        info.accRiskLevel = accRiskLevel;
        if (fromWhere == 1) {
            mApp.mTradeqqNet.setHandler(this.mainHandler);
            AccountInfo.BasicInfo basicInfo = mApp.qqAccountInfo.mBasicInfo;
            // Account number and password from the chosen account's basic info are sent along with
            // the answers.
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(mApp.mTradeqqNet, info);
        } else {
            mApp.mTradegpNet.setHandler(this.mainHandler);
            AccountInfo.BasicInfo basicInfo = mApp.gpAccountInfo.mBasicInfo;
            info.zjzh = basicInfo.ZJZH;
            info.tradePwd = basicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(mApp.mTradegpNet, info);
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Other what values, and 100 with any arg1 but 34, are ignored and the screen stays open.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 34) {
                    // Cast without a type check, so the sender must put an MDBFNew in obj for this
                    // code pair.
                    MDBFNew newData = (MDBFNew) msg.obj;
                    Toast.makeText(DongHaiRiskCheckActivity.this, newData.getString(559), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 102:
                // Only a String payload is shown; after the toast the screen finishes.
                if (msg.obj instanceof String) {
                    Toast.makeText(DongHaiRiskCheckActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }
}
