/*
 * Extracts the "cip" field from a response of the form prefix=JSON, returning "" on empty,
 * '='-less or malformed input. getRealIp reports failure through IpCallback without any lookup.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class QueryIPUtil {

    public static String realIp = "";

    private static final String GET_NETWORK_IP_URL = "";



    private static String getIp(String content) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            String[] ss = content.split("=");
            if (ss.length <= 1) {
                return "";
            }
            JSONObject jsonObject = new JSONObject(ss[1]);
            return jsonObject.getString("cip");
        } catch (JSONException e) {
            L.e(e.getMessage());
        }
        return "";
    }


    public interface IpCallback {
        void doSuccess(String ip);

        void doFailure();
    }

    public static void getRealIp(final IpCallback ipCallback) {
        // doFailure runs synchronously on the caller's thread. doSuccess is never called here, and
        // realIp is not written by this class.
        ipCallback.doFailure();
    }

}
