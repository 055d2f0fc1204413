/*
 * Appends log text to files under the app's external files directories. crashLogWriter builds a
 * crash log name in a folder under the documents directory. writer picks one of five fixed file
 * names by type, in a folder under the downloads directory named after the package. Both then call
 * fileWriter, which appends and reports failures only through the debug logger.
 */
package com.sellalia.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.sellalia.common.app.QlMobileApp;

import java.io.File;
import java.io.FileWriter;

/** log日志文件写入
 *
 */
@Deprecated
public final class LogUtils {

    /** crash日志文件写入
     * @param context
     * @param logStr
     */
    public static void crashLogWriter(Context context, String logStr) {

        String filePath = "";

        // With a null context the path stays empty, and the check below returns without writing.
        if (context != null) {
            String pkg = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS).getAbsolutePath();
            filePath = pkg + "/qqb_log/";
        }

        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            // mkdir creates only the last folder, unlike the mkdirs call in writer.
            file.mkdir();
        }

        String fileName = filePath + "/qqb_log_" + DateUtils.getCurDates() + ".txt";
        fileWriter(fileName, logStr);
    }

    /** 文件写入
     * @param fileName
     * @param logStr
     */
    private static void fileWriter(String fileName, String logStr) {
        // Catches the null name that writer passes for an unmatched type.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }

        // the writer opens in append mode and creates the file if it is missing
        try (FileWriter writer = new FileWriter(fileName, true)) {
            writer.write(logStr);
            writer.flush();
        } catch (Exception e) {
            // The error is logged only in debug builds, so otherwise a failed write is silent.
            L.e(e.getMessage());
        }
    }

    /** 文件写入
     * @param logStr 日志数据
     * @param type 日志类型
     */
    public static void writer(Context context, String logStr, int type) {
        String fileName = null;
        String path = QlMobileApp.getInstance().getContext().getPackageName();

        String pkg = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        String filePath = pkg + "/log/" + path;

        File file = new File(filePath);
        if (!file.exists()) {
            file.mkdirs();
        }

        // Types outside 1 to 5 leave fileName null, so nothing is written.
        if (type == 1) {
            fileName = filePath + "/rzlog.txt";
        } else if(type == 2) {
            fileName = filePath + "/hqlog.txt";
        }else if(type == 3) {
            fileName = filePath + "/zxlog.txt";
        }else if(type == 4) {
            fileName = filePath + "/qqlog.txt";
        } else if(type == 5) {
            fileName = filePath + "/gplog.txt";
        }

        fileWriter(fileName, logStr);
    }
}
