package com.brisavex.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.brisavex.views.DueDataPoupWindow;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.common.view.StockPickerWindow;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.options.R;
import com.sellalia.utils.FiledToName;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists option contracts to choose from, filtered by underlying, call or put, and expiry. initData
 * binds the views and must run before initView, which builds the underlying menu, shows the labels
 * and sends the first quote request. Each filter change calls requestHqData; replies come back
 * through onEvent and dispatchMessage, and filterStocks puts the result into the list adapter.
 * Tapping a row saves the contract to preferences and then either opens the order screen or
 * returns result 989, depending on the quote mode.
 */
public class ChooseAllContractFragment extends BaseFragment {

    private static final String TAG = ChooseAllContractFragment.class.getSimpleName();
    /**
     * 行情标的和日期布局
     */
    private TextView stockView, dateView;

    /**
     * 认购
     * 认沽
     */
    private TextView subscribeView, putView;

    /**
     * stockListView
     */
    private ListView listView;

    /**
     * Underlying menu: index 0 is always the "全部" entry added in initView, followed by the
     * grouped, sorted menu from sortMenuList.
     */
    private List<TypeTmenu> menuList = new ArrayList<>();
    /**
     * Current underlying filter; requestHqData reads its market and code, so it must be set before
     * any request is sent.
     */
    private TypeTmenu selectedMenu;
    private LinearLayout rootLayout;
    /**
     * 0=认购 1=认沽
     */
    private byte direction = 0;


    /**
     * 日期   -1=全部 0=当月 1=下月 2=下季 3=隔季
     */
    private byte dateType = 0;


    /**
     * Starts at 0x60, and dispatchMessage replaces it at most once, on the first string reply,
     * before requesting again.
     */
    private byte sortType = 0X60;//排序类型


