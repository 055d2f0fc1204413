/*
 * Drives a two-step fetch over the type-2 connection: refresh sends a command-65 request for a
 * hash, and a command-66 download from offset 0 starts only when that hash is non-empty and
 * differs from the one stored under cyb_fund_sha1. Command-66 replies carry either a KcbCybResp,
 * stamped with the new hash and given to the view, or a ReLoadBean that makes the presenter
 * request again from a given offset. Types -101 and 102 on command 65, and -101 on command 66,
 * give the view an empty KcbCybResp.
 */
package com.sellalia.common.hq.presenter;

import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.basenew.BasePresenterNew;
import com.sellalia.common.bean.ReLoadBean;
import com.sellalia.common.bean.Sha1Bean;
import com.sellalia.common.hq.viewipl.ICYBRespView;
import com.sellalia.common.kcbcyb.KcbCybResp;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.utils.L;
import com.sellalia.utils.SPUtils;

/**
 * 04  65  66包获取
 *
 */
public class HqCybPresenter extends BasePresenterNew<ICYBRespView<KcbCybResp>> {
    private static final String tag7 = HqCybPresenter.class.getSimpleName();
    private final IOptHqNetty netty;
    /**
     * Written only when a new hash triggers a download and copied into every KcbCybResp from
     * command 66; null until then.
     */
    private String cybSha1;

    public HqCybPresenter(ICYBRespView baseView, Lifecycle lifecycle) {
        super(lifecycle);
        netty = NettyManager.getInstance().getHqNetByType(2);
        setView(baseView);
    }

    private void requestFromOffset(int offset) {
        HqNetProcess.requestPacket66(netty, offset);
    }

    private void requestData() {
        HqNetProcess.requestCode65(netty);
    }

    @Override
    public void onHqEvent(int type, int marketCode, int cmdString, int cmdBackString, Object object, LiveEventBusInfo eventInfo) {
        L.i(tag7, "onEvent--->type:行情--->[" + type + "," + cmdString + "]");
        if (marketCode == 4 && cmdString == 65) {
            switch (type) {
                case 100:  //通知Success类型事件
                    if (object instanceof Sha1Bean) {
                        Sha1Bean bean = (Sha1Bean) object;
                        String sha1 = SPUtils.getInstance(QlMobileApp.getInstance().getContext()).getString("cyb_fund_sha1");
                        if (!TextUtils.isEmpty(bean.sha1)) {
                            // A download starts only when the reply hash differs from the stored
                            // one; stored X and reply X skips command 66, while stored X and reply
                            // Y requests offset 0.
                            if (!TextUtils.equals(sha1, bean.sha1)) {
                                cybSha1 = bean.sha1;
                                requestFromOffset(0);
                            }
                        }
                        // onFailure receives preSha1 whether or not a download was started.
                        if (getView() != null) {
                            getView().onFailure(bean.preSha1);
                        }
                    }
                    break;
                case -101:
                case 102:
                    String error = (String) object;
                    L.e(tag7, "[04,65] Response err:" + error);
                    if (getView() != null) {
                        getView().onResult(new KcbCybResp());
                    }
                    break;
            }
        } else if (marketCode == 4 && cmdString == 66) {
            switch (type) {
                case 100:  //通知Success类型事件
                case 101:
                    if (object instanceof KcbCybResp && getView() != null) {
                        KcbCybResp dataKcb = (KcbCybResp) object;
                        dataKcb.sha1 = cybSha1;
                        getView().onResult(dataKcb);
                    } else if (object instanceof ReLoadBean) {
                        ReLoadBean reLoadBean = (ReLoadBean) object;
                        requestFromOffset(reLoadBean.offset);
                    }
                    break;
                case -101:
                    if (getView() != null) {
                        getView().onResult(new KcbCybResp());
                    }
                    break;
            }
        }
    }

    public void refresh() {
        requestData();
    }

}
