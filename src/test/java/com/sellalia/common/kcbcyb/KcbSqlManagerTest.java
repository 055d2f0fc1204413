package com.sellalia.common.kcbcyb;

import static com.brisavex.common.OptionsSession.idle;
import static com.brisavex.common.OptionsSession.mainScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brisavex.common.OptionsSession;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.stubserver.StubServers;
import com.sellalia.utils.SPUtils;
import com.valvaria.TestQlApplication;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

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
        SPUtils sp = SPUtils.getInstance(QlMobileApp.getInstance().getContext());
        assertEquals("the stand-in's SHA-1 of its list is kept for the next request", sha1("star_board.txt", 20), sp.getString("kcb_sha1").trim());
        assertEquals(sha1("chinext_board.txt", 16), sp.getString("cyb_fund_sha1").trim());
        // the pre-info checksum of [4,65] (the stand-in's, 16 zero bytes) reads back as stored
        String pre = Base64.getEncoder().encodeToString(new byte[16]);
        assertTrue(sp.getString("cyb_pre_sha1"), OptionsSession.waitFor(() -> pre.equals(sp.getString("cyb_pre_sha1").trim())));
        // the splash's 8 s login timeout, past once the login has led on, starts no second main screen
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the second start: the ChiNext list and pre-info, whose checksums are unchanged, are not fetched again
        // (rows taken out stay out)
        Realm.getDefaultInstance().executeTransactionAsync(r -> {
            for (CybRealmItem c : r.where(CybRealmItem.class).findAll()) c.deleteFromRealm();
            for (PreRealmItem c : r.where(PreRealmItem.class).findAll()) c.deleteFromRealm();
        }, null, null);
        idle(200);
        mainScreen();
        idle(3000);
        assertNull(cyb.queryCybItem("300999").stockCode);
        assertEquals(0, Realm.getDefaultInstance().where(PreRealmItem.class).findAll().size());
    }

    private static String sha1(String file, int length) throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stubserver.data", "stubs/server/data"), file), StandardCharsets.UTF_8);
        lines.removeIf(l -> l.startsWith("#") || l.isBlank());
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(Arrays.copyOf(sha1, length));
    }
}
