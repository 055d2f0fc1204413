/*
 * Decodes a variable-width LZW-style bit stream into a byte array, using prefix and suffix tables
 * plus a stack, each with 9973 entries. decompress reads codes through the inherited readBits,
 * starting at 9 bits, writes the first code directly, treats 256 as the end and 257 as one more
 * bit of width, and adds one table entry from 258 upward per decoded code.
 */
package com.sellalia.common.net;

public class MLZW8192 extends MCompressBase
{
    private short[] prefixCodes;
    private byte[]    suffixChars;

    private byte[] stack;

    public MLZW8192() {
        this.prefixCodes = new short[9973];
        this.suffixChars = new byte[9973];
        this.stack = new byte[9973];
    }

    /**
     * Walks the prefix chain from key, pushing suffix bytes from head upward so the string lands
     * in reverse; returns the new stack height, or an error code once an index reaches the table
     * size.
     */
    int expandCode(int head, int key) {
        while (key > 255) {  // 大于255的编码需沿前缀链逐个展开
            if (head >= 9973) {
                return -1610612719;
            }
            if (key >= 9973) {
                return -1610612719;
            }
            this.stack[head] = this.suffixChars[key];
            key = this.prefixCodes[key];
            ++head;
        }
        this.stack[head] = (byte) key;
        ++head;
        return head;
    }

    public int decompress(byte[] srcData, int srcSize, byte[] distData, int distSize) {
        int[] key = new int[1];
        int[] firstKey = new int[1];
        int dwReadOffset = 0;
        int dwWriteOffset = 1;
        byte lastChar;
        // The source length in bits is passed to every readBits call along with the bit position
        // of the code to read.
        dwReadOffset = srcSize << 3;// 字节数换算为位数
        int iResult = this.readBits(srcData, dwReadOffset, 0, firstKey, 9);
        if (iResult < 0) {
            return iResult;
        }
        distData[0] = (byte) firstKey[0];
        lastChar = (byte) firstKey[0];
        int currBits = 9;
        int dwLastCodeOffset = 9;
        int nextAvailableCode = 258;
        while (true) {
            iResult = this.readBits(srcData, dwReadOffset, dwLastCodeOffset, key, currBits);
            if (iResult <= 0) {
                return iResult;
            }
            if (key[0] == 256) { // 遇上结束编码则停止继续解码
                break;
            }
            if (key[0] == 257) { // 编码位数加一
                dwLastCodeOffset += currBits;
                ++currBits;
                continue;
            }
            dwLastCodeOffset += currBits;
            // A code not yet in the table is expanded from the previous code, with the last first
            // byte placed at the bottom of the stack.
            if (key[0] >= nextAvailableCode) {
                this.stack[0] = lastChar;
                iResult = this.expandCode(1, firstKey[0]);
            } else {
                iResult = this.expandCode(0, key[0]);
            }
            if (iResult < 0) {
                return iResult;
            } else if (iResult > 9973) {
                return -1610612719;
            }
            // 将扩展出的部分拷贝到目标中，并且取得字串首字符以领后面使用
            lastChar = this.stack[iResult - 1];
            while (iResult > 0) {
                // Writing starts at index 1 because the first code filled index 0; output past
                // distSize returns an error code.
                if (dwWriteOffset >= distSize) {
                    return -1610612722;
                }
                distData[dwWriteOffset] = this.stack[iResult - 1];
                --iResult;
                ++dwWriteOffset;
            }
            if (nextAvailableCode >= 9973) {
                return -1610612719;
            }
            this.prefixCodes[nextAvailableCode] = (short) firstKey[0];
            this.suffixChars[nextAvailableCode] = lastChar;
            ++nextAvailableCode;
            firstKey[0] = key[0];
        }
        return dwWriteOffset;
    }
}
