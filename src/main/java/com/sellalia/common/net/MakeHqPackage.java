/*
 * Builds binary request packages inside a byte array the caller supplies. Each pack method writes
 * a body at fixed positions starting 16 bytes past offset. It then passes the buffer, the total
 * length including those 16 bytes, a main type and a subtype to CMobileProt.makePackage, and
 * returns that call's result. Most methods first check that the room after offset can hold the
 * package, and return -1 without writing anything when it cannot. Codes are copied as
 * default-charset bytes cut to a fixed width, and variable sections are written as a one-byte
 * length followed by their bytes. The class keeps no state of its own; besides the buffer, calls
 * only log and, in the two stock-list methods, rewrite the market of some list entries.
 */
package com.sellalia.common.net;

import android.text.TextUtils;
import android.util.Base64;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq105Bean;
import com.sellalia.common.bean.Hq37Bean;
import com.sellalia.common.bean.Hq39Bean;
import com.sellalia.common.bean.Hq48Bean;
import com.sellalia.common.bean.HybjBean;
import com.sellalia.common.bean.KLineBean;
import com.sellalia.common.bean.OptionNotificationQueryBean;
import com.sellalia.common.bean.PositionInfo;
import com.sellalia.common.bean.QQDetailBean;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.RankBean;
import com.sellalia.common.bean.RequestNextTradeDataBean;
import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.TrendBean;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.bean.ZxStockBean;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.statistics.bean.StatisticsInfo;
import com.sellalia.utils.HqUtil;
import com.sellalia.utils.L;
import com.sellalia.utils.StockUtils;
import com.sellalia.zhdc.ui.bean.ZhdcBean;

import java.util.List;

public class MakeHqPackage {
    private static final String TAG = "MakeHqPackage";
    /**
     * Four-byte body: convertType as a short at offset+16 and ident narrowed to a short at
     * offset+18, so the length passed on is 20. Unlike most methods here, the main type and
     * subtype come from the caller.
     */
    public static int packRawShortRequest(int mainType, int subType, short convertType, int sessionNo, int msgType, int reqno, int ident, byte[] bits, int offset) {
        int packLen = 4;
        // The room check counts the 16 leading bytes as well. Checks of this form return -1 before
        // any byte of the buffer is touched.
        if (bits.length - offset < 16 + packLen) {
            return -1;
        }
        ByteUtil.putShort(bits, offset + 16, convertType);
        ByteUtil.putShort(bits, offset + 18, (short) ident);
        return CMobileProt.makePackage(mainType, subType, reqno, sessionNo, msgType, bits, offset, 16 + packLen, 0);
    }
    /**
     * Two-byte body holding the constant short 2, sent as main type 4 with subtype 65. The
     * protocol argument travels as the message type, for a total length of 18.
     */
    public static int packSessionRequest(int sessionNo, int protocol, int reqno, byte[] bits, int offset) {
        int packLen = 2;
        if (bits.length - offset < 16 + packLen) {
            return -1;
        }
        ByteUtil.putShort(bits, offset + 16, (short)2);
        return CMobileProt.makePackage(4, 65, reqno, sessionNo, protocol, bits, offset, 16 + packLen, 0);
    }
    /**
     * Three-byte body under 145/45: a constant 1, the flag narrowed to a byte, then 0, giving a
     * total length of 19.
     */
    public static int packFlagRequest(int sessionNo, int protocol, int reqno, int flag, byte[] bits, int offset) {
        int packLen = 3;
        if (bits.length - offset < 16 + packLen) {
            return -1;
        }
        bits[offset + 16] = (byte)1;
        bits[offset + 17] = (byte)flag;
        bits[offset + 18] = 0;
        return CMobileProt.makePackage(145, 45, reqno, sessionNo, protocol, bits, offset, 16 + packLen, 0);
    }
    public static int packStringFlagRequest(int sessionNo, int protocol, int reqno, String string, int flag, byte[] bits, int offset) {
        int packLen = 8;
        if (bits.length - offset < 16 + packLen) {
            return -1;
        }

        // The string must be non-null because getBytes is called on it directly. Up to 8 bytes
        // land at offset+16..23, but bytes 22 and 23 are then overwritten by flag and 1, so at
        // most the first 6 code bytes remain.
        byte[] code = string.getBytes();
        ByteUtil.copyBytes(bits, offset + 16, code, 0, Math.min(code.length, 8));
        bits[offset + 22] = (byte)flag;
        bits[offset + 23] = (byte)1;
        return CMobileProt.makePackage(145, 46, reqno, sessionNo, protocol, bits, offset, 16 + packLen, 0);
    }

