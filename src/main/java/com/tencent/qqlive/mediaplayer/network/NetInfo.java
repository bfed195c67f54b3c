package com.tencent.qqlive.mediaplayer.network;

/**
 * One reading of the current network, filled by NetworkUtil: the APN kind, and the WiFi
 * identifiers or the mobile operator and network type. The APN stays UN_DETECT until it is read.
 */
public class NetInfo {

    /**
     * Every field has a default, so a reading never filled gives UN_DETECT, nulls, 0 and false.
     */
    public APN apn = APN.UN_DETECT;

    /** WiFi only */
    public String ssid = null;

    /** WiFi only */
    public String bssid = null;

    /** mobile only: MCC+MNC of the operator */
    public String networkOperator = null;

    /** mobile only: TelephonyManager.NETWORK_TYPE_* */
    public int networkType = 0;

    /** mobile only: a proxy host is set */
    public boolean isWap = false;
}
