/*
 * Shows a strategy menu screen: a header with the selected contract's name, latest price, change
 * and change percent, and below it a list of strategy groups whose rows each hold two buttons.
 * initData looks up the views and initView reads the button labels and a HaveStock flag from INI
 * files, sorts the contract menus and builds the rows, so initData must run first. onResume asks
 * the shared quote connection for the selected contract's page, and dispatchMessage applies the
 * returned StockInfo to the header. A button click passes its label index and the selected
 * contract either to a login route or straight to QLPolicyTradeActivity.
 */
package com.brisavex.policy.fragment;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.brisavex.policy.activity.QLPolicyTitleActivity;
import com.brisavex.policy.activity.QLPolicyTradeActivity;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.R;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 策略选择页面
 */
public class PolicySelectFragment extends BaseFragment {
    private static final String TAG = PolicySelectFragment.class.getSimpleName();

    private TextView titleView;
    private TextView backView;
    private LinearLayout entryLayout;
    private TextView nameView;
    private TextView nowPriceView;
    private TextView zdView;
    private TextView fdView;
    private ListView policyListView;

    /**
     * Index into the sorted typeMenus that refreshSelectedStock shows; 0 is the first entry after
     * sortMenus.
     */
    private int selectedIndex = 0;
    private List<TypeTmenu> typeMenus = new ArrayList<>();
    /**
     * Backs the list adapter by reference, so initView fills it before setupPolicyList creates the
     * adapter.
     */
    private ArrayList<ItemPolicy> itemPolicies = new ArrayList<>();
    /**
     * Stays null until refreshSelectedStock succeeds; each button click sends it as the sub_index
     * extra.
     */
    private TypeTmenu selectedMenu = null;
    /**
     * Set from the INI key HaveStock/isHave equal to 1; when true the first group (title plus one
     * row) is left out, which shifts every row position used in setupPolicyList.
     */
    private boolean hasStock = false;

    /**
     * One list row: a group heading when isTitle is set, otherwise a row whose leftText and
     * rightText label its two buttons.
     */
    private class ItemPolicy {
        private String title;
        private boolean isTitle = false;
        private String leftText = "";
        private String rightText = "";

        public ItemPolicy(boolean title, String title1, String leftText, String rightText){
            this.isTitle = title;
            this.title = title1;
            this.leftText = leftText;
            this.rightText = rightText;
        }
    }

    /**
     * Builds a two-layout adapter over itemPolicies. Headings use the title layout, and other rows
     * use the content layout with two buttons wired to PolicySelectListener. The position tables
     * below are hard-coded to the row order that initView builds, so both must change together.
     */
    private void setupPolicyList(){
        MultiItemTypeSupport<ItemPolicy> supports = new MultiItemTypeSupport<ItemPolicy>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemViewType(int position, ItemPolicy itemPolicy) {
                int result = 1;
                if (itemPolicy.isTitle) {
                    result = 1;
                } else {
                    result = 2;
                }
                return result;
            }

            @Override
            public int getItemLayoutId(int viewType, ItemPolicy itemPolicy) {
                int result = 0;
                if (itemPolicy.isTitle) {
                    result = R.layout.ql_item_listview_policy_title;
                } else {
                    result = R.layout.ql_item_listview_policy_content;
                }
                return result;
            }
        };