    /**
     * Layout: market at 16, code at 17..24, requestLen as a short at 25..26, srcLen as one byte at
     * 27, and the source bytes from 28 on. Code bytes beyond a short code are not written and keep
     * whatever the buffer held.
     */
    public static int packQQDetailRequest(int sessionNo, int msgType, int reqno, QQDetailBean bean, int srcLen, byte[] srcBits, byte[] bits, int offset) {
        if (bits.length - offset < 12 + srcLen + 16) {
            return -1;
        }
        // Despite its name, bodylen is the whole package length including the 16 leading bytes.
        // With srcLen 3 it is 31, and the source bytes fill offset+28..30.
        int bodylen = 12 + srcLen + 16;
        bits[offset + 16] = bean.market;

        String code = nullToEmpty(bean.code);
        byte[] codebuf = code.getBytes();
        ByteUtil.copyBytes(bits, offset + 17, codebuf, 0, Math.min(codebuf.length, 8));

        ByteUtil.putShort(bits, offset + 25, bean.requestLen.shortValue());
        bits[offset + 27] = (byte) srcLen;
        ByteUtil.copyBytes(bits, offset + 28, srcBits, 0, srcLen);
        return CMobileProt.makePackage(145,
                14, reqno, sessionNo,
                msgType, bits, offset, bodylen, 0);
    }

    /**
     * Fixed fields run from market at 16 to num at 33..34, and bytes 35..47 are skipped. Two
     * length-prefixed sections follow from 48: the body, then the data, each with its own length
     * byte.
     */
    public static int packHybjRequest(int sessionNo, int msgType, int reqno, HybjBean bean, int bodylen, byte[] bodyBits, int dataLen, byte[] dataBits, byte[] bits, int offset) {
        if (bits.length - offset < 49 + 1 + bodylen * 1 + dataLen * 1) {
            return -1;
        }

        {
            {
                bits[offset + 16] = bean.market;
                // A null or empty code is only logged. The code bytes at offset+17..24 are then
                // left unwritten.
                if (TextUtils.isEmpty(bean.code)) {
                    L.i(TAG, "requestPackage_28: mHybjBean.code is null");
                } else {
                    String code = nullToEmpty(bean.code);
                    byte[] buf = code.getBytes();
                    ByteUtil.copyBytes(bits, offset + 17, buf, 0, Math.min(buf.length, 8));
                }
            }
            {
                bits[offset + 25] = bean.direction;
                bits[offset + 26] = bean.date;
                bits[offset + 27] = bean.xsd;
                bits[offset + 28] = bean.hyd;
                bits[offset + 29] = bean.flag;
                bits[offset + 30] = bean.sortType;
                ByteUtil.putShort(bits, offset + 31, bean.startPos);
                ByteUtil.putShort(bits, offset + 33, bean.num);
            }
            {
                // Example: bodylen 4 and dataLen 2 put the body length at 48 and the body at
                // 49..52. The data length goes to 53 and the data to 54..55, for a total of 56,
                // which matches the room check of 50 + bodylen + dataLen.
                bits[offset + 48] = (byte) bodylen;
                ByteUtil.copyBytes(bits, offset + 49, bodyBits, 0, bodylen);
                bits[offset + 49 + bodylen] = (byte) dataLen;
                ByteUtil.copyBytes(bits, offset + 50 + bodylen, dataBits, 0, dataLen);
            }
        }
        return CMobileProt.makePackage(145,
                28, reqno, sessionNo,
                msgType, bits, offset, 49 + 1 + bodylen + dataLen, 0);
    }

    /**
     * Layout: market 16, code 17..24, style 25, period 26, startdate and lastdate as ints at 27
     * and 31, num as a short at 35..36. The body and data sections with their length bytes follow
     * from 37.
     */
    public static int packKLineRequest(int sessionNo, int msgType, int reqno, KLineBean bean, int bodylen, byte[] bodyBits, int dataLen, byte[] dataBits, byte[] bits, int offset) {
        if (bits.length - offset < 38 + 1 + bodylen * 1 + dataLen * 1) {
            return -1;
        }
        {
            {
                bits[offset + 16] = bean.market;
                String code = nullToEmpty(bean.code);
                byte[] buf = code.getBytes();
                ByteUtil.copyBytes(bits, offset + 17, buf, 0, Math.min(buf.length, 8));
            }
            {
                bits[offset + 25] = bean.style;
                bits[offset + 26] = bean.period;
                ByteUtil.writeInt(bits, offset + 27, bean.startdate);
                ByteUtil.writeInt(bits, offset + 31, bean.lastdate);
                ByteUtil.putShort(bits, offset + 35, bean.num);
            }
            {
                // Example: bodylen 5 and dataLen 0 give the body length at 37, the body at 38..42
                // and a zero data length at 43. The total is 44, the same 39 + bodylen + dataLen
                // that the room check uses.
                bits[offset + 37] = (byte) bodylen;
                ByteUtil.copyBytes(bits, offset + 38, bodyBits, 0, bodylen);
                bits[offset + 38 + bodylen] = (byte) dataLen;
                ByteUtil.copyBytes(bits, offset + 39 + bodylen, dataBits, 0, dataLen);
            }
        }
        return CMobileProt.makePackage(145,
                32, reqno, sessionNo,
                msgType, bits, offset, 38 + 1 + bodylen + dataLen, 0);
    }

