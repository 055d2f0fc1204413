/*
 * Shows the Hong Kong dollar account summary as six amount views and six labels. initView loads
 * the labels from the trade config section tra_股票持仓资金. refreshData fills the amounts from a JSON
 * StockPosition stored in SPUtils under TradeStock_Stock_HK. refreshData runs on onResume when the
 * fragment is not hidden, and 200 ms after each RefreshZijinEvent, so both paths read the latest
 * saved snapshot.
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

public class StockHkFragment extends BaseFragment {

    private final static String TAG = StockHkFragment.class.getSimpleName();
    /**
     * Static, so the last parsed position is shared by all instances and is kept when the stored
     * string is empty.
     */
    private static StockPosition stockPosition = null;
    private TextView rmbTitleView;
    private TextView totalAssetsView;
    private TextView floatProfitView;
    private TextView marketValueView;
    private TextView withdrawableView;
    private TextView availableFundsView;
    private TextView profitLossView;
    private TextView totalAssetsLabel;
    private TextView floatProfitLabel;
    private TextView marketValueLabel;
    private TextView withdrawableLabel;
    private TextView availableFundsLabel;
    private TextView profitLossLabel;
    /**
     * Labels from the config in entry order; initView reads indexes 0 to 5.
     */
    private ArrayList<String> values;
    /**
     * Integer field keys parsed alongside each label, in the same order as values.
     */
    private ArrayList<Integer> keys;
    /**
     * Taken from app on the first loadConfig call and reused on later calls.
     */
    private MIniFile tradeCfg = null;

    public static StockHkFragment initBase() {
        return new StockHkFragment();
    }

    @Override
    public void initData() {
        rmbTitleView = (TextView) rootView.findViewById(R.id.tv_rmb);
        rmbTitleView.setText("  港币账户");
        totalAssetsView = (TextView) rootView.findViewById(R.id.tv_zzc);
        floatProfitView = (TextView) rootView.findViewById(R.id.tv_fdyk);
        marketValueView = (TextView) rootView.findViewById(R.id.tv_zsz);
        withdrawableView = (TextView) rootView.findViewById(R.id.tv_kqzj);
        availableFundsView = (TextView) rootView.findViewById(R.id.tv_kyzj);
        profitLossView = (TextView) rootView.findViewById(R.id.tv_yk);

        totalAssetsLabel = (TextView) rootView.findViewById(R.id.tv_zzc_text);
        floatProfitLabel = (TextView) rootView.findViewById(R.id.tv_fdyk_text);
        marketValueLabel = (TextView) rootView.findViewById(R.id.tv_zsz_text);
        withdrawableLabel = (TextView) rootView.findViewById(R.id.tv_kqzj_text);
        availableFundsLabel = (TextView) rootView.findViewById(R.id.tv_kyzj_text);
        profitLossLabel = (TextView) rootView.findViewById(R.id.tv_yk_text);
    }

    private void refreshData() {
        // An empty or missing string leaves stockPosition as it was. The views then keep the
        // previous snapshot, or stay untouched if none was ever parsed.
        String positionStr = SPUtils.getInstance(getContext()).getString("TradeStock_Stock_HK");
        if (!StringUtils.isEmpty(positionStr)) {
            stockPosition = new Gson().fromJson(positionStr, StockPosition.class);
        }
        if (stockPosition != null) {
            // Empty fields show "0.0". floatProfitView shows zyk, and its colour follows zyk:
            // blue when zyk contains a minus sign, otherwise the other colour.
            totalAssetsView.setText("".equals(stockPosition.zzc) ? "0.0" : stockPosition.zzc);
            floatProfitView.setText("".equals(stockPosition.zyk) ? "0.0" : stockPosition.zyk);
            if (stockPosition.zyk.indexOf("-") != -1) {
                floatProfitView.setTextColor(getResources().getColor(R.color.text_blue));
            } else {
                floatProfitView.setTextColor(getResources().getColor(R.color.permanent_geranium_lake));
            }
            marketValueView.setText("".equals(stockPosition.zsz) ? "0.0" : stockPosition.zsz);
            withdrawableView.setText("".equals(stockPosition.kqzj) ? "0.0" : stockPosition.kqzj);
            availableFundsView.setText("".equals(stockPosition.kyzj) ? "0.0" : stockPosition.kyzj);
            profitLossView.setText("".equals(stockPosition.fdyk) ? "0.0" : stockPosition.fdyk);
        }
    }

    private void loadConfig() {
        if (tradeCfg == null) tradeCfg = app.getTradeCfg();
        // The cn entry gives the number of items; a missing entry reads as 0 and leaves both lists
        // empty.
        int count = tradeCfg.ReadInt("tra_股票持仓资金", "cn", 0);
        keys = new ArrayList<>();
        values = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Entries are named c1, c2 and so on; for i = 0 the key is c1.
            String key = "c" + (i + 1);
            String keyValue = tradeCfg.ReadString("tra_股票持仓资金", key, "");
            // Each entry is comma-separated: the piece at index 1 becomes the label, and the piece
            // at index 3 is split again on ':' to get the integer key.
            String valueName = STD.getValue(keyValue, 1, ',');
            String field = STD.getValue(keyValue, 3, ',');
            int filedKey = STD.getValueInt(field, 1, ':');
            L.i(TAG, "filedKey:" + filedKey);
            keys.add(filedKey);
            values.add(valueName);
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshZijinEvent event) {
        // Sticky, so an event posted before registration is still delivered; the refresh is
        // delayed 200 ms through RxTimer.uncancellableTimer.
        RxTimer.uncancellableTimer(200L, () -> refreshData());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden; the next resume while the fragment is shown refreshes instead.
        if (!isHidden()) {
            refreshData();
        }
    }

    @Override
    public void dispatchMessage(Message msg) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_stock_rmb;
    }

    @Override
    public void initView() {
        loadConfig();
        // A non-empty list needs at least six labels, one for each label view, in the order they
        // are set below.
        if (values.size() > 0) {
            totalAssetsLabel.setText(values.get(0));
            floatProfitLabel.setText(values.get(1));
            marketValueLabel.setText(values.get(2));
            withdrawableLabel.setText(values.get(3));
            availableFundsLabel.setText(values.get(4));
            profitLossLabel.setText(values.get(5));
        }
    }
}
