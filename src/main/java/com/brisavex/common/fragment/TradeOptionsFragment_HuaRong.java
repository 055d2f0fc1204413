/*
 * Builds the options-trading home screen from the trade config: setBtnInfo fills a list of named
 * entries, a paged grid of function icons and up to six indicator label/value pairs, and the three
 * click listeners route taps to sub-screens. When trade login is true, a repeating RxTimer sends
 * query 7, whose replies fill the indicator values and drive the risk-degree warning; a login
 * change also sends the 218 position query and the 226 order query. A 218 reply sums floating
 * profit and starts a chain of 252 detail requests that walks positionInfos from last to first,
 * counted down by sumInstance, and ends by storing the option and position lists in
 * SqliteOperation. Taps made while logged out go through requestTokenAndOpen, and every sub-screen
 * opens through openFunctionWithHq, which may first initialize quote data before openFunction
 * starts the target screen.
 */
package com.brisavex.common.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.seldato.skin.manager.util.StringUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.Gson;
import com.brisavex.common.activity.EntrustSetActivity;
import com.brisavex.common.activity.ExerciseActivity;
import com.brisavex.common.activity.GroupDepositActivity;
import com.brisavex.common.activity.HeBinExerciseActivity;
import com.brisavex.common.activity.LockUnlockActivity;
import com.brisavex.common.activity.MoneyInfoActivity;
import com.brisavex.common.activity.OptionsCancelActivity;
import com.brisavex.common.activity.OptionsOpenActivity;
import com.brisavex.common.activity.OptionsQueryActivity;
import com.brisavex.common.activity.QQTransferActivity;
import com.brisavex.policy.activity.QLPolicySelectActivity;
import com.sellalia.common.adapter.BaseAdapterHelper;
import com.sellalia.common.adapter.MultiItemTypeSupport;
import com.sellalia.common.adapter.QuickAdapter;
import com.sellalia.common.app.GetTokenCallBack;
import com.sellalia.common.app.MultiEvent;
import com.sellalia.common.app.QLOptionsSDK;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.BaseFragment;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.ImgInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TradeBaseBean;
import com.sellalia.common.bean.TradePosition;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.common.ThreadPoolManager;
import com.sellalia.main.activity.ImportantNoticeActivity;
import com.sellalia.main.activity.OrderActivity;
import com.sellalia.main.activity.SdxWebViewActivity;
import com.sellalia.main.activity.SettingActivity;
import com.sellalia.main.activity.SubMainActivity;
import com.sellalia.options.R;
import com.sellalia.utils.AesUtil;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.DrawableUtils;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.MD5Util;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.SPUtils;
import com.sellalia.utils.STD;
import com.sellalia.utils.rxjava.RxTimer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * @desp: 期权交易首页Fragment
 */
public class TradeOptionsFragment_HuaRong extends BaseFragment implements View.OnClickListener {
    private static final String TAG = TradeOptionsFragment_HuaRong.class.getSimpleName();
    /**
     * Static, so the value outlives any single instance of this fragment. Both flags start true,
     * onResume sets them true again, and they are set false in onPause and after the first complete reply.
     * While a flag is false, its requests and replies are skipped.
     */
    private static boolean isQueryHolderPosition = true;
    private static boolean isQueryOrders = true;
    /**
     * Set in initView. It receives the option, position and order lists built from the 252, 218
     * and 226 replies, and getMyReminderItems reads them back.
     */
    private SqliteOperation sqliteOperation;
    /**
     * indexNames and indexValues each hold six views in layout order, and position i pairs with
     * the i-th "opt_首页" entry. indexKeys holds each entry's reply field id. indexNameTexts and
     * indexValueTexts keep the label and value text last set, with the same indices.
     */
    private List<TextView> indexNames = new ArrayList<>();
    private List<TextView> indexValues = new ArrayList<>();
    private List<Integer> indexKeys = new ArrayList<>();//显示指标
    private List<String> indexNameTexts = new ArrayList<>();
    private List<String> indexValueTexts = new ArrayList<>();
    /**
     * Field id of the last "opt_首页" entry whose name contains "风险度". It stays 0 when no entry
     * matches, and checkRiskDegree reads this field from every account reply.
     */
    private int indexKey;//风险度 / 实时风险度
    private MIniFile tradeCfg;
    /**
     * Display names from "opt_期权首页菜单", one per row in ll_content. stringArrayMore1 holds the third
     * field of each entry in the same order.
     */
    private ArrayList<String> stringArrayMore;//新功能列表
    private ArrayList<String> stringArrayMore1;
    /**
     * Rebuilt by showPositionList from each 218 reply. The 252 chain reads it by index from the
     * end toward 0.
     */
    private List<PositionInfo> positionInfos = new ArrayList<>();
    /**
     * Count of 252 replies still expected. showPositionList sets it to the 218 record count while
     * isQueryHolderPosition is true, and each 252 reply lowers it by one. It is -1 until the first
     * such reply arrives.
     */
    private int sumInstance = -1;
    /**
     * Gets one OptionInfo per 252 reply and is cleared whenever showPositionList resets
     * sumInstance, so after a full chain it holds one entry per position.
     */
    private List<OptionInfo> optionLst = new ArrayList<>();
    private ViewPager viewPager;
    private LinearLayout llDots;
    private List<View> viewLst = new ArrayList<>();
    private List<ImageView> dotLst = new ArrayList<>();
    private List<ImgInfo> imgInfos = new ArrayList<>();
    /**
     * Icons per grid page. The page count is ceil(count / 8), so 11 entries give 2 pages: entries
     * 0-7 go on gv1 and entries 8-10 on gv2. MyOnItemClickListener maps a tap back to page * 8 +
     * item.
     */
    private int pageSize = 8;
    //是否跳转到QQ其他页面了
    private boolean isJumpToQQPage = false;
    private LinearLayout ll_content;
    /**
     * gv1 holds the grid of page 0. gv2 is reassigned for every later page, so it ends up holding
     * the grid of the last page built.
     */
    private GridView gv1, gv2;
    private LinearLayout lineManage;//资金管理
    private RelativeLayout reloginLayout;//登录前的菜单
    private LinearLayout lineLogin;

    private TextView tvLogin;

    @Override
    public int getLayoutId() {
        return R.layout.ql_fragment_trade_huarong;
    }

    @Override
    public void initView() {
        sqliteOperation = SqliteOperation.getInstance(getActivity());
    }

