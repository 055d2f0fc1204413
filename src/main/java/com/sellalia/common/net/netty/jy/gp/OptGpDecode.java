/*
 * Decodes trade-channel frames by dispatching on each frame's main type (pageCount) and sub type
 * (pageIndex). Frames flagged by checkFlag go to the inherited decodeSegment. Most recognised
 * replies are parsed into an MDBF or MDBFNew record set, moved to its first record and handed to
 * postResponse along with the frame head. Some replies also change shared state: the login random
 * string rebuilds the inherited cryptKey, and the account reply fills app.gpAccountInfo and sets
 * app.isgpReconnect. The trade config file is rebuilt across packets in bs_loadConfigFile and then
 * saved.
 */
package com.sellalia.common.net.netty.jy.gp;

import com.sellalia.common.bean.MustNumBean;
import com.sellalia.common.net.Bin_Stream_Head;
import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.netty.jy.BaseOptTradeDecode;
import com.sellalia.utils.L;

import java.io.ByteArrayOutputStream;

public final class OptGpDecode extends BaseOptTradeDecode {

    /**
     * Collects the config file's packets from the one with seqNo 0 up to the last one. It is
     * replaced at each seqNo 0, so every new transfer starts empty.
     */
    private ByteArrayOutputStream bs_loadConfigFile;

    public OptGpDecode(int netType, String stickyKey) {
        super(netType, stickyKey);
    }

    @Override
    public void handleBinStream(Bin_Stream_Head h, byte[] stream, int streamlen, int tick) {

    }

