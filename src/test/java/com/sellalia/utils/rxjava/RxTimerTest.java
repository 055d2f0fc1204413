package com.sellalia.utils.rxjava;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

/** The delayed calls the screens start through RxTimer.timer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RxTimerTest {

    /** A timer that completes after a longer one has started leaves the longer one to fire. */
    @Test
    public void aShortTimerEndingDoesNotCancelALongerOne() throws InterruptedException {
        boolean[] fired = new boolean[2];
        RxTimer.timer(50, () -> fired[0] = true);
        RxTimer.timer(300, () -> fired[1] = true);
        for (long end = System.currentTimeMillis() + 2000; !fired[1] && System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertTrue("short " + fired[0] + ", long " + fired[1], fired[0] && fired[1]);
    }

    /**
     * An interval started while another runs (持仓's refresh, run again on the reconnect event) takes the shared
     * handle, so the older one fails for want of requests; that failure leaves the newer one ticking.
     */
    @Test
    public void anOlderIntervalFailingDoesNotCancelTheNewerOne() throws InterruptedException {
        int[] ticks = new int[1];
        RxTimer.interval(0, 1, () -> { });
        RxTimer.interval(0, 20, () -> ticks[0]++);
        for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(); // the older one has run out of its 128 buffered ticks after about 130 ms
        }
        int before = ticks[0];
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        RxTimer.cancelIntervalTimer();
        assertTrue("ticks " + before + " then " + ticks[0], ticks[0] > before);
    }

    /**
     * A stock trade poller (TradeGpNet's CTP request) replaced by a newer one fails for want of requests; that
     * failure leaves the general interval (持仓's refresh) ticking.
     */
    @Test
    public void anOlderGpIntervalFailingDoesNotCancelTheGeneralInterval() throws InterruptedException {
        int[] ticks = new int[1];
        RxTimer.interval(0, 20, () -> ticks[0]++);
        RxTimer.intervalGpCTP(0, 1, () -> { });
        RxTimer.intervalGpCTP(0, 1000, () -> { });
        for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(); // the older Gp poller has run out of its 128 buffered ticks after about 130 ms
        }
        int before = ticks[0];
        for (long end = System.currentTimeMillis() + 300; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        RxTimer.cancelIntervalTimer();
        RxTimer.cancelGpIntervalTimerCTP();
        assertTrue("ticks " + before + " then " + ticks[0], ticks[0] > before);
    }
}