    /**
     * The body is code bytes at 16..23, a constant 1 at 24, a count byte at 25, then that many
     * query-item bytes.
     */
    public static int packCodeRequest(int sessionNo, int msgType, int reqno, String string, byte[] bits, int offset) {
        int msglen = 12 + 8 + 3 + 1 + 2 + 10;
        if (bits.length - offset < msglen) {
            return -1;
        }

        {
            {
                String code = nullToEmpty(string);
                byte[] buf = code.getBytes();
                int len = Math.min(buf.length, 8);
                ByteUtil.copyBytes(bits, offset + 16, buf, 0, len);
            }
            {
                ByteUtil.putByte(bits, offset + 8 + 16, (byte)1);
                // The fixed list has 10 items, so setpos moves from 25 to 35 and msglen ends at
                // 36. That equals the 12+8+3+1+2+10 used for the room check.
                byte[] queryset = {1,2,3,4,5,6,7,9,10,16};
                int setpos = 8 + 16 + 1;
                bits[offset + setpos] = (byte)queryset.length;
                for (int i = 0; i < queryset.length; i++) {
                    setpos += 1;
                    bits[offset + setpos] = queryset[i];
                }
                msglen = setpos + 1;
            }
        }
        return CMobileProt.makePackage(145,
                11, reqno, sessionNo,
                msgType, bits, offset, msglen, 0);
    }

    /**
     * Same layout as packCodeRequest, but the query items come from setbits. msglen is 26 +
     * setbits.length both in the check and after the loop, and setbits must be non-null.
     */
    public static int packCodeWithTypeRequest(int sessionNo, int msgType, int reqno, String string, byte[] setbits, byte[] bits, int offset) {
        int msglen = 12 + 8 + 3 + 1 + 2 + setbits.length;
        if (bits.length - offset < msglen) {
            return -1;
        }

        {
            {
                String code = nullToEmpty(string);
                byte[] buf = code.getBytes();
                int len = Math.min(buf.length, 8);
                ByteUtil.copyBytes(bits, offset + 16, buf, 0, len);
            }
            {
                // The type byte is read from the static QlMobileApp.queryCodeType at call time, so
                // whatever value it currently holds goes into the package.
                ByteUtil.putByte(bits, offset + 8 + 16, QlMobileApp.queryCodeType);
                int queryLen = setbits.length;
                int setpos = 8 + 16 + 1;
                bits[offset + setpos] = (byte)queryLen;
                for (int i = 0; i < queryLen; i++) {
                    setpos += 1;
                    bits[offset + setpos] = setbits[i];
                }
                msglen = setpos + 1;
            }
        }
        return CMobileProt.makePackage(145,
                11, reqno, sessionNo,
                msgType, bits, offset, msglen, 0);
    }

    /**
     * With a non-null tmenu, the fixed fields end at num (32..33) and bytes 34..47 are skipped.
     * The optional sections start at 48 either way, and each section is appended only when its
     * array is non-null.
     */
    public static int packTypeMenuRequest(int sessionNo, int msgType, int reqno, TypeTmenu tmenu, int bodylen, byte[] bodyBits, int dataLen, byte[] dataBits, byte[] bits, int offset) {
        if (bits.length - offset < 49 + 1 + bodylen * 1 + dataLen * 1) {
            return -1;
        }

        int msglen = 0;
        {
            if(tmenu!=null) {
                L.i(tmenu.toString());
                {
                    bits[offset + 16] = tmenu.market;
                    String code = nullToEmpty(tmenu.code);
                    byte[] buf = code.getBytes();
                    ByteUtil.copyBytes(bits, offset + 17, buf, 0, Math.min(buf.length, 8));
                }
                {
                    int setpos = 16 + 9;
                    bits[offset + setpos] = tmenu.type;
                    ByteUtil.writeInt(bits, offset + setpos + 1, tmenu.date);
                    int endpos = setpos + 5;
                    ByteUtil.putShort(bits, offset + endpos, tmenu.startPos);
                    ByteUtil.putShort(bits, offset + endpos + 2, tmenu.num);
                    // the length byte of the body fields sits at a fixed position
                    msglen = 48;
                }
            } else {
                // Without a tmenu, no fixed fields are written and the sections start right after
                // the 16 leading bytes. The room check still assumes the 48-byte layout, so in
                // this case it asks for more room than gets used.
                msglen = 16;
            }
            // A null array drops its whole section, length byte included, and its length argument
            // is ignored. Example with tmenu, 3 body bytes and no data: byte 48 holds 3, the body
            // fills 49..51, and the total is 52.
            if (bodyBits != null) {
                bits[offset + msglen] = (byte) bodylen;
                msglen += 1;
                ByteUtil.copyBytes(bits, offset + msglen, bodyBits, 0, bodylen);
                msglen += bodylen;
            }
            if (dataBits != null) {
                L.i("[145,27]  有推送字段");
                bits[offset + msglen] = (byte) dataLen;
                msglen += 1;
                ByteUtil.copyBytes(bits, offset + msglen, dataBits, 0, dataLen);
                msglen += dataLen;
            }
        }
        return CMobileProt.makePackage(145,
                27, reqno, sessionNo,
                msgType, bits, offset, msglen, 0);
    }

