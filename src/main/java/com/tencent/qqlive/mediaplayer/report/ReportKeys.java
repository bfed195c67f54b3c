/*
 * Holds the string keys under which report fields are written, grouped into nested classes for
 * common fields, CGI call timing and errors, on-demand playback, live playback and a few event
 * kinds. Each constant is only a name, and report code puts values under it, as UserEventReport
 * does with recommend.CONFIG_ID. Every field is a static final String set from a literal, so Java
 * compiles the text into each caller. A changed value therefore takes effect in a caller only
 * after that caller is rebuilt. Several texts recur across or within groups, so those constants
 * name the same report field.
 */
package com.tencent.qqlive.mediaplayer.report;

/**
 * The outer class has no members of its own and serves only as a namespace for the nested key
 * groups.
 */
public class ReportKeys {

  /**
   * Fields shared by reports; some of these texts, such as "guid", "openid", "mcc", "mnc",
   * "app_package" and "biz_type", are also used by constants in other groups, so those constants
   * produce identically named fields.
   */
  public static final class common {
    /*公共参数*/
    public static final String COMMON_GUID = "guid";
    public static final String COMMON_DEVTYPE = "devtype";
    public static final String COMMON_DEVICEID = "devid";
    public static final String COMMON_APPVER = "app_ver";
    public static final String COMMON_APP_PACKAGE = "app_package";
    public static final String COMMON_PLAYER_VER = "play_ver";
    public static final String COMMON_NETTYPE = "net_type";
    public static final String COMMON_OSVER = "os_ver";
    public static final String COMMON_OSVER_INT = "os_ver_int";
    public static final String COMMON_QQ = "qq";
    public static final String COMMON_OPEN_ID = "openid";
    public static final String COMMON_MAIN_LOGIN = "main_login";
    public static final String COMMON_VUSER_ID = "vuserid";
    public static final String COMMON_MOBILE_NETWORK_TYPE = "mobile_network_type";
    public static final String COMMON_NETMCC = "mcc";
    public static final String COMMON_NETMNC = "mnc";
    public static final String COMMON_SEQUENCE = "report_sequence";
    public static final String COMMON_RESOLUTION = "rslt";
    public static final String COMMON_STARTTIME = "stick";
    public static final String COMMON_EVENT_TIME = "event_time";
    public static final String COMMON_DEVMODEL = "dev_model";
    public static final String COMMON_BIZ_TYPE = "biz_type";

    public static final String COMMON_IMSI = "imsi";
    public static  final String COMMON_IMEI = "imei";
    public static final String COMMON_MEM_AVAILABLE = "mem_available";
    public static final String COMMON_MEM_TOTAL = "mem_total";
    public static final String COMMON_DISK_ROOT_TOTAL = "disk_root_total";
    public static final String COMMON_DISK_ROOT_AVAILABLE = "disk_root_available";
    public static final String COMMON_DISK_INTERNAL_TOTAL = "disk_internal_total";
    public static final String COMMON_DISK_INTERNAL_AVAILABLE = "disk_internal_available";
    public static final String COMMON_DISK_EXTERNAL_TOTAL = "disk_external_total";
    public static final String COMMON_DISK_EXTERNAL_AVAILABLE = "disk_external_available";
    public static final String COMMON_MARKETID = "market_id";
    public static final String COMMON_CPU_MAX_FREQ = "cpu_max_freq";
    public static final String COMMON_CPU_CORE_NUM = "cpu_core_num";
    public static final String COMMON_CPU_CURRENT_FREQ = "cpu_current_freq";


    public static final String COMMON_ACTIVATETIME = "activate_time";
    public static final String COMMON_INSTALLTIME = "install_time";
    /**
     * COMMON_EXTRAINFO and COMMON_EXTRA_INFO hold the same text, as does
     * player_live_process.KEY_EXTRA_INFO, so all three address one field name.
     */
    public static final String COMMON_EXTRAINFO = "extraInfo";
    public static final String COMMON_EXTRA_INFO = "extraInfo";

    public static final String COMMON_MAC = "mac";

    public static final String COMMON_VINFO_ENC = "enc";
    public static final String COMMON_VINFO_DRM = "drm";
    public static final String COMMON_OS_BUILD_DISPLAY= "os_build_display";
    public static final String COMMON_PAY_TYPE= "pay_type";
    public static final String COMMON_DOWNLOAD_AVG_SPEED = "p2p_download_avg_speed";     //P2P下载平均速度

    /**
     * These texts differ from activate_time and stick, so values put under them appear as fields
     * separate from COMMON_ACTIVATETIME and COMMON_STARTTIME.
     */
    public static final String COMMON_ACTIVATETIME_JNI = "activate_time_jni";
    public static final String COMMON_STARTTIME_JNI = "stick_jni";

