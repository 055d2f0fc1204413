package com.sellalia.common.view;

import static com.brisavex.common.OptionsSession.tap;
import static com.brisavex.common.OptionsSession.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.sellalia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

/** The single-choice dialog (settings, broker choice): its layout inflates from res and the choice is handed on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SingleChoiceDialogTest {

    @Test
    public void picksTheTappedItemAndReportsItOnConfirm() throws Exception {
        SingleChoiceDialog dialog = new SingleChoiceDialog(RuntimeEnvironment.getApplication());
        final String[] chosen = new String[1];
        final int[] index = {-1};
        dialog.setTitle("Default price");
        dialog.setData(Arrays.asList("Latest", "Bid", "Ask"), 0, (item, selectedIndex) -> {
            chosen[0] = item;
            index[0] = selectedIndex;
        });
        dialog.show();
        ShadowLooper.idleMainLooper();

        assertEquals("Default price", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        ListView list = (ListView) dialog.findViewById(R.id.lv_chose);
        assertEquals(3, list.getAdapter().getCount());
        com.valvaria.StartTest.record("single_choice", dialog.getWindow().getDecorView());
        tapRow(list, 2);
        tap(dialog.findViewById(R.id.btn_confirm));

        assertEquals("Ask", chosen[0]);
        assertEquals(2, index[0]);
        assertTrue(!dialog.isShowing());
    }
}
