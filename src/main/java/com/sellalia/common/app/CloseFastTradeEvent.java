/*
 * Empty class with no fields or methods, so an instance carries nothing beyond its type.
 */
package com.sellalia.common.app;

public class CloseFastTradeEvent {

}
