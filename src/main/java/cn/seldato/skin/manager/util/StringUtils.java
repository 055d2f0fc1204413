/*
 * Static, stateless string helpers: null-safe empty and blank tests, regex checks for signed
 * decimals and for 6 to 18 character passwords, shortening of money amounts into units of ten
 * thousand or a hundred million, and asterisk masking of sensitive text. Both regex patterns are
 * compiled once and shared by every call.
 */
package cn.seldato.skin.manager.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils {
    /**
     * matches() requires the whole input to fit, so a valid password followed by a space or a
     * non-ASCII character fails.
     */
    private static final Pattern passwordPattern = Pattern.compile("^[a-zA-Z0-9\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\_\\+\\{\\}\\|\\:\\\\\"\\<\\\\>\\\\?\\\\`\\=\\[\\]\\;\\,\\.\\/\\-]{6,18}$");
    /**
     * An optional minus, then digits, then an optional fraction with at least one digit: "-12.5"
     * and "7" match, but "12.", ".5" and "+3" do not.
     */
    private static final Pattern numberPattern = Pattern.compile("-?[0-9]+(\\.[0-9]+)?");

    public static boolean isEmpty(CharSequence charSequence) {
        return charSequence == null || charSequence.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return ObjectUtils.isEquals(a, b);
    }

    /**
     * Unlike isEmpty, this treats whitespace-only text such as "   " as blank.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNumeric(String num) {
        // num must not be null, because Pattern.matcher throws on null input.
        Matcher matcher = numberPattern.matcher(num);
        return matcher.matches();
    }


    /**
     * 判断是否合法密码
     * 正则表达式说明:密码长度6到18位，只能输入半角字符,包括字母，数字，字符
     */
    public static boolean isValidPassword(String password) {
        if (TextUtils.isEmpty(password)) {
            return false;
        }
        Matcher matcher = passwordPattern.matcher(password);
        return matcher.matches();
    }

    @SuppressLint("DefaultLocale")
    public static String formatMoney(double money) {
        // The amount is first rounded to a whole number, and the digit count of that text picks
        // the unit: 12345.6 becomes "12346", which has five digits and so falls in the
        // ten-thousand range.
        String bmoney = String.format("%.0f", money);
        if (bmoney.length() >= 5 && bmoney.length() <= 8) {
            // Example: 12345.6 / 10000 = 1.23456, which rounds half-up to 1.23 and gives "1.23万".
            BigDecimal b = BigDecimal.valueOf(money / 10000).setScale(2, RoundingMode.HALF_UP);
            return b.toString() + "万";
        } else if (bmoney.length() >= 9) {
            // Nine or more digits: 123456789 / 100000000 = 1.23456789, which rounds to 1.23 and
            // gives "1.23亿".
            BigDecimal b = BigDecimal.valueOf(money / 100000000).setScale(2, RoundingMode.HALF_UP);
            return b.toString() + "亿";
        }
        // Below five digits the rounded whole number is returned as is; for example, 999.5 gives
        // "1000".
        return String.format("%.0f", money);
    }

    public static String formatNumber(String number) {
        if (isNumeric(number)) {
            // intValue truncates toward zero, so "3.9" gives "3" and "-3.9" gives "-3"; text that
            // is not numeric is returned unchanged.
            Double value = Double.parseDouble(number);
            return String.valueOf(value.intValue());
        }
        return number;
    }

    /**
     * 长度超过8位时保留前4后4位，中间用星号代替; 长度5到8位时只保留后4位，前面用星号代替.
     */
    public static String maskSensitive(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Example: "1234567890" gives "1234****7890". There are always exactly four asterisks,
        // however many characters are hidden.
        if (text.length() > 8) {
            String prefix = text.substring(0, 4);
            String suffix = text.substring(text.length() - 4, text.length());
            return prefix + "****" + suffix;
        } else if (text.length() > 4 && text.length() <= 8) {
            String suffix = text.substring(text.length() - 4, text.length());
            return "****" + suffix;
        } else {
            return text;
        }
    }

    /**
     * 如果origin 长度超过len 后 进行截取后拼接*号，否则返回空字符串
     */
    public static String truncateWithMask(int len, String origin) {
        if (TextUtils.isEmpty(origin)) {
            return "";
        }
        String lastStr = "";
        // Example with len 3: "abcdef" gives "abc***", one asterisk for each dropped character;
        // text no longer than len leaves lastStr as "".
        if (origin.length() > len) {
            lastStr = origin.substring(0, len);
            for (int i = len; i < origin.length(); i++) {
                lastStr += "*";
            }
        }
        return lastStr;
    }

    public static String replaceIfMasked(String source, String newStr) {
        // source must not be null; any asterisk, such as one produced by the masking methods
        // above, makes newStr the result.
        if (source.contains("*")) {
            return newStr;
        }
        return source;
    }
}
