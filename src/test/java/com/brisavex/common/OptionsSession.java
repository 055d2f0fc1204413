package com.brisavex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jeremyliao.liveeventbus.core.LiveEventBusCore;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.liveeventbus.LiveEventBusUtils;
import com.sellalia.common.basenew.SplashActivity;
import com.sellalia.common.reconnect.ReconnectQqNetty;
import com.sellalia.login.QLLoginForAllActivity;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.main._new.activity.QLMainActivity;
import com.sellalia.utils.DialogUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the way a user reaches the options trade screens from the start (splash, risk notice, main
 * screen, the 交易 tab, the options login), against the stand-in servers the test class starts.
 */
public final class OptionsSession {

    private OptionsSession() {
    }

    /** Runs the main looper while the netty threads answer. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Idles until the view holds the text, for at most 10 s; returns whether it did. */
    public static boolean waitForText(View root, String text) throws InterruptedException {
        return waitFor(() -> texts(root).contains(text));
    }

    /** Idles until the condition holds, for at most 10 s; returns whether it did. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (condition.getAsBoolean()) return true;
            idle(100);
        }
        return false;
    }

    /**
     * Splash, its risk notice agreed to (it shows once per install), the quote login: the main screen.
     * The tests share one class loader, while the app's event bus, singletons and timers expect one start per
     * process: what earlier tests left there (the bus's observers, which the application adds on each test's
     * start and would each answer a connection with a new handshake; logins and their reconnect timers) is
     * undone first, and the application's observers are added once.
     */
    public static QLMainActivity mainScreen() throws Exception {
        Field bus = LiveEventBusCore.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((Map<?, ?>) bus.get(LiveEventBusCore.get())).clear();
        LiveEventBusUtils.initStickyEvents(QlMobileApp.getInstance().getContext());
        QlMobileApp.getInstance().isTradeLogin = false;
        QlMobileApp.getInstance().isGpLogin = false;
        ReLoginForQq.getInstance().stop();
        ReconnectQqNetty.getInstance().stopTimer();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(500);
        Dialog notice = ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) {
            View root = notice.getWindow().getDecorView();
            for (View v : all(root)) {
                if (v instanceof CheckBox && v.isShown()) ((CheckBox) v).setChecked(true);
            }
            ShadowLooper.idleMainLooper();
            Button last = null;
            for (View v : all(root)) {
                if (v instanceof Button && !(v instanceof CheckBox) && v.isShown() && v.isEnabled()) last = (Button) v;
            }
            tap(last);
        }
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            idle(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("the quote login leads on", next);
        QLMainActivity main = Robolectric.buildActivity(QLMainActivity.class, next).setup().get();
        idle(500);
        return main;
    }

