/*
 * Input method service that supplies no input view of its own; a click on any Button commits that
 * button's text to the focused field. Clicks on other views are ignored.
 */
package com.sellalia.hq.util;

import android.inputmethodservice.InputMethodService;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Button;

public class KeyboardIMService extends InputMethodService implements
        View.OnClickListener {

    @Override
    public View onCreateInputView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        InputConnection ic = this.getCurrentInputConnection();

        if (v instanceof Button) {
            // A cursor position of 1 places the cursor just after the committed text.
            ic.commitText(((Button) v).getText().toString(), 1);
        }
    }
}
