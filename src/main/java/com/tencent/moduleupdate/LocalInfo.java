/*
 * Holds the device, app and update-server values as a mutable set of strings, and each one is read
 * and written only through its own getter and setter pair. Every field starts as an empty string.
 * Only setFileStoragePathString changes its input: it makes the stored directory end with the
 * platform path separator, so a file name can be appended straight onto it. All other setters
 * store the argument unchanged. No method is synchronized, so an instance filled on one thread and
 * read on another depends on ordering set up outside this class.
 */
package com.tencent.moduleupdate;

import java.io.File;

/**
 * Has only the implicit no-argument constructor and overrides no Object methods, so two instances
 * holding equal values are still unequal under equals, and printing one shows no field values.
 */
public class LocalInfo {
    /**
     * Like every field below, this starts as "" rather than null, so a getter called before its
     * setter returns an empty string and string calls on the result do not throw.
     */
    private String localinfoString = "";
    /**
     * 当前应用程序操作系统名称
     */
    private String oSTypeString = "";
    /**
     * 当前应用程序操作系统版本号
     */
    private String osVersion = "";
    /**
     * 当前应用程序包名
     */
    private String pTypeString = "";
    /**
     * 当前应用程序版本号
     */
    private String appVersionNameString = "";
    /**
     * 当前应用程序版本编码
     */
    private String appVersionCodeString = "";
    /**
     * 当前应用程序版本
     */
    private String appVersionBuildString = "";
    /**
     * 当前应用程序渠道 ID
     */
    private String APTypeString = "";
    /**
     * 当前应用程序 设备标识
     */
    private String deviceIDString = "";
    /**
     * 当前应用程序 设备类型
     */
    private String deviceTypeString = "";
    /**
     * 远程服务器管理的市场ID
     */
    private String marketIDString = "";
    /**
     * 远程服务器 Guide 升级目录
     */
    private String CGIVersionString = "";
    /**
     * 远程服务器 Guide 升级目录下的升级版本
     */
    private String updateVersionString = "";
    /**
     * 远程服务器地址
     */
    private String requestURLString = "";
    /**
     * 远程服务器请求端口号
     */
    private String requestPortsString = "";
    /**
     * 远程服务器请求Host 地址
     */
    private String requestHostString = "";
    
    /**
     * 应用程序ID
     */
    private String appIDString = "";
    
    /**
     * 当前应用程序 SDK 版本号
     */
    private String sdkVersionString = "";
    
    /**
     * 远程服务器 请求文件路径
     */
    private String srvPathString = "";
    
    /**
     * 本地文件存放目录
     */
    private String fileStoragePathString = "";
    
    /**
     * guid
     */
    private String guidString = "";
    /**
     * device_id
     */
    private String imeiString = "";
    /**
     * user_id
     */
    private String imsiString = "";
    /**
     * mac
     */
    private String macString = "";
    /**
     * cpu核心数
     */
    private String numofcpucoreString = "";
    /**
     * cpu频率
     */
    private String cpufreqString = "";
    /**
     * cpu架构
     */
    private String cpuarchString = "";
    /**
     * App所属的平台
     */
    private String player_channel_id = "";
    /**
     * 产生的随机数
     */
    private String randnumString = "";
    /**
     * 手机型号
     */
    private String modelString = "";
    /**
     * 系统版本
     */
    private String sysverString = "";
    /**
     * QQ
     */
    private String qqString = "";
    /**
     * android_x86 和 arm
     */
    private String platformString = "";
    /**
     * 平台
     */
    private String sdtformString = "";
    /**
     * 获取信息
     * 
     * @return
     */
    public String getLocalinfoString() {
        // Returns whatever setLocalinfoString last stored, or "" if it was never called; nothing
        // here builds this value from the other fields.
        return localinfoString;
    }

    /**
     * 设置信息
     * 
     */
    public void setLocalinfoString(String localinfoString) {
        // Stores the reference with no check; passing null replaces the empty default with null,
        // and the getter then returns null. The other setters behave the same way, except
        // setFileStoragePathString.
        this.localinfoString = localinfoString;
    }

