package com.sellalia.widgetmodle.safekeyboard;

import static com.brisavex.common.OptionsSession.reach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The safe keyboard of the password fields: keys type into the field, the mode key switches keyboards, done closes it. */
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
        assertEquals(12, reach(keys).getKeyboard().getKeys().size());
        keys.onKey('1', null);
        keys.onKey('2', null);
        keys.onKey(Keyboard.KEYCODE_DELETE, null);
        keys.onKey('9', null);
        keys.onKey(-10, null);
        keys.onKey('a', null);
        keys.onKey(Keyboard.KEYCODE_DONE, null);

        assertEquals("19a", password.getText().toString());
        assertEquals(32, keys.getKeyboard().getKeys().size());
        assertFalse(dialog.isShowing());
    }
}
