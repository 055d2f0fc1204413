package com.sellalia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.SparseArray;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.bean.StockInfo;
import com.sellalia.common.bean.StockItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Field, byte-buffer and quote helpers the config readers, the protocol and the quote screens use. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class STDTest {

    @Test
    public void fieldsAreOneBasedAndEmptyOutOfRange() {
        String line = "A,12:x|34:y,7";
        assertEquals("A", STD.getValue(line, 1, ','));
        assertEquals("12:x|34:y", STD.getValue(line, 2, ','));
        assertEquals("", STD.getValue(line, 4, ','));
        assertEquals("", STD.getValue(line, 0, ','));
        assertEquals(34, STD.getValueInt(STD.getValue(STD.getValue(line, 2, ','), 2, '|'), 1, ':'));
        assertEquals(-1, STD.getValueInt(line, 1, ',', -1));
        // An address segment as AddrManager parses it.
        String paras = "type=1,addr1=127.0.0.1:18001|main,addr3=h:2";
        assertEquals(1, STD.getParaInt(paras, "type", '=', ','));
        assertEquals("127.0.0.1:18001|main", STD.getPara(paras, "addr1", '=', ','));
        assertEquals("", STD.getPara(paras, "addr2", '=', ','));
    }

    @Test
    public void byteStringsStopAtNulAndDecodeUtf8() {
        byte[] buf = new byte[20];
        byte[] name = "平安".getBytes(Charset.forName("UTF-8"));
        STD.memcpy(buf, name, 2, name.length);
        assertEquals("平安", STD.strcpy(buf, 2, 16));
        assertEquals(name.length, STD.strlen(buf, 2, 16));
        STD.memset(buf, 2, 18);
        assertEquals(0, STD.strlen(buf, 2, 16));
        byte[] body = "\u00021\u0001ab\u000212\u0001cd".getBytes();
        assertEquals(5, STD.bytechr(body, 0, "\u000212\u0001".getBytes(), body.length));
        assertEquals(-1, STD.bytechr(body, 0, "\u00023\u0001".getBytes(), body.length));
        assertEquals(0, STD.strncmp(body, "\u00021".getBytes(), 2));
        assertTrue(STD.strncmp(body, "\u00022".getBytes(), 2) != 0);
    }

    @Test
    public void quoteValuesAndTimes() {
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("09:30", STD.getTimeSringhhmm(570));
        assertEquals("-1.50%", STD.getStockItemByOpenClose(null, 985, 1000).stockItem);
        StockItemData change = STD.getStockItemByPrice_QQ(-125, 3, 3, true);
        assertEquals("-0.125", change.stockItem);
        assertEquals(-2, change.compareFlag);
        assertEquals("连续交易", STD.getQQStatus((byte) 18, "T111    "));
        assertEquals("限制卖出开仓", STD.getQQStatus3((byte) 18, "T12     "));
        assertEquals("壹拾万零壹拾元伍角整", ConvertUpMoney.toChinese("100010.5"));
    }

    @Test
    public void tQuoteBoardPairsCallsWithPutsAndFindsTheMarkedStrike() {
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        CopyOnWriteArrayList<StockInfo> list = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 5; i++) {
            StockInfo info = new StockInfo();
            info.zqdm = "1000" + i;
            info.priceTimes = 3;
            info.zxj = 2500 + (i / 2) * 50;
            info.stockType = i % 2;
            list.add(info);
        }
        list.get(3).isHighlightShow = 'H';
        List<SparseArray<StockItemData>> left = new ArrayList<>();
        List<SparseArray<StockItemData>> right = new ArrayList<>();
        List<StockItemData> mid = new ArrayList<>();
        List<StockInfo> calls = new ArrayList<>();
        List<StockInfo> puts = new ArrayList<>();
        int row = STD.resetTdatasAndHighLightIndex(RuntimeEnvironment.getApplication(), list, left, right, mid,
                Collections.<Integer>emptyList(), calls, puts, 3);
        assertEquals(1, row);
        assertEquals(3, mid.size());
        assertEquals("2.550", mid.get(1).stockItem);
        assertTrue(mid.get(1).isLight);
        assertEquals(3, left.size());
        assertEquals(3, right.size());
        assertEquals("10002", calls.get(1).zqdm);
        assertEquals(2, puts.size());
    }
}
