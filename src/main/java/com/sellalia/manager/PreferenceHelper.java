/*
 * Declares getters and setters for a dictionary update string, a per-market MD5 flag and an
 * integer SQL version.
 */
package com.sellalia.manager;

public interface PreferenceHelper {

    void setDictUpdate(String update);

    void setDictMd5Flag(int market, String md5Flag);

    String getDictUpdate();

    String getDictMd5Flag(int market);

    void setSqlVersion(int version);

    int getSqlVersion();

}
