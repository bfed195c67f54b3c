/*
 * Builds the base set of key-value fields attached to each HTTP report: device identifiers,
 * network codes, app and player versions, account ids, OS version, current time and package name.
 * Values are read from VcSystemInfo, PlayerStrategy and TencentVideo at the moment of the call.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.os.Build;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

public class CommonReport {

    private static final int ANDROID_PHONE_APP = 2;//从androidPhone的app上报

    /**
     * Returns a new ReportProperties on each call, so callers such as HttpReporter can add their
     * own keys without touching another report's fields.
     */
    @SuppressWarnings("deprecation")
    public static ReportProperties getRequiredReportValue(){
        ReportProperties mRequireProperties = new ReportProperties();
        mRequireProperties.put("imei", VcSystemInfo.getDeviceIMEI(TencentVideo.getApplicationContext()));//IMEI
        mRequireProperties.put("imsi", VcSystemInfo.getDeviceIMSI(TencentVideo.getApplicationContext()));//IMSI
        mRequireProperties.put("mac", VcSystemInfo.getDeviceMacAddr(TencentVideo.getApplicationContext()));//设备MAC地址
        mRequireProperties.put("mcc", String.valueOf(VcSystemInfo.getMCC(TencentVideo.getApplicationContext())));//MCC
        mRequireProperties.put("mnc", String.valueOf(VcSystemInfo.getMNC(TencentVideo.getApplicationContext())));//MNC
        mRequireProperties.put("app_ver", VcSystemInfo.getAppVersionName(TencentVideo.getApplicationContext()));//App版本号
        mRequireProperties.put("play_ver", PlayerStrategy.getPlayerVersion());//播放器SDK版本
        mRequireProperties.put("devid", VcSystemInfo.getDeviceID(TencentVideo.getApplicationContext()));//mta统计上报的设备id
        mRequireProperties.put("biz_type", PlayerStrategy.getPlayerChannelId());//播放器SDK来源
        mRequireProperties.put("qq", TencentVideo.getQQ());//QQ
        mRequireProperties.put("openid", TencentVideo.getWxOpenID());//微信OPENID
        mRequireProperties.put("devtype", ANDROID_PHONE_APP);//上报设备类型
        mRequireProperties.put("os_ver", VcSystemInfo.getOsVersion());//系统版本号
        // SDK_INT is put as an int, so the report carries the numeric API level beside the os_ver
        // value.
        mRequireProperties.put("os_ver_int", android.os.Build.VERSION.SDK_INT);//系统版本号(数字类型)
        // Milliseconds since the epoch, taken when the properties are built rather than when an
        // event is later tracked.
        mRequireProperties.put("current_time",System.currentTimeMillis());
        mRequireProperties.put("guid", TencentVideo.getStaGuid());
        mRequireProperties.put("extraInfo", TencentVideo.getExtraInfo());
        mRequireProperties.put("app_package", TencentVideo.getPackageName());
        return mRequireProperties;
    }
}
