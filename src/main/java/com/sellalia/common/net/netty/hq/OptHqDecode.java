/*
 * Decodes framed binary market-data packets from one connection and publishes each result as an
 * event. decodePacket checks the 16-byte frame head with CMobileProt.checkData and checks the body
 * size against the bytes that follow. It then decrypts the body in place if needed, expands it
 * with LZW or copies it into a fixed working buffer, and lets dispatchPacket route on pageCount
 * and then pageIndex to a per-type decoder. Many decoders gather rows across a multi-packet reply:
 * they start on seqNo 0 and emit when seqNo equals msgType minus 1. Partial results live in
 * instance fields or in lists on the QlMobileApp singleton, so the packets of one reply must
 * arrive in order and must not be interleaved with another reply that uses the same store. Most
 * decoders end in sendMessage, which posts on LiveEventBus, the connection's handler and EventBus.
 */
package com.sellalia.common.net.netty.hq;

import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.CacheKey;
import com.sellalia.common.bean.CommonAddressBean;
import com.sellalia.common.bean.KLineData;
import com.sellalia.common.bean.NoticeInfo;
import com.sellalia.common.bean.QQDetailList;
import com.sellalia.common.bean.QQDetailResponse;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.ReLoadBean;
import com.sellalia.common.bean.Rep48Bean;
import com.sellalia.common.bean.StockDictResp;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockListData;
import com.sellalia.common.bean.TrendData;
import com.sellalia.common.bean.TrendInfo;
import com.sellalia.common.kcbcyb.CybPreResp;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.ByteUtil;
import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.LineStep;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MLZW8192;
import com.sellalia.common.net.UnPackHq;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;
import com.sellalia.zhdc.ui.bean.ZhdcBataBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;

/**
 * 行情数据解包
 */
public final class OptHqDecode {

    /**
     * LiveEventBus channel that every sendMessage call posts its LiveEventBusInfo to.
     */
    private final String stickyKey;
    /**
     * Copied into each event's type and used to look up this connection's handler through
     * NettyManager.
     */
    private final int connectionId;

    /**
     * Per-reply accumulators keyed by board type for [145,39]; [4,66] uses the fixed key 2 in the
     * same map, so the two types share any entry under 2.
     */
    private final HashMap<Integer, KcbCybResp> kcbCybResps = new HashMap<>();
    /**
     * Accumulators for [4,48]/[4,104] replies. Lookups scan entries and compare market and zqdm,
     * so they do not depend on StockInfo equality.
     */
    private final HashMap<StockInfo, TrendData> trendDatas = new HashMap<>();
    /**
     * Per-market dictionary accumulators shared by [145,5] and [145,105]; a seqNo 0 packet
     * replaces the entry for its market.
     */
    private SparseArray<StockDictResp> stockDictByMarket = new SparseArray<>();
    /**
     * Collects [145,14] rows across packets; emptied only after the final packet is sent, never at
     * seqNo 0.
     */
    private List<QQDetailResponse> qqDetailResponses = new ArrayList<>();
    /**
     * Collects [145,16] rows across packets with the same lifetime as qqDetailResponses.
     */
    private List<QuanXiInfo> quanXiInfos = new ArrayList<>();

    /**
     * Partial MDBF shared by every type routed to decodeMdbf; created on first use and set to null
     * once the final packet has been sent.
     */
    private MDBF mdbfBuffer;
    /**
     * resultCode of the last [4,66] packet. While it is non-zero, a seqNo 0 packet does not start
     * a new accumulator; it returns to 0 after a reply completes.
     */
    private short kcbCybFlag;
    /**
     * Accumulator for multi-packet [4,81] replies; null between replies.
     */
    private CybPreResp cybPreResp;
    /**
     * resultCode of the last [4,81] packet; it gates the creation of cybPreResp the same way
     * kcbCybFlag does for [4,66].
     */
    private short cybPreFlag;

    /**
     * Null between [145,71] replies; created by the first packet and dropped after the last.
     */
    public List<ZhdcBataBean> zhdcBeans;
    /**
     * Accumulators for [145,27]/[145,37], keyed by code, market and date.
     */
    private HashMap<CacheKey, StockListData> stockListCache = new HashMap<>();
    /**
     * Rows of the current [145,17] reply; cleared at seqNo 0 and again after sending.
     */
    public List<StockInfo> pagedStockInfos = new ArrayList<>();

    /**
     * Holds the raw bytes of a [145,53] reply until the last packet, when its fields are read.
     */
    private LineStep lineStep = new LineStep();
    /**
     * One LZW decoder reused for every compressed packet on this connection.
     */
    private final MLZW8192 lzwDecoder = new MLZW8192();

    public OptHqDecode(int connectionId, String stickyKey) {
        this.stickyKey = stickyKey;
        this.connectionId = connectionId;
    }

