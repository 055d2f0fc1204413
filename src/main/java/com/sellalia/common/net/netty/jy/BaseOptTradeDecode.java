/*
 * Base decoder for trade responses. decode checks the 16-byte frame head, then decrypts and
 * decompresses the body as the head's flags require. Binary-stream pages go to handleBinStream,
 * other frames to handleFrame, and text replies straight to postResponse. Multi-packet MDBF and
 * MDBFNew replies are assembled across calls in pending fields, so one instance must serve one
 * connection in arrival order. postResponse sends each result to LiveEventBus, the trade net's
 * Handler and EventBus.
 */
package com.sellalia.common.net.netty.jy;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sellalia.common.app.QlMobileApp;
import com.sellalia.common.base.RequestCTPEvent;
import com.sellalia.common.base.ResponseEvent;
import com.sellalia.common.liveeventbus.LiveEventBusInfo;
import com.sellalia.common.net.Bin_Stream_Head;
import com.sellalia.common.net.CDataEncrypt;
import com.sellalia.common.net.CMobileProt;
import com.sellalia.common.net.MC_FrameHead;
import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;
import com.sellalia.common.net.MLZW8192;
import com.sellalia.common.net.netty.NettyManager;
import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import org.greenrobot.eventbus.EventBus;

/**
 * 交易返回解析基类
 */
public abstract class BaseOptTradeDecode {
    /**
     * LiveEventBus key on which every response from this decoder is posted.
     */
    public String eventKey;
    /**
     * Holds a partly received multi-packet MDBF between decodeMdbf calls. It is reset after the
     * last packet.
     */
    private MDBF pendingMdbf;
    private MDBFNew pendingMdbfNew = null;
    //当前BaseOptTradeDecode的类型
    public int type;
    //当前decompressor实例
    public MLZW8192 decompressor;
    //当前cryptKey
    public byte[] cryptKey;
    /**
     * Read when the object is created, so the app instance must already exist.
     */
    public QlMobileApp app = QlMobileApp.getInstance();

    public BaseOptTradeDecode(int type, String eventKey) {
        this.eventKey = eventKey;
        this.type = type;
    }

