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
}
