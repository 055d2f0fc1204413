/*
 * Keeps one record as delimited text in a growable byte buffer. The first field is written as id,
 * 0x01, value, and every later field starts with 0x02. The put methods append fields in call
 * order, and getString finds a field by id and reads its value up to the next marker. The typed
 * getters parse that text, and clear empties the buffer so a new record can be built.
 */
package com.sellalia.common.net;

import com.sellalia.utils.L;
import com.sellalia.utils.STD;

import java.text.DecimalFormat;

public class LineStep {
    protected MDBF.tagListBuffer buffer = new MDBF.tagListBuffer();

    public LineStep() {
    }

    /**
     * 清空
     */
    public void clear() {
        buffer.clear();
    }

    /**
     * Clears maxLen bytes of dst and then copies at most maxLen - 1 bytes, so the last byte of the
     * range stays cleared; for example, maxLen 10 with 25 stored bytes copies 9. Returns the count
     * copied, or 0 when the buffer is empty.
     */
    public int readBytes(byte[] dst, int offset, int maxLen) {
        if (dst != null && maxLen > 0) {
            STD.memset(dst, offset, maxLen);
        }
        int len = buffer.length;
        if (len > 0) {
            len = Math.min(maxLen - 1, len);
            STD.memcpy(dst, buffer.getBuffer(), offset, len);
            return len;
        }
        return 0;
    }

    public void appendBytes(byte[] buf, int len) {
        buffer.append(buf, 0, len);
    }

    /**
     * 读取字段的整数值
     *
     * @param fidType 字段id
     */
    public int getInt(int fidType) {
        int ret = 0;
        // A missing field gives null, which Integer.parseInt rejects with NumberFormatException,
        // so absent and non-numeric fields both yield 0.
        String sValue = getString(fidType);
        try {
            ret = Integer.parseInt(sValue);
        } catch (NumberFormatException e) {
            L.e(e.toString());
            return 0;
        }
        return ret;
    }

    public String getString(int fidType) {
        int tmp;
        StringBuffer sb = new StringBuffer();
        if (buffer.length <= 0)
            return null;
        byte[] body = buffer.getBuffer();
        StringBuffer tmpStr = new StringBuffer();
        tmp = fidType;
        tmpStr.append(tmp);
        tmpStr.append((char) 0x01);
        int len = tmpStr.length();

        int offset = 0;

        // The 0x01 delimiter is part of the pattern, so asking for field 1 does not match a buffer
        // that starts with field 12. Fields after the first are searched for with their leading
        // 0x02.
        if (STD.strncmp(buffer.getBuffer(), tmpStr.toString().getBytes(), len) != 0) {
            tmpStr.delete(0, tmpStr.length());
            tmpStr.append((char) 0x02);
            tmpStr.append(fidType);
            tmpStr.append((char) 0x01);
            len = tmpStr.length();
            int length = buffer.getBuffer().length;
            offset = STD.bytechr(body, 0, tmpStr.toString().getBytes(), length);
            if (offset < 0) {
                return null;
            }
        }
        // Skips the matched id and delimiter, then collects bytes until a NUL, 0x02 or 0x03, so
        // the value ends at the next field's marker.
        offset += len;
        while (body[offset] != '\0') {
            if ((char) body[offset] == 0x02 || (char) body[offset] == 0x03)
                break;
            sb.append((char) body[offset]);
            offset++;
        }
        return sb.toString();
    }

    public void putString(int fidType, String str) {
        byte[] bytes = str.getBytes();
        StringBuffer tmpStr =new StringBuffer();
        // Only the first field omits the 0x02 marker, which matches the prefix check in getString.
        if(buffer.length>0) {
            tmpStr.append((char) 0x02);
            tmpStr.append(fidType);
            tmpStr.append((char) 0x01);
        }else{
            tmpStr.append(fidType);
            tmpStr.append((char) 0x01);
        }
        // tmpStr holds only ASCII digits, a possible minus sign and control characters, so its
        // char count equals its byte count.
        buffer.append(tmpStr.toString().getBytes(), 0, tmpStr.length());
        buffer.append(bytes, 0, STD.strlen(bytes));
    }
    public void putInt(int fidType, int num) {
        StringBuffer tmpStr =new StringBuffer();
        if(buffer.length>0) {
            tmpStr.append((char) 0x02);
            tmpStr.append(fidType);
            tmpStr.append((char) 0x01);
            tmpStr.append(num);
        }else{
            tmpStr.append(fidType);
            tmpStr.append((char) 0x01);
            tmpStr.append(num);
        }
        buffer.append(tmpStr.toString().getBytes(), 0, tmpStr.length());
    }

    /**
     * 写入"8位数字 6位数字"格式的字段
     */
    public void putIntPair(int fidType, int num1, int num2) {
        // Pads num1 to 8 digits and num2 to 6, so 123 and 45 become 00000123 000045; getIntHead
        // and getIntTail split this value again.
        StringBuffer tmpStr = new StringBuffer();
        DecimalFormat firstDf = new DecimalFormat("00000000");
        DecimalFormat lastDf = new DecimalFormat("000000");
        String firstNum = firstDf.format(num1);
        String lastNum = lastDf.format(num2);
        if (buffer.length > 0) {
            tmpStr.append((char) 0x02);
            tmpStr.append(fidType);
            tmpStr.append((char) 0x01);
            tmpStr.append(firstNum).append(' ').append(lastNum);
        } else {
            tmpStr.append(fidType);
            tmpStr.append((char) 0x01);
            tmpStr.append(firstNum).append(' ').append(lastNum);
        }
        buffer.append(tmpStr.toString().getBytes(), 0, tmpStr.length());
    }

    public int getIntHead(int fidType) {
        String num = getString(fidType);
        if (num == null || num.length() < 8) {
            return 0;
        }
        String sValue = num.substring(0,8);
        int ret = 0;
        try {
            ret = Integer.parseInt(sValue);
        } catch (NumberFormatException e) {
            L.e(e.toString());
            return 0;
        }
        return ret;
    }

    public int getIntTail(int fidType) {
        String num = getString(fidType);
        if (num == null || num.length() < 9) {
            return 0;
        }
        // Takes everything after the space at index 8. A 9-character value leaves an empty string,
        // which fails to parse and gives 0.
        String sValue = num.substring(9);
        int ret = 0;
        try {
            ret = Integer.parseInt(sValue);
        } catch (NumberFormatException e) {
            L.e(e.toString());
            return 0;
        }
        return ret;
    }
}