    /**
     * 解析返回包
     */
    public void decode(byte[] bytes) {
        // Key and decompressor are reloaded from the trade connection on every call. For types
        // other than 4 and 5 they keep any value set from outside.
        if (type == 4) {
            cryptKey = QlMobileApp.getInstance().mTradeqqNet.encryptKey;
            decompressor = QlMobileApp.getInstance().mTradeqqNet.cipherBuffer;
        } else if (type == 5) {
            cryptKey = QlMobileApp.getInstance().mTradegpNet.encryptKey;
            decompressor = QlMobileApp.getInstance().mTradegpNet.compressor;
        }

        // 16 is the frame head length. A shorter packet cannot hold a head.
        if (bytes == null || bytes.length < 16) {
            L.i("BaseOptTradeDecode", "size < MC_FrameHead_LEN!");
            return;
        }
        MC_FrameHead head = new MC_FrameHead();
        // A negative result is a check error. Zero means there is nothing to process yet, so both
        // end the call.
        int size = CMobileProt.checkData(bytes, bytes.length, head);
        if (size < 0) {
            L.i("trade", "CheckData Error!!! ret = " + size);
            return;
        } else if (size == 0) {
            return;
        }

        // This local shadows the field and holds the body length from the head. The field type is
        // still used later by postResponse.
        int type = head.reserved1;
        if (type < 0 || type > bytes.length - 16) {
            L.i("trade", "PackageSize Error! " + type);
            return;
        }
        byte[] key = cryptKey;

        //根据返回包的加密方式得到对应的可处理的数据
        Bin_Stream_Head binHead = new Bin_Stream_Head();
        byte[] readBuf;
        if (head.encryptFlag == 1) {
            readBuf = bytes;
            // Decrypts in place, starting after the head. The result is the plain body length.
            size = CDataEncrypt.decrypt(readBuf, 16, type, readBuf, 16, type, key);
            if (size < 0) {
                L.i("trade", "Decrypt Error! " + size);
                return;
            }
        } else if (head.encryptFlag == 0) {
            readBuf = bytes;
            size = type;
        } else {
            L.i("trade", "head.crypt not support...");
            return;
        }

        // The 100 spare bytes keep decompression within 9000 bytes of output.
        byte[] buffer = new byte[9100];
        if (head.version == 1) {
            // The copy is padded by 100 bytes past the body, and only the body is fed to the
            // decompressor.
            byte[] compressedBuf = new byte[type + 100];
            System.arraycopy(readBuf, 16, compressedBuf, 0, type);
            size = decompressor.decompress(compressedBuf, type, buffer, buffer.length - 100);
            if (size <= 0) {
                L.i("trade", "ExpandBuf Error!!!");
                return;
            }

            // Main type 18 with child 11, 12 or 13 marks a binary stream with a 6-byte bin head.
            // For example, 50 decompressed bytes give 44 stream bytes. The stream is handled here,
            // so these pages never reach the text or frame paths.
            if (head.pageCount == 18 &&
                    (head.pageIndex == 11
                            || head.pageIndex == 12
                            || head.pageIndex == 13)) {
                if (CMobileProt.parseBinHead(buffer, buffer.length, binHead) <= 0) return;
                int pos = 6;
                if (size < pos) return;
                type = size - pos;
                byte[] streamBuf = new byte[9100];
                System.arraycopy(buffer, pos, streamBuf, 0, type);
                handleBinStream(binHead, streamBuf, type, head.pageIndex);
                return;
            }
        } else if (head.version == 0) {
            if (head.pageCount == 18 &&
                    (head.pageIndex == 11
                            || head.pageIndex == 12
                            || head.pageIndex == 13)) {
                // For uncompressed frames the bin head is read from the raw packet, after the
                // frame head. The body length shrinks by its 6 bytes.
                if (CMobileProt.parseFrameBinHead(bytes, bytes.length, binHead) <= 0) return;
                type = type - 6;
                if (type < 0) return;
            }

            if (head.pageCount == 18 &&
                    (head.pageIndex == 11
                            || head.pageIndex == 12
                            || head.pageIndex == 13)) {
                // Skips the frame head and the 6-byte bin head.
                System.arraycopy(bytes, 16 + 6, buffer, 0, type);
            } else {
                System.arraycopy(bytes, 16, buffer, 0, type);
            }
        } else {
            L.i("trade", "head.zip not support...");
            return;
        }

        if (head.compressFlag == 1) {
            // For version 1 the text is the decompressed length, otherwise the body length from
            // the head.
            String r = STD.strcpy(buffer, 0, head.version == 1 ? size : type);
            postResponse(r, head);
        } else {
            if (head.pageCount == 18 &&
                    (head.pageIndex == 11
                            || head.pageIndex == 12
                            || head.pageIndex == 13)) {
                handleBinStream(binHead, buffer, type, head.pageIndex);
            } else {
                // size is the decompressed length for version 1. Otherwise it is the decrypted
                // length, or the head's body length when the body is not encrypted.
                handleFrame(head, buffer, size);
            }
        }

    }

    /**
     * MDBFNew分包处理
     */
    public void decodeSegment(byte[] buff, int len, MC_FrameHead head) {
        // Parts are merged until the tag count equals the record count. Then the whole set is
        // posted and the buffer is reset for the next reply.
        if (pendingMdbfNew == null) {
            pendingMdbfNew = new MDBFNew();
            pendingMdbfNew.loadFromBytes(buff, 0, len);
        } else {
            pendingMdbfNew.mergeFrom(buff, 0, len);
        }
        pendingMdbfNew.moveToFirst();
        if (pendingMdbfNew.getTagCount() == pendingMdbfNew.getRecordCount()) {
            postResponse(pendingMdbfNew, head);
            pendingMdbfNew = null;
        }
    }

    /**
     * MDBF解析包处理
     */
    public void decodeMdbf(byte[] buff, int len, MC_FrameHead head) {
        L.i("BaseOptTradeDecode", "ChildType =" + head.pageIndex + " MainType=" + head.pageCount);
        try {
            if (pendingMdbf == null) {
                pendingMdbf = new MDBF();
            }

            L.i("BaseOptTradeDecode", "[" + head.pageCount + "," + head.pageIndex + "]PackageNum:" + head.msgType + " PackageNo:" + head.seqNo + "  PackageSize:" + head.reserved1);

            //判断第一个包和后面包的处理方式
            if (head.seqNo == 0) {
                pendingMdbf.parseHeader(buff, 0, buff.length);
            } else {
                pendingMdbf.parseBytes(buff, 0, buff.length);
            }

            if (head.seqNo == head.msgType - 1) {
                postResponse(pendingMdbf, head);
                pendingMdbf = null;
            }
        } catch (Exception e) {
            // On a parse error the partial MDBF is kept, so the next packet continues onto it.
            L.e("BaseOptTradeDecode", "reponse_MDBF--->" + e.getMessage());
        }
    }

