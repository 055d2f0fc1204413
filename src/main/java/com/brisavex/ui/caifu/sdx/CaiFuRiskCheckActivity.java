/*
 * Shows a risk questionnaire passed in through intent extras, with one radio-choice row per
 * question and a final submit row. The adapter writes each choice into its RiskCheckData item.
 * Submit joins the answers into a "questNo:answer;" string and sends it with sendSdxQueryC, on the
 * qq or gp connection depending on from_where. The reply is shown as a toast and the page
 * finishes.
 */
package com.brisavex.ui.caifu.sdx;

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
import com.sellalia.utils.L;

import java.util.List;

public class CaiFuRiskCheckActivity extends BaseActivity {
    private static final String TAG = CaiFuRiskCheckActivity.class.getSimpleName();
    /**
     * Read from the "protical_index" extra and sent as ProtocalIndex.
     */
    private String protocolIndex;
    /**
     * A value of 1 selects the qq account; anything else selects gp, including 0, which getInt
     * returns when the extra is missing.
     */
    private int fromWhere;
    RecyclerView recyclerView;

    @Override
    protected void initParams() {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initView() {
        // The back control is hidden, so this screen offers no back button of its own.
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_back)).setText("");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // With a pool size of 0 for question rows (type 0), a holder is never handed to a
        // different question. bind would not rebuild its choices, because it only adds buttons to
        // an empty group.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
        TextView tvTitle = findViewById(R.id.tv_title);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Any failure here, such as a wrong type in "paper_item", is logged and the page stays
            // without a list.
            try {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                tvTitle.setText(bundle.getString("paper_title"));
                List<RiskCheckData> items = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                // With no items, no adapter is set, so the submit row is not shown either.
                if(items != null && items.size() > 0) {
                    MyAdapter adapter = new MyAdapter(this, items);
                    recyclerView.setAdapter(adapter);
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
    public void onReceiveMessage(Message msg) {
        // Both handled replies end the page. For what 100 with arg1 34, field 559 of the MDBFNew
        // reply is shown. For what 102, the String in obj is shown.
        switch (msg.what) {
            case 100:
                if(msg.arg1 == 34) {
                    MDBFNew response = (MDBFNew) msg.obj;
                    String resultInfo = response.getString(559);
                    Toast.makeText(this, resultInfo, Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 102:
                if(msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    private void submitRiskCheck(String answerContent) {
        QlMobileApp qlMobileApp = QlMobileApp.getInstance();
        // answerContent goes into accRiskLevel, and the account fields are filled below from
        // whichever account fromWhere selects.
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = answerContent;
        // 1 selects the qq account and connection, and any other value uses gp. The handler is set
        // before sending so the reply reaches onReceiveMessage.
        if (fromWhere == 1) {
            qlMobileApp.mTradeqqNet.setHandler(mainHandler);
            sdxInfo.zjzh = qlMobileApp.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = qlMobileApp.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(qlMobileApp.mTradeqqNet, sdxInfo);
        } else {
            qlMobileApp.mTradegpNet.setHandler(mainHandler);
            sdxInfo.zjzh = qlMobileApp.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = qlMobileApp.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(qlMobileApp.mTradegpNet, sdxInfo);
        }
    }

    /**
     * Shows the questions followed by one marker row that holds the submit button. Any item titled
     * "last_item" is treated as that marker.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>{

        private List<RiskCheckData> items;

        public MyAdapter(CaiFuRiskCheckActivity caiFuRiskCheckActivity, List<RiskCheckData> items) {
            this.items = items;
            // The marker is appended to the list passed in, not to a copy. getItemViewType relies
            // on it being last.
            RiskCheckData riskCheckData = new RiskCheckData();
            riskCheckData.title = "last_item";
            this.items.add(riskCheckData);
        }

        @Override
        public int getItemCount() {
            // Includes the marker row, so 5 questions give a count of 6.
            return items.size();
        }

        @Override
        public void onBindViewHolder(CaiFuRiskCheckActivity.MyAdapter.MyViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public CaiFuRiskCheckActivity.MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType 0 uses the question layout and 1 uses the submit-button layout, matching
            // getItemViewType.
            if(viewType == 0) {
                return new CaiFuRiskCheckActivity.MyAdapter.MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            } else {
                return new CaiFuRiskCheckActivity.MyAdapter.MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // With 5 questions plus the marker, size is 6, so only position 5 returns 1.
            return position == items.size() - 1 ? 1 : 0;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private LayoutInflater inflater = getLayoutInflater();
            private TextView titleView;
            private RadioGroup choiceGroup;
            /**
             * Set by bind; the radio listener writes the chosen answer into this item.
             */
            private RiskCheckData riskData;

            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                if(viewType == 0) {
                    titleView = itemView.findViewById(R.id.txt_risk_check_item_title);
                    choiceGroup = itemView.findViewById(R.id.rg_check_datas);
                    choiceGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Changes made before the first bind are ignored because no item is
                            // attached yet.
                            if(riskData != null) {
                                RadioButton rb = group.findViewById(checkedId);
                                // The tag is the 1-based choice index set in bind, so picking the
                                // second button stores "2".
                                riskData.answer = String.valueOf(rb.getTag());
                                L.d(TAG, "onCheckedChanged: answer = " + riskData.answer);
                            }
                        }
                    });
                } else {
                    itemView.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If questions 3 and 5 have no answer, the message becomes
                            // "您还有第3,5题没有做完.".
                            StringBuilder unAnswers = new StringBuilder();
                            unAnswers.append("您还有第");
                            boolean done = true;
                            for(RiskCheckData rdata : items) {
                                if(TextUtils.isEmpty(rdata.answer) && !"last_item".equals(rdata.title)) {
                                    done = false;
                                    unAnswers.append(rdata.questNo);
                                    unAnswers.append(",");
                                }
                            }
                            if(!done) {
                                // Removes the trailing comma left by the loop.
                                unAnswers.deleteCharAt(unAnswers.length() - 1);
                                unAnswers.append("题没有做完.");
                                Toast.makeText(CaiFuRiskCheckActivity.this, unAnswers.toString(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Clears the builder and reuses it for the answer string.
                            unAnswers.replace(0, unAnswers.length(), "");
                            // Items are joined in list order, for example "1:2;2:1;3:4;".
                            for(RiskCheckData rdata : items) {
                                if(!"last_item".equals(rdata.title)) {
                                    unAnswers.append(rdata.questNo);
                                    unAnswers.append(":");
                                    unAnswers.append(rdata.answer);
                                    unAnswers.append(";");
                                }
                            }
                            submitRiskCheck(unAnswers.toString());
                        }
                    });
                }
            }

            public void bind(RiskCheckData item) {
                riskData = item;
                // The marker row has no title or choice views, so it is skipped.
                if(!"last_item".equals(riskData.title)) {
                    List<String> choices = riskData.chooseItem;
                    titleView.setText(riskData.title);
                    // Buttons are added only while the group is empty, so each holder builds its
                    // choices once, tagged 1 to n.
                    if(choiceGroup.getChildCount() <= 0) {
                        for(int i = 0; i < choices.size(); i ++) {
                            RadioButton rb = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, choiceGroup, false);
                            rb.setTag(i + 1);
                            choiceGroup.addView(rb);
                            rb.setText(choices.get(i));
                        }
                    }
                    // Restores a saved answer when the row is bound again. Checking the button
                    // fires the group listener, which writes the same value back.
                    for(int i = 0; i < choices.size(); i ++) {
                        RadioButton rb = (RadioButton) choiceGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(riskData.answer)
                                && Integer.valueOf(riskData.answer) == i + 1) {
                            rb.setChecked(true);
                        }
                    }
                }
            }
        }
    }
}
