package com.brisavex.common;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/** Test helper: taps a row of the options trade home's menu (or any shown text) and opens the screen it starts. */
public final class OptionsMenu {

    private OptionsMenu() {
    }

    /** Taps the shown text, or its nearest clickable ancestor, as a finger on it would. */
    public static void tap(Activity activity, String text) {
        View hit = null;
        for (View v : OptionsSession.all(activity.getWindow().getDecorView())) {
            if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) hit = v;
        }
        assertNotNull("shows " + text, hit);
        while (!hit.isClickable() && hit.getParent() instanceof View) hit = (View) hit.getParent();
        OptionsSession.tap(hit);
    }

    /** Taps the text and creates the activity that the tap starts, with its intent. */
    public static Activity open(Activity from, String text) throws Exception {
        while (shadowOf(from).getNextStartedActivity() != null) {
            // screens started before this tap
        }
        tap(from, text);
        OptionsSession.idle(100);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(text + " starts a screen", intent);
        Activity screen = OptionsSession.over(from, intent);
        OptionsSession.idle(1500);
        return screen;
    }
}
