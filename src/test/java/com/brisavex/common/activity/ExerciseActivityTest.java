package com.brisavex.common.activity;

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
import com.brisavex.common.fragment.ExerciseCancelFragment;
import com.brisavex.common.fragment.ExerciseFragment;
import com.brisavex.common.fragment.ExercisePositionFragment;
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

/** 行权 from the options trade home: a held call exercised is an order the cancel tab lists and cancels. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ExerciseActivityTest {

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
    public void anExercisedPositionIsListedForCancelling() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "行权");
        EditText quantity = screen.findViewById(com.sellalia.options.R.id.et_num);
        assertTrue("the first held contract is chosen", OptionsSession.waitFor(() -> "可行权10张".contentEquals(quantity.getHint())));
        com.valvaria.StartTest.record("exercise", screen.getWindow().getDecorView());
        // a tap on a held contract's row (not its name) chooses it for the form
        Fragment form = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExerciseFragment).findFirst().get();
        ListView rows = form.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExercisePositionFragment).findFirst().get().getView().findViewById(com.sellalia.options.R.id.lv_query);
        assertTrue(OptionsSession.waitFor(() -> rows.getChildCount() == 2));
        TextView chosen = (TextView) OptionsSession.field(form, "nameView");
        OptionsSession.tap(rows.getChildAt(1).findViewById(com.sellalia.options.R.id.ll_group));
        assertTrue(OptionsSession.waitFor(() -> "50ETF沽1月2650".contentEquals(chosen.getText())));
        OptionsSession.idle(300);
        com.valvaria.StartTest.record("exercise_rows", screen.getWindow().getDecorView());
        OptionsSession.tap(rows.getChildAt(0).findViewById(com.sellalia.options.R.id.ll_main));
        assertTrue(OptionsSession.waitFor(() -> "可行权10张".contentEquals(quantity.getHint())));
        quantity.setText("5");
        OptionsSession.tap(screen.findViewById(com.sellalia.options.R.id.btn_ok));
        OptionsSession.idle(300);
        OptionsSession.confirm();
        assertTrue(OptionsSession.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("委托成功")));

        OptionsMenu.tap(screen, "取消行权");
        OptionsSession.idle(300);
        View cancelList = ((FragmentActivity) screen).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ExerciseCancelFragment).findFirst().get().getView();
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(cancelList).containsAll(java.util.List.of("50ETF购1月2650", "5", "已报"))));
        OptionsSession.idle(300);
        com.valvaria.StartTest.record("exercise_cancel", screen.getWindow().getDecorView());

        // the declaration is still cancellable on its day: 取消行权 takes it back
        OptionsSession.tap(cancelList.findViewById(com.sellalia.options.R.id.iv_right));
        OptionsSession.idle(300);
        OptionsSession.confirm();
        java.util.List<String> reply = OptionsSession.awaitMessage();
        assertTrue(reply.toString(), reply.stream().anyMatch(t -> t.matches("委托编号:\\d+")));
        assertTrue(OptionsSession.waitFor(() -> OptionsSession.texts(cancelList).contains("已撤")));
    }

    @Test
    public void aZeroQuantityIsNotOfferedForExercise() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880001", "111111");
        Activity screen = OptionsMenu.open(main, "行权");
        EditText quantity = screen.findViewById(com.sellalia.options.R.id.et_num);
        assertTrue(OptionsSession.waitFor(() -> "可行权10张".contentEquals(quantity.getHint())));
        ShadowDialog.reset();
        quantity.setText("0");
        OptionsSession.tap(screen.findViewById(com.sellalia.options.R.id.btn_ok));
        OptionsSession.idle(300);
        assertTrue("no confirm or warning dialog for 0", ShadowDialog.getLatestDialog() == null);
        assertTrue("请输入正确的行权数量".equals(ShadowToast.getTextOfLatestToast()));
    }
}
