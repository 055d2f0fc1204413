package com.sellalia.update.activity;

import static com.brisavex.common.OptionsSession.all;
import static com.brisavex.common.OptionsSession.idle;
import static com.brisavex.common.OptionsSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.stubserver.StubServers;
import com.sellalia.update.http.DownloadApkUtils;
import com.valvaria.TestQlApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** APK update: an older version's quote login is offered the server's release, which the update screen downloads and hands to the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class UpdateApkActivityTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() {
        StubServers.stop();
    }

    @Test
    public void olderVersionIsOfferedTheReleaseAndDownloadsIt() throws Exception {
        QlMobileApp.getInstance().ql_version = "V5.6.0.40(20221201)";
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        press(ShadowDialog.getLatestDialog(), null);
        Dialog offer = null;
        for (int i = 0; i < 200 && offer == null; i++) {
            idle(100);
            Dialog d = ShadowDialog.getLatestDialog();
            if (d != null && d.isShowing() && texts(d.getWindow().getDecorView()).contains("发现新版本V5.8.0：优化行情与交易体验，请更新。")) offer = d;
        }
        assertNotNull("the update is offered", offer);
        com.valvaria.StartTest.record("update_offer", offer.getWindow().getDecorView());
        press(offer, "确定");

        Intent update = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals("http://127.0.0.1:18004/download/qlmobile-5.8.0.apk", update.getStringExtra("download_apk_url"));
        shadowOf(splash.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UpdateApkActivity screen = Robolectric.buildActivity(UpdateApkActivity.class, update).setup().get();
        TextView msg = screen.findViewById(com.sellalia.R.id.tv_msg);
        for (int i = 0; i < 100 && msg.getText().length() == 0; i++) idle(100);
        assertEquals("下载成功", msg.getText().toString());
        com.valvaria.StartTest.record("update_apk", screen.getWindow().getDecorView());
        File apk = new File(DownloadApkUtils.getDownloadDir(screen), "qlmobile-5.8.0.apk");
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(Paths.get("stubs/server/data/qlmobile-5.8.0.apk")), Files.readAllBytes(apk.toPath())));

        shadowOf(screen.getPackageManager()).setCanRequestPackageInstalls(true); // the user allowed installs from this app
        com.brisavex.common.OptionsSession.tap(screen.findViewById(com.sellalia.R.id.tv_update));
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.sellalia.hstrade.provider/download/Download/qlmobile-5.8.0.apk", install.getData().toString());
    }

    /** Ticks the dialog's boxes, then presses the button with the text, or the last enabled one. */
    private static void press(Dialog dialog, String text) {
        View root = dialog.getWindow().getDecorView();
        for (View v : all(root)) {
            if (v instanceof CheckBox && v.isShown()) ((CheckBox) v).setChecked(true);
        }
        ShadowLooper.idleMainLooper();
        View button = null;
        for (View v : all(root)) {
            if (v instanceof TextView && !(v instanceof CheckBox) && v.isShown() && v.isEnabled()
                    && (text == null ? v instanceof Button : text.contentEquals(((TextView) v).getText()))) button = v;
        }
        assertNotNull(button);
        com.brisavex.common.OptionsSession.tap(button);
    }
}
