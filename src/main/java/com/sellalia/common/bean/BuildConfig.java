package com.sellalia.common.bean;

@Deprecated
public class BuildConfig {
    public String BUILD_TYPE = "debug";
    public String FLAVOR = "opdemo";
    public int VERSION_CODE = 1;
    public String VERSION_NAME;
    public boolean DEBUG;
    public String  APPLICATION_ID;
    public String  LIBRARY_PACKAGE_NAME;

    public boolean isNetty;
    public boolean isSdk;
    public int openFlavor;

    public int environmentName;
    public String ql_version;
    public String ql_about_version;
}