    /**
     * Writes the code at 16..23 and then small fields from 24. A length-prefixed info block comes
     * last, and the total is 70 + infoLen, which is also what the room check needs.
     */
    public static int packStockSetRequest(int sessionNo, int msgType, int reqno,
                                          String gpdm, int reserve1, int reserve2, int reserve3,
                                          int tag, String tshare,
                                          int infoLen, byte[] infoBits,
                                          byte[] bits, int offset) {
        int msglen = 12 + 8 + 50 + infoLen * 1;
        if (bits.length - offset < msglen) {
            return -1;
        }

        {
            String code = nullToEmpty(gpdm);
            byte[] buf = code.getBytes();
            ByteUtil.copyBytes(bits, offset + 16, buf, 0, Math.min(buf.length, 8));
            {
                // Buffer order differs from parameter order: reserve1 at 24, reserve3 as a short
                // at 25..26, tag as a short at 27..28, reserve2 at 29. Bytes 30..68 are skipped,
                // infoLen sits at 69 and the info starts at 70.
                int setpos = 24;
                bits[offset + setpos] = (byte)reserve1;
                ByteUtil.putShort(bits, offset + setpos + 1, (short) reserve3);
                ByteUtil.putShort(bits, offset + setpos + 3, (short) tag);
                bits[offset + setpos + 5] = (byte)reserve2;
                bits[offset + setpos + 45] = (byte) infoLen;
                ByteUtil.copyBytes(bits, offset + setpos + 46, infoBits, 0, infoLen);
                msglen = setpos + 46 + infoLen;
            }
        }
        return CMobileProt.makePackage(145,
                24, reqno, sessionNo,
                msgType, bits, offset, msglen, 0);
    }

    /**
     * A short count is written at 16..17, followed by 9 bytes per stock (market, then 8 code
     * bytes) and a length-prefixed data section. The count and the room check use reqNum while the
     * loop writes every list element, so reqNum has to equal the list size.
     */
    public static int packStockListRequest(int sessionNo, int msgType, int reqno, List<StockInfo> stockInfoList, int reqNum, int dataLen, byte[] dataBits, byte[] bits, int offset) {
        int msglen = 12 + 6 + reqNum * 9 + 1 + dataLen * 1;
        if (bits.length - offset < msglen) {
            return -1;
        }

        {
            int pos = 16;
            ByteUtil.putShort(bits, offset + pos, (short) reqNum);
            pos += 2;
            for (StockInfo stockInfo : stockInfoList) {
				// Entries for which StockUtils.isbjsGp holds get their market replaced by
				// HqUtil.getBjsHqMarket() in the caller's own object. The change therefore
				// persists after the call, and a second call sees the replaced value.
				if (StockUtils.isbjsGp(stockInfo.market)) {
					stockInfo.market = (byte) HqUtil.getBjsHqMarket();
				}
                bits[offset + pos] = stockInfo.market;
                pos += 1;
                String code = nullToEmpty(stockInfo.zqdm);
                byte[] buf = code.getBytes();
                ByteUtil.copyBytes(bits, offset + pos, buf, 0, Math.min(buf.length, 8));
                pos += 8;
            }
            {
                bits[offset + pos] = (byte) dataLen;
                pos += 1;
                ByteUtil.copyBytes(bits, offset + pos, dataBits, 0, dataLen);
                pos += dataLen;
            }
            // Example: 2 stocks and dataLen 3 fill entries at 18..35, the data length at 36 and
            // the data at 37..39, so msglen is 40.
            msglen = pos;
        }
        return CMobileProt.makePackage(145,
                36, reqno, sessionNo,
                msgType, bits, offset, msglen, 0);
    }


    /**
     * Like packStockListRequest, but it ends with two length-prefixed sections, key set then key
     * change, and goes out as subtype 12.
     */
    public static int packZxStockListRequest(int sessionNo, int msgType, int reqno, List<ZxStockInfo> stockInfoList, int reqNum,
                                             int keySetlen, byte[] keySetbits, int keyChglen, byte[] keyChgbits,
                                             byte[] bits, int offset) {
        int msglen = 12 + 6 + reqNum * 9 + 1 + keySetlen * 1 + 1 + keyChglen * 1;
        if (bits.length - offset < msglen) {
            return -1;
        }

        {
            int pos = 16;
            // The count takes a single byte at offset+16, and the two-byte step leaves byte 17
            // unwritten. packStockListRequest writes a short there instead.
            bits[offset + pos] = (byte) reqNum;
            pos += 2;
            for (ZxStockInfo stockInfo : stockInfoList) {
				if (StockUtils.isbjsGp(stockInfo.market)) {
					stockInfo.market = (byte) HqUtil.getBjsHqMarket();
				}
                bits[offset + pos] = stockInfo.market;
                pos += 1;
                String code = nullToEmpty(stockInfo.zqdm);
                byte[] buf = code.getBytes();
                ByteUtil.copyBytes(bits, offset + pos, buf, 0, Math.min(buf.length, 8));
                pos += 8;
            }
            {
                bits[offset + pos] = (byte) keySetlen;
                pos += 1;
                ByteUtil.copyBytes(bits, offset + pos, keySetbits, 0, keySetlen);
                pos += keySetlen;
            }
            {
                bits[offset + pos] = (byte) keyChglen;
                pos += 1;
                ByteUtil.copyBytes(bits, offset + pos, keyChgbits, 0, keyChglen);
                pos += keyChglen;
            }
            // Example: one stock and keySetlen 2 with keyChglen 0 give the entry at 18..26, length
            // 2 at 27 and key bytes at 28..29. The zero change length goes to 30, so msglen is 31.
            msglen = pos;
        }
        return CMobileProt.makePackage(145,
                12, reqno, sessionNo,
                msgType, bits, offset, msglen, 0);
    }

