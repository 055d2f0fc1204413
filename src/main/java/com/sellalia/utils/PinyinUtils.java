package com.sellalia.utils;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin initials of stock names, the index the stock search matches typed letters against.
 */
public final class PinyinUtils {

    private PinyinUtils() {
    }

    /**
     * Upper-case initial of each Chinese character, with letters (upper-cased) and digits kept as
     * they are and anything else dropped: "平安银行" gives "PAYH", "50ETF购" gives "50ETFG".
     */
    public static String getPinyinFirstLetters(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0 && !pinyins[0].isEmpty()) {
                sb.append(Character.toUpperCase(pinyins[0].charAt(0)));
            } else if (Character.isLetterOrDigit(c) && c < 128) {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
