/*
 * Sends each Hq105Bean through HqNetProcess.requestHq105 on the connection that NettyManager
 * returns for type 2. The constructor only touches the application singleton.
 */
package com.sellalia.manager;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.bean.Hq105Bean;
import com.sellalia.common.net.HqNetProcess;
import com.sellalia.common.net.netty.NettyManager;

public class RequestHelperImpl implements RequestHelper {


    public RequestHelperImpl() {
        QlMobileApp.getInstance();
    }

    @Override
    public void sendRequest(Hq105Bean bean) {
        HqNetProcess.requestHq105(NettyManager.getInstance().getHqNetByType(2), bean);
    }
}