    /**
     * 获取当前应用程序的 操作系统 名称
     * 
     * @return
     */
    public String getoSTypeString() {
        return oSTypeString;
    }

    /**
     * 设置当前应用程序的 操作系统 名称
     * 
     */
    public void setoSTypeString(String oSTypeString) {
        this.oSTypeString = oSTypeString;
    }

    /**
     * 获取当前应用程序的 操作系统 版本号
     * 
     * @return
     */
    public String getOsVersion() {
        return osVersion;
    }

    /**
     * 设置当前应用程序的 操作系统 版本号
     * 
     */
    public void setOsVersion(String combineString) {
        // The value arrives under the parameter name combineString and is stored into osVersion
        // exactly as given.
        this.osVersion = combineString;
    }

    /**
     * 获取应用程序包名
     * 
     * @return
     */
    public String getpTypeString() {
        return pTypeString;
    }

    /**
     * 设置应用程序包名
     * 
     */
    public void setpTypeString(String pTypeString) {
        this.pTypeString = pTypeString;
    }

    /**
     * 获取应用程序当前版本编码
     * 
     * @return
     */
    public String getAppVersionCodeString() {
        return appVersionCodeString;
    }

    /**
     * 设置应用程序当前版本编码
     * 
     */
    public void setAppVersionCodeString(String combineString) {
        this.appVersionCodeString = combineString;
    }

    /**
     * 获取应用程序当前版本号
     * 
     * @return
     */
    public String getAppVersionNameString() {
        return appVersionNameString;
    }

    /**
     * 设置应用程序当前版本号
     * 
     */
    public void setAppVersionNameString(String combineString) {
        // Version name, version code and build are three independent fields; setting one neither
        // derives nor clears the other two.
        this.appVersionNameString = combineString;
    }

    /**
     * 获取应用程序版本号
     * 
     * @return
     */
    public String getAppVersionBuildString() {
        return appVersionBuildString;
    }

    /**
     * 设置应用程序版本号
     * 
     */
    public void setAppVersionBuildString(String combineString) {
        this.appVersionBuildString = combineString;
    }

    /**
     * 获取应用程序渠道ID
     * 
     * @return
     */
    public String getAPTypeString() {
        return APTypeString;
    }

    /**
     * 设置应用程序渠道ID
     * 
     */
    public void setAPTypeString(String aPTypeString) {
        // No this. is needed because the parameter aPTypeString and the field APTypeString differ
        // in letter case, and Java treats them as distinct identifiers.
        APTypeString = aPTypeString;
    }

    /**
     * 获取应用程序的设备类型
     * 
     * @return
     */
    public String getDeviceTypeString() {
        return deviceTypeString;
    }

    /**
     * 设置应用程序的设备类型
     * 
     */
    public void setDeviceTypeString(String deviceTypeString) {
        this.deviceTypeString = deviceTypeString;
    }

    /**
     * 获取应用程序的设备ID
     * 
     * @return
     */
    public String getDeviceIDString() {
        return deviceIDString;
    }

    /**
     * 设置应用程序的设备ID
     * 
     */
    public void setDeviceIDString(String deviceIDString) {
        this.deviceIDString = deviceIDString;
    }

    /**
     * 获取应用相关更新服务器的CGI版本目录
     * 
     * @return
     */
    public String getcGIVersionString() {
        // The accessor is spelled with a lower-case c while the field is CGIVersionString; both
        // names refer to this one value.
        return CGIVersionString;
    }

    /**
     * 设置应用相关更新服务器的CGI版本目录
     * 
     */
    public void setcGIVersionString(String cGIVersionString) {
        // As with the APType setter, the case difference between the parameter and the field lets
        // the plain assignment reach the field.
        CGIVersionString = cGIVersionString;
    }

    /**
     * 获取应用更新请求的MarketId
     * 
     * @return
     */
    public String getMarketIDString() {
        return marketIDString;
    }

    /**
     * 设置应用更新请求的MarketId
     * 
     */
    public void setMarketIDString(String marketIDString) {
        this.marketIDString = marketIDString;
    }

