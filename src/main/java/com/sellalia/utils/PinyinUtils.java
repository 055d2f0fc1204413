package com.sellalia.utils;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin initials of stock names, the index the stock search matches typed letters against.
 */
public final class PinyinUtils {

    private PinyinUtils() {
    }

    /**
     * Upper-case initial of each Chinese character in the reading the name uses (the words pinyin4j
     * knows, such as 银行, are read as words), with letters (upper-cased) and digits kept as they are
     * and anything else dropped: "平安银行" gives "PAYH", "50ETF购" gives "50ETFG".
     */
    public static String getPinyinFirstLetters(String text) {
        StringBuilder sb = new StringBuilder();
        if (text == null) {
            return "";
        }
        // One syllable per Chinese character, each ending in its tone number: "ping2an1yin2hang2".
        String[] readings;
        try {
            readings = PinyinHelper.toHanYuPinyinString(text, new HanyuPinyinOutputFormat(), "", false).split("(?<=\\d)");
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return "";
        }
        int next = 0;
        for (char c : text.toCharArray()) {
            String[] pinyins = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyins != null && pinyins.length > 0 && !pinyins[0].isEmpty()) {
                sb.append(Character.toUpperCase(readings[next++].charAt(0)));
            } else if (Character.isLetterOrDigit(c) && c < 128) {
                sb.append(Character.toUpperCase(c));
            }
        }
        return sb.toString();
    }
}
