/*
 * Holds one result string, set only through the constructor.
 */
package com.sellalia.common.bean

class LoginDataDemo(val result: String)
