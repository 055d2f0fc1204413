package com.brisavex.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.StartTest;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import java.util.List;

/** 组合申报 from the options trade home: the shipped config shows its 组合持仓 tab, which lists the combinations held. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class GroupDepositActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void theCombinationPositionsTabShows() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "组合申报");
        assertEquals(View.VISIBLE, screen.findViewById(com.sellalia.options.R.id.rbtn_2).getVisibility());
        OptionsMenu.tap(screen, "组合持仓");
        OptionsSession.idle(1000);
        List<?> tabs = (List<?>) OptionsSession.field(screen, "baseFragment");
        assertEquals(3, tabs.size());
        CombinationPositionsFragment positions = (CombinationPositionsFragment) tabs.get(1);
        assertTrue(positions.isVisible());
        // the first column heads the row number its cells show, the name has its own column
        assertTrue(OptionsSession.texts(positions.getView()).toString(), OptionsSession.waitForText(positions.getView(), "组合名称"));
        assertEquals("序号", ((TextView) positions.getView().findViewById(com.sellalia.options.R.id.tv_name)).getText().toString());
        StartTest.record("group_positions", screen.getWindow().getDecorView());
    }
}
