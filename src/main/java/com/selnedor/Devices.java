/*
 * A plain holder for collected device identifiers, kept as public string fields that start as
 * empty strings and are filled through setters. GETDevices.collectDevices fills one shared
 * instance, storing either a real value or an error marker string in each field.
 */
package com.selnedor;

public class Devices {

    /**
     * Set by collectDevices to the upper-cased first usable IPv4 address, or to an error marker.
     */
    public String ip = "";// IP地址
    public String mac = "";// MAC地址
    public String imei = "";// IMEI码
    public String phoneNumber = "";// 手机号
    public String iccId = "";// Sim卡序列号
    public String osVersion = "";// 操作系统版本号
    /**
     * Receives the upper-cased subscriber ID, or a marker when permission is denied, there is no
     * connection, or the value is empty.
     */
    public String imsi ="";
    public String csc = "";//通信标识码
    /**
     * Filled straight from Build.MODEL.
     */
    public String model="";

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setIccId(String iccId) {
        this.iccId = iccId;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setCsc(String csc) {
        this.csc = csc;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setExtra(String extra){

    }

    public void setConnected(boolean connected){

    }


}
