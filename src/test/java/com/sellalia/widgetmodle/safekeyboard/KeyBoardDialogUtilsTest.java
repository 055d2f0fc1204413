package com.sellalia.widgetmodle.safekeyboard;

import static com.brisavex.common.OptionsSession.reach;
import static com.brisavex.common.OptionsSession.tapKey;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The safe keyboard of the password fields: keys type into the field, the quick key types 600, the mode keys switch between the number and letter keyboards, done closes it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KeyBoardDialogUtilsTest {

    @Test
    public void typesDeletesSwitchesAndCloses() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        EditText password = new EditText(activity);
        activity.setContentView(password);
        KeyBoardDialogUtils keyboard = new KeyBoardDialogUtils(activity);
        keyboard.setKeyboardType(KhKeyboardView.KeyboardType.KEYBOARD_NUMBER);

        keyboard.show(password);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        KhKeyboardView keys = (KhKeyboardView) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(16, reach(keys).getKeyboard().getKeys().size());
        for (String key : new String[] {"600", "1", "删除", "9", "ABC", "a", "123", "完成"}) tapKey(keys, key);

        assertEquals("6009a", password.getText().toString());
        assertEquals(16, keys.getKeyboard().getKeys().size());
        assertFalse(dialog.isShowing());
    }
}
