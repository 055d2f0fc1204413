package com.sellalia.common.net;

/**
 * 字节数组读写：协议中的数值均为小端字节序（与帧解码器的 LITTLE_ENDIAN 长度字段一致）
 */
public final class ByteUtil {

    private ByteUtil() {
    }

    public static byte readByte(byte[] src, int offset) {
        return src[offset];
    }

    public static int readUnsignedByte(byte[] src, int offset) {
        return src[offset] & 0xFF;
    }

    public static short readShort(byte[] src, int offset) {
        return (short) ((src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8));
    }

    public static char readChar(byte[] src, int offset) {
        return (char) readShort(src, offset);
    }

    public static int readInt(byte[] src, int offset) {
        return (src[offset] & 0xFF) | ((src[offset + 1] & 0xFF) << 8)
                | ((src[offset + 2] & 0xFF) << 16) | ((src[offset + 3] & 0xFF) << 24);
    }

    public static long readLong(byte[] src, int offset) {
        return (readInt(src, offset) & 0xFFFFFFFFL) | ((long) readInt(src, offset + 4) << 32);
    }

    public static void writeByte(byte[] dest, int offset, byte value) {
        dest[offset] = value;
    }

    public static void writeShort(byte[] dest, int offset, short value) {
        dest[offset] = (byte) value;
        dest[offset + 1] = (byte) (value >> 8);
    }

    public static void writeChar(byte[] dest, int offset, char value) {
        writeShort(dest, offset, (short) value);
    }

    public static void writeInt(byte[] dest, int offset, int value) {
        for (int i = 0; i < 4; i++) {
            dest[offset + i] = (byte) (value >> (i * 8));
        }
    }

    public static void writeLong(byte[] dest, int offset, long value) {
        for (int i = 0; i < 8; i++) {
            dest[offset + i] = (byte) (value >> (i * 8));
        }
    }

    /**
     * 同memcpy：长度为0时不访问任何数组
     */
    public static void writeBytes(byte[] dest, int offset, byte[] src, int srcOffset, int len) {
        if (len > 0) {
            System.arraycopy(src, srcOffset, dest, offset, len);
        }
    }

    public static void copyBytes(byte[] dest, int offset, byte[] src, int srcOffset, int len) {
        writeBytes(dest, offset, src, srcOffset, len);
    }

    public static byte getByte(byte[] src, int offset) {
        return readByte(src, offset);
    }

    public static int getUnsignedByte(byte[] src, int offset) {
        return readUnsignedByte(src, offset);
    }

    public static short getShort(byte[] src, int offset) {
        return readShort(src, offset);
    }

    public static int getUnsignedShort(byte[] src, int offset) {
        return readShort(src, offset) & 0xFFFF;
    }

    public static int getInt(byte[] src, int offset) {
        return readInt(src, offset);
    }

    public static long getLong(byte[] src, int offset) {
        return readLong(src, offset);
    }

    public static float getFloat(byte[] src, int offset) {
        return Float.intBitsToFloat(readInt(src, offset));
    }

    public static double getDouble(byte[] src, int offset) {
        return Double.longBitsToDouble(readLong(src, offset));
    }

    public static void putByte(byte[] dest, int offset, byte value) {
        writeByte(dest, offset, value);
    }

    public static void putShort(byte[] dest, int offset, short value) {
        writeShort(dest, offset, value);
    }

    public static void putInt(byte[] dest, int offset, int value) {
        writeInt(dest, offset, value);
    }

    /**
     * 第bit位（0为最低位）的值，0或1
     */
    public static byte getBit(byte value, int bit) {
        return (byte) ((value >> bit) & 1);
    }

    /**
     * 定长字段内字符串的字节数：到第一个'\0'为止，最多maxLen
     */
    public static int getStrLen(byte[] src, int offset, int maxLen) {
        int len = 0;
        while (len < maxLen && offset + len < src.length && src[offset + len] != 0) {
            len++;
        }
        return len;
    }

    /**
     * 定长字段内的字符串，到第一个'\0'为止
     */
    public static String getString(byte[] src, int offset, int maxLen) {
        return new String(src, offset, getStrLen(src, offset, maxLen));
    }

    public static String getCharString(byte[] src, int offset, int len) {
        return getString(src, offset, len);
    }

    public static String bytesToString(byte[] src) {
        return bytesToString(src, 0);
    }

    /**
     * 从offset起到第一个'\0'（或数组末尾）的字符串
     */
    public static String bytesToString(byte[] src, int offset) {
        return getString(src, offset, src.length - offset);
    }
}