    /**
     * Layout: market 16, code 17..24, then two length-prefixed blocks, config from 25 and info
     * right after it. The total is 27 + configLen + infoLen, the same figure the room check uses.
     */
    public static int packCodeBytesRequest(int sessionNo, int msgType, int reqno, int market, String string,
                                           int configLen, byte[] configBits,
                                           int infoLen, byte[] infoBits,
                                           byte[] bits, int offset) {
        int msglen = 12 + 8 + 5 + configLen + 1 + 1 + infoLen;
        if (bits.length - offset < msglen) {
            return -1;
        }

        {
            {
                bits[offset + 16] = (byte) market;
                String code = nullToEmpty(string);
                byte[] buf = code.getBytes();
                ByteUtil.copyBytes(bits, offset + 17, buf, 0, Math.min(buf.length, 8));
            }
            {
                int branchLen = configLen;
                int setpos = 16 + 9;
                bits[offset + setpos] = (byte) branchLen;
                setpos += 1;
                ByteUtil.copyBytes(bits, offset + setpos, configBits, 0, branchLen);
                // msglen now marks where the info length byte goes. With configLen 4 it is 30, the
                // info starts at 31, and the total becomes 31 + infoLen.
                msglen = setpos + branchLen;
            }
            {
                bits[offset + msglen] = (byte) infoLen;
                msglen = msglen + 1;
                ByteUtil.copyBytes(bits, offset + msglen, infoBits, 0, infoLen);
                msglen = msglen + infoLen;
            }
        }
        return CMobileProt.makePackage(145,
                10, reqno, sessionNo,
                msgType, bits, offset, msglen, 0);
    }

    /**
     * The four statistics packers share packStatisticsInfo and differ only in subtype (54, 55,
     * 117, 116) under main type 13. None of them checks the room left in the buffer.
     */
    public static int packStatisticsQuery(int sessionNo, int msgType, int reqno, StatisticsInfo info, byte[] bits, int offset) {
        int bodyLen = packStatisticsInfo(info, bits, offset);
        return CMobileProt.makePackage(13, 54, reqno, sessionNo,
                msgType, bits, offset, bodyLen, 0);
    }

    public static int packStatisticsUpdate(int sessionNo, int msgType, int reqno, StatisticsInfo info, byte[] bits, int offset) {
        int bodyLen = packStatisticsInfo(info, bits, offset);
        return CMobileProt.makePackage(13, 55, reqno, sessionNo,
                msgType, bits, offset, bodyLen, 0);
    }

    public static int packStatisticsRequest117(int sessionNo, int msgType, int reqno, StatisticsInfo info, byte[] bits, int offset) {
        int bodyLen = packStatisticsInfo(info, bits, offset);
        return CMobileProt.makePackage(13, 117, reqno, sessionNo,
                msgType, bits, offset, bodyLen, 0);
    }
    public static int packStatisticsRequest116(int sessionNo, int msgType, int reqno, StatisticsInfo info, byte[] bits, int offset) {
        int bodyLen = packStatisticsInfo(info, bits, offset);
        return CMobileProt.makePackage(13, 116, reqno, sessionNo,
                msgType, bits, offset, bodyLen, 0);
    }

    /**
     * Writes 0 at 16 and leaves byte 17 unwritten. Up to 6 code bytes go to 18..23, and tradeMonth
     * and tradeDate are cast to int and stored at 24 and 28. The return value of 32 is the full
     * length including the 16 leading bytes.
     */
    private static int packStatisticsInfo(StatisticsInfo info, byte[] bits, int offset) {
        bits[offset + 16] = (byte) 0;
        String s = nullToEmpty(info.code);
        byte[] bb = s.getBytes();
        ByteUtil.copyBytes(bits, offset + 18, bb, 0, Math.min(bb.length, 6));

        ByteUtil.putInt(bits, offset + 24, (int) info.tradeMonth);
        ByteUtil.putInt(bits, offset + 28, (int) info.tradeDate);
        return 32;
    }

    /**
     * Layout: market 16, code 17..24, type 25, start and end times as ints at 26 and 30, num as a
     * short at 34..35, the flag at 36. Bytes 37..47 are skipped, the body length is at 48 and the
     * body at 49, for a total of 49 + bodylen.
     */
    public static int packQuanXiRequest(int sessionNo, int msgType, int reqno, QuanXiBean bean, int bodylen, byte[] bodyBits, byte[] bits, int offset) {
        if (bits.length - offset < 33 + 16 + bodylen * 1) {
            return -1;
        }

        bits[offset + 16] = bean.market;

        String code = nullToEmpty(bean.code);
        byte[] codebuf = code.getBytes();
        ByteUtil.copyBytes(bits, offset + 17, codebuf, 0, Math.min(codebuf.length, 8));

        bits[offset + 25] = bean.type;

        ByteUtil.writeInt(bits, offset + 26, bean.startTime);
        ByteUtil.writeInt(bits, offset + 30, bean.endTime);
        ByteUtil.putShort(bits, offset + 34, bean.num);

        bits[offset + 36] = bean.isReturnLastDate;
        bits[offset + 48] = (byte) bodylen;

        ByteUtil.copyBytes(bits, offset + 49, bodyBits, 0, bodylen);
        return CMobileProt.makePackage(145,
                16, reqno, sessionNo,
                msgType, bits, offset, 49 + bodylen, 0);
    }

