package com.brisavex.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 银衍转账 from the options trade home: money moved in from the bank is listed among the transfer records the screen opens,
 * and a transfer booked on its 预约转账 tab among the bookings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class QQTransferActivityTest {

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
    public void moneyMovedInFromTheBankIsAmongTheRecords() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "银衍转账");
        View root = screen.getWindow().getDecorView();
        assertTrue(OptionsSession.waitForText(root, "测试银行"));
        com.valvaria.StartTest.record("qq_transfer", root);
        // 转入 shows no 全部 (it stands on 转出, below)
        List<androidx.fragment.app.Fragment> pages = (List<androidx.fragment.app.Fragment>) OptionsSession.field(screen, "fragments");
        assertFalse(pages.get(0).getView().findViewById(com.sellalia.options.R.id.txt_transfer_all).isShown());
        assertFalse("the bank asks no password: the password rows hide their fields", screen.findViewById(com.sellalia.options.R.id.etxt_bank_pwd1).isShown()
                || screen.findViewById(com.sellalia.options.R.id.etxt_custom_pwd2).isShown());
        ((EditText) screen.findViewById(com.sellalia.options.R.id.etxt_transfer_amount)).setText("1000");
        OptionsSession.tap(screen.findViewById(com.sellalia.options.R.id.btn_transfer_account));
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.message().stream().anyMatch(s -> s.startsWith("流水号"))));
        Intent records = shadowOf(screen).getNextStartedActivity();
        assertEquals(SearchTransferActivity.class.getName(), records.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(SearchTransferActivity.class, records).setup().get();
        View list = search.getWindow().getDecorView();
        assertTrue("the transfer is among the records", OptionsSession.waitForText(list, "1000.00"));
        // the bank name stands under its title, left of the record's cells
        ListView recordList = search.findViewById(com.sellalia.options.R.id.lv_query);
        View record = recordList.getChildAt(0);
        TextView bankTitle = ((View) recordList.getParent()).findViewById(com.sellalia.options.R.id.tv_name);
        TextView bank = record.findViewById(com.sellalia.options.R.id.tv_name);
        assertEquals("银行名称", bankTitle.getText().toString());
        int[] title = new int[2], name = new int[2], cell = new int[2];
        bankTitle.getLocationInWindow(title);
        bank.getLocationInWindow(name);
        ((ViewGroup) record.findViewById(com.sellalia.options.R.id.ll_group)).getChildAt(0).getLocationInWindow(cell);
        assertTrue(bank.getText().length() > 0 && bank.isShown() && bank.getWidth() > 0);
        assertEquals(title[0], name[0]);
        assertEquals(name[1], cell[1]);
        assertTrue(cell[0] >= name[0] + bank.getWidth());
        com.valvaria.StartTest.record("transfer_records", list);

        // 预约转账: a transfer booked for the next trading day the quote server names is among the bookings
        OptionsMenu.tap(screen, "预约转账");
        View advance = pages.get(3).getView();
        TextView date = advance.findViewById(com.sellalia.options.R.id.tv_entrustDate);
        assertTrue(date.getText().toString(), OptionsSession.waitFor(() -> date.getText().toString().matches("\\d{8}")));
        // its form: the amount asks in Chinese for what the empty-field toast repeats, the two passwords are masked
        EditText amount = advance.findViewById(com.sellalia.options.R.id.etxt_transfer_amount);
        assertEquals("请输入转账金额", String.valueOf(amount.getHint()));
        for (int id : new int[] {com.sellalia.options.R.id.etxt_bank_pwd1, com.sellalia.options.R.id.etxt_custom_pwd2}) {
            assertTrue(((EditText) advance.findViewById(id)).getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod);
        }
        ((EditText) advance.findViewById(com.sellalia.options.R.id.etxt_transfer_amount)).setText("500");
        com.valvaria.StartTest.record("qq_advance", screen.getWindow().getDecorView());
        OptionsSession.tap(advance.findViewById(com.sellalia.options.R.id.btn_transfer_account));
        assertTrue(OptionsSession.waitFor(() -> "预约转账提交成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        OptionsSession.tap(advance.findViewById(com.sellalia.options.R.id.text_search));
        ListView bookings = advance.findViewById(com.sellalia.options.R.id.lv_yyzz);
        assertTrue(OptionsSession.waitFor(() -> bookings.getAdapter().getCount() == 1));
        com.valvaria.StartTest.record("qq_advance_list", screen.getWindow().getDecorView());
        // the row as the list draws it
        List<String> row = new ArrayList<>();
        for (View v : OptionsSession.all(bookings.getAdapter().getView(0, null, bookings))) {
            if (v instanceof TextView) row.add(((TextView) v).getText().toString());
        }
        assertTrue(row.toString(), row.containsAll(List.of(date.getText().toString(), "500.00", "已预约")));

        // 转出, after 预约转账 made the pager drop and rebuild its view: 可取金额 still shows the 可取 the server sent
        // as the screen opened (the balance, no orders) and 全部 fills the amount with it;
        // the record draws the frame in which the pages end their slide
        OptionsMenu.tap(screen, "转出");
        OptionsSession.idle(1000);
        View out = pages.get(1).getView();
        assertTrue(OptionsSession.waitForText(out, "500000.00"));
        com.valvaria.StartTest.record("qq_transfer_out", root);
        OptionsSession.tap(out.findViewById(com.sellalia.options.R.id.txt_transfer_all));
        assertEquals("500000.00", ((EditText) out.findViewById(com.sellalia.options.R.id.etxt_transfer_amount)).getText().toString());
    }
}
