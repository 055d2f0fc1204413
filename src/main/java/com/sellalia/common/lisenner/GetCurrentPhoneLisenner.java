/*
 * Marker interface with no methods to implement.
 */
package com.sellalia.common.lisenner;

public interface GetCurrentPhoneLisenner {
}