    /**
     * The length of bean.requestFiled drives both the room check and the length byte at 48. Sort
     * type, start position, count and push flag sit at 25..30, and bytes 31..47 are skipped.
     */
    public static int packHq37Request(int sessionNo, int msgType, int reqno, Hq37Bean bean, byte[] bits, int offset) {
        int requestFileds_len = bean.requestFiled.length;
        if (bits.length - offset < 33 + 16 + requestFileds_len * 1) {
            return -1;
        }

        bits[offset + 16] = bean.market;

        // Unlike most codes here, zqdm is not passed through nullToEmpty, so it must be non-null.
        String code = bean.zqdm;
        byte[] codebuf = code.getBytes();
        ByteUtil.copyBytes(bits, offset + 17, codebuf, 0, Math.min(codebuf.length, 8));

        bits[offset + 25] = bean.sortType;

        ByteUtil.putShort(bits, offset + 26, bean.startPos);
        ByteUtil.putShort(bits, offset + 28, bean.num);
        bits[offset + 30] = bean.pushFlag;
        bits[offset + 48] = (byte) requestFileds_len;

        ByteUtil.copyBytes(bits, offset + 49, bean.requestFiled, 0, requestFileds_len);

        return CMobileProt.makePackage(145,
                37, reqno, sessionNo,
                msgType, bits, offset, 49 + requestFileds_len, 0);
    }

    /**
     * Layout: market 16, code 17..24, startTime as a short at 25..26, the body length at 27 and
     * the body from 28, for a total of 28 + bodylen.
     */
    public static int packTrendRequest(int sessionNo, int msgType, int reqno, TrendBean bean, int bodylen, byte[] bodyBits, byte[] bits, int offset) {
        if (bits.length - offset < 12 + 16 + bodylen * 1) {
            return -1;
        }

        bits[offset + 16] = bean.market;

        String code = nullToEmpty(bean.code);
        byte[] codebuf = code.getBytes();
        ByteUtil.copyBytes(bits, offset + 17, codebuf, 0, Math.min(codebuf.length, 8));

        // startTime is a boxed number narrowed with shortValue, so it must be non-null.
        ByteUtil.putShort(bits, offset + 25, bean.startTime.shortValue());
        bits[offset + 27] = (byte) bodylen;

        ByteUtil.copyBytes(bits, offset + 28, bodyBits, 0, bodylen);
        return CMobileProt.makePackage(145,
                33, reqno, sessionNo,
                msgType, bits, offset, 28 + bodylen, 0);
    }

    /**
     * Layout: applyType as a short at 16..17, up to 6 code bytes at 18..23, applyOffset at 24..25,
     * the body length at 26 and the body from 27. bean.code must be non-null.
     */
    public static int packTrendApplyRequest(int sessionNo, int msgType, int reqno, TrendBean bean, int bodylen, byte[] bodyBits, byte[] bits, int offset) {
        if (bits.length - offset < 11 + 16 + bodylen * 1) {
            return -1;
        }

        ByteUtil.putShort(bits, offset + 16, bean.applyType);

        String code = bean.code;
        byte[] codebuf = code.getBytes();
        ByteUtil.copyBytes(bits, offset + 18, codebuf, 0, Math.min(codebuf.length, 6));

        ByteUtil.putShort(bits, offset + 24, bean.applyOffset);

        bits[offset + 26] = (byte) bodylen;

        ByteUtil.copyBytes(bits, offset + 27, bodyBits, 0, bodylen);
        // Unlike the 145-series packers, this one uses main type 4, and the subtype comes from
        // bean.childType.
        return CMobileProt.makePackage(4, bean.childType,
                reqno, sessionNo, msgType,
                bits, offset, 27 + bodylen, 0);
    }

    /**
     * The package is always 48 bytes: market 16, type 17, sessionId and startPos as shorts at 18
     * and 20, a decoded digest of up to 20 bytes at 22..41, and zeros at 42..47.
     */
    public static int packHq39Request(int sessionNo, int msgType, int reqno, Hq39Bean bean, byte[] bits, int offset) {
        if (bits.length - offset < 28 + 16 + 4) {
            return -1;
        }

        bits[offset + 16] = bean.market;

        bits[offset + 17] = bean.type;

        ByteUtil.putShort(bits, offset + 18, bean.sessionId);
        ByteUtil.putShort(bits, offset + 20, bean.startPos);
        byte[] sha1 = new byte[0];
        if (!TextUtils.isEmpty(bean.sha1)) {
            // A failed decode is only logged and leaves sha1 empty, so nothing is copied. When
            // bean.sha1 is empty the copy is skipped too; in both cases bytes 22..41 keep whatever
            // the buffer held.
            try {
                sha1 = Base64.decode(bean.sha1, Base64.DEFAULT);
            }catch (Exception e){
                L.e(e.getMessage());
            }
            ByteUtil.copyBytes(bits, offset + 22, sha1, 0, Math.min(sha1.length, 20));
        }

        int xpos = 42;
        // The loop runs 12 - 6 = 6 times, zeroing offset+42..47, so xpos ends at 48 and becomes
        // the total length.
        for (int i = 0; i < 12 - 6; i++) {
            bits[offset + xpos] = 0;
            xpos += 1;
        }

        return CMobileProt.makePackage(145,
                39, reqno, sessionNo,
                msgType, bits, offset, xpos, 0);
    }