        QuickAdapter<ItemPolicy> adapter = new QuickAdapter<ItemPolicy>(getContext(), itemPolicies, supports) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemPolicy item) {
                // The adapter exposes the inflated layout id, which picks between a heading row
                // and a button row.
                if (helper.layoutId == R.layout.ql_item_listview_policy_title) {
                    helper.setText(R.id.tv_title, item.title);
                } else if (helper.layoutId == R.layout.ql_item_listview_policy_content) {
                    Button leftButton = (Button) helper.getView(R.id.btn_red);
                    leftButton.setText(item.leftText);
                    int position = helper.getPosition();
                    LinearLayout llayout = (LinearLayout) helper.getView(R.id.ll_content);
                    int pad = (int) DensityUtils.dp2px(PolicySelectFragment.this.context, 10.0F);
                    // Only the last button row of each group gets bottom padding. Without hasStock
                    // the rows are 0 heading, 1, 2 heading, 3, 4, 5 heading, 6 to 9, so the last
                    // rows are 1, 4 and 9. With hasStock the first two rows are gone, leaving 0
                    // heading, 1, 2, 3 heading, 4 to 7, so the last rows are 2 and 7.
                    if (!hasStock) {
                        if (position == 1 || position == 4 || position == 9) {
                            llayout.setPadding(pad, pad, pad, pad);
                        } else {
                            llayout.setPadding(pad, pad, pad, 0);
                        }
                    } else {
                        if (position == 2 || position == 7) {
                            llayout.setPadding(pad, pad, pad, pad);
                        } else {
                            llayout.setPadding(pad, pad, pad, 0);
                        }
                    }

                    Button rightButton = (Button) helper.getView(R.id.btn_green);
                    rightButton.setText(item.rightText);

                    // Maps the list position back to the leftTexts indexes that initView used for
                    // this row's labels. With hasStock, position 4 is the first row under 套利 and
                    // gets 6 and 7, the same labels that were built from leftTexts.get(6) and
                    // get(7). Heading positions never reach here, and the default only matches the
                    // first row without hasStock.
                    int leftIndex = 0;
                    int rightIndex = 1;
                    if (!hasStock) {
                        switch (position) {
                            case 1:
                                leftIndex = 0;
                                rightIndex = 1;
                                break;
                            case 3:
                                leftIndex = 2;
                                rightIndex = 3;
                                break;
                            case 4:
                                leftIndex = 4;
                                rightIndex = 5;
                                break;
                            case 6:
                                leftIndex = 6;
                                rightIndex = 7;
                                break;
                            case 7:
                                leftIndex = 8;
                                rightIndex = 9;
                                break;
                            case 8:
                                leftIndex = 10;
                                rightIndex = 11;
                                break;
                            case 9:
                                leftIndex = 12;
                                rightIndex = 13;
                                break;
                            default:
                                leftIndex = 0;
                                rightIndex = 1;
                                break;
                        }
                    } else {
                        switch (position) {
                            case 1:
                                leftIndex = 2;
                                rightIndex = 3;
                                break;
                            case 2:
                                leftIndex = 4;
                                rightIndex = 5;
                                break;
                            case 4:
                                leftIndex = 6;
                                rightIndex = 7;
                                break;
                            case 5:
                                leftIndex = 8;
                                rightIndex = 9;
                                break;
                            case 6:
                                leftIndex = 10;
                                rightIndex = 11;
                                break;
                            case 7:
                                leftIndex = 12;
                                rightIndex = 13;
                                break;
                            default:
                                leftIndex = 0;
                                rightIndex = 1;
                                break;
                        }
                    }

                    // Listeners are recreated on every bind because recycled views can show a
                    // different position.
                    leftButton.setOnClickListener(new PolicySelectListener(leftIndex));
                    rightButton.setOnClickListener(new PolicySelectListener(rightIndex));
                }
            }
        };
        policyListView.setAdapter(adapter);
    }

    /* 刷新切换到的选中合约 */
    private void refreshSelectedStock() {
        // Nothing to show before initView has loaded any menus.
        if (typeMenus == null || typeMenus.size() == 0) {
            return;
        }

        try {
            // Throws when selectedIndex is past the end; the catch below logs the error and stops.
            selectedMenu = typeMenus.get(selectedIndex);
            nameView.setText(selectedMenu.name);
            byte market = selectedMenu.market;
            String code = selectedMenu.code;
            if(app == null || app.mHqNet == null) {
                return;
            }
            // app.mHqNet is shared through app. Setting the handler first sends the page reply to
            // this fragment's mainHandler rather than to whichever screen set it last.
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestStockPage(app.mHqNet, market, code);
        } catch (Exception e) {
            L.e(TAG, e.toString());
        }
    }

    /**
     * Orders menus as: market-1 ETFs, other ETFs, market-1 stocks, other stocks. A null menu, or
     * one where StringUtils.isEmpty(name) is true, is dropped.
     */
    private List<TypeTmenu> sortMenus(List<TypeTmenu> menuList) {
        List<TypeTmenu> result = new ArrayList<>();
        List<TypeTmenu> sz510050_etfs = new ArrayList<>();
        TypeTmenu shanghai_159919 = null;
        List<TypeTmenu> shanghai_etfs = new ArrayList<>();
        List<TypeTmenu> shanghai_stocks = new ArrayList<>();//上海A股
        List<TypeTmenu> shenzshen_stocks = new ArrayList<>();//深圳A股
        TypeTmenu type_159919 = null;

        // Each non-empty menu goes into one group: zqlb 5 entries split by market 1 versus other
        // markets, and everything else into the two stock lists.
        if (menuList != null && menuList.size() > 0) {
            for (TypeTmenu menu : menuList) {
                if (menu == null || StringUtils.isEmpty(menu.name)) {
                    continue;
                }
                //上深ETF合约
                if (menu.zqlb == 5) {
                    if (menu.market==1){
                        sz510050_etfs.add(menu);
                        // The 510300 entry stays in the market-1 list but is also remembered as
                        // the anchor for 159919.
                        if ("510300".equals(menu.code)){
                            type_159919 = menu;
                        }
                    }else{
                        // 159919 is held out of the non-market-1 list until its final place is
                        // known.
                        if ("159919".equals(menu.code)) {
                            shanghai_159919 = menu;
                        } else {
                            shanghai_etfs.add(menu);
                        }
                    }

                } else {
                    //A股
                    if (menu.market == 1) {
                        shanghai_stocks.add(menu);
                    } else {
                        shenzshen_stocks.add(menu);
                    }
                }
            }
        }

        //159919排在510300之后，没有510300时归入其余ETF
        Collections.sort(sz510050_etfs);
        if (shanghai_159919 != null) {
            if (type_159919 != null) {
                // Scans the sorted list for the position of 510300; if the code appears more than
                // once, the last match wins.
                int index = -1;
                for (int i = 0; i < sz510050_etfs.size(); i++) {
                    TypeTmenu menu = sz510050_etfs.get(i);
                    if (menu != null && !StringUtils.isEmpty(menu.code)) {
                        switch (menu.code) {
                            case "510300": {
                                index = i;
                            }
                        }
                    }
                }
                if (index != -1) {
                    // Both branches place 159919 directly after 510300. For example, with [510050,
                    // 510300, 510500] it lands at index 2, before 510500.
                    if (index == sz510050_etfs.size() - 1) {
                        sz510050_etfs.add(shanghai_159919);
                    } else {
                        sz510050_etfs.add(index + 1, shanghai_159919);
                    }
                }
            } else {
                // Added before shanghai_etfs is sorted, so it takes its normal sorted place among
                // the other ETFs.
                shanghai_etfs.add(shanghai_159919);
            }
        }
        Collections.sort(shanghai_stocks);
        Collections.sort(shanghai_etfs);
        Collections.sort(shenzshen_stocks);

        // 排序完成后合并
        if (sz510050_etfs.size() > 0) {
            result.addAll(sz510050_etfs);
        }

        if (shanghai_etfs.size() > 0) {
            result.addAll(shanghai_etfs);
        }

        if (shanghai_stocks.size() > 0) {
            result.addAll(shanghai_stocks);
        }

        if (shenzshen_stocks.size() > 0) {
            result.addAll(shenzshen_stocks);
        }
        return result;
    }

    private View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(getContext(), QLPolicyTitleActivity.class);
            // Opens the contract picker with request code 100.
            startActivityForResult(intent, 100);
        }
    };

    protected void initBase() {
        entryLayout.setOnClickListener(entryClickListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while hidden so a hidden fragment does not take over the shared quote handler.
        if (!isHidden()) {
            refreshSelectedStock();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_policy_select;
    }

    @Override
    public void initView() {
        titleView.setText("策略交易");
        // The trade INI file supplies policy/num, the number of button labels to read.
        MIniFile tradFile = app.getTradMIniFile();
        int policyCount = tradFile.ReadInt("policy", "num", 0);

        MIniFile file = app.getMIniFile();
        int stockPolicy = file.ReadInt("HaveStock", "isHave", 0);
        if (stockPolicy == 1) {
            hasStock = true;
        }

        List<String> leftTexts = new ArrayList<>();
        for(int i = 0; i < policyCount; i++) {
            // Each entry is read from key filed1, filed2 and so on, and its label is field 1 of
            // the comma-separated value.
            String text = tradFile.ReadString("policy", "filed"+ (i + 1), "");
            String leftText = STD.getValue(text, 1, ',');
            leftTexts.add(leftText);
        }

        typeMenus.clear();
        // Replaces the menus with a sorted copy; refreshSelectedStock later indexes into this
        // list.
        typeMenus.addAll(sortMenus(app.mTMenu.menuList));

        itemPolicies.clear();
        // 期现
        if (!hasStock) {
            itemPolicies.add(new ItemPolicy(true, "期现策略", "", ""));
            itemPolicies.add(new ItemPolicy(false, "", leftTexts.get(0), leftTexts.get(1)));
        }
        //投机
        itemPolicies.add(new ItemPolicy(true, "投机策略", "", ""));
        itemPolicies.add(new ItemPolicy(false, "", leftTexts.get(2), leftTexts.get(3)));
        itemPolicies.add(new ItemPolicy(false, "", leftTexts.get(4), leftTexts.get(5)));
        //套利
        itemPolicies.add(new ItemPolicy(true, "套利策略", "", ""));
        itemPolicies.add(new ItemPolicy(false, "", leftTexts.get(6), leftTexts.get(7)));
        itemPolicies.add(new ItemPolicy(false, "", leftTexts.get(8), leftTexts.get(9)));
        itemPolicies.add(new ItemPolicy(false, "", leftTexts.get(10), leftTexts.get(11)));
        itemPolicies.add(new ItemPolicy(false, "", leftTexts.get(12), leftTexts.get(13)));

        // Must run after itemPolicies is filled, because the adapter reads that same list.
        setupPolicyList();

        initBase();
    }

    @Override
    public void initData() {
        // Looks up every view that initView and updateStockPrices later write to.
        titleView = rootView.findViewById(R.id.tv_title);
        backView = rootView.findViewById(R.id.tv_back);
        // The back button shows only when app.isSdk is set. It tears down the quote service only
        // when hosted in QLMainActivity, and always finishes the activity.
        if (app.isSdk) {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 如果是主界面启动SDK的，反初始化行情
                    if (getActivity() instanceof QLMainActivity) {
                        // 反初始化行情
                        QLOptionsSDK.getInstance().unInitHq();
                    }
                    getActivity().finish();
                }
            });
        } else {
            backView.setVisibility(View.GONE);
        }

        entryLayout = rootView.findViewById(R.id.ll_entry);
        nameView = rootView.findViewById(R.id.tv_name);
        nowPriceView = rootView.findViewById(R.id.tv_nowPrice);
        zdView = rootView.findViewById(R.id.tv_zd);
        fdView = rootView.findViewById(R.id.tv_fd);
        policyListView = rootView.findViewById(R.id.lv_policy);
    }

    private void updateStockPrices(StockInfo stockInfo) {
        // Price text and color come from now compared with yesterday, formatted with priceTimes.
        StockItemData data = STD.getStockItemByPrice(context, stockInfo.now, stockInfo.yesterday, stockInfo.priceTimes, stockInfo.priceTimes);
        nowPriceView.setText(data.stockItem);
        nowPriceView.setTextColor(data.colorId);

        // The change value zd uses the same priceTimes formatting as the price.
        data = STD.getStockItemByPrice_QQ(stockInfo.zd, stockInfo.priceTimes, stockInfo.priceTimes, true);
        zdView.setText(data.stockItem);
        zdView.setTextColor(data.colorId);

        // The change percent zf is formatted with a fixed 2 and gets a trailing percent sign.
        data = STD.getStockItemByPrice_QQ(stockInfo.zf, (byte) 2, (byte) 2, true);
        fdView.setText(data.stockItem +"%");
        fdView.setTextColor(data.colorId);
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        StockInfo stockInfo;
        // Codes 100 and 101 are handled the same way: only arg1 10 with a StockInfo payload
        // updates the header. Any other message is just logged.
        switch (msg.what) {
            case 100:
                if(msg.arg1 == 10){
                    if(msg.obj instanceof StockInfo){
                        stockInfo = (StockInfo) msg.obj;
                        updateStockPrices(stockInfo);
                    }
                }
                break;
            case 101:
                if (msg.arg1 == 10) {
                    if(msg.obj instanceof StockInfo){
                        stockInfo = (StockInfo) msg.obj;
                        updateStockPrices(stockInfo);
                    }
                }
                break;
        }
    }

    /**
     * Carries the leftTexts index of the clicked button, which becomes the visible_index extra.
     */
    private class PolicySelectListener implements View.OnClickListener {
        private int index = 0;

        public PolicySelectListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("visible_index", index);
            intent.putExtra("sub_index", selectedMenu);
            // Indexes 0 and 1 are the 期现 buttons. If a gp account name is set and differs from the
            // qq account name, the gp session is marked logged out and its trade connection is
            // closed, which sends the next check down the login path.
            if ((index == 0 || index == 1) && !TextUtils.isEmpty(app.gpAccountInfo.mBasicInfo.NAME)
                    && !TextUtils.equals(app.qqAccountInfo.mBasicInfo.NAME, app.gpAccountInfo.mBasicInfo.NAME)) {
                app.isGpLogin = false;
                app.mTradegpNet.disconnect();
            }
            // With no gp login, the gp login route gets the same index and contract plus
            // from_which_page 18 instead of opening the trade screen. The Intent built above is
            // then left unused.
            if ((index == 0 || index == 1) && !app.isGpLogin) {
                Postcard postcard = ARouter.getInstance().build("/hsstock/activity/LoginForGPActivity");
                postcard.withInt("visible_index", index);
                postcard.withSerializable("sub_index", selectedMenu);
                postcard.withInt("from_which_page", 18);
                postcard.navigation();
            } else {
                // All other indexes, and 0 or 1 once logged in, open the trade screen with the
                // visible_index and sub_index extras.
                intent.setClass(getContext(), QLPolicyTradeActivity.class);
                startActivity(intent);
            }
        }
    }

}
