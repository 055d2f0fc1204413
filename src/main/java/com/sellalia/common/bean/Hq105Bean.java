/*
 * Parameters of a quote request: market, md5 flag, start position, request type, request count
 * (default -1) and the field id bytes to ask for.
 */
package com.sellalia.common.bean;

import java.util.Arrays;

public class Hq105Bean {

    public byte market;
    public String md5Flag;
    public short startPos;
    public byte reqType = 0;                   //请求类型
    public short requestNum = -1;
    public byte[] reqFileds;

    @Override
    public String toString() {
        return "market:" + market + " md5Flag:" + md5Flag + "startPos:" + startPos + " filedList:" + Arrays.toString(reqFileds);
    }
}
