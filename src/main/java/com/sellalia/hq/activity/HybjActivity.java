/*
 * Shows a filtered contract quote list: a summary line of the active filter, a horizontally
 * scrollable header of sortable field columns and a list filled by HybjAdapter. initData builds
 * the header from the saved field order, then loads either the saved menu item and filter keys or
 * the first menu item with default keys; a result from the filter screen reloads the same way.
 * Each load builds a fresh HybjBean and sends it through requestHybj, and onEvent hands matching
 * replies to onReceiveMessage, which fills the adapter. Header clicks resend the current query
 * with a new sortType, and scrollViews keeps the horizontal scrollers in step.
 */
package com.sellalia.hq.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.hq.R;
import com.sellalia.hq.adapter.HybjAdapter;
import com.sellalia.hq.views.HScrollViewContract;
import com.sellalia.utils.CommonUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.HybjFilterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.TextSizeUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 合约报价--合约查询
 */

public class HybjActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HybjActivity.class.getSimpleName();

    private TextView tvBack;//返回
    private ListView hybjListView;
    private TextView titleView;
    private TextView summaryView;
    private HybjAdapter adapter;
    /**
     * Replaced on each load; sort clicks change and resend this object, and onReceiveMessage reads
     * its market when filling the adapter.
     */
    private HybjBean query;

    /**
     * Scrollers kept horizontally in step; the header is added first in initData and row scrollers
     * join through addScrollView.
     */
    protected List<HScrollViewContract> scrollViews = new ArrayList<HScrollViewContract>();

    private HScrollViewContract headerScroll;
    /**
     * scrollAllViews skips the view equal to this one.
     */
    public HorizontalScrollView scrollView;
    private LinearLayout groupLayout;
    private TextView nameView;
    private ImageView filterButton;
    private ImageView refreshButton;

    /**
     * Field id of the column sorted last, -1 until a header cell is clicked; while it is -1, loads
     * use the sort code FiledToName gives for field 188 ascending.
     */
    private int sortFiledId = -1;
    /**
     * Sort code from the last header click, reused by later loads while sortFiledId is set.
     */
    private int sortType = -1;
    private View lastClickedView;
    private TextView lastSortView;
    private int direction = -1;//合约类型
    private int date = -1;//行权日
    /**
     * Filter keys put into the query and turned into summary labels; -1 is the default read for
     * direction, date and xsd, while hyd defaults to 0.
     */
    private int xsd = -1;
    private int hyd = -1;
    private TypeTmenu menuItem;

    /**
     * Saved field order; it sets the header cells, the adapter's columns and the fields sent with
     * each request.
     */
    private List<Integer> filedIds;
    boolean fromTradePage = false;

    @Override
    protected void initParams() {
        try{
            Intent intent = getIntent();
            if (intent != null){
                // Read once here and passed to HqUtil's close check on back button and back key.
                fromTradePage = intent.getBooleanExtra("isFromHuaRongTradePage",false);

            }
        }catch (Exception e){
            // If reading the extra throws, fromTradePage stays false.
            L.e(e.getMessage());
        }
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_hybj);
    }

    @Override
    protected void initView() {
        tvBack = (TextView) findViewById(R.id.tv_back);
        hybjListView = (ListView) findViewById(R.id.lv_hybj);
        titleView = (TextView) findViewById(R.id.tv_title);
        summaryView = (TextView) findViewById(R.id.tv_showSx);
        headerScroll = (HScrollViewContract) findViewById(R.id.hsvc);
        groupLayout = (LinearLayout) findViewById(R.id.ll_group);
        nameView = (TextView) findViewById(R.id.tv_name);
        filterButton = (ImageView) findViewById(R.id.iv_sx);
        refreshButton = (ImageView) findViewById(R.id.iv_refresh);
    }

    @Override
    protected void initListener() {
        tvBack.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The header joins the list first so rows added later through addScrollView copy its
        // offset.
        scrollViews.add(headerScroll);
        titleView.setText("\u5408\u7ea6\u7b5b\u9009");
        refreshButton.setImageResource(R.mipmap.qqbd_search);
        nameView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
        filedIds = app.spUtils.loadHybjFiledArray();
        // Each saved field gets a header cell one fifth of the screen wide, labeled by
        // FiledToName, whose click sorts by that field.
        for (Integer id : filedIds) {
            LinearLayout v = new LinearLayout(context);
            v.setLayoutParams(new LinearLayout.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            v.setGravity(Gravity.CENTER);
            TextView textView = new TextView(context);
            textView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            TextSizeUtils.setTextSize(textView, this, R.dimen.page_center_list_control_size);
            textView.setText(FiledToName.byFiledIdGetName(id));
            textView.setTextColor(getResources().getColor(R.color.ql_zx_list_text));
            v.setOnClickListener(new SortListener(id, textView));
            v.addView(textView);
            groupLayout.addView(v);
        }
        // The adapter gets the same field list so its row columns line up with the header cells.
        adapter = new HybjAdapter(this, screenWidth, filedIds);
        hybjListView.setAdapter(adapter);
        hybjListView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        //第一次没有保存信息 直接取第一个品种
        if (app.spUtils.getBoolean("is_save_hysx")) {
            String menuString = app.spUtils.getString("hybj_title");
            // The menu item is kept as Gson JSON; a null result makes loadHybjByMenu return
            // without a request.
            menuItem = new Gson().fromJson(menuString, TypeTmenu.class);
            direction = app.spUtils.getInt("hybj_type", -1);
            date = app.spUtils.getInt("hybj_date", -1);
            xsd = app.spUtils.getInt("hybj_xsd", -1);
            hyd = app.spUtils.getInt("hybj_hyd", 0);
            loadHybjByMenu(menuItem, direction, date, xsd, hyd);
        } else {
            loadHybjByIndex(0, -1, -1, -1, 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any branch runs.
        if (CommonUtils.isFastClick()) return;
        int id = v.getId();
        if (id == R.id.tv_back) {
            HqUtil.judgeIsNeedCloseHq_HuaRong(fromTradePage);
            finish();
        } else if (id == R.id.iv_sx) {
            Intent intent = new Intent(this, HybjFilterActivity.class);
            // Request code 11; onActivityResult acts only on RESULT_OK and does not check the
            // code.
            startActivityForResult(intent, 11);
        } else if (id == R.id.iv_refresh) {
            startActivity(new Intent(HybjActivity.this, SearchActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "onActivityResult()");
        if (resultCode == RESULT_OK) {
            // The returned extras replace the menu item and filter keys, with the same defaults as
            // initData, and trigger a reload.
            menuItem = (TypeTmenu) data.getSerializableExtra("hybj_title");
            direction = data.getIntExtra("hybj_type", -1);
            date = data.getIntExtra("hybj_date", -1);
            xsd = data.getIntExtra("hybj_xsd", -1);
            hyd = data.getIntExtra("hybj_hyd", 0);
            loadHybjByMenu(menuItem, direction, date, xsd, hyd);
        }
    }

    /**
     * 根据Menu 加载合约报价
     *
     * @param menuItem menu
     */
    private void loadHybjByMenu(final TypeTmenu menuItem, int direction, int date, int xsd, int hyd) {
        // Without a menu item nothing is cleared or requested, and the previous query and summary
        // stay.
        if (menuItem == null) return;
        L.i(TAG, menuItem.toString());
        L.i(TAG, "direction:" + direction + " date:" + date + " xsd:" + xsd + " hyd:" + hyd);

        // The shared stock info list is emptied before each new request.
        app.mStockInfos.clear();
        query = new HybjBean();
        // Each key is narrowed to a byte; -1 stays -1.
        query.direction = (byte) direction;
        query.date = (byte) date;
        query.xsd = (byte) xsd;
        query.hyd = (byte) hyd;
        // A column sort chosen earlier survives a filter reload; otherwise the default code is
        // used.
        if (sortFiledId != -1) {
            query.sortType = (byte) sortType;
        } else {
            query.sortType = (byte) FiledToName.byFiledIdGetSortType(
                    188, true);
        }
        // Both load methods set these same three values on every query.
        query.flag = 0x01;
        query.startPos = 0x00;
        query.num = -1;
        query.market = menuItem.market;
        query.code = menuItem.code;
        String typeName = menuItem.name;

        //合约类型
        String heyueType = HybjFilterUtils.byKeyGetHyType(direction);
        //行权日
        String dateName = HybjFilterUtils.byKeyGetHyDate(date);
        String xsdName = HybjFilterUtils.byKeyGetHyXsd(xsd);

        String hydName = HybjFilterUtils.byKeyGetHyHyd(hyd);

        // Labels are joined with "+", so a menu name A with labels B, C, D and E shows
        // "A+B+C+D+E".
        summaryView.setText(typeName + "+" + heyueType + "+" + dateName + "+" + xsdName +"+"+ hydName );
        requestHybj(query, filedIds);
    }

    /**
     * 根据菜单索引 加载合约报价
     *
     * @param options 合约索引
     */
    private void loadHybjByIndex(int options, int direction, int date, int xsd, int hyd) {

        // Same query setup as loadHybjByMenu, except the menu item is taken from position options
        // of app.mTMenu.
        L.i(TAG, "direction:" + direction + " date:" + date + " xsd:" + xsd + " hyd:" + hyd);
        app.mStockInfos.clear();
        query = new HybjBean();
        query.direction = (byte) direction;
        query.date = (byte) date;
        query.xsd = (byte) xsd;
        query.hyd = (byte) hyd;
        if (sortFiledId != -1) {
            query.sortType = (byte) sortType;
        } else {
            query.sortType = (byte) FiledToName.byFiledIdGetSortType(
                    188, true);
        }
        query.flag = 0x01;
        query.startPos = 0x00;
        query.num = -1;

        // A missing or empty in-memory menu is restored from the JSON saved under txbj_menu; if
        // that is also missing or empty, the method returns after clearing the list and before any
        // request.
        if (app.mTMenu == null || app.mTMenu.menuList.isEmpty()) {
            String tMenuJson = app.spUtils.getString("txbj_menu");
            TMenu tMenu = new Gson().fromJson(tMenuJson, TMenu.class);
            if (tMenu != null && !tMenu.menuList.isEmpty()) {
                app.mTMenu = tMenu;
            }
            if (app.mTMenu == null || app.mTMenu.menuList.isEmpty())
                return;
        }
        // The chosen item is kept in the menuItem field, not only in the query.
        menuItem = app.mTMenu.menuList.get(options);
        query.market = menuItem.market;
        query.code = menuItem.code;
        String typeName = menuItem.name;

        //合约类型
        String heyueType = HybjFilterUtils.byKeyGetHyType(direction);
        //行权日
        String dateName = HybjFilterUtils.byKeyGetHyDate(date);
        String xsdName = HybjFilterUtils.byKeyGetHyXsd(xsd);

        String hydName = HybjFilterUtils.byKeyGetHyHyd(hyd);

        summaryView.setText(typeName + "+" + heyueType + "+" + dateName + "+" + xsdName+"+"+hydName);
        requestHybj(query, filedIds);
    }

    @Override
    public void onReceiveMessage(Message message) {
        // arg1 holds the subtype that onEvent copied from the event.
        int serviceType = message.arg1;
        StockListData list;
        switch (message.what) {
            // Codes 100 and 101 are handled the same way: for subtype 28 the progress dialog
            // closes and a StockListData payload replaces the adapter rows, tagged with the
            // current query's market.
            case 100:
                if (serviceType == 28) {
                    dismissProgressDialog();
                    if (message.obj instanceof StockListData) {
                        list = (StockListData) message.obj;
                        adapter.setData(list.mStockInfos, query.market);
                    }
                }
                break;
            case 101:
                if (serviceType == 28) {
                    dismissProgressDialog();
                    if (message.obj instanceof StockListData) {
                        list = (StockListData) message.obj;
                        adapter.setData(list.mStockInfos, query.market);
                    }
                }
                break;
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        int serviceType = event.getType();
        int signCode = event.getResult();
        int subType = event.getArg2();
        Object object = event.getObj();

        // The event's result becomes what, its subtype arg1 and its first argument arg2, the
        // fields onReceiveMessage reads.
        Message message = new Message();
        message.arg1 = subType;
        message.arg2 = event.getArg1();
        message.obj = object;
        message.what = signCode;
        L.i(TAG, TAG + ">>>onEvent--->type:" + serviceType + "--->[" + signCode + "," + subType + "]");

        // Only responses with type 0, service 145 and subtype 28 reach onReceiveMessage; the response
        // code becomes message.what.
        if (serviceType == 0 && event.getArg1() == 145
                && event.getArg2() == 28) {
            onReceiveMessage(message);
        }
    }

    /**
     * Click handler for one header cell; each listener has its own ascending flag, so every column
     * toggles on its own and its first click sorts descending with the sort_down arrow.
     */
    private class SortListener implements View.OnClickListener {
        private int filedId;
        private TextView textView;
        private boolean ascending = true;

        public SortListener(int filedId, TextView textView) {
            this.filedId = filedId;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            // Clicks do nothing until the current query has a code.
            if(TextUtils.isEmpty(query.code))return;
            // Moving to a different column clears the arrow from the column sorted before.
            if (sortFiledId != -1) {
                if (sortFiledId != filedId) {
                    if (lastSortView != null) {
                        lastSortView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
            }
            if (ascending) {
                ascending = false;
                DrawableUtils.setAroundDrawable(context, textView, 0, 0, R.mipmap.sort_down, 0);
            } else {
                ascending = true;
                DrawableUtils.setAroundDrawable(context, textView, 0, 0, R.mipmap.sort_up, 0);
            }
            // The code goes into sortType for later loads and into the current query, which is
            // resent with its filters unchanged.
            sortType = (byte) FiledToName.byFiledIdGetSortType(filedId, ascending);
            query.sortType = (byte) sortType;
            requestHybj(query, filedIds);
            // Recorded after the request so the next click can compare its column with this one.
            sortFiledId = filedId;
            lastSortView = textView;
            lastClickedView = v;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                //返回键时按需关闭行情
                HqUtil.judgeIsNeedCloseHq_HuaRong(fromTradePage);
                break;
        }
        // The key event still reaches the superclass handler after the close check.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 添加滚动同步视图
     */
    public void addScrollView(final HScrollViewContract scrollView) {
        // A new scroller takes the offset of the last one registered, posted to the list so it
        // runs later; an offset of 0 needs no scroll.
        if (!scrollViews.isEmpty()) {
            int size = scrollViews.size();
            final int scrollPos = scrollViews.get(size - 1).getScrollX();
            if (scrollPos != 0) {
                hybjListView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.scrollTo(scrollPos, 0);
                    }
                });
            }
        }
        scrollViews.add(scrollView);
    }

    public void scrollAllViews(int l, int t, int oldl, int oldt) {
        // Each registered scroller other than scrollView smoothly scrolls to (l, t); every entry
        // is cast to HorizontalScrollView.
        for (HScrollViewContract scrollViewContract : scrollViews) {
            HorizontalScrollView scrollView = (HorizontalScrollView) scrollViewContract;
            if (this.scrollView != scrollView) {
                scrollView.smoothScrollTo(l, t);
            }
        }
    }

    /**
     * All loads and sort clicks go through here with the current field list and the app's shared
     * hq connection.
     */
    private void requestHybj(HybjBean query, List<Integer> filedIds) {
        HqNetProcess.requestHybjDetail(app.mHqNet, query, filedIds);
    }

    @Override
    public void onMultiEvent(MultiEvent multiEvent) {
        super.onMultiEvent(multiEvent);
        // Code 4 rebuilds everything: the old header cells and header scroller are removed first
        // so initData can add them again without duplicates, then reloads.
        if (multiEvent.getCode() == 4) {
            groupLayout.removeAllViews();
            scrollViews.remove(headerScroll);
            initData();
        }
    }
}