    /**
     * 获取应用的更新版本号
     * 
     * @return
     */
    public String getUpdateVersionString() {
        // Stored apart from the app version fields; nothing in this class compares the update
        // version with the installed version.
        return updateVersionString;
    }

    /**
     * 设置应用的更新版本号
     * 
     */
    public void setUpdateVersionString(String updateVersionString) {
        this.updateVersionString = updateVersionString;
    }

    /**
     * 获取远程服务器地址
     * 
     * @return
     */
    public String getRequestURLString() {
        return requestURLString;
    }

    /**
     * 设置远程服务器地址
     * 
     */
    public void setRequestURLString(String requestURLString) {
        this.requestURLString = requestURLString;
    }

    /**
     * 获取应用远程服务器地址的端口号
     * 
     * @return
     */
    public String getRequestPortsString() {
        // The port is kept as text; nothing parses or range-checks it, so a non-numeric value is
        // accepted and returned unchanged.
        return requestPortsString;
    }
    
    /**
     * 设置应用远程服务器地址的端口号
     * 
     */
    public void setRequestPortsString(String requestPortsString) {
        this.requestPortsString = requestPortsString;
    }

    /**
     * 获取应用程序ID
     * 
     * @return
     */
    public String getAppIDString() {
        return appIDString;
    }

    /**
     * 设置应用程序ID
     * 
     */
    public void setAppIDString(String appIDString) {
        this.appIDString = appIDString;
    }

    /**
     * 获取远程服务器地址的HOST
     * 
     * @return
     */
    public String getRequestHostString() {
        // Kept apart from requestURLString and requestPortsString; setting one neither updates nor
        // checks the others, so callers must keep them consistent.
        return requestHostString;
    }

    /**
     * 设置远程服务器地址的HOST
     * 
     */
    public void setRequestHostString(String requestHostString) {
        this.requestHostString = requestHostString;
    }

    /**
     * 获取当前应用程序 SDK 版本号
     * 
     * @return
     */
    public String getSdkVersionString() {
        return sdkVersionString;
    }

    /**
     * 设置当前应用程序 SDK 版本号
     * 
     */
    public void setSdkVersionString(String sdkVersionString) {
        this.sdkVersionString = sdkVersionString;
    }

    /**
     * 获取 远程服务器的请求文件路径
     * 
     * @return
     */
    public String getSrvPathString() {
        return srvPathString;
    }

    /**
     * 设置远程服务器 请求文件路径
     * 
     */
    public void setSrvPathString(String srvPathString) {
        this.srvPathString = srvPathString;
    }

    /**
     * 获取本地文件存放路径
     */
    public String getFileStoragePathString() {
        // Returns "" until the setter runs; after that the value always ends with File.separator,
        // so getFileStoragePathString() + name gives a path inside the directory.
        return fileStoragePathString;
    }

    /**
     * 设置文件存储路径,保证以路径分隔符结尾
     * 
     */
    public void setFileStoragePathString(String fileStoragePathString) {
    	// endsWith is called on the argument itself, so a null argument throws
    	// NullPointerException here, whereas the other setters would store it. Only the last
    	// character is checked; doubled separators earlier in the path are kept.
    	if(!fileStoragePathString.endsWith(File.separator))
    	{
    		// Example where the separator is "/": "/sdcard/update" becomes "/sdcard/update/". An
    		// empty argument becomes the separator alone.
    		this.fileStoragePathString = fileStoragePathString + File.separator;
    	}
    	else
    	{
    		// The argument already ends with the separator, for example "/sdcard/update/", so it
    		// is stored unchanged and no second separator is added.
    		this.fileStoragePathString = fileStoragePathString;
    	}
    }

    /**
     * 获取GUID
     * 
     * @return
     */
    public String getGuidString() {
        return guidString;
    }

    /**
     * 设置GUID
     * 
     */
    public void setGuidString(String guidString) {
        this.guidString = guidString;
    }

