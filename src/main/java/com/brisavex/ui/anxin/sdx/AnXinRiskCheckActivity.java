/*
 * Shows a multiple-choice questionnaire passed in the intent extras and submits the answers.
 * initView reads the extras and builds a RecyclerView adapter. The adapter appends an item titled
 * last_item, which becomes a final submit row with view type 1. Picking a radio button stores its
 * 1-based position in that question's answer field. Submit either reports unanswered order numbers
 * or builds an orderNum:answer list, which submitRiskCheck sends over the qq or the gp connection.
 * onReceiveMessage shows a toast and closes the screen for an error string (what 102) or for the
 * reply with arg1 34.
 */
package com.brisavex.ui.anxin.sdx;

import android.content.Context;
import android.content.Intent;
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

public class AnXinRiskCheckActivity extends BaseActivity
{
    private static final String logTag = AnXinRiskCheckActivity.class.getSimpleName();

    /**
     * Read from the protical_index extra and sent as the ProtocalIndex of the submission.
     */
    private String protocolIndex;
    /**
     * A value of 1 selects the qq account. Any other value, including the 0 that getInt returns
     * when the extra is missing, selects gp.
     */
    private int fromWhere;

    @Override
    protected void initParams()
    {

    }

    @Override
    public void onReceiveMessage(Message msg)
    {
        switch (msg.what)
        {
            case 102:
                // A 102 message whose obj is not a String is ignored and the screen stays open.
                if (msg.obj instanceof String) {
                    Toast.makeText(this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case 100:
                int packID = msg.arg1;
                // Shows field 559 of the reply and closes. Other arg1 values are ignored.
                if (packID== 34) {
                    MDBFNew mdbFNew = (MDBFNew) msg.obj;
                    Toast.makeText(this,mdbFNew.getString(559), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void initData()
    {

    }

    RecyclerView recyclerView;
    @Override
    protected void initView() {
        // The back button is hidden and its text cleared, so this screen gives no on-screen way
        // back.
        findViewById(R.id.tv_back).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_back)).setText("");

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Question rows are never kept in the recycled pool. This matters because bindData adds
        // radio buttons only to an empty group and never unchecks them, so a reused row would show
        // another question's options and choice.
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0,0);

        TextView titleTextView = findViewById(R.id.tv_title);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle!=null)
        {
            try
            {
                protocolIndex = bundle.getString("protical_index");
                fromWhere = bundle.getInt("from_where");
                titleTextView.setText(bundle.getString("paper_title"));
                // Unchecked cast; any exception in this block is only logged, and the list then
                // gets no adapter.
                List<RiskCheckData> paperItems = (List<RiskCheckData>) bundle.getSerializable("paper_item");
                // With a null or empty list no adapter is set, so neither questions nor the submit
                // row appear.
                if (paperItems!=null && paperItems.size()>0)
                {
                    MyAdapter adapter = new MyAdapter(this, paperItems);
                    recyclerView.setAdapter(adapter);
                }
            } catch (Exception e)
            {
                L.e(e.getMessage());
            }
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder>
    {
        /**
         * The same list object that came from the bundle, with the last_item entry appended by the
         * constructor.
         */
        private List<RiskCheckData> items;

        class MyViewHolder extends RecyclerView.ViewHolder
        {
            private LayoutInflater inflater;
            private TextView title;
            private RadioGroup radioGroup;
            private RiskCheckData riskData;

            public void bindData(RiskCheckData data)
            {
                this.riskData = data;
                // The submit row's holder has null title and radioGroup, so the last_item entry
                // has to be skipped here.
                if (!"last_item".equals(this.riskData.title))
                {
                    List<String> myItem = data.chooseItem;
                    title.setText(data.title);
                    int count = radioGroup.getChildCount();
                    // Buttons are created only once per holder, tagged 1 to n in option order.
                    if (count<=0)
                    {
                        RadioButton button;
                        for (int i=0; i<myItem.size(); i++)
                        {
                            button = (RadioButton) inflater.inflate(R.layout.activity_risk_check_radiobutton,radioGroup, false);
                            button.setTag(i+1);
                            radioGroup.addView(button);
                            button.setText(myItem.get(i));
                        }
                    }
                    for (int i=0; i<myItem.size(); i++)
                    {
                        RadioButton button = (RadioButton) radioGroup.getChildAt(i);
                        // Checks the button whose 1-based position equals the stored answer. For
                        // example, answer "2" checks the second button.
                        if (!TextUtils.isEmpty(data.answer) && Integer.valueOf(data.answer) == i+1)
                        {
                            button.setChecked(true);
                            break;
                        }
                    }
                }
            }

            MyViewHolder(View view,int type)
            {
                super(view);
                inflater = getLayoutInflater();
                // View type 0 wires the answer listener; any other type wires the submit button.
                if (type == 0)
                {
                    title = view.findViewById(R.id.txt_risk_check_item_title);
                    radioGroup = view.findViewById(R.id.rg_check_datas);
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId)
                        {
                            // riskData stays null until the first bindData, so checks made before
                            // that are not recorded.
                            if (MyViewHolder.this.riskData != null)
                            {
                                RadioButton button = group.findViewById(checkedId);
                                // The answer stored is the button's tag as a string. For example,
                                // the third option gives "3".
                                MyViewHolder.this.riskData.answer = String.valueOf(button.getTag());
                                L.d(logTag, "onCheckedChanged: answer = " + MyViewHolder.this.riskData.answer);
                            }
                        }
                    });
                }
                else
                {
                    view.findViewById(R.id.button_submit).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            boolean senable = true;
                            StringBuilder stringBuilder = new StringBuilder();
                            stringBuilder.append("您还有第");
                            for (RiskCheckData data: items)
                            {
                                // Any question with an empty answer blocks submission; the
                                // last_item entry is excluded.
                                if (TextUtils.isEmpty(data.answer) && !"last_item".equals(data.title))
                                {
                                    senable = false;
                                    stringBuilder.append(data.orderNum);
                                    stringBuilder.append(",");
                                }
                            }
                            if (!senable)
                            {
                                // Drops the trailing comma. For example, questions 2 and 5
                                // unanswered give 您还有第2,5题没有做完.
                                stringBuilder.deleteCharAt(stringBuilder.length()-1);
                                stringBuilder.append("题没有做完.");
                                Toast.makeText(AnXinRiskCheckActivity.this, stringBuilder.toString(), Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                //上送问卷调查结果
                                stringBuilder.replace(0,stringBuilder.length(), "");
                                for (RiskCheckData data: items)
                                {
                                    if (!"last_item".equals(data.title))
                                    {
                                        // For example, three answers 2, 1 and 4 give 1:2;2:1;3:4;
                                        // with the trailing semicolon kept.
                                        stringBuilder.append(data.orderNum);
                                        stringBuilder.append(":");
                                        stringBuilder.append(data.answer);
                                        stringBuilder.append(";");
                                    }
                                }
                                L.d(logTag, "onClick: " + stringBuilder.toString());
                                submitRiskCheck(stringBuilder.toString());
                            }
                        }
                    });
                }
            }
        }