    @Override
    public void handleFrame(MC_FrameHead head, byte[] buffer, int bodylen) {
        // Frames with checkFlag 1 skip the type tables below and go to the inherited
        // decodeSegment.
        if (head.checkFlag == 1) {
            L.e("head.Unused");
            decodeSegment(buffer, bodylen, head);
        } else {
            // There is no default branch here, so a main type not listed in this switch gives no
            // response.
            switch (head.pageCount) {
                case 146://登录主类型
                    switch (head.pageIndex) {
                        case 0://登录随机数
                            handleLoginRand(buffer, bodylen, head);
                            break;
                        // The reconnect flag set on this branch makes OptTradeGpNettyNet.receive
                        // send every request through the base receive while the flag stays true.
                        case 1://帐号信息应答
                            /**
                             * 第一条记录存的是帐号相关信息
                             * 第二条记录存的是股东账号
                             */
                            app.isgpReconnect = true;
                            handleAccountInfo(buffer, bodylen, head);
                            break;
                        case 2://0x02:用户查询权限应答
                            handle146_2(buffer, bodylen, head);
                            break;

                        case 17://交易配置信息文件
                            handleTradeConfig(buffer, bodylen, head);
                            break;

                        case 10://股东组D
                            handleRelay(buffer, bodylen, head);
                            break;

                        case 26://判断是否需要强制更新
                            handleMustNum(buffer, bodylen, head);
                            break;
                        case 27:
                            handle146_27(buffer, bodylen, head);
                            break;
                        case 28:
                            handle146_28(buffer, bodylen, head);
                            break;

                        case 40:
                            handle146_40a(buffer, bodylen, head);
                            break;
                        case 41:
                            handle146_40b(buffer, bodylen, head);
                            break;
                        case 43:
                            handle146_40c(buffer, bodylen, head);
                            break;
                        case 44:
                            handle146_44(buffer, bodylen, head);
                            break;
                        // Sub types of 146 without their own handler are still parsed and posted
                        // through the inherited decodeMdbf.
                        default:
                            decodeMdbf(buffer, bodylen, head);
                            break;
                    }
                    break;

                // Example: a type 6, sub type 2 frame runs handle0602. It then falls into the type
                // 3 table (no match for 2) and the type 1 table (no match) and leaves at the break
                // after that table. A type 3, sub type 34 frame falls through to handle0122.
                case 6:
                    switch (head.pageIndex) {
                        case 2:
                            handle0602(buffer, bodylen, head);
                            break;
                    }
                    // 不 break，继续按 3 和 1 的子类型处理

                case 3://基本信息
                    switch (head.pageIndex) {
                        case 0:
                            handle0300(buffer, bodylen, head);
                            break;
                    }
                    // 不 break，继续按 1 的子类型处理

                case 1:
                    switch (head.pageIndex) {
                        case 34:
                            handle0122(buffer, bodylen, head);
                            break;
                        case 36:
                            handle0124(buffer, bodylen, head);
                            break;
                        case 37:
                            handle0125(buffer, bodylen, head);
                            break;
                        case 39:
                            handle0127(buffer, bodylen, head);
                            break;
                    }
                    break;

                case 150:// 150:全部退出
                    switch (head.pageIndex) {
                        case 121://退出登录应答
                            handle150_121(buffer, bodylen, head);
                            break;

                        case 122://退出
                            handle150_122(buffer, bodylen, head);
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * 获取交易配置信息文件
     */
    private void handleTradeConfig(byte[] buffer, int bodylen, MC_FrameHead head) {
        L.e("//获取交易配置信息文件:", "starthead.PackageNum==" + head.msgType + "head.PackageNo==" + head.seqNo);
        // msgType is treated as the packet count and seqNo as the zero-based packet number. A
        // one-packet file (msgType 1) skips the buffering and is saved from the frame buffer as it
        // is.
        if (head.msgType > 1) {
            if (head.seqNo == 0)
                bs_loadConfigFile = new ByteArrayOutputStream();
            // If no seqNo 0 packet has created the stream yet, the packet is not stored.
            if (bs_loadConfigFile != null)
                bs_loadConfigFile.write(buffer, 0, bodylen);
        }
        // This is true only on the last packet. Example with msgType 3: seqNo 0 creates the
        // stream, and seqNo 0, 1 and 2 each append bodylen bytes. At seqNo 2 (2 + 1 == 3) the
        // joined bytes are saved.
        if (head.seqNo + 1 == head.msgType) {
            if (head.msgType == 1) app.saveConfigFile("src/opbroker/assets/trade_server.ini", buffer);
            else if (bs_loadConfigFile != null)
                app.saveConfigFile("src/opbroker/assets/trade_server.ini", bs_loadConfigFile.toByteArray());
        }
    }

    /**
     * 转发器
     */
    private void handleRelay(byte[] buffer, int bodylen, MC_FrameHead head) {
        decodeMdbf(buffer, bodylen, head);
    }

    /**
     * 登录随机数
     */
    private void handleLoginRand(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF lndb = new MDBF();
        lndb.parseHeader(buffer, 0, bodylen);
        lndb.seekFirst();
        //需要记录服务器加解密信息
        String randstr= lndb.getString(21);
        L.i("randstr:" + randstr);
        // Builds the 16-byte key in the inherited cryptKey from the server's random string.
        CDataEncrypt.makeKey(randstr.getBytes(),randstr.length(),cryptKey, 16);
        // Writing index 16 needs cryptKey to hold at least 17 bytes.
        cryptKey[16]=0;
        // Field 20 is stored as the stock server version, but only when the shared address holder
        // exists.
        if (app.mConnectAddress!=null){
            app.mConnectAddress.gpserverVersion=lndb.getString(20);
        }
        postResponse(lndb, head);
    }

    /**
     * 帐号信息应答
     */
    private void handleAccountInfo(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF lnAccount = new MDBF();
        int offset = 0;
        // The value this first parse returns is kept as the offset where the stockholder block
        // starts. The parse from 0 below then positions lnAccount for reading.
        offset = lnAccount.parseHeader(buffer, offset, bodylen);

        lnAccount.parseHeader(buffer, 0, bodylen);
        lnAccount.seekFirst();
        app.gpAccountInfo.SetAccountInfo(lnAccount);

        printMdbf(lnAccount);

        MDBF lnStockHolder = new MDBF();
        // Parses the stockholder records starting at that offset, using the bytes left (bodylen -
        // offset).
        lnStockHolder.parseHeader(buffer, offset, bodylen - offset);

        app.gpAccountInfo.SetStockHolderInfo(lnStockHolder);

        printMdbf(lnAccount);

        postResponse(lnAccount, head);
    }

    /**
     * 0122:股东批量h帐号信息QDBF
     */
    private void handle0122(byte[] buffer, int bodylen, MC_FrameHead head) {
        // Replies of types 1, 3 and 6 use the MDBFNew format, read with loadFromBytes and
        // moveToFirst. Replies of types 146 and 150 use MDBF, read with parseHeader and seekFirst.
        MDBFNew mdbf = new MDBFNew();
        mdbf.loadFromBytes(buffer, 0, bodylen);
        mdbf.moveToFirst();

        postResponse(mdbf, head);
        L.e(getClass().getSimpleName(), "0122:" + mdbf);
    }

    /**
     * 0124:股东批量帐号修改
     */
    private void handle0124(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.loadFromBytes(buffer, 0, bodylen);
        mdbf.moveToFirst();
        postResponse(buffer, head);
        L.e(getClass().getSimpleName(), "0124:" + mdbf);
    }

    /**
     * 0125:代码修改
     */
    private void handle0125(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.loadFromBytes(buffer, 0, bodylen);
        mdbf.moveToFirst();
        postResponse(mdbf, head);
        L.e(getClass().getSimpleName(), "0125:" + mdbf);
    }

    /**
     * 0127:股东可交易品种
     */
    private void handle0127(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.loadFromBytes(buffer, 0, bodylen);
        mdbf.moveToFirst();
        postResponse(mdbf, head);
        L.e(getClass().getSimpleName(), "0127:" + mdbf);
    }

    /**
     * 0300:批量交割资金帖
     */
    private void handle0300(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBFNew mdbf = new MDBFNew();
        mdbf.loadFromBytes(buffer, 0, bodylen);
        mdbf.moveToFirst();
        postResponse(mdbf, head);
        L.e(getClass().getSimpleName(), "0300:" + mdbf);
    }

    /**
     * 0x02:用户权限应答
     */
    private void handle146_2(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF qxdb = new MDBF();
        qxdb.parseHeader(buffer, 0, bodylen);
        qxdb.seekFirst();

        postResponse(qxdb, head);
        L.i(getClass().getSimpleName(), "146_2:" + qxdb);
    }

    /**
     * 判断是否需要强制更新 26:判断客户端版本号
     */
    private void handleMustNum(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF num_db = new MDBF();
        num_db.parseHeader(buffer, 0, bodylen);
        num_db.seekFirst();
        MustNumBean mustNumBean = new MustNumBean();
        // Field 23 of the first record is read as an int and posted as its decimal string, and
        // head.flags is carried over as the page id.
        mustNumBean.num = String.valueOf(num_db.getInt(23));
        mustNumBean.mPageId = head.flags;

        postResponse(mustNumBean, head);
    }

    /**
     * 股东资金查询应答
     */
    private void handle146_27(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF lnAccount_db = new MDBF();
        lnAccount_db.parseHeader(buffer, 0, bodylen);
        lnAccount_db.seekFirst();

        postResponse(lnAccount_db, head);
        L.e(getClass().getSimpleName(), "146_27:" + lnAccount_db);
    }

    /**
     * 委托查询应答
     */
    private void handle146_28(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF lnAccount_db = new MDBF();
        lnAccount_db.parseHeader(buffer, 0, bodylen);
        lnAccount_db.seekFirst();

        postResponse(lnAccount_db, head);
        L.e(getClass().getSimpleName(), "146_28:" + lnAccount_db);
    }

    /**
     * 历史委托明细查询应答
     */
    private void handle146_40a(byte[] buffer, int bodylen, MC_FrameHead head) {
        // Sub types 40, 41 and 43 reach handle146_40a, 146_40b and 146_40c. The three bodies
        // parse, post and log identically, so only the head passed to postResponse differs.
        MDBF lnHistory_db = new MDBF();
        lnHistory_db.parseHeader(buffer, 0, bodylen);
        lnHistory_db.seekFirst();

        postResponse(lnHistory_db, head);
        L.e(getClass().getSimpleName(), "146_40:" + lnHistory_db);
    }

    /**
     * 历史查询委成交统计查询应答
     */
    private void handle146_40b(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF lnHistory_db = new MDBF();
        lnHistory_db.parseHeader(buffer, 0, bodylen);
        lnHistory_db.seekFirst();

        postResponse(lnHistory_db, head);
        L.e(getClass().getSimpleName(), "146_40:" + lnHistory_db);
    }

    /**
     * 股东历史成交查询应答
     */
    private void handle146_40c(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF lnHistory_db = new MDBF();
        lnHistory_db.parseHeader(buffer, 0, bodylen);
        lnHistory_db.seekFirst();

        postResponse(lnHistory_db, head);
        L.e(getClass().getSimpleName(), "146_40:" + lnHistory_db);
    }

    /**
     * 当日委托查询应答
     */
    private void handle146_44(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF lnHistory_db = new MDBF();
        lnHistory_db.parseHeader(buffer, 0, bodylen);
        lnHistory_db.seekFirst();

        postResponse(lnHistory_db, head);
        L.e(getClass().getSimpleName(), "146_44:" + lnHistory_db);
    }

    /**
     * 退出登录应答
     */
    private void handle150_121(byte[] buffer, int bodylen, MC_FrameHead head) {
        // Logout replies (main type 150, sub types 121 and 122) are parsed and posted unchanged.
        // No connection or login state is reset here.
        MDBF o = new MDBF();
        o.parseHeader(buffer, 0, bodylen);
        o.seekFirst();

        postResponse(o, head);
        L.i(getClass().getSimpleName(), "150_121:" + o);
    }

    /**
     * 退出
     */
    private void handle150_122(byte[] buffer, int bodylen, MC_FrameHead head) {
        MDBF o = new MDBF();
        o.parseHeader(buffer, 0, bodylen);
        o.seekFirst();

        postResponse(o, head);
        L.i(getClass().getSimpleName(), "150_122:" + o);
    }

    /**
     * 收到登录包，恢复客户端登录状态用的数据库
     */
    private void handle0602(byte[] buffer, int bodylen, MC_FrameHead head) {
        // Reached from main type 6, sub type 2. After it returns, handleFrame goes on testing the
        // same sub type against the type 3 and type 1 tables.
        MDBFNew mdbf = new MDBFNew();
        mdbf.loadFromBytes(buffer, 0, bodylen);
        mdbf.moveToFirst();

        postResponse(mdbf, head);
        L.e(getClass().getSimpleName(), "0602:" + mdbf);
    }
}