    public static final String COMMON_CURRENT_TIME = "current_time";    //当前时间
    public static final String COMMON_PLAY_SERIAL_NUM = "play_serial_number";           //播放器实例串号
    public static final String COMMON_USER_IP = "user_ip";          //用户ip地址
    public static final String COMMON_RETRY_TYPE = "retry_type";    //重试类型
  }

  /**
   * 调用接口上报
   * */
  public static final class cgi {
    /**
     * In this group module_id, req_url and retry_times each appear under two constants, one for
     * duration reports and one for exception reports. If only one constant of a pair is changed,
     * the two reports stop sharing that field name.
     */
    public static final String CGI_DURATION_MODULEID = "module_id";
    public static final String CGI_DURATION_TOTALDURATION = "active_time";
    public static final String CGI_DURATION_CONNECTION_DURATION = "conn_time";
    public static final String CGI_DURATION_READDATA_DURATION = "req_duration";//http总耗时
    public static final String CGI_DURATION_REQUESTURL = "req_url";//url
    public static final String CGI_DURATION_REQUESTIP = "svr_ip";//IP
    public static final String CGI_DURATION_START_EXIT = "action_type";
    public static final String CGI_DURATION_EXTERNAL_APP = "call_type";
    public static final String CGI_DURATION_RETRYTIMES = "retry_times";//重试次数
    public static final String CGI_EXCEPTION_REQUESTURL = "req_url";//url
    public static final String CGI_EXCEPTION_ERRORNO = "err_code";
    public static final String CGI_EXCEPTION_DESC = "exception_desc";
    public static final String CGI_EXCEPTION_MODULEID = "module_id";
    public static final String CGI_GETVINFO_CKEY = "ckey";
    public static final String CGI_EXCEPTION_RETRAY_TIMES = "retry_times";
    /**
     * Same text as common.COMMON_BIZ_TYPE.
     */
    public static final String BIZ_TYPE = "biz_type";
  }

  /*Vod的参数*/
  public static final class player_vod_process {
    /**
     * On-demand keys; KEY_GUID, KEY_WX_OPENID, KEY_MCC and KEY_MNC carry the same text as
     * common.COMMON_GUID, COMMON_OPEN_ID, COMMON_NETMCC and COMMON_NETMNC.
     */
    public static final String KEY_PID = "pid";
    public static final String KEY_PTAG = "ptag";
    public static final String KEY_VT = "vt";
    public static final String KEY_DLTYPE = "dltype";
    public static final String KEY_BI = "bi";

    public static final String KEY_LEVEL = "level";
    public static final String KEY_PFVERSION = "pfversion";
    public static final String KEY_VERSION = "version";
    public static final String KEY_PVERSION = "pversion";
    public static final String KEY_MDVERSION = "mdversion";

    /*vurl*/
    public static final String KEY_VURL = "vurl";
    /**
     * The constant is named KEY_FORMAT but its text is vformat, and reports carry the text.
     */
    public static final String KEY_FORMAT = "vformat";
    public static final String KEY_AUTOFORMAT = "autoformat";
    public static final String KEY_PREFORMAT = "preformat";
    public static final String KEY_DEFN = "defn";
    public static final String KEY_PREDEFN = "predefn";

    /*客户端*/
    public static final String KEY_CLSPEED = "clspeed";
    public static final String KEY_SSTRENGTH = "sstrength";
    public static final String KEY_PTIME = "ptime";

    public static final String KEY_PLATFORM = "platform";
    public static final String KEY_NETWORK = "network";

    /*登录参数*/
    public static final String KEY_CTIME = "ctime";
    public static final String KEY_UIN = "uin";
    public static final String KEY_GUID = "guid";
    public static final String KEY_WX_OPENID = "openid";

    /*错误参数*/
    public static final String KEY_TYPE = "type";
    public static final String KEY_VID = "vid";

    public static final String KEY_VAL = "val";
    public static final String KEY_EMSG = "emsg";
    public static final String KEY_VAL1 = "val1";
    public static final String KEY_VAL2 = "val2";

    public static final String KEY_STEP = "step";
    public static final String KEY_RID = "rid";
    public static final String KEY_RNUM = "rnum";
    public static final String KEY_IDX = "idx";

    public static final String KEY_MCC = "mcc";
    public static final String KEY_MNC = "mnc";
    public static final String KEY_TPAY = "tpay";

    public static final String KEY_BT = "bt";

    /**
     * These two keys are written in mixed case, BossId and CheckSum, unlike the lowercase keys
     * around them.
     */
    public static final String KEY_BOSS_ID="BossId";
    public static final String KEY_CHECK_SUM="CheckSum";

