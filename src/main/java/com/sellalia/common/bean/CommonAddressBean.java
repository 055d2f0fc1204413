/*
 * Mutable holder pairing a broker code and a type with a URL, with plain getters, setters and a
 * readable toString.
 */
package com.sellalia.common.bean;

public class CommonAddressBean {
    private int qsdm;

    private int type;

    private String url;

    public CommonAddressBean(int qsdm, int type, String url) {
        this.qsdm = qsdm;
        this.type = type;
        this.url = url;
    }

    public int getQsdm() {
        return qsdm;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public void setQsdm(int qsdm) {
        this.qsdm = qsdm;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * For example, qsdm 3, type 1 and url "u" give CommonAddressBean{qsdm=3, type=1, url='u'}, and
     * a null url prints as 'null'.
     */
    @Override
    public String toString() {
        return "CommonAddressBean{" +
                "qsdm=" + qsdm +
                ", type=" + type +
                ", url='" + url + '\'' +
                '}';
    }
}
