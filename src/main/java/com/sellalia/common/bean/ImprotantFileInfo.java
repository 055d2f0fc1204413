package com.sellalia.common.bean;

/**
 * One entry of the important-notice file list; fileType 0 is a notice file.
 */
public class ImprotantFileInfo {
    public String fileName;
    public int fileType;
}
