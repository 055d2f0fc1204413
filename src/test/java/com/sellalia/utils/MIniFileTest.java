package com.sellalia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/** The settings reader: the shipped qlmobile.cfg as QlMobileApp reads it, and the format's rules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MIniFileTest {

    @Test
    public void readsTheShippedConfigFromAssets() {
        Application app = RuntimeEnvironment.getApplication();
        MIniFile ini = new MIniFile();
        ini.setData(ini.getFromAssets(app, "qlmobile.cfg"));
        assertTrue(ini.ReadInt("login", "qsdm", 0) > 0);
        String hq = ini.ReadString("HqIp", "ip1", "");
        assertEquals("127.0.0.1", STD.getIpOrPort(STD.getValue(hq, 1, '|'), 0));
        assertEquals("18001", STD.getIpOrPort(STD.getValue(hq, 1, '|'), 1));
    }

    @Test
    public void sectionsKeysCommentsAndDefaults() {
        MIniFile ini = new MIniFile();
        ini.setData("; comment\r\nkey=outside\r\n[Login]\r\n qsdm = 34 \r\n;qsdm=1\r\nqsdm=35\r\nurl=a=b\r\n"
                + "flag=yes\r\nbad=x1\r\n[other]\r\nqsdm=7");
        assertEquals(34, ini.ReadInt("login", "QSDM", 0));
        assertEquals("a=b", ini.ReadString("login", "url", ""));
        assertEquals(7, ini.ReadInt("other", "qsdm", 0));
        assertEquals(-1, ini.ReadInt("login", "bad", -1));
        assertEquals("def", ini.ReadString("login", "key", "def"));
        assertEquals("def", ini.ReadString("none", "qsdm", "def"));
        assertTrue(ini.Readboolean("login", "flag", false));
        assertFalse(ini.Readboolean("login", "bad", false));
    }

    @Test
    public void readsAConfigSavedToTheFilesDirectory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // QlMobileApp.saveConfigFile writes one 0xFF byte before the text.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "saved.ini"))) {
            out.write(0xFF);
            out.write("[base]\nver=20240101\n".getBytes(StandardCharsets.UTF_8));
        }
        MIniFile ini = new MIniFile();
        ini.setFilePath(app, "saved.ini");
        assertEquals("20240101", ini.ReadString("base", "ver", ""));
    }
}
