/*
 * Holds a bit reader that takes a run of bits, most significant first, from a byte array and
 * crosses byte boundaries by recursion.
 */
package com.sellalia.common.net;

public class MCompressBase 
{
	MCompressBase(){}
	
	/// <summary>
	/// 读取从oBits位开始的iRequestBitLen个位，结果存入oBitLen[0]
	/// </summary>
	/// <returns>失败则为负值，否则为1</returns>
	int readBits(byte[] iSrc,int iSrcSize,	int oBits,int []oBitLen,int	iRequestBitLen	)
	{
		int[] r=new int[1];
	    if(iSrc==null || oBitLen==null 	)
	    	return -1610612734;
	    // iSrcSize is compared with bit positions, so it counts bits. For example, taking 6 bits
	    // from bit 5 reads the low 3 bits of byte 0, then 3 bits from bit 8, and joins them as
	    // (first << 3) | rest.
	    if((oBits+iRequestBitLen)>iSrcSize)
	    	return -1610612721;
	    
	    
	    oBitLen[0]=0;
	    
	    int b=oBits>>3;//除以8
	    int offset=oBits -(b<<3);
	    
	    int byteLeft=8-offset;

	    
	    if(byteLeft	>=iRequestBitLen)
	    {	    
	    	oBitLen[0]=((iSrc[b]&(0xff>> offset))&0xff)   	>>	(byteLeft-iRequestBitLen);
	    	return 1;
	    }
	    
	    oBitLen[0]=(iSrc[b]&(0xff>> offset))&0xff;
	    int bits=iRequestBitLen-byteLeft;
	    int	iRet=readBits(iSrc,iSrcSize,oBits+byteLeft,r,bits);
	    if(iRet<0)
	    	return iRet;
	    oBitLen[0]=(oBitLen[0]<<bits )|r[0];
	    
	    return 1;
	}
}