    /**
     * The length is always 32, but only bytes 16 and 17 are written. Bytes 18..31 are sent as the
     * buffer already held them.
     */
    public static int packTwoByteRequest(int sessionNo, int msgType, int reqno, int firstFlag, int secondFlag, byte[] bits, int offset) {
        int packLen = 16;
        if (bits.length - offset < 16 + packLen) {
            return -1;
        }

        bits[offset + 16] = (byte) firstFlag;
        bits[offset + 17] = (byte) secondFlag;

        return CMobileProt.makePackage(145,
                26, reqno, sessionNo,
                msgType, bits, offset, 16 + packLen, 0);
    }

    /**
     * Layout: market, stock type and sort type at 16..18, startPos and num as shorts at 19 and 21,
     * then the sort set and the key-change set, each with a length byte. Example: sortSetlen 2 and
     * keyChgSetlen 1 give 2 at 23, sort bytes at 24..25, 1 at 26 and the key byte at 27, for a
     * total of 28.
     */
    public static int packRankRequest(int sessionNo, int msgType, int reqno, RankBean bean,
                                      int sortSetlen, byte[] sortSetbits,
                                      int keyChgSetlen, byte[] keySetSetbits,
                                      byte[] bits, int offset) {
        if (bits.length - offset < 8 + 16 + sortSetlen * 1 + 1 + keyChgSetlen * 1) {
            return -1;
        }

        bits[offset + 16] = bean.market;
        bits[offset + 17] = bean.stockType;

        bits[offset + 18] = bean.sortType;

        ByteUtil.putShort(bits, offset + 19, bean.startPos);

        ByteUtil.putShort(bits, offset + 21, bean.num);

        bits[offset + 23] = (byte) sortSetlen;

        ByteUtil.copyBytes(bits, offset + 24, sortSetbits, 0, sortSetlen);

        bits[offset + 24 + sortSetlen] = (byte) keyChgSetlen;

        ByteUtil.copyBytes(bits, offset + 25 + sortSetlen, keySetSetbits, 0, keyChgSetlen);

        return CMobileProt.makePackage(145,
                17, reqno, sessionNo,
                msgType, bits, offset, 25 + sortSetlen + keyChgSetlen, 0);
    }


    public static int packOptionNotificationRequest(int sessionNo, int msgType, int reqno, OptionNotificationQueryBean bean, int bodylen, byte[] bodyBits, byte[] bits, int offset) {
        if (bits.length - offset < 16 + 33 + bodylen * 1) {
            return -1;
        }

        {
            bits[offset + 16] = bean.notificationType;

            // The SHA1 text is copied as raw string bytes, not Base64-decoded as in
            // packHq39Request, and is cut at 20 bytes (17..36). start and amount follow at 37 and
            // 39, bytes 41..47 are skipped, and the body length sits at 48.
            byte[] bb = nullToEmpty(bean.notificationTypeSHA1).getBytes();
            ByteUtil.copyBytes(bits, offset + 17, bb, 0, Math.min(bb.length, 20));
        }

        ByteUtil.putShort(bits, offset + 37, bean.start);

        ByteUtil.putShort(bits, offset + 39, bean.amount);

        bits[offset + 48] = (byte) bodylen;

        ByteUtil.copyBytes(bits, offset + 49, bodyBits, 0, bodylen);
        return CMobileProt.makePackage(145,
                29, reqno, sessionNo,
                msgType, bits, offset, 49 + bodylen, 0);
    }

    /**
     * Always builds from index 0 of the buffer and has no offset argument. The fields are handed
     * to a LineStep under keys 1 to 4 and 6 to 9, whose serialized form readBytes places after the
     * 16 leading bytes.
     */
    public static int packZxStockSubmit(int sessionNo, int msgType, int reqno, ZxStockBean bean, byte[] bits) {
        LineStep line = new LineStep();
        line.putInt(1, bean.actionType);
        line.putString(2, bean.username);
        line.putIntPair(3, bean.date, bean.time);
        line.putString(4, bean.codeList);
        line.putString(6, bean.version);
        line.putString(7, bean.platform);
        line.putString(8, bean.product);
        line.putString(9, String.valueOf(bean.qsdm_4X));

        // readBytes gets the room left after byte 16. A negative result is returned unchanged, so
        // callers see that value instead of -1; otherwise the total length is len + 16.
        int len = line.readBytes(bits, 16, bits.length - 16);
        if (len < 0)
            return len;

        return CMobileProt.makePackage(145,
                0x35, reqno, sessionNo,
                msgType, bits, 0, len + 16, 0);
    }

