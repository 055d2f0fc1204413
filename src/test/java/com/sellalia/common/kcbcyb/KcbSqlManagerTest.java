package com.sellalia.common.kcbcyb;

import static com.brisavex.common.OptionsSession.idle;
import static com.brisavex.common.OptionsSession.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.stubserver.StubServers;
import com.sellalia.utils.SPUtils;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** STAR and ChiNext board status: with the boards enabled, the Shanghai and Shenzhen dictionary refreshes fetch the board lists into the local store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KcbSqlManagerTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void dictionaryRefreshStoresTheBoardLists() throws Exception {
        QlMobileApp.getInstance().isKCB_CYBGG = true; // a broker whose qlmobile.cfg has [isKCB_CYBGG] enable=1
        mainScreen();
        KcbSqlManager kcb = KcbSqlManager.getInstance();
        for (int i = 0; i < 100 && kcb.queryByStockCode("689009").stockCode == null; i++) idle(100);
        KcbCybItem cdr = kcb.queryByStockCode("689009");
        assertEquals("KSH", cdr.breed);
        assertEquals("YY", cdr.uwvCode);
        assertEquals("Y", cdr.isCDR);
        assertEquals(33520, cdr.issuePrice);
        assertEquals(-120, cdr.forecastEps);
        assertEquals("N", kcb.queryByStockCode("688981").isCDR);
        assertNull(kcb.queryByStockCode("600519").stockCode);

        CybSqlManager cyb = CybSqlManager.getInstance();
        for (int i = 0; i < 50 && cyb.queryCybItem("300999").stockCode == null; i++) idle(100);
        assertEquals("WV", cyb.queryCybItem("300999").uwvCode);
        assertEquals("U", cyb.queryCybItem("301236").uwvCode);
        assertEquals("", cyb.queryCybItem("300750").uwvCode);

        idle(200);
        assertFalse("the list's SHA-1 is kept for the next request", SPUtils.getInstance(QlMobileApp.getInstance().getContext()).getString("kcb_sha1").isEmpty());
    }
}
