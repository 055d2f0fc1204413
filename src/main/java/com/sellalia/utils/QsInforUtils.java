/*
 * Resolves an integer id to a display name (getQsName) and to a SHA-1-length hex string
 * (getSighnFileSha1), each through its own if/else chain over largely the same ids. The two
 * methods share no state and can be called in any order, with each id looked up separately in each
 * chain. Their fallbacks differ: an unmatched id gives an empty name but a non-empty default hex
 * string.
 */
package com.sellalia.utils;

/**
 * Holds only static lookup tables. Adding an id means adding a branch to each method that should
 * know it, because nothing ties the two chains together.
 */
public class QsInforUtils {

    /**
     * Returns the name for qsid, or an empty string when no branch matches. The initial value is
     * never returned as such, because every path, the final else included, assigns qsName again;
     * ids 9 and 3002 happen to map to the same text as that initial value. Example: getQsName(45)
     * gives "Fernhollow", and getQsName(10) gives "".
     */
    public static String getQsName(int qsid) {
        String qsName = "Aldermoor";
        if (qsid == 11) {
            qsName = "Birchfield";
        } else if (qsid == 13) {
            qsName = "Cobaltridge";
        } else if (qsid == 34) {
            qsName = "Dunmere";
        } else if (qsid == 49) {
            qsName = "Elmstead";
        } else if (qsid == 45) {
            qsName = "Fernhollow";
        } else if (qsid == 50) {
            qsName = "Glenwick";
        } else if (qsid == 75) {
            qsName = "Harrowgate";
        } else if (qsid == 52) {
            qsName = "Ivybrook";
        } else if (qsid == 59) {
            qsName = "Junipervale";
        } else if (qsid == 61) {
            qsName = "Kestrelpoint";
        } else if (qsid == 64) {
            qsName = "Larkspur";
        } else if (qsid == 99) {
            qsName = "Maplecroft";
        } else if (qsid == 9) {
            qsName = "Aldermoor";
        } else if (qsid == 72) {
            qsName = "Northcliff";
        } else if (qsid == 78) {
            qsName = "Oakhurst";
        } else if (qsid == 85) {
            qsName = "Pinecrest";
        } else if (qsid == 35) {
            qsName = "Quarrystone";
        } else if (qsid == 214) {
            qsName = "Redfern";
        } else if (qsid == 217) {
            qsName = "Saltmarsh";
        } else if (qsid == 218) {
            // Id 218 has its own name here but shares its hex string with id 61 in
            // getSighnFileSha1.
            qsName = "期权模拟";
        } else if (qsid == 205) {
            qsName = "Thornbury";
        } else if (qsid == 220) {
            qsName = "Underhill";
        } else if (qsid == 43) {
            qsName = "Valewood";
        } else if (qsid == 31) {
            qsName = "Westbrook";
        } else if (qsid == 219) {
            qsName = "Yarrowby";
        } else if (qsid == 1001) {
            qsName = "Zephyrine";
        } else if (qsid == 63) {
            qsName = "Ashcombe";
        } else if (qsid == 3001) {
            qsName = "Bramblewood";
        } else if (qsid == 3003) {
            qsName = "Copperfield";
        } else if (qsid == 3002) {
            qsName = "Aldermoor";
        } else if (qsid == 29) {
            qsName = "Driftwell";
        } else if (qsid == 79) {
            qsName = "Emberton";
        } else {
            qsName = "";
        }
        return qsName;
    }