    /**
     * 发送不带数据的返回消息
     */
    public void postResponse(MC_FrameHead head) {
        postResponse(null, head);
    }

    /**
     * 分发返回包
     */
    public void postResponse(Object obj, MC_FrameHead head) {
        // 100 marks a normal reply and 102 a text error reply.
        int mMsgId = 100;
        if (head.compressFlag == 1) {
            if (QlMobileApp.getInstance().mConfigInfo.isCtpSupported() && obj instanceof String) {
                // 特定查询返回"没有数据"时按空MDBF处理
                if (TextUtils.equals((String) obj, "没有数据") && (head.pageCount == 0x92)
                        && (head.pageIndex == 0xde || head.pageIndex == 0xda)) {
                    L.e("BaseOptTradeDecode", "response_error>>>head.MainType:" + head.pageCount + ",head.ChildType:" + head.pageIndex + ",mMsgId:102,obj:" + obj);
                    obj = new MDBF();
                } else {
                    mMsgId = 102;
                }
            } else {
                mMsgId = 102;
            }
        }

        LiveEventBusInfo.Builder builder = new LiveEventBusInfo.Builder();
        // arg1 carries the child type and arg2 the main type.
        builder.setPageId(head.flags);
        builder.setWhat(mMsgId);
        builder.setArg1(head.pageIndex);
        builder.setArg2(head.pageCount);
        builder.setObj(obj);
        builder.setType(type);
        LiveEventBusInfo eventInfo = builder.build();
        LiveEventBus.get(eventKey).post(eventInfo);
        Handler handler = NettyManager.getInstance().getTradeNet(type).getHandler();
        if (handler != null) {
            // Sends a copy made by Message.obtain, because the event's own message is read again
            // just below.
            handler.sendMessage(Message.obtain(eventInfo.message));
        }

        Message message = eventInfo.message;
        // ResponseEvent receives the main type before the child type, which is the reverse of the
        // Message argument order.
        postMessage(message.what, message.arg1, message.arg2, message.obj, message.getData(), head.flags);

        L.e("BaseOptTradeDecode", "response>>>head.MainType:" + head.pageCount + ",head.ChildType:" + head.pageIndex + ",mMsgId:" + mMsgId + ",obj:" + obj + ",handler:" + handler);
        if (QlMobileApp.getInstance().mConfigInfo.isCtpSupported()) {
            // With CTP support, every response also posts a follow-up request event carrying its
            // main and child types.
            EventBus.getDefault().post(new RequestCTPEvent(head.pageCount, head.pageIndex, eventKey));
        }
    }

    private void postMessage(int mMsgId, int arg1, int arg2, Object object,
                             Bundle bundle, int flags) {
        Message message = new Message();
        message.what = mMsgId;
        message.arg1 = arg1;
        message.arg2 = arg2;
        message.obj = object;
        message.setData(bundle);
        EventBus.getDefault().post(new ResponseEvent(1, mMsgId, arg2, arg1, object, message, flags));
    }

    public abstract void handleBinStream(Bin_Stream_Head binHead, byte[] buff, int len, int pageIndex);

    public abstract void handleFrame(MC_FrameHead head, byte[] buff, int len);

    /**
     * Logs every record of an MDBF as comma-separated field values. Does nothing for null.
     */
    public void printMdbf(MDBF mdbf) {
        if (mdbf == null) return;
        L.i("trade", "print_MDBF");
        for (int i = 0; i < mdbf.getRecordCount(); i++) {
            mdbf.seek(i);
            StringBuilder sb = new StringBuilder();
            for (int j = 0; j < mdbf.getFieldCount(); j++) {
                sb.append(mdbf.getString(mdbf.getFieldId(j))).append(", ");
            }
            L.d("trade", sb.toString());
        }

    }
}