    /**
     * Entry point for one received frame. Every failure is logged and the frame is dropped;
     * nothing is thrown to the caller.
     */
    public void decodePacket(byte[] packet) {
        if (packet == null || packet.length == 0) {
            L.e("OptHqDecode", "data is Empty!");
            return;
        }

        // Frames no longer than the head cannot carry a body; the head occupies the first 16
        // bytes, and the body is read from offset 16 throughout.
        if (packet.length < 16) {
            L.e("OptHqDecode", "size < MC_FrameHead_LEN!");
            return;
        }

        MC_FrameHead head = new MC_FrameHead();
        // checkData fills head from the frame. A zero result drops the frame silently; a negative
        // result is also logged.
        int len = CMobileProt.checkData(packet, packet.length, head);
        if (len <= 0) {
            if (len < 0) {
                L.e("OptHqDecode", "CheckData Error!!! " + len);
            }
            return;
        }

        // reserved1 carries the body length and must fit in the bytes after the head. For example,
        // a 116-byte frame allows at most 100.
        int packetSize = head.reserved1;
        if (packetSize < 0 || packetSize > packet.length - 16) {
            L.e("OptHqDecode", "PackageSize Error!!! " + packetSize);
            return;
        }

        L.i("OptHqDecode", "MainType: " + head.pageCount + " ChildType: " + head.pageIndex);
        L.d("OptHqDecode", "MainType: " + head.pageCount + " ChildType: " + head.pageIndex + "  ErrorFlag:" + head.compressFlag + "  ErrorCode" + head.dataLength + ";head.PageID=" + head.flags);

        // Source and destination are the same array and offset, so the body is decrypted in place.
        // len becomes decrypt's result, which is the length later passed to decoders when the body
        // is not compressed.
        if (head.encryptFlag == 1) {
            len = CDataEncrypt.decrypt(packet, 16, packetSize, packet, 16, packetSize, CDataEncrypt.DEFAULT_KEY);

            if (len < 0) {
                L.e("OptHqDecode", "Decrypt Error!!! " + len);
                return;
            }
        } else if (head.encryptFlag == 0) {
            // Unencrypted body: the length taken forward is simply the declared body size.
            len = packetSize;
        } else {
            L.e("OptHqDecode", "head.crypt not support...");
            return;
        }

        // Fixed working buffer shared by both paths. LZW output is capped at 9000 bytes, and raw
        // bodies longer than the buffer are rejected. Bytes past the body stay zero.
        byte[] data = new byte[9100];

        if (head.version == 1) {
            // The body is copied into its own array with 100 spare bytes after it before
            // expansion; len becomes the expanded length.
            byte[] bufLzw = new byte[packetSize + 100];
            System.arraycopy(packet, 16, bufLzw, 0, packetSize);
            len = lzwDecoder.decompress(bufLzw, packetSize, data, 9000);
            if (len <= 0) {
                L.e("OptHqDecode", "ExpandBuf Error!!!");
                return;
            }
        } else if (head.version == 0) {
            // The copy path keeps the earlier len (the decrypt result or packetSize) and copies
            // exactly packetSize bytes.
            if (packetSize > data.length) {
                L.e("OptHqDecode", "PackageSize Error!!! " + packetSize);
                return;
            }
            System.arraycopy(packet, 16, data, 0, packetSize);
        } else {
            L.e("OptHqDecode", "head.zip not support...");
            return;
        }

        // compressFlag 1 is logged as the error flag. The body is sent as a string instead of
        // being decoded, and sendMessage turns this into what 102. The string is cut at
        // packetSize, not at the expanded length.
        if (head.compressFlag == 1) {
            sendMessage(STD.strcpy(data, 0, Math.min(packetSize, data.length)), head);
            return;
        }

        dispatchPacket(data, len, head);
    }

    /**
     * Two-level routing on pageCount, then pageIndex. Unknown child types under 4 and 13 are
     * dropped; unknown types under 144 and 145, and unknown main types, fall back to decodeMdbf.
     * [145,31] is accepted and ignored.
     */
    private void dispatchPacket(byte[] data, int len, MC_FrameHead head) {
        switch (head.pageCount) {
            case 4:
                switch (head.pageIndex) {
                    case 48:
                    case 104:
                        decodeTrendData(data, len, head);
                        break;
                    case 65:
                        decodeType65(data, len, head);
                        break;
                    case 66:
                        decodeKcbCyb(data, len, head);
                        break;
                    case 81:
                        decodeCybPre(data, len, head);
                        break;
                }
                break;
            case 13:
                switch (head.pageIndex) {
                    case 54:
                    case 116:
                        decodeStatistics(data, len, head);
                        break;
                    case 55:
                    case 117:
                        decodeAndSend(data, len, head);
                        break;
                }
                break;
            case 144:
                switch (head.pageIndex) {
                    case 46:
                        decodeCommonAddress(data, len, head);
                        break;
                    default:
                        decodeMdbf(data, len, head);
                }
                break;
            case 145:
                switch (head.pageIndex) {
                    case 5:
                        decodeDictPage(data, len, head);
                        break;
                    case 10:
                        decodeStockInfo(data, head, len);
                        break;
                    case 11:
                        collectStockList(data, len, head);
                        break;
                    case 12:
                        collectSelfSelect(data, len, head);
                        break;
                    case 14:
                        collectQQDetail(data, len, head);
                        break;
                    case 16:
                        collectQuanXi(data, len, head);
                        break;
                    case 17:
                        collectStockPage(data, len, head);
                        break;
                    case 26:
                        decodeType26(data, len, head);
                        break;
                    case 27:
                        decodeType27(data, len, head);
                        break;
                    case 28:
                        collectContract(data, len, head);
                        break;
                    case 29:
                        decodeNotice(data, len, head);
                        break;
                    case 31:
                        break;
                    case 32:
                        collectKLine(data, len, head);
                        break;
                    case 33:
                        collectTrend(data, len, head);
                        break;
                    case 36:
                        collectStockListByPage(data, len, head);
                        break;
                    case 37:
                        postSingleData(data, len, head);
                        break;
                    case 39:
                        collectKcbCyb(data, len, head);
                        break;
                    case 45:
                        decodeType45(data, len, head);
                        break;
                    case 46:
                        decodeType46(data, len, head);
                        break;
                    case 47:
                        unpackAndSend(data, head, len);
                        break;
                    case 48:
                        decodeRep48(data, len, head);
                        break;
                    case 53:
                        decodeUploadSelfSelect(data, len, head);
                        break;
                    case 71:
                        collectZhdcList(data, len, head);
                        break;
                    case 105:
                        collectDictPage(data, len, head);
                        break;
                    case 110:
                        decodeType110(data, len, head);
                        break;
                    case 111:
                        decodeMessage111(data, len, head);
                        break;
                    case 112:
                        decodeType112(data, len, head);
                        break;
                    default:
                        decodeMdbf(data, len, head);
                }
                break;
            default:
                decodeMdbf(data, len, head);
        }

    }

