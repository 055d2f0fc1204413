package com.sellalia.manager;

import static com.brisavex.common.OptionsSession.idle;
import static com.brisavex.common.OptionsSession.mainScreen;
import static org.junit.Assert.assertEquals;

import com.sellalia.common.bean.StockDictInfo;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The stock dictionary: the quote login syncs the configured markets' codes into the local store, where screens look them up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StockDictManagerTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void quoteLoginFillsTheDictionaryOfEachMarket() throws Exception {
        mainScreen();
        StockDictManager dict = StockDictManager.getInstance();
        for (int i = 0; i < 100 && dict.findStockByCodeAndMarket("10006001", 18).zqmc == null; i++) idle(100);
        assertEquals("贵州茅台", dict.findStockByCodeAndMarket("600519", 1).zqmc);
        assertEquals("平安银行", dict.findStockByCodeAndMarket("000001", 2).zqmc);
        assertEquals("上证指数", dict.findStockByCodeAndMarket("000001", 1).zqmc);
        StockDictInfo option = dict.findStockByCodeAndMarket("10006001", 18);
        assertEquals("50ETF购1月2550", option.zqmc);
    }
}
