/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.sellalia.common.app;

public interface OnDisconnectQQListener {

}
