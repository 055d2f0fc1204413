/*
 * Locates a downloaded APK: the text after the URL's last slash is the file name, so /dl/app.apk
 * gives app.apk, inside the app's primary external Downloads dir.
 */
package com.sellalia.update.http;

import android.content.Context;
import android.os.Environment;

import androidx.core.content.ContextCompat;

public class DownloadApkUtils {

    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static String getDownloadDir(Context context) {
        return ContextCompat.getExternalFilesDirs(context,Environment.DIRECTORY_DOWNLOADS)[0].getAbsolutePath();
    }

}
