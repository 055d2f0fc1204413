/*
 * Shows the US-dollar account's fund summary on the same layout and caption section as the RMB
 * screen. refreshPosition reads the JSON stored under "TradeStock_Stock_US", parses it with Gson
 * into a StockPosition and fills six value views. loadColumns reads the six captions from the
 * config section "tra_股票持仓资金". initData has to look up the views before initView or
 * refreshPosition write to them. A refresh runs on resume while the fragment is visible, and 200
 * ms after each RefreshZijinEvent.
 */
package com.sellalia.stock.fragment;

import android.os.Message;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.event.RefreshZijinEvent;
import com.sellalia.hstrade.R;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StockUsFragment extends BaseFragment {

    private static final String TAG = StockUsFragment.class.getSimpleName();

    private TextView usLabel;
    private TextView zzcTextView;
    private TextView fdykTextView;
    private TextView zszTextView;
    private TextView kqzjTextView;
    private TextView ykTextView;
    private TextView zzcView;
    private TextView fdykView;
    private TextView zszView;
    private TextView kqzjView;
    private TextView kyzjTextView;
    private TextView kyzjView;
    private TextView ykView;

    private ArrayList<Integer> keys;
    private ArrayList<String> values;
    private MIniFile tradeCfg = null;
    /**
     * Static and separate from the RMB fragment's copy; all US instances share it, and it keeps
     * the previous snapshot when the stored string is empty.
     */
    private static StockPosition stockPosition;

    public static StockUsFragment newInstance() {
        return new StockUsFragment();
    }

    private void refreshPosition() {
        String stockZijinInfo = SPUtils.getInstance(getContext()).getString("TradeStock_Stock_US");
        if (!StringUtils.isEmpty(stockZijinInfo)) {
            stockPosition = new Gson().fromJson(stockZijinInfo, StockPosition.class);
        }
        if (stockPosition != null) {
            // An empty field becomes "0.0"; any other value, numeric or not, is shown as stored.
            zzcView.setText("".equals(stockPosition.zzc) ? "0.0" : stockPosition.zzc);
            fdykView.setText("".equals(stockPosition.zyk) ? "0.0" : stockPosition.zyk);
            // The colour follows the zyk text set just above containing "-" anywhere.
            // text_blue marks a "-", permanent_geranium_lake anything else.
            if (stockPosition.zyk.indexOf("-") != -1) {
                fdykView.setTextColor(getResources().getColor(R.color.text_blue));
            } else {
                fdykView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            }
            zszView.setText("".equals(stockPosition.zsz) ? "0.0" : stockPosition.zsz);
            kqzjView.setText("".equals(stockPosition.kqzj) ? "0.0" : stockPosition.kqzj);
            kyzjView.setText("".equals(stockPosition.kyzj) ? "0.0" : stockPosition.kyzj);
            ykView.setText("".equals(stockPosition.fdyk) ? "0.0" : stockPosition.fdyk);
        }
    }

    /**
     * 加载列表
     */
    private void loadColumns() {
        // The trade config is taken from app only on the first call and reused afterwards.
        if (tradeCfg == null) {
            tradeCfg = app.getTradeCfg();
        }
        int columns = tradeCfg.ReadInt("tra_股票持仓资金", "cn", 0);
        keys = new ArrayList<>();
        values = new ArrayList<>();
        // Keys are read one ahead of the counter: cn = 6 gives c1 through c6, and cn absent or 0
        // gives no entries.
        for (int indexKey = 0, i = 0; i < columns; ) {
            indexKey++;

            String keyvalue = "c" + indexKey;
            String strValue = tradeCfg.ReadString("tra_股票持仓资金", keyvalue, "");
            // The caption is element 1 of the comma-separated entry; element 3 is split on ':' and
            // its element 1 becomes the int key.
            String filedName = STD.getValue(strValue, 1, ',');
            String filedKey1 = STD.getValue(strValue, 3, ',');
            int filedKey = STD.getValueInt(filedKey1, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            keys.add(filedKey);
            values.add(filedName);

            i++;
        }
    }

    /**
     * The event is sticky, so one posted before registration is still delivered. The refresh runs
     * 200 ms later through RxTimer.uncancellableTimer.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(RefreshZijinEvent event) {
        // The event carries no data that is used; the refresh reloads the US snapshot from
        // storage.
        RxTimer.uncancellableTimer(200, () -> {
            refreshPosition();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments do not refresh here; the next resume or event updates them.
        if (!isHidden()) {
            refreshPosition();
        }
    }

    /**
     * Messages posted to this fragment's handler are dropped.
     */
    @Override
    public void dispatchMessage(Message msg) {

    }

    /**
     * Same layout as the RMB fragment; only the label text set in initData tells them apart.
     */
    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_rmb;
    }

    @Override
    public void initView() {
        loadColumns();
        // Six views are filled by index, so a non-empty caption list shorter than six throws
        // IndexOutOfBoundsException at the first missing index.
        if (values.size() > 0) {
            zzcTextView.setText(values.get(0));
            fdykTextView.setText(values.get(1));
            zszTextView.setText(values.get(2));
            kqzjTextView.setText(values.get(3));
            kyzjTextView.setText(values.get(4));
            ykTextView.setText(values.get(5));
        }
    }

    @Override
    public void initData() {
        // The label view keeps its tv_rmb id from the shared layout.
        usLabel = rootView.findViewById(R.id.tv_rmb);
        usLabel.setText("  美元账户");
        zzcView = rootView.findViewById(R.id.tv_zzc);
        fdykView = rootView.findViewById(R.id.tv_fdyk);
        zszView = rootView.findViewById(R.id.tv_zsz);
        kqzjView = rootView.findViewById(R.id.tv_kqzj);
        kyzjView = rootView.findViewById(R.id.tv_kyzj);
        ykView = rootView.findViewById(R.id.tv_yk);

        zzcTextView = rootView.findViewById(R.id.tv_zzc_text);
        fdykTextView = rootView.findViewById(R.id.tv_fdyk_text);
        zszTextView = rootView.findViewById(R.id.tv_zsz_text);
        kqzjTextView = rootView.findViewById(R.id.tv_kqzj_text);
        kyzjTextView = rootView.findViewById(R.id.tv_kyzj_text);
        ykTextView = rootView.findViewById(R.id.tv_yk_text);
    }
}