    /*位置信息*/
    public static final String KEY_LATITUDE = "latitude";       //纬度
    public static final String KEY_LONGITUDE = "longitude";     //经度

  }

  /*直播的参数*/
  public static final class player_live_process {
    /**
     * Live keys; some differ in text from similar common keys, such as appver against app_ver, biz
     * against biz_type and wx_openid against openid, so those constants are not interchangeable
     * with the common ones.
     */
    public static final String KEY_LIVE_PID = "livepid";
    public static final String KEY_GUID = "guid";
    public static final String KEY_APPVER = "appver";
    public static final String KEY_DEVTYPE = "devtype";
    public static final String KEY_BIZ_TYPE = "biz";
    public static final String KEY_PLAYAD = "playad";
    public static final String KEY_PROGURL = "progurl";
    public static final String KEY_VIEW_ID = "viewid";
    /**
     * The constant name reads SDTFORM while its text is sdtfrom; only the text reaches the report.
     */
    public static final String KEY_SDTFORM = "sdtfrom";
    /**
     * The constant name reads FULLCODE while its text is fullecode.
     */
    public static final String KEY_FULLCODE = "fullecode";
    public static final String KEY_FREETYPE = "freetype";
    public static final String KEY_LIVETYPE = "live_type";
    public static final String KEY_IS_PAY = "ispay";
    public static final String KEY_IS_USER_PAY = "isuserpay";
    /**
     * The text carries an x prefix, xserverip, which the constant name lacks.
     */
    public static final String KEY_SERVERIP = "xserverip";
    public static final String KEY_CLIENTIP = "clientip";
    public static final String KEY_DSIP = "dsip";
    public static final String KEY_DURL = "durl";
    public static final String KEY_CDN = "cdn";
    public static final String KEY_PROGID = "progid";
    /**
     * Same text as common.COMMON_APP_PACKAGE.
     */
    public static final String KEY_APP_PACKAGE = "app_package";
    public static final String KEY_FPLAYERVER = "fplayerver";

    public static final String KEY_IQQ = "iqq";

    public static final String KEY_PLAYNO = "playno";
    public static final String KEY_SWITCH = "switch";
    public static final String KEY_PRDLENGTH = "prdlength";
    public static final String KEY_CMD = "cmd";
    public static final String KEY_BLOCKCOUNT = "blockcount";
    public static final String KEY_BLOCKTIME = "blocktime";
    public static final String KEY_PLAY_TIME = "playtime";
    public static final String KEY_MAXSPEED = "maxspeed";
    public static final String KEY_DOWNSPEED = "downspeed";
    public static final String KEY_NETTYPE = "nettype";
    public static final String KEY_ERRORCODE = "errorcode";
    public static final String KEY_GETURLTIME = "geturltime";

    /**
     * The constant is KEY_LOADING but its text is loadingtime.
     */
    public static final String KEY_LOADING = "loadingtime";

    public static final String KEY_CNNTIME = "cnntime";
    public static final String KEY_EXTRA_INFO = "extraInfo";
    public static final String KEY_SEQ = "seq";
    public static final String KEY_USE_P2P = "use_p2p";

    public static final String KEY_WX_OPEN_ID = "wx_openid";

    public static final String KEY_GET_SYNC_FRAME_TIME = "get_sync_frame_duration";                 //拿到首帧的耗时
    public static final String KEY_GET_STREAM_DATA_TIME = "get_stream_data_duration";               //拿到数据的耗时
    public static final String KEY_RECNNCOUNT = "recnncount";                                         //重连次数

  }

  public static final class irdau {
    /**
     * err_code matches the text of cgi.CGI_EXCEPTION_ERRORNO, while the description key here is
     * err_desc rather than exception_desc.
     */
    public static final String ERR_CODE = "err_code";
    public static final String ERR_DESC = "err_desc";
  }

  public static final class userEvent {
    public static final String BANNER_STATE = "banner_state";
  }

  /*推荐参数*/
  public static final class recommend {
    /**
     * Recommendation keys; VID shares its text with player_vod_process.KEY_VID, and CONFIG_ID is
     * added by UserEventReport to every user event, filled from PlayerStrategy.getAdChId().
     */
    public static final String VID = "vid";
    public static final String RTYPE = "rtype";
    public static final String CONFIG_ID = "config_id";
    public static final String PAGE = "page";
    public static final String RLIST = "rlist";
  }

  /*通用参数*/
  public static final class commonEvent {
    /**
     * Same text as cgi.CGI_EXCEPTION_DESC.
     */
    public static final String EXCEPTION_DESC = "exception_desc";
  }
}
