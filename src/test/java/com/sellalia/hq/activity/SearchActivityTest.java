package com.sellalia.hq.activity;

import static com.brisavex.common.OptionsSession.tap;
import static com.brisavex.common.OptionsSession.tapKey;
import static com.sellalia.hq.fragment.QQBDFragmentTest.idle;
import static com.sellalia.hq.fragment.QQBDFragmentTest.startMain;
import static com.sellalia.hq.fragment.QQBDFragmentTest.texts;
import static com.sellalia.hq.fragment.QQBDFragmentTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.sellalia.common.app.QlMobileApp;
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

/**
 * Search from the self-selected tab: pinyin initials find their instrument, whose add button puts it in the
 * self-selected list, which then shows it with its quote.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SearchActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void foundInstrumentIsAddedToTheSelfSelectedList() throws Exception {
        Activity main = startMain();
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        tap(tabs.getChildAt(1));
        until(() -> main.findViewById(com.sellalia.hq.R.id.iv_search) != null, 2000);
        tap(main.findViewById(com.sellalia.hq.R.id.iv_search));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());

        Activity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ViewGroup items = search.findViewById(com.sellalia.hq.R.id.lv_item);
        // the pinyin initials typed on the letter board its ABC key switches to (银行 reads yin hang)
        KeyboardView keys = search.findViewById(com.sellalia.hq.R.id.keyboard_view);
        com.valvaria.StartTest.record("search", search.getWindow().getDecorView());
        tapKey(keys, "ABC");
        for (String key : new String[] {"p", "f", "y", "h"}) tapKey(keys, key);
        assertEquals("pfyh", ((EditText) search.findViewById(com.sellalia.hq.R.id.edt_search)).getText().toString());
        until(() -> texts(items).contains("浦发银行|600000"), 5000);
        idle(1000); // the replies to p, pf and pfy may come before the last, each redrawing the list
        assertEquals("浦发银行|600000|", texts(items));
        com.valvaria.StartTest.record("search_letters", search.getWindow().getDecorView());
        tap(items.getChildAt(0).findViewById(com.sellalia.hq.R.id.btn_operator));
        // each letter-board key types its letter or is one KeyboardUtil handles (no shift or symbol key typing U+FFFF)
        StringBuilder typed = new StringBuilder("pfyh");
        for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
            int code = k.codes[0];
            assertTrue(k.label + " is typed or handled", code >= ' ' || code == Keyboard.KEYCODE_MODE_CHANGE || code == Keyboard.KEYCODE_DELETE || code == Keyboard.KEYCODE_CANCEL);
            if (code >= 'a') {
                tapKey(keys, k.label.toString());
                typed.append((char) code);
            }
        }
        assertEquals(typed.toString(), ((EditText) search.findViewById(com.sellalia.hq.R.id.edt_search)).getText().toString());
        search.finish();

        tap(tabs.getChildAt(0));
        tap(tabs.getChildAt(1));
        until(() -> texts(main.getWindow().getDecorView()).contains("浦发银行"), 5000);
        assertTrue("the self-selected list shows it with its quote", texts(main.getWindow().getDecorView()).matches("自选\\|管理\\|.*浦发银行\\|\\d+\\.\\d\\d\\|.*"));
        assertTrue(QlMobileApp.getInstance().spUtils.getString("zx_data").contains("600000"));
    }
}
