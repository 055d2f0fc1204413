/*
 * Shows the account's stock positions. queryPositions sends a position request through the app's
 * trade connection, and onReceiveMessage turns the MDBF reply into StockPosition records kept in
 * app.lstStock. showPositions then maps those records to PositionInfo rows in a ListView, where a
 * tapped row expands to show buy, sell and quote buttons. Above the list, a ViewPager holds three
 * account fragments, and a row of dots follows the selected page. initView must run before
 * initData, because initData uses the pager and indicator views that initView looks up. Each row
 * button stores the chosen stock as JSON under "hyinfo" before it opens the next screen.
 */
package com.sellalia.stock.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockPos;
import com.sellalia.common.bean.StockPosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.MDBF;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.router.ARouterUtils;
import com.sellalia.stock.fragment.StockHkFragment;
import com.sellalia.stock.fragment.StockRmbFragment;
import com.sellalia.stock.fragment.StockUsFragment;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.NumConverter;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.List;

/**
 * 持仓
 */
public final class StockOpenActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageView dotImage;
    private ViewGroup indicatorContainer;
    private List<Fragment> fragments;
    /**
     * One dot per pager page, in page order. Its length of three must match the three fragments
     * added in initData, because onPageSelected indexes it by page number.
     */
    private ImageView[] dotImages;
    private QuickAdapter<PositionInfo> positionAdapter;
    /**
     * Rows shown by the adapter. showPositions rebuilds this list in place, and each item's
     * isSelected flag holds whether that row is expanded.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();
    /**
     * Position of the last tapped row, or -1 when there is none. It keeps pointing at a row after
     * that row collapses, which lets a later tap on the same row expand it again.
     */
    private int selectedIndex = -1;
    private ListView stockListView;
    private MIniFile tradeCfg;
    /**
     * Column numbers read by readColumnIndexes. Entries 0 to 7 are used as name, market value,
     * profit or loss, ratio, holding, available balance, cost and current price, so the config
     * must list at least eight columns.
     */
    private int[] columnIndexes;

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_stock_open);
    }

    @Override
    protected void initData() {
        // Positions are requested here and again in onResume each time the screen returns to the
        // foreground.
        queryPositions();
        fragments = new ArrayList<>();

        //人民币账户
        StockRmbFragment rmb = StockRmbFragment.newInstance();

        // 美元账户
        StockUsFragment usd = StockUsFragment.newInstance();

        // 港币账户
        StockHkFragment hkd = StockHkFragment.initBase();

        fragments.add(rmb);
        fragments.add(usd);
        fragments.add(hkd);

        // Three dots of 15 by 15 pixels, each with a 15-pixel right margin. Only the first starts
        // as selected, which matches the pager's starting page 0.
        dotImages = new ImageView[3];
        for (int i = 0; i < dotImages.length; i++) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(15, 15);
            layoutParams.setMargins(0, 0, 15, 0);
            dotImage = new ImageView(this);
            dotImage.setLayoutParams(layoutParams);

            dotImages[i] = dotImage;
            if (i == 0) {//默认选中第一张图片
                dotImages[i].setBackgroundResource(R.mipmap.label_circle_select);
            } else {
                dotImages[i].setBackgroundResource(R.mipmap.label_circle_normal);
            }

            //将imageView加入到ViewGroup
            indicatorContainer.addView(dotImages[i]);
        }

        // The page order is RMB, USD, HKD, and the dots are marked in that same order.
        viewPager.setAdapter(new MyAdapter(fragments, getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int index, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {

                // On each pass the dot at index is set to selected and the dot at i is set to
                // normal unless i equals index, so after the loop only the current page's dot is
                // marked.
                for (int i = 0; i < dotImages.length; i++) {

                    dotImages[index].setBackgroundResource(R.mipmap.label_circle_select);//选中

                    if (index != i) {
                        dotImages[i].setBackgroundResource(R.mipmap.label_circle_normal);//正常
                    }

                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the expanded row before the reload, so no row index from the old list carries
        // over into the rebuilt one.
        selectedIndex = -1;
        queryPositions();
    }

    /**
     * Builds a StockPos from the account's ZJZH and PassWord, starting at record 0, and sends it
     * through mTradegpNet after handing it mainHandler. onReceiveMessage reads an MDBF position
     * result under what 100 with arg1 10.
     */
    private void queryPositions() {
        L.e("StockOpenActivity", "[146,10] 查询股票持仓");
        showProgressDialog("请求数据,请稍后...");
        StockPos stPos = new StockPos();
        stPos.zjzh = app.gpAccountInfo.mBasicInfo.ZJZH;
        stPos.Pwd = app.gpAccountInfo.mBasicInfo.PassWord;
        stPos.start = 0;
        // When mTradegpNet is null no request goes out, and the progress dialog shown above is
        // closed again.
        if (app.mTradegpNet != null) {
            app.mTradegpNet.setHandler(mainHandler);
            app.mTradegpNet.sendPosition(stPos);
        } else {
            dismissProgressDialog();
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        L.e("StockOpenActivity", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case -100:
                showErrorMessage((String) msg.obj);
                break;
            case 100:
                dismissProgressDialog();
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof MDBF) {
                        MDBF mValue = (MDBF) msg.obj;
                        // Number of records in the reply. seek(i) moves to each record in turn, so
                        // the getters that follow return that record's values.
                        int colCount = mValue.getRecordCount();
                        List<StockPosition> listData = new ArrayList<>();
                        for (int i = 0; i < colCount; i++) {
                            StockPosition bean = new StockPosition();
                            mValue.seek(i);
                            // Account, Ccjj, Scdm and Zqdm come from fixed column numbers, while
                            // every other field uses the configured columnIndexes.
                            bean.Account = mValue.getString(1);
                            bean.Name = mValue.getString(columnIndexes[0]);
                            bean.HaveNum = mValue.getInt(columnIndexes[4]);
                            bean.Zxj = mValue.getString(columnIndexes[7]);
                            bean.Ccjj = mValue.getString(23);
                            bean.Scdm = mValue.getInt(7);
                            bean.Zqdm = mValue.getString(8);

                            bean.cjsz = mValue.getString(columnIndexes[1]); // 参考市值
                            bean.totalloss = mValue.getString(columnIndexes[2]); // 当前参考盈亏
                            bean.totallbl = mValue.getString(columnIndexes[3]); // 盈亏比例
                            bean.Cbj = mValue.getString(columnIndexes[6]); // 持仓成本
                            bean.Kyye = mValue.getInt(columnIndexes[5]); // 可用余额
                            listData.add(bean);

                        }

                        // 股票库存
                        app.lstStock = listData;
                        // An empty result replaces lstStock and clears the list on screen.
                        showPositions(app.lstStock);
                    }
                }
                break;
            case 102:
                if (msg.obj instanceof String) {
                    showErrorMessage((String) msg.obj);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        findViewById(R.id.tv_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("股票持仓");

        stockListView = (ListView) findViewById(R.id.lv_stock_grid);

        viewPager = (ViewPager) findViewById(R.id.myPager);
        indicatorContainer = (ViewGroup) findViewById(R.id.viewGroup);
        // The column map is read only once, and later initView calls reuse the cached array.
        if (columnIndexes == null) {
            columnIndexes = readColumnIndexes();
        }
    }

    /**
     * Reads the count "cn" (8 when it is missing) from section tra_股票持仓列表. For each entry c1 to
     * cN, it takes the part STD.getValue returns at position 3 of the comma-separated text, then
     * the integer STD.getValueInt returns at position 1 of that part split on ':'. An entry
     * missing from the config is read as an empty string.
     */
    private int[] readColumnIndexes() {
        // The trade config is fetched from the app on first use and kept for later calls.
        if (tradeCfg == null) {
            tradeCfg = QlMobileApp.getInstance().getTradeCfg();
        }
        final String CF_TRADE_SECTION = "tra_股票持仓列表";
        int count = tradeCfg.ReadInt(CF_TRADE_SECTION, "cn", 8);
        int[] cols = new int[count];
        for (int i = 0; i < count; i++) {
            String condInfo = tradeCfg.ReadString(CF_TRADE_SECTION, "c" + (i + 1), "");
            cols[i] = STD.getValueInt(
                    STD.getValue(condInfo, 3, ','),
                    1, ':');
        }
        return cols;
    }

    /**
     * Copies each StockPosition into a new PositionInfo in positionList, then installs a new
     * QuickAdapter on the list view. An empty values list leaves the list view showing no rows.
     */
    private void showPositions(List<StockPosition> values) {
        positionList.clear();
        PositionInfo info;
        for (int i = 0; i < values.size(); i++) {
            info = new PositionInfo();
            info.cjsz = values.get(i).cjsz; //参考市值
            info.hyName = values.get(i).Name; //股票名称
            info.totalloss = values.get(i).totalloss; //盈亏
            info.totallbl = values.get(i).totallbl; //盈亏比例
            info.HaveNum = values.get(i).HaveNum; //持仓
            info.Balance = values.get(i).Kyye; //可用余额
            info.xj = values.get(i).Zxj; //当前价
            info.CBJ = values.get(i).Cbj; //持仓成本
            info.hydm = values.get(i).Zqdm;
            info.tradeMarket = values.get(i).Scdm;
            positionList.add(info);
        }
        int keyWordColor = getResources().getColor(R.color.permanent_geranium_lake);

        positionAdapter = new QuickAdapter<PositionInfo>(this, R.layout.ql_item_listview_stock_position_content, positionList) {
            @Override
            public void convert(BaseAdapterHelper helper, PositionInfo item) {

                // A loss is recognized by a '-' anywhere in totalloss. For example, "-12.50" gives
                // text_blue and "8.30" gives permanent_geranium_lake.
                int color = item.totalloss.contains("-") ? getResources().getColor(R.color.text_blue) : getResources().getColor(R.color.permanent_geranium_lake);
                helper.setText(R.id.tv_name, item.hyName);
                helper.setText(R.id.tv_name1, item.cjsz);
                helper.setText(R.id.tv_use, NumConverter.removeDecimalPoint(item.HaveNum + ""));
                helper.setText(R.id.tv_use1, NumConverter.removeDecimalPoint(item.Balance + ""));
                helper.setText(R.id.tv_fdyk, item.CBJ);
                helper.setText(R.id.tv_fdyk1, item.xj);
                helper.setText(R.id.tv_type, item.totalloss);
                helper.setText(R.id.tv_type1, item.totallbl);

                //设置item选中时颜色
                applyItemVisibility(helper, item.isSelected ? Color.WHITE : color);
                // A selected row gets white text on the theme color, and other rows keep their
                // loss color on a transparent background.
                helper.getView(R.id.ll_group).setBackgroundColor(item.isSelected ? getResources().getColor(R.color.ql_page_theme_color) : Color.TRANSPARENT);

                // 点击的行在展开与收起之间切换
                if (selectedIndex == helper.getPosition()) {
                    // Only the row at selectedIndex can expand, and only while its item is marked.
                    // If that row is unmarked, it is reset to its loss color and a transparent
                    // background.
                    if (item.isSelected) {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.VISIBLE);
                        helper.getView(R.id.ll_group).setBackgroundColor(getResources().getColor(R.color.ql_page_theme_color));
                        applyItemVisibility(helper, Color.WHITE);
                    } else {
                        helper.getView(R.id.ll_show_stock).setVisibility(View.GONE);
                        helper.getView(R.id.ll_group).setBackgroundColor(Color.TRANSPARENT);
                        applyItemVisibility(helper, color);
                    }
                } else {
                    // In this branch selectedIndex differs from the position, so the expression
                    // always resolves to GONE and hides the buttons.
                    helper.getView(R.id.ll_show_stock).setVisibility(selectedIndex == helper.getPosition() ? View.VISIBLE : View.GONE);
                }

                // The listeners are set again on every bind, so each one holds this row's own
                // position and item.
                helper.getView(R.id.ll_group).setOnClickListener(new ItemPotionClickListener(helper.getPosition()));
                helper.getView(R.id.tv_stock_p_mr).setOnClickListener(new ItemMrclickListener(item));
                helper.getView(R.id.tv_stock_p_mc).setOnClickListener(new ItemMcclickListener(item));
                helper.getView(R.id.tv_stock_p_hq).setOnClickListener(new ItemXqclickListener(item));

            }
        };

        // Each call replaces the adapter, so the list is redrawn from the new positionList.
        stockListView.setAdapter(positionAdapter);
    }

    /**
     * Sets one text color on all eight text fields of a row; it does not change visibility.
     */
    private void applyItemVisibility(BaseAdapterHelper helper, int color) {
        helper.setTextColor(R.id.tv_name, color);
        helper.setTextColor(R.id.tv_name1, color);
        helper.setTextColor(R.id.tv_use, color);
        helper.setTextColor(R.id.tv_use1, color);
        helper.setTextColor(R.id.tv_fdyk, color);
        helper.setTextColor(R.id.tv_fdyk1, color);
        helper.setTextColor(R.id.tv_type, color);
        helper.setTextColor(R.id.tv_type1, color);
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initParams() {
    }

    /**
     * Handles a tap on a row's group area by moving or toggling the single expanded row.
     */
    private class ItemPotionClickListener implements View.OnClickListener {

        private int position;

        public ItemPotionClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            // The previous row is cleared before the new one is marked. Clicking the selected row
            // again toggles its mark while selectedIndex still points at it.
            boolean select = position != selectedIndex || !positionList.get(position).isSelected;

            // Example: with nothing selected, tapping row 2 marks it and sets selectedIndex to 2.
            // Tapping row 2 again gives select false and collapses it. Tapping row 5 next clears
            // row 2 and marks row 5.
            if (selectedIndex != -1) {
                positionList.get(selectedIndex).isSelected = false;
            }
            positionList.get(position).isSelected = select;

            selectedIndex = position;
            // The same list goes back to the adapter so the rows are drawn again with the updated
            // flags.
            positionAdapter.replaceData(positionList);

        }
    }

    /**
     * Opens the quote screen for the row's stock. When isNewHq is true it uses the router path;
     * otherwise it opens SubMainActivity with sub_index 2.
     */
    private class ItemXqclickListener implements View.OnClickListener {

        private PositionInfo position;

        public ItemXqclickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            ZxStockInfo info = new ZxStockInfo();
            info.name = position.hyName;
            info.market = (byte) position.tradeMarket;
            info.zqdm = position.hydm;
            info.hytype = position.hyType;
            // Market codes 3 and 4 become 1 and 2, and any other code is kept as the byte cast of
            // tradeMarket. For example, 3 becomes 1 and 7 stays 7.
            if ((byte) position.tradeMarket == 3) {
                info.market = 1;
            } else if ((byte) position.tradeMarket == 4) {
                info.market = 2;
            }
            // The stock is saved as JSON under "hyinfo" before the next screen starts.
            SPUtils sp = SPUtils.getInstance(context);
            String hylist = new Gson().toJson(info);
            sp.putString("hyinfo", hylist);

            if (app.mConfigInfo.isNewHq()) {
                ARouterUtils.navigate("/hq/activity/QLTrendKlineActivity");
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 2);
                HqUtil.getIntent(intent);
                startActivity(intent);
            }

        }
    }

    /**
     * Does the same stock hand-off as the quote listener, then sets isPurchase and isMarket to
     * true. It opens OrderActivity when isNewHq is true, otherwise SubMainActivity with sub_index
     * 4.
     */
    private class ItemMrclickListener implements View.OnClickListener {
        private PositionInfo positionInfo;

        public ItemMrclickListener(PositionInfo positionInfo) {
            this.positionInfo = positionInfo;
        }

        @Override
        public void onClick(View v) {
            ZxStockInfo info = new ZxStockInfo();
            info.name = positionInfo.hyName;
            info.market = (byte) positionInfo.tradeMarket;
            info.zqdm = positionInfo.hydm;
            info.hytype = positionInfo.hyType;
            if ((byte) positionInfo.tradeMarket == 3) {
                info.market = 1;
            } else if ((byte) positionInfo.tradeMarket == 4) {
                info.market = 2;
            }
            SPUtils sp = SPUtils.getInstance(context);
            String hylist = new Gson().toJson(info);
            sp.putString("hyinfo", hylist);
            app.isPurchase = true;
            app.isMarket = true;
            if (app.mConfigInfo.isNewHq()) {
                Intent intent = HqUtil.getIntent(new Intent(StockOpenActivity.this, OrderActivity.class));
                startActivity(intent);
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
                startActivity(intent);
            }

        }
    }

    /**
     * Mirrors the buy listener. Only isPurchase differs, and it is set to false here.
     */
    private class ItemMcclickListener implements View.OnClickListener {
        private PositionInfo positionInfo;

        public ItemMcclickListener(PositionInfo positionInfo) {
            this.positionInfo = positionInfo;
        }

        @Override
        public void onClick(View v) {
            ZxStockInfo info = new ZxStockInfo();
            info.name = positionInfo.hyName;
            info.market = (byte) positionInfo.tradeMarket;
            info.zqdm = positionInfo.hydm;
            info.hytype = positionInfo.hyType;
            if ((byte) positionInfo.tradeMarket == 3) {
                info.market = 1;
            } else if ((byte) positionInfo.tradeMarket == 4) {
                info.market = 2;
            }
            SPUtils sp = SPUtils.getInstance(context);
            String hylist = new Gson().toJson(info);
            sp.putString("hyinfo", hylist);
            app.isPurchase = false;
            app.isMarket = true;
            if (app.mConfigInfo.isNewHq()) {
                Intent intent = HqUtil.getIntent(new Intent(StockOpenActivity.this, OrderActivity.class));
                startActivity(intent);
            } else {
                Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
                intent.putExtra("sub_index", 4);
                startActivity(intent);
            }

        }
    }

    /**
     * Gives the pager fragments from the list by position. It keeps the list reference, so the
     * page count is whatever that list holds.
     */
    static class MyAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public MyAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

}