    /**
     * Taps the 交易 tab: the unified login (QLLoginForAllActivity) the main screen starts, on its options login, the
     * broker's login fragment that the config's QSID chooses.
     */
    public static Activity openLogin(QLMainActivity main) throws Exception {
        RadioGroup tabs = main.findViewById(com.sellalia.R.id.rl_btm);
        tap(tabs.getChildAt(3));
        idle(200);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(QLLoginForAllActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(QLLoginForAllActivity.class, intent).setup().get();
        idle(300);
        return screen;
    }

    /** Fills account, password and the auth code the screen drew, taps login and waits for it to finish or say why not. */
    public static void submit(Activity login, String account, String password) throws Exception {
        shadowOf(login.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        ((EditText) login.findViewById(com.sellalia.options.R.id.et_user)).setText(account);
        ((EditText) login.findViewById(com.sellalia.options.R.id.et_pwd)).setText(password);
        EditText code = login.findViewById(com.sellalia.options.R.id.et_authCode);
        if (code != null && code.isShown()) code.setText(login instanceof QLLoginForAllActivity
                ? (String) field(((QLLoginForAllActivity) login).getSupportFragmentManager().findFragmentById(com.sellalia.options.R.id.frameLayout), "authCode")
                : (String) field(login, "authCodeValue"));
        tap(login.findViewById(com.sellalia.options.R.id.btn_login_trade));
        for (int i = 0; i < 100 && !login.isFinishing() && !(ShadowDialog.getLatestDialog() instanceof DialogUtils && ShadowDialog.getLatestDialog().isShowing()); i++) {
            idle(100);
        }
    }

    /** Idles until a message dialog shows, for at most 10 s: its texts. */
    public static List<String> awaitMessage() throws InterruptedException {
        for (int i = 0; i < 100 && message().isEmpty(); i++) idle(100);
        return message();
    }

    /** The texts of the message dialog showing now. */
    public static List<String> message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof DialogUtils && dialog.isShowing() ? texts(dialog.getWindow().getDecorView()) : new ArrayList<>();
    }

    /** From the start to the trade tab with the options account logged in: the main screen. */
    public static QLMainActivity loggedIn(String account, String password) throws Exception {
        QLMainActivity main = mainScreen();
        finishLogin(main, openLogin(main), account, password);
        return main;
    }

    /** Logs in on the login screen openLogin gave: it closes and the main screen shows the trade tab. */
    public static void finishLogin(QLMainActivity main, Activity login, String account, String password) throws Exception {
        submit(login, account, password);
        assertTrue("the login screen closes " + message(), login.isFinishing() && QlMobileApp.getInstance().isTradeLogin);
        idle(1500);
        session = main;
    }

    private static QLMainActivity session;

    /** Taps one of the trade tab's entries (下单, 撤单, 持仓, 查询 ...): the screen it starts. */
    public static Activity open(QLMainActivity main, int entry) throws Exception {
        tap(main.findViewById(entry));
        Activity screen = over(main, shadowOf(main).getNextStartedActivity());
        idle(1000);
        return screen;
    }

    private static final java.util.Map<Activity, Activity> under = new java.util.HashMap<>();

    /**
     * The screen the intent starts over the one that started it, which is paused as Android pauses it: its refresh
     * timers stop and let go of the trade connection's handler, which otherwise takes the replies the screen on top waits for.
     */
    public static Activity over(Activity from, Intent intent) throws Exception {
        if (((androidx.lifecycle.LifecycleOwner) from).getLifecycle().getCurrentState() == androidx.lifecycle.Lifecycle.State.RESUMED) {
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(from);
        }
        Activity screen = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        under.put(screen, from);
        return screen;
    }

    /** Closes a screen as its 返回 does: finished, paused, stopped and destroyed; the screen under it is resumed. */
    public static void close(Activity screen) {
        android.app.Instrumentation system = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        screen.finish();
        system.callActivityOnPause(screen);
        Activity from = under.remove(screen);
        if (from != null) system.callActivityOnResume(from);
        system.callActivityOnStop(screen);
        system.callActivityOnDestroy(screen);
    }

    /** Taps row position of the list listId on the screen: the screen it starts. */
    public static Activity openRow(Activity screen, int listId, int position) throws Exception {
        tapRow(screen.findViewById(listId), position);
        Activity next = over(screen, shadowOf(screen).getNextStartedActivity());
        idle(500);
        return next;
    }

    /**
     * On the order page: places an order with the button, at the price typed on the keypad, and confirms it; the reply.
     * The page refills its form (price, hands) from the contract's position when the positions reply comes, which may
     * be after the typing: when the confirm dialog does not show what was typed, it is closed and the order typed
     * again, as a user would.
     */
    public static List<String> placeOrder(Activity order, int button, String price, int hands) throws InterruptedException {
        for (int tries = 1; ; tries++) {
            ((TextView) order.findViewById(com.sellalia.options.R.id.tv_price)).setText(price);
            ((EditText) order.findViewById(com.sellalia.options.R.id.et_hand)).setText(String.valueOf(hands));
            tap(order.findViewById(button));
            idle(300);
            Dialog shown = ShadowDialog.getLatestDialog();
            List<String> lines = shown == null ? new ArrayList<>() : texts(shown.getWindow().getDecorView());
            if (tries == 3 || lines.contains("委托数量：" + hands) && (lines.contains("委托价格：" + price) || lines.contains("价格类型：" + price))) break;
            if (shown != null) shown.dismiss();
            idle(1000); // the order buttons take one tap a second
        }
        confirm();
        List<String> reply = awaitMessage();
        ShadowDialog.getLatestDialog().dismiss();
        idle(1000);
        return reply;
    }

    /** On the order page: types the contract's code, picks it from the list and waits for its quote. */
    public static void chooseContract(Activity order, String code) throws InterruptedException {
        EditText contract = order.findViewById(com.sellalia.options.R.id.tv_contract);
        long t = SystemClock.uptimeMillis();
        contract.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        contract.setText(code.substring(0, 1));
        contract.setText(code);
        idle(1000);
        tapRow(order.findViewById(com.sellalia.options.R.id.lv_code), 0);
        View root = order.getWindow().getDecorView();
        waitFor(() -> texts(root).stream().anyMatch(s -> s.startsWith("买开:") && !s.equals("买开:0")));
    }

    /** Presses 确定 on the order confirm dialog showing now. */
    public static void confirm() {
        View button = ShadowDialog.getLatestDialog().findViewById(com.sellalia.R.id.btn_order_confirm);
        assertNotNull("an order confirm dialog shows, not " + texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()), button);
        tap(button);
    }

