/*
 * Answers whether the current broker belongs to each of several fixed id lists; for the ZHHT list
 * it can also check a given id. The current id is read once from the app config when the class
 * loads. Each BrokersUtil check is then a plain list lookup against that id, with no per-call
 * config access.
 */
package com.sellalia.common.bean;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.ArrayListUtil;

import java.util.ArrayList;

/**
 * 券商信息相关
 */
public class BrokersInfo {
    /**
     * Read during class initialisation, so QlMobileApp and its mConfigInfo must exist before
     * BrokersInfo is first touched. A later change of the broker id is not seen.
     */
    private static final int CURRENT_QSDM = QlMobileApp.getInstance().mConfigInfo.getQsid();

    private static final ArrayList<Integer> ZHHT_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{3000, 40001});

    private static final ArrayList<Integer> CHAIDAN_SWITCH_OPEN_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{31});

    private static final ArrayList<Integer> REQUEST_16_7_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{63, 35, 29});

    private static final ArrayList<Integer> SH_BOND_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{61});

    /**
     * 不支持16.134的券商
     */
    private static final ArrayList<Integer> NOT_SUPPORT_16_134_BROKER_LIST = ArrayListUtil.createArrayList(new Integer[]{35});

    /**
     * 公共静态类
     */
    public static final class BrokersUtil {
        private BrokersUtil() {}

        /**
         * 当前券商是否在ZHHT列表中
         */
        public static boolean isZhhtBrokers() {
            return isZhhtBrokers(CURRENT_QSDM);
        }

        /**
         * 指定券商是否在ZHHT列表中
         */
        public static boolean isZhhtBrokers(int qsdm) {
            // contains boxes qsdm to Integer and compares by value, so 3000 or 40001 returns true
            // and anything else false.
            return ZHHT_BROKER_LIST.contains(qsdm);
        }

        /**
         * 是否使用16.7
         */
        public static boolean isRequest_16_7_Brokers() {
            return REQUEST_16_7_BROKER_LIST.contains(CURRENT_QSDM);
        }

        /**
         * 是否为上海债券券商
         */
        public static boolean isShBondBrokers() {
            return SH_BOND_BROKER_LIST.contains(CURRENT_QSDM);
        }

        /**
         * 是否不支持16.134
         */
        public static boolean isNotSupport_16_134_Brokers() {
            return NOT_SUPPORT_16_134_BROKER_LIST.contains(CURRENT_QSDM);
        }

        /**
         * 是否开启拆单开关
         */
        public static boolean isChaidanSwitchOpenBrokers() {
            return CHAIDAN_SWITCH_OPEN_BROKER_LIST.contains(CURRENT_QSDM);
        }
    }

    /**
     * Instance fields, separate from the static lists and from the current broker id.
     */
    public int qsdm; //券商代码
    public String qsName; //券商名称
}
