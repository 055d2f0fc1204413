/*
 * Implements GetCurrentPhoneLisenner without adding any callbacks; it only keeps the
 * AuthCodeActivity handed to its constructor.
 */
package com.sellalia.main.activity;

import com.sellalia.common.lisenner.GetCurrentPhoneLisenner;

public final class AuthCodePhoneListener implements GetCurrentPhoneLisenner {

    private final AuthCodeActivity authCodeActivity;

    public AuthCodePhoneListener(AuthCodeActivity authCodeActivity) {
        this.authCodeActivity = authCodeActivity;
    }


}
