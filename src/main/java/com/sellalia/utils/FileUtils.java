/*
 * Reads files bundled in the app's assets, either copying one byte for byte to a file path or
 * returning its text decoded as UTF-8. Each method opens its streams in try-with-resources, so
 * they close on success and on failure. An IOException is passed to L.e and not rethrown.
 */
package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

/**
 * @ClassName: FileUtils
 * @Description:文件读取工具类
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 将Assets中的文件复制到指定路径
     */
    public static void copyApkFromAssets(Context context, String fileName, String path) {
        File file = new File(path);
        // The output file is created or overwritten, and the method returns normally even when
        // opening or copying fails.
        try (InputStream is = context.getAssets().open(fileName);
             OutputStream fos = new FileOutputStream(file)) {

            byte[] temp = new byte[1024];
            int i;
            // read returns -1 at end of stream, which also ends this > 0 test.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
    }

    /**
     * 从Assets中读取文本文件
     *
     * @param fileName String
     * @return String
     */
    public static String getFromAssets(Context context, String fileName) {
        // A null or empty name, a null context and any read error all give an empty string, so
        // callers cannot tell them from an empty asset.
        if (TextUtils.isEmpty(fileName) || context == null) {
            return "";
        }
        try (
                InputStream inputStream = context.getAssets().open(fileName);
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");) {
            StringBuilder sb = new StringBuilder();
            int count;
            char[] chars = new char[1024];
            while ((count = inputStreamReader.read(chars)) != -1) {
                sb.append(new String(chars, 0, count));
            }
            return sb.toString();
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
        return "";
    }
}
