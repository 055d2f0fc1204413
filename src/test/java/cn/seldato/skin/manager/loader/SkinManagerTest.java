package cn.seldato.skin.manager.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import cn.seldato.skin.manager.base.SkinBaseFragmentActivity;

import com.sellalia.R;
import com.sellalia.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** The skin switch: loading the shipped black skin changes the colours screens read, and the choice outlives a restart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkinManagerTest {

    @Test
    public void blackSkinChangesColoursAndIsRestoredAtStart() {
        Application app = RuntimeEnvironment.getApplication();
        SkinManager skin = SkinManager.getInstance();
        skin.init(app);
        skin.load();
        int whiteText = skin.getColor(R.color.ql_text_main);
        assertTrue(skin.isDefaultSkin());

        File skinFile = new File(app.getFilesDir(), "black.skin");
        FileUtils.copyApkFromAssets(app, "black.skin", skinFile.getAbsolutePath());
        skin.load(skinFile.getAbsolutePath(), null);
        assertFalse(skin.isDefaultSkin());
        assertEquals(0xFFE6E6E6, skin.getColor(R.color.ql_text_main));
        assertEquals(0xFFF04848, skin.getColorStateList(R.color.text_main_red_selector)
                .getColorForState(new int[]{android.R.attr.state_selected}, 0));

        skin.restoreDefaultTheme();
        skin.load(skinFile.getAbsolutePath(), null);
        skin.load();
        assertEquals(0xFFE6E6E6, skin.getColor(R.color.ql_text_main));

        skin.restoreDefaultTheme();
        skin.load();
        assertEquals(whiteText, skin.getColor(R.color.ql_text_main));
    }

    static int screensCreated;

    public static class Screen extends SkinBaseFragmentActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            screensCreated++;
        }
    }

    @Test
    public void anOpenScreenIsCreatedAnewWhenItReturnsAfterASwitch() {
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        ActivityController<Screen> screen = Robolectric.buildActivity(Screen.class).setup();
        int created = screensCreated;
        screen.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(created, screensCreated);
        assertTrue(SkinBaseFragmentActivity.foregroundActivities.contains(screen.get()));

        screen.pause();
        SkinManager.getInstance().restoreDefaultTheme();
        screen.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(created + 1, screensCreated);
    }
}