    /**
     * Logs the account out with the trade tab's 退出 button (the 交易 tab tapped first), before the test stops the servers: a login left
     * standing would reconnect and log in again on the next test's server, under the same app singleton.
     */
    public static void end() throws InterruptedException {
        if (session != null && QlMobileApp.getInstance().isTradeLogin) {
            tap(((RadioGroup) session.findViewById(com.sellalia.R.id.rl_btm)).getChildAt(3));
            idle(200);
            tap(session.findViewById(com.sellalia.options.R.id.btn_unLogin));
            idle(200);
        }
        session = null;
    }

    public static Object field(Object owner, String name) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the last shown view under root whose text is the given one, as a user tapping it. */
    public static void press(View root, String text) {
        View hit = null;
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) hit = v;
        }
        assertNotNull("a shown \"" + text + "\"", hit);
        tap(hit);
    }

    /**
     * Taps the key labelled so on the keyboard the view draws as a finger would: a touch down and up at the middle
     * of the key's rectangle (from the keyboard's own keys), which must lie inside the shown view.
     */
    public static void tapKey(KeyboardView view, String label) {
        Keyboard.Key key = null;
        for (Keyboard.Key k : reach(view).getKeyboard().getKeys()) {
            if (k.label != null && label.contentEquals(k.label)) key = k;
        }
        assertNotNull("a key \"" + label + "\"", key);
        int x = view.getPaddingLeft() + key.x + key.width / 2;
        int y = view.getPaddingTop() + key.y + key.height / 2;
        Rect sight = new Rect();
        assertTrue("key \"" + label + "\" is shown with a size", key.width > 0 && key.height > 0 && view.getLocalVisibleRect(sight) && sight.contains(x, y));
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Taps the view as a finger would: its scroll views bring it into sight, and the test fails unless it is then
     * shown inside the window with a non-zero size.
     */
    public static void tap(View view) {
        reach(view).performClick();
    }

    /** Touches the view as a finger would (down and up at its centre, from its window's root), for views that take touches, not clicks (a wheel's rows): it must be in sight. */
    public static void touch(View view) {
        int[] at = new int[2];
        reach(view).getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            long t = SystemClock.uptimeMillis();
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps row position of the list as a finger would: the list scrolls to it, and the row must be in sight. */
    public static void tapRow(AbsListView list, int position) {
        reach(list).setSelection(position);
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " of " + name(list) + " is laid out", row);
        reach(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** Brings the view into sight (its scroll views scroll to it) and fails unless it is shown inside the window with a size. */
    public static <T extends View> T reach(T view) {
        assertNotNull("the view to tap", view);
        ShadowLooper.idleMainLooper();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        ShadowLooper.idleMainLooper();
        Rect sight = new Rect();
        assertTrue(name(view) + " is shown inside the window with a size (" + view.getWidth() + "x" + view.getHeight() + ")",
                view.isShown() && view.getGlobalVisibleRect(sight) && sight.width() > 0 && sight.height() > 0);
        return view;
    }

    private static String name(View view) {
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        try {
            return view.getResources().getResourceEntryName(view.getId()) + text;
        } catch (RuntimeException e) {
            return view.getClass().getSimpleName() + text;
        }
    }

    /** The shown texts under root. */
    public static List<String> texts(View root) {
        List<String> list = new ArrayList<>();
        for (View v : all(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) list.add(((TextView) v).getText().toString());
        }
        return list;
    }

    public static List<View> all(View v) {
        List<View> list = new ArrayList<>();
        list.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) list.addAll(all(((ViewGroup) v).getChildAt(i)));
        }
        return list;
    }
}
