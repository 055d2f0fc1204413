package com.sellalia.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * An amount in yuan written in upper-case Chinese numerals, as on cheques:
 * "100010.5" gives "壹拾万零壹拾元伍角整".
 */
public final class ConvertUpMoney {
    private static final String DIGITS = "零壹贰叁肆伍陆柒捌玖";
    private static final String[] UNITS = {"", "拾", "佰", "仟"};
    private static final String[] GROUPS = {"", "万", "亿", "万亿"};

    private ConvertUpMoney() {
    }

    public static String toChinese(String amount) {
        BigDecimal value = new BigDecimal(amount.trim()).setScale(2, RoundingMode.HALF_UP);
        StringBuilder sb = new StringBuilder();
        if (value.signum() < 0) {
            sb.append("负");
            value = value.negate();
        }
        String integer = value.toBigInteger().toString();
        int cents = value.remainder(BigDecimal.ONE).movePointRight(2).intValue();
        if (integer.length() > UNITS.length * GROUPS.length) {
            throw new NumberFormatException("amount too large: " + amount);
        }
        boolean zero = false;
        int len = integer.length();
        for (int i = 0; i < len; i++) {
            int digit = integer.charAt(i) - '0';
            int pos = len - 1 - i;
            if (digit == 0) {
                zero = true;
            } else {
                if (zero && sb.length() > 0) {
                    sb.append('零');
                }
                zero = false;
                sb.append(DIGITS.charAt(digit)).append(UNITS[pos % 4]);
            }
            if (pos % 4 == 0 && pos > 0 && Long.parseLong(integer.substring(Math.max(0, i - 3), i + 1)) != 0) {
                sb.append(GROUPS[pos / 4]);
            }
        }
        boolean hasYuan = !"0".equals(integer);
        if (hasYuan) {
            sb.append('元');
        }
        int jiao = cents / 10;
        int fen = cents % 10;
        if (jiao > 0) {
            sb.append(DIGITS.charAt(jiao)).append('角');
        }
        if (fen > 0) {
            if (jiao == 0 && hasYuan) {
                sb.append('零');
            }
            sb.append(DIGITS.charAt(fen)).append('分');
        } else if (hasYuan || jiao > 0) {
            sb.append('整');
        } else {
            sb.append("零元整");
        }
        return sb.toString();
    }
}
