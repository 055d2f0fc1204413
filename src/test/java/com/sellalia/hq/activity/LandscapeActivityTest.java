package com.sellalia.hq.activity;

import static com.sellalia.hq.fragment.QQBDFragmentTest.all;
import static com.sellalia.hq.fragment.QQBDFragmentTest.texts;
import static com.sellalia.hq.fragment.QQBDFragmentTest.until;
import static com.sellalia.main.activity.SubMainActivityTest.axis;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.brisavex.common.OptionsSession;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The landscape quote view, opened from the instrument detail. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LandscapeActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void theLandscapeTrendWaitsForTheQuoteWhenTheTrendReplyComesFirst() throws Exception {
        com.valvaria.QuoteStart.main();
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putByte("market", (byte) 1);
        bundle.putString("zqdm", "600519");
        org.robolectric.android.controller.ActivityController<LandscapeActivity> opened = Robolectric.buildActivity(LandscapeActivity.class,
                new android.content.Intent(RuntimeEnvironment.getApplication(), LandscapeActivity.class).putExtra("bundle", bundle)).create();
        // the day's trend answered before the stock's quote: kept until the quote comes, then drawn
        com.sellalia.common.bean.TrendData trend = new com.sellalia.common.bean.TrendData();
        trend.pageId = (int) OptionsSession.field(opened.get(), "pageId");
        com.sellalia.common.bean.TrendInfo minute = new com.sellalia.common.bean.TrendInfo();
        minute.now = 170000;
        minute.average = 17000000;
        minute.volume = 100;
        minute.amount = 17000000;
        trend.mTrendInfos.add(minute);
        opened.get().onReceiveMessage(android.os.Message.obtain(null, 100, 33, 0, trend));
        Activity landscape = opened.start().postCreate(null).resume().visible().get();
        until(() -> texts(landscape.getWindow().getDecorView()).startsWith("贵州茅台|600519|1"), 5000);
        View chart = null;
        for (View v : all(landscape.getWindow().getDecorView())) if (v instanceof com.sellalia.hq.views.TrendView) chart = v;
        View drawn = chart;
        until(() -> axis(drawn) != null && axis(drawn).size() == 5, 5000);
        assertEquals(5, axis(drawn).size());
    }
}
