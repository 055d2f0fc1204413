package com.sellalia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reader of the ini/cfg text files the app ships in assets (qlmobile.cfg, trade_server.ini, ...)
 * or keeps in its files directory.
 * Format: UTF-8 text, one entry a line; "[section]" opens a section, "key=value" lines follow
 * (split at the first '=', both sides trimmed); a line that starts with ';' is a comment, blank
 * lines are skipped. Section and key names match ignoring case; the first of two equal keys wins.
 */
public class MIniFile {
    private static final String TAG = "MIniFile";

    private final Map<String, Map<String, String>> sections = new HashMap<>();

    public MIniFile() {
    }

    public MIniFile(Context context, String fileName) {
        setData(getFromAssets(context, fileName));
    }

    public String getFromAssets(Context context, String fileName) {
        return FileUtils.getFromAssets(context, fileName);
    }

    /**
     * Reads a file of the app's files directory, as saved by QlMobileApp.saveConfigFile.
     */
    public void setFilePath(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            int count;
            while (off < data.length && (count = in.read(data, off, data.length - off)) > 0) {
                off += count;
            }
            setData(new String(data, 0, off, StandardCharsets.UTF_8));
        } catch (IOException e) {
            L.e(TAG, e.toString());
        }
    }

    public void setData(String data) {
        sections.clear();
        if (data == null) {
            return;
        }
        Map<String, String> current = null;
        for (String rawLine : data.split("\r\n|\r|\n")) {
            // A leading byte-order mark (or the single 0xFF byte saveConfigFile wrote before) is not text.
            String line = rawLine.replaceFirst("^[\uFEFF\uFFFD]+", "").trim();
            if (line.isEmpty() || line.startsWith(";")) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                String name = line.substring(1, line.length() - 1).trim().toLowerCase();
                current = sections.get(name);
                if (current == null) {
                    current = new HashMap<>();
                    sections.put(name, current);
                }
                continue;
            }
            int eq = line.indexOf('=');
            if (current == null || eq <= 0) {
                continue;
            }
            String key = line.substring(0, eq).trim().toLowerCase();
            if (!current.containsKey(key)) {
                current.put(key, line.substring(eq + 1).trim());
            }
        }
    }

    public String ReadString(String section, String key, String defaultValue) {
        if (section == null || key == null) {
            return defaultValue;
        }
        Map<String, String> values = sections.get(section.trim().toLowerCase());
        if (values == null) {
            return defaultValue;
        }
        String value = values.get(key.trim().toLowerCase());
        return value == null ? defaultValue : value;
    }

    public int ReadInt(String section, String key, int defaultValue) {
        String value = ReadString(section, key, null);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** "1"/"true"/"yes" read as true, "0"/"false"/"no" as false, anything else gives the default. */
    public boolean Readboolean(String section, String key, boolean defaultValue) {
        String value = ReadString(section, key, null);
        if (value == null) {
            return defaultValue;
        }
        if ("1".equals(value) || "true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value)) {
            return true;
        }
        if ("0".equals(value) || "false".equalsIgnoreCase(value) || "no".equalsIgnoreCase(value)) {
            return false;
        }
        return defaultValue;
    }
}
