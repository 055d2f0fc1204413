/*
 * Stores and reads string values in one private shared-preferences file, so the two methods always
 * work on the same store.
 */
package cn.seldato.skin.manager.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {

    public static boolean putString(final Context context, final String key, final String value) {
        final SharedPreferences prefs = context.getSharedPreferences("cn_seldato_skin_pref", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // commit writes synchronously, and its boolean result is passed back so callers can tell
        // whether the value was saved.
        return editor.commit();
    }

    public static String getString(final Context context, final String key, final String defValue) {
        final SharedPreferences prefs = context.getSharedPreferences("cn_seldato_skin_pref", Context.MODE_PRIVATE);
        // Returns defValue when the key has never been stored in this file.
        return prefs.getString(key, defValue);
    }
}
