/*
 * Holds one shared object that caches account and market lists set by callers, writes Notice rows
 * through LitePal, and builds grouped reminder lists for display. setTypeList and addStockList
 * fill locked buffers and raise volatile ready flags. A NoticeThread started by startNoticeThread
 * polls those flags and turns each batch into Notice rows. getReminderItems and getMyReminderItems
 * then query those rows, together with the in-memory lists, to build sections whose header is
 * dropped when empty and whose lines are deduplicated by text. stop and stopAndNotify end the
 * polling loop, and the latter also makes the thread send message 1000 to the handler.
 */
package com.sellalia.common.constant;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;

import cn.seldato.skin.manager.util.StringUtils;

import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.GroupPositionInfo;
import com.sellalia.common.bean.ItemInfo;
import com.sellalia.common.bean.Notice;
import com.sellalia.common.bean.OptionInfo;
import com.sellalia.common.bean.OrderQueryInfo;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.manager.StockDictManager;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.litepal.crud.DataSupport;
import org.reactivestreams.Publisher;

/**
 * @see 类作用说明 数据库查询
 */
public class SqliteOperation {
    private static final String TAG = "SqliteOperation";

    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static SqliteOperation instance = null;

    /**
     * Refreshed from DateUtils.getCurDate before each save or reminder build. Its first six
     * characters serve as a month key, and characters 4 to 6 are appended to expiry labels.
     */
    private String curDate;

    /**
     * Output buffer shared by both reminder builders: each one clears it, refills it and returns
     * this same object, so an earlier result changes on the next call.
     */
    private final ArrayList<ItemInfo> itemList = new ArrayList<>();
    /**
     * Per-section counter, reset before each section. If it is still zero when the section ends,
     * the section's header is removed.
     */
    private int count = 0;

    /**
     * Latest records from setTypeList. Guarded by its own monitor because the notice thread and
     * getReminderItems also read it.
     */
    private final List<TypeTmenu> typeList = new ArrayList<>();
    /**
     * Collects pages from addStockList until the final page arrives. The notice thread saves and
     * empties it while holding its monitor.
     */
    private final List<StockInfo> stockList = new ArrayList<>();
    private final List<OptionInfo> optionList = new ArrayList<>();
    /**
     * Records matched against cq notices by name or by bdCode. The data value of a match becomes
     * the notice's cqData.
     */
    List<QuanXiInfo> quanXiList = new ArrayList<>();

    /**
     * Raised by setTypeList and by addStockList on its final page, and cleared by the matching
     * save. Both flags are volatile so the polling thread sees writes made by other threads.
     */
    private volatile boolean typeDataReady = false;
    private volatile boolean stockDataReady = false;

    /**
     * Loop condition of NoticeThread. startNoticeThread sets it, and stop and stopAndNotify clear
     * it.
     */
    private volatile boolean running = true;
    /**
     * Read once when the loop ends, to decide whether to message the handler. Only stopAndNotify
     * sets it.
     */
    private boolean notifyOnStop = false;

    /**
     * Account snapshots that are replaced wholesale by their setters, emptied by clearData and
     * read by getMyReminderItems.
     */
    private final List<PositionInfo> positionList = new ArrayList<>();
    private final List<OrderQueryInfo> orderQueryList = new ArrayList<>();
    private final List<GroupPositionInfo> groupPositionList = new ArrayList<>();

    /**
     * Keyed by zqdm, so a code seen twice keeps its last StockInfo. Its full contents, not just
     * the latest list, become notices in saveImportantNotices.
     */
    private final ConcurrentHashMap<String, StockInfo> stockMap = new ConcurrentHashMap<>();

    /**
     * 绘制界面的Handler消息
     */
    private Handler handler;
    /**
     * 上下文
     */
    private Context context;

    /**
     * The stored context comes from QlMobileApp, not from the argument.
     */
    private SqliteOperation(Context context) {
        this.context = QlMobileApp.getInstance().getContext();
    }

    /**
     * Copies the elements, so later changes to the caller's list are not seen here.
     */
    public void setQuanXiList(List<QuanXiInfo> quanXiList) {
        this.quanXiList.clear();
        this.quanXiList.addAll(quanXiList);
    }

