package com.sellalia.utils;

import java.util.regex.Pattern;

public final class RegexUtils {
    /** Mainland mobile number: 11 digits, starting with 1 and a second digit of 3 to 9. */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    private RegexUtils() {
    }

    public static boolean isMobilePhoneNumber(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }
}
