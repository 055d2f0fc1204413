/*
 * Has no fields, so an instance carries nothing beyond its type.
 */
package com.sellalia.common.base;

public class ResetFontSizeEvent {
}