    /**
     * Rebuilds an MDBF across packets: seqNo 0 parses the header and later packets append bytes.
     * Each call is given the whole working buffer rather than len. With msgType 3, packets 0, 1
     * and 2 are fed in, and the object is sent and discarded after packet 2. A single-packet reply
     * parses the header and sends at once.
     */
    private void decodeMdbf(byte[] data, int len, MC_FrameHead head) {
        L.i("OptHqDecode", "ChildType =" + head.pageIndex + " MainType=" + head.pageCount);
        try {
            if (mdbfBuffer == null) {
                mdbfBuffer = new MDBF();
            }
            L.i("OptHqDecode", "[" + head.pageCount + "," + head.pageIndex + "]PackageNum:" + head.msgType + " PackageNo:" + head.seqNo + "  PackageSize:" + head.reserved1);
            if (head.seqNo == 0) {
                mdbfBuffer.parseHeader(data, 0, data.length);
            } else {
                mdbfBuffer.parseBytes(data, 0, data.length);
            }

            // On an exception the error is logged and mdbfBuffer is left as it was, so the next
            // packet continues from that object.
            if (head.seqNo == head.msgType - 1) {
                sendMessage(mdbfBuffer, head);
                mdbfBuffer = null;
            }
        } catch (Exception e) {
            L.e("OptHqDecode", "reponse_MDBF--->" + e.getMessage());
        }
    }

    /**
     * [145,47]解析并发出
     */
    private void unpackAndSend(byte[] data, MC_FrameHead head, int len) {
        // Single packet; the parsed result is sent as is, with no accumulation.
        sendMessage(UnPackHq.parseNextTrade(data, len), head);
    }

    /**
     * [13,55][13,117]解析并发出
     */
    private void decodeAndSend(byte[] data, int len, MC_FrameHead head) {
        sendMessage(UnPackHq.parseStatisticsList(data, len), head);
    }

