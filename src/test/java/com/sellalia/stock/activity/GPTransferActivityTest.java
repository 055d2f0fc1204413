package com.sellalia.stock.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brisavex.common.OptionsSession;
import com.sellalia.hstrade.R;
import com.sellalia.main.activity.TradeActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/** Stock bank transfer: the stock trade screen's 银证转账 entry, money moved in from the bank. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class GPTransferActivityTest {

    @Before
    public void startServers() throws IOException {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void moneyMovedInFromTheBankGetsASerialNumberAndARecord() throws Exception {
        TradeActivity trade = LoginForGPActivityTest.login();
        LoginForGPActivityTest.drain();
        // the trade tab's 股票 tab is labelled (shown unless [HaveStock] isHave=1), the 买入/卖出 entries are labelled and have a width
        com.valvaria.StartTest.record("trade_stock", trade.getWindow().getDecorView());
        TextView stockTab = trade.findViewById(R.id.tv_stock);
        assertTrue("股票".contentEquals(stockTab.getText()) && (stockTab.getWidth() > 0 || !stockTab.isShown()));
        for (int id : new int[] {R.id.tv_trade_buy, R.id.tv_trade_sell}) {
            TextView label = trade.findViewById(id);
            assertTrue(label.getText() + " " + label.getWidth(), label.getText().length() > 0 && label.getWidth() > 0);
        }
        View entry = null;
        java.util.List<String> menu = new java.util.ArrayList<>();
        for (View v : LoginForGPActivityTest.all(trade.getWindow().getDecorView())) {
            if (v.getId() == R.id.tv_name && v.isShown()) menu.add(((TextView) v).getText().toString());
            if (v.getId() == R.id.tv_name && "银证转账".equals(((TextView) v).getText().toString())) entry = (View) v.getParent();
        }
        assertNotNull("the 银证转账 entry", entry);
        // the rows [tra_股票首页菜单] lists, no 风险测评 (its screen had no questions to show for this broker)
        assertEquals(java.util.Arrays.asList("银证转账", "修改交易密码"), menu);
        OptionsSession.tap(entry);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GPTransferActivity.class.getName(), next.getComponent().getClassName());
        Activity transfer = Robolectric.buildActivity(GPTransferActivity.class, next).setup().get();
        LoginForGPActivityTest.idle(1500);

        Button in = null;
        for (View v : LoginForGPActivityTest.all(transfer.getWindow().getDecorView())) {
            if (v.getId() == R.id.btn_transfer_account && "转入现货账户".equals(((Button) v).getText().toString())) in = (Button) v;
        }
        assertNotNull("the transfer-in page", in);
        com.valvaria.StartTest.record("gp_transfer_in", transfer.getWindow().getDecorView());
        // 转入 shows no 全部 (it stands on 转出, below)
        assertFalse(((View) in.getParent()).findViewById(R.id.txt_transfer_all).isShown());
        ((EditText) ((View) in.getParent()).findViewById(R.id.etxt_transfer_amount)).setText("1000");
        LoginForGPActivityTest.drain();
        OptionsSession.tap(in);
        Intent records = null;
        for (int i = 0; i < 50 && records == null; i++) {
            LoginForGPActivityTest.idle(100);
            records = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("流水号："));
        assertNotNull("the transfer records open", records);
        Activity list = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(records.getComponent().getClassName()), records).setup().get();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < 50 && shown.indexOf("银行转入成功") < 0; i++) {
            LoginForGPActivityTest.idle(100);
            shown.setLength(0);
            for (View v : LoginForGPActivityTest.all(list.getWindow().getDecorView())) {
                if (v instanceof TextView && v.isShown()) shown.append(((TextView) v).getText()).append('|');
            }
        }
        assertTrue(shown.toString(), shown.indexOf("|1000.00|银行转入成功|") >= 0);

        // 转出: 可取金额 shows the 可取 of the funds reply sent as the screen opened, and 全部 puts it in the amount;
        // the record draws the frame in which the pages end their slide
        com.brisavex.common.OptionsMenu.tap(transfer, "转出");
        LoginForGPActivityTest.idle(1000);
        View out = ((java.util.List<androidx.fragment.app.Fragment>) OptionsSession.field(transfer, "fragments")).get(1).getView();
        assertTrue(OptionsSession.waitForText(out, "300000.00"));
        com.valvaria.StartTest.record("gp_transfer_out", transfer.getWindow().getDecorView());
        OptionsSession.tap(out.findViewById(R.id.txt_transfer_all));
        assertEquals("300000.00", ((EditText) out.findViewById(R.id.etxt_transfer_amount)).getText().toString());

        // the query tab: 资金信息, 转账记录 and 历史查询 stand as rows that can be tapped
        androidx.viewpager.widget.ViewPager pages = transfer.findViewById(R.id.viewPager);
        for (int i = 0; i < pages.getAdapter().getCount() && !"查询".contentEquals(pages.getAdapter().getPageTitle(pages.getCurrentItem())); i++) {
            pages.setCurrentItem(i);
        }
        LoginForGPActivityTest.idle(300);
        for (int id : new int[] {R.id.root_money_info, R.id.root_operator_record, R.id.rl_history_query}) {
            assertTrue(transfer.findViewById(id).isShown() && transfer.findViewById(id).getHeight() > 0);
        }
        com.valvaria.StartTest.record("gp_transfer_query", transfer.getWindow().getDecorView());
    }
}
