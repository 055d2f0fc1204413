/*
 * Holds integer codes 0, 1 and 2 for three server environments as companion constants.
 */
package com.sellalia.utils

class EnvironmentUtil {
    companion object {
        /**
         * 常用服务器
         */
        const val ZS = 0
        /**
         * 仿真服务器
         */
        const val FZ = 1
        /**
         * 测试服务器
         */
        const val TEST = 2
    }
}
