/*
 * Lets the user choose which server address the hq, qq and gp connections use, or the auto-connect
 * option shown by the "自动连接最快站点" label. The address lists and each saved choice live in
 * app.spUtils under addr_* and select_addr_* keys. initData shows the current choices, and
 * showAddressDialog offers a list and stores the pick. An hq pick also closes the connections of
 * types 2, 6 and 7 through NettyManager and requests them again 500 ms later. It then checks at 1
 * s and 2 s whether app.mConnectAddress.hqAddress matches the pick, falling back to auto if not. A
 * -100 message resets hq to auto and reinitialises the hq net.
 */
package com.sellalia.main.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.OptHqMDBFRespListener;
import com.sellalia.common.net.netty.hq.OptHqNettyNet;
import com.sellalia.common.service.RequestTmenuInfor;
import com.sellalia.common.view.MultifunctionDialog;
import com.sellalia.manager.StockDictManager;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接服务器切换页面
 */
public final class SelectServerActivity extends BaseActivity implements View.OnClickListener  {
    private static final String TAG = SelectServerActivity.class.getSimpleName();

    private TextView titleView,hqAddressView,qqAddressView,gpAddressView,backView;
    private LinearLayout gpSelectLayout;

    /**
     * Raw entries of the list last shown in the dialog, refilled on each open; dialog index which
     * maps to addressList.get(which - 1) because index 0 is the auto option.
     */
    private final List<String> addressList = new ArrayList<>();

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_select_server);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        // spUtils may still be null when this screen opens, so it is created before any read.
        if(app.spUtils == null){
            app.spUtils = SPUtils.getInstance((this));
        }
        MIniFile mIniFile = app.getMIniFile();
        // An ini value of 1 under HaveStock/isHave hides the gp row.
        int have = mIniFile.ReadInt("HaveStock", "isHave",0);
        if(have == 1){
            gpSelectLayout.setVisibility(View.GONE);
        }

        //初始化默认地址
        String hqAddress = resolveAddress(app.spUtils.getArray("addr_hq"),app.spUtils.getString("select_addr_hq"));

        boolean isContain = false;
        // The saved hq choice is kept only if it occurs within one of the three hq addresses in
        // app.mConnectAddress. Otherwise the label shows auto and the saved choice is cleared, so
        // a choice that matches no current address is dropped.
        if (!TextUtils.isEmpty(app.mConnectAddress.hqAddress) && app.mConnectAddress.hqAddress.contains(hqAddress)) {
            isContain = true;
        }

        if (!TextUtils.isEmpty(app.mConnectAddress.hqAddress1) && app.mConnectAddress.hqAddress1.contains(hqAddress)) {
            isContain = true;
        }

        if (!TextUtils.isEmpty(app.mConnectAddress.hqAddress2) && app.mConnectAddress.hqAddress2.contains(hqAddress)) {
            isContain = true;
        }

        if (!isContain) {
            hqAddress = "自动连接最快站点";
            app.spUtils.putString("select_addr_hq", "");
        }
        hqAddressView.setText(hqAddress);

        String qqAddress = resolveAddress(app.spUtils.getArray("addr_trade_qq"),app.spUtils.getString("select_addr_trade_qq"));

        qqAddressView.setText(qqAddress);
        String gpAddress = resolveAddress(app.spUtils.getArray("addr_trade_gp"),app.spUtils.getString("select_addr_trade_gp"));
        gpAddressView.setText(gpAddress);
    }

    /**
     * Returns the auto label unless select is non-empty and is a substring of at least one list
     * entry, in which case select, passed through STD.getValue with 2 and '|', is returned. An
     * empty selection or empty list gives auto.
     */
    private String resolveAddress(List<String> addrList,String select){
        String address = "自动连接最快站点";
        if(!TextUtils.isEmpty(select) && addrList.size()>0){
            boolean isExist = false;
            for(String s : addrList){
                if(s.contains(select)){
                    isExist = true;
                    break;
                }
            }
            if(isExist){
                address =select;
            }
        }
        // The auto label itself is returned untouched.
        if(!TextUtils.equals("自动连接最快站点",address))
            address = STD.getValue(address,2,'|');
        return address;
    }

    @Override
    protected void initListener() {
        backView.setOnClickListener(this);
        hqAddressView.setOnClickListener(this);
        qqAddressView.setOnClickListener(this);
        gpAddressView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if(vId == R.id.tv_back){
            finish();
        }else if(vId == R.id.tv_hq_address || vId == R.id.tv_qq_address ||vId == R.id.tv_gp_address ){
            showAddressDialog(v);
        }
    }

    @Override
    protected void initView() {
        titleView = findViewById(R.id.tv_title);
        titleView.setText("连接服务器选择");
        hqAddressView = findViewById(R.id.tv_hq_address);
        qqAddressView = findViewById(R.id.tv_qq_address);
        gpAddressView = findViewById(R.id.tv_gp_address);
        backView = findViewById(R.id.tv_back);

        gpSelectLayout = findViewById(R.id.ll_select_gp);

    }

    @Override
    public void onReceiveMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case -100:// 网络错误
                // Here the auto label text itself is stored as the hq choice, and initHqNet is
                // given the full hq address list.
                hqAddressView.setText("自动连接最快站点");
                app.spUtils.putString("select_addr_hq","自动连接最快站点");
                app.initHqNet(app.spUtils.getArray("addr_hq"));
                break;
        }
    }

    /**
     * Builds a choice array with auto at index 0 followed by one display string per stored
     * address, so two stored addresses give three choices. Nothing is shown when the tapped row's
     * list is null or empty.
     */
    private void showAddressDialog(View v) {

        final int viewId = v.getId();
        List<String> addressArray = null;

        addressList.clear();
        if (viewId == R.id.tv_hq_address) {
            addressArray =  app.spUtils.getArray("addr_hq");
        } else if (viewId == R.id.tv_qq_address) {
            addressArray =  app.spUtils.getArray("addr_trade_qq");
        } else if (viewId == R.id.tv_gp_address) {
            addressArray =  app.spUtils.getArray("addr_trade_gp");
        }
        if (addressArray == null) {
            return;
        }
        if (addressArray.isEmpty()) {
            return;
        }

        addressList.addAll(addressArray);

        String[] array = new String[addressList.size() + 1];
        array[0] = "自动连接最快站点";
        for (int i = 0; i < addressList.size(); i++) {
            array[i + 1] = STD.getValue(addressList.get(i), 2, '|');
        }

        MultifunctionDialog dialog = new MultifunctionDialog(this);
        dialog.showChoice(array, new MultifunctionDialog.IOnClickListener() {
            @Override
            public void onChoice(String address, int which) {
                if (viewId == R.id.tv_hq_address) {
                    // Picking the choice the label already shows does nothing.
                    if (TextUtils.equals(hqAddressView.getText().toString(), address)) {
                        return;
                    }

                    String selectAddress = address;
                    // A list pick is mapped back to its full stored entry; for example, which 2
                    // selects addressList.get(1).
                    if (which != 0) {
                        selectAddress = addressList.get(which -1);
                    }

                    boolean isNeedChangeUI = true;

                    // Auto is saved as an empty string and shown at once; isNeedChangeUI false
                    // later skips the delayed label checks.
                    if (TextUtils.equals(selectAddress, "自动连接最快站点")) {
                        selectAddress = "";
                        hqAddressView.setText("自动连接最快站点");
                        isNeedChangeUI = false;
                    }
                    app.spUtils.putString("select_addr_hq", selectAddress);

                    // Connections are looked up by types 2, 6 and 7, and any missing one is taken
                    // from getHqNet, getHqNet1 or getHqNet2 instead.
                    OptHqNettyNet net = (OptHqNettyNet) NettyManager.getInstance().getHqNetByType(2);
                    OptHqNettyNet net1 = (OptHqNettyNet) NettyManager.getInstance().getHqNetByType(6);
                    OptHqNettyNet net2 = (OptHqNettyNet) NettyManager.getInstance().getHqNetByType(7);

                    if (net == null) {
                        net = NettyManager.getInstance().getHqNet();
                    }
                    if (net1 == null) {
                        net1 = NettyManager.getInstance().getHqNet1();
                    }
                    if (net2 == null) {
                        net2 = NettyManager.getInstance().getHqNet2();
                    }

                    String mConnectAddress = net.getAddress();

                    // If the current type-2 connection's address occurs within the new entry and
                    // that connection is up, only the label changes and nothing reconnects.
                    if (!StringUtils.isEmpty(mConnectAddress)
                            && selectAddress.contains(mConnectAddress)) {
                        if (net.isConnected()) {
                            if (isNeedChangeUI) {
                                hqAddressView.setText(address);
                            }
                            return;
                        }
                    }

                    ((OptHqMDBFRespListener)net.getListener()).setNetty(null);
                    ((OptHqMDBFRespListener)net1.getListener()).setNetty(null);
                    ((OptHqMDBFRespListener)net2.getListener()).setNetty(null);

                    // After each listener's netty reference is cleared, all three connections are
                    // closed, and the 500 ms timer below requests them again from NettyManager.
                    NettyManager.getInstance().closeConnect(2);
                    NettyManager.getInstance().closeConnect(6);
                    NettyManager.getInstance().closeConnect(7);

                    RxTimer.timer(500, () -> {
                        NettyManager.getInstance().getHqNet();
                        NettyManager.getInstance().getHqNet1();
                        NettyManager.getInstance().getHqNet2();
                    });

                    // The auto choice needs no label checks, since its label was already set.
                    if (!isNeedChangeUI) {
                        return;
                    }
                    final String ha = selectAddress;
                    final String f1 = address;
                    final String f2 = address;
                    // At 1 s, the label shows the pick if hqAddress already equals the full entry.
                    // At 2 s, a mismatch reverts the label to auto and clears the saved choice, so
                    // a server that has not connected within 2 s is not kept.
                    RxTimer.timer(1000, () -> {
                        if (TextUtils.equals(app.mConnectAddress.hqAddress, ha)) {
                            hqAddressView.setText(f2);
                        }
                    });

                    RxTimer.timer(2000, () -> {
                        if (!TextUtils.equals(app.mConnectAddress.hqAddress, ha)){
                            hqAddressView.setText("自动连接最快站点");
                            app.spUtils.putString("select_addr_hq", "");
                        } else {
                            hqAddressView.setText(f1);
                        }
                    });
                    // Also 500 ms after closing, the menu info request is started and the stock
                    // dictionary is synced.
                    RxTimer.timer(500, () -> {

                        RequestTmenuInfor.getInstance(context).start();

                        //同步字库
                        StockDictManager.getInstance().syncDictionary();
                    });

                } else if (viewId == R.id.tv_qq_address) {
                    if (TextUtils.equals(qqAddressView.getText().toString(), address)) {
                        return;
                    }

                    // The label changes before saving; the saved value is the full entry for a
                    // list pick or an empty string for auto.
                    qqAddressView.setText(address);

                    if (which != 0) {
                        address = addressList.get(which -1);
                    }

                    if (TextUtils.equals(address, "自动连接最快站点")) {
                        address = "";
                    }
                    app.spUtils.putString("select_addr_trade_qq", address);


                } else if (viewId == R.id.tv_gp_address) {
                    if (TextUtils.equals(gpAddressView.getText().toString(), address)) {
                        return;
                    }

                    // The saved gp value ends up as the full entry for a list pick or an empty
                    // string for auto.
                    gpAddressView.setText(address);

                    if (which == 0) {
                        app.spUtils.putString("select_addr_trade_gp", address);
                    } else {
                        address = addressList.get(which -1);
                        app.spUtils.putString("select_addr_trade_gp", address);
                    }
                    if (which != 0) {
                        address = addressList.get(which -1);
                    }

                    if (TextUtils.equals(address, "自动连接最快站点")) {
                        address = "";
                    }
                    app.spUtils.putString("select_addr_trade_gp", address);

                }
            }
        });
        dialog.show();

    }

}
