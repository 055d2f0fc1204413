/*
 * Keeps one request's main and sub type together with either an MDBF or an MDBFNew body, a page id
 * and a new-request flag. Each constructor fills one body and leaves the other null, so readers
 * must check which getter returns a value. Serializing it needs MDBF and MDBFNew to be
 * serializable as well.
 */
package com.sellalia.common.bean;

import com.sellalia.common.net.MDBF;
import com.sellalia.common.net.MDBFNew;

import java.io.Serializable;

/**
 * KLine数据缓存类
 */

public class RequestCacheBean implements Serializable {

    private int mainType;
    private int subType;
    /**
     * -1 means no page; constructors that take no page id keep it.
     */
    private int mPageId = -1;
    private boolean newRequest;

    private MDBF mMDBF;

    private MDBFNew mMDBFNew;

    /**
     * No page id here, so mPageId stays -1 and mMDBF null.
     */
    public RequestCacheBean(int mainType, int subType, boolean newRequest, MDBFNew mdbfNew) {
        this.mainType = mainType;
        this.subType = subType;
        this.newRequest = newRequest;
        mMDBFNew = mdbfNew;
    }

    /**
     * newRequest stays false and mMDBFNew null in both MDBF constructors.
     */
    public RequestCacheBean(int mainType, int subType, MDBF mMDBF, int mPageId) {
        this.mainType = mainType;
        this.subType = subType;
        this.mMDBF = mMDBF;
        this.mPageId = mPageId;
    }

    /**
     * Same as above, but mPageId stays -1.
     */
    public RequestCacheBean(int mainType, int subType, MDBF mMDBF) {
        this.mainType = mainType;
        this.subType = subType;
        this.mMDBF = mMDBF;
    }

    public RequestCacheBean(int mainType, int subType, boolean newRequest, MDBFNew mdbfNew, int mPageId) {
        this.mainType = mainType;
        this.subType = subType;
        this.newRequest = newRequest;
        mMDBFNew = mdbfNew;
        this.mPageId = mPageId;
    }

    public MDBF getMDBF() {
        return mMDBF;
    }

    public void setMDBF(MDBF mMDBF) {
        this.mMDBF = mMDBF;
    }

    public MDBFNew getMDBFNew() {
        return mMDBFNew;
    }

    public void setMDBFNew(MDBFNew mMDBFNew) {
        this.mMDBFNew = mMDBFNew;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getPageId() {
        return mPageId;
    }

    public void setPageId(int mPageId) {
        this.mPageId = mPageId;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public boolean isNewRequest() {
        return newRequest;
    }

    public void setNewRequest(boolean newRequest) {
        this.newRequest = newRequest;
    }
}