    /**
     * Deletes every Notice row with xq = 1 before anything else. A null or empty list therefore
     * just clears those rows, and otherwise one row is written per TypeTmenu with xq set to 1.
     */
    @SuppressLint("CheckResult")
    public void saveTypeNotices(List<TypeTmenu> tmenus) {
        try {
            DataSupport.deleteAll(Notice.class, "xq = ?", "1");
            if (tmenus == null || tmenus.isEmpty()) {
                return;
            }
            curDate = DateUtils.getCurDate();
            L.i("deleteAll-------------->" + "删除26的数据" + DataSupport.count(Notice.class));
            // For each menu, the first dateList entry whose text contains this month key becomes
            // the notice data. If no entry contains it, data stays unset.
            final String month = curDate.substring(0, 6);
            Flowable<Notice> flowableDb = Flowable.fromIterable(tmenus)
                    .flatMap(new Function<TypeTmenu, Publisher<Notice>>() {
                        @Override
                        public Publisher<Notice> apply(TypeTmenu tmenu) {
                            Notice notice = new Notice();
                            notice.setName(tmenu.name);
                            notice.setCode(tmenu.code);
                            notice.setNoterday(tmenu.noterday);
                            notice.setYesterday(tmenu.yesterday);
                            Iterator<Integer> iterator = tmenu.dateList.iterator();
                            while (iterator.hasNext()) {
                                String data = iterator.next() + "";
                                if (data.contains(month)) {
                                    notice.setData(data);
                                    break;
                                }
                            }
                            notice.setXq(1);
                            return Flowable.just(notice);
                        }
                    });
            // Both schedulers are trampoline, so subscribe runs the whole pipeline on the calling
            // thread. All saves therefore finish before the flag below is cleared, and a stream
            // error is only logged.
            flowableDb.subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.trampoline())
                    .subscribe((Consumer<Notice>) Notice::save,
                            (Consumer<Throwable>) throwable -> L.eAlways(TAG, throwable.getMessage()));
            // Cleared after the saves so the thread does not save the same list again. An
            // exception thrown before this line leaves the flag set, so the next poll calls this
            // method again.
            typeDataReady = false;
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Like the other setters here, copies the elements into the owned list so the caller may
     * change its own list afterwards.
     */
    public void setGroupPositionList(List<GroupPositionInfo> gpList) {
        groupPositionList.clear();
        groupPositionList.addAll(gpList);
    }

    public void setOrderQueryList(List<OrderQueryInfo> orderQueryList) {
        this.orderQueryList.clear();
        this.orderQueryList.addAll(orderQueryList);
    }

    public void setPositionList(List<PositionInfo> positionList) {
        this.positionList.clear();
        this.positionList.addAll(positionList);
    }

    public void setOptionList(List<OptionInfo> optionList) {
        this.optionList.clear();
        this.optionList.addAll(optionList);
    }

    /**
     * The context argument matters only on the first call. Later calls return the existing object
     * whatever is passed.
     */
    public static SqliteOperation getInstance(Context context) {
        if (null == instance) {
            instance = new SqliteOperation(context);
        }
        return instance;
    }

    /**
     * Deletes all Notice rows, including the xq rows from saveTypeNotices, even when the input is
     * empty. It then writes one row per stockMap entry, carrying the xg, tp, dq and cq flags that
     * the reminder queries filter on.
     */
    @SuppressLint("CheckResult")
    public void saveImportantNotices(List<StockInfo> stockInfos) {
        try {
            DataSupport.deleteAll(Notice.class);
            if (stockInfos == null || stockInfos.isEmpty()) {
                return;
            }
            L.i(TAG, "重要通告29返回数据长度===============>" + stockInfos.size());
            L.i("deleteAll-------------->" + "删除不是26的数据" + DataSupport.count(Notice.class));
            // First pass fills stockMap, so duplicate codes collapse to one entry before any
            // notice is built.
            Flowable.fromIterable(stockInfos)
                    .subscribe((Consumer<StockInfo>) stockInfo -> {
                        stockMap.put(stockInfo.zqdm, stockInfo);
                    }, (Consumer<Throwable>) throwable -> L.eAlways(TAG, throwable.getMessage()));

            Flowable<Notice> flowableDb = Flowable.fromIterable(stockMap.values())
                    .flatMap(new Function<StockInfo, Publisher<Notice>>() {
                        @Override
                        public Publisher<Notice> apply(StockInfo stockInfo) {
                            Notice notice = new Notice();
                            notice.setName(stockInfo.zqmc_qq);
                            notice.setCode(stockInfo.zqdm);
                            notice.setXg(stockInfo.xg);
                            notice.setTp(stockInfo.tp);
                            notice.setDq(stockInfo.dq);
                            notice.setCq(stockInfo.cq);
                            // data holds dqDate as text. getMyReminderItems measures its 0 to 5
                            // day expiry window from this value.
                            notice.setData(String.valueOf(stockInfo.dqDate));
                            // 填充bdCode
                            fillBdCode(notice);
                            L.i(TAG, "zqdm:" + stockInfo.zqdm + ",zqmc_qq:" + stockInfo.zqmc_qq
                                    + ",xg:" + (int) stockInfo.xg + ",tp:" + (int) stockInfo.tp
                                    + ",dq:" + (int) stockInfo.dq + ",cq:" + (int) stockInfo.cq
                                    + ",bdCode:" + notice.getBdCode());
                            return Flowable.just(notice);
                        }
                    });

            // Runs on the calling thread for the same reason as in saveTypeNotices. Each Notice is
            // saved in turn, and a stream error is only logged.
            flowableDb.subscribeOn(Schedulers.trampoline())
                    .observeOn(Schedulers.trampoline())
                    .subscribe((Consumer<Notice>) Notice::save,
                            (Consumer<Throwable>) throwable -> L.eAlways(TAG, throwable.getMessage()));
            // Cleared after the saves. The notice thread then empties stockList as soon as this
            // method returns.
            stockDataReady = false;
            L.i("数据库存储的数据-------------->" + DataSupport.count(Notice.class));
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * Looks up the bdCode only when it is empty, searching StockDictManager by the notice code. An
     * unknown code leaves the field empty.
     */
    private void fillBdCode(Notice notice) {
        if (notice == null) return;
        final String hydm = notice.getCode();
        if (TextUtils.isEmpty(notice.getBdCode())) {
            // 需要把bdCode填充上去, 根据合约代码去寻找
            StockDictInfo stockDictInfo = StockDictManager.getInstance().findStockByCode(hydm);
            if (stockDictInfo != null) {
                notice.setBdCode(stockDictInfo.bdCode);
            }
        }
    }

    private boolean isVolatilityIndex(String name) {
        return name.contains("波指") || name.contains("溢指") || name.contains("偏指");
    }

    /**
     * Builds the public list in four sections: suspension from tp = 1 rows, exclusion adjustment
     * from cq = 1 rows joined to quanXiList, expiry from the cached typeList, and new listings
     * from xg = 1 rows. The filters list is shared across all sections, so identical text appears
     * only once.
     */
    public ArrayList<ItemInfo> getReminderItems() {
        final List<String> filters = new ArrayList<>();
        curDate = DateUtils.getCurDate();
        itemList.clear();
        // Without a context the resource strings cannot be formatted, so the already-cleared list
        // is returned empty.
        if (context == null)
            return itemList;

        List<Notice> tpTitles;
        ItemInfo head;

        /*-----停牌提醒-----*/
        tpTitles = DataSupport.where("tp = ? ", "1")
                .find(Notice.class);
        // The counter also rises for duplicates dropped by filters, so a header stays whenever at
        // least one row matched.
        count = 0;
        head = new ItemInfo(true, "停牌提醒:", true);
        itemList.add(head);
        for (Notice notice : tpTitles) {
            String str = String.format(context.getResources().getString(R.string.sqlite_all_tp),
                    notice.getName());
            if (!filters.contains(str)) {
                filters.add(str);
                itemList.add(new ItemInfo(false, str, notice.getName().contains("购")));
            }
            count++;
        }
        if (count == 0) {
            itemList.remove(head);
        }


        tpTitles = DataSupport.where("cq = ? ", "1")
                .find(Notice.class);
        count = 0;
        head = new ItemInfo(true, "除权调整:", true);
        itemList.add(head);
        for (Notice notice : tpTitles) {
            fillBdCode(notice);
            // Every matching record overwrites cqData, so the last match in quanXiList wins. A
            // record matches when the notice name contains its zqmc or the notice bdCode equals
            // its zqdm.
            for (QuanXiInfo quanXiInfo : quanXiList) {
                if ((!StringUtils.isEmpty(quanXiInfo.zqmc))
                        && (!StringUtils.isEmpty(notice.getName()))) {
                    if (notice.getName().trim().contains(quanXiInfo.zqmc.trim())
                    || TextUtils.equals(notice.getBdCode(), quanXiInfo.zqdm)) {
                        notice.setCqData(quanXiInfo.data + "");
                    }
                }
            }
            // 过滤掉指数, 以"波指", "溢指", "偏指"
            if (isVolatilityIndex(notice.getName())) {
                // 跳过这条记录
            } else {
                String str = String.format(context.getResources().getString(R.string.sqlite_all_cq),
                        notice.getName(), TextUtils.isEmpty(notice.getCqData()) ? "--" : notice.getCqData());
                if (!filters.contains(str)) {
                    filters.add(str);
                    itemList.add(new ItemInfo(false, str, notice.getName().contains("购")));
                }
                count++;
            }
        }
        if (count == 0) {
            itemList.remove(head);
        }

        /*-----到期提醒-----*/

        count = 0;
        head = new ItemInfo(true, "到期提醒:", true);
        itemList.add(head);
        String str;
        List<TypeTmenu> types;
        // Iterates over a copy taken under the lock, so setTypeList can replace the list during
        // the loop without disturbing it.
        synchronized (typeList) {
            types = new ArrayList<>(typeList);
        }
        for (TypeTmenu tmenu : types) {
            // Keeps menus whose daysBetween result against today is between 0 and 7 inclusive. The
            // label combines the name (or --- when empty), the code in parentheses and characters
            // 4 to 6 of curDate.
            if (DateUtils.daysBetween(String.valueOf(tmenu.date), curDate) <= 7
                    && DateUtils.daysBetween(String.valueOf(tmenu.date), curDate) >= 0) {
                str = String.format(context.getResources().getString(R.string.sqlite_all_dq),
                        (StringUtils.isEmpty(tmenu.name) ? "---" : tmenu.name.trim()) +
                                "(" + tmenu.code + ")" + (curDate.substring(4, 6)),
                        tmenu.date + "");
                if (!filters.contains(str)) {
                    filters.add(str);
                    itemList.add(new ItemInfo(false, str.trim(), false));
                }

                count++;
            }
        }

        if (count == 0) {
            itemList.remove(head);
        }

        /*-----新挂合约-----*/
        tpTitles = DataSupport.where("xg = ? ", "1")
                .find(Notice.class);
        count = 0;
        head = new ItemInfo(true, "新挂合约:", true);
        itemList.add(head);
        for (Notice notice : tpTitles) {
            // A NumberFormatException or missing resource skips only this notice, and the counter
            // is not raised for it.
            try {
                str = String.format(context.getResources().getString(R.string.sqlite_all_xg), notice.getName());
                if (!filters.contains(str)) {
                    filters.add(str);
                    // The flag is true only when the notice has data and its name contains 购.
                    itemList.add(new ItemInfo(false, str, !TextUtils.isEmpty(notice.getData()) && notice.getName().contains("购")));
                }
                count++;
            } catch (NumberFormatException e) {
                L.e(e.getMessage());
            } catch (Resources.NotFoundException e) {
                L.e(e.getMessage());
            }
        }
        if (count == 0) {
            itemList.remove(head);
        }

        return itemList;
    }

    /**
     * Sets running before starting so the new loop runs. Each call starts another thread.
     */
    public void startNoticeThread() {
        running = true;
        new NoticeThread().start();
    }

    /**
     * Saves each batch while holding the same list lock that setTypeList and addStockList take, so
     * a batch cannot change while it is being written.
     */
    class NoticeThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Polls both flags every 50 ms until stop or stopAndNotify clears running.
            while (running) {
                try {
                    // An interrupt is only logged and does not end the loop. Only the running flag
                    // ends it.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    L.e(e.getMessage());
                }
                if (typeDataReady) {
                    L.i("保存26接口数据");
                    synchronized (typeList) {
                        // typeList is not emptied after saving because getReminderItems still
                        // reads it for the expiry section.
                        saveTypeNotices(typeList);
                    }
                }
                if (stockDataReady) {
                    L.i("重要通告接口数据");
                    synchronized (stockList) {
                        saveImportantNotices(stockList);
                        // Emptied so that the next addStockList pages start a fresh batch.
                        stockList.clear();
                    }
                }
            }
            // Runs once after the loop. Message 1000 is sent only if stopAndNotify was called and
            // a handler is set.
            if (notifyOnStop && handler != null) {
                handler.sendEmptyMessage(1000);
            }
            // Resetting both flags means data still pending at stop is not saved by a later thread
            // unless it is supplied again.
            stockDataReady = false;
            typeDataReady = false;
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void release() {
    }

    /**
     * Empties the four account lists only. quanXiList, typeList, stockList and the stored notices
     * remain.
     */
    public void clearData() {
        positionList.clear();
        orderQueryList.clear();
        optionList.clear();
        groupPositionList.clear();
    }

    /**
     * Builds the account list in six sections: suspension, exclusion adjustment, covered
     * shortfall, expiry, exercise and combination. Each section matches stored Notice rows against
     * positionList, orderQueryList, optionList or groupPositionList. When not logged in, it
     * returns only a header and a 无数据 line.
     */
    public ArrayList<ItemInfo> getMyReminderItems(Boolean isLogin) {
        final List<String> filters = new ArrayList<>();

        List<Notice> tpTitles;
        curDate = DateUtils.getCurDate();
        itemList.clear();
        ItemInfo head;


        if (!isLogin) {
            head = new ItemInfo(true, "未登录期权账号", true);
            itemList.add(head);
            itemList.add(new ItemInfo(false, "无数据", true));
            return itemList;
        }


        //停牌期权
        tpTitles = DataSupport.where("tp = ? ", "1")
                .find(Notice.class);
        count = 0;
        head = new ItemInfo(true, "停牌期权:", true);
        itemList.add(head);
        for (PositionInfo positionInfo : positionList) {
            L.d(TAG, "queryMyQq: market = " + positionInfo.tradeMarket);
            // At most one suspension line per position, because the loop stops at the first notice
            // whose code equals hydm.
            for (Notice notice : tpTitles) {
                if (TextUtils.equals(notice.getCode(), positionInfo.hydm) && notice.getTp() == 1) {
                    addReminder(positionInfo.tradeMarket, notice, 1, filters);
                    count++;
                    break;
                }
            }
        }
        if (count == 0) {
            itemList.remove(head);
        }

        //除权调整
        tpTitles = DataSupport.where("cq = ? ", "1")
                .find(Notice.class);

        List<Notice> cqNotices = new ArrayList<>();
        count = 0;
        head = new ItemInfo(true, "除权调整:", true);
        itemList.add(head);
        //先过滤掉不是持仓合约
        for (PositionInfo position : positionList) {
            for (Notice notice : tpTitles) {
                if ((!StringUtils.isEmpty(position.hydm)) && (!StringUtils.isEmpty(notice.getCode()))) {
                    if (notice.getCode().trim().equals(position.hydm.trim())
                            && notice.getCq() == 1) {
                        cqNotices.add(notice);
                        break;
                    }
                }
            }
        }

        for (Notice notice : cqNotices) {
            fillBdCode(notice);
            for (QuanXiInfo quanXiInfo : quanXiList) {
                if ((!StringUtils.isEmpty(quanXiInfo.zqmc))
                        && (!StringUtils.isEmpty(notice.getName()))) {
                    if (notice.getName().trim().contains(quanXiInfo.zqmc.trim())
                    || TextUtils.equals(notice.getBdCode(), quanXiInfo.zqdm)) {
                        notice.setCqData(quanXiInfo.data + "");
                    }
                }
            }

            // Type 2 ignores the market, so -1 is passed.
            addReminder(-1, notice, 2, filters);
            count++;
        }
        if (count == 0) {
            itemList.remove(head);
        }

        //备兑补足提醒
        count = 0;
        head = new ItemInfo(true, "备兑补足提醒:", true);
        itemList.add(head);
        // tpTitles still holds the cq = 1 rows. A line needs bdFlag 1, hyType C in any case,
        // position type 1, a notice code equal to hydm and a matching quanXi record, whose data
        // then drives the type 3 text.
        for (PositionInfo position : positionList) {
            for (QuanXiInfo quanXiInfo : quanXiList) {
                for (Notice notice : tpTitles) {
                    fillBdCode(notice);
                    if ((!StringUtils.isEmpty(quanXiInfo.zqmc))
                            && (!StringUtils.isEmpty(notice.getName()))) {
                        if ((notice.getName().trim().contains(quanXiInfo.zqmc.trim())
                        || TextUtils.equals(notice.getBdCode(), quanXiInfo.zqdm))
                                && TextUtils.equals(notice.getCode(), position.hydm)) {
                            if (position.bdFlag == 1 && !TextUtils.isEmpty(position.hyType) &&
                                    TextUtils.equals(position.hyType.toUpperCase(), "C") &&
                                    position.type == 1 &&
                                    notice.getCq() == 1) {
                                notice.setCqData(quanXiInfo.data + "");
                                addReminder(position.tradeMarket, notice, 3, filters);
                                count++;
                            }
                        }
                    }
                }
            }
        }

        if (count == 0) {
            itemList.remove(head);
        }

        //到期提醒
        tpTitles = DataSupport.findAll(Notice.class);
        count = 0;
        head = new ItemInfo(true, "到期提醒:", true);
        itemList.add(head);
        for (PositionInfo positionInfo : positionList) {
            // Markets 2 and 19 check optionList dqDate within 0 to 7 days. Other markets check the
            // notice data within 0 to 5 days.
            if (positionInfo.tradeMarket == 2 || positionInfo.tradeMarket == 19) {
                for (OptionInfo option : optionList) {
                    if (positionInfo.hydm.equals(option.hydm)
                            && DateUtils.daysBetween(option.dqDate, curDate) <= 7
                            && DateUtils.daysBetween(option.dqDate, curDate) >= 0) {
                        addExpiryOptionReminder(positionInfo, option, filters);
                        count++;
                        break;
                    }
                }
            } else {
                for (Notice notice : tpTitles) {
                    if (TextUtils.equals(notice.getCode(), positionInfo.hydm)
                            && DateUtils.daysBetween(notice.getData(), curDate) <= 5
                            && DateUtils.daysBetween(notice.getData(), curDate) >= 0) {
                        // Counts only when a line was actually added. Type 5 returns early when
                        // optionList is empty or the matched option type is not 0 or 1.
                        int sizeBefore = itemList.size();
                        addReminder(positionInfo.tradeMarket, notice, 5, filters);
                        if (itemList.size() > sizeBefore) {
                            count++;
                        }
                        break;
                    }
                }
            }
        }
        // The footnote is added once after the section and removed together with the header when
        // nothing was counted.
        ItemInfo info = new ItemInfo(false, "*实值合约是以合约标的昨收价计算所得.仅供参考", false);
        itemList.add(info);

        if (count == 0) {
            itemList.remove(head);
            itemList.remove(info);
        }


        //行权提醒
        //先获取今天成交的委托信息
        count = 0;
        head = new ItemInfo(true, "行权提醒:", true);
        itemList.add(head);
        for (OrderQueryInfo orderQueryInfo : orderQueryList) {
            for (Notice notice : tpTitles) {
                // Only orders whose cjDate equals today's date string produce a type 4 line, at
                // most one per order.
                if (TextUtils.equals(notice.getCode(), orderQueryInfo.hydm) && curDate.equals(orderQueryInfo.cjDate)) {
                    addReminder(orderQueryInfo.market, notice, 4, filters);
                    count++;
                    break;
                }
            }
        }

        if (count == 0) {
            itemList.remove(head);
        }

        //组合策略
        count = 0;
        head = new ItemInfo(true, "组合策略到期自动解除追加保证金提醒:", true);
        itemList.add(head);
        String str;
        for (GroupPositionInfo groupPositionInfo : groupPositionList) {
            // For these four combo codes, the window is 2 to 5 days. At exactly 2 days the
            // deadline reads 今; otherwise it shows the calendar date two days before
            // dqDate.
            if (TextUtils.equals("CNSJC", groupPositionInfo.comboCode)
                    || TextUtils.equals("CXSJC", groupPositionInfo.comboCode)
                    || TextUtils.equals("PNSJC", groupPositionInfo.comboCode)
                    || TextUtils.equals("PXSJC", groupPositionInfo.comboCode)) {
                //取到期时间减2天的日期作为最后提交时间
                int daysBetweenCurDate = DateUtils.daysBetweenCurDate(groupPositionInfo.dqDate + "");
                if (daysBetweenCurDate >= 2 && daysBetweenCurDate <= 5) {
                    if (daysBetweenCurDate == 2) {
                        str = String.format(context.getResources().getString(R.string.sqlite_my_hbxq),
                                groupPositionInfo.comboName,
                                groupPositionInfo.LegName1,
                                groupPositionInfo.LegName2,
                                "今");
                    } else {
                        str = String.format(context.getResources().getString(R.string.sqlite_my_hbxq),
                                groupPositionInfo.comboName,
                                groupPositionInfo.LegName1,
                                groupPositionInfo.LegName2,
                                DateUtils.getDataOfBefore(2, groupPositionInfo.dqDate + ""));
                    }
                    ItemInfo item = new ItemInfo(false, str, true);
                    if (!filters.contains(str)) {
                        filters.add(str);
                        itemList.add(item);
                    }

                    count++;
                }
            } else if (TextUtils.equals("KS", groupPositionInfo.comboCode)
                    || TextUtils.equals("KKS", groupPositionInfo.comboCode)) {
                // KS and KKS use a 0 to 3 day window. At 0 days the date reads 今, otherwise dqDate
                // is shown as it is. Combination codes not listed add nothing.
                int daysBetweenCurDate = DateUtils.daysBetweenCurDate(groupPositionInfo.dqDate + "");
                if (daysBetweenCurDate >= 0 && daysBetweenCurDate <= 3) {
                    if (daysBetweenCurDate == 0) {
                        str = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1),
                                groupPositionInfo.comboName,
                                groupPositionInfo.LegName1,
                                groupPositionInfo.LegName2,
                                "今");
                    } else {
                        str = String.format(context.getResources().getString(R.string.sqlite_my_hbxq1),
                                groupPositionInfo.comboName,
                                groupPositionInfo.LegName1,
                                groupPositionInfo.LegName2,
                                groupPositionInfo.dqDate + "");
                    }
                    ItemInfo item = new ItemInfo(false, str, true);
                    if (!filters.contains(str)) {
                        filters.add(str);
                        itemList.add(item);
                    }

                    count++;
                }
            }
        }

        if (count == 0) {
            itemList.remove(head);
        }
        return itemList;
    }


    /**
     * 添加持仓期权的到期提醒
     */
    private void addExpiryOptionReminder(PositionInfo position, OptionInfo option, List<String> filters) {
        // Uses the same format string as type 5 in addReminder but takes its date from the
        // option's dqDate. The 购 test reads hyName, treating a missing name as empty.
        String str = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5),
                position.hyName, position.hydm, option.dqDate);
        if (StringUtils.isEmpty(str)) {
            return;
        }
        String name = "";
        if (StringUtils.isEmpty(position.hyName)) {
            name = "";
        } else {
            name = position.hyName;
        }
        if (filters != null && !filters.contains(str)) {
            filters.add(str);
            itemList.add(new ItemInfo(false, str, name.contains("购")));
        }
    }

    /**
     * Only requests the stop. The thread leaves its loop at the next check after any save in
     * progress, then sends the message.
     */
    public void stopAndNotify() {
        running = false;
        notifyOnStop = true;
    }

    public void stop() {
        running = false;
    }

    /**
     * Text that is not in yyyyMMdd form yields the current time, so the Shenzhen text then shows
     * today's date.
     */
    @SuppressLint("SimpleDateFormat")
    private Date parseDate(String dateStr) {
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        try {
            return sdf.parse(dateStr);
        } catch (ParseException e) {
            L.e(e.getMessage());
            return new Date();
        }
    }

    @SuppressLint("SimpleDateFormat")
    private String formatDate(Date date) {
        return new SimpleDateFormat("yyyy年MM月dd日").format(date);
    }

    /**
     * @param market  市场
     * @param type    0正常、1停盘、2除权、3备兑不足、4行权提醒、5实值合约提醒
     * @param data    数据
     * @param filters 过滤的数据
     */
    private void addReminder(int market, Notice data, int type, List<String> filters) {
        // With no context, nothing is added.
        curDate = DateUtils.getCurDate();
        if (context == null)
            return;
        String str = "";
        if (type == 0) {

        } else if (type == 1) {//停盘
            str = String.format(context.getResources().getString(R.string.sqlite_my_tp), data.getName());
        } else if (type == 2) {//除权
                str = String.format(context.getResources().getString(R.string.sqlite_my_cqtz), data.getName(),
                        TextUtils.isEmpty(data.getCqData()) ? "--" : data.getCqData());
        } else if (type == 3) {//备兑不足
            // Outside market 19, the text depends on whether cqData equals today's date string.
            // Market 19 reformats cqData as yyyy年MM月dd日.
            if (market != 19) {
                if (DateUtils.getCurDate().equals(data.getCqData())) {
                    str = String.format(context.getResources().getString(R.string.sqlite_my_bdbz), data.getName());
                } else {
                    str = String.format(context.getResources().getString(R.string.sqlite_my_cqbd), data.getName(),
                            data.getCqData());
                }
            } else {//深圳市场
                try {
                    String formatDate = formatDate(parseDate(data.getCqData()));
                    str = String.format(
                            context.getResources().getString(R.string.sqlite_my_cqbd_shenzhen), data.getName(),
                            formatDate);
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
            }
        } else if (type == 4) {//行权
            str = String.format(context.getResources().getString(R.string.sqlite_my_xq), data.getName());
        } else if (type == 5) {//实值合约提醒
            // Takes the type of the first option with the same code, or 0 when none matches. Types
            // 0 and 1 produce the expiry line, and any other type adds nothing.
            if (optionList.size() == 0) {
                return;
            }
            int priceType = 0;
            for (OptionInfo optionInfo : optionList) {
                if (data.getCode().equals(optionInfo.hydm)) {
                    priceType = optionInfo.type;
                    break;
                }
            }

            if (priceType == 0 || priceType == 1) {
                str = String.format(context.getResources().getString(R.string.sqlite_my_szqc_5),
                        data.getName(), data.getCode(), data.getData());
            } else {
                return;
            }
        }
        // Text already in filters is skipped, and a null filters list adds nothing.
        if (filters != null && !filters.contains(str)) {
            filters.add(str);
            itemList.add(new ItemInfo(false, str, data.getName().contains("购")));
        }
    }

    /**
     * Replaces the buffer and raises the flag inside the lock, so the thread only ever saves a
     * complete list.
     */
    public void setTypeList(List<TypeTmenu> tmenus) {
        synchronized (typeList) {
            typeList.clear();
            typeList.addAll(tmenus);
            typeDataReady = true;
        }
    }

    /**
     * Pages accumulate until a call with isEnd set raises the flag. Pages added before the thread
     * picks up the batch join that same batch.
     */
    public void addStockList(List<StockInfo> stockInfos, boolean isEnd) {
        synchronized (stockList) {
            stockList.addAll(stockInfos);
            if (isEnd)
                stockDataReady = true;
        }
    }

}
