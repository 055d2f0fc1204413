/*
 * Keeps the PreferenceHelper values in one private SharedPreferences file and writes each one with
 * apply(), which updates memory at once and saves to disk later. Strings read back as an empty
 * string, and the SQL version as -1, when they were never set.
 */
package com.sellalia.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.SPUtils;

public class PreferenceHelperImpl implements PreferenceHelper {

    private final SharedPreferences prefs;

    public PreferenceHelperImpl(Context context) {
        prefs = context.getSharedPreferences("my_shared_preference", Context.MODE_PRIVATE);
        QlMobileApp.getInstance();
        SPUtils.getInstance(context);
    }

    @Override
    public void setDictUpdate(String update) {
        prefs.edit().putString("dict_update", update).apply();
    }

    @Override
    public void setDictMd5Flag(int market, String md5Flag) {
        // Each market has its own key, so market 2 is stored under dict_md5flag_2.
        prefs.edit().putString("dict_md5flag_" + market, md5Flag).apply();
    }

    @Override
    public String getDictUpdate() {
        return prefs.getString("dict_update", "");
    }

    @Override
    public String getDictMd5Flag(int market) {
        return prefs.getString("dict_md5flag_" + market, "");
    }

    @Override
    public void setSqlVersion(int version) {
        prefs.edit().putInt("sql_version", version).apply();
    }

    @Override
    public int getSqlVersion() {
        // Because -1 means never stored, any config version of 0 or more counts as newer during
        // dictionary sync.
        return prefs.getInt("sql_version", -1);
    }
}
