package com.brisavex.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.options.R;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.List;

/** The options order page the trade tab's 下单 opens: a contract typed and chosen, the title bar's 自选 star following it, buy to open beyond the funds refused, then within them confirmed; a pending order ticked and cancelled on the 撤单 tab; the 委托 tab's rows, each name beside its values, scrolled to their 状态 and 委托编号. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class OrderOptionsFragmentTest {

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
    public void aBuyBeyondTheFundsIsRefusedAndABuyToOpenIsConfirmedAndSent() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity order = OptionsSession.open(main, R.id.tv_order);
        OptionsSession.chooseContract(order, "10006002");
        com.valvaria.StartTest.record("order", order.getWindow().getDecorView());
        assertTrue(OptionsSession.texts(order.getWindow().getDecorView()).contains("50ETF购1月2650"));
        // the funds above the form: total assets, available funds, risk degree, each under its own label
        assertTrue(((TextView) order.findViewById(R.id.tv_zzc)).getText().toString().startsWith("总资产"));
        assertEquals("可用资金\t500000.00", ((TextView) order.findViewById(R.id.tv_kyzj)).getText().toString());
        assertTrue(((TextView) order.findViewById(R.id.tv_fxd)).getText().toString().matches("风险度\t[\\d.]+%"));
        // the price typed on the keypad the price field opens: 2000 contracts of 10000 at 0.0382 cost 764000.00, more
        // than the 500000.00 available
        OptionsSession.tap(order.findViewById(R.id.tv_price));
        View keypad = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (char key : "0.0382".toCharArray()) {
            if (key == '.') OptionsSession.tap(keypad.findViewById(R.id.iv_point));
            else OptionsSession.press(keypad, String.valueOf(key));
        }
        com.valvaria.StartTest.record("price_keypad", keypad);
        OptionsSession.tap(keypad.findViewById(R.id.iv_dismiss));
        ((EditText) order.findViewById(R.id.et_hand)).setText("2000");
        OptionsSession.tap(order.findViewById(R.id.ll_order1));
        OptionsSession.idle(300);
        List<String> asked = OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(asked.toString(), asked.contains("委托价格：0.0382"));
        OptionsSession.confirm();
        List<String> refused = OptionsSession.awaitMessage();
        assertTrue(refused.toString(), refused.contains("可用资金不足"));
        ShadowDialog.getLatestDialog().dismiss();
        OptionsSession.idle(1000);

        ((TextView) order.findViewById(R.id.tv_price)).setText("对手价");
        ((EditText) order.findViewById(R.id.et_hand)).setText("2");
        OptionsSession.tap(order.findViewById(R.id.ll_order1));
        OptionsSession.idle(500);

        Dialog confirm = ShadowDialog.getLatestDialog();
        List<String> shown = OptionsSession.texts(confirm.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("买入开仓") && shown.contains("合约代码：10006002(50ETF购1月2650)") && shown.contains("委托数量：2"));
        OptionsSession.confirm();
        List<String> reply = OptionsSession.awaitMessage();
        assertTrue(reply.toString(), reply.contains("委托成功") && reply.stream().anyMatch(t -> t.matches("委托编号:\\d+")));

        // a market order (市价IOC) goes with price 0 and is taken at the best ask
        ShadowDialog.getLatestDialog().dismiss();
        OptionsSession.idle(1000); // the order buttons take one tap a second
        List<String> market = OptionsSession.placeOrder(order, R.id.ll_order1, "市价IOC", 1);
        assertTrue(market.toString(), market.contains("委托成功"));

        // 100 contracts are beyond the depth of the best level (at most 50): a 市价FOK is cancelled whole, a 市价IOC
        // fills what the best level holds and the rest is cancelled; the page's 委托 tab shows both
        for (String type : List.of("市价FOK", "市价IOC")) {
            List<String> sent = OptionsSession.placeOrder(order, R.id.ll_order1, type, 100);
            assertTrue(type + sent, sent.contains("委托成功"));
        }
        OptionsSession.press(order.getWindow().getDecorView(), "委托");
        View tab = order.findViewById(R.id.fl_query);
        // the list scrolled through, as a finger would: its last two orders
        List<String> seen = new java.util.ArrayList<>();
        boolean both = OptionsSession.waitFor(() -> {
            for (View v : OptionsSession.all(tab)) {
                if (!(v instanceof ListView) || !v.isShown()) continue;
                ListView list = (ListView) v;
                for (int p = 0; p < list.getCount(); p++) {
                    list.setSelection(p);
                    list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
                    list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
                    seen.addAll(OptionsSession.texts(list));
                }
            }
            return seen.containsAll(List.of("已撤", "部撤"));
        });
        com.valvaria.StartTest.record("order_orders", order.getWindow().getDecorView());
        assertTrue(seen.toString(), both);

        // a buy at 0.0100, below the book, stays pending: the 撤单 tab lists it; 批量撤单 shows the rows' boxes, the
        // row ticked, 确定撤单 sends its cancel, the server's answer is shown and the list empties
        assertTrue(OptionsSession.placeOrder(order, R.id.ll_order1, "0.0100", 1).contains("委托成功"));
        OptionsSession.press(order.getWindow().getDecorView(), "撤单");
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(tab).contains("0.0100")));
        OptionsSession.press(tab, "批量撤单");
        OptionsSession.idle(300);
        OptionsSession.tap(OptionsSession.all(tab).stream().filter(v -> v.getId() == R.id.checkbox && v.isShown()).findFirst().get());
        OptionsSession.idle(300);
        assertTrue(OptionsSession.all(tab).stream().anyMatch(v -> v.getId() == R.id.checkbox && v.isShown() && ((android.widget.CheckBox) v).isChecked()));
        com.valvaria.StartTest.record("order_cancel_tab", order.getWindow().getDecorView());
        OptionsSession.press(tab, "确定撤单");
        assertTrue(String.join("|", OptionsSession.awaitMessage()).contains("委托已发送成功"));
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(tab).contains("暂无数据") && !OptionsSession.texts(tab).contains("0.0100")));
    }

    @Test
    public void aHeldContractTappedOnThePositionsTabIsTakenIntoTheForm() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity order = OptionsSession.open(main, R.id.tv_order);
        OptionsSession.tap(((android.widget.RadioGroup) order.findViewById(R.id.rl_tab)).getChildAt(0));
        View tab = order.findViewById(R.id.fl_query);
        // 880001 holds 10006002 (50ETF购1月2650) and 10006005 (50ETF沽1月2650): both rows show, 暂无数据 does not
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(tab).containsAll(List.of("50ETF购1月2650", "50ETF沽1月2650"))));
        assertTrue(OptionsSession.texts(tab).toString(), !OptionsSession.texts(tab).contains("暂无数据"));
        ListView held = tab.findViewById(R.id.listview);
        View row = OptionsSession.all(held).stream().filter(v -> v.getId() == R.id.ll_group
                && OptionsSession.texts(v).contains("50ETF沽1月2650")).findFirst().get();
        OptionsSession.tap(row.findViewById(R.id.ll_item_title));
        View page = order.getWindow().getDecorView();
        // the form takes the held contract: its code in the contract field, its name in the title
        assertTrue(OptionsSession.waitFor(() -> "10006005".contentEquals(((TextView) order.findViewById(R.id.tv_contract)).getText())
                && "50ETF沽1月2650".contentEquals(((TextView) order.findViewById(R.id.tv_title)).getText())));
        // the tapped row is the selected one: its 平仓/反手 menu opens under it
        assertTrue(OptionsSession.waitForText(tab, "反手"));
        com.valvaria.StartTest.record("order_positions_tab", page);
        // the title bar: the name, whole, stands between 返回 and the buttons right of it (刷新, 自选, 更多), covering none
        TextView title = order.findViewById(R.id.tv_title);
        android.graphics.Rect name = new android.graphics.Rect(), back = new android.graphics.Rect(), buttons = new android.graphics.Rect();
        title.getGlobalVisibleRect(name);
        OptionsSession.reach(order.findViewById(R.id.tv_back)).getGlobalVisibleRect(back);
        ((View) OptionsSession.reach(order.findViewById(R.id.iv_refresh)).getParent()).getGlobalVisibleRect(buttons);
        assertTrue(back + " " + name + " " + buttons, back.right <= name.left && name.right <= buttons.left && title.getLayout().getEllipsisCount(0) == 0);
    }

    @Test
    public void theTitleBarsStarFollowsTheContractTypedAndATapAddsItToZx() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity order = OptionsSession.open(main, R.id.tv_order);
        android.widget.ImageView star = order.findViewById(R.id.iv_zx);
        // a fresh page: a typed contract 880001 does not hold (a held one is taken again with its position), not in 自选,
        // shows the star to add it; the tap puts it in the 自选 list
        OptionsSession.chooseContract(order, "10006104");
        com.valvaria.StartTest.record("order_zx_star", order.getWindow().getDecorView());
        assertEquals(com.sellalia.R.mipmap.btn_add_zx, Shadows.shadowOf(OptionsSession.reach(star).getDrawable()).getCreatedFromResId());
        OptionsSession.tap(star);
        assertEquals(List.of("10006104"), com.sellalia.common.app.QlMobileApp.getInstance().mZxStockInfos.stream().map(s -> s.zqdm).collect(java.util.stream.Collectors.toList()));
        assertEquals(com.sellalia.R.mipmap.btn_del_zx, Shadows.shadowOf(star.getDrawable()).getCreatedFromResId());
        // a second typed contract, not in 自选, shows the star to add it again
        OptionsSession.chooseContract(order, "10006103");
        assertEquals(com.sellalia.R.mipmap.btn_add_zx, Shadows.shadowOf(OptionsSession.reach(star).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theEntrustTabShowsEachOrdersNameBesideItsValuesAndItsStatusAndNumberScrollIntoSight() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity order = OptionsSession.open(main, R.id.tv_order);
        OptionsSession.chooseContract(order, "10006002");
        // a buy at 0.0100, below the book, rests (已报); a 市价IOC of one is taken at the best ask (已成)
        List<String> numbers = new java.util.ArrayList<>();
        for (String price : List.of("0.0100", "市价IOC")) {
            List<String> reply = OptionsSession.placeOrder(order, R.id.ll_order1, price, 1);
            numbers.add(reply.stream().filter(t -> t.matches("委托编号:\\d+")).findFirst().orElse(price + reply).substring(5));
        }
        OptionsSession.press(order.getWindow().getDecorView(), "委托");
        View tab = order.findViewById(R.id.fl_query);
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(tab).containsAll(List.of("已报", "已成"))));
        ListView list = (ListView) OptionsSession.all(tab).stream().filter(v -> v.getId() == R.id.lv_query && v.isShown()).findFirst().get();
        android.view.ViewGroup header = (android.view.ViewGroup) ((View) list.getParent()).findViewById(R.id.ll_group);
        List<String> columns = OptionsSession.texts(header);
        java.util.Map<String, String> statusOf = new java.util.HashMap<>();
        for (int p = 0; p < list.getCount(); p++) {
            View row = list.getChildAt(p - list.getFirstVisiblePosition());
            TextView name = row.findViewById(R.id.tv_name);
            android.view.ViewGroup cells = row.findViewById(R.id.ll_group);
            // the name stands on the row's line, left of its values
            android.graphics.Rect at = new android.graphics.Rect(), first = new android.graphics.Rect();
            name.getGlobalVisibleRect(at);
            row.findViewById(R.id.lhsv).getGlobalVisibleRect(first);
            assertTrue(at + " " + first, "50ETF购1月2650".contentEquals(name.getText()) && at.right <= first.left && at.centerY() > first.top && at.centerY() < first.bottom);
            // the row's cells scroll as a finger would move them: 状态 and 委托编号 come into sight, under their headers
            for (String column : List.of("状态", "委托编号")) {
                TextView cell = OptionsSession.reach((TextView) cells.getChildAt(columns.indexOf(column)));
                android.graphics.Rect sight = new android.graphics.Rect(), over = new android.graphics.Rect();
                cell.getGlobalVisibleRect(sight);
                header.getChildAt(columns.indexOf(column)).getGlobalVisibleRect(over);
                assertTrue(column + " " + sight + " " + over, sight.width() == cell.getWidth() && over.left == sight.left && over.right == sight.right && over.bottom <= sight.top);
            }
            statusOf.put(((TextView) cells.getChildAt(columns.indexOf("委托编号"))).getText().toString(), ((TextView) cells.getChildAt(columns.indexOf("状态"))).getText().toString());
            if (p == 0) com.valvaria.StartTest.record("order_query_tab", order.getWindow().getDecorView());
        }
        assertEquals(java.util.Map.of(numbers.get(0), "已报", numbers.get(1), "已成"), statusOf);
    }
}
