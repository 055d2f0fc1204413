/*
 * Fetches one set of 145/16 records for each entry of the app's menu list, one request at a time
 * from the last entry to the first, and saves what it gathers. start() registers with EventBus and
 * sends the first request. onEvent turns each matching reply into a message on the handler, which
 * counts it, keeps at most one record from it through handleQuanXiList, and asks for the next
 * entry. quanXiInfos and pendingCount are shared across that chain; once every entry has been
 * answered or skipped, the list goes to SqliteOperation and the instance unregisters.
 */
package com.sellalia.common.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.seldato.skin.manager.util.StringUtils;

import com.google.gson.Gson;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.bean.QuanXiBean;
import com.sellalia.common.bean.QuanXiInfo;
import com.sellalia.common.bean.QuanXiList;
import com.sellalia.common.bean.TMenu;
import com.sellalia.common.bean.TypeTmenu;
import com.sellalia.common.constant.SqliteOperation;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.utils.DateUtils;
import com.sellalia.utils.L;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RequestHq16Infor {

    /**
     * Created lazily by getInstance and then reused, so the Context of the first call is the one
     * later used for saving.
     */
    private static RequestHq16Infor instance;
    private Context context;
    private String tag = RequestHq16Infor.class.getSimpleName();
    private int requestPageId = -3;
    private final QlMobileApp app;
    /**
     * Records gathered during one run; start() clears it and it is handed to SqliteOperation when
     * pendingCount reaches 0.
     */
    List<QuanXiInfo> quanXiInfos = new ArrayList<>();
    /**
     * Stays -1 until start() runs. start() sets it to the menu size, each reply or skipped entry
     * lowers it by one, and at 0 the list is saved.
     */
    private int pendingCount = -1;

    private RequestHq16Infor(Context context) {
        this.context = context;
        app = QlMobileApp.getInstance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ResponseEvent event) {
        event.getType();
        int result = event.getResult();
        int arg1 = event.getArg1();
        int arg2 = event.getArg2();
        // Only 145/16 passes. The event carries the main type in arg1 and the child type in arg2;
        // the handler reads them the other way round, as the decoder's handler message has them.
        // The event is re-posted to the handler, so it is processed from the main looper queue.
        if (arg1 != 145 || arg2 != 16) {
            return;
        }
        Message message = new Message();
        message.arg1 = arg2;
        message.arg2 = arg1;
        message.obj = event.getObj();
        message.what = result;
        handler.sendMessage(message);
    }

    private void release() {
        unregisterEventBus();
    }

    private void registerEventBus() {
        try {
            //注册广播
            if (!EventBus.getDefault().isRegistered(this)) {
                L.i(tag, tag + ">>>EventBus注册");
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    private void unregisterEventBus() {
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                L.i(tag, tag + ">>>EventBus注销");
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            L.e(e.getMessage());
        }
    }

    public static RequestHq16Infor getInstance(Context mContext) {
        if (instance == null) {
            instance = new RequestHq16Infor(mContext);
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            L.i(tag, "what:" + msg.what + " arg1:" + msg.arg1);
            switch (msg.what) {
                case 100:
                // Case 100 falls into default, so every what except 1000 takes this path, error
                // results included.
                default:
                    if (msg.arg1 != 16 || msg.arg2 != 145)
                        return;
                    // Every reply counts, whatever its result, even a null one or one with a
                    // foreign pageId, so the chain of requests always advances.
                    pendingCount--;
                    // Only a result of 100 whose payload is a QuanXiList yields data; anything
                    // else leaves quanXiList null and only advances the count.
                    QuanXiList quanXiList = msg.what == 100 && msg.obj instanceof QuanXiList ? (QuanXiList) msg.obj : null;
                    if (quanXiList != null && quanXiList.pageId == requestPageId) {
                        handleQuanXiList(quanXiList);
                    }
                    //倒序逐个请求下一个代码的权息数据
                    int index = pendingCount - 1;
                    // With three menu entries, start() sets the count to 3 and asks for index 2.
                    // The first two replies lower it to 2 and 1 and ask for indices 1 and 0, and
                    // the third reaches 0 and saves the list.
                    if (index > -1) {
                        requestMenu(app.mTMenu.menuList.get(index));
                    }
                    //全部返回后保存
                    if (pendingCount == 0) {
                        SqliteOperation.getInstance(context).setQuanXiList(quanXiInfos);
                        // From here on, 145/16 events no longer reach this instance until start()
                        // registers it again.
                        release();
                    }
                    break;
                case 1000:
                    release();
                    break;
            }
        }
    };

    public void start() {
        // Registration comes before the first request so that its reply is not missed. With a null
        // or empty menu list the instance stays registered and nothing is sent.
        registerEventBus();
        if (app.mTMenu != null && app.mTMenu.menuList != null && app.mTMenu.menuList.size() > 0) {
            quanXiInfos.clear();
            pendingCount = app.mTMenu.menuList.size();
            requestMenu(app.mTMenu.menuList.get(pendingCount - 1));
        }
    }

    /**
     * Queues a what=100 message with a null payload, so a missing entry or network object counts
     * as an answered reply. The next request is then sent from a later pass of the looper rather
     * than nested inside requestMenu.
     */
    private void skipMenu() {
        Message message = new Message();
        message.arg1 = 16;
        message.arg2 = 145;
        message.what = 100;
        handler.sendMessage(message);
    }

    private void requestMenu(TypeTmenu typeTmenu) {
        if (typeTmenu == null) {
            skipMenu();
            return;
        }
        try {
            QuanXiBean quanXiBean = new QuanXiBean();
            quanXiBean.code = typeTmenu.code;
            quanXiBean.market = typeTmenu.market;
            quanXiBean.type = 1;
            quanXiBean.isReturnLastDate = 1;
            if (app != null) {
                if (app.mHqNet != null) {
                    HqNetProcess.requestQuanXiPage(app.mHqNet, quanXiBean, requestPageId);
                } else {
                    skipMenu();
                }
            }
        } catch (Exception e) {
            // An exception here is only logged, and no message is posted for this entry.
            L.e(e.getMessage());
        }
    }

    private void handleQuanXiList(QuanXiList quanXiList) {
        // Parsed again on every reply from the menu JSON that RequestTmenuInfor caches under
        // txbj_menu, and used only to look up display names.
        TMenu menu = new Gson().fromJson(app.spUtils.getString("txbj_menu"), TMenu.class);
        L.i(tag, "145,16");
        if (quanXiList == null || quanXiList.qxDetails == null || quanXiList.qxDetails.size() <= 0)
            return;
        // Scans from the last detail backwards and keeps the first one it accepts, so each reply
        // adds at most one record.
        for (int i = quanXiList.qxDetails.size() - 1; i >= 0; i--) {
            QuanXiInfo quanXiInfo = quanXiList.qxDetails.get(i);
            if (quanXiInfo == null)
                continue;
            // A detail whose five numeric fields are all 0 is passed over. A non-zero one dated
            // before today is passed over as well, and the scan goes on.
            if (!(quanXiInfo.sgNume == 0 && quanXiInfo.pgNume == 0 && quanXiInfo.pgPrice == 0 && quanXiInfo.bonus == 0 && quanXiInfo.zzNume == 0)) {
                int curData = Integer.parseInt(DateUtils.getCurDate());
                if (quanXiInfo.data < curData)
                    continue;
                if (menu != null && menu.menuList != null && menu.menuList.size() > 0) {
                    for (TypeTmenu tmenu : menu.menuList) {
                        // Codes are compared after trimming; if several menu entries match, the
                        // last match sets the name.
                        if (!StringUtils.isEmpty(tmenu.code) && !StringUtils.isEmpty(quanXiInfo.zqdm) && tmenu.code.trim().equals(quanXiInfo.zqdm.trim())) {
                            quanXiInfo.zqmc = tmenu.name;
                        }
                    }
                }
                quanXiInfos.add(quanXiInfo);
                return;
            }
        }
    }
}
