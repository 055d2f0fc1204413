/*
 * Maps an integer status code to display text, and tests a time value against fixed bounds.
 * getStatusText accepts both small numbers and character codes, since char case labels widen to
 * int. Both window checks also match status 'H' whatever the time is.
 */
package com.sellalia.common.kcbcyb;

public class KcbCybStatusUtil {

    /**
     * 获取交易状态文本
     */
    public static String getStatusText(int statusChar) {
        // The placeholder, spaced differently from CybStatusUtil's, returned for any code not
        // listed; for example 6 or 'Z'.
        String text = "- - - -";

        // The numbers 1 to 5 and 7 sit beside the letter codes without clashing, because every
        // letter's int value is far larger. A char such as 'T' arrives as its int value and
        // matches its letter case.
        switch (statusChar) {
            case 1:
                text = "输入买卖盘(开盘集合竞价)";
                break;
            case 2:
                text = "对盘(开盘集合竞价时段)";
                break;
            case 3:
                text = "持续交易";
                break;
            case 4:
                text = "对盘(收盘集合竞价时段)";
                break;
            case 5:
                text = "输入买卖盘(收盘集合竞价时段)";
                break;
            case 7:
                text = "暂停";
                break;
            case 'A':
                text = "盘后集中撮合";
                break;
            case 'P':
                text = "产品停牌";
                break;
            case 'H':
                text = "盘后连续交易";
                break;
            case 'I':
                text = "启动时段";
                break;
            case 'M':
                text = "盘中集合竞价";
                break;
            case 'N':
                text = "暂停交易至闭市";
                break;
            case 'C':
                text = "开盘集合竞价";
                break;
            case 'D':
            // 'D' and 'E' share the same text.
            case 'E':
                text = "闭市";
                break;
            case 'F':
                text = "停盘";
                break;
            case 'S':
                text = "启动";
                break;
            case 'T':
                text = "连续竞价";
                break;
            case 'U':
                text = "收盘集合竞价";
                break;
            case 'd':
                text = "未开市";
                break;
            case 'e':
                text = "对盘前(开盘集合竞价时段)";
                break;
            case 'f':
                text = "Exchange Intervention";
                break;
            case 'g':
                text = "收市";
                break;
            case 'h':
                text = "取消买卖盘";
                break;
            case 'i':
                text = "参考价定价(收盘集合竞价时段)";
                break;
            case 'j':
                text = "不可取消(收盘集合竞价时段)";
                break;
            case 'k':
                text = "随机收市(收盘集合竞价时段)";
                break;
            default:
                break;
        }
        return text;
    }

    /**
     * True when lastTime lies strictly between 150500 and 153000, or when status is 'H'. For
     * example, 152000 gives true, while 150500 and 153000 give false unless status is 'H'.
     */
    public static boolean isInAuctionWindow(int lastTime,char status) {
        return (lastTime > 150500 && lastTime < 153000) || status == 'H';
    }

    /**
     * Open-ended form of the check above: any lastTime from 150500 upward counts, boundary
     * included. So 153000 and 160000 give true here, though 153000 fails isInAuctionWindow.
     */
    public static boolean isAfterAuctionWindow(int lastTime,char status) {
        return (lastTime >= 150500 || status == 'H');
    }

}
