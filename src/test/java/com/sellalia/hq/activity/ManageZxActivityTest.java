package com.sellalia.hq.activity;

import static com.brisavex.common.OptionsSession.tap;
import static com.sellalia.hq.fragment.QQBDFragmentTest.idle;
import static com.sellalia.hq.fragment.QQBDFragmentTest.startMain;
import static com.sellalia.hq.fragment.QQBDFragmentTest.texts;
import static com.sellalia.hq.fragment.QQBDFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.ZxStockInfo;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** Managing the self-selected list from its tab: one moved to the top, one deleted after the question; the tab follows. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ManageZxActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void movedToTopAndDeletedStocksLeaveTheTabInTheNewOrder() throws Exception {
        Activity main = startMain();
        QlMobileApp app = QlMobileApp.getInstance();
        app.mZxStockInfos.clear();
        for (String code : new String[]{"600000", "600519", "510050"}) {
            ZxStockInfo info = new ZxStockInfo();
            info.market = 1;
            info.zqdm = code;
            app.mZxStockInfos.add(info);
        }
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        tap(tabs.getChildAt(1));
        until(() -> texts(main.getWindow().getDecorView()).contains("50ETF"), 5000);
        android.view.View headers = main.findViewById(com.sellalia.hq.R.id.ll_group), manageEntry = main.findViewById(com.sellalia.hq.R.id.tv_right);
        int[] header = new int[2], firstRow = new int[2];
        headers.getLocationOnScreen(header);
        ((ListView) main.findViewById(com.sellalia.hq.R.id.lv_zx)).getChildAt(0).getLocationOnScreen(firstRow);
        assertTrue("the column headers stand above the list", header[1] < firstRow[1]);
        assertTrue("管理 is a visible entry", "管理".contentEquals(((android.widget.TextView) manageEntry).getText()) && manageEntry.getWidth() > 0);
        com.valvaria.StartTest.record("zx", main.getWindow().getDecorView());
        tap(manageEntry);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManageZxActivity.class.getName(), next.getComponent().getClassName());

        ActivityController<ManageZxActivity> manage = Robolectric.buildActivity(ManageZxActivity.class, next).setup().visible();
        idle(200);
        ListView list = manage.get().findViewById(com.sellalia.hq.R.id.dslv);
        assertEquals("浦发银行|贵州茅台|50ETF|", texts(list).replaceAll("[^|]*[^\\u4e00-\\u9fffA-Z0-9|][^|]*\\|", ""));
        assertTrue("each row has its drag handle and a 置顶 icon", list.getChildAt(0).findViewById(com.sellalia.hq.R.id.iv_handle).getWidth() > 0
                && ((android.widget.ImageView) list.getChildAt(0).findViewById(com.sellalia.hq.R.id.iv_top)).getDrawable() != null);
        com.valvaria.StartTest.record("zx_manage", manage.get().getWindow().getDecorView());
        tap(list.getChildAt(2).findViewById(com.sellalia.hq.R.id.iv_top));
        idle(100);
        tap(list.getChildAt(1).findViewById(com.sellalia.hq.R.id.iv_del));
        android.view.View ok = com.brisavex.common.OptionsSession.reach(ShadowDialog.getLatestDialog().findViewById(com.sellalia.R.id.btn_toast_ok));
        com.valvaria.StartTest.record("zx_delete", ok.getRootView());
        tap(ok);
        idle(100);
        manage.pause().stop().destroy();

        tap(tabs.getChildAt(0));
        tap(tabs.getChildAt(1));
        until(() -> texts(main.getWindow().getDecorView()).matches("自选\\|管理\\|.*50ETF.*") && !texts(main.getWindow().getDecorView()).contains("浦发银行"), 5000);
        String shown = texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.indexOf("50ETF") >= 0 && shown.indexOf("50ETF") < shown.indexOf("贵州茅台"));
        assertTrue(app.spUtils.getString("zx_data").matches(".*510050.*600519.*") && !app.spUtils.getString("zx_data").contains("600000"));
    }
}