    /**
     * Returns 20 bytes written as uppercase hex pairs joined by colons for qsid, found by the same
     * kind of chain as getQsName. Several ids share one value: 61 with 218, and 52 with 1001,
     * which also match the initial value. Ids 29 and 79 have names in getQsName but no branch
     * here, so they get the else value.
     */
    public static String getSighnFileSha1(int qsid) {
        String sha1 = "FB:79:B4:9B:7E:68:48:32:23:F8:98:A3:B4:58:65:0F:ED:66:95:0C";
        if (qsid == 11) {
            sha1 = "07:36:F0:F1:C6:44:40:4E:7E:09:BA:C2:C1:97:61:24:AF:09:27:BC";
        } else if (qsid == 13) {
            sha1 = "73:AD:F8:19:CB:42:9C:9C:C7:FB:2A:FD:99:8D:EE:A8:DF:A0:DE:EB";
        } else if (qsid == 34) {
            sha1 = "AE:EC:DE:0E:FB:21:66:08:04:F1:D8:62:2D:10:05:F2:D4:06:EF:D4";
        } else if (qsid == 49) {
            sha1 = "17:FD:23:63:81:41:72:B6:FA:55:44:B5:D4:09:76:65:4C:9D:78:5D";
        } else if (qsid == 45) {
            sha1 = "DD:43:90:9F:E5:19:9D:C4:A4:B0:DA:B2:FA:63:EB:67:19:A5:2C:4B";
        } else if (qsid == 50) {
            sha1 = "D7:A1:D5:DF:14:2F:58:FE:DA:B8:F4:A7:14:61:63:E0:8F:25:4C:CE";
        } else if (qsid == 75) {
            sha1 = "FA:B8:1E:AC:6B:A0:30:0D:BD:3C:E1:2C:3F:D2:44:42:A0:CF:1D:37";
        } else if (qsid == 52) {
            sha1 = "FB:79:B4:9B:7E:68:48:32:23:F8:98:A3:B4:58:65:0F:ED:66:95:0C";
        } else if (qsid == 59) {
            sha1 = "72:C8:81:65:29:82:E0:B4:76:8B:57:07:E1:CC:A0:84:61:99:AB:7B";
        } else if (qsid == 61 || qsid == 218) {
            sha1 = "C4:F9:5B:AB:06:DB:07:8A:26:1D:35:68:20:ED:F2:A5:53:1C:45:79";
        } else if (qsid == 64) {
            sha1 = "6D:4A:D7:E8:B5:9A:C4:26:F5:85:5E:7D:06:78:9C:7A:9F:7C:31:4A";
        } else if (qsid == 99) {
            sha1 = "2B:0C:53:03:5A:16:3A:F8:01:8B:10:0B:54:45:9B:53:99:AD:92:F5";
        } else if (qsid == 9) {
            sha1 = "5A:35:CE:7A:82:6B:18:FC:7A:6E:76:F9:81:18:6F:0E:78:65:EF:5E";
        } else if (qsid == 72) {
            sha1 = "0C:C9:C4:94:11:C1:5E:C0:E6:11:BD:79:B3:7B:95:13:17:B8:D4:19";
        } else if (qsid == 78) {
            sha1 = "E1:B5:52:CF:B9:68:91:70:64:98:07:8C:6F:E2:3C:71:56:CB:28:0C";
        } else if (qsid == 85) {
            sha1 = "C9:27:A4:0E:1C:E8:78:1B:93:FF:FC:80:37:01:B6:6C:65:0A:8F:E4";
        } else if (qsid == 35) {
            sha1 = "8C:F3:CC:49:EB:AB:56:F8:F1:1D:73:3A:C4:8C:B8:17:04:55:E8:B9";
        } else if (qsid == 214) {
            sha1 = "37:70:D3:2D:6D:B9:BF:E6:1D:5F:0E:E2:72:85:C2:BB:EC:22:9D:7F";
        } else if (qsid == 217) {
            sha1 = "4C:7C:50:17:45:BA:16:8B:FE:D0:EA:C0:8A:FB:C2:34:00:D2:11:3B";
        } else if (qsid == 205) {
            sha1 = "96:DB:9D:E6:75:82:3C:FC:BF:D8:C9:0C:49:09:A3:8B:A9:A8:C1:7F";
        } else if (qsid == 220) {
            sha1 = "07:F4:8B:E9:67:CE:D5:C6:38:50:D6:3B:CA:A5:40:73:DC:E4:9E:70";
        } else if (qsid == 43) {
            sha1 = "F1:0F:FC:00:5A:C4:40:17:FD:C0:2C:6A:F8:0C:08:2C:F3:A5:58:64";
        } else if (qsid == 31) {
            sha1 = "25:E6:05:BC:46:60:29:2F:2C:57:FC:C3:76:B3:97:FC:AE:4F:64:8C";
        } else if (qsid == 219) {
            sha1 = "49:52:E2:86:0C:A2:FE:2B:43:C0:15:E5:4C:48:20:77:78:A6:1D:4A";
        } else if (qsid == 1001) {
            sha1 = "FB:79:B4:9B:7E:68:48:32:23:F8:98:A3:B4:58:65:0F:ED:66:95:0C";
        } else if (qsid == 63) {
            sha1 = "98:E2:2A:B7:5C:36:63:C4:8A:53:72:3A:C8:B4:AD:0E:B3:47:8E:25";
        } else if (qsid == 3001) {
            sha1 = "9F:1B:01:42:6D:1A:0A:A0:97:D3:A3:B6:70:6E:40:07:79:14:0A:24";
        } else if (qsid == 3003) {
            sha1 = "F5:F5:29:22:19:38:B0:2F:3D:A6:50:23:2B:77:60:46:5F:AE:A8:51";
        } else if (qsid == 3002) {
            sha1 = "95:DF:5A:91:E7:53:47:D2:71:39:3A:41:43:EE:7F:07:AE:B9:BC:B0";
        } else {
            sha1 = "FB:BB:8F:01:B0:EA:49:CB:85:D1:FC:9A:59:D8:A7:3F:44:E3:78:2D";
        }
        return sha1;
    }
}
