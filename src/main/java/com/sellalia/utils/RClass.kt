/*
 * Picks a module's R class by matching substrings of the given class's simple name.
 */
package com.sellalia.utils

object RClass {

    //区分对应模块设置R
    fun getRClass(clazz: Class<*>): Class<*>? {
        val className = clazz.simpleName
        val optionClass = ClassUtil.getDesireClassR("com.sellalia.options.R", "id")
        val hsttradeRClass = ClassUtil.getDesireClassR("com.sellalia.hstrade.R", "id")
        // The QQ names are tested before the GP names, so a name matching both gets the options R
        // class. A name matching neither gets null.
        return when {
            className.contains("LoginForQQ") || className.contains("LoginQQ") -> {
                optionClass
            }
            className.contains("LoginForGP") || className.contains("LoginGp") -> {
                hsttradeRClass
            }
            else -> null
        }
    }


}
