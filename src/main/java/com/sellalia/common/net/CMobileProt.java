package com.sellalia.common.net;

/**
 * 手机协议帧：16字节帧头 + 包体，数值小端。
 * <pre>
 * 0  主类型(BYTE)        MC_FrameHead.pageCount
 * 1  子类型(BYTE)        pageIndex
 * 2  页面标识(BYTE)      flags (PageID，应答原样带回)
 * 3  压缩方式(BYTE)      version: 0不压缩 1 LZW
 * 4  加密方式(BYTE)      encryptFlag: 0不加密 1简单加密
 * 5  错误标志(BYTE)      compressFlag: 1表示包体为错误信息文本
 * 6  包体长度(WORD)      reserved1
 * 8  包序号(BYTE)        seqNo
 * 9  包个数(BYTE)        msgType
 * 10 推送标志(BYTE)      extFlag: 2为推送
 * 11 分段标志(BYTE)      checkFlag: 1为MDBFNew分段数据
 * 12 错误码/会话号(WORD) dataLength: 应答为错误码，请求为会话号
 * 14 请求号(WORD)        status
 * </pre>
 */
public final class CMobileProt {

    public static final int HEAD_LEN = 16;
    public static final int BIN_HEAD_LEN = 6;

    private CMobileProt() {
    }

    /**
     * 解析帧头，返回整帧长度；数据不足一帧返回0，帧头无效返回负值
     */
    public static int checkData(byte[] buf, int len, MC_FrameHead head) {
        if (len < HEAD_LEN) {
            return 0;
        }
        head.pageCount = (short) ByteUtil.readUnsignedByte(buf, 0);
        head.pageIndex = (short) ByteUtil.readUnsignedByte(buf, 1);
        head.flags = ByteUtil.readByte(buf, 2);
        head.version = ByteUtil.readByte(buf, 3);
        head.encryptFlag = ByteUtil.readByte(buf, 4);
        head.compressFlag = ByteUtil.readByte(buf, 5);
        head.reserved1 = ByteUtil.readShort(buf, 6) & 0xFFFF;
        head.seqNo = (short) ByteUtil.readUnsignedByte(buf, 8);
        head.msgType = (short) ByteUtil.readUnsignedByte(buf, 9);
        head.extFlag = ByteUtil.readByte(buf, 10);
        head.checkFlag = ByteUtil.readByte(buf, 11);
        head.dataLength = ByteUtil.readShort(buf, 12);
        head.status = ByteUtil.readShort(buf, 14);
        if (head.msgType <= 0 || head.seqNo >= head.msgType) {
            return -1;
        }
        if (len < HEAD_LEN + head.reserved1) {
            return 0;
        }
        return HEAD_LEN + head.reserved1;
    }

    /**
     * 写帧头：包体已在buf[offset+16..offset+len)，encrypt为包体的加密方式（由调用者加密）
     * 返回整帧长度len
     */
    public static int makePackage(int mainType, int subType, int pageId, int sessionNo, int reqCode,
                                  byte[] buf, int offset, int len, int encrypt) {
        int bodyLen = len - HEAD_LEN;
        if (bodyLen < 0 || bodyLen > 0xFFFF || offset + len > buf.length) {
            return -1;
        }
        buf[offset] = (byte) mainType;
        buf[offset + 1] = (byte) subType;
        buf[offset + 2] = (byte) pageId;
        buf[offset + 3] = 0;
        buf[offset + 4] = (byte) encrypt;
        buf[offset + 5] = 0;
        ByteUtil.writeShort(buf, offset + 6, (short) bodyLen);
        buf[offset + 8] = 0;
        buf[offset + 9] = 1;
        buf[offset + 10] = 0;
        buf[offset + 11] = 0;
        ByteUtil.writeShort(buf, offset + 12, (short) sessionNo);
        ByteUtil.writeShort(buf, offset + 14, (short) reqCode);
        return len;
    }

    /**
     * 不加密的包
     */
    public static int makePlainPackage(int mainType, int subType, int pageId, int sessionNo, int reqCode,
                                       byte[] buf, int offset, int len, int unused) {
        return makePackage(mainType, subType, pageId, sessionNo, reqCode, buf, offset, len, 0);
    }

    /**
     * 包体为MDBFNew格式的包（分段标志置1）
     */
    public static int makeNewPackage(int mainType, int subType, int pageId, int sessionNo, int reqCode,
                                     byte[] buf, int offset, int len, int encrypt) {
        int ret = makePackage(mainType, subType, pageId, sessionNo, reqCode, buf, offset, len, encrypt);
        if (ret > 0) {
            buf[offset + 11] = 1;
        }
        return ret;
    }

    /**
     * 组帧；encrypt为1时在此用DEFAULT_KEY加密包体
     */
    public static int makeFrame(int mainType, int subType, int pageId, int sessionNo, int reqCode,
                                byte[] buf, int offset, int len, int encrypt) {
        if (encrypt == 1 && len > HEAD_LEN) {
            CDataEncrypt.encrypt(buf, offset + HEAD_LEN, len - HEAD_LEN, buf, offset + HEAD_LEN,
                    len - HEAD_LEN, CDataEncrypt.DEFAULT_KEY);
        }
        return makePackage(mainType, subType, pageId, sessionNo, reqCode, buf, offset, len, encrypt);
    }

    /**
     * 解析buf开头的二进制流包头，返回其长度
     */
    public static int parseBinHead(byte[] buf, int len, Bin_Stream_Head head) {
        return parseBinHead(buf, 0, len, head);
    }

    /**
     * 解析紧跟在帧头之后的二进制流包头
     */
    public static int parseFrameBinHead(byte[] buf, int len, Bin_Stream_Head head) {
        return parseBinHead(buf, HEAD_LEN, len, head);
    }

    private static int parseBinHead(byte[] buf, int offset, int len, Bin_Stream_Head head) {
        if (len - offset < BIN_HEAD_LEN) {
            return 0;
        }
        head.endFlag = buf[offset + 4];
        return BIN_HEAD_LEN;
    }
}
