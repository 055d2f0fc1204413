/*
 * Builds MDBF request bodies with MakeMdbfPackage and passes them, framed by
 * CMobileProt.makeFrame, to an IOptHqNetty. Each public send method builds its MDBF and then calls
 * sendPacket with a fixed function and sub-function pair. sendPacket reserves a 16-byte header
 * area, serializes the body after it, frames the whole array and hands it to the channel's receive
 * method. receiveData frames only an all-zero 16-byte header.
 */
package com.sellalia.common.net;

import com.sellalia.common.bean.HqLoginInfo;
import com.sellalia.common.bean.InformationInfo;
import com.sellalia.common.bean.LoginInfo;
import com.sellalia.common.net.netty.hq.IOptHqNetty;
import com.sellalia.news.NewsTitleBean;
import com.sellalia.utils.L;

/**
 * 全局的网络请求工具类
 */
public class GlobalNetProcess {

    private static final String TAG = "GlobalNetProcess";
    /**
     * Always returns 0, whether or not sendPacket passed anything on.
     */
    public static int sendHqLogin(IOptHqNetty opt, HqLoginInfo info) {
        MDBF mdbfReq = MakeMdbfPackage.buildHqLoginRequest(info);
        sendPacket(opt, mdbfReq, 144, 7);
        return 0;
    }

    public static int receiveData(IOptHqNetty opt) {
        if (opt == null) {
            return 0;
        }
        // Only the first packLen bytes, a 16-byte header built with every argument zero, are
        // handed on, and the channel's return value is passed back as is.
        int bufLen = 9000;
        byte[] buf = new byte[bufLen];
        int packLen = CMobileProt.makeFrame((byte) 0, (byte) 0, (byte) 0, 0, 0, buf, 0, 16, (byte) 0);
        return opt.receive(buf, 0, packLen);
    }

    /**
     * 发送登录数据包
     *
     * @param opt   HqNetty
     * @param login LoginInfo
     * @return int
     */
    public static int sendLogin(IOptHqNetty opt, LoginInfo login) {
        MDBF mdbfReq = MakeMdbfPackage.buildLoginRequest(login);
        sendPacket(opt, mdbfReq,
                144, 6);
        return 0;
    }

    public static void sendCode(IOptHqNetty hqNetty, int codeFlag) {
        MDBF mdbfReq = MakeMdbfPackage.buildFlagRequest(codeFlag);
        sendPacket(hqNetty, mdbfReq,
                145, 110);
        return;
    }

    public static void sendEmptyRequest(IOptHqNetty hqNetty) {
        // A fresh MDBF has no rows, so serialize writes just 7 zero header bytes and the framed
        // length starts from 16 + 7 = 23.
        MDBF mdbfReq = new MDBF();
        sendPacket(hqNetty, mdbfReq,
                145, 116);
    }

    public static void sendStringInt(IOptHqNetty hqNetty, String code, int codeFlag) {
        MDBF mdbfReq = MakeMdbfPackage.buildStringIntRequest(code, codeFlag);
        sendPacket(hqNetty, mdbfReq,
                145, 111);
    }

    public static void sendNewsTitle(IOptHqNetty hqNetty, NewsTitleBean newsBean ) {
        MDBF mdbfReq = MakeMdbfPackage.buildNewsTitleRequest(newsBean);
        sendPacket(hqNetty, mdbfReq,
                145, 81);
    }

    public static void sendString(IOptHqNetty hqNetty, String msg) {
        MDBF mdbfReq = MakeMdbfPackage.buildStringRequest(msg);
        sendPacket(hqNetty, mdbfReq,
                145, 82);
    }

    /**
     * 发送mdbf数据包
     */
    private static void sendPacket(IOptHqNetty hqNetty, MDBF mdbf, int mFunc, int mSubFunc) {

        // This is logged before the null check, so the start line appears even when nothing is
        // sent.
        L.i(TAG, "开始请求--->[" + mFunc + "," + mSubFunc + "]");

        if (hqNetty == null) {
            return;
        }

        // 前16字节留给包头
        byte[] reqStream = new byte[1024];
        // The body gets at most 1008 bytes after the reserved header, and serialize keeps only the
        // rows that fit; for example, two fields with 20-byte rows allow (1008 - 7 - 8) / 20 = 49
        // rows.
        int len = mdbf.writeTo(reqStream, 16,
                reqStream.length - 16);
        // makeFrame runs only when serialization succeeded and covers the first 16 + len bytes;
        // its result becomes the length sent, and a negative value from either step stops here.
        len = (len < 0) ? len : CMobileProt.makeFrame(mFunc, mSubFunc, 0, 0, 0, reqStream, 0, 16 + len, 1);
        if (len < 0) {
            L.i(TAG, "请求打包失败--->[" + mFunc + "," + mSubFunc + "]");
            return;
        }

        hqNetty.receive(reqStream, 0, len);

    }

    public static void sendInt(IOptHqNetty hqNetty, int num) {
        MDBF mdbfReq = MakeMdbfPackage.buildIntRequest(num);
        sendPacket(hqNetty, mdbfReq,
                145, 114);
    }

    public static void sendInformation(IOptHqNetty opt, InformationInfo infoinfo) {
        MDBF mdbfReq = MakeMdbfPackage.buildInformationRequest(infoinfo);
        sendPacket(opt,mdbfReq,145, 115);
    }
}
