/*
 * Static decimal helpers that route int, long, float, double and numeric-string inputs through
 * BigDecimal to scale by powers of ten, multiply, add, subtract, divide, round and compare, and
 * return the result as text or a primitive. Most rounding is HALF_UP, so halves move away from
 * zero. The DecimalFormat-based multiplies use the format's default HALF_EVEN mode, and divideCeil
 * rounds toward positive infinity. Several string helpers treat an empty or null argument as "0",
 * the multiplies return "0" for it, and the price-step helpers return an empty string; other
 * non-numeric text makes the BigDecimal constructor throw NumberFormatException.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

final public class NumConverter {
    private static final String TAG = "NumConverter";

    /** 单位统一整型转换成小数点 */
    public static String Int2Decimal(int f1, int f2){
        // Divides exactly by 10^f2 with no rounding scale, so the text has as many digits as the
        // quotient needs: f1 = 12345, f2 = 2 gives 12345 / 100.0 = "123.45".
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(Math.pow(10,f2))).toString();
    }

    /** 单位统一相乘转换成小数点 */
    public static int multiply(float f1, int f2){
        // The float is widened to double before BigDecimal.valueOf, so its binary value brings
        // extra digits, and the product is then rounded HALF_UP to a whole number: 12.34f with f2
        // = 2 is 1234.0000152... and gives 1234.
        return BigDecimal.valueOf(f1).multiply(BigDecimal.valueOf(Math.pow(10,f2))).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    /** 单位统一字符串相乘转换成小数点 */
    public static String multiply(String f1, String f2,int scale){
        // Only an empty or null argument or the exact text "0" short-circuits; a value like "0.00"
        // still goes through the formatter and comes back padded to scale digits.
        if (TextUtils.isEmpty(f1) || TextUtils.isEmpty(f2)
                || TextUtils.equals("0",f1) || TextUtils.equals("0",f2)) {
            return "0";
        }
        L.e(TAG,"d1: "+f1+"  , d2:"+f2 +"  , scale:"+scale);
        // For scale above zero the pattern "0." plus scale zeros prints exactly scale fraction
        // digits with the default locale's separator, rounding HALF_EVEN: "1.25" × "1" at scale 1
        // gives "1.2", not "1.3".
        StringBuilder sb = new StringBuilder();
        sb.append("0.");
        for(int i = 0 ; i < scale; i++){
            sb.append("0");
        }
        DecimalFormat df = new DecimalFormat(sb.toString());
        BigDecimal d1 = new BigDecimal(f1);
        BigDecimal d2 = new BigDecimal(f2);
        BigDecimal d3 = d1.multiply(d2);
        return df.format(d3);
    }

    /** 单位统一字符串相乘转换成小数点 */
    public static String multiply(String f1, String f2,String f3,int scale){
        if (TextUtils.isEmpty(f1) || TextUtils.isEmpty(f2) || TextUtils.isEmpty(f3)
                || TextUtils.equals("0",f1) || TextUtils.equals("0",f2) || TextUtils.equals("0",f3)) {
            return "0";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("0.");
        for(int i = 0 ; i < scale; i++){
            sb.append("0");
        }
        // Same formatting and "0" short-circuit as the two-factor version, applied to the product
        // of three factors, without logging.
        DecimalFormat df = new DecimalFormat(sb.toString());
        BigDecimal d1 = new BigDecimal(f1);
        BigDecimal d2 = new BigDecimal(f2);
        BigDecimal d22 = new BigDecimal(f3);
        BigDecimal d3 = d1.multiply(d2).multiply(d22);
        return df.format(d3);
    }

    /** 单位统一字符串相减转换成小数点 */
    public static String sub(String d1, String d2){
        if (TextUtils.isEmpty(d1)) d1 = "0";
        if (TextUtils.isEmpty(d2)) d2 = "0";
        BigDecimal bd1 = new BigDecimal(d1);
        BigDecimal bd2 = new BigDecimal(d2);
        // The exact difference becomes a double, so the text is in Double.toString form: "5" minus
        // "2" gives "3.0", and "0.0001" minus "0" gives "1.0E-4".
        return String.valueOf(bd1.subtract(bd2).doubleValue());
    }

    /** 绝对值相减 不管d1-d2是否大于0都返回差值 也就是用大的值减去小的值 */
    public static Double subAbslute(String d1, String d2){
        if (TextUtils.isEmpty(d1)) d1 = "0";
        if (TextUtils.isEmpty(d2)) d2 = "0";
        BigDecimal bd1 = new BigDecimal(d1);
        BigDecimal bd2 = new BigDecimal(d2);
        // The difference is computed exactly and only then converted; a non-positive difference is
        // negated, so "2" and "5" give 3.0.
        double sub = bd1.subtract(bd2).doubleValue();
        if(sub > 0){
            return sub;
        }else{
            return -1 *sub;
        }
    }

    /** 取值大的Double */
    public static  String max(String d1,String d2){
        if(TextUtils.isEmpty(d1)) d1="0";
        if(TextUtils.isEmpty(d2)) d2="0";
        BigDecimal bd1= new BigDecimal(d1);
        BigDecimal bd2= new BigDecimal(d2);
        // Values are compared as doubles and joined with "", so max("3", "12.5") is "12.5" and
        // max("3", "2") is "3.0".
        return Math.max(bd1.doubleValue(),bd2.doubleValue())+"";
    }

    /** 取值小的Double */
    public static  String min(String d1,String d2){
        if(TextUtils.isEmpty(d1)) d1="0";
        if(TextUtils.isEmpty(d2)) d2="0";
        BigDecimal bd1= new BigDecimal(d1);
        BigDecimal bd2= new BigDecimal(d2);
        return Math.min(bd1.doubleValue(),bd2.doubleValue())+"";
    }

    /** 单位统一整型转换成String类型 */
    public static String Int2Decimal2(float f1, int f2,int scale){
        // Dividing by 1 only applies HALF_UP rounding to scale places on the widened float: 2.345f
        // is 2.3450000286... as a double and gives "2.35" at scale 2.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf((long)1),scale,BigDecimal.ROUND_HALF_UP).toString();
    }

    /** 单位统一整型转换成小数点 val除以10的f2次方，保留a位四舍五入*/
    public static String Int2Decimal(float f1, int f2,int a){
        // The result always has exactly a fraction digits: f1 = 12345, f2 = 2, a = 3 gives
        // "123.450".
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(Math.pow(10,f2)),a,BigDecimal.ROUND_HALF_UP).toString();
    }

    /**长整型除10的f2次方，保留a位四舍五入 */
    public static String Long2Decimal(long f1, int f2, int a){
        // A long enters BigDecimal exactly: 987654321 with f2 = 4 and a = 2 gives "98765.43".
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(Math.pow(10,f2)),a,BigDecimal.ROUND_HALF_UP).toString();
    }

    /**浮点型除以f2，保留a位四舍五入 */
    public static String Float2Decimal(float f1, long f2, int a){
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),a,BigDecimal.ROUND_HALF_UP).toString();
    }

    /**double除以10的f2次方，保留a位四舍五入 */
    public static String Double2Decimal(double f1, int f2, int a){
        // BigDecimal.valueOf uses the double's shortest decimal text, so 0.15 with f2 = 1 and a =
        // 3 gives exactly "0.015".
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(Math.pow(10,f2)),a,BigDecimal.ROUND_HALF_UP).toString();
    }

    /** 价格加上一个最小变动单位(10的-xswz次方) */
    public static String wtPriceAdd(String priceStr, int xswz){
        if(TextUtils.isEmpty(priceStr)){
            return "";
        }

        // One tick is Int2Decimal(1, xswz, xswz), which is "0.01" for xswz = 2, so "10.5" becomes
        // "10.51". Re-scaling HALF_UP makes the price show exactly xswz places.
        return new BigDecimal(priceStr).add(new BigDecimal(Int2Decimal(1.0F,xswz,xswz))).setScale(xswz, BigDecimal.ROUND_HALF_UP).toString();
    }

    /** 价格减去一个最小变动单位(10的-xswz次方) */
    public static String wtPriceDel(String priceStr, int xswz){
        if(TextUtils.isEmpty(priceStr)){
            return "";
        }

        // Mirror of wtPriceAdd: with xswz = 2, "10.5" becomes "10.49" and "0" becomes "-0.01".
        return new BigDecimal(priceStr).subtract(new BigDecimal(Int2Decimal(1.0F,xswz,xswz))).setScale(xswz, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**f1除以f2，保留f3位四舍五入 */
    public static float FloatDecimal(int f1, int f2, int f3){
        // A zero f2 throws ArithmeticException; 1 / 3 with f3 = 4 is 0.3333f.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),f3,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /** 取整.四舍五入*/
    public static String FloatDecimal(int f1, int f2){
        // HALF_UP to a whole number: 7 / 2 gives "4" and -7 / 2 gives "-4".
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),0,BigDecimal.ROUND_HALF_UP).toString();
    }

    /** 取整.四舍五入*/
    public static int divide(long f1, int f2){
        // intValue keeps only the low 32 bits, so a rounded quotient outside the int range wraps
        // instead of throwing.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    /** 取整.四舍五入*/
    public static int divide(int f1, int f2){
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    /** 取整.四舍五入 返回Long*/
    public static long divideToLongData(long f1, int f2){
        // Same rounding as divide(long, int) but keeps the full long, so 5000000000 / 2 stays
        // 2500000000.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),0,BigDecimal.ROUND_HALF_UP).longValue();
    }

    /** 取整.四舍五入*/
    public static int divide(long f1, double f2){
        // A 0.0 divisor throws ArithmeticException; 10 / 0.4 is exact and gives 25.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    /** 取整.四舍五入*/
    public static int divide(int f1, float f2){
        // The float divisor is widened first, so 0.1f enters as 0.10000000149...; 10 / 0.1f still
        // rounds to 100.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    /** 取整.四舍五入*/
    public static int divide(int f1, double f2){
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    /** 保留f3位四舍五入*/
    public static float divide(int f1, double f2, int f3){
        // Rounds to f3 places before the float conversion: 2 / 3.0 with f3 = 3 gives 0.667f.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),f3,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**除以10的f2次方，转String并四舍五入 */
    public static String doubleDecimalStr(int f1, int f2, int f3){
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(Math.pow(10,f2)),f3,BigDecimal.ROUND_HALF_UP).toString();
    }

    /**除以10的f2次方，保留f3位四舍五入 */
    public static float divide( long f1, int f2, int f3){
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(Math.pow(10,f2)),f3,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**除以10的f2次方，四舍五入保留f3位小数 */
    public static Double DoubleDecimal(int f1, int f2, int f3){
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(Math.pow(10,f2)),f3,BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**double类型四舍五入后返回不带指数的字符串 */
    public static String getDoubleValue2String(double d,int scale){
        // The result is rounded HALF_UP, passed through a double and re-parsed from
        // Double.toString text, so trailing zeros of the scale are dropped (2.5 at scale 2 gives
        // "2.5"). toPlainString avoids exponent form (0.00001 at scale 6 gives "0.000010").
        BigDecimal b=BigDecimal.valueOf(d).setScale(scale, BigDecimal.ROUND_HALF_UP);
        double d1=b.doubleValue();
        return new BigDecimal(String.valueOf(d1)).toPlainString();
    }
    public static String getRoundingModeHALF_UP(double d,int scale){
        // Unlike getDoubleValue2String this keeps the scale's trailing zeros (2.5 at scale 2 gives
        // "2.50"), but toString switches to exponent form for very small values: 1.0E-7 at scale 7
        // gives "1E-7".
        BigDecimal b=BigDecimal.valueOf(d).setScale(scale, BigDecimal.ROUND_HALF_UP);
        return b.toString();
    }

    /**除数为0时返回0 */
    public static float divide(double f1, double f2, int f3){
        // A zero divisor, -0.0 included, returns 0 instead of reaching BigDecimal.divide.
        if (f2 == 0) {
            return 0;
        }
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),f3,BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public static int sub(int f1, int f2){
        // intValue keeps the low 32 bits, so overflow wraps like plain int arithmetic:
        // sub(Integer.MIN_VALUE, 1) is Integer.MAX_VALUE and add(Integer.MAX_VALUE, 1) is
        // Integer.MIN_VALUE.
        return BigDecimal.valueOf(f1).subtract(BigDecimal.valueOf(f2)).intValue();
    }

    public static int add(int f1, int f2){
        return BigDecimal.valueOf(f1).add(BigDecimal.valueOf(f2)).intValue();
    }

    public static String removeDecimalPoint(String val){
        if(TextUtils.isEmpty(val)){
            val = "0";
        }
        // Cuts at the first dot without rounding: "12.9" gives "12", "-0.7" gives "-0" and ".5"
        // gives an empty string.
        if(val.contains(".")){
            val = val.substring(0,val.indexOf("."));
        }
        return val;
    }

    public static int getDateFromQLTime(int val){
        // Bits 20-31 (12 bits) become the ten-thousands group, bits 16-19 (4 bits) the hundreds
        // and bits 11-15 (5 bits) the units. Masking after each shift drops sign bits, so fields
        // 12, 3 and 4 give 120304.
        return (val>>20 & 0xFFF)*10000 + (val>>16 & 0xF)*100 + (val>>11 & 0x1F);
    }

    public static int getTimeFromQLTime(int val){
        // Bits 6-10 (5 bits) become the ten-thousands group and bits 0-5 (6 bits) the hundreds, so
        // the last two digits are always 00: (14 << 6) | 5 gives 140500.
        return (val>>6 & 0x1F )*10000 + (val & 0x3F )*100;
    }

    public static int add(String f1, String f2) {
        if (TextUtils.isEmpty(f1)) {
            f1 = "0";
        }
        if (TextUtils.isEmpty(f2)) {
            f2 = "0";
        }

        // Exact sum rounded HALF_UP to a whole number: "1.5" + "1" gives 3 and "-1.5" + "0" gives
        // -2.
        return new BigDecimal(f1).add(new BigDecimal(f2)).setScale(0,BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static String add(String f1, String f2,int scale) {
        if (TextUtils.isEmpty(f1)) {
            f1 = "0";
        }
        if (TextUtils.isEmpty(f2)) {
            f2 = "0";
        }

        // Keeps scale places: "1.005" + "0" at scale 2 gives "1.01".
        return new BigDecimal(f1).add(new BigDecimal(f2)).setScale(scale,BigDecimal.ROUND_HALF_UP).toString();
    }

    public static String divide(float f1, float f2, int scale) {
        // A zero divisor returns an empty string rather than a number.
        if (f2 == 0f) {
            return "";
        }

        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),scale,BigDecimal.ROUND_HALF_UP).toString();
    }

    public static String divide(String f1, String f2, int scale) {
        // An empty divisor becomes "0", and the division then throws ArithmeticException. The
        // rounded quotient passes through float before becoming text: "1" / "3" at scale 4 gives
        // "0.3333".
        if (TextUtils.isEmpty(f1)) {
            f1 = "0";
        }
        if (TextUtils.isEmpty(f2)) {
            f2 = "0";
        }

        return new BigDecimal(f1).divide(new BigDecimal(f2),scale,BigDecimal.ROUND_HALF_UP).floatValue()+"";
    }

    public static int divideCeil(int f1, float f2){
        // This divide overload keeps the dividend's scale, which is 0 for an int, so the quotient
        // is a whole number rounded toward positive infinity: 7 / 2.0f gives 4 and -7 / 2.0f gives
        // -3.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),RoundingMode.CEILING).intValue();
    }

    public static int divideCeil(int f1, int f2){
        // Same ceiling rule with an int divisor: 10 / 3 gives 4, and a zero divisor throws
        // ArithmeticException.
        return BigDecimal.valueOf(f1).divide(BigDecimal.valueOf(f2),RoundingMode.CEILING).intValue();
    }
}
