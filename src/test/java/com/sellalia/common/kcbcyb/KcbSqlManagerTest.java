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

/** STAR board status: with the board enabled, the Shanghai dictionary refresh fetches the board list into the local store. */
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
    public void dictionaryRefreshStoresTheBoardList() throws Exception {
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

        idle(200);
        assertFalse("the list's SHA-1 is kept for the next request", SPUtils.getInstance(QlMobileApp.getInstance().getContext()).getString("kcb_sha1").isEmpty());
    }
}
