/*
 * Cordova plugin that turns JavaScript action names into native app behavior. execute compares the
 * action with a fixed list of names: most matches post a CordovaSwitchEvent on the default
 * EventBus with an integer code, some also passing the raw args array. Only getSkin and
 * getUserInfo answer through callbackContext, synchronously. Each recognized name returns true and
 * anything else returns false, so Cordova treats it as not handled.
 */
package org.apache.cordova.myplugin;

import android.text.TextUtils;

import cn.seldato.skin.manager.loader.SkinManager;

import com.sellalia.common.bean.BrokersInfo;
import com.sellalia.event.CordovaSwitchEvent;
import com.sellalia.router.ARouterUtils;
import com.sellalia.utils.L;
import com.sellalia.utils.MyOptional;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPlugin extends CordovaPlugin {
    private static final String ANDROID_PLATFORM = "Android";
    private static final String AMAZON_PLATFORM = "amazon-fireos";
    private static final String AMAZON_DEVICE = "Amazon";
    public static String uuid;
    public static String platform;
    private String searchKey;
    public static final String TAG = "MyPlugin";

    @Override
    public void initialize(final CordovaInterface cordova,
                           CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    public void contract(){
        L.d("数据","mm");
    }
    /**
     * Runs on each JavaScript call to this plugin and handles only the first name that matches, so
     * each action yields at most one event or one reply.
     */
    @Override
    public boolean execute(
            final String action,
            final JSONArray args,
            final CallbackContext callbackContext)
            throws JSONException {
        // Logs the full args on every call, including actions that later return false.
        L.i(TAG, "action:" + action + " args:" + args.toString() + callbackContext.toString());
        // Both string comparisons tolerate a null action, which matches nothing and falls through
        // to return false.
        if ("goSelfHq".equals(action)) {
            EventBus.getDefault().post(new CordovaSwitchEvent(0));
        } else if (TextUtils.equals(action, "goHq")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(1));
        } else if (TextUtils.equals(action, "goBK")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(2));
        } else if (TextUtils.equals(action, "goZJJL")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(3));
        } else if (TextUtils.equals(action, "goHK")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(4));
        } else if (TextUtils.equals(action, "goGZQH")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(5));
        } else if (TextUtils.equals(action, "goQQZS")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(6));
        } else if (TextUtils.equals(action, "goNews")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(7));
        } else if (TextUtils.equals(action, "goUS")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(8));
        } else if (TextUtils.equals(action, "goQSLogin")) {
            // From here, events that carry args pass the JSONArray as received, leaving its
            // contents to whoever handles the event.
            EventBus.getDefault().post(new CordovaSwitchEvent(35, args));
        } else if (TextUtils.equals(action, "goMine")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(17, args));
        } else if (TextUtils.equals(action, "goDetails")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(10, args));
        } else if (TextUtils.equals(action, "goLHBDetails")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(34, args));
        } else if (TextUtils.equals(action, "logout")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(14));
        } else if (TextUtils.equals(action, "getSkin")) {
            // Replies with white when the default skin is active and black for any other skin.
            callbackContext.success(SkinManager.getInstance().isDefaultSkin() ? "white" : "black");
        } else if (TextUtils.equals(action, "getUserInfo")) {
            // Builds a reply object with keys u, p and n, where n is always an empty string.
            JSONObject object = new JSONObject();
            //用户信息
            AtomicReference username = new AtomicReference<>("");
            AtomicReference password = new AtomicReference<>("");
            // Credentials are read only when the broker check passes and the service lookup
            // returns non-null; in every other case both holders keep their initial empty strings.
            if (BrokersInfo.BrokersUtil.isZhhtBrokers()) {
                // CredentialConsumer fills the two holders in place, so they must exist before
                // this call and be read after it.
                MyOptional.ofNullable(ARouterUtils.getQqZhhtService()).ifPresent(new CredentialConsumer(username, password));
            }
            // The AtomicReference holders themselves are put under u and p, not the strings taken
            // out of them.
            object.put("u", username);
            object.put("p", password);
            object.put("n", "");
            callbackContext.success(object);
        } else if (TextUtils.equals(action,"goThirdLogin")){
            EventBus.getDefault().post(new CordovaSwitchEvent(13, args));
        }else if (TextUtils.equals(action, "quitView") || TextUtils.equals(action, "quitPopView")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(11));
        } else if (TextUtils.equals(action, "goUrl")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(12, args));
        } else if (TextUtils.equals(action, "goUrlNewWindow")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(16, args));
        } else if (TextUtils.equals(action, "goWarning")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(23, args));
        } else if (TextUtils.equals(action, "setMCAEvent")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(30, args));
        } else if (TextUtils.equals(action, "goUrljsBridge")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(31, args));
        } else if (TextUtils.equals(action, "goExterBrowser")) { // 用第三方浏览器打开
            EventBus.getDefault().post(new CordovaSwitchEvent(44, args));
        } else if (TextUtils.equals(action, "goSearch")) { // 搜索
            EventBus.getDefault().post(new CordovaSwitchEvent(15));
        } else if (TextUtils.equals(action, "goShare")) { // 分享消息
            EventBus.getDefault().post(new CordovaSwitchEvent(25, args));
        } else if (TextUtils.equals(action, "goSYSSET")) {  //系统设置
            EventBus.getDefault().post(new CordovaSwitchEvent(18, args));
        } else if (TextUtils.equals(action, "goGeneral")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(40, args));
        } else if (TextUtils.equals(action, "goUrlPushNewWindow")) {
            EventBus.getDefault().post(new CordovaSwitchEvent(41, args));
        } else if (TextUtils.equals(action, "contract")) { //查询合约：不做处理
        } else if (TextUtils.equals(action, "fastTrade")) {//快速交易
            EventBus.getDefault().post(new CordovaSwitchEvent(42, args));
        } else if (TextUtils.equals(action, "goKcb")) {//科创板
            EventBus.getDefault().post(new CordovaSwitchEvent(43, args));
        } else if (TextUtils.equals(action, "statistics")) {//统计
            EventBus.getDefault().post(new CordovaSwitchEvent(45, args));
        } else if (TextUtils.equals(action, "emitScrollY")) {//滚动高度
            EventBus.getDefault().post(new CordovaSwitchEvent(46, args));
        } else {
            // Unknown actions get no event and no callback.
            return false;
        }
        // Returned for every recognized action, even those that never call callbackContext.
        return true;
    }
}
