/*
 * Shows the strategy picker: a header with the current underlying's name and live quote, and a
 * list of strategy buttons grouped under section titles. initData reads the button labels from the
 * trade ini file and the holding flag, builds policyItems and the sorted menuList, then binds the
 * adapter. onResume requests a quote for menuList[selectedIndex]; the reply arrives in
 * onReceiveMessage and fills the price views. Tapping the header opens QLPolicyTitleActivity, and
 * the position it returns replaces selectedIndex before the next onResume. Each strategy button
 * opens QLPolicyTradeActivity with its label index, going through the stock login screen first for
 * indices 0 and 1 when needed.
 */
package com.brisavex.policy.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.base.BaseActivity;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QLPolicySelectActivity extends BaseActivity {

    private static final String logTag = QLPolicySelectActivity.class.getSimpleName();

    private LinearLayout entryLayout;
    private TextView nameText;
    private TextView nowPriceText;
    private TextView changeText;
    private TextView changePercentText;

    private ListView policyListView;

    /**
     * Position in menuList of the underlying shown in the header. It starts at the first entry and
     * is replaced by the position QLPolicyTitleActivity returns. That position is only meaningful
     * because both screens sort app.mTMenu.menuList with the same sortMenus logic.
     */
    private int selectedIndex = 0;

    /**
     * Sorted underlyings from sortMenus; initData clears and refills it, and refreshQuote reads
     * from it.
     */
    private final List<TypeTmenu> menuList = new ArrayList<>();
    /**
     * Adapter rows in display order. The padding and index switches in setupAdapter hard-code
     * these row positions, so adding or removing a row in initData means updating those switches
     * too.
     */
    private final ArrayList<ItemPolicy> policyItems = new ArrayList<>();

    /**
     * Set by refreshQuote from menuList. It stays null until refreshQuote has run with a non-empty
     * menuList; while it is null, the header click does nothing.
     */
    private TypeTmenu selectedMenu = null;
    /**
     * True only when the HaveStock ini entry isHave equals 1. It drops the first section (a title
     * plus one row) from policyItems, shifting every later row up by two.
     */
    private boolean haveStock = false;

    /**
     * Shows the name of menuList[selectedIndex] and asks the quote server for its page. Any
     * exception, such as an IndexOutOfBoundsException when selectedIndex is past the end, is only
     * logged and leaves the header as it was.
     */
    private void refreshQuote() {
        if (menuList == null || menuList.size() == 0) {
            return;
        }

        try {
            selectedMenu = menuList.get(selectedIndex);
            nameText.setText(selectedMenu.name);
            byte market = selectedMenu.market;
            String code = selectedMenu.code;

            if (app != null && app.mHqNet != null) {// 请求股票行情
                // The listener is registered before the request so the reply reaches mainHandler
                // and, from there, onReceiveMessage.
                app.mHqNet.setHandler(mainHandler);
                HqNetProcess.requestStockPage(app.mHqNet, market, code);
            }

        } catch (Exception e) {
            L.e(logTag, e.toString());
        }
    }

    /**
     * Binds policyItems with two view types, chosen by ItemPolicy.isTitle: type 1 inflates the
     * title layout and type 2 the content layout. For content rows it sets both button labels, the
     * row padding and click listeners that carry each label's index.
     */
    private void setupAdapter() {
        MultiItemTypeSupport<ItemPolicy> support = new MultiItemTypeSupport<ItemPolicy>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemPolicy itemPolicy) {
                return itemPolicy.isTitle ? 1 : 2;
            }

            @Override
            public int getItemLayoutId(int viewType, ItemPolicy itemPolicy) {
                return itemPolicy.isTitle ? R.layout.ql_item_listview_policy_title
                        : R.layout.ql_item_listview_policy_content;
            }
        };

        QuickAdapter<ItemPolicy> adapter = new QuickAdapter<ItemPolicy>(this, policyItems, support) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemPolicy itemPolicy) {
                // helper.layoutId tells which of the two item layouts this helper holds, so the
                // branch follows the row type that support chose.
                int layoutId = helper.layoutId;

                if (layoutId == R.layout.ql_item_listview_policy_title) {
                    helper.setText(R.id.tv_title, itemPolicy.title);
                } else if (layoutId == R.layout.ql_item_listview_policy_content) {
                    Button btnLeft = (Button) helper.getView(R.id.btn_red);
                    btnLeft.setText(itemPolicy.leftText);
                    int position = helper.getPosition();

                    LinearLayout ll_content = (LinearLayout) helper.getView(R.id.ll_content);
                    // 10 dp converted to pixels for the current screen density.
                    int paddingtop_content = (int) DensityUtils.dp2px(QLPolicySelectActivity.this.context, 10.0F);
                    // Only the last content row of each section gets bottom padding, which leaves
                    // a gap before the next title or the end of the list. Those rows are positions
                    // 1, 4 and 9 without holdings, and 2 and 7 with holdings; every other content
                    // row has zero bottom padding.
                    if (!haveStock) {
                        if (position == 1 || position == 4 || position == 9) {
                            ll_content.setPadding(paddingtop_content, paddingtop_content,
                                    paddingtop_content, paddingtop_content);
                        } else {
                            ll_content.setPadding(paddingtop_content, paddingtop_content,
                                    paddingtop_content, 0);
                        }
                    } else {
                        if (position == 2 || position == 7) {
                            ll_content.setPadding(paddingtop_content, paddingtop_content,
                                    paddingtop_content, paddingtop_content);
                        } else {
                            ll_content.setPadding(paddingtop_content, paddingtop_content,
                                    paddingtop_content, 0);
                        }
                    }

                    Button btn_green = (Button) helper.getView(R.id.btn_green);
                    btn_green.setText(itemPolicy.rightText);
                    // Maps the row position back to the filedValueList indices that initData used
                    // for its labels, left button first. Example without holdings: position 4
                    // holds filed labels 4 and 5, so its buttons get indices 4 and 5; with
                    // holdings the same labels sit at position 2. The default case only covers
                    // title positions, which never reach this branch.
                    int visibleIndex = 0;
                    int subIndex = 0;
                    if (!haveStock) {// 无持仓
                        switch (position) {
                            case 1:
                                visibleIndex = 0;
                                subIndex = 1;
                                break;
                            case 3:
                                visibleIndex = 2;
                                subIndex = 3;
                                break;
                            case 4:
                                visibleIndex = 4;
                                subIndex = 5;
                                break;
                            case 6:
                                visibleIndex = 6;
                                subIndex = 7;
                                break;
                            case 7:
                                visibleIndex = 8;
                                subIndex = 9;
                                break;
                            case 8:
                                visibleIndex = 10;
                                subIndex = 11;
                                break;
                            case 9:
                                visibleIndex = 12;
                                subIndex = 13;
                                break;
                            default:
                                visibleIndex = 0;
                                subIndex = 1;
                                break;
                        }
                    } else { // 有持仓
                        switch (position) {
                            case 1:
                                visibleIndex = 2;
                                subIndex = 3;
                                break;
                            case 2:
                                visibleIndex = 4;
                                subIndex = 5;
                                break;
                            case 4:
                                visibleIndex = 6;
                                subIndex = 7;
                                break;
                            case 5:
                                visibleIndex = 8;
                                subIndex = 9;
                                break;
                            case 6:
                                visibleIndex = 10;
                                subIndex = 11;
                                break;
                            case 7:
                                visibleIndex = 12;
                                subIndex = 13;
                                break;
                            default:
                                visibleIndex = 0;
                                subIndex = 1;
                                break;
                        }
                    }
                    // Each button carries its own label index, which PolicySelectListener sends as
                    // visible_index; the right button's index is subIndex.
                    btnLeft.setOnClickListener(new PolicySelectListener(visibleIndex));
                    btn_green.setOnClickListener(new PolicySelectListener(subIndex));
                }
            }
        };

        policyListView.setAdapter(adapter);
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initData() {
        // Builds the screen data once: labels from the trade ini, the holding flag, the sorted
        // menu and the row list, then the adapter. Policy num must be at least 14, because the
        // rows read filedValueList indices up to 13 and get throws IndexOutOfBoundsException
        // otherwise.
        MIniFile mIniFile = app.getTradMIniFile();
        int num = mIniFile.ReadInt("policy", "num", 0);
        MIniFile aiconfig = app.getMIniFile();
        // Only isHave equal to 1 means holdings; any other value, including the default 0 for a
        // missing key, means none.
        int nHaveStock = aiconfig.ReadInt("HaveStock", "isHave", 0);
        if (nHaveStock == 1) {
            haveStock = true;
        }
        String value = "";
        int i;
        List<String> filedValueList = new ArrayList<>();
        for (i = 0; i < num; i++) {
            // Ini keys are 1-based (filed1, filed2, ...) while list indices are 0-based, so filed1
            // becomes index 0. Only field 1 of each comma-separated value, as STD.getValue numbers
            // fields, is kept as the label.
            value = mIniFile.ReadString("policy", "filed" + (i + 1), "");
            value = STD.getValue(value, 1, ',');
            filedValueList.add(value);
        }
        menuList.clear();
        // Sorted with the same grouping as QLPolicyTitleActivity, so the position that screen
        // returns picks the same underlying here.
        List<TypeTmenu> typeTmenus = sortMenus(app.mTMenu.menuList);
        menuList.addAll(typeTmenus);

        // The first section and its row (labels 0 and 1) exist only without holdings; both modes
        // then get the second title and the row with labels 2 and 3.
        if (!haveStock) {
            policyItems.add(new ItemPolicy(true, "期现策略", "", ""));
            policyItems.add(new ItemPolicy(false, "", filedValueList.get(0), filedValueList.get(1)));
            policyItems.add(new ItemPolicy(true, "投机策略", "", ""));
            policyItems.add(new ItemPolicy(false, "", filedValueList.get(2), filedValueList.get(3)));
        } else {
            policyItems.add(new ItemPolicy(true, "投机策略", "", ""));
            policyItems.add(new ItemPolicy(false, "", filedValueList.get(2), filedValueList.get(3)));
        }

        // From here on the rows are common to both modes. For example, labels 4 and 5 land at
        // position 4 without holdings and at position 2 with them.
        policyItems.add(new ItemPolicy(false, "", filedValueList.get(4), filedValueList.get(5)));
        policyItems.add(new ItemPolicy(true, "套利策略", "", ""));
        policyItems.add(new ItemPolicy(false, "", filedValueList.get(6), filedValueList.get(7)));
        policyItems.add(new ItemPolicy(false, "", filedValueList.get(8), filedValueList.get(9)));
        policyItems.add(new ItemPolicy(false, "", filedValueList.get(10), filedValueList.get(11)));
        policyItems.add(new ItemPolicy(false, "", filedValueList.get(12), filedValueList.get(13)));
        // Runs after policyItems is complete, because the adapter is bound with that list.
        setupAdapter();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            // Only an OK result with data changes the selection, so backing out of the picker
            // keeps the current one. Android calls this before onResume, so refreshQuote there
            // already uses the new index.
            selectedIndex = data.getIntExtra("position", 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the picker closes, and re-requests
        // the quote.
        refreshQuote();
    }

    @Override
    protected void initView() {
        TextView titleText = (TextView) findViewById(R.id.tv_title);
        titleText.setText("策略选择");

        entryLayout = (LinearLayout) findViewById(R.id.ll_entry);
        nameText = (TextView) findViewById(R.id.tv_name);
        nowPriceText = (TextView) findViewById(R.id.tv_nowPrice);
        changeText = (TextView) findViewById(R.id.tv_zd);
        changePercentText = (TextView) findViewById(R.id.tv_fd);

        View backText = findViewById(R.id.tv_back);
        backText.setOnClickListener(v -> finish());

        policyListView = (ListView) findViewById(R.id.lv_policy);
    }

    @Override
    protected void initListener() {
        // 打开合约标题选择列表
        entryLayout.setOnClickListener(v -> {
            // With no underlying known yet (empty menuList, or refreshQuote not run), there is no
            // code to pass to the picker.
            if (selectedMenu == null) {
                return;
            }
            // 100 is passed on as the request code for startActivityForResult; the picked position
            // comes back through onActivityResult.
            QLPolicyTitleActivity.startForResult(QLPolicySelectActivity.this, selectedMenu.code, 100);

        });
    }

    /**
     * 分类并排序标的列表
     */
    private List<TypeTmenu> sortMenus(List<TypeTmenu> typeTmenuList) {
        // 分类
        List<TypeTmenu> sortList = new ArrayList<>();
        // Splits entries with a non-empty name into four groups by zqlb and market and sorts each
        // by TypeTmenu's natural order. It then concatenates them as shStock, szStock, shETF,
        // szETF, skipping empty groups. The entry with code 159919 is kept out of sorting and
        // placed straight after 510300 when that is present.
        List<TypeTmenu> shETFMenus = new ArrayList<>();
        List<TypeTmenu> shStockMenus = new ArrayList<>();
        List<TypeTmenu> szETFMenus = new ArrayList<>();
        List<TypeTmenu> szStockMenus = new ArrayList<>();

        // The entries with codes 510300 and 159919 found during the split, used later to place
        // 159919 after 510300.
        TypeTmenu hs300TypeTMenu = null;
        TypeTmenu szetf50 = null;
        if (typeTmenuList != null && typeTmenuList.size() > 0) {
            for (TypeTmenu typeTmenu : typeTmenuList) {
                // Null entries and entries with an empty name are dropped.
                if (typeTmenu != null && !StringUtils.isEmpty(typeTmenu.name)) {
                    if (typeTmenu.zqlb == 5) {
                        if (typeTmenu.market == 1) {
                            shStockMenus.add(typeTmenu);
                            if ("510300".equals(typeTmenu.code)) {
                                hs300TypeTMenu = typeTmenu;
                            }
                        } else {
                            // 159919 is only recognised in the zqlb 5 group outside market 1; it
                            // is held aside rather than added to szStockMenus.
                            if ("159919".equals(typeTmenu.code)) {
                                szetf50 = typeTmenu;
                            } else {
                                szStockMenus.add(typeTmenu);
                            }
                        }
                    } else {// 其他
                        if (typeTmenu.market == 1) {
                            shETFMenus.add(typeTmenu);
                        } else {
                            szETFMenus.add(typeTmenu);
                        }
                    }
                }
            }
        }

        // Sorted before the 159919 insertion, so the inserted entry stays right after 510300
        // instead of taking its sorted place.
        Collections.sort(shStockMenus);
        // 159919 排在 510300 之后，若无 510300 则归入 szStockMenus
        if (szetf50 != null) {
            if (hs300TypeTMenu != null) {
                int temp = -1;
                // Searches the sorted list for 510300; with duplicates, the last match wins.
                // Example: [X, 510300, Y] gives temp 1, and 159919 is inserted at 2, giving [X,
                // 510300, 159919, Y].
                for (int j = 0; j < shStockMenus.size(); j++) {
                    TypeTmenu tmenu = shStockMenus.get(j);
                    if (tmenu != null && !StringUtils.isEmpty(tmenu.code)) {
                        if (TextUtils.equals("510300", tmenu.code)) {
                            temp = j;
                        }
                    }
                }
                // temp is always found here because hs300TypeTMenu was itself added to this list.
                // When 510300 is the last entry, 159919 is appended.
                if (temp != -1) {
                    if ((temp == shStockMenus.size() - 1)) {
                        shStockMenus.add(szetf50);
                    } else {
                        shStockMenus.add(temp + 1, szetf50);
                    }
                }
            } else {
                // Without 510300, 159919 joins szStockMenus and is sorted with that group below.
                szStockMenus.add(szetf50);
            }

        }

        // The other three groups are sorted after any 159919 insertion into szStockMenus.
        Collections.sort(shETFMenus);
        Collections.sort(szStockMenus);
        Collections.sort(szETFMenus);

        if (shStockMenus.size() > 0) {
            sortList.addAll(shStockMenus);
        }
        if (szStockMenus.size() > 0) {
            sortList.addAll(szStockMenus);
        }
        if (shETFMenus.size() > 0) {
            sortList.addAll(shETFMenus);
        }
        if (szETFMenus.size() > 0) {
            sortList.addAll(szETFMenus);
        }
        return sortList;
    }

    @Override
    protected void setContentLayout(Bundle savedInstanceState) {
        setContentView(R.layout.ql_activity_policy_select);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        L.i(logTag, "what:" + msg.what + " arg1:" + msg.arg1);
        // what 100 and 101 are handled the same way: only arg1 10 with a StockInfo payload updates
        // the header, and anything else is only logged.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        updateQuoteViews((StockInfo) msg.obj);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        updateQuoteViews((StockInfo) msg.obj);
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateQuoteViews(StockInfo hqInfo) {
        // Fills the three quote views from hqInfo. Each STD call returns both the text and the
        // color id to apply. The current price is formatted together with the previous close
        // hqInfo.yesterday.
        Context context = super.context;
        int nowPrice, shoujiaPrice;
        byte priceTimes;
        nowPrice = hqInfo.now;
        shoujiaPrice = hqInfo.yesterday;
        priceTimes = hqInfo.priceTimes;
        // 现价
        StockItemData stockItemByPrice = STD.getStockItemByPrice(context, nowPrice,
                shoujiaPrice, priceTimes, priceTimes);
        nowPriceText.setText(stockItemByPrice.stockItem);
        nowPriceText.setTextColor(stockItemByPrice.colorId);

        // 涨跌
        stockItemByPrice = STD.getStockItemByPrice_QQ(hqInfo.zd, priceTimes, priceTimes,
                true);
        changeText.setText(stockItemByPrice.stockItem);
        changeText.setTextColor(stockItemByPrice.colorId);

        // 涨跌幅度
        byte priceTimes_fd = 2;
        stockItemByPrice = STD.getStockItemByPrice_QQ(hqInfo.zf, priceTimes_fd,
                priceTimes_fd, true);
        changePercentText.setText(stockItemByPrice.stockItem + "%");
        changePercentText.setTextColor(stockItemByPrice.colorId);
    }

    /**
     * One list row: title rows use only title, and content rows use only leftText and rightText.
     */
    private class ItemPolicy {

        private boolean isTitle;
        private String title;
        private String leftText;
        private String rightText;

        public ItemPolicy(boolean isTitle, String title, String leftText, String rightText) {
            this.isTitle = isTitle;
            this.title = title;
            this.leftText = leftText;
            this.rightText = rightText;
        }
    }

    private class PolicySelectListener implements View.OnClickListener {

        /**
         * Label index of the button, matching a filedValueList index from initData.
         */
        private int index;

        public PolicySelectListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("visible_index", index);
            // sub_index carries the selected underlying object, not an index; it is null if
            // refreshQuote has not yet set selectedMenu.
            intent.putExtra("sub_index", selectedMenu);
            // Labels 0 and 1 (the first section, shown only without holdings) need the stock
            // account. When a stock account name is set, it must equal the options account name,
            // or a toast blocks the action. Then, if not logged in to stock, the login route gets
            // the same index, the underlying and page id 18; otherwise the trade screen opens.
            if (index == 0 || index == 1) {// 期现策略
                // 股票状态
                if (!TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.NAME)) {
                    if (!TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME,
                            app.gpAccountInfo.mBasicInfo.NAME)) {
                        // 期权与股票账户名称不一致，不允许操作
                        QLPolicySelectActivity.this
                                .showToast(getResources().getString(R.string.cljy_zhbyz_tip));
                    } else {
                        // 账户名称一致：股票未登录则先去登录
                        if (!app.isGpLogin) {
                            // Same extras as the trade intent, plus from_which_page 18.
                            ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity").withInt("visible_index", index)
                                    .withSerializable("sub_index", selectedMenu).withInt("from_which_page", 18)
                                    .navigation();
                        } else {
                            intent.setClass(QLPolicySelectActivity.this,
                                    QLPolicyTradeActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    // 股票账户名称为空：股票未登录则先去登录
                    if (!app.isGpLogin) {
                        ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity").withInt("visible_index", index)
                                .withSerializable("sub_index", selectedMenu).withInt("from_which_page", 18)
                                .navigation();
                    } else {
                        intent.setClass(QLPolicySelectActivity.this,
                                QLPolicyTradeActivity.class);
                        startActivity(intent);
                    }
                }
            } else {    // 其他
                // Every other label opens the trade screen directly, with no account checks.
                intent.setClass(QLPolicySelectActivity.this, QLPolicyTradeActivity.class);
                startActivity(intent);
            }
        }
    }
}
