package com.tencent.qqlive.mediaplayer.network;

/**
 * Kind of network the device is on, as NetworkUtil reads it: WiFi, no network, LTE, or the
 * carrier and WAP/NET access point of a 2G/3G connection; UN_DETECT until it has been read.
 */
public enum APN {
    /**
     * NetInfo starts at UN_DETECT; inserting constants shifts every ordinal() after them.
     */
    UN_DETECT,
    NO_NETWORK,
    WIFI,
    LTE,
    CMNET,
    CMWAP,
    UNINET,
    UNIWAP,
    NET3G,
    WAP3G,
    CTNET,
    CTWAP,
    UNKNOWN,
    UNKNOW_WAP
}
