/*
 * Shows a risk-assessment questionnaire from the launching intent as a RecyclerView and submits
 * the chosen answers over one of two trade connections. initView reads the questions, title,
 * protocol index and account choice from the extras, and installs MyAdapter. The adapter adds a
 * final submit row after the questions, and each question row writes its selected option into its
 * RiskCheckData. Submit checks that every question has an answer, then packs the answers into one
 * string for submitRiskCheck. The reply comes back through onReceiveMessage, which shows a toast
 * and closes the screen.
 */
package com.brisavex.ui.lianchu.sdx;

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
import com.sellalia.utils.L;

import java.util.List;

public class LianChuRiskCheckActivity extends BaseActivity {

    private static final String TAG = LianChuRiskCheckActivity.class.getSimpleName();
    private int fromWhere;                      //1=期权, 2=股票
    /**
     * Protocol index taken from the "protical_index" extra and copied into every submission.
     */
    private String protocolIndex;
    RecyclerView recyclerView;

    /********************************
     * 初始化View
     **********************************/
    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.tv_back)).setText("");
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Pool size 0 for view type 0 keeps question rows from being recycled; bind only adds
        // radio buttons to an empty RadioGroup, so a reused holder would keep the previous
        // question's options.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        // Everything below needs the extras; without them the list stays empty and nothing can be
        // submitted.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            try {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                String paperTitle = bundle.getString("paper_title");
                tvTitle.setText(paperTitle);
                // Unchecked cast of the serializable extra; any failure here is caught and logged
                // below, leaving the screen without an adapter.
                List<RiskCheckData> ds = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                if (ds!=null&&ds.size()>0) {
                    // An empty or absent list installs no adapter, so the submit row never
                    // appears.
                    this.recyclerView.setAdapter(new MyAdapter(this, ds));
                }
            }catch (Exception e){
                L.e(e.getMessage());
            }
        }
    }

    @Override
    protected void setContentLayout(Bundle savedState) {
        this.setContentView(R.layout.activity_rise_check);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initParams() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // Only two replies close the screen: what 100 with arg1 34, which toasts response field
        // 559, and what 102 carrying a String, which toasts that text.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 34) {
                    MDBFNew m = (MDBFNew) msg.obj;
                    Toast.makeText(this, m.getString(559), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 102: {
                Object o = msg.obj;
                if (o instanceof String) {
                    Toast.makeText(this, o.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
            break;
            default:
                break;
        }
    }


    /**
     * 提交风险测评
     * @param truthAnswer answer
     */
    private void submitRiskCheck(String truthAnswer) {
        // The request carries the protocol index and the packed answer string, plus the account
        // number and password of the account chosen by fromWhere.
        QlMobileApp qqApp = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        sdxInfo.accRiskLevel = truthAnswer;
        // fromWhere 1 uses the mTradeqqNet connection and qqAccountInfo; any other value,
        // including 0 when the extra was missing, uses mTradegpNet and gpAccountInfo. The handler
        // is set before the send on the same connection.
        if (this.fromWhere == 1) {
            // 期权
            qqApp.mTradeqqNet.setHandler(this.mainHandler);
            AccountInfo.BasicInfo info = qqApp.qqAccountInfo.mBasicInfo;
            sdxInfo.zjzh = info.ZJZH;
            sdxInfo.tradePwd = info.PassWord;
            TradeNetProcess.sendSdxQueryC(qqApp.mTradeqqNet, sdxInfo);
        } else {
            // 股票
            qqApp.mTradegpNet.setHandler(this.mainHandler);
            AccountInfo.BasicInfo info = qqApp.gpAccountInfo.mBasicInfo;
            sdxInfo.zjzh = info.ZJZH;
            sdxInfo.tradePwd = info.PassWord;
            TradeNetProcess.sendSdxQueryC(qqApp.mTradegpNet, sdxInfo);
        }

    }

    /**
     * Rows 0 to n-1 are questions (view type 0); row n is the submit button (view type 1), added
     * by the constructor.
     */
    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        private List<RiskCheckData> items;

        public MyAdapter(Context cnt, List<RiskCheckData> items) {
            this.items = items;
            // Appends a sentinel titled "last_item" to the passed list itself, so the list read
            // from the extras grows by one; the other code skips items with that title.
            RiskCheckData item = new RiskCheckData();
            item.title = "last_item";
            this.items.add(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            RiskCheckData riskCheckData = items.get(position);
            holder.bind(riskCheckData);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType==0) {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false), viewType);
            }else {
                return new MyViewHolder(getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false), viewType);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only the last position gets type 1, the submit row; with three questions the size is
            // 4 and position 3 is the button.
            if (position == (items.size()-1)) {
                return 1;
            }else {
                return 0;
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            private TextView titleView;
            private RadioGroup radioGroup;
            /**
             * The holder keeps its own inflater for building this row's radio buttons in bind.
             */
            private LayoutInflater inflater = getLayoutInflater();
            private RiskCheckData data;
            MyViewHolder(View v, int viewType) {
                super(v);
                if (viewType==0) {
                    titleView = (TextView) v.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = (RadioGroup) v.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // data is null until bind runs. The button tag is the 1-based option
                            // index, so choosing the second option stores "2".
                            if (data!=null) {
                                RadioButton rb = group.findViewById(checkedId);
                                data.answer = String.valueOf(rb.getTag());
                                L.d(TAG, "onCheckedChanged: answer = "+data.answer);
                            }
                        }
                    });
                }else {
                    v.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The builder first collects missing question numbers; if all are
                            // answered it is cleared and reused for the answer string.
                            StringBuilder notCommitAnswer = new StringBuilder();
                            notCommitAnswer.append("您还有第");
                            boolean hasAnswerAll = true;
                            for (RiskCheckData riskCheckData : items) {
                                // Unanswered means an empty answer on any item except the
                                // sentinel; each one adds its orderNum and a comma.
                                if (TextUtils.isEmpty(riskCheckData.answer)&&!"last_item".equals(riskCheckData.title)) {
                                    notCommitAnswer.append(riskCheckData.orderNum).append(",");
                                    hasAnswerAll = false;
                                }
                            }
                            if (!hasAnswerAll) {
                                // Drops the trailing comma, so unanswered questions 3 and 5 give a
                                // prompt listing "3,5".
                                notCommitAnswer.deleteCharAt(notCommitAnswer.length() - 1);
                                Toast.makeText(LianChuRiskCheckActivity.this, notCommitAnswer.append("题没有做完.").toString(), Toast.LENGTH_SHORT).show();
                            }else {
                                // Each answered question adds orderNum:answer;, so answers 2 and 1
                                // to questions 1 and 2 become "1:2;2:1;".
                                notCommitAnswer.replace(0, notCommitAnswer.length(),"");
                                for (RiskCheckData riskCheckData : items) {
                                    if (!"last_item".equals(riskCheckData.title)) {
                                        notCommitAnswer.append(riskCheckData.orderNum)
                                                .append(":")
                                                .append(riskCheckData.answer)
                                                .append(";");
                                    }
                                }
                                L.d(TAG, "onClick: "+notCommitAnswer.toString());
                                submitRiskCheck(notCommitAnswer.toString());
                            }
                        }
                    });
                }
            }

            public void bind(RiskCheckData retype) {
                this.data = retype;
                // The sentinel row has no title view or radio group, so binding it only stores the
                // item.
                if (!"last_item".equals(data.title)) {
                    List<String> links = retype.chooseItem;
                    titleView.setText(retype.title);
                    // Buttons are created only once per holder; each is tagged i+1, which the
                    // listener turns into the stored answer.
                    if (radioGroup.getChildCount()<=0) {
                        RadioButton radioButton;
                        for (int i = 0; i < links.size(); i++) {
                            radioButton = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton, radioGroup, false);
                            radioButton.setTag(i+1);
                            radioGroup.addView(radioButton);
                            radioButton.setText(links.get(i));
                        }
                    }

                    // Rechecks the option saved in answer when a row is rebound; the answer must
                    // parse as an integer, and an empty answer checks nothing.
                    for (int i = 0; i < links.size(); i++) {
                        RadioButton tempRb = (RadioButton) radioGroup.getChildAt(i);
                        if (!TextUtils.isEmpty(retype.answer) && Integer.valueOf(retype.answer) == i+1) {
                            tempRb.setChecked(true);
                            break;
                        }
                    }
                }
            }
        }
    }
}
