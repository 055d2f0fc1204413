/*
 * Shows a menu whose entries come from the trade configuration and routes each tap to a follow-up
 * screen or request. loadManageMenu reads the entry count and names, the adapter displays them,
 * and the click listener compares the tapped name with the first four entries to pick a branch.
 * For the fourth entry it first sends a password query on the qq connection. MyHandler receives
 * the reply and calls handleSignResult, which either shows a notice or opens the agreement signing
 * route. fromWhere comes from the launching intent and is passed on as "from_where" to every
 * target.
 */
package com.brisavex.ui.xinan.sdx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.TradeNetProcess;
import com.sellalia.options.R;
import com.sellalia.router.ARouterUtils;
import com.sellalia.sdx.RiskCheckActivity;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

/**
 * 适当性管理界面
 */
public class XiNanSDXManageActivity extends BaseActivity {

    RecyclerView recyclerView;

    /**
     * Rebuilt on every menu tap. handleSignResult later reuses it, so it relies on the tap that
     * started the query having set it first.
     */
    private Bundle bundle;
    /**
     * Written only by handleSignResult; the other branches use local intents.
     */
    private Intent intent;
    private TextView titleView;

    private int fromWhere;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 100 with RESULT_OK closes this screen; any other result leaves it
        // open.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rise_check);
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The click handler reads data[0] to data[3], so the configured menu must hold at least
        // four entries.
        final String[] data = loadManageMenu();
        recyclerView.setAdapter(new ManageAdapter(this, data, new ManageItemClickListener() {
            @Override
            public void onItemClick(String itemName) {
                bundle = new Bundle();
                bundle.putInt("from_where", fromWhere);
                bundle.putString("title_name", itemName);
                // Branches are tested in the order 1, 2, 3, 0, so if two entries share a name, the
                // branch tested first wins.
                if (itemName.equals(data[1])) {
                    //风险等级评测
                    try {
                        Intent intent = new Intent(XiNanSDXManageActivity.this, RiskCheckActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else if (itemName.equals(data[2])) {
                    // 适当性管理查询
                    try {
                        Intent intent = new Intent(XiNanSDXManageActivity.this, XinNanRiskCheckSearchActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (Exception e) {
                        L.e(e.getMessage());
                    }
                } else if (itemName.equals(data[3])) {
                    // 先查询是否已经签约
                    showProgressDialog("正在跳转界面....");
                    redirectToTrade();
                } else if (itemName.equals(data[0])) {
                    // 重新签约
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    ARouterUtils.navigateWithIntent("/pdf/activity/XiNanElectronicProtocolSignActivity", intent, XiNanSDXManageActivity.this);
                }
            }
        }));
        titleView = (TextView) findViewById(R.id.tv_title);

        // fromWhere is set here, after the adapter, but taps only come later, so every branch sees
        // the value from the intent. getInt gives 0 when the key is missing.
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            fromWhere = bundle.getInt("from_where");
            titleView.setText(bundle.getString("title_name"));
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
    }

    private void redirectToTrade() {
        final String account = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.ZJZH;
        final String pwd = QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.PassWord;
        // A new MyHandler is set on the connection before sending, so the reply is delivered to
        // this screen.
        QlMobileApp.getInstance().mTradeqqNet.setHandler(new MyHandler(this));
        TradeNetProcess.sendPasswordQuery(app.mTradeqqNet, account, pwd);
    }

    private String[] loadManageMenu() {
        MIniFile iniFile = QlMobileApp.getInstance().getTradeCfg();
        String menuName = "适当性管理";
        // The section name is "menu_" followed by the menu title. Key "cn" gives the entry count;
        // its default of 0 yields an empty menu.
        int count = iniFile.ReadInt("menu_" + menuName, "cn", 0);
        String[] menu = new String[count];
        for (int i = 0; i < count; i++) {
            // Entry i is read from key "c" + (i + 1), for example c1 for index 0. STD.getValue
            // with 1 and ',' picks the displayed name out of that value.
            menu[i] = STD.getValue(iniFile.ReadString("menu_" + menuName, "c" + (i + 1), ""), 1, ',');
        }
        return menu;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onReceiveMessage(Message msg) {
    }

    @Override
    protected void initParams() {
    }

    private static class ManageAdapter extends RecyclerView.Adapter<ManageAdapter.ManageViewHolder> {

        private String[] items;
        private Activity activity;
        /**
         * Passed to each holder on creation. Each holder calls it with the name it was last bound
         * to.
         */
        public ManageItemClickListener clickListener;

        private ManageAdapter(Activity activity, String[] items, ManageItemClickListener clickListener) {
            this.activity = activity;
            this.items = items;
            this.clickListener = clickListener;
        }

        @Override
        public ManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ManageViewHolder(activity.getLayoutInflater()
                    .inflate(R.layout.xinnan_ql_activity_manage_item, parent, false), clickListener);
        }

        @Override
        public void onBindViewHolder(ManageViewHolder holder, int position) {
            holder.bind(items[position]);
        }

        @Override
        public int getItemCount() {
            return items.length;
        }

        static class ManageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            private String itemName;
            private TextView nameView;
            private ManageItemClickListener listener;

            public ManageViewHolder(View itemView, ManageItemClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                nameView = (TextView) itemView.findViewById(R.id.tv_manage_item_name);
            }

            public void bind(String itemName) {
                this.itemName = itemName;
                nameView.setText(this.itemName);
            }

            @Override
            public void onClick(View v) {
                // The name from the last bind is reported, so a reused holder reports the item it
                // currently shows.
                if (null != listener) {
                    listener.onItemClick(itemName);
                }
            }
        }
    }

    private interface ManageItemClickListener {
        void onItemClick(String itemName);
    }

    private static class MyHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while this handler is still attached
         * to the connection. A cleared reference or a finishing activity drops the message.
         */
        private final WeakReference<XiNanSDXManageActivity> activityRef;

        /**
         * With no activity the reference is empty, so every message is dropped at the first check.
         */
        public MyHandler() {
            this(null);
        }

        MyHandler(XiNanSDXManageActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            XiNanSDXManageActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 100:
                    // Only code 100 with arg1 248 is passed on to handleSignResult.
                    if (msg.arg1 == 248) {
                        MDBF mData = (MDBF) msg.obj;
                        activity.handleSignResult(mData);
                    }
                    break;
            }
            // The dialog is dismissed after any message that gets this far, whether it was handled
            // or not.
            activity.dismissProgressDialog();
        }
    }

    private void handleSignResult(MDBF data) {
        // Field 23 equal to 0 shows a notice that signing is already done. Any other value goes on
        // to the signing route.
        if (data.getInt(23) == 0) {
            DialogUtils dialogUtils = new DialogUtils(this, "提示", "已经签约成功,不需要重复签约", null, true);
            dialogUtils.show();
        } else {
            try {
                String book = data.getString(29);
                // Field 29 is stored as InvestorConfirmBook on the qq account's basic info before
                // the route is opened.
                QlMobileApp.getInstance().qqAccountInfo.mBasicInfo.InvestorConfirmBook = book;
                intent = new Intent();
                // from_where is forced to 1 here, replacing the value that the tap put in the
                // shared bundle.
                bundle.putInt("from_where", 1);
                intent.putExtras(bundle);
                ARouterUtils.navigateWithIntent("/pdf/activity/XiNanAgreementSignActivity", intent, this);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
        }
    }
}