    /**
     * Writes a fixed 22-byte package with no room check: the market at 16, the date as an int at
     * 17..20 and the trading-day flag at 21.
     */
    public static int packNextTradeDataRequest(int sessionNo, int msgType, int reqno, RequestNextTradeDataBean bean, byte[] bits, int offset) {
        bits[offset + 16] = bean.ucMarketID;

        // bean.date must be a decimal integer string; a null or non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        ByteUtil.writeInt(bits, offset + 17, Integer.parseInt(bean.date));

        bits[offset + 21] = bean.tradDayFlag;

        int pos = 22;
        return CMobileProt.makePackage(145,
                0x2f, reqno, sessionNo,
                msgType, bits, offset, pos, 0);
    }

    /**
     * Header fields run from 16 to 29, with byte 27 left unwritten and zeros at 30..47. A short
     * count sits at 48..49 and position entries start at 50. There is no room check, so the buffer
     * has to fit 50 bytes plus 9 per position.
     */
    public static int packZhdcRequest(int sessionNo, int msgType, int reqno, ZhdcBean bean, byte[] bits, int offset) {
        bits[offset + 16] = bean.zssc;
        String code = nullToEmpty(bean.zsdm);
        byte[] buf = code.getBytes();
        ByteUtil.copyBytes(bits, offset + 17, buf, 0, Math.min(buf.length, 8));

        bits[offset + 25] = bean.kLineCycle;

        bits[offset + 26] = (byte) bean.cycleTime;

        int pos = 28;

        bits[offset + pos] = bean.shyTpe;
        pos += 1;

        bits[offset + pos] = bean.isPush;
        pos += 1;

        for (int i = 0; i < 18; i++) {
            bits[offset + pos] = 0;
            pos += 1;
        }
        ByteUtil.putShort(bits, offset + pos, bean.gpQuantity);
        pos += 2;

        // Each position advances pos by 9: one step after writing tradeMarket, then 8 for the code
        // bytes. gpQuantity is written independently of the list, so it must match the list size.
        // Example: 2 positions give a total length of 68.
        for (PositionInfo positionInfo : bean.mListPositionInfo) {
            ByteUtil.writeInt(bits, offset + pos, positionInfo.tradeMarket);
            pos += 1;

            code = nullToEmpty(positionInfo.hydm);
            buf = code.getBytes();
            ByteUtil.copyBytes(bits, offset + pos, buf, 0, Math.min(buf.length, 8));
            pos += 8;
        }

        return CMobileProt.makePackage(145,
                71, reqno, sessionNo,
                msgType, bits, offset, pos, 0);
    }

    /**
     * Layout: request type 16, market 17, byte 18 unwritten, a decoded digest of up to 16 bytes at
     * 19..34, startPos and requestNum as shorts at 35 and 37. Bytes 39..79 are skipped, the field
     * count is at 80 and the fields start at 81.
     */
    public static int packHq105Request(int sessionNo, int msgType, int reqno, Hq105Bean bean, byte[] bits, int offset) {
        int requestFileds_len = bean.reqFileds.length;
        if (bits.length - offset < 33 + 32 + 16 + requestFileds_len * 1) {
            return -1;
        }

        {
            bits[offset + 16] = bean.reqType;
        }

        bits[offset + 17] = bean.market;

        {
            if (!TextUtils.isEmpty(bean.md5Flag)) {
                // This decode is not wrapped in a try block, so a malformed Base64 string makes
                // Base64.decode throw IllegalArgumentException out of the method. packHq39Request
                // catches that case instead.
                byte[] buf = Base64.decode(bean.md5Flag, Base64.DEFAULT);
                ByteUtil.copyBytes(bits, offset + 19, buf, 0, Math.min(buf.length, 16));
            }
        }

        ByteUtil.putShort(bits, offset + 35, bean.startPos);
        ByteUtil.putShort(bits, offset + 37, bean.requestNum);

        bits[offset + 80] = (byte) requestFileds_len;

        ByteUtil.copyBytes(bits, offset + 81, bean.reqFileds, 0, requestFileds_len);

        return CMobileProt.makePackage(145,
                105, reqno, sessionNo,
                msgType, bits, offset, 81 + requestFileds_len, 0);
    }

    /**
     * Fixed 25-byte package of market and code with no room check. bean.code must be non-null.
     */
    public static int packHq48Request(int sessionNo, int msgType, int reqno, Hq48Bean bean, byte[] bits, int offset) {
        bits[offset + 16] = bean.market;

        String code = bean.code;
        byte[] codebuf = code.getBytes();
        ByteUtil.copyBytes(bits, offset + 17, codebuf, 0, Math.min(codebuf.length, 8));

        return CMobileProt.makePackage(145,
                48, reqno, sessionNo,
                msgType, bits, offset, 25, 0);
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so both map to "". Its getBytes result then
     * has no bytes and the following copy writes nothing.
     */
    private static String nullToEmpty(String src) {
        return TextUtils.isEmpty(src) ? "" : src;
    }
}
