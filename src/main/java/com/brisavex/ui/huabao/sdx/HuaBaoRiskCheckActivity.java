/*
 * Shows a risk-check questionnaire, passed in through the launching Intent's extras, as a
 * RecyclerView of single-choice questions followed by a submit row, and sends the answers over a
 * trading connection. initView reads the protocol index, source flag, title and question list, and
 * the adapter appends a "last_item" entry when one is missing so that the final row holds the
 * submit button. Choosing a radio button writes that option's 1-based tag into the question's
 * RiskCheckData.answer. The submit click checks that every question is answered, joins the answers
 * into one string, and sendRiskCheck posts it through mTradeqqNet or mTradegpNet with this
 * activity's handler, so the reply lands in onReceiveMessage, which shows a toast and closes the
 * screen.
 */
package com.brisavex.ui.huabao.sdx;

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
import com.sellalia.common.bean.SdxInfo;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.login.RiskCheckData;
import com.sellalia.options.R;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.L;

import java.util.List;

public class HuaBaoRiskCheckActivity extends BaseActivity {

    /**
     * Log lines are tagged with RiskCheckActivity's simple name, not this class's.
     */
    private final static String TAG = RiskCheckActivity.class.getSimpleName();

    RecyclerView recyclerView;

    private String protocolIndex; // 协议索引
    private int fromWhere;// 1 走 mTradeqqNet, 其他走 mTradegpNet

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_back)).setText("");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A pool size of zero for view type 0 keeps question holders out of the recycled pool;
        // bind adds radio buttons only to an empty group, so a pooled holder would carry the
        // previous question's options.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);

        TextView txt_title = (TextView) findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                // Keys must match what the launcher writes exactly; a missing "from_where" leaves
                // fromWhere at 0, which selects mTradegpNet.
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                txt_title.setText(bundle.getString("paper_title"));
                // The cast is unchecked, and a wrong type throws and is caught below; when the
                // list is null, empty or unreadable, no adapter is set and the screen shows
                // neither questions nor a submit button.
                List<RiskCheckData> items = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                if (items != null && items.size() > 0) {
                    MyAdapter myAdapter = new MyAdapter(this, items);
                    recyclerView.setAdapter(myAdapter);
                }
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
    protected void initParams() {}

    @Override
    public void onReceiveMessage(Message msg) {
        // Only two cases are acted on: what 100 with arg1 0x22 (a reply object), and what 102 with
        // a String payload; every other message is ignored.
        switch (msg.what) {
        case 100:
            switch (msg.arg1) {
                case 0x22:
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    // The toast text is read from field 559 of the reply, and the screen then
                    // closes.
                    Toast.makeText(HuaBaoRiskCheckActivity.this, mdbfNew.getString(559), Toast.LENGTH_SHORT).show();
                    finish();
                    break;
            }
            break;
        case 102:
            // Payloads under 102 that are not Strings are ignored, and the screen stays open.
            if (msg.obj instanceof String) {
                Toast.makeText(HuaBaoRiskCheckActivity.this, ((String) msg.obj).toString(), Toast.LENGTH_SHORT).show();
                finish();
            }
            break;
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        private List<RiskCheckData> mDatas;

        public MyAdapter(Context context, List<RiskCheckData> mDatas) {
            this.mDatas = mDatas;
            // Adds to the given list itself, and only when the list is empty or its last entry's
            // title isn't "last_item", so building the adapter twice on the same list doesn't add
            // a second submit row.
            if (this.mDatas.isEmpty() || !"last_item".equals(this.mDatas.get(this.mDatas.size() - 1).title)) {
                RiskCheckData riskCheckData = new RiskCheckData();
                riskCheckData.title = "last_item";
                this.mDatas.add(riskCheckData);
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bind(mDatas.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder myViewHolder = null;
            if (viewType == 0) {
                myViewHolder = new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                // 加载布局文件
                myViewHolder = new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
            return myViewHolder;
        }

        @Override
        public int getItemViewType(int position) {
            // With three questions plus the extra entry (four items), positions 0 to 2 return 0
            // for the question layout and position 3 returns 1 for the button layout.
            if (position != mDatas.size() - 1) {
                return 0;
            } else {
                return 1;
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView titleView;
            private RadioGroup radioGroup;
            private LayoutInflater inflater = HuaBaoRiskCheckActivity.this.getLayoutInflater();

            /**
             * The entry bound last; the radio listener writes into it, so answers stay in mDatas
             * while rows scroll off screen.
             */
            private RiskCheckData item;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == 0) {
                    titleView = (TextView) itemView.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) itemView.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(final RadioGroup group, int checkedId) {
                            // The null check skips check changes that happen before the first
                            // bind.
                            if (item != null) {
                                final RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
                                // The tag is the 1-based option index set in bind, so choosing the
                                // third option stores "3".
                                item.answer = String.valueOf(radioButton.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + item.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StringBuilder sb = new StringBuilder();
                            boolean isOk = true;
                            // Unanswered order numbers are appended after this prefix; with
                            // questions 2 and 5 blank the builder holds "您还有第2,5," before the
                            // trailing comma is removed.
                            sb.append("您还有第");
                            for (RiskCheckData data : mDatas) {
                                if (TextUtils.isEmpty(data.answer)
                                        && !"last_item".equals(data.title)) {
                                    sb.append(data.orderNum).append(",");
                                    isOk = false;
                                }
                            }
                            if (!isOk) {
                                // Drops the last comma and finishes the sentence, giving
                                // "您还有第2,5题没有做完." in that example, then the submit stops.
                                sb.deleteCharAt(sb.length() - 1).append("题没有做完.");
                                Toast.makeText(HuaBaoRiskCheckActivity.this, sb.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                // Empties the builder so it can be reused for the answer string.
                                sb.replace(0, sb.length(), "");
                            }
                            // Builds one orderNum:answer pair per question, each ending in ';',
                            // for example "1:2;2:1;3:4;"; the "last_item" entry is left out.
                            for (RiskCheckData data : mDatas) {
                                if (!"last_item".equals(data.title)) {
                                    sb.append(data.orderNum).append(":");
                                    sb.append(data.answer).append(";");
                                }
                            }
                            L.d(TAG, "onClick: " + sb.toString());

                            sendRiskCheck(sb.toString());
                        }
                    });
                }
            }

            public void bind(RiskCheckData item) {
                this.item = item;
                if (!"last_item".equals(this.item.title)) {
                    List<String> chooseItem = item.chooseItem;
                    titleView.setText(item.title);
                    // Radio buttons are built only once per holder, while the group is still
                    // empty; option i gets tag i+1.
                    if (radioGroup.getChildCount() <= 0) {
                        for (int i = 0; i < chooseItem.size(); i++) {
                            final RadioButton radioButton = (RadioButton) inflater.inflate(R
                                    .layout.activity_risk_check_radiobutton, radioGroup, false);
                            radioButton.setTag((i + 1));
                            radioGroup.addView(radioButton);
                            radioButton.setText(chooseItem.get(i));
                        }
                    }
                    // Restores a saved answer by checking its button and returns at the first
                    // match; answer must parse as an integer, which holds for values taken from
                    // the tags.
                    for (int i = 0; i < chooseItem.size(); i++) {
                        RadioButton view = (RadioButton) radioGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(item.answer) && Integer.valueOf(item.answer) == (i + 1)) {
                            view.setChecked(true);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Packs the protocol index and the answer string into an SdxInfo, adds the account number and
     * password of the connection chosen by fromWhere, and sends it with sendSdxQueryC.
     */
    private void sendRiskCheck(String ccMessage) {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        // The joined answer string travels in accRiskLevel.
        sdxInfo.accRiskLevel = ccMessage;
        if (fromWhere == 1) {
            // The handler is set before sending so that the reply reaches onReceiveMessage.
            app.mTradeqqNet.setHandler(mainHandler);
            // The account number and password come from the account info that matches the
            // connection used for sending.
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
}