    /**
     * showExpire runs first, building the notice dialog. The views below must be found before
     * setBtnInfo runs, because it writes labels into indexNames and rebuilds ll_content, viewPager
     * and llDots.
     */
    @Override
    public void initData() {
        //功能提醒
        showExpire();
        lineManage = (LinearLayout) rootView.findViewById(R.id.line_manage);
        tvLogin = (TextView) rootView.findViewById(R.id.tv_login);
        lineLogin = (LinearLayout) rootView.findViewById(R.id.line_login);
        reloginLayout = (RelativeLayout) rootView.findViewById(R.id.relative_login);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_menu).findViewById(R.id.viewPager);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        // Initial pager height of 170 dp. The one-shot layout listener in initImgInfo later
        // changes it to gv1's measured height.
        params.height = (int) DensityUtils.dp2px(context, 170);
        viewPager.setLayoutParams(params);
        llDots = (LinearLayout) rootView.findViewById(R.id.view_menu).findViewById(R.id.ll_dots);
        // The order of these adds fixes the index pairing with config entries c1 to c6 and with
        // indexKeys.
        indexNames.add((TextView) rootView.findViewById(R.id.tv_label));
        indexNames.add((TextView) rootView.findViewById(R.id.tv_labe2));
        indexNames.add((TextView) rootView.findViewById(R.id.tv_labe3));
        indexNames.add((TextView) rootView.findViewById(R.id.tv_labe4));
        indexNames.add((TextView) rootView.findViewById(R.id.tv_labe5));
        indexNames.add((TextView) rootView.findViewById(R.id.tv_labe6));
        indexValues.add((TextView) rootView.findViewById(R.id.tv_valuel));
        indexValues.add((TextView) rootView.findViewById(R.id.tv_value2));
        indexValues.add((TextView) rootView.findViewById(R.id.tv_value3));
        indexValues.add((TextView) rootView.findViewById(R.id.tv_value4));
        indexValues.add((TextView) rootView.findViewById(R.id.tv_value5));
        indexValues.add((TextView) rootView.findViewById(R.id.tv_value6));
        ll_content = (LinearLayout) rootView.findViewById(R.id.ll_content);
        lineManage.setOnClickListener(this);
        tvLogin.setOnClickListener(this);
        setBtnInfo();
    }

    /**
     * Reads three config sections: "opt_期权首页菜单" for the entry rows, "opt_首页" for the indicator
     * labels and field ids, and "opt_期权首页功能菜单" for the icon grid. Each section holds a count under
     * "cn" and comma-separated entries under keys c1, c2 and so on.
     */
    private void setBtnInfo() {
        tradeCfg = app.getTradeCfg();
        stringArrayMore = new ArrayList<String>();
        stringArrayMore1 = new ArrayList<String>();
        indexNameTexts.clear();
        indexKeys.clear();
        // A missing count reads as 0, so that section adds nothing.
        int condNum = tradeCfg.ReadInt("opt_期权首页菜单", "cn", 0);
        for (int i = 0; i < condNum; i++) {
            String key = "c" + (i + 1);// 参数编号从c1开始
            String cond = tradeCfg.ReadString("opt_期权首页菜单", key, "");
            // Positions 1 and 3 are as STD.getValue numbers fields in the comma-separated entry:
            // the display name and a mark.
            String name = STD.getValue(cond, 1, ',');
            String mark = STD.getValue(cond, 3, ',');
            stringArrayMore.add(name);
            stringArrayMore1.add(mark);
        }
        // For indicators, the mark is split again on ':' and its first part becomes the reply
        // field id. updateIndexValues later passes that id to mdbfNew.getString.
        condNum = tradeCfg.ReadInt("opt_首页", "cn", 0);
        for (int i = 0; i < condNum; i++) {
            String key = "c" + (i + 1);// 参数编号从c1开始
            String cond = tradeCfg.ReadString("opt_首页", key, "");
            String name = STD.getValue(cond, 1, ',');
            indexNameTexts.add(name);
            // Only six label views exist. Later entries are kept in indexNameTexts and indexKeys but
            // are not shown.
            if (i < indexNames.size()) {
                indexNames.get(i).setText(name);
            }
            String mark = STD.getValue(cond, 3, ',');
            int indexKey = STD.getValueInt(mark, 1, ':');
            L.i(TAG, "filedKey:" + indexKey);
            indexKeys.add(indexKey);
            // A label containing "风险度" picks the risk field. When several labels match, the last
            // one wins.
            if (name.contains("风险度")) {
                this.indexKey = indexKey;
            }
        }
        // With no entries, ll_content keeps whatever children it already has. Otherwise each row
        // gets view id j, the last row hides its divider, and its listener holds the name so
        // MyOnClickListener can route by substring.
        if (stringArrayMore != null && stringArrayMore.size() >= 1) {
            ll_content.removeAllViews();
            int j = 0;
            for (String num : stringArrayMore) {
                View view = LayoutInflater.from(context).inflate(R.layout.ql_item_trade, null);
                view.setId(j);
                if (j == stringArrayMore.size() - 1) {
                    view.findViewById(R.id.divide).setVisibility(View.GONE);
                }
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_name);
                tvTitle.setText(num);
                view.findViewById(R.id.rl_item).setOnClickListener(new MyOnClickListener(num));
                ll_content.addView(view);
            j++;

            }
        }
        // The dot and page lists are cleared first, so a rebuild does not append to the previous
        // pages.
        this.dotLst.clear();
        this.viewLst.clear();
        this.llDots.removeAllViews();
        condNum = tradeCfg.ReadInt("opt_期权首页功能菜单", "cn", 0);
        // The double division makes the ceiling work. For example, 8 entries give 1 page with the
        // dots hidden, 9 give 2 pages, and 0 give no pages at all.
        int pageNum = (int) Math.ceil((double) condNum / (double) pageSize);
        L.i(TAG, "menuCount:" + condNum + " pageNum:" + pageNum);
        this.llDots.setVisibility(pageNum <= 1 ? View.GONE : View.VISIBLE);
        for (int i = 0; i < pageNum; i++) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.ql_view_slide_content, null);
            ImageView dot = new ImageView(this.context);
            // Page 0 starts selected, so only its dot uses the selected drawable. MyPagerListener
            // keeps this in step after that.
            if (i == 0) {
                this.gv1 = (GridView) view.findViewById(R.id.gv_menu);
                dot.setImageResource(R.drawable.dot_select);
            } else {
                this.gv2 = (GridView) view.findViewById(R.id.gv_menu);
                dot.setImageResource(R.drawable.dot_normal);
            }
            // Called after gv1 or gv2 is assigned for this page, because initImgInfo sets the
            // adapter on that grid.
            initImgInfo(i);
            dot.setPadding(15, 0, 0, 0);
            this.dotLst.add(dot);
            this.viewLst.add(view);
            this.llDots.addView(dot);
        }
        // The adapter and the listener share the same viewLst and dotLst instances filled above.
        viewPager.setAdapter(new MyPagerAdapter(this.viewLst));
        viewPager.addOnPageChangeListener(new MyPagerListener(this.dotLst));
    }

    /**
     * Rebuilds imgInfos from the full config on every call, so after the last page it still holds
     * every non-empty entry in config order. Empty entries are skipped, which shifts later entries
     * forward. The second field is looked up as a mipmap resource name, and getIdentifier returns
     * 0 for an unknown name.
     */
    private void initImgInfo(int index) {
        int total = tradeCfg.ReadInt("opt_期权首页功能菜单", "cn", 0);
        imgInfos.clear();
        for (int i = 0; i < total; i++) {
            String key = "c" + (i + 1);// 参数编号从c1开始
            String cond = tradeCfg.ReadString("opt_期权首页功能菜单", key, "");
            if (cond.length() <= 0) {
                continue;
            }
            String name = STD.getValue(cond, 1, ',');
            String mark = STD.getValue(cond, 2, ',');
            int drawableId = getResources().getIdentifier(mark, "mipmap", context.getPackageName());
            imgInfos.add(new ImgInfo(drawableId, name));
        }
        // Page 0 takes imgInfos entries 0 to pageSize-1, and page 1 takes pageSize to the end. Any
        // other index only rebuilds imgInfos.
        switch (index) {
            case 0:
                List<ImgInfo> result1 = new ArrayList<>();
                int number = 0;
                for (ImgInfo i : imgInfos) {
                    if (number < pageSize) {
                        result1.add(i);
                    }
                    number++;
                }
                // The listener fires on every layout pass, and isTrue limits its work to the first
                // one. The cast requires viewPager's parent to be a LinearLayout.
                gv1.getViewTreeObserver().
                        addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    boolean isTrue = true;

                                    @Override
                                    public void onGlobalLayout() {
                                        if (this.isTrue) {
                                            this.isTrue = false;
                                            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                                            params.height = gv1.getMeasuredHeight();
                                        }
                                    }
                                });
                // Each cell shows the label text with its resource id set through DrawableUtils as
                // a compound drawable, using 10 px padding.
                gv1.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, result1) {
                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo item) {
                        TextView textView = (TextView) helper.getView(R.id.tv_label);
                        textView.setText(item.label);
                        DrawableUtils.setAroundDrawable(TradeOptionsFragment_HuaRong.this.context, textView, 0, item.resId, 0, 0);
                        textView.setCompoundDrawablePadding(10);
                    }
                });
                // The page index passed here becomes the offset base for turning a grid position
                // back into an imgInfos index.
                gv1.setOnItemClickListener(new MyOnItemClickListener(index));
                break;
            case 1:
                List<ImgInfo> result2 = new ArrayList<>();
                for (int i = pageSize; i < imgInfos.size(); i++) {
                    result2.add(imgInfos.get(i));
                }
                gv2.setAdapter(new QuickAdapter<ImgInfo>(getActivity(), R.layout.ql_item_gridview_menu, result2) {
                    @Override
                    public void convert(BaseAdapterHelper helper, ImgInfo item) {
                        TextView textView = (TextView) helper.getView(R.id.tv_label);
                        textView.setText(item.label);
                        DrawableUtils.setAroundDrawable(TradeOptionsFragment_HuaRong.this.context, textView, 0, item.resId, 0, 0);
                        textView.setCompoundDrawablePadding(10);
                    }
                });
                gv2.setOnItemClickListener(new MyOnItemClickListener(index));
                break;
        }
    }

    private Dialog noticeDialog;
    private ListView lv_content;
    private QuickAdapter<ItemInfo> mAdapter;

    /**
     * Builds a translucent dialog that cannot be cancelled, so only the confirm button dismisses
     * it. A dialog that is already showing is dismissed and dropped first.
     */
    private void showExpire() {
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
            noticeDialog = null;
        }
        noticeDialog = new Dialog(getActivity(), R.style.dialog_translucent);
        noticeDialog.setContentView(R.layout.dialog_item_expire_remind);
        noticeDialog.setCancelable(false);
        lv_content = (ListView) noticeDialog.findViewById(R.id.listview);
        noticeDialog.findViewById(R.id.tv_comfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
            }
        });
        // Two row kinds: ItemInfo rows with isTitle use the notice-title layout and fill
        // tv_notice_title, and all other rows use the content layout and fill tv_label.
        MultiItemTypeSupport<ItemInfo> support = new MultiItemTypeSupport<ItemInfo>() {
            @Override
            public int getItemViewType(int position, ItemInfo itemInfo) {
                if (itemInfo.isTitle) {
                    return 1;
                } else {
                    return 2;
                }
            }

            @Override
            public int getItemLayoutId(int position, ItemInfo itemInfo) {
                if (itemInfo.isTitle) {
                    return R.layout.ql_item_notice_title;
                } else {
                    return R.layout.ql_item_opquery_content;
                }
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }
        };
        mAdapter = new QuickAdapter<ItemInfo>(getActivity(), support) {
            @Override
            protected void convert(BaseAdapterHelper helper, ItemInfo item) {
                // convert tells the row kinds apart by the layout id the helper was inflated with.
                int layoutId = helper.layoutId;
                if (layoutId == R.layout.ql_item_notice_title) {
                    helper.setText(R.id.tv_notice_title, item.label);
                } else if (layoutId == R.layout.ql_item_opquery_content) {
                    helper.setText(R.id.tv_label, item.label);
                }
            }
        };
        lv_content.setAdapter(mAdapter);
    }

    /**
     * Refreshes the login views and starts polling. Only while logged in does it send the 218
     * query, when config allows it, and the 226 query. It is called from onResume, from event code
     * 4 and after a home-page login.
     */
    final void onTradeLoginChanged() {
        updateLoginViews();
        startPollingIfLoggedIn();
        if (app.isTradeLogin) {
            queryPositionsIfEnabled();
            queryOrders();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both blocks' space, so the layout does not jump when login
     * state changes.
     */
    private void updateLoginViews() {
        if (app.isTradeLogin) {
            lineManage.setVisibility(View.VISIBLE);
            reloginLayout.setVisibility(View.INVISIBLE);
        } else {
            lineManage.setVisibility(View.INVISIBLE);
            reloginLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows lineLogin as a pending state while login runs. A one-shot Timer fires after 30 s and
     * redraws the views from app.isTradeLogin, so the pending state cannot stay up if no callback
     * arrives. It runs on the Timer thread, which is why updateLoginVisibility posts to the UI
     * thread.
     */
    final void showLoginPending() {
        lineManage.setVisibility(View.INVISIBLE);
        lineLogin.setVisibility(View.VISIBLE);
        reloginLayout.setVisibility(View.VISIBLE);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                updateLoginVisibility(app.isTradeLogin);
                timer.cancel();
            }
        }, 30 * 1000);
    }

    private void startPollingIfLoggedIn() {
        if (app.isTradeLogin) {
            initBase();
        }
    }

    /**
     * The boolean extra "BankTrans_Stock" is read by QQTransferActivity.
     */
    private void startBankTransfer() {
        Intent intent = new Intent(getActivity(), QQTransferActivity.class);
        intent.putExtra("BankTrans_Stock", true);
        getActivity().startActivity(intent);
    }

    public void initBase() {
        // Sends query 7 at once and then again every 15 * 1000. onPause and onHiddenChanged(true)
        // stop it with cancelIntervalTimer.
        RxTimer.interval(0L, 15 * 1000,this::queryAccountInfo);
    }

    /**
     * 股票持仓请求
     */
    public void queryStockHoldings() {
        // Sends request 218 with the account and trade password. Its reply reaches dispatchMessage
        // and then showPositionList.
        L.i(TAG, "[146,218] 个股持仓查询");
        TradePosition tradeBaseBean = new TradePosition();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.sendTradePosition218(tradeBaseBean);
        }
    }

    /**
     * Skipped while isQueryOrders is false, which is from onPause until onResume and after the
     * first handled 226 reply. Any exception thrown while building or sending is logged and
     * dropped.
     */
    public void queryOrders() {
        try {
            if(isQueryOrders) {
                TradeBaseBean tradeBaseBean = new TradeBaseBean();
                tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
                tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
                if (app.mTradeqqNet != null) {
                    app.mTradeqqNet.setHandler(mainHandler);
                    app.mTradeqqNet.sendAccountQuery226(tradeBaseBean);
                }
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Reply to query 7 is matched in dispatchMessage by arg1 7 and arg2 16 and fills the indicator
     * values.
     */
    public void queryAccountInfo() {
        TradeBaseBean tradeBaseBean = new TradeBaseBean();
        tradeBaseBean.zjzh = app.qqAccountInfo.mBasicInfo.ZJZH;
        tradeBaseBean.tradePwd = app.qqAccountInfo.mBasicInfo.PassWord;
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            app.mTradeqqNet.sendTradeQuery7(tradeBaseBean);
        }
    }

    public void queryPositionsIfEnabled() {
        // The same config flag also gates updateFloatProfit, so positions are neither queried nor
        // summed when it is off.
        if (app.mConfigInfo.isChiCangFloatProfitAllowed()) {
            queryStockHoldings();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.line_manage) {
            // The flag is set before starting the screen, so the onPause that follows does not
            // call unInitHq.
            isJumpToQQPage = true;
            startActivity(new Intent(getActivity(), MoneyInfoActivity.class));
        } else if (viewId == R.id.tv_login) {
            requestTokenAndOpen(0);
        }
    }

    @Override
    public void onEvent(MultiEvent messageEvent) {
        super.onEvent(messageEvent);
        // Event code 4 re-runs the whole login-change path: views, polling and queries.
        if (messageEvent.getCode() == 4) {
            onTradeLoginChanged();
        }
    }

    /**
     * When shown again, this re-registers events, redraws the login views and restarts polling,
     * but unlike onResume it sends no 218 or 226 query. When hidden, polling stops and events are
     * unregistered.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerEventBus();
            updateLoginViews();
            startPollingIfLoggedIn();
        } else {
            RxTimer.cancelIntervalTimer();
            unregisterEventBus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterEventBus();
        // Clearing both flags makes dispatchMessage and requestHoldingDetail ignore late 252 and
        // 226 traffic until onResume sets them again.
        isQueryHolderPosition = false;
        isQueryOrders = false;
        // The early return skips every step below it, including the timer cancel.
        if (app.mTradeqqNet == null) {
            return;
        }
        app.mTradeqqNet.setHandler((Handler) null);
        updateLoginVisibility(app.isTradeLogin);
        // When openFlavor is 75 and isSdk is set, quote data is released here unless a sub-screen
        // was just opened from this screen.
        if (app.openFlavor == 75 && app.isSdk) {
            L.i("isJumpToQQPage", "===============" + isJumpToQQPage);
            if (!isJumpToQQPage) {
                L.i("isJumpToQQPage", "===============关闭页面" + isJumpToQQPage);
                QLOptionsSDK.getInstance().unInitHq();
            }
        }
        isJumpToQQPage = false;
        RxTimer.cancelIntervalTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both query flags are re-armed before onTradeLoginChanged, so the queries it sends, and
        // their replies, are handled.
        isQueryHolderPosition = true;
        isQueryOrders = true;
        if (!isHidden()) {
            registerEventBus();
            onTradeLoginChanged();
            // When logged out, a token is requested with false as its second argument. The button
            // path passes true. An empty token here shows nothing, whereas requestTokenAndOpen
            // shows a failure dialog.
            if (!app.isTradeLogin) {
                QLOptionsSDK.getInstance().getToken(getContext(), false, new GetTokenCallBack() {
                    @Override
                    public void tokenCallBack(String token) {
                        QLOptionsSDK.getInstance().setTokenValue(token);
                        if (!StringUtils.isEmpty(token)) {
                            showLoginPending();
                            QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(context, new QLOptionsSDK.QqTradeLoginListener() {
                                @Override
                                public void onQqLoginSuccess() {
                                    onTradeLoginChanged();
                                    // The background thread waits 200 ms and then marks the views
                                    // logged in. The call sits in finally, so it also runs if the
                                    // sleep is interrupted, and updateLoginVisibility moves the
                                    // work onto the UI thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                Thread.sleep(200);
                                            } catch (InterruptedException e) {
                                                L.e(e.getMessage());
                                                Thread.currentThread().interrupt(); // restore interrupted status
                                            } finally {
                                                updateLoginVisibility(true);
                                            }
                                        }
                                    }.start();
                                }

                                @Override
                                public void onQqLoginFail(String text) {
                                    // On failure the message is shown and the views return to the
                                    // logged-out state, which clears the pending indicator set by
                                    // showLoginPending.
                                    showMessageDialog("登录期权交易失败:" + text);
                                    updateLoginVisibility(false);
                                }
                            });
                        }
                    }
                });
            }
        }
    }
    //首页打开下级页面
    private void requestTokenAndOpen(int id) {
        // Requests a token, logs in, and on success opens the page for id. The id is not a pageId:
        // for example, a 撤单 tap made while logged out passes 4, which leads to
        // openFunctionWithHq(2), the cancel screen. Only id 0 refreshes this screen's own views
        // and queries.
        QLOptionsSDK.getInstance().getToken(getContext(), true, new GetTokenCallBack() {
            @Override
            public void tokenCallBack(String token) {
                QLOptionsSDK.getInstance().setTokenValue(token);
                if (!StringUtils.isEmpty(token)) {
                    showLoginPending();
                    QLOptionsSDK.getInstance().initQQtradeLoginForHuarong(context, new QLOptionsSDK.QqTradeLoginListener() {
                        @Override
                        public void onQqLoginSuccess() {
                            if(id == 0){//首页登陆
                                onTradeLoginChanged();
                            }else if(id == 1){//策略交易
                                openFunctionWithHq(13);
                            }else if(id == 2){//合并行权
                                openFunctionWithHq(11);
                            }else if(id == 3){//下单
                                openFunctionWithHq(1);
                            }else if(id == 4){//撤单
                                openFunctionWithHq(2);
                            }else if(id == 5){//查询
                                openFunctionWithHq(3);
                            }else if(id == 6){//持仓
                                openFunctionWithHq(4);
                            }else if(id == 7){//行权
                                openFunctionWithHq(5);
                            }else if(id == 8){//锁定
                                openFunctionWithHq(6);
                            }else if(id == 9){//资金转账
                                openFunctionWithHq(7);
                            }else if(id == 10){//组合申报
                                openFunctionWithHq(10);
                            }
                            new Thread() {
                        @Override
                            public void run() {
                            super.run();
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                L.e(e.getMessage());
                                Thread.currentThread().interrupt(); // restore interrupted status
                            } finally {
                                updateLoginVisibility(true);
                            }
                                 }
                                 }.start();
                        }
                        @Override
                        public void onQqLoginFail(String text) {
                            showMessageDialog("登录期权交易失败:" + text);
                            updateLoginVisibility(false);
                        }
                    });
                } else {
                    // An empty token ends the flow with a dialog, and no login is attempted.
                    showMessageDialog("登录期权交易失败:" + "无token值");
                }
            }
        });
    }

    /**
     * True while a quote-data initialization started by openFunctionWithHq is in progress. It
     * stops a second tap from starting another one.
     */
    boolean isGlzjStart = false;

    /**
     * When openFlavor is 75, isSdk is set and connection 2 is down, the first tap shows progress
     * and initializes quote data, then opens the page once that succeeds. A tap made during that
     * wait opens nothing and schedules a reset of isGlzjStart after 2000 ms. In every other case
     * the page opens at once.
     */
    final void openFunctionWithHq(int pageId) {
        if (app.openFlavor == 75 && app.isSdk) {
            if (!NettyManager.getInstance().isConnected(2)) {
                //行情连接状态展示提示dialog
                if (!isGlzjStart) {
                    isGlzjStart = true;
                    L.d("正在初始化数据,请稍等...");
                    showProgress("正在初始化数据,请稍等...");
                    QLOptionsSDK.getInstance().initHqData(new QLOptionsSDK.HqIsLoginListener() {
                        @Override
                        public void onHqLoginSuccess() {
                            ThreadPoolManager.getInstance().execute(new Runnable() {
                                @Override
                                public void run() {
                                    // The wait, 1000 ms for page 0 and 500 ms otherwise, runs on a
                                    // pool thread after the quote login callback. The flag reset,
                                    // progress dismissal and openFunction all happen from that
                                    // thread.
                                    if (pageId == 0) {
                                        SystemClock.sleep(1000);
                                    } else {
                                        SystemClock.sleep(500);
                                    }
                                    isGlzjStart = false;
                                    dismissProgress();
                                    openFunction(pageId);
                                }
                            });
                        }

                        @Override
                        public void onHqLoginFail(String text) {
                            // On failure the flag is cleared so the next tap can retry, and no
                            // page opens.
                            showToast("行情初始化数据失败");
                            isGlzjStart = false;
                            dismissProgress();
                        }
                    });
                } else {
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            SystemClock.sleep(2000);
                            isGlzjStart = false;
                        }
                    });
                }
            } else {
                openFunction(pageId);
            }
        } else {
            openFunction(pageId);
        }
    }

    final void openFunction(int pageId) {
        // The flag is set for every pageId, even one outside 0 to 13 that opens nothing.
        isJumpToQQPage = true;
        //0  行情  1 下单  2 撤单  3 查询  4 持仓  5 行权  6 锁定  7 转账  8重要通知  9波动指数  10 组合申报  11合并行权  12合约筛选
        if (pageId == 0) {
            Postcard build = ARouter.getInstance().build("/hq/activity/QQBDActivity");
            build.withBoolean("isFromHuaRongTradePage", true);
            build.navigation();
        } else if (pageId == 1) {
            final Intent intent;
            // The order screen is OrderActivity wrapped by HqUtil when isNewHq is set, and
            // otherwise SubMainActivity with sub_index 4.
            if (QlMobileApp.getInstance().mConfigInfo.isNewHq()) {
                intent = HqUtil.getIntent(new Intent(getActivity(), OrderActivity.class));
            } else {
                intent = new Intent(getActivity(), SubMainActivity.class);
                intent.putExtra("sub_index", 4);
            }
            // Before the order screen starts, a ZxStockInfo with market 18 is saved as JSON under
            // "hyinfo". showPositionList uses the same 18 for positions whose tradeMarket is 1.
            ZxStockInfo zxStockInfo = new ZxStockInfo();
            zxStockInfo.market = 18;
            SPUtils.getInstance(context).putString("hyinfo", new Gson().toJson(zxStockInfo));
            startActivity(intent);
        } else if (pageId == 2) {
            startActivity(new Intent(getActivity(), OptionsCancelActivity.class));
        } else if (pageId == 3) {
            startActivity(new Intent(getActivity(), OptionsQueryActivity.class));
        }else if (pageId == 4) {
            startActivity(new Intent(getActivity(), OptionsOpenActivity.class));
        }else if (pageId == 5) {
            startActivity(new Intent(getActivity(), ExerciseActivity.class));
        }else if (pageId == 6) {
            startActivity(new Intent(getActivity(), LockUnlockActivity.class));
        }else if (pageId == 7) {
            startBankTransfer();
        }else if (pageId == 8) {
            Intent intent = new Intent(getActivity(), ImportantNoticeActivity.class);
            intent.putExtra("isFromHuaRongTradePage", true);
            startActivity(intent);
        }else if (pageId == 9) {
            Postcard build = ARouter.getInstance().build("/hq/activity/BDZSActivity");
            build.withBoolean("isFromHuaRongTradePage", true);
            build.navigation();
        }else if (pageId == 10) {
            startActivity(new Intent(getActivity(), GroupDepositActivity.class));
        }else if (pageId == 11) {
            startActivity(new Intent(getActivity(), HeBinExerciseActivity.class));
        }else if (pageId == 12) {
            Postcard build = ARouter.getInstance().build("/hq/activity/HybjActivity");
            build.withBoolean("isFromHuaRongTradePage", true);
            build.navigation();
        }else if (pageId == 13) {
            startActivity(new Intent(getActivity(), QLPolicySelectActivity.class));
        }
    }

    /**
     * 弹出实时风险度提示
     */
    private void checkRiskDegree(String degree) {
        //实时风险度
        if (TextUtils.isEmpty(degree)) {
            return;
        }
        // The degree is turned into a percentage: "85%" has its last character dropped, giving 85,
        // while "0.85" or "1.2" is multiplied by 100, giving 85 or 120. A text that does not parse
        // makes Float.parseFloat throw from here.
        float rf = 0;
        // The stored date defaults to today, so with nothing stored the same-day branch below is
        // taken. getCurDate's text must parse as an int both for this default and for the
        // comparison.
        String strDate = SPUtils.getInstance(context).getInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate())) + "";
        boolean isTip = SPUtils.getInstance(context).getBoolean("ssfxd_tip");
        if (!TextUtils.isEmpty(degree)) {
            rf = degree.contains("%") ? Float.parseFloat(degree.substring(0, degree.length() - 1)) : (Float.parseFloat(degree) * 100);
            L.i(TAG, "实时风险度===" + rf);
        }
        // On a day that differs from the stored date, a degree above 100 shows the warning and
        // stores today. For example, yesterday's date with 120 shows it. A reply later the same
        // day goes to the branch below, which shows it again only if ssfxd_tip is still false and
        // then sets it.
        if (Integer.parseInt(strDate) != Integer.parseInt(DateUtils.getCurDate())) {
            if (rf > 100) {
                //首次超过100弹出框
                showMessageDialog("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }
        } else {
            if (!isTip && rf > 100) {
                //第一次风险度超过100%
                showMessageDialog("您的实时风险度已经超过100%,将会有强制平仓风险!请及时平仓或者增加保证金!");
                SPUtils.getInstance(context).putBoolean("ssfxd_tip", true);
                SPUtils.getInstance(context).putInt("ssfxd_tip_date", Integer.parseInt(DateUtils.getCurDate()));
            }
        }
    }

    /**
     * 页面切换监听
     */
    private class MyPagerListener implements ViewPager.OnPageChangeListener {
        /**
         * Same list instance as dotLst, so the dots added by setBtnInfo are the ones updated here.
         */
        private List<ImageView> dots;

        private MyPagerListener(List<ImageView> dots) {
            this.dots = dots;
        }

        @Override
        public void onPageScrollStateChanged(int position) {

        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Exactly one dot uses the selected drawable: the one at the selected page index.
            for (int i = 0; i < this.dots.size(); i++) {
                if (i == position) {
                    ((ImageView) this.dots.get(position)).setImageResource(R.drawable.dot_select);
                } else {
                    ((ImageView) this.dots.get(i)).setImageResource(R.drawable.dot_normal);
                }
            }
        }
    }

    /**
     * 菜单点击的item
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Page index of the grid this listener belongs to. The onItemClick parameter of the same
         * name is the position inside that page.
         */
        private final int position;

        public MyOnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                // Offset of the page plus the position in the page. For example, page 1 item 2
                // gives 8 + 2 = 10 in imgInfos. The catch below logs an index that is out of
                // range.
                int index = this.position * pageSize + position;
                ImgInfo imgInfo = imgInfos.get(index);
                // Labels must match exactly. "行情" opens without a login check. The other labels
                // open directly when logged in and otherwise go through requestTokenAndOpen with
                // its own id scheme. Any other label does nothing.
                if (TextUtils.equals(imgInfo.label, "行情")) {
                    openFunctionWithHq(0);
                } else if (TextUtils.equals(imgInfo.label, "下单")) {
                    if (app.isTradeLogin) {
                        openFunctionWithHq(1);
                    } else {
                        requestTokenAndOpen(3);
                    }
                } else if (TextUtils.equals(imgInfo.label, "撤单")) {
                    if (app.isTradeLogin) {
                        openFunctionWithHq(2);
                    } else {
                        requestTokenAndOpen(4);
                    }
                } else if (TextUtils.equals(imgInfo.label, "查询")) {
                    if (app.isTradeLogin) {
                        openFunctionWithHq(3);
                    } else {
                        requestTokenAndOpen(5);
                    }
                } else if (TextUtils.equals(imgInfo.label, "持仓")) {
                    if (app.isTradeLogin) {
                        openFunctionWithHq(4);
                    } else {
                        requestTokenAndOpen(6);
                    }
                } else if (TextUtils.equals(imgInfo.label, "行权")) {
                    if (app.isTradeLogin) {
                        openFunctionWithHq(5);
                    } else {
                        requestTokenAndOpen(7);
                    }

                } else if (TextUtils.equals(imgInfo.label, "锁定")) {
                    if (app.isTradeLogin) {
                        openFunctionWithHq(6);
                    } else {
                        requestTokenAndOpen(8);
                    }
                } else if (TextUtils.equals(imgInfo.label, "转账")) {
                    if (app.isTradeLogin) {
                        openFunctionWithHq(7);
                    } else {
                        requestTokenAndOpen(9);
                    }
                }
            } catch (Exception e) {
                L.e(TAG, e.toString());
            }
        }
    }

    /**
     * 菜单适配并布局的适配器
     */
    private class MyPagerAdapter extends PagerAdapter {
        /**
         * Pages are the prebuilt viewLst views. Each view is also its own key, so isViewFromObject
         * is an identity check.
         */
        private List<View> views;

        @Override
        public int getCount() {
            return this.views.size();
        }

        private MyPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView((View) this.views.get(position));
            return this.views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed by position from the same list, so the page views are reused
            // rather than rebuilt.
            container.removeView((View) this.views.get(position));
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    /**
     * @desp: 功能处理
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent responseEvent) {
        // Runs on the main thread under the Subscribe mode, and only events that carry a Message
        // are forwarded.
        if (responseEvent.getMessage() != null) {
            dispatchMessage(responseEvent.getMessage());
        }
    }

    @Override
    public void dispatchMessage(Message msg) {
        L.i(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        // Every reply is dropped while the fragment is hidden, including a 252 reply that would
        // continue the detail chain.
        if (isHidden()) {
            return;
        }
        switch (msg.what) {
            case 100:
                // Reply to query 7: fields are read by indexKeys to fill the indicator values.
                if (msg.arg1 == 7 && msg.arg2 == 16) {
                    updateIndexValues((MDBFNew) msg.obj);
                } else if (218 == msg.arg1) {
                    if (msg.obj instanceof MDBF) {
                        showPositionList((MDBF) msg.obj);
                    }
                } else if (252 == msg.arg1) {
                    //期权持仓查询
                    if (msg.obj instanceof MDBF && isQueryHolderPosition) {
                        // Chain trace for 3 positions: the 218 reply sets sumInstance to 3 and
                        // requests index 2. Reply one lowers it to 2 and requests index 1. Reply
                        // two lowers it to 1 and requests index 0. Reply three lowers it to 0,
                        // requests nothing, and stores the lists.
                        sumInstance--;
                        MDBF modelBF = (MDBF) msg.obj;
                        OptionInfo optionInfo = new OptionInfo();
                        optionInfo.hydm = modelBF.getString(20); //合约代码
                        optionInfo.zqdm = modelBF.getString(28); //证券代码
                        optionInfo.zqmc = modelBF.getString(29); //证券名称
                        // An empty field 27 gives an exercise value of 0 instead of failing to
                        // parse.
                        if (TextUtils.isEmpty(modelBF.getString(27))) {
                            optionInfo.xqj = 0;
                        } else {
                            optionInfo.xqj = Double.parseDouble(modelBF.getString(27));
                        }
                        optionInfo.market = modelBF.getInt(7);
                        // type is 0 when field 23 is "C" and 1 for any other value.
                        optionInfo.type = "C".equals(modelBF.getString(23)) ? 0 : 1;
                        optionLst.add(optionInfo);
                        int i = sumInstance - 1;
                        L.i(optionInfo + " index:" + i);
                        if (i > -1) {
                            PositionInfo pinfo = positionInfos.get(i);
                            requestHoldingDetail(pinfo.tradeMarket, pinfo.hydm, pinfo.gdzh);
                        }
                        // On the last reply, the flag is cleared so further 252 replies are
                        // ignored until onResume. Both lists are then written to SqliteOperation
                        // before the reminder items are read back.
                        if (sumInstance == 0) {
                            isQueryHolderPosition = false;
                            sqliteOperation.setOptionList(optionLst);
                            sqliteOperation.setPositionList(positionInfos);
                            List<ItemInfo> infoLst = sqliteOperation.getMyReminderItems(app.isTradeLogin);
                            onOptionListLoaded(infoLst);
                        }
                    }
                } else if (226 == msg.arg1) {
                    //委托查询
                    if (msg.obj instanceof MDBF && isQueryOrders) {
                        // Cleared before processing, so only the first 226 reply after onResume or
                        // a login change is handled.
                        isQueryOrders = false;
                        MDBF modelBF = (MDBF) msg.obj;
                        List<OrderQueryInfo> orderQueryInfos = new ArrayList<>();
                        int orderNum = modelBF.getRecordCount();
                        for (int i = 0; i < orderNum; i++) {
                            modelBF.seek(i);
                            OrderQueryInfo info = new OrderQueryInfo();
                            info.hydm = modelBF.getString(20);
                            info.hyType = modelBF.getString(23);
                            info.cjDate = modelBF.getString(53);
                            orderQueryInfos.add(info);
                        }
                        sqliteOperation.setOrderQueryList(orderQueryInfos);
                        List<ItemInfo> infoLst = sqliteOperation.getMyReminderItems(app.isTradeLogin);
                        onOptionListLoaded(infoLst);
                        // Returning here has the same effect as the break below, since nothing
                        // follows the switch.
                        return;
                    }
                } else if (108 == msg.arg2 && msg.arg1 == 152) {//请求获取token返回
                    // Reply 152 with arg2 108 carries a token in field 1865. It is wrapped in JSON
                    // with the account code, encrypted with AesUtil, paired with an MD5 of the
                    // ciphertext, and passed to SdxWebViewActivity with the risk-evaluation URL
                    // from config.
                    MDBFNew mdbfNew = (MDBFNew) msg.obj;
                    String token = mdbfNew.getString(1865);
                    JSONObject object = new JSONObject();
                    try {
                        object.put("accessToken", token);
                        object.put("acctCode", app.qqAccountInfo.mBasicInfo.ZJZH);
                        String encryptToken = AesUtil.encrypt(object.toString());
                        String validateToken = MD5Util.toMD5(encryptToken);
                        String TOKEN_VALUE = String.format(Locale.getDefault(), "ENCRYTP_TOKEN=%s&VALIDATE_TOKEN=%s", encryptToken, validateToken);
                        Intent intent = new Intent(getActivity(), SdxWebViewActivity.class);
                        intent.putExtra("from_where", "from_qq");
                        intent.putExtra("title", getString(R.string.txt_rise_check));
                        intent.putExtra("TOKEN_VALUE", TOKEN_VALUE);
                        intent.putExtra("ini_url", app.mConfigInfo.getOptionRiskEvaluation());
                        startActivity(intent);
                    } catch (Exception e1) {
                        L.e(e1.getMessage());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void updateLoginVisibility(boolean visible) {
        try {
            // Posting to the UI thread lets Timer and worker threads call this. When the fragment
            // is detached, getActivity() is null and the exception is caught and logged.
            getActivity().runOnUiThread(() -> {
                if (visible) {
                    lineManage.setVisibility(View.VISIBLE);
                    lineLogin.setVisibility(View.INVISIBLE);
                    reloginLayout.setVisibility(View.INVISIBLE);
                } else {
                    lineManage.setVisibility(View.INVISIBLE);
                    lineLogin.setVisibility(View.INVISIBLE);
                    reloginLayout.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Rebuilds positionInfos from a 218 reply and sums the floating profit of positions with a
     * quantity above 0. It then requests details for the last position, which starts the 252
     * chain. With no records it redraws the indicators from the cached texts instead.
     */
    private void showPositionList(MDBF modelBF) {
        L.d(TAG, "开始加载持仓列表");
        if (getActivity() == null) {
            return;
        }
        List<StockInfo> infos = new ArrayList<>();
        positionInfos.clear();
        int recordCount = modelBF.getRecordCount();
        L.i(TAG, "recNum:" + recordCount);
        // sumInstance and optionLst are reset only while queries are enabled, so a reply arriving
        // after onPause does not restart the chain count.
        if (isQueryHolderPosition) {
            sumInstance = recordCount;
            optionLst.clear();
        }
        if (recordCount != 0) {
            double sum = 0.0;
            for (int i = 0; i < recordCount; i++) {
                modelBF.seek(i);
                PositionInfo info = new PositionInfo();
                info.type = modelBF.getInt(26);
                info.tradeMarket = modelBF.getInt(7);
                info.kysl = modelBF.getString(31); //可用数量
                info.hydm = modelBF.getString(20);//合约代码
                info.typeName = modelBF.getString(27);//证券名称
                info.num = modelBF.getString(34);//持仓量
                info.hyType = modelBF.getString(23);//合约类别 C代表认购期权，P代表认沽期权。
                info.xj = modelBF.getString(41);//现价
                info.ccjj = modelBF.getString(48);//持仓均价
                String value = modelBF.getString(32);//浮动盈亏
                // A quantity that does not parse stays 0, so that position is skipped in the
                // profit sum but still listed.
                int num = 0;
                try {
                    num = Integer.valueOf(info.num);
                } catch (Exception e) {

                }
                if (num > 0) {
                    sum = accumulateProfit(sum, value);
                }
                L.i("isne", "" + value);
                positionInfos.add(info);
                StockInfo stockInfo = new StockInfo();
                stockInfo.zqdm = info.hydm;
                // tradeMarket 1 maps to market 18, and any other value maps to 19.
                int market = info.tradeMarket == 1 ? 18 : 19;
                stockInfo.market = (byte) market;
                infos.add(stockInfo);
            }
            // The sum covers only positive-quantity rows. For example, rows with profit "12.5" and
            // "-3" give 9.5.
            updateFloatProfit(sum);
            SqliteOperation.getInstance(getActivity()).setPositionList(positionInfos);
            List<Integer> marketIds = new ArrayList<>();
            marketIds.add(0x13);
            app.mHqNet.setHandler(mainHandler);
        } else {
            // The loop stops at the shorter of the two text lists. The value of a "浮动盈亏" label is
            // blue when empty or containing "-", and red otherwise.
            int i = 0;
            for (TextView tvName : indexNames) {
                if (i >= indexNameTexts.size() || i >= indexValueTexts.size()) {
                    break;
                }
                if (indexNameTexts.get(i).contains("浮动盈亏")) {
                    int color = TextUtils.isEmpty(indexValueTexts.get(i)) || indexValueTexts.get(i).contains("-") ? getResources().getColor(R.color.text_blue) : getResources().getColor(R.color.text_red);
                    indexValues.get(i).setTextColor(color);
                }
                indexNames.get(i).setText(indexNameTexts.get(i));
                indexValues.get(i).setText(indexValueTexts.get(i));
                i++;
            }
        }
        // Runs only when every record was added. The chain starts from the last index, matching
        // how the 252 handler counts sumInstance down.
        if (positionInfos != null && recordCount > 0 && positionInfos.size() == recordCount) {
            //请求持仓明细
            PositionInfo pinfo = positionInfos.get(recordCount - 1);
            requestHoldingDetail(pinfo.tradeMarket, pinfo.hydm, pinfo.gdzh);
        }
    }

    private void updateIndexValues(MDBFNew mdbfNew) {
        if (getActivity() == null) {
            return;
        }
        indexValueTexts.clear();
        // checkRiskDegree runs before the values are drawn. When no risk label was configured,
        // indexKey is 0 and field 0 is checked.
        checkRiskDegree(mdbfNew.getString(indexKey));
        int i = 0;
        for (Integer key : indexKeys) {
            String value = mdbfNew.getString(key);
            L.i(TAG, "key:" + key);
            // indexNameTexts and indexKeys are filled in the same loop in setBtnInfo, so they have
            // the same length.
            String name = indexNameTexts.get(i);
            // Empty fields show as "- - -". indexValueTexts keeps the shown text so the no-position
            // path in showPositionList can redraw it.
            value = TextUtils.isEmpty(value) ? "- - -" : value;
            indexValueTexts.add(value);
            // Values past the sixth are cached in indexValueTexts but not drawn.
            if (i < indexValues.size()) {
                indexValues.get(i).setText(value);
            }
            i++;
        }
    }

    /**
     * 更新浮动盈亏
     */
    public void updateFloatProfit(double sum) {
        // Only slot 1 is written, and only while the config allows floating profit.
        if (!app.mConfigInfo.isChiCangFloatProfitAllowed()) {
            return;
        }
        try {
            // "#.00" always keeps two decimals and drops a leading zero: 1234.5 gives "1234.50",
            // 0.5 gives ".50", and -3 gives "-3.00".
            DecimalFormat df = new DecimalFormat("#.00");
            String floatPrice = df.format(sum);
            // Colour is red above 0 and blue for 0 or below, and is applied only when label 1 is
            // the "浮动盈亏" one.
            if (indexNameTexts.get(1).contains("浮动盈亏")) {
                int color = sum > 0 ? getResources().getColor(R.color.text_red) : getResources().getColor(R.color.text_blue);
                indexValues.get(1).setTextColor(color);
                indexValues.get(1).setText(floatPrice);
            }
            // The cache is updated whatever label 1 is. This set needs indexValueTexts to hold at
            // least two entries, which happens only after an account reply has been drawn.
            // Otherwise the exception is caught and logged after the view has already changed.
            indexValueTexts.set(1, floatPrice);
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * 累加浮动盈亏
     */
    private double accumulateProfit(double sum, String value) {
        // An empty value leaves the sum unchanged.
        if (TextUtils.isEmpty(value)) {
            return sum;
        }
        double profit = 0.0;
        // A value with "-" is parsed from the text after the first "-" and then negated. For
        // example, "-12.5" splits into "" and "12.5", giving -12.5. If that part does not parse,
        // profit stays 0 and the sum is unchanged.
        if (value.contains("-")) {
            try {
                String[] values = value.split("-");
                profit = Double.parseDouble(values[1]);
            } catch (Exception e) {
                L.e(e.getMessage());
            }
            profit = -profit;
        } else {
            try {
                // A value without "-" that does not parse returns the sum unchanged.
                profit = Double.parseDouble(value);
            } catch (Exception e) {
                L.e(e.getMessage());
                return sum;
            }
        }
        sum += profit;
        return sum;
    }

    private void requestHoldingDetail(int marketId, String stockCode, String gdzh) {
        // The gate stops detail requests from onPause until onResume and after the chain
        // completes.
        if (!isQueryHolderPosition) {
            return;
        }
        if (app == null) {
            return;
        }
        if (app.mTradeqqNet != null) {
            app.mTradeqqNet.setHandler(mainHandler);
            // Sends 252 with the account, market, contract code and gdzh. The reply continues the
            // chain in dispatchMessage.
            app.mTradeqqNet.sendRequest252(app.qqAccountInfo.mBasicInfo.ZJZH, marketId, stockCode, gdzh);
        }
    }

    private void onOptionListLoaded(List<ItemInfo> infoLst) {
    }

    /**
     * item处理
     */
    class MyOnClickListener implements View.OnClickListener {
        /**
         * Routes a row by substring of its display name, so a config name only needs to contain
         * the key text. 重要通知, 波动指数 and 合约筛选 open without a login check. 组合申报, 合并行权 and 策略交易 go
         * through requestTokenAndOpen with ids 10, 2 and 1 when logged out.
         */
        String str;

        public MyOnClickListener(String str) {
            this.str = str;
        }

        @Override
        public void onClick(View v) {
            if (str.contains("重要通知")) {
                openFunctionWithHq(8);
            } else if (str.contains("波动指数")) {
                openFunctionWithHq(9);
            } else if (str.contains("组合申报")) {
                if (app.isTradeLogin) {
                    openFunctionWithHq(10);
                } else {
                    requestTokenAndOpen(10);
                }
            } else if (str.contains("合并行权")) {
                if (app.isTradeLogin) {
                    openFunctionWithHq(11);
                } else {
                    requestTokenAndOpen(2);
                }
            } else if (str.contains("合约筛选")) {
                openFunctionWithHq(12);
            } else if (str.contains("策略交易")) {
                if (app.isTradeLogin) {
                    openFunctionWithHq(13);
                } else {
                    requestTokenAndOpen(1);
                }
            } else if (str.contains("委托设置")) {
                // "委托设置" is tested before the plain "设置" branch, because any name containing it
                // also contains "设置" and would otherwise open SettingActivity.
                isJumpToQQPage = true;
                startActivity(new Intent(getActivity(), EntrustSetActivity.class));
            } else if (str.contains("设置")) {
                isJumpToQQPage = true;
                startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        }
    }
}