    /**
     * [145,11] 股票列表
     */
    private void collectStockList(byte[] data, int len, MC_FrameHead head) {
        // Unlike the other users of the shared mStockInfos list, this path does not clear it at
        // seqNo 0. Rows left there by an unfinished reply of another type are therefore included.
        QlMobileApp instance = QlMobileApp.getInstance();
        List<StockInfo> stockInfos = UnPackHq.parseSearchResults(data, len);
        instance.mStockInfos.addAll(stockInfos);
        L.i("OptHqDecode", "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
        // The outgoing object gets a copy of the rows, so clearing the shared list afterwards does
        // not empty what was sent.
        if (head.seqNo == head.msgType - 1) {
            StockListData stockListData = new StockListData();
            stockListData.mStockInfos.addAll(instance.mStockInfos);
            sendMessage(stockListData, head);
            L.i("OptHqDecode", "[145,11]num：" + stockListData.mStockInfos.size());
            instance.mStockInfos.clear();
        }
    }


    /**
     * [145,110]
     */
    private void decodeType110(byte[] data, int len, MC_FrameHead head) {
        decodeMdbf(data, len, head);
    }

    /**
     * [145,111] 保存消息文本并发出
     */
    private void decodeMessage111(byte[] data, int len, MC_FrameHead head) {
        // The text is decoded from the whole working buffer and saved under "MESSAGE". The same
        // bytes are then parsed as a single-packet MDBF header limited to len and sent without
        // waiting for other packets.
        String string = EncodingUtils.getString(data, "UTF-8");
        QlMobileApp.getInstance().spUtils.putString("MESSAGE", string);
        MDBF mdbf = new MDBF();
        mdbf.parseHeader(data, 0, len);
        sendMessage(mdbf, head);
    }

    /**
     * [145,112]
     */
    private void decodeType112(byte[] data, int len, MC_FrameHead head) {
        decodeMdbf(data, len, head);
    }

    /**
     * [145,12]自选股数据返回
     */
    private void collectSelfSelect(byte[] data, int len, MC_FrameHead head) {
        QlMobileApp instance = QlMobileApp.getInstance();
        // A new reply starts by emptying the list shared with [145,11], [145,28] and [145,36].
        if (head.seqNo == 0) {
            instance.mStockInfos.clear();
        }
        List<StockInfo> stockInfos = UnPackHq.parseStockInfoList(data, len);
        instance.mStockInfos.addAll(stockInfos);
        L.i("OptHqDecode", "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
        if (head.seqNo == head.msgType - 1) {
            StockListData stockListData = new StockListData();
            stockListData.mStockInfos.addAll(instance.mStockInfos);
            sendMessage(stockListData, head);
            L.i("OptHqDecode", "自选num：" + stockListData.mStockInfos.size());
            instance.mStockInfos.clear();
        }
    }

    /**
     * [145,17]股票列表
     */
    private void collectStockPage(byte[] data, int len, MC_FrameHead head) {
        // Uses this instance's own list instead of the app-wide one. The page id from flags is
        // attached only to the final merged object.
        if (head.seqNo == 0) {
            pagedStockInfos.clear();
        }
        List<StockInfo> stockInfos = UnPackHq.parseStockList(data, len);
        pagedStockInfos.addAll(stockInfos);
        L.i("OptHqDecode", "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
        if (head.seqNo == head.msgType - 1) {
            StockListData stockListData = new StockListData();
            stockListData.pageID = head.flags;
            stockListData.mStockInfos.addAll(pagedStockInfos);
            sendMessage(stockListData, head);
            L.i("OptHqDecode", "自选num：" + stockListData.mStockInfos.size());
            pagedStockInfos.clear();
        }
    }

    /**
     * [145,37]
     */
    private void postSingleData(byte[] data, int len, MC_FrameHead head) {
        // Rows for [145,37] are merged per code, market and date by cacheStockList.
        cacheStockList(head, UnPackHq.parseStockListWithInfo(data, len));
    }

    /**
     * [145,71]资金动向列表
     */
    private void collectZhdcList(byte[] data, int len, MC_FrameHead head) {
        // The first packet of a reply creates the accumulator.
        if (zhdcBeans == null) {
            zhdcBeans = new ArrayList<>();
        }
        List<ZhdcBataBean> beans = UnPackHq.parseZhdcBataList(data, len);
        zhdcBeans.addAll(beans);
        if (head.seqNo == head.msgType - 1) {
            // The list returned by the last parse is reused as the outgoing container: it is
            // emptied, then filled with every accumulated row. zhdcBeans is nulled so the next
            // reply starts a new list.
            beans.clear();
            beans.addAll(zhdcBeans);
            sendMessage(beans, head);
            zhdcBeans.clear();
            zhdcBeans = null;
        }
    }

    /**
     * [145,32] K线
     */
    private void collectKLine(byte[] data, int len, MC_FrameHead head) {
        // There is no reset at seqNo 0; rows append to the app-wide mKLineInfo until the final
        // packet clears it.
        QlMobileApp instance = QlMobileApp.getInstance();
        KLineData klinedata = UnPackHq.parseKLineData(data, len);
        instance.mKLineInfo.addAll(klinedata.mKLineInfos);

        // startTime and newTime are overwritten on each packet, so the merged object carries the
        // values from the last packet.
        instance.kLineData.startTime = klinedata.startTime;
        instance.kLineData.newTime = klinedata.newTime;
        if (head.seqNo == head.msgType - 1) {
            klinedata = new KLineData();
            klinedata.pagerId = head.flags;
            klinedata.mKLineInfos.addAll(instance.mKLineInfo);
            klinedata.newTime = instance.kLineData.newTime;
            klinedata.startTime = instance.kLineData.startTime;
            sendMessage(klinedata, head);
            instance.mKLineInfo.clear();
        }
    }

    /**
     * [145,33] 走势图
     */
    private void collectTrend(byte[] data, int len, MC_FrameHead head) {
        QlMobileApp instance = QlMobileApp.getInstance();
        List<TrendInfo> trendInfos = UnPackHq.parseTrendList(data, len);
        instance.mTrendInfos.addAll(trendInfos);
        // On the last packet the rows are copied out with the page id, sent, and the shared list
        // is cleared. UnPackHq.resetTotals is called only at this point.
        if (head.seqNo == head.msgType - 1) {
            TrendData trendData = new TrendData();
            trendData.mTrendInfos.addAll(instance.mTrendInfos);
            trendData.pageId = head.flags;
            sendMessage(trendData, head);
            UnPackHq.resetTotals();
            instance.mTrendInfos.clear();
        }
    }

    /**
     * [145,36]列表页
     */
    private void collectStockListByPage(byte[] data, int len, MC_FrameHead head) {
        L.i("OptHqDecode", "36+pageID=" + head.flags);
        QlMobileApp instance = QlMobileApp.getInstance();
        if (head.seqNo == 0) {
            instance.mStockInfos.clear();
        }
        // The page id is passed into parsing. The result is sent as a plain List<StockInfo>, not
        // as a StockListData.
        List<StockInfo> stockInfos = UnPackHq.parseStockInfoListWithPage(data, len, head.flags);
        instance.mStockInfos.addAll(stockInfos);
        L.i("OptHqDecode", "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
        if (head.seqNo == head.msgType - 1) {
            List<StockInfo> stockListData = new ArrayList<>();
            stockListData.addAll(instance.mStockInfos);
            sendMessage(stockListData, head);
            L.i("OptHqDecode", "[145,36]--->num：" + stockListData.size());
            instance.mStockInfos.clear();
        }
    }

    /**
     * [4,48][4,104] 走势图数据
     */
    private void decodeTrendData(byte[] data, int len, MC_FrameHead head) {
        // The body must be 10 leading bytes plus whole 20-byte records. len 70 gives 60, which is
        // 3 records. len 75 leaves a remainder of 5, and len 10 leaves 0; both send null instead.
        int sub = len - 10;
        int mod = sub % 20;
        if (sub <= 0 || mod != 0) {
            sendMessage(null, head);
            return;
        }
        TrendData trendData = UnPackHq.parseTrendData(data, len);
        // seqNo 0 registers an empty accumulator for this packet's stock. A later packet for a
        // stock with no registered entry is parsed and then discarded.
        if (head.seqNo == 0) {
            StockInfo stockInfo = new StockInfo();
            stockInfo.zqdm = trendData.zqdm;
            stockInfo.market = trendData.market;
            trendDatas.put(stockInfo, new TrendData());
        }
        // Linear scan that matches by market and zqdm. After the merged trend is sent, the entry
        // is removed from the map and the loop breaks at once, so the iterator is never advanced
        // after the map has changed.
        Iterator<Map.Entry<StockInfo, TrendData>> entries = trendDatas.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<StockInfo, TrendData> next = entries.next();
            StockInfo key = next.getKey();
            TrendData value = next.getValue();
            if (trendData.market == key.market && TextUtils.equals(key.zqdm, trendData.zqdm)) {
                value.mTrendInfos.addAll(trendData.mTrendInfos);
                if (head.seqNo == head.msgType - 1) {
                    TrendData mergedTrend = new TrendData();
                    mergedTrend.pageId = head.flags;
                    mergedTrend.market = trendData.market;
                    mergedTrend.zqdm = trendData.zqdm;
                    mergedTrend.mTrendInfos.addAll(value.mTrendInfos);
                    sendMessage(mergedTrend, head);
                    trendDatas.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * [4,65]单包
     */
    private void decodeType65(byte[] data, int len, MC_FrameHead head) {
        sendMessage(UnPackHq.parseSha1(data, len), head);
    }

    /**
     * [4,66]科创板/创业板
     */
    private void decodeKcbCyb(byte[] data, int len, MC_FrameHead head) {
        L.i("OptHqDecode", "decode_04_66>>>head.PackageNo:" + head.seqNo + ",head.PackageNum:" + head.msgType + ",datasize:" + len);
        // A body of zero length sends null instead of parsing.
        if ((len > 0)) {
            // A single-packet reply is sent straight away without touching kcbCybResps.
            if (head.msgType == 1) {
                sendMessage(UnPackHq.parseKcbCybList(data, len), head);
                return;
            }

            // seqNo equal to msgType is one past the last package. While key 2 holds an
            // accumulator, it is answered with a ReLoadBean holding its item count. The body is
            // not parsed.
            if (head.seqNo == head.msgType) {
                KcbCybResp deal;
                deal = kcbCybResps.get(2);
                if (deal == null) {
                    return;
                }
                int size = deal.items.size();
                ReLoadBean reLoadBean = new ReLoadBean(size);
                sendMessage(reLoadBean, head);
                return;
            }

            // A new accumulator is created only when the previous packet's resultCode was 0. For
            // example, after a packet with resultCode 1, the next seqNo 0 packet appends to the
            // existing accumulator instead of replacing it.
            if (head.seqNo == 0 && kcbCybFlag == 0) {
                kcbCybResps.put(2, new KcbCybResp());
            }

            KcbCybResp resp = UnPackHq.parseKcbCybList(data, len);
            kcbCybFlag = resp.resultCode;
            // The loop only looks for key 2. Other keys belong to [145,39] and are skipped.
            Iterator<Map.Entry<Integer, KcbCybResp>> iterator = kcbCybResps.entrySet().iterator();
            Map.Entry<Integer, KcbCybResp> next;
            KcbCybResp value;
            while (iterator.hasNext()) {
                next = iterator.next();
                Integer key = next.getKey();
                if (2 == key) {
                    value = next.getValue();
                    value.items.addAll(resp.items);
                    // On the last packet a copy is sent, the key 2 entry is removed and the flag
                    // is reset. The break that follows keeps the iterator from advancing after the
                    // removal.
                    if (head.seqNo == head.msgType - 1) {
                        KcbCybResp kcbCybResp = new KcbCybResp();
                        kcbCybResp.items.addAll(value.items);
                        sendMessage(kcbCybResp, head);
                        kcbCybResps.remove(2);
                        kcbCybFlag = 0;
                    }
                    break;
                }
            }
        } else {
            sendMessage(null, head);
        }

    }

    /**
     * [4,81]科创板/创业板
     */
    private void decodeCybPre(byte[] data, int len, MC_FrameHead head) {
        L.i("OptHqDecode", "decode_04_81>>>head.PackageNo:" + head.seqNo + ",head.PackageNum:" + head.msgType);
        // A single-packet reply is sent directly, bypassing cybPreResp.
        if (head.msgType == 1) {
            sendMessage(UnPackHq.parseCybPreList(data, len), head);
            return;
        }

        // If no accumulator exists, a packet with seqNo equal to msgType falls through: it is
        // parsed and updates cybPreFlag, but nothing is added or sent.
        if (head.seqNo == head.msgType && cybPreResp != null) {
            CybPreResp deal;
            deal = cybPreResp;
            int size = deal.items.size();
            ReLoadBean reLoadBean = new ReLoadBean(size);
            sendMessage(reLoadBean, head);
            return;
        }

        // Same gate as [4,66]: a non-zero resultCode from the previous packet keeps the current
        // accumulator across a new seqNo 0.
        if (head.seqNo == 0 && cybPreFlag == 0) {
            cybPreResp = new CybPreResp();
        }

        CybPreResp resp = UnPackHq.parseCybPreList(data, len);
        cybPreFlag = resp.resultCode;

        // Packets that arrive while no accumulator exists still set cybPreFlag, but their items
        // are dropped.
        if (cybPreResp != null) {
            cybPreResp.items.addAll(resp.items);
        }

        if (head.seqNo == head.msgType - 1 && cybPreResp != null) {
            // This local shadows the field, so this. is needed to reach the accumulated items. A
            // copy is sent, and then the field and flag are reset.
            CybPreResp cybPreResp = new CybPreResp();
            cybPreResp.items.addAll(this.cybPreResp.items);
            sendMessage(cybPreResp, head);
            this.cybPreResp = null;
            this.cybPreFlag = 0;
        }

    }

    /**
     * [145,39]按类型分包汇总
     */
    private void collectKcbCyb(byte[] data, int len, MC_FrameHead head) {
        // Each packet is keyed by the boardType it carries, so several boards can be gathered at
        // the same time. seqNo 0 replaces any unfinished accumulator for that board.
        KcbCybResp resp = UnPackHq.parseKcbCybResp(data, len);
        if (head.seqNo == 0) {
            kcbCybResps.put(resp.boardType, new KcbCybResp());
        }
        for (Map.Entry<Integer, KcbCybResp> next : kcbCybResps.entrySet()) {
            Integer key = next.getKey();
            if (resp.boardType != key.intValue()) {
                continue;
            }
            KcbCybResp value = next.getValue();
            value.items.addAll(resp.items);
            if (head.seqNo != head.msgType - 1) {
                continue;
            }
            // The merged result takes boardType, flag and sha1 from the final packet and the rows
            // from every packet.
            KcbCybResp kcbCybResp = new KcbCybResp();
            kcbCybResp.boardType = resp.boardType;
            kcbCybResp.flag = resp.flag;
            kcbCybResp.sha1 = resp.sha1;
            kcbCybResp.items.addAll(value.items);
            sendMessage(kcbCybResp, head);
            // The entry is removed by boxed key and the loop exits at once, so the for-each
            // iterator is not advanced after the removal.
            kcbCybResps.remove(Integer.valueOf(resp.boardType));
            break;
        }
    }

    /**
     * [145,48]定长字段解析
     */
    private void decodeRep48(byte[] data, int len, MC_FrameHead head) {
        // Fixed layout read regardless of len: a code of up to 6 bytes at 0, ints at 6 and 10, a
        // short at 14, an int at 16, a byte at 20, ints at 21, 25, 29 and 33, and a byte at 37.
        // The body spans 38 bytes.
        Rep48Bean bean = new Rep48Bean();
        int codeLen = ByteUtil.getStrLen(data, 0, 6);
        bean.zqdm = new String(data, 0, codeLen);
        bean.issuvol = ByteUtil.getInt(data, 6);
        bean.price = ByteUtil.getInt(data, 10);
        bean.payTimes = ByteUtil.getShort(data, 14);
        bean.rate = ByteUtil.getInt(data, 16);
        // payFreq and property are single bytes converted to their decimal text, so a byte value
        // of 3 becomes "3".
        bean.payFreq = String.valueOf(ByteUtil.getByte(data, 20));
        bean.mDate = ByteUtil.getInt(data, 21);
        bean.issuDate = ByteUtil.getInt(data, 25);
        bean.sDate = ByteUtil.getInt(data, 29);
        bean.eDate = ByteUtil.getInt(data, 33);
        bean.property = String.valueOf(ByteUtil.getByte(data, 37));
        sendMessage(bean, head);
    }

    /**
     * [145,5]字典表
     */
    private void decodeDictPage(byte[] data, int len, MC_FrameHead head) {
        // Rows gather per market. The final packet stamps market and md5Flag from that packet and
        // sends the accumulator object itself, which stays in stockDictByMarket until the next
        // seqNo 0 packet for that market.
        StockDictResp resp = UnPackHq.parseStockDict(data, len);
        L.i("OptHqDecode", "decode_145_5  resp.market=" + resp.market + ",head.PackageNo=" + head.seqNo + ",head.PackageNum=" + head.msgType);
        L.i("OptHqDecode", "decode_145_5  resp.market=" + resp.market + ",head.PackageNo=" + head.seqNo + ",head.PackageNum=" + head.msgType);
        if (head.seqNo == 0) {
            stockDictByMarket.put(resp.market, new StockDictResp());
        }
        // SparseArray is scanned by index so that only the entry for this packet's market is
        // appended to.
        int size = stockDictByMarket.size();
        for (int i = 0; i < size; i++) {
            int key = stockDictByMarket.keyAt(i);
            if (key == resp.market) {
                StockDictResp next = stockDictByMarket.get(key);
                next.mDictList.addAll(resp.mDictList);
                if (head.seqNo == head.msgType - 1) {
                    next.market = resp.market;
                    next.md5Flag = resp.md5Flag;
                    sendMessage(next, head);
                    stockListCache.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * [145,53]上传自选股
     */
    private void decodeUploadSelfSelect(byte[] data, int len, MC_FrameHead head) {
        // seqNo 0 empties the previous reply's bytes before appending; later packets only append.
        if (head.seqNo == 0) {
            lineStep.clear();
            lineStep.appendBytes(data, len);
        } else {
            lineStep.appendBytes(data, len);
        }
        // Fields can be read only after the final packet, because a field may span packet
        // boundaries.
        if (head.seqNo + 1 != head.msgType) {
            return;
        }
        // Fields are read by index from the merged bytes. Only updateFlag is sent, boxed as an
        // Integer; the other fields are only logged.
        int actionType = lineStep.getInt(1);
        String user = lineStep.getString(2);
        int updateFlag = lineStep.getInt(5);
        int dateHead = lineStep.getIntHead(3);
        int dateTail = lineStep.getIntTail(3);
        String codeList = lineStep.getString(4);

        sendMessage(updateFlag, head);

        L.i("OptHqDecode", "上传自选股[145,53]返回--->actionType = " + actionType
                + ", user = " + user
                + ", date = " + dateHead + " " + dateTail
                + ", nUpdateFlag = " + updateFlag
                + ", codelist = " + codeList);
    }

    /**
     * [145,28]合约报表
     */
    private void collectContract(byte[] data, int len, MC_FrameHead head) {
        // Same accumulate-then-send pattern as [145,12], using the shared app-wide list.
        QlMobileApp instance = QlMobileApp.getInstance();
        if (head.seqNo == 0) {
            instance.mStockInfos.clear();
        }
        List<StockInfo> stockInfos = UnPackHq.parseStockInfoPage(data, len);
        instance.mStockInfos.addAll(stockInfos);
        L.i("OptHqDecode", "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
        if (head.seqNo == head.msgType - 1) {
            StockListData stockListData = new StockListData();
            stockListData.mStockInfos.addAll(instance.mStockInfos);
            sendMessage(stockListData, head);
            L.i("OptHqDecode", "合约报表num：" + stockListData.mStockInfos.size());
            instance.mStockInfos.clear();
        }
    }

    /**
     * [145,14]: no reset at seqNo 0, so rows from an unfinished earlier reply are kept. The final
     * list carries the page id from flags.
     */
    private void collectQQDetail(byte[] data, int len, MC_FrameHead head) {
        List<QQDetailResponse> responses = UnPackHq.parseQqDetails(data, len);
        qqDetailResponses.addAll(responses);
        L.i("OptHqDecode", "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
        if (head.seqNo == head.msgType - 1) {
            QQDetailList qqDetailResponseList = new QQDetailList();
            qqDetailResponseList.qqDetails.addAll(qqDetailResponses);
            qqDetailResponseList.pagerId = head.flags;
            sendMessage(qqDetailResponseList, head);
            qqDetailResponses.clear();
        }
    }

    /**
     * [145,16]: same pattern as collectQQDetail, writing to quanXiInfos and setting pageId.
     */
    private void collectQuanXi(byte[] data, int len, MC_FrameHead head) {
        List<QuanXiInfo> info = UnPackHq.parseQuanXiList(data, len);
        quanXiInfos.addAll(info);
        L.i("OptHqDecode", "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
        if (head.seqNo == head.msgType - 1) {
            QuanXiList qqDetailResponseList = new QuanXiList();
            qqDetailResponseList.qxDetails.addAll(quanXiInfos);
            qqDetailResponseList.pageId = head.flags;
            sendMessage(qqDetailResponseList, head);
            quanXiInfos.clear();
        }
    }

    /**
     * [145,26]: a single packet is parsed with the page id and sent at once.
     */
    private void decodeType26(byte[] data, int len, MC_FrameHead head) {
        sendMessage(UnPackHq.parseMenuList(data, len, head.flags), head);
        L.i("OptHqDecode", "26+pageID=" + head.flags + " 请求了36");
    }

    /**
     * [13,54]/[13,116]: single packet; the page id is stamped on before sending.
     */
    private void decodeStatistics(byte[] data, int len, MC_FrameHead head) {
        StatisticsInfo statisticsInfo = UnPackHq.parseStatistics(data, len);
        statisticsInfo.pageId = head.flags;
        sendMessage(statisticsInfo, head);
    }

    /**
     * [145,10]: single packet; the page id is stamped on the parsed StockInfo.
     */
    private void decodeStockInfo(byte[] data, MC_FrameHead head, int len) {
        StockInfo stockInfo = UnPackHq.parseStockInfo(data, len);
        stockInfo.pageId = head.flags;
        sendMessage(stockInfo, head);
    }

    /**
     * Every packet is parsed, but only the last one is sent. Content from earlier packets is not
     * merged into it.
     */
    private void decodeNotice(byte[] data, int len, MC_FrameHead head) {
        NoticeInfo noticeInfo = UnPackHq.parseNotice(data, len);
        noticeInfo.pageId = head.flags;
        L.i("OptHqDecode", "多包 PackageNo：" + head.seqNo + "PackageNum:" + head.msgType);
        if (head.seqNo == head.msgType - 1) {
            sendMessage(noticeInfo, head);
        }
    }

    /**
     * [145,27]
     */
    private void decodeType27(byte[] data, int len, MC_FrameHead head) {
        cacheStockList(head, UnPackHq.parseStockListData(data, len));
    }

    /**
     * [145,45]
     */
    private void decodeType45(byte[] data, int len, MC_FrameHead head) {
        // extFlag 2 also makes sendMessage use what 101.
        sendMessage(UnPackHq.parseHq45(data, len, head.extFlag == 2), head);
    }

    /**
     * [145,46]
     */
    private void decodeType46(byte[] data, int len, MC_FrameHead head) {
        sendMessage(UnPackHq.parseCodeStatus(data, len), head);
    }

    /**
     * [145,27][145,37]
     * 按证券代码+市场+日期分包汇总股票信息
     */
    private void cacheStockList(MC_FrameHead head, StockListData stockListData) {
        // seqNo 0 registers an empty accumulator under the code, market and date of the first
        // packet. Later packets append to the entry whose three fields all match.
        if (head.seqNo == 0) {
            CacheKey cacheKey = new CacheKey();
            cacheKey.zqdm = stockListData.zqdm;
            cacheKey.market = stockListData.market;
            cacheKey.hydate = stockListData.hydate;
            stockListCache.put(cacheKey, new StockListData());
        }

        Iterator<Map.Entry<CacheKey, StockListData>> entries = stockListCache.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<CacheKey, StockListData> next = entries.next();
            CacheKey key = next.getKey();
            StockListData value = next.getValue();
            if (stockListData.market == key.market
                    && TextUtils.equals(key.zqdm, stockListData.zqdm)
                    && stockListData.hydate == key.hydate) {
                value.mStockInfos.addAll(stockListData.mStockInfos);
                // The merged list takes pageID from flags, market and zqdm, and totalNum from the
                // final packet. The accumulator is reset and removed before the break, so the
                // iterator is not reused.
                if (head.seqNo == head.msgType - 1) {
                    StockListData mergedList = new StockListData();
                    mergedList.pageID = head.flags;
                    mergedList.market = stockListData.market;
                    mergedList.zqdm = stockListData.zqdm;
                    mergedList.mStockInfos.addAll(value.mStockInfos);
                    mergedList.totalNum = stockListData.totalNum;
                    sendMessage(mergedList, head);
                    value.reset();
                    stockListCache.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * [144,46] 解析为 CommonAddressBean 列表
     */
    private void decodeCommonAddress(byte[] data, int len, MC_FrameHead head) {
        // The app-wide address list is emptied first. If parsing fails partway, it keeps only the
        // entries read before the error, and no event is sent.
        try {
            QlMobileApp.getInstance().mConfigInfo.addressList.clear();
            // The text starts at offset 11 and runs to the end of the 9100-byte buffer, not to
            // len, and is decoded with the platform charset.
            int packageSize = data.length - 11;
            byte[] packageData = new byte[data.length - 11];
            System.arraycopy(data, 11, packageData, 0, packageSize);
            String string = new String(packageData);
            String[] split = string.split("\\|");
            // Records are '|'-separated in the form "market,bdbh,zqdm". The last piece, which
            // holds everything after the final '|' up to the buffer end, is skipped. For example,
            // "1,2,AB|3,4,CD|" followed by zero bytes yields two beans.
            for (int i = 0; i < split.length; i++) {
                if (i == split.length - 1) {
                    break;
                }
                String s = split[i];
                String[] fields = s.split(",");
                int market = Integer.parseInt(fields[0]);
                int bdbh = Integer.parseInt(fields[1]);
                String zqdm = fields[2];
                CommonAddressBean bean = new CommonAddressBean(market, bdbh, zqdm);
                QlMobileApp.getInstance().mConfigInfo.addressList.add(bean);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    /**
     * [145,105]字典表
     */
    private void collectDictPage(byte[] data, int len, MC_FrameHead head) {
        // Like [145,5], but this path counts the packets received per market. It also copies
        // totalNum, and it reports through sendResponseEvent instead of sendMessage.
        StockDictResp response = UnPackHq.parseStockDictPaged(data, len);
        L.d("OptHqDecode", "decode_145_105  resp.market=" + response.market + ",head.PackageNo=" + head.seqNo + ",head.PackageNum=" + head.msgType + ",resp.size=" + response.mDictList.size());
        if (head.seqNo == 0) {
            stockDictByMarket.put(response.market, new StockDictResp());
        }
        int size = stockDictByMarket.size();
        for (int i = 0; i < size; i++) {
            int key = stockDictByMarket.keyAt(i);
            if (key == response.market) {
                StockDictResp next = stockDictByMarket.get(key);
                next.mDictList.addAll(response.mDictList);
                // The count is compared with msgType on the final packet. If msgType is 4 and
                // packet 2 never arrived, pageCount is 3 and losePage becomes true.
                next.pageCount++;
                if (head.seqNo == head.msgType - 1) {
                    next.market = response.market;
                    next.md5Flag = response.md5Flag;
                    next.totalNum = response.totalNum;
                    next.losePage = next.pageCount != head.msgType;
                    sendResponseEvent(next, head);
                    stockListCache.remove(key);
                    break;
                }
            }
        }
    }

    /**
     * what is 100, or 101 when extFlag is 2; compressFlag 1 overrides both with 102. The event
     * goes first to LiveEventBus on stickyKey, then to the connection's handler if one is set, and
     * then is reposted through postLegacyMessage using the what, arg1, arg2 and obj read back from
     * the built message.
     */
    private void sendMessage(Object obj, MC_FrameHead head) {
        int action = head.extFlag == 2 ? 101 : 100;
        action = head.compressFlag == 1 ? 102 : action;
        L.i("OptHqDecode", "sendMsg>>>head.MainType:" + head.pageCount + ",head.ChildType:" + head.pageIndex + ",pageId:" + head.flags + ",sticky_key:" + stickyKey + ",obj:" + obj);
        LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
        builder.setPageId(head.flags);
        builder.setWhat(action);
        builder.setArg1(head.pageIndex);
        builder.setArg2(head.pageCount);
        builder.setObj(obj);
        builder.setType(connectionId);
        LiveEventBusInfo liveEventBusInfo = builder.build();
        LiveEventBus.get(stickyKey).post(liveEventBusInfo);
        if (NettyManager.getInstance().getHqNetByType(connectionId).getHandler() != null) {
            NettyManager.getInstance().getHqNetByType(connectionId).getHandler().sendMessage(liveEventBusInfo.message);
        }
        postLegacyMessage(liveEventBusInfo.message.what, liveEventBusInfo.message.arg1, liveEventBusInfo.message.arg2, liveEventBusInfo.message.obj);
    }

    /**
     * Only what 100 or 101, never 102. This event goes only to EventBus, with the main type as
     * arg1 and the child type as arg2, the reverse of sendMessage's builder.
     */
    private void sendResponseEvent(Object obj, MC_FrameHead head) {
        int action = head.extFlag == 2 ? 101 : 100;
        ResponseEvent.Builder builder = new ResponseEvent.Builder();
        builder.type(0);
        builder.result(action);
        builder.arg1(head.pageCount);
        builder.arg2(head.pageIndex);
        builder.obj(obj);
        ResponseEvent responseEvent = builder.build();
        postEvent(responseEvent);
    }

    private void postEvent(ResponseEvent event) {
        EventBus.getDefault().post(event);
    }

    /**
     * 通过 EventBus 发出 ResponseEvent
     */
    private void postLegacyMessage(int what, int arg1, int arg2, Object obj) {
        // A fresh Message is built from the values. In the ResponseEvent constructor, arg2 (the
        // main type from sendMessage) is passed ahead of arg1 (the child type).
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = obj;
        EventBus.getDefault().post(new ResponseEvent(0, what, arg2, arg1, obj, message));
    }

}
