package com.sellalia.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.OptionsSession;
import com.brisavex.common.activity.MoneyDetailActivity;
import com.brisavex.common.fragment.QLLoginQQFragment;
import com.brisavex.ui.wukuang.login.WuKuangQLLoginQQFragment;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stock.activity.LoginForGPActivity;
import com.sellalia.stock.fragment.QLLoginGpFragment;
import com.sellalia.stock.ui.qlmoni.login.QlMoNiQLLoginGpFragment;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The unified login the trade tab opens (the config offers stock trading): the options login first, where a wrong
 * password is refused and the right one shows the account on the trade tab, whose stock tab then asks for the stock
 * login; its title menu switches to the stock login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class QLLoginForAllActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void theTradeTabOpensTheOptionsLoginFirstAndItsTitleMenuSwitchesToTheStockLogin() throws Exception {
        QLMainActivity main = OptionsSession.mainScreen();
        FragmentActivity login = (FragmentActivity) OptionsSession.openLogin(main);
        assertEquals("期权交易登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof QLLoginQQFragment);
        com.valvaria.StartTest.record("login_qq", login.getWindow().getDecorView());
        assertEquals(1, java.util.Collections.frequency(OptionsSession.texts(login.getWindow().getDecorView()), "返回"));
        assertEquals("请输入资金账号", ((TextView) login.findViewById(R.id.et_user)).getHint().toString());

        toggle(login, R.id.ll_toggle_gp);
        assertEquals("股票交易登录", ((TextView) login.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof QLLoginGpFragment);
        OptionsSession.idle(300);
        com.valvaria.StartTest.record("login_gp_all", login.getWindow().getDecorView());
        assertEquals(1, java.util.Collections.frequency(OptionsSession.texts(login.getWindow().getDecorView()), "返回"));
        toggle(login, R.id.ll_toggle_qq);

        OptionsSession.submit(login, "880001", "000000");
        assertTrue(OptionsSession.message().contains("交易密码错误"));
        assertTrue(!QlMobileApp.getInstance().isTradeLogin && !login.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();

        OptionsSession.finishLogin(main, login, "880001", "111111");
        assertTrue(OptionsSession.waitForText(main.getWindow().getDecorView(), "欢迎您,测试期权一"));
        assertTrue(OptionsSession.texts(main.getWindow().getDecorView()).contains("账号:880001"));
        // the trade home's summary: each label over the value the code puts in its slot
        View home = main.findViewById(R.id.tv_zzc);
        while (home.findViewById(R.id.tv_label4) == null) home = (View) home.getParent();
        assertEquals(Arrays.asList("总资产", "浮动盈亏", "已占用保证金", "风险度"), Arrays.asList(text(home, R.id.tv_label), text(home, R.id.tv_label2), text(home, R.id.tv_label3), text(home, R.id.tv_label4)));
        // once every reply is in (the leg quotes of no combination among them), the total is the cash plus the two long
        // options' value and the floating P/L theirs, as the positions screen values them
        OptionsSession.idle(3000);
        assertTrue(text(home, R.id.tv_zzc), Double.parseDouble(text(home, R.id.tv_zzc)) > 500000);
        assertTrue(text(home, R.id.tv_fdyk), Double.parseDouble(text(home, R.id.tv_fdyk)) != 0);
        assertEquals("0.00", text(home, R.id.tv_yzybzj)); // the account holds long positions only
        assertTrue(text(home, R.id.tv_fxd), text(home, R.id.tv_fxd).endsWith("%"));
        com.valvaria.StartTest.record("trade_options", main.getWindow().getDecorView());
        assertFalse("one of the real and the masked blocks shows", main.findViewById(R.id.ll_zjxq_1).isShown());
        OptionsSession.tap(main.findViewById(R.id.checkbox_pwd)); // 隐藏资产: the masked block stands in its place
        assertFalse(main.findViewById(R.id.ll_zjxq).isShown());
        assertEquals("****", text(main.findViewById(R.id.ll_zjxq_1), R.id.tv_zzc_1));
        OptionsSession.reach(main.findViewById(R.id.ll_zjxq_1));
        OptionsSession.tap(main.findViewById(R.id.checkbox_pwd));
        OptionsSession.tap(main.findViewById(R.id.ll_zjxq));
        assertEquals(MoneyDetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        for (int entry : new int[] {R.id.tv_order, R.id.tv_cancelOrder, R.id.tv_position, R.id.tv_lock, R.id.tv_query, R.id.btn_unLogin}) OptionsSession.reach(main.findViewById(entry));
        // the menu's rows each open their screen (no 适当性管理: its page is broker 45's only)
        ViewGroup menu = main.findViewById(R.id.ll_content);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getChildCount(); i++) {
            rows.add(text(menu.getChildAt(i), R.id.tv_name));
            OptionsSession.tap(menu.getChildAt(i).findViewById(R.id.rl_item));
            assertTrue(rows.toString(), shadowOf(main).getNextStartedActivity() != null);
        }
        assertEquals(Arrays.asList("银衍转账", "行权", "合并行权", "组合申报", "修改交易密码", "修改资金密码", "委托设置", "买入额度申请", "资金内转", "客户账单"), rows);

        assertFalse(QlMobileApp.getInstance().isGpLogin);
        OptionsSession.tap(main.findViewById(R.id.tv_stock));
        Intent stock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("the trade tab's stock tab asks for the stock login", LoginForGPActivity.class.getName(), stock.getComponent().getClassName());
    }

    /** The login screens the unified login hands brokers 99 (options) and 218 (stock) open with their fields filled. */
    @Test
    public void theWuKuangOptionsAndTheSimulatedStockLoginsOpen() throws Exception {
        FragmentActivity login = (FragmentActivity) OptionsSession.openLogin(OptionsSession.mainScreen());
        for (Fragment broker : new Fragment[] {new WuKuangQLLoginQQFragment(), new QlMoNiQLLoginGpFragment()}) {
            login.getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, broker).commitNow();
            assertTrue(broker.getView().findViewById(R.id.et_user).isShown());
            int minutes = broker instanceof WuKuangQLLoginQQFragment ? R.id.tv_loginqq_minute : R.id.tv_logingp_minute;
            assertTrue(text(broker.getView(), minutes).endsWith("分钟"));
        }
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Taps the title and, in the menu it drops, the row. */
    private static void toggle(Activity login, int row) throws InterruptedException {
        OptionsSession.tap(login.findViewById(R.id.tv_title));
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        OptionsSession.tap(menu.getContentView().findViewById(row));
        OptionsSession.idle(300);
    }
}
