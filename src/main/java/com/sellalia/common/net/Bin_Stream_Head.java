package com.sellalia.common.net;

/**
 * 二进制流包头（6字节，位于帧头之后、流数据之前）：
 * 流类型(WORD) 块序号(WORD) 结束标志(BYTE) 保留(BYTE)
 */
public class Bin_Stream_Head {
    /** 1表示本块是流的最后一块 */
    public byte endFlag;
}
