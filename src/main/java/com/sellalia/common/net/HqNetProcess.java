/*
 * Builds binary quote-request packets and hands each one to an IOptHqNetty through its receive
 * method. Most methods follow one path: return early when the IOptHqNetty is null, replace the
 * market when StockUtils.isbjsGp accepts it, assemble a field-ID byte array, let a MakeHqPackage
 * pack method fill a new 9000-byte buffer from offset 0 using a code from
 * NetRequestCode.getRequestCode(), and pass that buffer with the returned length to receive.
 * Several requests put a fixed run of field IDs in front of the caller's IDs and, when the app
 * config enables special fields, append 38 and 39 if they are missing. Besides the beans it is
 * given, the class reads config flags from the QlMobileApp singleton and writes
 * QlMobileApp.queryCodeType in requestCodeMarket.
 */
package com.sellalia.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq105Bean;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.Hq39Bean;
import com.sellalia.common.bean.Hq48Bean;
import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.OptionNotificationQueryBean;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.RequestNextTradeDataBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.StockUtils;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state and no mutable static fields of its own; every method allocates its own
 * buffer and field arrays, so calls never share a half-built packet.
 */
public final class HqNetProcess {

    private static final String TAG = HqNetProcess.class.getSimpleName();

    /**
     * 分时推送请求协议
     **/
    public static void requestTrend(IOptHqNetty hqNetty, TrendBean bean, int pageId) {
        if (hqNetty == null) return;
        // When StockUtils.isbjsGp accepts the market, it is replaced with HqUtil.getBjsHqMarket()
        // narrowed to a byte; otherwise it is kept. The assignment writes into the caller's bean,
        // so the caller still holds the replaced market after this returns.
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        L.i(TAG, "[145,33]");
        // A new buffer is allocated on each call; the pack method writes into it from offset 0,
        // and its return value is used as the byte count handed to receive.
        byte[] buf = new byte[9000];
        // Fixed field IDs for this request; the array's length is passed with it so the packer
        // knows how many IDs follow.
        byte[] hq33FieldId = {1, 2, 3, 4, 5, 9, 16, 20, 22, 19};
        int length = MakeHqPackage.packTrendRequest(0, NetRequestCode.getRequestCode(), pageId, bean, hq33FieldId.length, hq33FieldId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 分时请求协议，只请求少量字段
     **/
    public static void requestTrendPage(IOptHqNetty hqNetty, TrendBean bean, int pageId) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        byte[] buf = new byte[9000];
        // Only three field IDs, against ten in requestTrend, which keeps this request smaller.
        byte[] hq39FieldId = {1, 3, 4};
        int length = MakeHqPackage.packTrendApplyRequest(0, NetRequestCode.getRequestCode(), pageId, bean, hq39FieldId.length, hq39FieldId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 请求K线数据
     **/
    public static void requestKLine(IOptHqNetty hqNetty, KLineBean bean, int pageId) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        L.i(TAG, "[145,32]");
        byte[] buf = new byte[9000];
        byte[] hq35FieldId = {1, 2, 3, 4, 5, 6, 16, 17, 29, 28};
        // The same ten-ID array fills both field-ID slots of packKLineRequest, each slot getting
        // its own count.
        int length = MakeHqPackage.packKLineRequest(0, NetRequestCode.getRequestCode(), pageId, bean, hq35FieldId.length, hq35FieldId, hq35FieldId.length, hq35FieldId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 请求明细数据
     */
    public static void requestQQDetail(IOptHqNetty hqNetty, QQDetailBean bean, int pageId) {
        if (hqNetty == null) return;

        L.i(TAG, "[145,14]");
        // Logs, then delegates; sendQQDetail repeats the null check, so it stays guarded if
        // another method in this class calls it directly.
        sendQQDetail(hqNetty, bean, pageId);
    }

    /**
     * 明细数据请求协议
     **/
    private static void sendQQDetail(IOptHqNetty hqNetty, QQDetailBean bean, int pageId) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        byte[] buf = new byte[9000];
        // The IDs are not in ascending order; they are written into the packet in exactly the
        // order listed here.
        byte[] hq14FieldId = {6, 2, 4, 9, 7, 8, 3};
        int length = MakeHqPackage.packQQDetailRequest(0, NetRequestCode.getRequestCode(), pageId, bean, hq14FieldId.length, hq14FieldId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 股票列表请求协议
     **/
    private static void sendStockList(IOptHqNetty hqNetty, List<StockInfo> stockList, List<Integer> fieldIdList, int pageId) {
        if (hqNetty == null) return;
        // Works on a copy, so the 38/39 additions below never change the caller's list. A null
        // fieldIdList throws a NullPointerException in the ArrayList constructor.
        List<Integer> fieldList = new ArrayList<>(fieldIdList);

        L.i(TAG, "[145,36]");
        byte[] buf = new byte[9000];
        // The empty check comes before the special fields are added, so an empty caller list sends
        // nothing even when special fields are enabled; the log line and buffer allocation above
        // still happen.
        if (fieldList.size() == 0) return;
        // 38 and 39 are appended only when absent. Example: a caller list [5, 38] with special
        // fields on becomes [5, 38, 39].
        if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
            if (!fieldList.contains(38))
                fieldList.add(38);
            if (!fieldList.contains(39))
                fieldList.add(39);
        }
        // Each Integer is narrowed to a byte, which keeps only its low 8 bits: 200 is stored as
        // -56, and an ID above 255 loses its high bits, so 300 becomes 44.
        byte[] hq36FieldIds = new byte[fieldList.size()];
        int i = 0;
        for (int id : fieldList) {
            hq36FieldIds[i] = (byte) id;
            i++;
        }
        // The stock count comes from stockList.size(), so stockList must be non-null.
        int length = MakeHqPackage.packStockListRequest(0, NetRequestCode.getRequestCode(), pageId, stockList, stockList.size(), hq36FieldIds.length, hq36FieldIds, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 市场数据请求
     **/
    public static void requestMarketData(IOptHqNetty hqNetty, int market, int nFlagTs, int pageId) {
        if (hqNetty == null) return;

        L.i(TAG, "[145,26]");
        sendMarketData(hqNetty, market, nFlagTs, pageId);
    }

    /**
     * 统计数据推送请求
     **/
    public static void requestStatistics117(IOptHqNetty hqNetty, StatisticsInfo info) {
        if (hqNetty == null) return;

        L.i(TAG, "[13,117]");
        byte[] buf = new byte[9000];
        // 117 is passed in the argument where other methods pass a page id.
        int length = MakeHqPackage.packStatisticsRequest117(0, NetRequestCode.getRequestCode(), 117, info, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 统计数据请求 [13,54]
     **/
    public static void requestStatistics54(IOptHqNetty hqNetty, StatisticsInfo info) {
        if (hqNetty == null) return;

        L.i(TAG, "[13,54]");
        byte[] buf = new byte[9000];
        int length = MakeHqPackage.packStatisticsQuery(0, NetRequestCode.getRequestCode(), 54, info, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 统计数据请求 [13,55]
     **/
    public static void requestStatistics55(IOptHqNetty hqNetty, StatisticsInfo info) {
        if (hqNetty == null) return;

        L.i(TAG, "[13,55]");
        byte[] buf = new byte[9000];
        int length = MakeHqPackage.packStatisticsUpdate(0, NetRequestCode.getRequestCode(), 55, info, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [04,81] 请求
     **/
    public static void requestPacket81(IOptHqNetty hqNetty, int pageId) {
        // The log line runs before the null check, so it is written even when no packet is sent.
        L.i(TAG, "[04,81]--->:");
        if (hqNetty == null) return;
        byte[] buf = new byte[9000];
        // 04 is an octal literal whose value is 4. The short argument here is 0, where
        // requestPacket66 passes 1 in the same position.
        int length = MakeHqPackage.packRawShortRequest(04, 81, (short) 0, 0, NetRequestCode.getRequestCode(), 81, pageId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 自选列表请求协议
     **/
    public static void requestZxStockList(IOptHqNetty hqNetty, List<ZxStockInfo> stockList, List<Integer> fieldList) {
        if (hqNetty == null) return;
        // The copy shields the caller's list from the 38/39 additions below.
        List<Integer> fieldIdList = new ArrayList<>();
        fieldIdList.addAll(fieldList);

        L.i(TAG, "[145,12]");
        byte[] buf = new byte[9000];
        //增加特殊协议处理
        if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
            if (!fieldIdList.contains(38))
                fieldIdList.add(38);
            if (!fieldIdList.contains(39))
                fieldIdList.add(39);
        }
        // Eight fixed IDs come first, then the caller's IDs. Example: fieldList [3, 38] with
        // special fields on becomes [3, 38, 39], giving an 11-byte array [1, 9, 10, 11, 19, 22,
        // 32, -68, 3, 38, 39].
        byte[] priReqFieldID = new byte[8 + fieldIdList.size()];
        priReqFieldID[0] = 1;
        priReqFieldID[1] = 9;
        priReqFieldID[2] = 10;
        priReqFieldID[3] = 11;
        priReqFieldID[4] = 19;
        priReqFieldID[5] = 22;
        priReqFieldID[6] = 32;
        // 188 does not fit in a signed byte, so it is stored as -68; the 8 bits sent are the same
        // as for 188.
        priReqFieldID[7] = (byte) (188);

        // The write cursor starts at 8 so the caller's IDs land right after the fixed prefix and
        // never overwrite it.
        int i = 8;
        for (int nFieldID : fieldIdList) {
            priReqFieldID[i] = (byte) nFieldID;
            i++;
        }

        // Page id is fixed at 12, and the one combined array fills both field-ID slots.
        int length = MakeHqPackage.packZxStockListRequest(0, NetRequestCode.getRequestCode(), 12, stockList, stockList.size(), priReqFieldID.length, priReqFieldID, priReqFieldID.length, priReqFieldID, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [145,16] 请求
     **/
    public static void requestQuanXi(IOptHqNetty hqNetty, QuanXiBean bean) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        L.i(TAG, "[145,16]");
        byte[] buf = new byte[9000];
        byte[] hq16FieldId = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        // Always sends page id 16; requestQuanXiPage is the same request with a page id chosen by
        // the caller.
        int length = MakeHqPackage.packQuanXiRequest(0, NetRequestCode.getRequestCode(), 16, bean, hq16FieldId.length, hq16FieldId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [145,16] 请求，指定页面
     **/
    public static void requestQuanXiPage(IOptHqNetty hqNetty, QuanXiBean bean, int pageId) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        L.i(TAG, "[145,16]");
        byte[] buf = new byte[9000];
        byte[] hq16FieldId = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        int length = MakeHqPackage.packQuanXiRequest(0, NetRequestCode.getRequestCode(), pageId, bean, hq16FieldId.length, hq16FieldId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 排名数据请求
     **/
    public static void requestRank17(IOptHqNetty hqNetty, RankBean bean, List<Integer> fieldList) {
        // The market rewrite and list copy run before the null check, so the bean's market may
        // change even when no packet is sent.
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;
        List<Integer> fieldIdList = new ArrayList<>();
        fieldIdList.addAll(fieldList);
        if (hqNetty == null) return;

        L.i(TAG, "[145,17] 请求排名数据");
        byte[] buf = new byte[9000];
        if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
            if (!fieldIdList.contains(38))
                fieldIdList.add(38);
            if (!fieldIdList.contains(39))
                fieldIdList.add(39);
        }
        // nSize is both the length of the fixed prefix and the starting write index. Example: a
        // caller list [2] with special fields on gives 9 + 3 = 12 bytes, with 2, 38 and 39 at
        // indexes 9 to 11.
        int nSize = 9;
        byte[] priReqFieldID = new byte[nSize + fieldIdList.size()];
        priReqFieldID[0] = 1;
        priReqFieldID[1] = 9;
        priReqFieldID[2] = 10;
        priReqFieldID[3] = 11;
        priReqFieldID[4] = 19;
        priReqFieldID[5] = 22;
        priReqFieldID[6] = 32;
        priReqFieldID[7] = (byte) (188);
        // 163 is stored as -93, which has the same 8 bits as 163.
        priReqFieldID[8] = (byte) 163;

        int i = nSize;
        for (int nFieldID : fieldIdList) {
            priReqFieldID[i] = (byte) nFieldID;
            i++;
        }
        // Page id is fixed at 17; requestRankPage builds the same array but takes the page id from
        // the caller.
        int length = MakeHqPackage.packRankRequest(0, NetRequestCode.getRequestCode(), 17, bean, priReqFieldID.length, priReqFieldID, priReqFieldID.length, priReqFieldID, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 排名数据请求，指定页面
     **/
    public static void requestRankPage(IOptHqNetty hqNetty, RankBean bean, List<Integer> fieldList, int pageId) {
        if (hqNetty == null) return;
        // Same field layout as requestRank17, but here the null check comes first, so nothing in
        // the bean changes when hqNetty is null.
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;
        List<Integer> fieldIdList = new ArrayList<>();
        fieldIdList.addAll(fieldList);

        L.i(TAG, "[145,17] 请求排名数据");
        byte[] buf = new byte[9000];
        if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
            if (!fieldIdList.contains(38))
                fieldIdList.add(38);
            if (!fieldIdList.contains(39))
                fieldIdList.add(39);
        }
        int nSize = 9;
        byte[] priReqFieldID = new byte[nSize + fieldIdList.size()];
        priReqFieldID[0] = 1;
        priReqFieldID[1] = 9;
        priReqFieldID[2] = 10;
        priReqFieldID[3] = 11;
        priReqFieldID[4] = 19;
        priReqFieldID[5] = 22;
        priReqFieldID[6] = 32;
        priReqFieldID[7] = (byte) (188);
        priReqFieldID[8] = (byte) 163;

        int i = nSize;
        for (int nFieldID : fieldIdList) {
            priReqFieldID[i] = (byte) nFieldID;
            i++;
        }
        // The combined prefix-plus-caller array fills both field-ID slots, each with its own
        // count.
        int length = MakeHqPackage.packRankRequest(0, NetRequestCode.getRequestCode(), pageId, bean, priReqFieldID.length, priReqFieldID, priReqFieldID.length, priReqFieldID, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 排名数据请求协议
     **/
    public static void requestRankWithFilter(IOptHqNetty hqNetty, RankBean bean, int pageId, byte[] fields, byte[] filters) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        byte[] buf = new byte[9000];
        L.i(TAG, "[145,17]--->market" + bean.market
                + ", stocktype = " + bean.stockType
                + ", sorttype = " + bean.sortType
                + ", start = " + bean.startPos
                + ", num = " + bean.num);
        // The caller's filters go in the first field slot and fields in the second. Both arrays
        // must be non-null, because their lengths are read directly; no prefix or special fields
        // are added here.
        int length = MakeHqPackage.packRankRequest(0, NetRequestCode.getRequestCode(), pageId, bean, filters.length, filters, fields.length, fields, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 请求K线数据，固定页面
     **/
    public static void requestKLineDefault(IOptHqNetty hqNetty, KLineBean bean) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        L.i(TAG, "[145,32]");
        byte[] buf = new byte[9000];
        byte[] hq35FieldId = {1, 2, 3, 4, 5, 6, 16, 17, 29, 28};
        // Same fields as requestKLine, but the page id is fixed at 99.
        int length = MakeHqPackage.packKLineRequest(0, NetRequestCode.getRequestCode(), 99, bean, hq35FieldId.length, hq35FieldId, hq35FieldId.length, hq35FieldId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 按市场请求协议
     **/
    public static void requestByMarket(IOptHqNetty hqNetty, int market) {
        if (hqNetty == null) return;
        // The byte from getBjsHqMarket is widened back to int, so it stays in -128..127. Only the
        // local parameter changes, since an int is passed by value.
        market = StockUtils.isbjsGp(market) ? (byte) HqUtil.getBjsHqMarket() : market;

        byte[] buf = new byte[9000];
        // Page id 0 is passed as a constant.
        int length = MakeHqPackage.packFlagRequest(0, NetRequestCode.getRequestCode(), 0, market, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 请求行情报价数据
     **/
    public static void requestHybj(IOptHqNetty hqNetty, HybjBean bean, List<Integer> fieldList) {
        // No null check here; sendHybj28 does it, so the bean's market and the config flags are
        // still touched when hqNetty is null.
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;
        List<Integer> fieldIdList = new ArrayList<>();
        fieldIdList.addAll(fieldList);
        if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
            if (!fieldIdList.contains(38))
                fieldIdList.add(38);
            if (!fieldIdList.contains(39))
                fieldIdList.add(39);
        }
        // i is both the prefix length and the write cursor. Example: a caller list [19] with
        // special fields on gives 4 + 3 = 7 bytes: [9, 10, 11, 32, 19, 38, 39].
        int i = 4;
        byte[] priFieldId = new byte[i + fieldIdList.size()];
        priFieldId[0] = 9;
        priFieldId[1] = 10;
        priFieldId[2] = 11;
        priFieldId[3] = (byte) 32;
        for (int id : fieldIdList) {
            priFieldId[i] = (byte) id;
            i++;
        }
        sendHybj28(hqNetty, bean, priFieldId);
    }

    /**
     * 请求行情报价数据，包含更多字段
     **/
    public static void requestHybjDetail(IOptHqNetty hqNetty, HybjBean bean, List<Integer> fieldList) {
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;
        List<Integer> fieldIdList = new ArrayList<>();
        fieldIdList.addAll(fieldList);
        if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
            if (!fieldIdList.contains(38))
                fieldIdList.add(38);
            if (!fieldIdList.contains(39))
                fieldIdList.add(39);
        }
        // Nine fixed IDs come first; -93 has the same 8 bits as (byte) 163, and 0x4A is 74. Caller
        // IDs start at index 9.
        int i = 9;
        byte[] priFieldId = new byte[i + fieldIdList.size()];
        priFieldId[0] = -93;
        priFieldId[1] = (9);
        priFieldId[2] = (10);
        priFieldId[3] = (11);
        priFieldId[4] = (19);
        priFieldId[5] = (22);
        priFieldId[6] = (32);
        priFieldId[7] = (byte) 188;
        priFieldId[8] = 0x4A;
        for (int id : fieldIdList) {
            priFieldId[i] = (byte) id;
            i++;
        }
        sendHybj28(hqNetty, bean, priFieldId);
    }

    /**
     * [145,28] 行情报价请求
     **/
    private static void sendHybj28(IOptHqNetty hqNetty, HybjBean bean, byte[] priFieldId) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        L.i(TAG, "request_hq_28>>>[145,28]");
        byte[] buf = new byte[9000];
        // Page id is fixed at 28, and the one array fills both field-ID slots.
        int length = MakeHqPackage.packHybjRequest(0, NetRequestCode.getRequestCode(), 28, bean, priFieldId.length, priFieldId, priFieldId.length, priFieldId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 按代码类型菜单分页请求
     **/
    public static void requestTypeMenuPage(IOptHqNetty hqNetty, TypeTmenu typeMenu, List<Integer> fieldList, int pageId, boolean isPacket) {
        // No null check in this wrapper; sendTypeMenu does it before touching typeMenu.
        sendTypeMenu(hqNetty, typeMenu, fieldList, pageId, isPacket);
    }

    /**
     * 按证券列表请求协议
     **/
    public static void requestStockListPage(IOptHqNetty hqNetty, List<StockInfo> stockList, List<Integer> fieldList, int pageId) {
        sendStockList(hqNetty, stockList, fieldList, pageId);
    }

    /**
     * 按证券列表请求协议
     **/
    public static void requestStockList(IOptHqNetty hqNetty, List<StockInfo> stockList, List<Integer> fieldList) {
        // Page id is fixed at 36 for the non-paged variant.
        sendStockList(hqNetty, stockList, fieldList, 36);
    }

    /**
     * 请求单个股票最新数据
     **/
    public static void requestStockPage(IOptHqNetty hqNetty, int market, String code) {
        if (hqNetty == null) return;
        // Passing a null field array makes sendStockPage use its built-in list; page id defaults
        // to 10.
        sendStockPage(hqNetty, market, code, null, 10);
    }

    /**
     * 请求单个股票最新数据，指定页面
     **/
    public static void requestStockPage(IOptHqNetty hqNetty, int market, String code, int pageId) {
        if (hqNetty == null) return;
        sendStockPage(hqNetty, market, code, null, pageId);
    }

    /**
     * 请求单个股票最新数据
     **/
    private static void sendStockPage(IOptHqNetty hqNetty, int market, String code, byte[] fieldId, int pageId) {
        // A null or empty code stops the request before the market is rewritten or any buffer is
        // built.
        if (hqNetty == null || TextUtils.isEmpty(code)) return;
        market = StockUtils.isbjsGp(market) ? (byte) HqUtil.getBjsHqMarket() : market;

        L.i(TAG, "[145,10]," + "market:" + market + ",zqdm:" + code + ",pageId:" + pageId);

        byte[] buf = new byte[9000];
        // Default field list, used only when no field array is supplied. It is copied into a List
        // so that config-dependent IDs can be appended, then copied back into an array.
        byte[] priReqFieldID = {1, 2, 3, 4, 5, 7, 62, 75, 83, 84, 9, 10, 32, 14, 15, 16, 8, 27, 29, 18, 17, 23, 19,
                (byte) 190, (byte) 189, 74, 70, 71, (byte) 163, 60, 61, 72, 73, (byte) 183, (byte) 177, (byte) 160, 6, 97, 98,
                (byte) 171, (byte) 172, (byte) 173, (byte) 174, (byte) 175, (byte) 176, (byte) 178, (byte) 179, (byte) 180, (byte) 181, (byte) 182, 11, 85, 86, 83, 84, 80, 40, 25, 24, 22, 16, (byte) 170, (byte) 114, (byte) 166, (byte) 167, (byte) 164, (byte) 168, (byte) 169, 20, 42, 43, 44, 68, 69, (byte) 188};
        int length;
        // A null array and a zero-length array are treated alike and both select the default list.
        if (fieldId == null || fieldId.length <= 0) {
            List<Byte> fieldList = new ArrayList<>();
            for (byte b : priReqFieldID) {
                fieldList.add(b);
            }
            // Unlike the list-based methods, these IDs are appended without a contains check.
            if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
                fieldList.add((byte) 38);
                fieldList.add((byte) 39);
            }
            if (QlMobileApp.getInstance().mConfigInfo.isExtendedFieldsEnabled()) {
                fieldList.add((byte) 125);
                fieldList.add((byte) 126);
                fieldList.add((byte) 127);
                fieldList.add((byte) 128);
                fieldList.add((byte) 65);
            }
            if (QlMobileApp.getInstance().mConfigInfo.isAdditionalFieldEnabled())
                fieldList.add((byte) 191);
            // The array is rebuilt at the final size. With all three config flags on, it holds the
            // base entries plus 2 + 5 + 1 = 8 more, in the order they were added.
            priReqFieldID = new byte[fieldList.size()];
            for (int i = 0; i < fieldList.size(); i++) {
                priReqFieldID[i] = fieldList.get(i);
            }
            length = MakeHqPackage.packCodeBytesRequest(0, NetRequestCode.getRequestCode(), pageId, market, code, priReqFieldID.length, priReqFieldID, priReqFieldID.length, priReqFieldID, buf, 0);
        } else {
            // A caller-supplied array is sent as is, with no config-dependent IDs added.
            length = MakeHqPackage.packCodeBytesRequest(0, NetRequestCode.getRequestCode(), pageId, market, code, fieldId.length, fieldId, fieldId.length, fieldId, buf, 0);
        }
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 期权合约提醒指标附加信息的查询
     **/
    public static void requestOptionNotification(IOptHqNetty hqNetty, OptionNotificationQueryBean bean, List<Integer> hq29FieldIdList, int pageId) {
        sendOptionNotification(hqNetty, bean, hq29FieldIdList, pageId);
    }

    /**
     * 期权合约提醒指标附加信息的查询
     **/
    private static void sendOptionNotification(IOptHqNetty hqNetty, OptionNotificationQueryBean bean, List<Integer> hq29FieldIdList, int pageId) {
        if (hqNetty == null) return;

        L.i(TAG, "[145,29]");
        // A null list returns silently after the log line; an empty list still sends a packet with
        // zero field IDs.
        if (hq29FieldIdList == null) return;

        byte[] buf = new byte[9000];
        // Each ID is narrowed to a byte, so only its low 8 bits are sent.
        byte[] hq29FieldIds = new byte[hq29FieldIdList.size()];
        int i = 0;
        for (int id : hq29FieldIdList) {
            hq29FieldIds[i] = (byte) id;
            i++;
        }

        int length = MakeHqPackage.packOptionNotificationRequest(0, NetRequestCode.getRequestCode(), pageId, bean, hq29FieldIds.length, hq29FieldIds, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 按代码类型菜单请求协议
     **/
    public static void requestTypeMenu(IOptHqNetty hqNetty, TypeTmenu typeMenu, List<Integer> fieldList, boolean isPacket) {
        // Page id is fixed at 27; requestTypeMenuPage passes a caller-chosen one.
        sendTypeMenu(hqNetty, typeMenu, fieldList, 27, isPacket);
    }

    /**
     * 按代码类型菜单请求协议
     **/
    private static void sendTypeMenu(IOptHqNetty hqNetty, TypeTmenu typeMenu, List<Integer> fieldList, int pageId, boolean isPacket) {
        if (hqNetty == null) return;
        typeMenu.market = StockUtils.isbjsGp(typeMenu.market) ? (byte) HqUtil.getBjsHqMarket() : typeMenu.market;
        List<Integer> fieldIdList = new ArrayList<>();
        fieldIdList.addAll(fieldList);
        // 208 is always appended after the caller's IDs and before any 38/39; narrowed to a byte
        // it is stored as -48. The caller's list itself is left unchanged, because this is a copy.
        fieldIdList.add(208);

        L.i(TAG, "[145,27]");
        byte[] buf = new byte[9000];
        if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
            if (!fieldIdList.contains(38))
                fieldIdList.add(38);
            if (!fieldIdList.contains(39))
                fieldIdList.add(39);
        }
        // Fourteen fixed IDs come first, and the cursor starts at 14. The array is built even when
        // isPacket is false, but in that case the packer receives counts of 0 and null arrays in
        // both field slots.
        int i = 14;
        byte[] priFieldId = new byte[i + fieldIdList.size()];
        // -93 has the same 8 bits as (byte) 163.
        priFieldId[0] = -93;
        priFieldId[1] = 9;
        priFieldId[2] = 10;
        priFieldId[3] = 11;
        priFieldId[4] = 19;
        priFieldId[5] = 31;
        priFieldId[6] = 22;
        priFieldId[7] = (byte) 32;
        priFieldId[8] = (byte) 188;
        priFieldId[9] = (byte) 170;
        priFieldId[10] = 19;
        priFieldId[11] = 74;
        priFieldId[12] = 7;
        priFieldId[13] = (byte) 189;
        for (int id : fieldIdList) {
            priFieldId[i] = (byte) id;
            i++;
        }
        // 不打包字段时两组字段都传空
        int length = MakeHqPackage.packTypeMenuRequest(0, NetRequestCode.getRequestCode(), pageId, typeMenu, isPacket ? priFieldId.length : 0, isPacket ? priFieldId : null, isPacket ? priFieldId.length : 0, isPacket ? priFieldId : null, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 市场数据请求
     **/
    private static void sendMarketData(IOptHqNetty hqNetty, int market, int nFlagTs, int pageId) {
        if (hqNetty == null) return;

        byte[] buf = new byte[9000];
        // The market is rewritten after the buffer is allocated; only the local int changes.
        market = StockUtils.isbjsGp(market) ? (byte) HqUtil.getBjsHqMarket() : market;
        // nFlagTs is passed through unchanged as the second value in the request.
        int length = MakeHqPackage.packTwoByteRequest(0, NetRequestCode.getRequestCode(), pageId, market, nFlagTs, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 统计数据请求 [13,116]
     **/
    public static void requestStatistics116(IOptHqNetty hqNetty, StatisticsInfo info) {
        if (hqNetty == null) return;

        L.i(TAG, "[13,116]");
        byte[] buf = new byte[9000];
        int length = MakeHqPackage.packStatisticsRequest116(0, NetRequestCode.getRequestCode(), 116, info, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 请求搜索数据
     **/
    public static int requestByCode(IOptHqNetty hqNetty, String code) {
        if (hqNetty == null) return 0;

        L.i(TAG, "[145,11]--->code" + code);
        byte[] buf = new byte[9000];
        // Page id is fixed at 19. The method returns 0 on every path, including when hqNetty is
        // null.
        int length = MakeHqPackage.packCodeRequest(0, NetRequestCode.getRequestCode(), 19, code, buf, 0);
        hqNetty.receive(buf, 0, length);
        return 0;
    }

    /**
     * 请求搜索数据
     **/
    public static int requestCodeMarket(IOptHqNetty hqNetty, String code, byte[] bytes) {
        // queryCodeType is chosen in priority order: 4 when special fields are on, otherwise 3
        // when HqUtil.isNotSupportSZLongName() is false, otherwise 2. It is set before the null
        // check, so it changes even when nothing is sent.
        if (QlMobileApp.getInstance().mConfigInfo.isSpecialFieldsEnabled()) {
            QlMobileApp.queryCodeType = 4;
        } else if (!HqUtil.isNotSupportSZLongName()) {
            QlMobileApp.queryCodeType = 3;
        } else {
            QlMobileApp.queryCodeType = 2;
        }

        if (hqNetty == null) return 0;

        // bytes must be non-null, because its length is read here for the log.
        L.i(TAG, "[145,11]--->code:" + code + " market num:" + bytes.length);
        byte[] buf = new byte[9000];
        // Page id is fixed at 11, and the bytes array is passed to the packer next to the code.
        int length = MakeHqPackage.packCodeWithTypeRequest(0, NetRequestCode.getRequestCode(), 11, code, bytes, buf, 0);
        hqNetty.receive(buf, 0, length);
        return 0;
    }

    /**
     * 板块列表请求协议
     **/
    public static int requestBoard(IOptHqNetty hqNetty, String boardId, int stocktype, int flag_ts, int startPos, int num, byte[] fields) {
        if (hqNetty == null) return 0;

        byte[] buf = new byte[9000];
        L.i(TAG, "[145,24]--->boardID" + boardId
                + ", stocktype = " + stocktype
                + ", flag_ts = " + flag_ts
                + ", startpos = " + startPos
                + ", num = " + num);
        // Page id 19 is the same one requestByCode uses. fields must be non-null, because
        // fields.length is read directly. Returns 0 on every path.
        int length = MakeHqPackage.packStockSetRequest(0, NetRequestCode.getRequestCode(), 19, boardId, stocktype, flag_ts, startPos, num, "", fields.length, fields, buf, 0);
        hqNetty.receive(buf, 0, length);
        return 0;
    }

    /**
     * 自选股数据请求
     **/
    public static void requestZxStock(IOptHqNetty hqNetty, ZxStockBean bean) {
        if (hqNetty == null) return;

        byte[] buf = new byte[9000];
        // This pack method takes no offset argument, but receive still reads from offset 0.
        int length = MakeHqPackage.packZxStockSubmit(0, NetRequestCode.getRequestCode(), 53, bean, buf);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 下一交易日数据请求
     **/
    public static void requestNextTradeData(IOptHqNetty hqNetty, RequestNextTradeDataBean bean) {
        if (hqNetty == null) return;

        byte[] buf = new byte[9000];
        // Page id is fixed at 47.
        int length = MakeHqPackage.packNextTradeDataRequest(0, NetRequestCode.getRequestCode(), 47, bean, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [145,71] 请求
     **/
    public static void requestZhdc(IOptHqNetty hqNetty, ZhdcBean bean) {
        if (hqNetty == null) return;

        L.i(TAG, "[145,71]");
        byte[] buf = new byte[9000];
        // Page id is fixed at 71.
        int length = MakeHqPackage.packZhdcRequest(0, NetRequestCode.getRequestCode(), 71, bean, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [145,105] 请求
     **/
    public static void requestHq105(IOptHqNetty hqNetty, Hq105Bean bean) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        byte[] buf = new byte[9000];
        L.i(TAG, "[145,105]--->" + bean.toString());
        // The second log line serializes the whole bean to JSON with Gson, so every serializable
        // field of the bean appears in the log.
        L.i("请求145,105数据", new Gson().toJson(bean));
        // 5 is passed in the page-id argument.
        int length = MakeHqPackage.packHq105Request(0, NetRequestCode.getRequestCode(), 5, bean, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [145,39] 请求
     **/
    public static void requestHq39(IOptHqNetty hqNetty, Hq39Bean bean) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        byte[] buf = new byte[9000];
        // 39 is passed in both the first and the third argument, where most methods pass 0 and a
        // page id.
        int length = MakeHqPackage.packHq39Request(39, NetRequestCode.getRequestCode(), 39, bean, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [145,37] 请求
     **/
    public static void requestHq37(IOptHqNetty hqNetty, Hq37Bean bean) {
        if (hqNetty == null) return;
        bean.market = StockUtils.isbjsGp(bean.market) ? (byte) HqUtil.getBjsHqMarket() : bean.market;

        byte[] buf = new byte[9000];
        L.i(TAG, "[145,37]--->" + bean.toString());
        // The bean's own pageId fills both the first and the third argument.
        int length = MakeHqPackage.packHq37Request(bean.pageId, NetRequestCode.getRequestCode(), bean.pageId, bean, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 根据code,market获取数据请求
     */
    public static void requestHq48(IOptHqNetty hqNetty, Hq48Bean bean) {
        // There is no null check or market rewrite here, so callers must pass a non-null hqNetty;
        // receive is called on it directly.
        byte[] buf = new byte[9000];
        int length = MakeHqPackage.packHq48Request(0, NetRequestCode.getRequestCode(), 0, bean, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * 按单个请求行情
     **/
    public static void requestByCodeMarket(IOptHqNetty hqNetty, String pszStockCode, int nMarketNo) {
        if (hqNetty == null) return;
        // The ternary's byte result is widened to int, and only the local parameter is replaced.
        nMarketNo = StockUtils.isbjsGp(nMarketNo) ? (byte) HqUtil.getBjsHqMarket() : nMarketNo;

        byte[] buf = new byte[9000];
        // Page id is fixed at 0; the code string and the possibly rewritten market are packed
        // together.
        int length = MakeHqPackage.packStringFlagRequest(0, NetRequestCode.getRequestCode(), 0, pszStockCode, nMarketNo, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [145,65] 请求
     **/
    public static void requestCode65(IOptHqNetty hqNetty) {
        if (hqNetty == null) return;

        byte[] buf = new byte[9000];
        // Page id is fixed at 65, and no bean or field list goes into this packet.
        int length = MakeHqPackage.packSessionRequest(0, NetRequestCode.getRequestCode(), 65, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

    /**
     * [04,66] 请求
     **/
    public static void requestPacket66(IOptHqNetty hqNetty, int pageId) {
        // The log line runs before the null check, as in requestPacket81.
        L.i(TAG, "[04,66]--->:");
        if (hqNetty == null) return;

        byte head1 = 4;
        byte head2 = 66;
        // datalen is 1 here, where requestPacket81 passes 0 in the same position; head1 and head2
        // match the bracketed pair in the log tag.
        short datalen = 1;
        byte[] buf = new byte[9000];
        int length = MakeHqPackage.packRawShortRequest(head1, head2, datalen, 0, NetRequestCode.getRequestCode(), 66, pageId, buf, 0);
        hqNetty.receive(buf, 0, length);
    }

}
