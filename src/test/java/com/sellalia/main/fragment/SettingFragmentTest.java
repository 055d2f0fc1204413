package com.sellalia.main.fragment;

import static com.brisavex.common.OptionsSession.idle;
import static com.brisavex.common.OptionsSession.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioGroup;

import cn.seldato.skin.manager.loader.SkinManager;

import com.brisavex.common.OptionsSession;
import com.sellalia.R;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.main.activity.AboutUsActivity;
import com.sellalia.main.activity.ConnectServerActivity;
import com.sellalia.main.activity.SelectServerActivity;
import com.sellalia.main.activity.SetFontSizeActivity;
import com.sellalia.main.activity.ShowAssociationPhoneActivity;
import com.sellalia.main.activity.WriteOffOrModifyAssociatePhoneActivity;
import com.sellalia.main.activity.SkinChangActivity;
import com.sellalia.stubserver.StubServers;
import com.sellalia.utils.SPUtils;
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

/**
 * The 设置 tab, with an options account logged in: its rows open the connected servers (with the trade server's version),
 * font size, skin, server choice and associated phone screens, whose choices are kept and applied.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestQlApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SettingFragmentTest {

    @Before
    public void startServers() throws Exception {
        StubServers.start();
    }

    @After
    public void stopServers() throws InterruptedException {
        OptionsSession.end();
        StubServers.stop();
    }

    @Test
    public void settingsRowsOpenScreensWhoseChoicesAreKept() throws Exception {
        QLMainActivity main = OptionsSession.loggedIn("880002", "222222");
        RadioGroup tabs = main.findViewById(R.id.rl_btm);
        OptionsSession.tap(tabs.getChildAt(tabs.getChildCount() - 1));
        idle(500);
        ListView list = main.findViewById(R.id.lv_setting);

        Activity connected = open(main, list, "当前连接服务器", ConnectServerActivity.class);
        assertEquals("期权交易服务器版本信息:\nSTUB-QQ V1.0(stand-in)", ((android.widget.TextView) connected.findViewById(R.id.tv_qq_server)).getText().toString());
        com.valvaria.StartTest.record("connect_server", connected.getWindow().getDecorView());
        OptionsSession.reach(connected.findViewById(R.id.tv_qq_server));
        OptionsSession.tap(connected.findViewById(R.id.tv_back));
        assertTrue(connected.isFinishing());

        Activity about = open(main, list, "关于我们", AboutUsActivity.class);
        assertTrue(texts(about.getWindow().getDecorView()).contains(QlMobileApp.getInstance().ql_about_version));
        com.valvaria.StartTest.record("about_us", about.getWindow().getDecorView());
        // the version line tapped six times asks for a code: outside a debug environment the fixed one opens no server dialog
        for (int i = 0; i < 6; i++) OptionsSession.press(about.getWindow().getDecorView(), QlMobileApp.getInstance().ql_about_version);
        android.app.AlertDialog entry = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((android.widget.EditText) entry.findViewById(R.id.txt_debug_tip_name)).setText("*50461218*");
        OptionsSession.tap(entry.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        idle(100);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("设置已保存"));
        ShadowDialog.getLatestDialog().dismiss();
        OptionsSession.tap(about.findViewById(R.id.tv_back));
        assertTrue(about.isFinishing());

        Activity font = open(main, list, "字体大小", SetFontSizeActivity.class);
        OptionsSession.tap(font.findViewById(R.id.rbtn_2));
        OptionsSession.tap(font.findViewById(R.id.tv_back));
        assertTrue(font.isFinishing());
        assertEquals("2", SPUtils.getInstance(font).getString("font_size_type"));
        assertEquals(1.2f, QlMobileApp.getInstance().spUtils.getFloat("fontScale", 1f), 0.001f);

        Activity skin = open(main, list, "风格切换", SkinChangActivity.class);
        int white = SkinManager.getInstance().getColor(R.color.ql_text_main);
        click(skin, "黑色风格");
        com.valvaria.StartTest.record("skin_chang", skin.getWindow().getDecorView());
        assertFalse(SkinManager.getInstance().isDefaultSkin());
        assertTrue(white != SkinManager.getInstance().getColor(R.color.ql_text_main));
        Activity dark = open(main, list, "字体大小", SetFontSizeActivity.class);
        assertEquals("the page background follows the skin", SkinManager.getInstance().getColor(R.color.ql_page_bg),
                ((android.graphics.drawable.ColorDrawable) dark.getWindow().getDecorView().getBackground()).getColor());
        com.valvaria.StartTest.record("skin_black", dark.getWindow().getDecorView());
        // back on the main screen, it is created anew in the new skin: its 行情 tab shows the quotes, no 设置 rows
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        idle(1000);
        assertTrue(main.isDestroyed());
        main = (QLMainActivity) QlMobileApp.getInstance().mainActivity;
        tabs = main.findViewById(R.id.rl_btm);
        OptionsSession.tap(tabs.getChildAt(2));
        idle(1000);
        com.valvaria.StartTest.record("skin_black_quotes", main.getWindow().getDecorView());
        assertTrue(texts(main.getWindow().getDecorView()).contains("510050") && !texts(main.getWindow().getDecorView()).contains("风格切换"));
        // the options trade home's funds panel: its values, turned light, read on the panel's face (the page's, dark)
        OptionsSession.tap(tabs.getChildAt(3));
        assertTrue(OptionsSession.waitForText(main.getWindow().getDecorView(), "200000.0"));
        android.widget.TextView assets = main.findViewById(com.sellalia.options.R.id.tv_zzc);
        android.view.View panel = main.findViewById(com.sellalia.options.R.id.ll_zjxq), decor = main.getWindow().getDecorView();
        android.graphics.Bitmap shot = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(shot));
        int[] at = new int[2];
        panel.getLocationInWindow(at);
        float face = android.graphics.Color.luminance(shot.getPixel(at[0] + 2, at[1] + 2)), text = android.graphics.Color.luminance(assets.getCurrentTextColor());
        assertTrue(text + " on " + face, panel.isShown() && (Math.max(text, face) + 0.05f) / (Math.min(text, face) + 0.05f) >= 4.5f);
        com.valvaria.StartTest.record("skin_black_trade", decor);
        OptionsSession.tap(tabs.getChildAt(tabs.getChildCount() - 1));
        idle(500);
        list = main.findViewById(R.id.lv_setting);
        click(skin, "白色风格");
        assertEquals(white, SkinManager.getInstance().getColor(R.color.ql_text_main));

        Activity server = open(main, list, "服务器默认选择", SelectServerActivity.class);
        OptionsSession.tap(server.findViewById(R.id.tv_hq_address));
        ListView choices = null;
        for (android.view.View v : OptionsSession.all(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof ListView) choices = (ListView) v;
        }
        assertEquals("自动连接最快站点", choices.getAdapter().getItem(0));
        OptionsSession.tapRow(choices, 1);
        idle(200);
        assertEquals("行情主站", ((android.widget.TextView) server.findViewById(R.id.tv_hq_address)).getText().toString());
        assertEquals("127.0.0.1:18001|行情主站", QlMobileApp.getInstance().spUtils.getString("select_addr_hq"));
        com.valvaria.StartTest.record("select_server", server.getWindow().getDecorView());

        Activity noPhone = open(main, list, "修改/注销手机号", ShowAssociationPhoneActivity.class);
        assertTrue(texts(noPhone.getWindow().getDecorView()).contains("未关联交易手机号"));
        com.valvaria.StartTest.record("associate_nophone", noPhone.getWindow().getDecorView());
        QlMobileApp.getInstance().spUtils.putString("phone", "13800138000"); // as the phone check before a trade login binds it
        Activity phone = open(main, list, "修改/注销手机号", ShowAssociationPhoneActivity.class);
        assertTrue(texts(phone.getWindow().getDecorView()).contains("138****8000"));
        click(phone, "修改");
        Intent modify = shadowOf(phone).getNextStartedActivity();
        Activity change = Robolectric.buildActivity(WriteOffOrModifyAssociatePhoneActivity.class, modify).setup().get();
        assertEquals("修改交易关联手机号", ((android.widget.TextView) change.findViewById(R.id.tv_title)).getText().toString());
        com.valvaria.StartTest.record("associate_modify", change.getWindow().getDecorView());
        OptionsSession.tap(tabs.getChildAt(3)); // back on the trade tab: 退出登录 on this main screen (the one logged in on is gone)
        idle(500);
        OptionsSession.tap(main.findViewById(com.sellalia.options.R.id.btn_unLogin));
        idle(200);
    }

    /** Turning the phone rebuilds the screen that changes the associated phone, its form with it. */
    @Test
    public void modifyPhoneScreenIsRebuiltWhenTurned() throws Exception {
        Activity main = OptionsSession.mainScreen();
        QlMobileApp.getInstance().spUtils.putString("phone", "13800138000"); // 修改 is offered for a bound phone
        WriteOffOrModifyAssociatePhoneActivity.launch(main, 2, 0);
        org.robolectric.android.controller.ActivityController<WriteOffOrModifyAssociatePhoneActivity> change =
                Robolectric.buildActivity(WriteOffOrModifyAssociatePhoneActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        change.recreate();
        idle(200);
        assertTrue(change.get().getSupportFragmentManager().findFragmentById(R.id.flContent) instanceof WriteOffAssociatedPhoneFragment);
        assertEquals("修改交易关联手机号", ((android.widget.TextView) change.get().findViewById(R.id.tv_title)).getText().toString());
        QlMobileApp.getInstance().spUtils.remove("phone"); // the store outlives the test
    }

    private static Activity open(Activity main, ListView list, String row, Class<? extends Activity> screen) throws Exception {
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row.equals(OptionsSession.field(list.getAdapter().getItem(i), "text"))) position = i;
        }
        assertTrue(row + " is listed", position >= 0);
        OptionsSession.tapRow(list, position);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(screen, next).setup().get();
        idle(200);
        return a;
    }

    private static void click(Activity a, String text) {
        OptionsSession.press(a.getWindow().getDecorView(), text);
    }
}
