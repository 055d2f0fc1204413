/*
 * Decodes binary market-data responses into bean objects. Each public parse method walks a byte
 * array with a running offset, reading fixed header fields and then fixed-size or self-described
 * records through ByteUtil. Most record parsers first read a field-ID count and the ID list, then
 * call applyStockField, applyKLineField, applyTrendField or applyDictField once per ID for every
 * record, in list order. Each of those returns the bytes it consumed and the caller adds that to
 * its offset, so the ID list alone fixes the record layout. Four static counters shared by all
 * calls turn per-record deltas into running values: parseKLineData resets cumulativeCcl,
 * parseTrendData and parseTrendList reset timeOffset and cumulativeCcl, and only resetTotals
 * clears totalVolume and totalAmount.
 */
package com.sellalia.common.net;

import android.text.TextUtils;
import android.util.Base64;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.NextTradeResponseBean;
import com.sellalia.common.bean.Hq0481Bean;
import com.sellalia.common.bean.Hq45Bean;
import com.sellalia.common.bean.Hq46Bean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.KLineInfo;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.SZBSubPhase;
import com.sellalia.common.bean.Sha1Bean;
import com.sellalia.common.bean.StockDictItem;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.kcbcyb.CybPreResp;
import com.sellalia.common.kcbcyb.KcbCybItem;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.HqStockTypeUtil;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.KcbCybUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;
import com.sellalia.zhdc.ui.bean.ZhdcBataValueBean;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class UnPackHq {
    private static final String TAG = "UnPackHq";
    /**
     * Running sum of the 2-byte time steps from trend field 20. It is a short, so a sum beyond
     * 32767 wraps. Reset to 0 at the start of parseTrendData and parseTrendList.
     */
    private static short timeOffset = 0;
    /**
     * Running open-interest total built from per-record changes (K-line field 28, trend field 22).
     * Reset at the start of parseKLineData, parseTrendData and parseTrendList.
     */
    private static long cumulativeCcl = 0;
    /**
     * Running sums of trend fields 3 and 4, copied into each TrendInfo as totalVolume and
     * totalAmount. No parser resets these two, so they keep growing across calls until resetTotals
     * runs.
     */
    private static long totalVolume = 0;
    private static long totalAmount = 0;

    /**
     * Call before a trend parse whose totals should start from zero. It leaves timeOffset and
     * cumulativeCcl alone because the trend and K-line parsers reset those themselves.
     */
    public static void resetTotals() {
        totalVolume = 0;
        totalAmount = 0;
    }

    /**
     * Layout: byte 0 is the market ID, byte 1 is skipped, then 32 entries of 16 bytes each, so 2 +
     * 32×16 = 514 bytes are read. In each entry the first byte (unsigned) is the key and the next
     * byte is the status char. A repeated key overwrites the earlier entry in response.array.
     */
    public static Hq45Bean parseHq45(byte[] responseBuffer, int dataLen, boolean reOpenFlag) {
        Hq45Bean response = new Hq45Bean();
        int offset = 0;
        response.marketID = ByteUtil.getUnsignedByte(responseBuffer, offset);
        offset += 2;
        for (int i = 0; i < 32; i++) {
            // getUnsignedByte keeps keys 128–255 positive instead of turning them negative.
            int sseIbl = ByteUtil.getUnsignedByte(responseBuffer, offset);
            offset += 1;
            char c = (char) responseBuffer[offset];
            // Steps over the char byte and the 14 bytes after it, landing on the next 16-byte
            // entry.
            offset += 15;
            response.array.put(sseIbl, c);
        }
        return response;
    }

    /**
     * Header: bytes 2–3 hold the total menu count and bytes 4–5 hold the count in this packet;
     * records start at byte 16. Each record is 13 bytes: market (1), code (8, cut to the length
     * getStrLen reports) and date (4-byte int). connStatus is copied into every item's pageId.
     */
    public static List<TypeTmenu> parseMenuList(byte[] responseBuffer, int dataLen, int connStatus) {
        List<TypeTmenu> typeMenus = new ArrayList<>();
        int offset = 2;
        // Only logged; packageNum drives the loop.
        int totalNum = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG,"总的菜单条数:" + totalNum);
        offset += 2;
        int packageNum = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG,"本包菜单条数:" + packageNum);
        // Moves from 4 to 16, passing the packet count and the 10 bytes after it.
        offset += 12;

        for (int i = 0; i < packageNum; i++) {
            TypeTmenu typeMenu = new TypeTmenu();
            typeMenu.pageId = connStatus;
            typeMenu.market = responseBuffer[offset];
            offset += 1;
            int len = ByteUtil.getStrLen(responseBuffer, offset, 8);
            typeMenu.code = new String(responseBuffer, offset, len);
            offset += 8;
            typeMenu.date = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;
            typeMenus.add(typeMenu);
            // The check runs after the item is added, so the loop ends only once the running
            // offset has moved past dataLen. With dataLen 40, offsets go 16, 29, 42, and the loop
            // stops after the second record.
            if (offset > dataLen) break;
        }
        return typeMenus;
    }


    /**
     * Single-record form: byte 0 is the field count N, bytes 1..N are field IDs, and the values
     * follow from byte N+1 in ID order. The IDs are copied into their own array before decoding,
     * so field lookup does not rely on a hard-coded header position as the list parsers do.
     */
    public static StockInfo parseStockInfo(byte[] responseBuffer, int dataLen) {
        StockInfo stock = new StockInfo();
        int offset = 0;
        // & 0xFF maps the byte to 0–255, so a count byte of 0x90 means 144 fields rather than a
        // negative number.
        int fieldCount = responseBuffer[offset] & 0xFF;
        offset += 1;
        byte[] ids = new byte[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            ids[i] = responseBuffer[offset + i];
        }
        offset += fieldCount;
        for (int i = 0; i < fieldCount; i++) {
            byte id = ids[i];
            // applyStockField returns 0 for an unknown ID or when fewer bytes remain than the
            // field needs. The offset then stays put, and the next ID is read from the same
            // position.
            int len = applyStockField(responseBuffer, offset, dataLen, id, stock);
            offset += len;
        }
        // Runs after every field is in place because getTimeValue reads the finished StockInfo. It
        // replaces any timeValue already set by field 0xb3.
        stock.timeValue = HqUtil.getTimeValue(stock);
        return stock;
    }

    /**
     * Layout: a 2-byte stock count, a 1-byte field-ID count N and N IDs from byte 3, then one
     * record per stock with values in ID order. Example: count 2 and N 3 with IDs 5, 9, 10 give
     * two 13-byte records (4+1+8) starting at byte 6.
     */
    public static List<StockInfo> parseStockInfoList(byte[] responseBuffer, int dataLen) {
        List<StockInfo> stockList = new ArrayList<>();
        int offset = 0;
        int num = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "股票数：" + num);
        offset += 2;
        int len = responseBuffer[offset] & 0xFF;
        L.i(TAG, "应答字段个数：" + len);
        // Steps past the count byte and the N IDs; the loop reads the IDs straight from the
        // buffer.
        offset += len + 1;

        StockInfo stockInfo;
        for (int i = 0; i < num; i++) {
            stockInfo = new StockInfo();
            for (int j = 0; j < len; j++) {
                // responseBuffer[3 + j] is the j-th ID. The list starts at 3, after the 2-byte
                // count and the 1-byte N, so this constant must change if the header does.
                int fieldLen = applyStockField(responseBuffer, offset, dataLen, responseBuffer[3 + j], stockInfo);
                offset += fieldLen;
            }
            L.i(TAG, stockInfo.toString());
            stockInfo.timeValue = HqUtil.getTimeValue(stockInfo);
            stockList.add(stockInfo);
        }
        return stockList;
    }

    /**
     * Fixed 10-byte layout: a 6-byte code, then four single-byte status chars for trade,
     * financing, lending and fund. Each byte is cast straight to char, so a byte above 0x7F
     * sign-extends to a char in the 0xFF80–0xFFFF range.
     */
    public static Hq46Bean parseCodeStatus(byte[] responseBuffer, int dataLen) {
        int offset = 0;
        Hq46Bean hq46Bean = new Hq46Bean();
        int codeLen = ByteUtil.getStrLen(responseBuffer, offset, 6);
        hq46Bean.code = new String(responseBuffer, offset, codeLen);
        offset += 6;
        hq46Bean.tradeStatus = (char) responseBuffer[offset];
        offset += 1;
        hq46Bean.financStatus = (char) responseBuffer[offset];
        offset += 1;
        hq46Bean.stockStatus = (char) responseBuffer[offset];
        offset += 1;
        hq46Bean.fundStatus = (char) responseBuffer[offset];
        offset += 1;

        return hq46Bean;
    }

    /**
     * Byte 0 is the result count, byte 1 is skipped, and records start at byte 2. Each record
     * holds market (1), code (8), type (1) and a name whose width depends on
     * QlMobileApp.queryCodeType. The same bytes therefore parse differently if that global changes
     * between request and response.
     */
    public static List<StockInfo> parseSearchResults(byte[] responseBuffer, int dataLen) {
        List<StockInfo> stockList = new ArrayList<>();
        int offset = 0;
        // The count is held as a signed byte, so values 128–255 read as negative and the loop then
        // runs zero times.
        byte len = responseBuffer[offset];
        offset += 2;

        for (int k = 0; k < len; k++) {
            StockInfo stockInfo = new StockInfo();
            stockInfo.market = responseBuffer[offset];
            offset += 1;

            int stockLen = ByteUtil.getStrLen(responseBuffer, offset, 8);
            stockInfo.zqdm = new String(responseBuffer, offset, stockLen);
            offset += 8;

            byte zqlb = responseBuffer[offset];
            stockInfo.zqlb = zqlb;
            offset += 1;

            // 按查询码的类型可以确定所传名称的长度
            int nameLen = 8;
            // Name width by query-code type: 1 → 32, 2 → 40, 3 → 80, 4 → 120, and any other value
            // keeps 8. With type 2 each record is 1+8+1+40 = 50 bytes.
            switch (QlMobileApp.queryCodeType) {
                case 1:
                    nameLen = 32;
                    break;
                case 2:
                    nameLen = 40;
                    break;
                case 3:
                    nameLen = 80;
                    break;
                case 4:
                    nameLen = 120;
                    break;
            }

            // The trimmed strcpy result is a fallback. decodeField replaces it, and if decodeField
            // throws, the fallback is kept.
            String name2 = STD.strcpy(responseBuffer, offset, nameLen).trim();
            try {
                name2 = STD.decodeField(responseBuffer, offset, nameLen);
            } catch (Exception e) {
                e.printStackTrace();
            }
            stockInfo.zqmc = name2;

            // The offset advances before the filter runs, so a record the filter drops still moves
            // the cursor and later records stay aligned.
            offset += nameLen;
            if (HqUtil.isConTainFilterForSearch_11(stockInfo)) {
                stockList.add(stockInfo);
            }
        }
        return stockList;
    }

    /**
     * The first 16-byte value starts at 59 + 20×(byte 12) + 48. For example, byte 12 = 3 gives
     * 59+60+48 = 167, so preSha1 covers bytes 167–182 and sha1 covers 183–198. Both are stored
     * Base64-encoded with Base64.DEFAULT, which appends a line break, so comparisons must use
     * strings encoded the same way.
     */
    public static Sha1Bean parseSha1(byte[] responseBuffer, int dataLen) {
        Sha1Bean sj = new Sha1Bean();
        int offset = 59 + ByteUtil.getByte(responseBuffer, 12) * 20 + 48;

        byte[] preSha1Result = new byte[16];
        ByteUtil.copyBytes(preSha1Result, 0, responseBuffer, offset, 16);
        sj.preSha1 = Base64.encodeToString(preSha1Result, Base64.DEFAULT);
        offset += 16;

        byte[] sha1Result = new byte[16];
        ByteUtil.copyBytes(sha1Result, 0, responseBuffer, offset, 16);
        sj.sha1 = Base64.encodeToString(sha1Result, Base64.DEFAULT);
        return sj;
    }

    /**
     * Same layout and flow as parseStockInfoList, except connStatus is copied into every item's
     * pageId before its fields are applied.
     */
    public static List<StockInfo> parseStockInfoListWithPage(byte[] responseBuffer, int dataLen, int connStatus) {
        List<StockInfo> stockList = new ArrayList<>();
        int offset = 0;
        int num = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "股票数：" + num);
        offset += 2;
        int len = responseBuffer[offset] & 0xFF;
        L.i(TAG, "应答字段个数：" + len);
        offset += len + 1;

        StockInfo stockInfo;
        for (int i = 0; i < num; i++) {
            stockInfo = new StockInfo();
            stockInfo.pageId = connStatus;
            for (int j = 0; j < len; j++) {
                int fieldLen = applyStockField(responseBuffer, offset, dataLen, responseBuffer[3 + j], stockInfo);
                offset += fieldLen;
            }
            L.i(TAG, stockInfo.toString());
            stockInfo.timeValue = HqUtil.getTimeValue(stockInfo);
            stockList.add(stockInfo);
        }
        return stockList;
    }

    /**
     * Header: byte 0 is skipped and the next 20 bytes are a SHA-1, turned into a String only for
     * the log. Total count, start position and packet count are shorts at 21, 23 and 25, then 5
     * bytes are skipped, the field count sits at 32 and the IDs start at 33. pkgNum drives the
     * record loop; totalCounts and starts are only passed through to NoticeInfo.
     */
    public static NoticeInfo parseNotice(byte[] responseBuffer, int dataLen) {
        int offset = 0;
        NoticeInfo noticeInfo = new NoticeInfo();
        offset += 1;
        byte[] sha1Result = new byte[20];
        ByteUtil.copyBytes(sha1Result, 0, responseBuffer, offset, 20);
        String sha1 = new String(sha1Result);
        L.i(TAG, "SHA:" + sha1);
        offset += 20;

        short totalCounts = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        short starts = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        short pkgNum = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "总记录数:" + totalCounts + "起始位置" + starts + "本包数量" + pkgNum);
        offset += 2;

        noticeInfo.totalCounts = totalCounts;
        noticeInfo.starts = starts;
        noticeInfo.pkgNum = pkgNum;

        offset += 5;
        int len = responseBuffer[offset] & 0xFF;
        L.i(TAG, "应答字段个数：" + len);
        offset += len + 1;

        List<StockInfo> stockList = new ArrayList<StockInfo>();
        StockInfo stockInfo;
        for (int i = 0; i < pkgNum; i++) {
            stockInfo = new StockInfo();
            for (int j = 0; j < len; j++) {
                // 33 is the start of the ID list: 1+20+2+2+2+5 = 32 puts the count byte at 32,
                // with the IDs right after it.
                int fieldLen = applyStockField(responseBuffer, offset, dataLen, responseBuffer[33 + j], stockInfo);
                offset += fieldLen;
            }
            L.i(TAG, stockInfo.toString());
            stockInfo.timeValue = HqUtil.getTimeValue(stockInfo);
            stockList.add(stockInfo);
        }
        noticeInfo.infos = stockList;
        return noticeInfo;
    }

    /**
     * Header from byte 9: single bytes read into cycle and mFuQ (9, 10), the bar count (11–12),
     * start time (13–16), latest time (17–20), the field count (21) and IDs from 22. Each bar is
     * decoded field by field, then its yesterday price is filled in from the bar before it.
     */
    public static KLineData parseKLineData(byte[] responseBuffer, int dataLen) {
        //重要变量置零
        cumulativeCcl = 0;

        KLineData stockHq = new KLineData();
        List<KLineInfo> kLineInfos = new ArrayList<>();
        int offset = 9;
        byte cycle = responseBuffer[offset];
        offset += 1;
        byte mFuQ = responseBuffer[offset];
        offset += 1;
        short count = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        int start = ByteUtil.getInt(responseBuffer, offset);
        offset += 4;
        int newTime = ByteUtil.getInt(responseBuffer, offset);
        offset += 4;
        byte fieldNum = responseBuffer[offset];
        offset += 1;
        // Steps past the ID list; the loop reads the IDs from position 22 directly.
        offset += fieldNum;
        KLineInfo tempInfo;
        for (int i = 0; i < count; i++) {
            tempInfo = new KLineInfo();
            for (int j = 0; j < fieldNum; j++) {
                // 22 is the start of the ID list. applyKLineField returns 0 for IDs it does not
                // know, leaving the offset where it was.
                int len = applyKLineField(responseBuffer, offset, dataLen, responseBuffer[22 + j], tempInfo);
                offset += len;
            }
            // The previous bar's jsj (field 29) becomes this bar's yesterday, falling back to the
            // previous close when jsj is 0. Example: previous jsj 0 and close 1050 give yesterday
            // 1050. The first bar has no predecessor and uses its own close.
            if (i >= 1) {
                KLineInfo previousInfo = kLineInfos.get(i - 1);
                tempInfo.yesterday = previousInfo.jsj;
                if (tempInfo.yesterday == 0) {
                    tempInfo.yesterday = previousInfo.close;
                }
            } else {
                tempInfo.yesterday = tempInfo.close;
            }
            kLineInfos.add(tempInfo);
        }
        stockHq.mKLineInfos = kLineInfos;
        stockHq.startTime = start;
        stockHq.newTime = newTime;
        return stockHq;
    }

    /**
     * Bytes 0–1 are a result code. The rest is a run of 133-byte records (6+24+7+64+32, see
     * parseCybItem) whose number is derived from dataLen. Example: dataLen 268 gives (268-2)/133 =
     * 2 records; a trailing partial record is dropped by the integer division.
     */
    public static KcbCybResp parseKcbCybList(byte[] responseBuffer, int dataLen) {
        KcbCybResp kcbCybResp = new KcbCybResp();
        int offset = 0;
        kcbCybResp.resultCode = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        // This check runs after the code is read, so the returned response carries resultCode even
        // when there are no records.
        if (dataLen < 2) {
            return kcbCybResp;
        }
        int num = (dataLen - 2) / (6 + 127);

        if (num <= 0) {
            return kcbCybResp;
        }
        for (int index = 0; index < num; index++) {
            KcbCybItem kcbCybItem = new KcbCybItem();
            // Each item's checkCode is resultCode plus its index, so code 100 gives 100, 101 and
            // so on.
            kcbCybItem.checkCode = kcbCybResp.resultCode + index;
            // parseCybItem returns the offset just past the record, which becomes the start of the
            // next one.
            offset = parseCybItem(responseBuffer, offset, kcbCybItem);
            kcbCybResp.items.add(kcbCybItem);

            L.d("response_hq_0466", "response_hq_0466>>>" + kcbCybItem.stockCode + ",uw:" + kcbCybItem.uwvCode);
        }
        return kcbCybResp;
    }

    /**
     * Same framing as parseKcbCybList, but with 4-byte records of trade, financing, lending and
     * fund status, one char each. Example: dataLen 14 gives (14-2)/4 = 3 items keyed resultCode,
     * resultCode+1 and resultCode+2.
     */
    public static CybPreResp parseCybPreList(byte[] responseBuffer, int dataLen) {
        CybPreResp response = new CybPreResp();
        int offset = 0;
        response.resultCode = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        if (dataLen < 2) {
            return response;
        }
        int num = (dataLen - 2) / (0 + 4);
        if (num <= 0) {
            return response;
        }
        for (int i = 0; i < num; i++) {
            Hq0481Bean bean = new Hq0481Bean();
            bean.checkKey = response.resultCode + i;
            /**交易状态标志**/
            bean.tradeStatus = ByteUtil.getCharString(responseBuffer, offset, 1);
            offset += 1;
            /**融资状态**/
            bean.financStatus = ByteUtil.getCharString(responseBuffer, offset, 1);
            offset += 1;
            /**融券状态**/
            bean.stockStatus = ByteUtil.getCharString(responseBuffer, offset, 1);
            offset += 1;
            /**回购状态**/
            bean.fundStatus = ByteUtil.getCharString(responseBuffer, offset, 1);
            offset += 1;
            response.items.add(bean);
        }
        return response;
    }


    /**
     * pos is the number of valid bytes. Layout: 2 bytes skipped, a 6-byte code, a 2-byte minute
     * count, then 20-byte units of price (4), cumulative volume (8) and cumulative amount (8, a
     * double). The unit count comes from pos, not from the minute count: pos 70 gives (70-10)/20 =
     * 3 units.
     */
    public static TrendData parseTrendData(byte[] pzwHQ, int pos) {
        // Resets the shared time and open-interest counters so they do not carry over from an
        // earlier trend or K-line parse.
        timeOffset = 0;
        cumulativeCcl = 0;
        int offset = 0;
        TrendData trendData = new TrendData();
        offset += 2;
        int len = ByteUtil.getStrLen(pzwHQ, offset, 6);
        String s = new String(pzwHQ, offset, len);
        offset += 6;
        trendData.zqdm = s;
        int totalMin = ByteUtil.getShort(pzwHQ, offset);
        offset += 2;
        int units = (pos - 10) / (4 + 8 + 8);
        for (int unit = 0; unit < units; unit++) {
            TrendInfo info = new TrendInfo();
            info.now = ByteUtil.getInt(pzwHQ, offset);
            offset += 4;
            info.volume = ByteUtil.getLong(pzwHQ, offset);
            offset += 8;
            // The double is scaled by 100 and the long keeps the truncated result, so 12.345
            // becomes 1234.5 and then 1234.
            info.amount_double = ByteUtil.getDouble(pzwHQ, offset) * 100;
            info.amount = (long) info.amount_double;
            offset += 8;
            trendData.mTrendInfos.add(info);
        }
        for (int i = 0; i < trendData.mTrendInfos.size(); i++) {
            // 累计量转为分钟增量
            TrendInfo trendInfo = trendData.mTrendInfos.get(i);
            // The cumulative figures are saved in kcb_cyb_volume and kcb_cyb_amount before volume
            // and amount are overwritten. The subtraction uses the previous item's saved
            // cumulative value, not its already-converted increment. Cumulative volumes 100, 250,
            // 300 become increments 100, 150, 50, while kcb_cyb_volume keeps 100, 250, 300.
            if (i != 0) {
                TrendInfo lastTrendInfo = trendData.mTrendInfos.get(i - 1);
                trendInfo.kcb_cyb_volume = trendInfo.volume;
                trendInfo.kcb_cyb_amount = trendInfo.amount;
                trendInfo.volume -= lastTrendInfo.kcb_cyb_volume;
                trendInfo.amount -= lastTrendInfo.kcb_cyb_amount;
            } else {
                // The first unit has no predecessor, so its cumulative value also serves as its
                // increment.
                trendInfo.kcb_cyb_volume = trendInfo.volume;
                trendInfo.kcb_cyb_amount = trendInfo.amount;
            }
        }

        return trendData;
    }

    /**
     * Layout: byte 0 is skipped, the market is at 1, a 16-byte MD5 flag at 2–17, one byte is
     * skipped, the total is at 19–20, the packet count at 21–22, the field count at 23 and the IDs
     * from 24. Each dictionary item gets the response's market, then its fields in ID order
     * through applyDictField.
     */
    public static StockDictResp parseStockDict(byte[] responseBuffer, int dataLen) {
        StockDictResp response = new StockDictResp();
        int offset = 1;
        int marketType = responseBuffer[offset];
        response.market = (byte) marketType;
        offset += 1;
        // <MD5_FLAG16>↓
        byte[] MD5_Flag = new byte[16];
        ByteUtil.copyBytes(MD5_Flag, 0, responseBuffer, offset, 16);
        // Base64.DEFAULT adds a trailing line break, so the stored flag matches only strings
        // encoded the same way.
        response.md5Flag = Base64.encodeToString(MD5_Flag, Base64.DEFAULT);
        offset += 16;
        // <MD5_FLAG>↑
        L.i(TAG, "[145,05]--->market:" + response.market + "  md5Flag:" + response.md5Flag);

        offset += 1;
        // Only logged; the record loop runs on mPkgNum.
        short totolNum = (short) ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        short mPkgNum = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "[145,05]--->totalNum:" + totolNum + " 股票数：" + mPkgNum);
        offset += 2;

        int len = ByteUtil.getUnsignedByte(responseBuffer, offset);
        L.i(TAG, "[145,05]--->应答字段个数：" + len);
        offset += 1;// 应答字段ID

        byte[] ids = new byte[len];
        for (int i = 0; i < len; i++) {
            ids[i] = responseBuffer[offset + i];
        }
        offset += len;
        response.mDictList.clear();
        StockDictItem dictItem;
        for (int i = 0; i < mPkgNum; i++) {
            dictItem = new StockDictItem();
            dictItem.market = response.market;
            for (int j = 0; j < len; j++) {
                byte id = ids[j];
                // applyDictField returns the slot width for the ID, or 0 for an ID it does not
                // handle. The IDs come from the copied ids array, not from fixed buffer positions.
                int fieldLen = applyDictField(responseBuffer, offset, id, dictItem);
                offset += fieldLen;
            }
            L.i(TAG, "response_hq_05:zj_realzqdm = " + dictItem.zj_realZqdm + "zqdm = " + dictItem.zqdm);
            response.mDictList.add(dictItem);
        }

        return response;
    }

    /**
     * Header: market (0), a code read up to 8 bytes from 1 in a 9-byte slot, date (10–13), a
     * total-count short at 14 in a 4-byte slot, a packet-count short at 18, then 14 bytes skipped
     * to the field count at 32 and the IDs from 33. Each of the pktstock records is decoded
     * through applyStockField in ID order.
     */
    public static StockListData parseStockListData(byte[] responseBuffer, int dataLen) {
        StockListData stockListData = new StockListData();
        int offset = 0;
        stockListData.market = responseBuffer[offset];
        offset += 1;
        // readString looks at 8 bytes only, but the slot is 9 bytes wide, hence the advance by 9.
        stockListData.zqdm = readString(responseBuffer, offset);
        offset += 9;
        stockListData.hydate = ByteUtil.getInt(responseBuffer, offset);
        offset += 4;
        short totalSize = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "totalSize:" + totalSize);//总待传个股 n 数目
        // Moves 4 bytes, passing the total and the two bytes after it, to reach the packet count
        // at 18.
        offset += 4;
        short pktstock = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "本包数量:" + pktstock);//本包包含个股数目
        offset += 14;

        // <应答字>↓ 应答字段个数 + 含义：此字节存放本包数据中数据项的数目，此字节后所返回的数据字段（实际上是数据字段 id）的序列
        int len = ByteUtil.getUnsignedByte(responseBuffer, offset);
        L.i(TAG, "应答字段个数：" + len);
        offset += 1 + len;// 应答字段ID

        StockInfo stockInfo;
        stockListData.mStockInfos.clear();
        for (int i = 0; i < pktstock; i++) {
            stockInfo = new StockInfo();
            for (int j = 0; j < len; j++) {
                // 33 matches the header walk above: 1+9+4+4+14 = 32 for the count byte.
                int fieldLen = applyStockField(responseBuffer, offset, dataLen, responseBuffer[33 + j], stockInfo);
                offset += fieldLen;
            }
            stockInfo.timeValue = HqUtil.getTimeValue(stockInfo);
            stockListData.mStockInfos.add(stockInfo);
        }
        return stockListData;
    }

    /**
     * Like parseStockDict but with a wider header: market at 1, byte 2 skipped, MD5 flag at 3–18,
     * total at 19 (kept in totalNum this time) and packet count at 21. Then 41 bytes are skipped,
     * the field count sits at 64 and the IDs start at 65.
     */
    public static StockDictResp parseStockDictPaged(byte[] responseBuffer, int dataLen) {
        StockDictResp stockList = new StockDictResp();
        int offset = 1;
        int marketType = responseBuffer[offset];
        stockList.market = (byte) marketType;
        offset += 2;
        // <MD5_FLAG16>↓
        byte[] MD5_Flag = new byte[16];
        ByteUtil.copyBytes(MD5_Flag, 0, responseBuffer, offset, 16);
        stockList.md5Flag = Base64.encodeToString(MD5_Flag, Base64.DEFAULT);
        offset += 16;
        // <MD5_FLAG>↑
        L.i(TAG, "[145,105]--->market:" + stockList.market + "  md5Flag:" + stockList.md5Flag);

        stockList.totalNum = (short) ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        short mPkgNum = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "[145,105]--->totalNum:" + stockList.totalNum + " 股票数：" + mPkgNum);
        offset += 2;
        // Skips the 41 bytes between the packet count and the field count, moving from 23 to 64.
        offset += 41;

        int len = ByteUtil.getUnsignedByte(responseBuffer, offset);
        L.i(TAG, "[145,05]--->应答字段个数：" + len);
        offset += 1;// 应答字段ID

        byte[] ids = new byte[len];
        for (int i = 0; i < len; i++) {
            ids[i] = responseBuffer[offset + i];
        }
        offset += len;
        stockList.mDictList.clear();
        StockDictItem stockInfo;
        for (int i = 0; i < mPkgNum; i++) {
            stockInfo = new StockDictItem();
            stockInfo.market = stockList.market;
            for (int j = 0; j < len; j++) {
                byte id = ids[j];
                int fieldLen = applyDictField(responseBuffer, offset, id, stockInfo);
                offset += fieldLen;
            }
            stockList.mDictList.add(stockInfo);
        }
        return stockList;
    }

    /**
     * Fixed 108-byte block: ten 8-byte values (eight longs narrowed to int and two doubles), a
     * 4-byte trade date and six 4-byte floats, four of which are stored. Anything shorter than 108
     * bytes returns a StatisticsInfo with none of these fields set.
     */
    public static StatisticsInfo parseStatistics(byte[] responseBuffer, int len) {
        StatisticsInfo info = new StatisticsInfo();
        int offset = 0;
        if (len < 108) {
            return info;
        }
        // (int) keeps only the low 32 bits of the long, so a value above 2147483647 wraps; 2^31
        // becomes -2147483648.
        info.firstVolume = (int) ByteUtil.getLong(responseBuffer, offset);
        offset += 8;
        info.secondVolume = (int) ByteUtil.getLong(responseBuffer, offset);
        offset += 8;
        info.firstAmount = ByteUtil.getDouble(responseBuffer, offset);
        offset += 8;
        info.secondAmount = ByteUtil.getDouble(responseBuffer, offset);
        offset += 8;
        info.firstNetBuyVolume = (int) ByteUtil.getLong(responseBuffer, offset);
        offset += 8;
        info.secondNetBuyVolume = (int) ByteUtil.getLong(responseBuffer, offset);
        offset += 8;
        info.firstPosition = (int) ByteUtil.getLong(responseBuffer, offset);
        offset += 8;
        info.secondPosition = (int) ByteUtil.getLong(responseBuffer, offset);
        offset += 8;
        info.firstPositionChange = (int) ByteUtil.getLong(responseBuffer, offset);
        offset += 8;
        info.secondPositionChange = (int) ByteUtil.getLong(responseBuffer, offset);
        offset += 8;
        info.tradeDate = ByteUtil.getInt(responseBuffer, offset);
        offset += 4;
        info.firstVolatility = ByteUtil.getFloat(responseBuffer, offset);
        offset += 4;
        info.secondVolatility = ByteUtil.getFloat(responseBuffer, offset);
        offset += 4;
        info.firstMaxPain = ByteUtil.getFloat(responseBuffer, offset);
        offset += 4;
        info.secondMaxPain = ByteUtil.getFloat(responseBuffer, offset);
        offset += 4;
        ByteUtil.getFloat(responseBuffer, offset);
        offset += 4;
        ByteUtil.getFloat(responseBuffer, offset);
        return info;
    }

    /**
     * Bytes 0–1 hold a value read into hqRealDay. Then come 100-byte records (price 4, ten 8-byte
     * values, four floats), their count derived from len. Example: len 202 gives 2 records, and
     * (len-2)/100 drops a partial tail.
     */
    public static List<StatisticsInfo> parseStatisticsList(byte[] responseBuffer, int len) {
        List<StatisticsInfo> mList = new ArrayList<StatisticsInfo>();
        int offset = 0;
        int num = (len - 2) / (4 + 8 * 10 + 4 * 4);
        int hqRealDay = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        // An empty or too-short response still yields a one-element list holding a blank
        // StatisticsInfo, so this method never returns an empty list.
        if (num <= 0) {
            StatisticsInfo info = new StatisticsInfo();
            mList.add(info);
            return mList;
        }
        for (int i = 0; i < num; i++) {
            StatisticsInfo info = new StatisticsInfo();
            info.price = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;
            info.firstVolume = (int) ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            info.secondVolume = (int) ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            info.firstAmount = ByteUtil.getDouble(responseBuffer, offset);
            offset += 8;
            info.secondAmount = ByteUtil.getDouble(responseBuffer, offset);
            offset += 8;
            info.firstNetBuyVolume = (int) ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            info.secondNetBuyVolume = (int) ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            info.firstPosition = (int) ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            info.secondPosition = (int) ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            info.firstPositionChange = (int) ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            info.secondPositionChange = (int) ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            info.firstVolatility = ByteUtil.getFloat(responseBuffer, offset);
            offset += 4;
            info.secondVolatility = ByteUtil.getFloat(responseBuffer, offset);
            offset += 4;
            info.firstMaxPain = ByteUtil.getFloat(responseBuffer, offset);
            offset += 4;
            info.secondMaxPain = ByteUtil.getFloat(responseBuffer, offset);
            offset += 4;
            mList.add(info);
        }
        return mList;
    }

    /**
     * The count is a short at byte 9. From byte 11 follow 26-byte records: time 4, price 4, flag
     * 1, volume_g 8, cangcha 4, xz 1 and realVol 4.
     */
    public static List<QQDetailResponse> parseQqDetails(byte[] responseBuffer, int len) {
        List<QQDetailResponse> responses = new ArrayList<QQDetailResponse>();
        int offset = 9;
        short num = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        L.i(TAG, "明细个数：" + num);
        for (int i = 0; i < num; i++) {
            QQDetailResponse stockQq = new QQDetailResponse();
            stockQq.timeHms = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;
            stockQq.price = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;
            stockQq.flag = responseBuffer[offset];
            offset += 1;
            stockQq.volume_g = ByteUtil.getLong(responseBuffer, offset);
            offset += 8;
            stockQq.cangcha = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;
            stockQq.xz = responseBuffer[offset];
            offset += 1;
            stockQq.realVol = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;
            responses.add(stockQq);
        }
        return responses;
    }

    /**
     * Header: bytes 0 and 1 (the second kept as boardType), shorts at 2, 4, 6 and 8 with the one
     * at 8 giving the record count, a flag byte at 10, and a 20-byte SHA-1 at 11–30 stored as
     * Base64. Records start at 32 and are 20 bytes each (see parseKcbItem). They are decoded only
     * when boardType is 1; for any other value the loop still adds pkgNum empty items without
     * moving the offset.
     */
    public static KcbCybResp parseKcbCybResp(byte[] responseBuffer, int dataLen) {
        KcbCybResp kcbCybResp = new KcbCybResp();
        int offset = 0;
        byte firmNum = ByteUtil.getByte(responseBuffer, offset);
        offset += 1;
        byte packetNum = (byte) (kcbCybResp.boardType = ByteUtil.getByte(responseBuffer, offset));
        offset += 1;
        int num = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;

        int totalNum = ByteUtil.getUnsignedShort(responseBuffer, offset);
        offset += 2;
        int startNum = ByteUtil.getUnsignedShort(responseBuffer, offset);
        offset += 2;
        // Read unsigned, so a count of 40000 stays 40000 instead of turning negative and skipping
        // the loop.
        int pkgNum = ByteUtil.getUnsignedShort(responseBuffer, offset);
        offset += 2;

        kcbCybResp.flag = ByteUtil.getByte(responseBuffer, offset);
        offset += 1;
        byte[] shaResult = new byte[20];
        ByteUtil.copyBytes(shaResult, 0, responseBuffer, offset, 20);
        kcbCybResp.sha1 = Base64.encodeToString(shaResult, Base64.DEFAULT);
        // Set absolutely rather than advanced: the SHA-1 ends at byte 30, so byte 31 is passed
        // over.
        offset = 32;
        for (int i = 0; i < pkgNum; i++) {
            KcbCybItem kcbCybItem = new KcbCybItem();
            if (packetNum == 1) {
                offset = parseKcbItem(responseBuffer, offset, kcbCybItem);
            }
            kcbCybResp.items.add(kcbCybItem);
        }
        return kcbCybResp;
    }

    /**
     * Only the 4-byte status at byte 0 is read.
     */
    public static NextTradeResponseBean parseNextTrade(byte[] responseBuffer, int dataLen) {
        int offset = 0;
        NextTradeResponseBean response = new NextTradeResponseBean();
        response.status = ByteUtil.getInt(responseBuffer, offset);
        return response;
    }

    /**
     * Header: market (0), a code read up to 8 bytes from 1, and a count short at 9–10. Then come
     * 48-byte records from byte 11: six ints, a long, two ints and a long. Every record gets the
     * header's market and code copied in.
     */
    public static List<QuanXiInfo> parseQuanXiList(byte[] responseBuffer, int len) {
        List<QuanXiInfo> mQuanXiInfos = new ArrayList<QuanXiInfo>();
        int offset = 0;
        byte market = ByteUtil.getByte(responseBuffer, offset);
        offset += 1;
        String zqdm = readString(responseBuffer, offset);
        offset += 8;

        short totalSize = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;

        for (int i = 0; i < totalSize; i++) {
            QuanXiInfo quanxi = new QuanXiInfo();
            quanxi.market = market;
            quanxi.zqdm = zqdm;

            quanxi.data = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;

            quanxi.sgNume = ByteUtil.getInt(responseBuffer, offset);// 送股数目
            offset += 4;
            quanxi.pgNume = ByteUtil.getInt(responseBuffer, offset);// 配股数目
            offset += 4;
            quanxi.pgPrice = ByteUtil.getInt(responseBuffer, offset);// 配股价
            offset += 4;
            quanxi.bonus = ByteUtil.getInt(responseBuffer, offset);// 红利
            offset += 4;
            quanxi.zzNume = ByteUtil.getInt(responseBuffer, offset);// 转增股数目
            offset += 4;
            quanxi.capitalStock = ByteUtil.getLong(responseBuffer, offset);// 股本
            offset += 8;

            quanxi.qxPrice = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;
            quanxi.qxPriceOfBefore = ByteUtil.getInt(responseBuffer, offset);
            offset += 4;
            quanxi.circulateStock = ByteUtil.getLong(responseBuffer, offset);// 流通股本
            offset += 8;

            // For markets 3 and 16 the capital figure is also divided by 100000000 with integer
            // division, so 250000000 gives SplitConsolidation 2. Other markets leave that field
            // untouched.
            if (market == 3 || market == 16) {
                quanxi.SplitConsolidation = (int) (quanxi.capitalStock / 100000000L);
            }
            mQuanXiInfos.add(quanxi);
        }

        return mQuanXiInfos;
    }

    /**
     * Seven leading bytes are skipped. The stock count is a short at 7–8, the field count is at 9
     * and the IDs start at 10, followed by one record per stock decoded in ID order.
     */
    public static List<StockInfo> parseStockList(byte[] responseBuffer, int dataLen) {
        List<StockInfo> infos = new ArrayList<>();
        int offset = 0;
        offset += 7;
        short stockNums = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "股票数：" + stockNums);

        offset += 2;
        int fieldNums = responseBuffer[offset] & 0xFF;
        L.i(TAG, "应答字段个数：" + fieldNums);

        offset += fieldNums + 1;

        for (int i = 0; i < stockNums; i++) {
            StockInfo stock = new StockInfo();
            for (int j = 0; j < fieldNums; j++) {
                // 10 is where the ID list starts (7 + 2 + 1), so it must move with the header.
                int len = applyStockField(responseBuffer, offset, dataLen, responseBuffer[10 + j], stock);
                offset += len;
            }
            L.i(TAG, stock.toString());
            stock.timeValue = HqUtil.getTimeValue(stock);
            infos.add(stock);
        }
        return infos;
    }

    /**
     * The total count is at 15 and the packet count at 19; the 4-byte step passes the two bytes
     * after the total. The field count sits at the fixed offset 32 and the IDs start at 33. Only
     * pktstock drives the loop; totalSize is just logged.
     */
    public static List<StockInfo> parseStockInfoPage(byte[] responseBuffer, int dataLen) {
        int offset = 15;
        short totalSize = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "totalSize:" + totalSize);
        offset += 4;
        short pktstock = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "本包数量:" + pktstock);
        offset = 32;
        int fieldNums = responseBuffer[offset] & 0xFF;
        L.i(TAG, "应答字段个数：" + fieldNums);
        List<StockInfo> infos = new ArrayList<>();
        offset += fieldNums + 1;

        for (int i = 0; i < pktstock; i++) {
            StockInfo stock = new StockInfo();
            for (int j = 0; j < fieldNums; j++) {
                int len = applyStockField(responseBuffer, offset, dataLen, responseBuffer[33 + j], stock);
                offset += len;
            }
            stock.timeValue = HqUtil.getTimeValue(stock);
            infos.add(stock);
        }
        return infos;
    }

    /**
     * Header from byte 9: a 2-byte value at 9–10, the point count (11–12), the field count (13)
     * and IDs from 14. Each point's fields go through applyTrendField, which updates the class
     * counters as it goes.
     */
    public static List<TrendInfo> parseTrendList(byte[] responseBuffer, int dataLen) {
        // timeOffset and cumulativeCcl restart here, but totalVolume and totalAmount continue from
        // their last values unless resetTotals ran before this parse. Example: if an earlier parse
        // left totalVolume at 500, a first point with volume 20 gets totalVolume 520.
        timeOffset = 0;
        cumulativeCcl = 0;
        List<TrendInfo> trendInfos = new ArrayList<>();
        int offset = 9;
        ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        short count = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        int fieldNum = responseBuffer[offset] & 0xFF;
        offset += fieldNum + 1;

        for (int i = 0; i < count; i++) {
            TrendInfo info = new TrendInfo();
            for (int j = 0; j < fieldNum; j++) {
                // 14 is where the ID list starts (9 + 2 + 2 + 1).
                int len = applyTrendField(responseBuffer, offset, dataLen, responseBuffer[14 + j], info);
                offset += len;
            }
            trendInfos.add(info);
        }
        return trendInfos;
    }

    /**
     * Header: market (0), a code read up to 8 bytes from 1, byte 9 skipped, a stock-count short at
     * 10–11, 20 bytes skipped, the field count at 32 and the IDs from 33.
     */
    public static StockListData parseStockListWithInfo(byte[] responseBuffer, int dataLen) {
        StockListData datas = new StockListData();
        int offset = 0;

        datas.market = responseBuffer[offset];
        offset += 1;

        String zqdm = readString(responseBuffer, offset);
        datas.zqdm = zqdm;
        offset += 8;

        offset += 1;
        short packetNums = ByteUtil.getShort(responseBuffer, offset);
        L.i(TAG, "[145,37]--->股票数：" + packetNums);
        offset += 2;

        offset += 20;
        int fieldNums = ByteUtil.getUnsignedByte(responseBuffer, offset);
        L.i(TAG, "[145,37]--->应答字段个数：" + fieldNums);
        offset += fieldNums + 1;

        datas.mStockInfos.clear();
        for (int i = 0; i < packetNums; i++) {
            StockInfo stock = new StockInfo();
            for (int j = 0; j < fieldNums; j++) {
                // 33 matches the walk 1+8+1+2+20 = 32 for the count byte.
                int len = applyStockField(responseBuffer, offset, dataLen, responseBuffer[33 + j], stock);
                offset += len;
            }
            L.i(TAG, "[145,37]--->" + stock.toString());
            stock.timeValue = HqUtil.getTimeValue(stock);
            datas.mStockInfos.add(stock);
        }
        return datas;
    }

    /**
     * Header values are read in sequence: status, an 8-byte product code, a date byte, two shorts,
     * then the per-indicator value count at 13 and the indicator count at 14–15. Indicators start
     * at byte 32. Each one is a 1-byte code, an 8-byte title and judeStatus value groups of 25
     * bytes (a 1-byte cycle code and three doubles), and only the first double becomes the value.
     * With judeStatus 2 an indicator takes 1+8+2×25 = 59 bytes.
     */
    public static ArrayList<ZhdcBataBean> parseZhdcBataList(byte[] responseBuffer, int dataLen) {
        ArrayList<ZhdcBataBean> bataBeans = new ArrayList<>();

        int offset = 0;
        int status = ByteUtil.getByte(responseBuffer, offset);
        offset += 1;
        // 产品代码
        int len = ByteUtil.getStrLen(responseBuffer, offset, 8);
        String productCode = new String(responseBuffer, offset, len);
        offset += 8;
        int date = ByteUtil.getByte(responseBuffer, offset);
        offset += 1;
        int totalNum = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        int packetNum = ByteUtil.getShort(responseBuffer, offset);
        offset += 1;
        // 每个指标的取值个数
        int judeStatus = ByteUtil.getByte(responseBuffer, offset);
        offset += 1;
        // 指标个数
        int count = ByteUtil.getShort(responseBuffer, offset);
        offset += 2;
        int alive = ByteUtil.getShort(responseBuffer, offset);

        // Set absolutely, so whatever lies between the header and byte 32 is passed over.
        offset = 32;
        for (int i = 0; i < count; ++i) {
            ZhdcBataBean bataBean = new ZhdcBataBean();
            // 指标代码
            String bannerCode = String.valueOf(ByteUtil.getByte(responseBuffer, offset));
            offset += 1;

            // 指标名称
            int itemLen = ByteUtil.getStrLen(responseBuffer, offset, 8);
            String item = new String(responseBuffer, offset, itemLen);
            bataBean.title = item;
            offset += 8;

            ArrayList<ZhdcBataValueBean> values = new ArrayList<>();
            // judeStatus comes from the header and is the same for every indicator.
            for (int j = 0; j < judeStatus; j++) {
                ZhdcBataValueBean valueBean = new ZhdcBataValueBean();
                int cycCode = responseBuffer[offset];
                offset += 1;

                double number = ByteUtil.getDouble(responseBuffer, offset);
                offset += 8;

                double sa = ByteUtil.getDouble(responseBuffer, offset);
                offset += 8;

                double sa2 = ByteUtil.getDouble(responseBuffer, offset);
                offset += 8;

                valueBean.value = number;
                values.add(valueBean);
            }
            bataBean.values = values;
            bataBeans.add(bataBean);
        }

        return bataBeans;
    }

    /**
     * Reads a text field of at most 8 bytes, cut to the length getStrLen reports, using the
     * platform default charset of new String(byte[], int, int). Callers advance their own offset,
     * which may be wider than 8; parseStockListData uses 9.
     */
    public static String readString(byte[] responseBuffer, int offset) {
        int len = ByteUtil.getStrLen(responseBuffer, offset, 8);
        return new String(responseBuffer, offset, len);
    }

    /**
     * Decodes one K-line field by ID into info and returns its byte width: 4 for ints, 8 for
     * longs. An unknown ID returns 0 and consumes nothing.
     */
    private static int applyKLineField(byte[] responseBuffer, int offset, int dataLen, byte fieldId, KLineInfo info) {
        switch (fieldId) {
            case 1:
                info.time = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 2:
                info.open = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 3:
                info.high = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 4:
                info.low = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 5:
                info.close = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 6:
                info.volume = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 16:
                info.volume_s = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 17:
                info.amount = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 28:
                // Field 28 carries a change, not a level: each bar adds it to cumulativeCcl and
                // stores the running sum. Changes 10, -3, 5 give ccl 10, 7, 12, so bars must be
                // decoded in order within one call.
                long xian_c = ByteUtil.getLong(responseBuffer, offset);
                cumulativeCcl += xian_c;
                info.ccl = cumulativeCcl;
                return 8;
            case 29:
                info.jsj = ByteUtil.getInt(responseBuffer, offset);
                return 4;
        }
        return 0;
    }

    /**
     * Decodes one quote field by ID into stockInfo and returns how many bytes it occupies. Each
     * case first checks that dataLen - offset covers its width and returns 0 otherwise, leaving
     * the field at whatever the object already held; ID 0 and unlisted IDs also return 0. Because
     * callers add the return value to their offset, a wrong width here shifts every later field of
     * the record and every later record.
     */
    private static int applyStockField(byte[] responseBuffer, int offset, int dataLen, byte fieldId, StockInfo stockInfo) {
        // fieldId is a signed byte, so IDs from 128 upward arrive negative. Those cases are
        // written as (byte) 0x80, (byte) 0xa0 and so on to match; for example, 0xd0 compares as
        // -48.
        switch (fieldId) {
            case 0:
                L.i(TAG, "请求的字段中有不支持的字段");
                return 0;
            case 1:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.yesterday = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 2:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.open = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 3:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.high = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 4:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.low = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 5:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.now = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 6:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.volume = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 7:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.amount = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 8:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.realvol = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 9:
                if ((dataLen - offset) < 1) return 0;
                byte market = responseBuffer[offset];
                stockInfo.market = market;
                return 1;
            case 10: {
                if ((dataLen - offset) < 8) return 0;
                int len = ByteUtil.getStrLen(responseBuffer, offset, 8);
                String zqdm = new String(responseBuffer, offset, len);
                stockInfo.zqdm = zqdm;
                return 8;
            }
            case 11:
                if ((dataLen - offset) < 1) return 0;
                byte zqlb = responseBuffer[offset];
                stockInfo.zqlb = zqlb;
                // ByteUtil.getBit takes bit 7 of the same type byte into stockType.
                stockInfo.stockType = ByteUtil.getBit(stockInfo.zqlb, 7);
                return 1;
            case 12:
                if ((dataLen - offset) < 16) return 0;
                // Case 12 assigns zqmc unconditionally, so it replaces a name set by field 30, 38
                // or 39 if it comes later in the ID list.
                stockInfo.zqmc = STD.strcpy(responseBuffer, offset, 16);
                return 16;
            case 13:
                if ((dataLen - offset) < 1) return 0;
                byte ldflag = responseBuffer[offset];
                stockInfo.ldflag = ldflag;
                return 1;
            case 14:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.lb = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 15:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.hsl = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 16:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.syl = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 17:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.zd = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 18:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.average = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 19:
                // 3 bytes: a one-byte price multiplier and a 2-byte volume unit, where a zero unit
                // is stored as 1.
                if ((dataLen - offset) < 3) return 0;
                byte priceTimes = responseBuffer[offset];
                stockInfo.priceTimes = priceTimes;
                offset += 1;

                short volunit = ByteUtil.getShort(responseBuffer, offset);
                stockInfo.VOLUNIT = volunit == 0 ? 1 : volunit;
                return 3;
            case 20:
                // Trading-session block in a fixed 13-byte slot: a count byte and up to three
                // 4-byte (begin, end) pairs, since (13-1)/4 = 3. The full slot width is returned
                // even when fewer pairs are used. If the count is outside 1–3 and the special case
                // below does not apply, no session arrays are built and minuteCount stays 0.
                if ((dataLen - offset) < 13) return 0;
                stockInfo.minuteCount = 0;
                stockInfo.timeNum = ByteUtil.getByte(responseBuffer, offset);
                offset += 1;

                // For market 16 with a type other than 1 and exactly three sessions, only the
                // second pair (i == 1) is kept. The other pairs are stepped over, the arrays get
                // one entry, timeNum becomes 1, and minuteCount is that session's span plus 1.
                if ((stockInfo.market == 16) && (stockInfo.zqlb != 1) && (stockInfo.timeNum == 3)) {
                    if (stockInfo.timeNum > 0) {
                        stockInfo.beginTimeInt = new int[1];
                        stockInfo.startTime = new String[1];
                        stockInfo.lastTimeInt = new int[1];
                        stockInfo.endTime = new String[1];
                        for (int i = 0; i < stockInfo.timeNum; i++) {
                            int beginTime = 0;
                            int endTime = 0;

                            if (i == 1) {
                                beginTime = ByteUtil.getShort(responseBuffer, offset);
                                stockInfo.beginTimeInt[0] = beginTime;
                                stockInfo.startTime[0] = DateUtils.secToTime(beginTime);
                            }
                            offset += 2;

                            if (i == 1) {
                                endTime = ByteUtil.getShort(responseBuffer, offset);
                                stockInfo.lastTimeInt[0] = endTime;
                                stockInfo.endTime[0] = DateUtils.secToTime(endTime);
                            }
                            offset += 2;

                            if (i == 1) {
                                stockInfo.startTimeInt = beginTime;
                                stockInfo.endTimeInt = endTime;
                                // An end below its begin means the session crosses midnight, so
                                // 24*60 is added: begin 1260 and end 150 give 150+1440-1260 = 330.
                                if (endTime >= beginTime) {
                                    stockInfo.minuteCount += (endTime - beginTime);
                                } else {
                                    stockInfo.minuteCount += (endTime + 24 * 60 - beginTime);
                                }
                            }
                        }
                        stockInfo.timeNum = 1;
                        stockInfo.minuteCount += 1;
                    }
                } else if (stockInfo.timeNum > 0 && stockInfo.timeNum <= (13 - 1) / 4) {
                    stockInfo.beginTimeInt = new int[stockInfo.timeNum];
                    stockInfo.startTime = new String[stockInfo.timeNum];
                    stockInfo.lastTimeInt = new int[stockInfo.timeNum];
                    stockInfo.endTime = new String[stockInfo.timeNum];
                    for (int i = 0; i < stockInfo.timeNum; i++) {
                        int beginTime = ByteUtil.getShort(responseBuffer, offset);
                        stockInfo.beginTimeInt[i] = beginTime;
                        stockInfo.startTime[i] = DateUtils.secToTime(beginTime);
                        offset += 2;

                        int endTime = ByteUtil.getShort(responseBuffer, offset);
                        stockInfo.lastTimeInt[i] = endTime;
                        stockInfo.endTime[i] = DateUtils.secToTime(endTime);
                        offset += 2;

                        // Sums the spans of all sessions. Pairs (570, 690) and (780, 900) give 120
                        // + 120 = 240, and the +1 below makes 241; a wrapped pair is handled as in
                        // the single-session branch.
                        if (endTime >= beginTime) {
                            stockInfo.minuteCount += (endTime - beginTime);
                        } else {
                            stockInfo.minuteCount += (endTime + 24 * 60 - beginTime);
                        }
                    }
                    stockInfo.minuteCount += 1;
                }
                return 13;
            case 22:
                // Status block in a fixed 8-byte slot. For markets accepted by isHsMarket, the
                // first byte becomes hqStatus and bit 0 of byte 7 becomes rzrqStatus. The board
                // check then moves the cursor: 1 ahead for KCB, not at all for CYB, 2 ahead for
                // market 45. priceDiff, isHighlightShow and the flag byte are read from there, so
                // they fall at bytes 0–2, 1–3 or 2–4 of the slot.
                if ((dataLen - offset) < 8) return 0;
                if (HqStockTypeUtil.isHsMarket(stockInfo.market)) {
                    stockInfo.hqStatus = (char) responseBuffer[offset];
                    stockInfo.rzrqStatus = ByteUtil.getBit(responseBuffer[offset + 7], 0);
                }

                if (KcbCybUtil.isKCB(stockInfo.market, stockInfo.zqlb)) {  // 科创板
                    stockInfo.kcbStatus = (char) responseBuffer[offset];
                    offset += 1;
                } else if (KcbCybUtil.isCYB(stockInfo.market, stockInfo.zqlb)) {   // 创业板
                    // CYB takes its status from the second byte and falls back to the first when
                    // the second is the char '0'.
                    stockInfo.cybStatus = (char) responseBuffer[offset + 1];
                    if (stockInfo.cybStatus == '0') {
                        stockInfo.cybStatus = (char) responseBuffer[offset];
                    }
                } else if (stockInfo.market == 45) {
                    offset += 1;
                    stockInfo.szzqStatus = (char) responseBuffer[offset];
                    offset += 1;
                }

                stockInfo.priceDiff = (char) responseBuffer[offset];
                offset += 1;
                stockInfo.isHighlightShow = (char) responseBuffer[offset];
                offset += 1;

                // Bits 0–3 of this byte fill xg, tp, dq and cq, in that order.
                byte flag = responseBuffer[offset];
                byte flag_xg = ByteUtil.getBit(flag, 0);
                byte flag_tp = ByteUtil.getBit(flag, 1);
                byte flag_dq = ByteUtil.getBit(flag, 2);
                byte flag_cq = ByteUtil.getBit(flag, 3);
                offset += 1;

                byte reserved = responseBuffer[offset];//备用

                stockInfo.xg = flag_xg;
                stockInfo.tp = flag_tp;
                stockInfo.dq = flag_dq;
                stockInfo.cq = flag_cq;
                return 8;

            case 23:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.zf = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 24:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.amplitude = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 25:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.sj = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 26:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.zf5 = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 27:
                if ((dataLen - offset) < 1) return 0;
                stockInfo.nwpFlag = responseBuffer[offset];
                return 1;
            case 29:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.hqdate = ByteUtil.getInt(responseBuffer, offset);
                stockInfo.hqtime = ByteUtil.getInt(responseBuffer, offset + 4);
                return 8;
            case 30:
                if ((dataLen - offset) < 32) return 0;
                // Fills zqmc only when nothing has set it yet, so a 16-byte name from field 12
                // earlier in the list wins over this 32-byte one.
                if (TextUtils.isEmpty(stockInfo.zqmc)) {
                    stockInfo.zqmc = STD.strcpy(responseBuffer, offset, 32);
                }

                return 32;
            case 31:
                if ((dataLen - offset) < 1) return 0;
                stockInfo.xsws = responseBuffer[offset];
                return 1;
            case 32:
                if ((dataLen - offset) < 40) return 0;

                // Same rule as field 30: an existing zqmc_qq, for example one already set by field
                // 38 or 39, is left in place.
                if (TextUtils.isEmpty(stockInfo.zqmc_qq)) {
                    stockInfo.zqmc_qq = STD.strcpy(responseBuffer, offset, 40);
                }

                return 40;
            case 38:
                if ((dataLen - offset) < 80) return 0;
                // The strcpy result is the fallback when decodeField throws. A non-empty decoded
                // name then replaces both zqmc and zqmc_qq.
                String zqmc = STD.strcpy(responseBuffer, offset, 80);
                try {
                    stockInfo.zqmc_long = STD.decodeField(responseBuffer, offset, 80);
                } catch (Exception e) {
                    L.e(e.getMessage());
                    stockInfo.zqmc_long = zqmc;
                }
                if (!TextUtils.isEmpty(stockInfo.zqmc_long)) {
                    stockInfo.zqmc = stockInfo.zqmc_long;
                    stockInfo.zqmc_qq = stockInfo.zqmc_long;
                }
                return 80;
            case 39:
                if ((dataLen - offset) < 120) return 0;
                // Same as field 38 with a 120-byte slot.
                String zqmc_long = STD.strcpy(responseBuffer, offset, 120);
                try {
                    stockInfo.zqmc_long = STD.decodeField(responseBuffer, offset, 120);
                } catch (Exception e) {
                    L.e(e.getMessage());
                    stockInfo.zqmc_long = zqmc_long;
                }
                if (!TextUtils.isEmpty(stockInfo.zqmc_long)) {
                    stockInfo.zqmc = stockInfo.zqmc_long;
                    stockInfo.zqmc_qq = stockInfo.zqmc_long;
                }
                return 120;
            case 40:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.wb = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 42:
                if ((dataLen - offset) < 2) return 0;
                stockInfo.index_up = ByteUtil.getUnsignedShort(responseBuffer, offset);
                return 2;
            case 43:
                if ((dataLen - offset) < 2) return 0;
                stockInfo.index_same = ByteUtil.getUnsignedShort(responseBuffer, offset);
                return 2;
            case 44:
                if ((dataLen - offset) < 2) return 0;
                stockInfo.index_down = ByteUtil.getUnsignedShort(responseBuffer, offset);
                return 2;
            case 46:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.qrd = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 60:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.buyVol = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 61:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.sellVol = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 62:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.npzl = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 65:
                // 24 bytes: int, long, int and long, in that order.
                if ((dataLen - offset) < 24) return 0;
                stockInfo.mPHWeighed = new StockInfo.PHWeighed();
                stockInfo.mPHWeighed.ulWARate = ByteUtil.getInt(responseBuffer, offset);
                offset += 4;
                stockInfo.mPHWeighed.ulWABP = ByteUtil.getLong(responseBuffer, offset);
                offset += 8;
                stockInfo.mPHWeighed.ulWAPreCloseRate = ByteUtil.getInt(responseBuffer, offset);
                offset += 4;
                stockInfo.mPHWeighed.ulNewBP = ByteUtil.getLong(responseBuffer, offset);
                offset += 8;
                return 24;
            case 68:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.jjjz = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 69:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.mnjz = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 70:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.upprice = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 71:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.downprice = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 72:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.buy = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 73:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.sell = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 74: {
                // Five buy levels then five sell levels, each a 4-byte price and an 8-byte volume,
                // giving 10 × 12 = 120 bytes. The arrays are written in place, so each must
                // already hold at least five entries.
                if ((dataLen - offset) < 120) return 0;

                for (int i = 0; i < 5; i++) {
                    stockInfo.buyprice[i] = ByteUtil.getInt(responseBuffer, offset);
                    offset += 4;
                    stockInfo.buyvolume[i] = ByteUtil.getLong(responseBuffer, offset);
                    offset += 8;
                }

                for (int i = 0; i < 5; i++) {
                    stockInfo.sellprice[i] = ByteUtil.getInt(responseBuffer, offset);
                    offset += 4;
                    stockInfo.sellvolume[i] = ByteUtil.getLong(responseBuffer, offset);
                    offset += 8;
                }
            }
            return 120;
            case 75:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.wpzl = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 80:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.ltgb = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 83:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.zgb = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 84:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.ltsz = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 85:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.zsz = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 86:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.kcbFX = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 97: {
                // The length check uses the sizes of flowIn and flowOut, while the returned width
                // is a fixed 64, which equals 8 times their combined length when the two arrays
                // hold eight longs together.
                if ((dataLen - offset) < 8 * (stockInfo.flowIn.length + stockInfo.flowOut.length)) return 0;
                int i = 0;
                for (long d : stockInfo.flowIn) {
                    stockInfo.flowIn[i] = ByteUtil.getLong(responseBuffer, offset);
                    offset += 8;
                    i++;
                }

                i = 0;
                for (long d : stockInfo.flowOut) {
                    stockInfo.flowOut[i] = ByteUtil.getLong(responseBuffer, offset);
                    offset += 8;
                    i++;
                }
                return 64;
            }
            case 98: {
                // flowDiff is filled from consecutive longs; the fixed 32 returned below equals
                // four of them.
                if ((dataLen - offset) < 8 * stockInfo.flowDiff.length) return 0;
                int i = 0;
                for (long d : stockInfo.flowDiff) {
                    stockInfo.flowDiff[i] = ByteUtil.getLong(responseBuffer, offset);
                    offset += 8;
                    i++;
                }

            }
            return 32;
            case 114:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.zzcgb = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 125:
                if ((dataLen - offset) < 1) return 0;
                stockInfo.zxcjfs = ByteUtil.getByte(responseBuffer, offset);
                return 1;
            case 126:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.ppzxj = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 127:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.ppcjl = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case (byte) 0xd0:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.ssdate = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0x80:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.ppcje = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case (byte) 0xa1:
                if ((dataLen - offset) < 16) return 0;
                stockInfo.KC = ByteUtil.getLong(responseBuffer, offset);
                stockInfo.PC = ByteUtil.getLong(responseBuffer, offset + 8);
                return 16;
            case (byte) 0xa0:
                // 21 bytes: a long, an int, a long and one trailing byte for ccXz.
                if ((dataLen - offset) < 8 + 4 + 8 + 1) return 0;
                stockInfo.cc = ByteUtil.getLong(responseBuffer, offset);
                offset += 8;
                stockInfo.jrjsj = ByteUtil.getInt(responseBuffer, offset);
                offset += 4;
                stockInfo.zrcc = ByteUtil.getLong(responseBuffer, offset);
                offset += 8;
                stockInfo.ccXz = responseBuffer[offset];
                return 8 + 4 + 8 + 1;
            case (byte) 0xa3:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.ZRJSJ = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xa4:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.phcjj = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xa6:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.phe = ByteUtil.getDouble(responseBuffer, offset);
                return 8;
            case (byte) 0xa7:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.phl = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case (byte) 0xa8:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.phBuyNum = ByteUtil.getInt(responseBuffer, offset);
                return 8;
            case (byte) 0xa9:
                if ((dataLen - offset) < 8) return 0;
                stockInfo.phSellNum = ByteUtil.getInt(responseBuffer, offset);
                return 8;
            case (byte) 0xaa:
                if ((dataLen - offset) < 12) return 0;
                // The first int is scaled by 0.001, so 12345 becomes 12.345, and a double follows
                // at offset + 4, making 12 bytes in all.
                stockInfo.qqb_lsbdl = ByteUtil.getInt(responseBuffer, offset) * 0.001;
                stockInfo.titleNow = ByteUtil.getDouble(responseBuffer, offset + 4);
                return 12;

            case (byte) 0xab:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.llPrice = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xac:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.Delta = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xad:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.Gamma = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xae:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.Vega = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xaf:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.Theta = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xb0:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.Rho = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xb1:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.yjl = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xb2:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.inValue = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xb3:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.timeValue = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xb4:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.gg = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xb5:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.zsgg = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xb6:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.xsd = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xb7:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.yb = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xbc:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.zxj = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xbd:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.dqDate = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case (byte) 0xbe: {
                if ((dataLen - offset) < 16) return 0;
                // Text cut at the length getStrLen finds within the 16-byte slot, stored as
                // status.
                String username = new String(responseBuffer, offset, ByteUtil.getStrLen(responseBuffer, offset, 16));
                stockInfo.status = username;
                return 16;
            }
            case (byte) 0xbf:
                if ((dataLen - offset) < 4) return 0;
                stockInfo.rdckPrice = ByteUtil.getInt(responseBuffer, offset);
                return 4;

        }
        return 0;
    }

    /**
     * Decodes one minute-trend field by ID into info and returns its width; unknown IDs return 0.
     * Fields 3, 4, 20 and 22 also advance the class-wide counters. Points must therefore be
     * decoded in order, and a fresh series needs those counters reset first: parseTrendList resets
     * timeOffset and cumulativeCcl, and resetTotals resets the other two.
     */
    private static int applyTrendField(byte[] responseBuffer, int offset, int dataLen, byte fieldId, TrendInfo info) {
        switch (fieldId) {
            case 1:
                info.now = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 2:
                info.average = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 3:
                info.volume = ByteUtil.getLong(responseBuffer, offset);
                // Each point's volume is added to totalVolume and the running total is copied to
                // info.totalVolume; after a reset, volumes 20 and 30 give totals 20 and 50.
                totalVolume += info.volume;
                info.totalVolume = totalVolume;
                return 8;
            case 4:
                info.amount = ByteUtil.getLong(responseBuffer, offset);
                // Same running-total rule as field 3, applied to amount.
                totalAmount += info.amount;
                info.totalAmount = totalAmount;
                return 8;
            case 5:
                info.lb = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 6:
                info.xjc = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 7:
                info.jjc = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 8:
                info.lbc = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 9:
                info.volume_s = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 10:
                info.amount_s = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 14:
                info.WBZL = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 15:
                info.WSZL = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 16:
                info.LJZLDX = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 17:
                info.BUY_CASH_SPEED = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 18:
                info.SELL_CASH_SPEED = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 19:
                info.ZLZJL = ByteUtil.getInt(responseBuffer, offset);
                return 4;
            case 20:
                // Field 20 is a time step: steps 570, 1, 1 give hqTimeInt 570, 571, 572.
                // timeOffset is a short, so the sum wraps past 32767.
                info.sjc = ByteUtil.getShort(responseBuffer, offset);
                timeOffset += info.sjc;
                info.hqTimeInt = timeOffset;
                info.hqTime = STD.getTimeSringhhmm(info.hqTimeInt);
                return 2;
            case 21:
                info.dphlzzc = ByteUtil.getShort(responseBuffer, offset);
                return 2;
            case 22:
                // Open-interest change summed into cumulativeCcl, following the same rule as
                // K-line field 28.
                long cc = ByteUtil.getLong(responseBuffer, offset);
                cumulativeCcl += cc;
                info.ccl = cumulativeCcl;
                return 8;
            case 23:
                info.kc = ByteUtil.getLong(responseBuffer, offset);
                return 8;
            case 24:
                info.pc = ByteUtil.getLong(responseBuffer, offset);
                return 8;
        }
        return 0;
    }

    /**
     * Reads one 20-byte record (code 6, type 3, three flag chars, issue price 4, forecast EPS 4)
     * and returns the offset just past it. uwvCode joins the trimmed noProfit and
     * weightedVotingRights chars, so two blank chars give an empty code.
     */
    private static int parseKcbItem(byte[] responseBuffer, int offset, KcbCybItem kcbCybItem) {
        kcbCybItem.stockCode = ByteUtil.getString(responseBuffer, offset, 6);
        offset += 6;

        kcbCybItem.breed = ByteUtil.getString(responseBuffer, offset, 3);
        offset += 3;

        kcbCybItem.noProfit = ByteUtil.getCharString(responseBuffer, offset, 1);
        offset += 1;

        kcbCybItem.weightedVotingRights = ByteUtil.getCharString(responseBuffer, offset, 1);
        offset += 1;

        kcbCybItem.uwvCode = kcbCybItem.noProfit.trim() + kcbCybItem.weightedVotingRights.trim();

        kcbCybItem.isCDR = ByteUtil.getCharString(responseBuffer, offset, 1);
        offset += 1;

        kcbCybItem.issuePrice = ByteUtil.getInt(responseBuffer, offset);
        offset += 4;

        kcbCybItem.forecastEps = ByteUtil.getInt(responseBuffer, offset);
        offset += 4;

        return offset;
    }

    /**
     * Reads one 133-byte record and returns the offset after it. Layout: code 6, name 16 plus 8
     * more bytes passed over, seven flag chars, eight 8-byte values, then a final byte followed by
     * 31 bytes passed over. The first three flag chars go into noProfit, weightedVotingRights and
     * isVIE.
     */
    private static int parseCybItem(byte[] responseBuffer, int offset, KcbCybItem kcbCybItem) {
        kcbCybItem.stockCode = ByteUtil.getString(responseBuffer, offset, 6);
        offset += 6;

        kcbCybItem.stockName = ByteUtil.getString(responseBuffer, offset, 16);
        offset += (16 + 8);

        String isCYB = ByteUtil.getCharString(responseBuffer, offset, 1);
        kcbCybItem.noProfit = isCYB;
        offset += 1;

        String isKCB = ByteUtil.getCharString(responseBuffer, offset, 1);
        kcbCybItem.weightedVotingRights = isKCB;
        offset += 1;

        String isRZRQ = ByteUtil.getCharString(responseBuffer, offset, 1);
        kcbCybItem.isVIE = isRZRQ;
        offset += 1;

        // uwvCode collects U, W and V for each of those three flags that equals "Y", in that
        // order, so Y, N, Y gives "UV" and no "Y" gives an empty string.
        StringBuilder sb = new StringBuilder();
        sb.append(TextUtils.equals(kcbCybItem.noProfit, "Y") ? "U" : "");
        sb.append(TextUtils.equals(kcbCybItem.weightedVotingRights, "Y") ? "W" : "");
        sb.append(TextUtils.equals(kcbCybItem.isVIE, "Y") ? "V" : "");
        kcbCybItem.uwvCode = sb.toString();

        kcbCybItem.tradeFlag = ByteUtil.getCharString(responseBuffer, offset, 1);
        offset += 1;

        kcbCybItem.listFlag = ByteUtil.getCharString(responseBuffer, offset, 1);
        offset += 1;

        kcbCybItem.riskFlag = ByteUtil.getCharString(responseBuffer, offset, 1);
        offset += 1;

        kcbCybItem.reserveFlag = ByteUtil.getCharString(responseBuffer, offset, 1);
        offset += 1;

        kcbCybItem.eps = ByteUtil.getLong(responseBuffer, offset);
        offset += 8;

        kcbCybItem.netProfit = ByteUtil.getLong(responseBuffer, offset);
        offset += 8;

        kcbCybItem.netAssetPerShare = ByteUtil.getLong(responseBuffer, offset);
        offset += 8;

        kcbCybItem.cashFlowPerShare = ByteUtil.getLong(responseBuffer, offset);
        offset += 8;

        kcbCybItem.totalProfit = ByteUtil.getLong(responseBuffer, offset);
        offset += 8;

        kcbCybItem.shareholderEquity = ByteUtil.getLong(responseBuffer, offset);
        offset += 8;

        kcbCybItem.circulationRatio = ByteUtil.getLong(responseBuffer, offset);
        offset += 8;

        kcbCybItem.totalEquity = ByteUtil.getLong(responseBuffer, offset);
        offset += 8;

        // Stored as the decimal text of the unsigned byte, so 0x0C becomes "12"; then the 31 bytes
        // after it are skipped.
        kcbCybItem.extraCode = String.valueOf(ByteUtil.getUnsignedByte(responseBuffer, offset));
        offset += (1 + 31);
        return offset;
    }

    /**
     * Decodes one dictionary field by ID into stockInfo and returns the slot width; unknown IDs
     * return 0. The offset parameter is local, so increments inside a case matter only within that
     * case, and the caller advances by the returned width.
     */
    private static int applyDictField(byte[] responseBuffer, int offset, byte fieldId, StockDictItem stockInfo) {
        int fieldLen = 0;
        switch (fieldId) {
            case 1:
                fieldLen = 16;
                String name = STD.dicstrcpy(responseBuffer, offset, fieldLen).trim();
                // Fields 1, 2, 6, 7, 14 and 17 all write zqmc, but only when the trimmed text is
                // non-empty. The last non-blank name in ID order wins, and a blank slot keeps an
                // earlier name.
                if (!TextUtils.isEmpty(name)) {
                    stockInfo.zqmc = name;
                }
                offset += fieldLen;
                break;

            case 2:
                fieldLen = 8;
                String s = STD.strcpy(responseBuffer, offset, fieldLen).trim();
                if (!TextUtils.isEmpty(s)) {
                    stockInfo.zqmc = s;
                }
                offset += fieldLen;
                break;
            case 3:
                fieldLen = 8;
                int len = ByteUtil.getStrLen(responseBuffer, offset, fieldLen);
                String code = new String(responseBuffer, offset, len);
                stockInfo.zqdm = code;
                offset += fieldLen;
                break;
            case 5:
                fieldLen = 1;
                stockInfo.zqlb = ByteUtil.getByte(responseBuffer, offset);
                offset += 1;
                break;
            case 6:
                fieldLen = 32;
                String name2 = STD.dicstrcpy(responseBuffer, offset, fieldLen).trim();
                if (!TextUtils.isEmpty(name2)) {
                    stockInfo.zqmc = name2;
                }
                offset += fieldLen;
                break;
            case 7:
                fieldLen = 40;
                String productAbbr = STD.dicstrcpy(responseBuffer, offset, fieldLen).trim();
                if (!TextUtils.isEmpty(productAbbr)) {
                    stockInfo.zqmc = productAbbr;
                }
                offset += fieldLen;
                break;
            case 8:
                fieldLen = 32;
                int realLen = ByteUtil.getStrLen(responseBuffer, offset, fieldLen);
                String realZqdm = new String(responseBuffer, offset, realLen);
                stockInfo.zj_realZqdm = realZqdm;
                offset += fieldLen;
                break;
            case 9:
                fieldLen = 1;
                stockInfo.subMatter = ByteUtil.getByte(responseBuffer, offset);
                offset += 1;
                break;
            case 10:
                fieldLen = 8;
                String subMatter_dm = new String(responseBuffer, offset, ByteUtil.getStrLen(responseBuffer, offset, fieldLen));
                stockInfo.subMatter_dm = subMatter_dm;

                offset += fieldLen;
                break;
            case 13:
                fieldLen = 1;
                stockInfo.qiOrQ = "" + ByteUtil.getByte(responseBuffer, offset);
                offset += 1;
                break;
            case 14:
                fieldLen = 80;
                String gdName = STD.dicstrcpy(responseBuffer, offset, fieldLen).trim();
                if (!TextUtils.isEmpty(gdName)) {
                    stockInfo.zqmc = gdName;
                }
                offset += fieldLen;
                break;
            case 15:
                // 5组子交易阶段，每组2字节
                fieldLen = 10;
                // An AtomicInteger serves as the cursor because the lambda can capture only
                // effectively final locals. Flowable.range with no scheduler emits on the calling
                // thread, so subscribe fills mSZBSubPhaseList with all five phases before this
                // case returns. The list is appended to, not cleared.
                final AtomicInteger mOffset = new AtomicInteger(offset);
                Flowable<SZBSubPhase> flowable = Flowable.range(0, 5).map((integer -> {
                    SZBSubPhase szbSubPhase = new SZBSubPhase();
                    String miSzbSubTradingPhases = ByteUtil.getCharString(responseBuffer, mOffset.get(), 1);
                    szbSubPhase.realmSet$subTradingPhaseCode(miSzbSubTradingPhases);
                    mOffset.set(mOffset.get() + 1);

                    byte mcTradingType = ByteUtil.getByte(responseBuffer, mOffset.get());
                    szbSubPhase.realmSet$tradingType(mcTradingType);
                    mOffset.set(mOffset.get() + 1);
                    return szbSubPhase;
                }));
                flowable.subscribe(szbSubPhase -> {
                    stockInfo.mSZBSubPhaseList.add(szbSubPhase);
                });
                offset += 10;
                break;
            case 17:
                fieldLen = 120;
                String hkName = STD.dicstrcpy(responseBuffer, offset, fieldLen).trim();
                if (!TextUtils.isEmpty(hkName))
                    stockInfo.zqmc = hkName;
                offset += fieldLen;
                break;
            case 19:
                // Reads five one-char flags. An exception while reading is logged and the
                // remaining flags stay unset, but the slot width of 6 is still returned so the
                // record stays aligned.
                try {
                    stockInfo.noProfit = ByteUtil.getCharString(responseBuffer, offset, 1);
                    offset += 1;
                    stockInfo.weightedVotingRights = ByteUtil.getCharString(responseBuffer, offset, 1);
                    offset += 1;
                    stockInfo.isRegistration = ByteUtil.getCharString(responseBuffer, offset, 1);
                    offset += 1;
                    stockInfo.isVIE = ByteUtil.getCharString(responseBuffer, offset, 1);
                    offset += 1;
                    stockInfo.isCDR = ByteUtil.getCharString(responseBuffer, offset, 1);
                    offset += 1;
                } catch (Exception e) {
                    L.e(e.getMessage());
                }
                fieldLen = 6;
                break;
        }
        return fieldLen;
    }
}