    /**
     * 获取ImsiString
     * 
     * @return
     */
    public String getImsiString() {
        return imsiString;
    }

    /**
     * 设置ImsiString
     * 
     */
    public void setImsiString(String imsiString) {
        this.imsiString = imsiString;
    }

    /**
     * 获取IMEI < 移动设备国际识别码> 国际移动设备标识
     * 
     * @return
     */
    public String getImeiString() {
        return imeiString;
    }

    /**
     * 设置IMEI < 移动设备国际识别码> 国际移动设备标识
     * 
     */
    public void setImeiString(String imeiString) {
        this.imeiString = imeiString;
    }

    /**
     * 获取Mac值
     * 
     * @return
     */
    public String getMacString() {
        return macString;
    }

    /**
     * 设置Mac值
     * 
     */
    public void setMacString(String macString) {
        this.macString = macString;
    }

    /**
     * 获取cpu核心数
     * 
     * @return
     */
    public String getNumofcpucoreString() {
        // The core count is stored as text and never converted, so callers that need a number must
        // parse it and handle "" themselves.
        return numofcpucoreString;
    }

    /**
     * 设置cpu核心数
     * 
     */
    public void setNumofcpucoreString(String numofcpucoreString) {
        this.numofcpucoreString = numofcpucoreString;
    }

    /**
     * 获取cpu频率
     * 
     * @return
     */
    public String getCpufreqString() {
        return cpufreqString;
    }

    /**
     * 设置cpu频率
     * 
     */
    public void setCpufreqString(String cpufreqString) {
        this.cpufreqString = cpufreqString;
    }

    /**
     * 获取App所属的平台
     * 
     * @return
     */
    public String getPlayer_channel_id() {
        // Unlike the other camel-case accessors, these keep the field's underscore naming.
        return player_channel_id;
    }

    /**
     * 设置App所属的平台
     * 
     */
    public void setPlayer_channel_id(String player_channel_id) {
        this.player_channel_id = player_channel_id;
    }

    /**
     * 获取产生的随机数
     * 
     * @return
     */
    public String getRandnum() {
        // The accessor name drops the String suffix used by the field randnumString. No number is
        // generated here; it returns the last stored text, or "".
        return randnumString;
    }

    /**
     * 设置产生的随机数
     * 
     */
    public void setRandnum(String randnumString) {
        // Stores the caller's text as is; no randomness is produced anywhere in this class.
        this.randnumString = randnumString;
    }

    /**
     * 获取modelString
     * 
     * @return
     */
    public String getModelString() {
        return modelString;
    }

    /**
     * 设置modelString
     * 
     */
    public void setModelString(String modelString) {
        this.modelString = modelString;
    }

    /**
     * 获取sysverString
     * 
     * @return
     */
    public String getSysverString() {
        return sysverString;
    }

    /**
     * 设置sysverString
     * 
     */
    public void setSysverString(String sysverString) {
        this.sysverString = sysverString;
    }

    /**
     * 获取qq号码
     * 
     * @return
     */
    public String getQqString() {
        return qqString;
    }

    /**
     * 设置qq号码
     * 
     */
    public void setQqString(String qqString) {
        this.qqString = qqString;
    }

    /**
     * 获取cpuarchString
     * 
     * @return
     */
    public String getCpuarchString() {
        return cpuarchString;
    }

    /**
     * 设置cpuarchString
     * 
     */
    public void setCpuarchString(String cpuarchString) {
        this.cpuarchString = cpuarchString;
    }

    /**
     * 获取platformString
     * 
     * @return
     */
    public String getPlatformString() {
        return platformString;
    }

    /**
     * 设置platformString
     * 
     */
    public void setPlatformString(String platformString) {
        // platformString and sdtformString are separate fields; neither setter fills in or checks
        // the other.
        this.platformString = platformString;
    }

    /**
     * 获取sdtformString
     * 
     * @return
     */
    public String getSdtformString() {
        return sdtformString;
    }

    /**
     * 设置sdtformString
     * 
     */
    public void setSdtformString(String sdtformString) {
        this.sdtformString = sdtformString;
    }

}
