/*
 * Holds one shared instance that turns a K-line period number into the type code sent in a
 * request.
 */
package com.sellalia.hq.manager;

/**
 * Desc K线周期类型编码
 */

public class KLineDataManager {

    private static KLineDataManager instance;
    private KLineDataManager(){}
    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static KLineDataManager getInstance(){
        if (instance == null) {
            instance = new KLineDataManager();
        }
        return instance;
    }

    // 将K线周期映射为请求类型码，未知周期返回0
    public short getKLineTypeCode(byte KLine){
        switch (KLine) {
            case 2:
                return 0x0005;
            case 3:
                return 0x0022;
            case 10:
                return 0x0042;
            case 12:
                return 0x0102;
        }
        return 0x0000;
    }
}
