package com.sellalia.common.net;

/**
 * 请求号：写入帧头，应答原样带回
 */
public final class NetRequestCode {
    public static int mRequestCode = 0;

    private NetRequestCode() {
    }

    public static synchronized int getRequestCode() {
        return mRequestCode;
    }

    /**
     * 取下一个请求号，16位内循环
     */
    public static synchronized int nextRequestCode() {
        mRequestCode = (mRequestCode + 1) & 0xFFFF;
        return mRequestCode;
    }
}
