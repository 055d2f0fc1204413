/*
 * Declares the one operation of sending an Hq105Bean request.
 */
package com.sellalia.manager;

import com.sellalia.common.bean.Hq105Bean;

public interface RequestHelper {

    void sendRequest(Hq105Bean bean);

}
