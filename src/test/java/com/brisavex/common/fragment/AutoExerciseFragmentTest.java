package com.brisavex.common.fragment;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.brisavex.common.OptionsMenu;
import com.brisavex.common.OptionsSession;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.stubserver.StubServers;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 自动行权, the exercise screen's second tab: a strategy set for the held contract it shows is accepted by the server (设置成功). */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class AutoExerciseFragmentTest {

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
    public void aStrategySetForAHeldContractIsAccepted() throws Exception {
        Fragment auto = form();
        View root = auto.getActivity().getWindow().getDecorView();
        assertTrue("the 持仓 list below the form has room on the screen", auto.getView().findViewById(com.sellalia.options.R.id.fl_query).getHeight() > 150);
        com.valvaria.StartTest.record("auto_exercise", root);
        // a tap on a held contract's row (not its name) loads it into the form
        ListView held = ((AutoExercisePositionFragment) OptionsSession.field(auto, "positionFragment")).getView().findViewById(com.sellalia.options.R.id.lv_query);
        assertTrue(OptionsSession.waitFor(() -> held.getChildCount() == 2));
        TextView chosen = (TextView) OptionsSession.field(auto, "hyNameView");
        OptionsSession.tap(held.getChildAt(1).findViewById(com.sellalia.options.R.id.ll_main));
        assertTrue(OptionsSession.waitFor(() -> "50ETF沽1月2650".contentEquals(chosen.getText())));
        OptionsSession.idle(300);
        com.valvaria.StartTest.record("auto_exercise_rows", root);
        OptionsSession.tap(held.getChildAt(0).findViewById(com.sellalia.options.R.id.ll_group));
        assertTrue(OptionsSession.waitFor(() -> "50ETF购1月2650".contentEquals(chosen.getText())));
        ((EditText) OptionsSession.field(auto, "clValueEdit")).setText("0.0123");
        OptionsSession.tap((View) OptionsSession.field(auto, "submitButton"));
        OptionsSession.idle(300);
        List<String> confirm = OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(confirm.toString(), confirm.contains("市场类别：上海期权"));
        OptionsSession.confirm();
        assertTrue(OptionsSession.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));

        // the 修改 tab lists the setting; its delete icon asks to confirm with the configured setting way
        ShadowToast.reset();
        OptionsSession.press(root, "修改");
        AutoExerciseModifyFragment modify = (AutoExerciseModifyFragment) ((java.util.List<?>) OptionsSession.field(auto, "fragments")).get(1);
        assertTrue(OptionsSession.waitFor(() -> !modify.orders.isEmpty()));
        OptionsSession.idle(300);
        com.valvaria.StartTest.record("auto_exercise_modify", root);
        ListView list = (ListView) OptionsSession.all(modify.getView()).stream().filter(v -> v instanceof ListView).findFirst().get();
        OptionsSession.tap(list.getChildAt(0).findViewById(com.sellalia.options.R.id.iv_right));
        OptionsSession.idle(300);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(OptionsSession.texts(dialog).toString(), OptionsSession.texts(dialog).contains("设置方式：按比例"));
        OptionsSession.confirm();
        assertTrue(OptionsSession.waitFor(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue("the list is queried again, without the setting", OptionsSession.waitFor(() -> modify.orders.isEmpty()));
    }

    @Test
    public void theOperationConfirmedIsTheOneShownAfterATabSwitch() throws Exception {
        Fragment auto = form();
        View root = auto.getActivity().getWindow().getDecorView();
        // 关闭 is chosen, then the 修改 tab rebuilds the operation list, whose label goes back to 开启
        OptionsSession.tap(auto.getView().findViewById(com.sellalia.options.R.id.ll_operType));
        OptionsSession.idle(300);
        View popup = ((android.widget.PopupWindow) OptionsSession.field(auto, "operTypePopup")).getContentView();
        OptionsSession.tap(OptionsSession.all(popup).stream().filter(v -> v instanceof TextView && "关闭".contentEquals(((TextView) v).getText())).findFirst().get());
        OptionsSession.idle(300);
        OptionsSession.press(root, "修改");
        OptionsSession.idle(300);
        TextView shown = (TextView) OptionsSession.field(auto, "operTypeText");
        ((EditText) OptionsSession.field(auto, "clValueEdit")).setText("0.0123");
        OptionsSession.tap((View) OptionsSession.field(auto, "submitButton"));
        OptionsSession.idle(300);
        List<String> confirm = OptionsSession.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shown.getText() + " " + confirm, confirm.contains("操作类别：" + shown.getText()));
    }

    /** 行权's 自动行权 tab, its holdings listed and the market's risk agreement signed: the fragment whose form shows. */
    private static Fragment form() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "行权");
        OptionsMenu.tap(screen, "自动行权");
        OptionsSession.idle(1000);
        View root = screen.getWindow().getDecorView();
        assertTrue(OptionsSession.waitForText(root, "50ETF购1月2650"));
        Fragment auto = null;
        for (Fragment f : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof AutoExerciseFragment) auto = f;
            for (Fragment c : f.getChildFragmentManager().getFragments()) if (c instanceof AutoExerciseFragment) auto = c;
        }
        OptionsSession.press(root, "同意");
        View form = auto.getView().findViewById(com.sellalia.options.R.id.ll_main);
        assertTrue(OptionsSession.waitFor(form::isShown));
        return auto;
    }
}
