/*
 * Translates numeric title ids from the market screens into the number pairs that rank requests
 * use. It also loads one quote-config section into static fields, which callers read right after.
 * The lookup methods are plain switches that return a two-element {market, type} array or a single
 * int, with zeros for ids they do not list. loadHqConfig reads section "hq_" + id from the app's
 * stock config file, refills the board, item and code tables, and parses the comma lists
 * field_push and field_fix into byte arrays. All of this state is static and shared, so each load
 * replaces what the previous load left, and readers must use it before the next load.
 */
package com.sellalia.stockmarket;

import com.sellalia.common.app.QlMobileApp;
import com.sellalia.utils.L;
import com.sellalia.utils.MIniFile;
import com.sellalia.utils.STD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StockMarketTool {
public static final String logTag = StockMarketTool.class.getSimpleName();

/**
 * Maps board code to board name and is refilled by each loadHqConfig; a code that appears twice
 * keeps the name read last.
 */
public static Map<Integer, String> codeToName = new HashMap<Integer, String>();
/**
 * Holds every code parsed from the item entries, in file order, with duplicates kept; each entry
 * adds at most three.
 */
public static ArrayList<Integer> allCodes = new ArrayList<Integer>();
/**
 * Holds one list per parsed item entry with that entry's codes in order. An empty entry ends
 * parsing, so this list can be shorter than the dn count.
 */
public static ArrayList<ArrayList<Integer>> groupCodes=new ArrayList<ArrayList<Integer>>();
/**
 * Byte list parsed from field_push. It is replaced only when the loaded section has a non-empty
 * setting, so it can still hold values from an earlier section.
 */
public static byte[] pushFields;
/**
 * Byte list parsed from field_fix, with the same replace-only-when-present rule as pushFields.
 */
public static byte[] fixFields;

/**
 * Per item, field 3 of the entry, or the entry's first code when field 3 yields -1. Unlike
 * itemNames, it is not cleared at the start of a load.
 */
public static int[] itemIds;
public static CharSequence[] itemNames;
/**
 * Shares its indexes with boardCodes; both are set to null at the start of each load and then
 * sized from dn.
 */
public static CharSequence[] boardNames;
public static int[] boardCodes;

public StockMarketTool() {
}

//汇总当前主界面行情数据实体类型
public static int[] getSortMarketAndType(int titleID) {
    // Returns {sortMarket, stockType}. For example, id 7 gives {2, 2}, and an unlisted id such as
    // 25 falls to default and gives {0, 0}.
    int sortMarket = 0;
    int stockType = 0;

    QlMobileApp.getInstance();

    switch (titleID) {
        case 0:
            sortMarket = 100;
            stockType = 1;
            break;
        case 1:
            sortMarket = 100;
            stockType = 2;
            break;
        case 2:
            sortMarket = 100;
            stockType = 3;
            break;
        case 3:
            sortMarket = 1;
            stockType = 2;
            break;
        case 4:
            sortMarket = 1;
            stockType = 3;
            break;
        case 5:
            sortMarket = 1;
            stockType = 5;
            break;
        case 6:
            sortMarket = 1;
            stockType = 6;
            break;
        case 7:
            sortMarket = 2;
            stockType = 2;
            break;
        case 8:
            sortMarket = 2;
            stockType = 3;
            break;
        case 9:
            sortMarket = 2;
            stockType = 5;
            break;
        case 10:
            sortMarket = 2;
            stockType = 6;
            break;
        case 11:
            sortMarket = 2;
            stockType = 4;
            break;
        case 12:
            sortMarket = 2;
            stockType = 8;
            break;
        case 13:
            sortMarket = 2;
            stockType = 9;
            break;
        case 14:
            sortMarket = 3;
            stockType = 1;
            break;
        case 15:
            sortMarket = 3;
            stockType = 10;
            break;
        case 16:
            sortMarket = 3;
            stockType = 11;
            break;
        case 17:
            sortMarket = 3;
            stockType = 12;
            break;
        case 18:
            sortMarket = 3;
            stockType = 14;
            break;
        // Ids 19 and 20 share one pair; StockNetRequest sends those two as board requests using
        // getHkIndexCode instead of this pair.
        case 19:
        case 20:
            sortMarket = 3;
            stockType = 0;
            break;
        case 21:
            sortMarket = 2;
            stockType = 7;
            break;
        case 22:
            sortMarket = 1;
            stockType = 18;
            break;
        case 23:
            sortMarket = 100;
            stockType = 19;
            break;
        default:
            break;
    }
    L.d(logTag, "getSortMarket_StockType--->mSortMarket = " + sortMarket + ", mStockType = " + stockType);
    return new int[]{sortMarket, stockType};
}

//根据titleID确定是港股中的哪只股票
public static String getHkIndexCode(int titleID) {
    // Only 19 and 20 map to a board code; any other id returns an empty string.
    String code = new String();
    switch (titleID) {
        case 19:
            code = "505001";
            break;
        case 20:
            code = "505003";
            break;
    }
    return code;
}

//汇总期货数据实体类型
public static int[] getFuturesMarketAndType(int titleID) {
    // The default branch assigns both locals, so unlisted ids return {0, 0}. Ids 30 and 43 share
    // market 4 and differ only in type, 40 versus 41.
    int futuresMarketID, futuresType;
    switch (titleID) {
        case 30:
            futuresMarketID = 4;
            futuresType = 40;
            break;
        case 43:
            futuresMarketID = 4;
            futuresType = 41;
            break;
        case 31:
            futuresMarketID = 7;
            futuresType = 57;
            break;
        case 32:
            futuresMarketID = 7;
            futuresType = 58;
            break;
        case 33:
            futuresMarketID = 7;
            futuresType = 59;
            break;
        case 34:
            futuresMarketID = 6;
            futuresType = 71;
            break;
        case 35:
            futuresMarketID = 6;
            futuresType = 72;
            break;
        case 36:
            futuresMarketID = 6;
            futuresType = 73;
            break;
        case 37:
            futuresMarketID = 6;
            futuresType = 74;
            break;
        case 38:
            futuresMarketID = 6;
            futuresType = 75;
            break;
        case 39:
            futuresMarketID = 6;
            futuresType = 76;
            break;
        case 40:
            futuresMarketID = 6;
            futuresType = 77;
            break;
        default:
            futuresMarketID = 0;
            futuresType = 0;
            break;
    }
    return new int[]{futuresMarketID, futuresType};
}

public static int[] getGlobalMarketAndType(int titleID) {

    int globalMarketType, globalStockType;

    // Only 41 and 42 are mapped; any other id gives {0, 0}.
    switch (titleID) {
        case 41:
            globalMarketType = 10;
            globalStockType = 1;
            break;
        case 42:
            globalMarketType = 5;
            globalStockType = 90;
            break;
        default:
            globalMarketType = 0;
            globalStockType = 0;
            break;
    }
    return new int[]{globalMarketType, globalStockType};
}

public static int getStockTypeCode(int titleID) {
    // Single-value lookup. Unlisted ids, including 0, 9, 11 to 13 and 19 to 22, return 0, and 42,
    // 43 and 44 all give 23.
    int stockType = 0;
    switch (titleID) {
        case 1:
            stockType = 15;
            break;
        case 2:
            stockType = 24;
            break;
        case 3:
            stockType = 16;
            break;
        case 4:
            stockType = 17;
            break;
        case 5:
            stockType = 3;
            break;
        case 6:
            stockType = 6;
            break;
        case 7:
            stockType = 7;
            break;
        case 8:
            stockType = 45;
            break;
        case 10:
            stockType = 35;
            break;
        case 14:
            stockType = 19;
            break;
        case 15:
            stockType = 4;
            break;
        case 16:
            stockType = 5;
            break;
        case 17:
            stockType = 2;
            break;
        case 18:
            stockType = 28;
            break;
        case 23:
            stockType = 1;
            break;
        case 24:
            stockType = 18;
            break;
        case 25:
            stockType = 21;
            break;
        case 26:
            stockType = 22;
            break;
        case 40:
            stockType = 20;
            break;
        case 42:
        case 43:
        case 44:
            stockType = 23;
            break;
        case 46:
            stockType = 27;
            break;
        case 60:
            stockType = 30;
            break;
        case 61:
            stockType = 32;
            break;
        case 62:
            stockType = 33;
            break;
        case 72:
            stockType = 29;
            break;
        case 73:
            stockType = 31;
            break;
        case 75:
            stockType = 34;
            break;
        case 84:
            stockType = 25;
            break;
        case 85:
            stockType = 26;
            break;
        case 101:
            stockType = 8;
            break;
        case 102:
            stockType = 9;
            break;
        case 103:
            stockType = 10;
            break;
        case 104:
            stockType = 11;
            break;
        case 105:
            stockType = 12;
            break;
        case 106:
            stockType = 13;
            break;
        case 107:
            stockType = 14;
            break;
    }
    return stockType;
}

public static void loadHqConfig(int id) {
    // Clears the shared tables first so no earlier section survives in them; itemIds, pushFields
    // and fixFields are not reset here.
    codeToName.clear();
    allCodes.clear();
    groupCodes.clear();
    itemNames = null;
    boardNames = null;
    boardCodes = null;
    // For example, id 1001 reads section "hq_1001".
    String section = "hq_" + id;
    MIniFile hqConfig = QlMobileApp.getInstance().getStockHqCfg();
    String key = new String();
    String value = new String();
    boolean needRequest = false;
    // dn is the entry count, and entries are stored under keys d1 to dN; a missing or non-positive
    // count skips the board pass.
    int numOfBoard = hqConfig.ReadInt(section, "dn", 0);
    if (numOfBoard <= 0) {
        needRequest = true;
    } else {
        boardNames = new CharSequence[numOfBoard];
        boardCodes = new int[numOfBoard];
        for (int i = 0; i < numOfBoard; i++) {
            key = "d" + (i + 1);
            value = hqConfig.ReadString(section, key, "");
            // An empty or missing entry stops the loop, leaving later slots of boardNames as null
            // and of boardCodes as 0.
            if (value == null || value.length() <= 0) {
                break;
            } else {
                // Field 1 of the comma list is the name; field 2 holds the board code as the int
                // before its first ':'.
                boardNames[i] = STD.getValue(value, 1, ',');
                String boardCodeString = STD.getValue(value, 2, ',');
                boardCodes[i] = STD.getValueInt(boardCodeString, 1, ':');
                STD.getValue(boardCodeString, 2, ':');
                key = new String();
                key = boardNames[i].toString();
                codeToName.put(boardCodes[i], key);
            }
        }
    }

    // The same dn count drives a second pass over the same d1..dN entries, this time reading each
    // as an item with up to three codes.
    int num = hqConfig.ReadInt(section, "dn", 0);
    if (num > 0) {
        itemNames = new CharSequence[num];
        itemIds = new int[num];
        if (needRequest) {
            boardNames = new CharSequence[num];
            boardCodes = new int[num];
        }
        for (int i = 0; i < num; i++) {
            ArrayList<Integer> group = new ArrayList<Integer>();
            int code = 0;
            key = "d" + (i + 1);
            value = hqConfig.ReadString(section, key, "");
            if (value == null || value.length() <= 0) {
                break;
            } else {
                itemNames[i] = STD.getValue(value, 1, ',');
                // Field 3 is read as an int with -1 as the fallback; -1 makes the entry's first
                // code serve as its id below.
                itemIds[i] = STD.getValueInt(value, 3, ',', -1);
                String codeString = STD.getValue(value, 2, ',');
                // Field 2 splits on '|' into up to three pieces, and each piece yields its code as
                // the int before ':'.
                key = STD.getValue(codeString, 1, '|');
                if (key != null && key.length() > 0) {
                    code = STD.getValueInt(key, 1, ':');
                    allCodes.add(code);
                    group.add(code);
                    // Only the first piece can stand in for a missing id; the second and third
                    // codes go only into allCodes and the group.
                    if (itemIds[i] == -1) {
                        itemIds[i] = code;
                    }
                    STD.getValue(key, 2, ':');
                }
                key = STD.getValue(codeString, 2, '|');
                if (key != null && key.length() > 0) {
                    code = STD.getValueInt(key, 1, ':');
                    allCodes.add(code);
                    group.add(code);
                    STD.getValue(key, 2, ':');
                }
                key = STD.getValue(codeString, 3, '|');
                if (key != null && key.length() > 0) {
                    code = STD.getValueInt(key, 1, ':');
                    allCodes.add(code);
                    group.add(code);
                    STD.getValue(key, 2, ':');
                }
                // Added even when no piece held a code, so groupCodes stays index-aligned with
                // itemNames for every entry parsed before the first empty one.
                groupCodes.add(group);
            }
        }
    }

    String push = hqConfig.ReadString(section, "field_push", "");
    L.i(logTag, "hq_cfg field_push = " + push);
    // split drops trailing empty tokens, so "1,2," gives two. An empty setting gives length 0
    // here, and pushFields keeps its old contents.
    String[] temp = push.length() > 0 ? push.split(",") : new String[0];
    int length = temp.length;

    if (length > 0) {
        // A fresh array is built only when there are tokens, sized to the token count.
        pushFields = new byte[length];
        for (int i = 0; i < length; i++) {
            try {
                // Values from -128 to 127 parse directly. A larger one such as "200" fails and is
                // reparsed as a short and narrowed, so (byte) 200 gives -56. A token that is not a
                // number fails again, and that exception leaves this method.
                pushFields[i] = Byte.parseByte(temp[i]);
            } catch (Exception e) {
                L.e(e.getMessage());
                pushFields[i] = (byte) Short.parseShort(temp[i]);
            }
        }
    }

    String fix = hqConfig.ReadString(section, "field_fix", "");
    L.i(logTag, " hq_cfg field_fix = " + fix);

    // An empty field_fix gives no tokens, so fixFields keeps whatever array an earlier load left.
    String[] fixTemp = fix.length() > 0 ? fix.split(",") : new String[0];
    int fixLength = fixTemp.length;
    if (fixLength > 0) {
        fixFields = new byte[fixLength];
        for (int i = 0; i < fixLength; i++) {
            try {
                fixFields[i] = Byte.parseByte(fixTemp[i]);
            } catch (Exception e) {
                L.e(e.getMessage());
                fixFields[i] = (byte) Short.parseShort(fixTemp[i]);
            }
        }
    }
}
}