    private QuickAdapter<StockInfo> stockAdapter;

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each direction tab switches the selected state of both tabs and sends a new request
            // straight away; the stock and date rows open pickers that request again on selection.
            int id = v.getId();
            if (id == R.id.tv_subscribe) {
                direction = 0;
                subscribeView.setSelected(true);
                putView.setSelected(false);
                requestHqData();
            } else if (id == R.id.tv_put) {
                direction = 1;
                subscribeView.setSelected(false);
                putView.setSelected(true);
                requestHqData();
            } else if (id == R.id.rl_stock) {
                showStockPicker();
            } else if (id == R.id.rl_date) {
                showDueDateWindow();
            }
        }
    };

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Copies the tapped row's fields into a ZxStockInfo; stockType 0 becomes hytype "C"
            // and any other value becomes "P".
            StockInfo item = (StockInfo) stockAdapter.getItem(position);
            ZxStockInfo info = new ZxStockInfo();
            info.name = item.zqmc_qq;

            info.market = item.market;
            info.zqdm = item.zqdm;
            info.hytype = (item.stockType == 0) ? "C" : "P";
            //保存合约到sp里
            info.priceTimes = item.priceTimes;
            info.zqlb = item.zqlb;
            // The contract is stored as JSON under the "hyinfo" key, where the next screen or the
            // caller can read it.
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(info));

            // In new-quote mode, opens OrderActivity; otherwise it only sets result 989 for the
            // calling activity.
            if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
                startActivity(HqUtil.getIntent(new Intent(context, OrderActivity.class)));
            } else {
                requireActivity().setResult(989);
            }
            // 配置模式9下选择合约后不关闭此页面
            if(configMode != 9) {
                // With configMode 9 the page stays open after a pick; in every other mode it
                // finishes.
                requireActivity().finish();
            }
        }
    };

    private void showDueDateWindow() {
        DueDataPoupWindow.release();
        DueDataPoupWindow window = DueDataPoupWindow.getInstance(getActivity(), "请选择日期");
        // dateType runs from -1 to 3, so the window index is shifted by one; for example, the
        // default 0 (当月) selects item 1 and -1 (全部) selects item 0.
        window.selectItem(dateType + 1);
        window.setOnSelectDueDateListener(new DueDataPoupWindow.OnSelectDueDateListener() {
            @Override
            public void onDueDateSelected(String marketName, int date) {
                // The picked index is stored as a byte and sent as HybjBean.date on the next
                // request.
                dateType = (byte) date;
                dateView.setText(marketName);
                requestHqData();
            }
        });

        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(false);
            }
        });
        // Dims the activity before showing the window; the dismiss listener above restores full
        // opacity.
        setWindowAlpha(true);
        window.togglePopup(rootLayout);
    }


    private void showStockPicker() {
        // After initView the menu always holds at least the "全部" entry, so this only returns early
        // before initView has run.
        if (menuList.size() == 0) return;
        StockPickerWindow.release();
        StockPickerWindow window = StockPickerWindow.getInstance(getActivity(), menuList, "请选择标的");
        window.selectItem(selectedMenu.name);
        window.setOnSelectStockListener(new StockPickerWindow.OnSelectStockListener() {
            @Override
            public void onSelect(TypeTmenu stockData) {
                // The picked entry becomes the filter for the next request; a null pick clears the
                // label but is still stored.
                selectedMenu = stockData;
                stockView.setText(stockData == null ? "" : stockData.name);
                requestHqData();
            }
        });
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(false);
            }
        });
        setWindowAlpha(true);
        window.show(rootLayout);
    }

    public static ChooseAllContractFragment newInstance() {
        return new ChooseAllContractFragment();
    }

    /**
     * 初始化ListView布局
     */
    private void initListView() {
        stockAdapter = new QuickAdapter<StockInfo>(getActivity(), R.layout.ql_item_textview) {
            @Override
            protected void convert(BaseAdapterHelper helper, StockInfo item) {
                // Each row shows zqmc_qq with a market icon drawn to the left of the text.
                helper.setText(R.id.tvContent, item.zqmc_qq);
                TextView textView = (TextView) helper.getView(R.id.tvContent);
                HqUtil.showBDMarketDrawableLeft(ChooseAllContractFragment.this.context, textView, item.market);
            }
        };
        listView.setAdapter(stockAdapter);
        listView.setOnItemClickListener(itemClickListener);
    }


    /**
     * 请求行情数据
     */
    private void requestHqData() {
        // Builds the request from the current direction, dateType, sortType and selectedMenu; with
        // the "全部" entry it sends an empty code and market 0.
        HybjBean hybjBean = new HybjBean();
        hybjBean.xsd = -1;
        hybjBean.hyd = -1;
        hybjBean.sortType = sortType;
        hybjBean.flag = 1;
        hybjBean.startPos = 0;
        hybjBean.num = -1;
        hybjBean.direction = direction;
        hybjBean.date = dateType;

        hybjBean.market = selectedMenu.market;
        hybjBean.code = selectedMenu.code;

        L.i(TAG, hybjBean.toString());
        // The request is sent only when the app and its quote connection both exist; otherwise
        // nothing happens and the list keeps its old data.
        if(app != null && app.mHqNet != null) {
            // Points the quote connection at this fragment's mainHandler before sending, so the
            // reply is routed to this page.
            app.mHqNet.setHandler(mainHandler);
            HqNetProcess.requestHybj(app.mHqNet, hybjBean, new ArrayList<>());
        }
    }


    /**
     * 按市场和类别排序标的菜单
     */
    private List<TypeTmenu> sortMenuList(List<TypeTmenu> tmenus) {
        // Splits the input into four groups: Shanghai options (zqlb 5, market 1), Shenzhen options
        // (zqlb 5, other markets), Shanghai non-option entries and Shenzhen non-option entries.
        // Each group is sorted separately and the groups are joined in that order.
        List<TypeTmenu> hqTmenu = new ArrayList<>();
        List<TypeTmenu> shanghaiETFOptionMenu = new ArrayList<>();
        List<TypeTmenu> szStockMenu = new ArrayList<>();
        List<TypeTmenu> szETFOptionMenu = new ArrayList<>();
        List<TypeTmenu> shStockMenu = new ArrayList<>();
        TypeTmenu shanghai300Menu = null;
        TypeTmenu shenzhen300Menu = null;
        if (tmenus != null && tmenus.size() > 0) {
            for (TypeTmenu tm : tmenus) {
                // Null entries and entries without a name are dropped.
                if (tm != null && !StringUtils.isEmpty(tm.name)) {
                    if (tm.zqlb == 5) {
                        //期权
                        if (tm.market == 1) {
                            shanghaiETFOptionMenu.add(tm);
                            if ("510300".equals(tm.code)) {
                                shanghai300Menu = tm;
                            }
                        } else {
                            // 159919 is held back rather than sorted with the Shenzhen options, so
                            // it can be placed next to 510300.
                            if ("159919".equals(tm.code)) {
                                shenzhen300Menu = tm;
                            } else {
                                szETFOptionMenu.add(tm);
                            }
                        }
                    } else if (tm.market == 1) {
                        shStockMenu.add(tm);
                    } else {
                        szStockMenu.add(tm);
                    }
                }
            }
        }
        // Sorting uses TypeTmenu's natural order, so 510300's index is only known after this sort.
        Collections.sort(shanghaiETFOptionMenu);
        //查找510300在上海期权标的中的位置 放在下一个
        if(shenzhen300Menu != null) {
            if (shanghai300Menu != null) {
                int shanghai300Index = -1;
                // Finds 510300's index after sorting; with duplicates the last match wins.
                for (int i = 0; i < shanghaiETFOptionMenu.size(); i++) {
                    TypeTmenu tm = shanghaiETFOptionMenu.get(i);
                    if (tm != null && !StringUtils.isEmpty(tm.code)) {
                        if (TextUtils.equals("510300", tm.code)) {
                            shanghai300Index = i;
                        }
                    }
                }
                if (shanghai300Index != -1) {
                    if (shanghai300Index == shanghaiETFOptionMenu.size() - 1) {
                        shanghaiETFOptionMenu.add(shenzhen300Menu);
                    } else {
                        // Puts 159919 straight after 510300; for example, if 510300 sorts to index
                        // 1 of 3, 159919 is inserted at index 2 and the old index-2 entry moves to
                        // 3.
                        shanghaiETFOptionMenu.add((shanghai300Index + 1), shenzhen300Menu);
                    }
                }
            }else{
                //上海没有300， 直接加到深圳期权标的中
                szETFOptionMenu.add(shenzhen300Menu);
            }
        }

        // If 510300 was missing, 159919 was added to the Shenzhen options above, so it gets sorted
        // there with the rest.
        Collections.sort(szStockMenu);
        Collections.sort(szETFOptionMenu);
        Collections.sort(shStockMenu);
        if (shanghaiETFOptionMenu.size() > 0) {
            hqTmenu.addAll(shanghaiETFOptionMenu);
        }
        if (szETFOptionMenu.size() > 0) {
            hqTmenu.addAll(szETFOptionMenu);
        }
        if (shStockMenu.size() > 0) {
            hqTmenu.addAll(shStockMenu);
        }
        if (szStockMenu.size() > 0) {
            hqTmenu.addAll(szStockMenu);
        }
        return hqTmenu;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        // Only responses of type 0 with arg2 28 are handled, and they are dropped while the
        // fragment is hidden or when there is no message.
        if (event.getType() == 0 && event.getArg2() == 28) {
            if (!isVisible() || event.getMessage() == null) return;
            dispatchMessage(event.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_choose_all_contract;
    }

    @Override
    public void initView() {
        StockPickerWindow.setCanReset(true);
        DueDataPoupWindow.setReuseEnabled(true);
        // If the app has no menu or an empty one, it falls back to the JSON cached under
        // "txbj_menu", but uses it only when it holds entries.
        if (app.mTMenu == null || app.mTMenu.menuList.size() == 0) {
            TMenu tMenu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
            if (tMenu != null && tMenu.menuList.size() > 0) {
                app.mTMenu = tMenu;
            }
        }
        menuList.clear();
        // The synthetic "全部" entry (empty code, market 0) is always first and starts as the
        // selection, so requestHqData never sees a null selectedMenu after this.
        TypeTmenu allTm = new TypeTmenu();
        allTm.name = "全部";
        allTm.code = "";
        allTm.market = (byte) 0;
        menuList.add(allTm);
        selectedMenu = allTm;
        menuList.addAll(sortMenuList(app.mTMenu == null ? null : app.mTMenu.menuList));
        stockView.setText(selectedMenu.name);
        String dueDataStr = "";
        // dateType starts at 0, so the date label first reads 当月; a value outside -1..3 shows an
        // empty label.
        switch (dateType) {
            case -1:
                dueDataStr = "全部";
                break;
            case 0:
                dueDataStr = "当月";
                break;
            case 1:
                dueDataStr = "下月";
                break;
            case 2:
                dueDataStr = "下季";
                break;
            case 3:
                dueDataStr = "隔季";
                break;
            default:
                dueDataStr = "";
                break;
        }
        dateView.setText(dueDataStr);
        initListView();

        // The first request is sent from a pool thread 200 ms after setup, instead of on the main
        // thread.
        ThreadPoolManager.getInstance().execute(() -> {
            SystemClock.sleep(200);
            requestHqData();
        });
    }


    @Override
    public void initData() {
        // initView uses stockView, dateView and listView, so they must be bound here first.
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root);
        //市场
        rootView.findViewById(R.id.rl_market).setOnClickListener(clickListener);
        //标的
        rootView.findViewById(R.id.rl_stock).setOnClickListener(clickListener);
        //日期
        rootView.findViewById(R.id.rl_date).setOnClickListener(clickListener);

        TextView marketView = rootView.findViewById(R.id.tv_market);
        stockView = rootView.findViewById(R.id.tv_stock);
        dateView = rootView.findViewById(R.id.tv_date);

        //认购
        subscribeView = rootView.findViewById(R.id.tv_subscribe);
        // Call (认购) starts selected, matching the initial direction of 0.
        subscribeView.setSelected(true);
        subscribeView.setOnClickListener(clickListener);
        //认沽
        putView = rootView.findViewById(R.id.tv_put);
        putView.setOnClickListener(clickListener);
        listView = rootView.findViewById(R.id.listview);
    }

    /**
     * 过滤股票
     */
    @SuppressLint("CheckResult")
    private void filterStocks(List<StockInfo> stockInfos) {
        // Because observeOn comes before filter, the filtering and the adapter update both run on
        // the main thread.
        Observable.fromIterable(stockInfos)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Predicate<StockInfo>() {
                    @Override
                    public boolean test(@io.reactivex.annotations.NonNull StockInfo stockInfo) throws Exception {
                        // Keeps only entries whose zqlb is not 3, 4 or 5; for example, a reply
                        // with zqlb values [1, 5, 2] leaves two rows.
                        return stockInfo.zqlb != 3 && stockInfo.zqlb != 4 && stockInfo.zqlb != 5;
                    }
                })
                .toList()
                .subscribe(new Consumer<List<StockInfo>>() {
                    @Override
                    public void accept(List<StockInfo> stockInfos) throws Exception {
                        // Replaces the whole list each time, so a reply where every entry is
                        // filtered out empties it.
                        stockAdapter.replaceData(stockInfos);
                    }
                });
    }

    private void setWindowAlpha(boolean dark) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // 0.7 dims the activity while a picker is open, and 1 restores it.
        if (dark) {
            lp.alpha = 0.7f;
        } else {
            lp.alpha = 1f;
        }
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void dispatchMessage(Message msg) {
        // What 100 carries list data; what 102 skips the list update but still reaches the string
        // check below; any other what returns at once.
        switch (msg.what) {
            case 100:
                if (msg.arg1 == 28 && msg.obj instanceof StockListData) {
                    StockListData stockListData = (StockListData) msg.obj;
                    L.i(TAG, "handlerRecvMsg: " + stockListData.mStockInfos.size());
                    filterStocks(((StockListData) msg.obj).mStockInfos);
                }
                break;
            case 102:
                break;
            default:
                return;
        }

        // 首次收到字符串应答时切换排序字段并重新请求
        if (msg.arg1 == 28 && msg.obj instanceof String) {
            if (sortType == 0X60) {
                // Runs only while sortType is still 0x60, so later string replies don't loop
                // unless the lookup for field 188 itself returns 0x60.
                sortType = (byte) FiledToName.byFiledIdGetSortType(188, true);
                requestHqData();
            }
        }
    }
}