        public MyAdapter(Context context, List<RiskCheckData> items)
        {
            this.items = items;
            RiskCheckData data = new RiskCheckData();
            data.title = "last_item";
            // Appending here makes the last position the submit row, which getItemViewType relies
            // on.
            this.items.add(data);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            holder.bindData(items.get(position));
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            if (viewType == 0)
            {
                View view = getLayoutInflater().inflate(R.layout.activity_rise_check_item, parent, false);
                return new MyViewHolder(view, viewType) ;
            }
            else
            {
                View view = getLayoutInflater().inflate(R.layout.activity_rise_check_button_item, parent, false);
                return new MyViewHolder(view, viewType) ;
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            // Only the last position, which is the appended last_item entry, gets view type 1.
            if (position != items.size()-1)
                return 0;
            else
                return 1;
        }
    }

    /**
     * 提交风险测评
     */
    private void submitRiskCheck(String chk)
    {
        QlMobileApp app = QlMobileApp.getInstance();
        SdxInfo sdxInfo = new SdxInfo();
        sdxInfo.ProtocalIndex = protocolIndex;
        // The answer string from the submit row is sent in the accRiskLevel field.
        sdxInfo.accRiskLevel = chk;
        // The chosen connection gets mainHandler, and the matching account number and password
        // fill sdxInfo before the send.
        if (fromWhere==1)
        {
            app.mTradeqqNet.setHandler(mainHandler);
            sdxInfo.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradeqqNet, sdxInfo);
        }
        else
        {
            app.mTradegpNet.setHandler(mainHandler);
            sdxInfo.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
            sdxInfo.tradePwd = app.gpAccountInfo.mBasicInfo.PassWord;
            TradeNetProcess.sendSdxQueryC(app.mTradegpNet, sdxInfo);
        }
    }

    @Override
    protected void initListener()
    {

    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.activity_rise_check);
    }
}
