/*
 * Password notice text and complaint strings, held optionally by SwitchBean.
 */
package com.sellalia.common.bean

data class CommonBean(
    val passwordNotice: String,
    val serviceComplaints: ArrayList<String>
)
