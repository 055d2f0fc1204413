/*
 * A plain mutable holder for frame header values: lengths, sequence number, message type and
 * status, flag bytes and paging counts, with no behavior.
 */
package com.sellalia.common.net;

public class MC_FrameHead 
{
	public int dataLength;
	public short seqNo;     // 序号
	public short msgType;  // 消息类型
	public short status;    // 消息状态
	public int reserved1;
	public int reserved2;
	
	public byte version;
	public byte compressFlag;
	public byte frameType;
	public byte encryptFlag;
	public byte extFlag;
	public byte checkFlag;
	public byte flags;
	
	public short pageCount;
	public short pageIndex;
	public short pageSize;
}
