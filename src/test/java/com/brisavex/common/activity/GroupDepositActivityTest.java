package com.brisavex.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.brisavex.common.fragment.CombinationFragment;
import com.brisavex.common.fragment.CombinationPositionsFragment;
import com.brisavex.common.fragment.SeparateFragment;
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
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void aCombinationRowOpensItsDeclaration() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        // a call and a put of one strike and expiry sold to open make a 跨式空头 (KS), the strategy the screen picks first
        Activity order = OptionsSession.open(main, com.sellalia.options.R.id.tv_order);
        for (String code : new String[] {"10006002", "10006005"}) {
            OptionsSession.chooseContract(order, code);
            List<String> sold = OptionsSession.placeOrder(order, com.sellalia.options.R.id.ll_order2, "0.0001", 2);
            assertTrue(sold.toString(), sold.contains("委托成功"));
        }
        OptionsSession.close(order);
        Activity screen = OptionsMenu.open(main, "组合申报");
        CombinationFragment combinations = (CombinationFragment) ((List<?>) OptionsSession.field(screen, "baseFragment")).get(0);
        ListView rows = combinations.getView().findViewById(com.sellalia.options.R.id.lv_group);
        assertTrue(OptionsSession.waitFor(() -> rows.getChildCount() > 0));
        OptionsSession.idle(300);
        StartTest.record("zhsb_rows", screen.getWindow().getDecorView());
        // the row, not only its number, asks how many can be combined and opens the declaration
        OptionsSession.tap(rows.getChildAt(0).findViewById(com.sellalia.options.R.id.ll_main));
        androidx.fragment.app.FragmentManager fragments = ((FragmentActivity) screen).getSupportFragmentManager();
        // a readable width, each value beside its label, the quantity stepped by - and + between 1 and the 2 that can be combined
        View box = dialog(fragments, "GroupDepositDialog", "可报数量");
        TextView quantity = box.findViewById(com.sellalia.options.R.id.et_wtnum);
        assertEquals("2", quantity.getText().toString());
        OptionsSession.tap(box.findViewById(com.sellalia.options.R.id.line_wtnum_del));
        assertEquals("1", quantity.getText().toString());
        OptionsSession.tap(box.findViewById(com.sellalia.options.R.id.line_wtnum_del));
        assertEquals("1", quantity.getText().toString());
        OptionsSession.tap(box.findViewById(com.sellalia.options.R.id.line_wtnum_add));
        OptionsSession.tap(box.findViewById(com.sellalia.options.R.id.line_wtnum_add));
        assertEquals("2", quantity.getText().toString());
        OptionsSession.idle(300);
        // the legs' margins (positions field 33) are their contracts' margin, not their market value: the combination frees margin
        TextView freed = box.findViewById(com.sellalia.options.R.id.tv_bzjsf);
        assertTrue(freed.getText().toString(), Double.parseDouble(freed.getText().toString()) > 0);
        StartTest.record("zhsb_dialog", box);
        // the server combines both and answers with its order number
        send(box);
        // the combination held, chosen in 组合持仓 and split by 拆分组合: 解除组合 steps the quantity between 1 and the 2 held
        OptionsMenu.tap(screen, "组合持仓");
        OptionsSession.idle(1000);
        CombinationPositionsFragment positions = (CombinationPositionsFragment) ((List<?>) OptionsSession.field(screen, "baseFragment")).get(1);
        ListView held = positions.getView().findViewById(com.sellalia.options.R.id.lv_query);
        assertTrue(OptionsSession.waitFor(() -> held.getChildCount() > 0));
        OptionsSession.tap(held.getChildAt(0));
        OptionsSession.tap(positions.getView().findViewById(com.sellalia.options.R.id.btn_separatecombination));
        androidx.fragment.app.FragmentManager children = positions.getChildFragmentManager();
        View split = dialog(children, "SeparateDialog", "可拆分数量");
        TextView count = split.findViewById(com.sellalia.options.R.id.et_wtnum);
        OptionsSession.tap(split.findViewById(com.sellalia.options.R.id.line_wtnum_add));
        assertEquals("2", count.getText().toString());
        OptionsSession.tap(split.findViewById(com.sellalia.options.R.id.line_wtnum_del));
        assertEquals("1", count.getText().toString());
        OptionsSession.idle(300);
        TextView added = split.findViewById(com.sellalia.options.R.id.tv_bzjsq);
        assertTrue(added.getText().toString(), Double.parseDouble(added.getText().toString()) > 0);
        StartTest.record("zhcf_dialog", split);
        // the server splits one and answers with its order number
        send(split);
        // the 拆分 tab lists the one still held, its number beside its values (组合名称 among them); its row, touched, opens 解除组合
        OptionsMenu.tap(screen, "拆分");
        OptionsSession.idle(1000);
        SeparateFragment separate = (SeparateFragment) ((List<?>) OptionsSession.field(screen, "baseFragment")).get(2);
        ListView toSplit = separate.getView().findViewById(com.sellalia.options.R.id.lv_query);
        assertTrue(OptionsSession.waitFor(() -> toSplit.isShown() && toSplit.getChildCount() > 0));
        OptionsSession.idle(300);
        View row = toSplit.getChildAt(0);
        assertTrue(OptionsSession.texts(row).toString(), OptionsSession.texts(row).containsAll(List.of("1", "跨式空头策略")));
        assertTrue(row.findViewById(com.sellalia.options.R.id.tv_name).getRight() <= row.findViewById(com.sellalia.options.R.id.lhsv).getLeft());
        StartTest.record("zhcf_rows", screen.getWindow().getDecorView());
        OptionsSession.touch(row);
        assertTrue(OptionsSession.waitFor(() -> fragments.findFragmentByTag("SeparateDialog") != null));
        OptionsSession.idle(300);
        View unbind = ((androidx.fragment.app.DialogFragment) fragments.findFragmentByTag("SeparateDialog")).getDialog().getWindow().getDecorView();
        assertTrue(OptionsSession.texts(unbind).toString(), OptionsSession.texts(unbind).contains("解除组合"));
    }

    /** The combination dialog shown under the tag: at least 280dp wide, 2 after the label that names what it may take. */
    private static View dialog(androidx.fragment.app.FragmentManager fragments, String tag, String label) throws InterruptedException {
        assertTrue(OptionsSession.waitFor(() -> fragments.findFragmentByTag(tag) != null));
        OptionsSession.idle(300);
        View box = ((androidx.fragment.app.DialogFragment) fragments.findFragmentByTag(tag)).getDialog().getWindow().getDecorView();
        assertTrue(box.getWidth() + " px", box.getWidth() >= 280 * box.getResources().getDisplayMetrics().density);
        TextView most = box.findViewById(com.sellalia.options.R.id.tv_kbnum);
        assertEquals(label, ((TextView) ((android.view.ViewGroup) most.getParent()).getChildAt(0)).getText().toString());
        assertEquals("2", most.getText().toString());
        return box;
    }

    /** 确定 on the dialog: the server's answer names its order number, and is closed. */
    private static void send(View box) throws InterruptedException {
        OptionsSession.tap(box.findViewById(com.sellalia.options.R.id.btn_confirm));
        List<String> answer = OptionsSession.awaitMessage();
        assertTrue(answer.toString(), answer.stream().anyMatch(s -> s.startsWith("委托编号:")));
        OptionsSession.press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
    }
}
