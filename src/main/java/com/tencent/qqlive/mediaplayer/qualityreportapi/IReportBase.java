/*
 * Declares the interface a quality-report sink implements, together with the shared constants that
 * callers and implementations use to talk to it. Callers push every report through inform, passing
 * an integer type code offset from INDEX_BASE and a payload object, and call release once the sink
 * is no longer used. The other constants fall into separate groups: small event ids, string keys
 * that name fields inside a report, and numeric module, platform and player-type codes. Every
 * field here is implicitly public, static and final, including those declared without modifiers.
 */
package com.tencent.qqlive.mediaplayer.qualityreportapi;

/**
 * An implementation receives every kind of report through the single inform entry point, so it
 * tells the kinds apart by the inform_type value.
 */
public interface IReportBase 
{
	/**
	 * 释放QualityReport内部资源，如线程
	 */
	void release();
	
	/**
	 * 对应SDK内所有日志信息反馈，在此统一处理
	 * 
	 * @param inform_type 参见底层INFORM定义
	 * @param obj 参见上层调用传递的参数类型
	 */
	void inform(int inform_type, Object obj);
	
	
	
	/**
	 * Key for the message payload; no other key in this interface uses the string "data".
	 */
	static final String MESSAGE_BODY 			= "data";
	/**
	 * 用来指定PlayVideo接口的参数类型，值(0 - 全量，1 -  seek，2 - 点播系统维度)
	 */
	static final String ACTION_TYPE 			= "action_type";
	/**
	 * Key for the scene; SCENE_DOWNLOAD_AND_PLAY (1) and SCENE_SPEED_PLAY (2) further down are the
	 * scene values named in this interface.
	 */
	static final String SCENE_TYPE  			= "scene_type";
	static final String SKIP_START_POS  		= "skip_start_pos";
	static final String SPEED_RATIO  			= "speed_ratio";
	/**
	 * Key for the decode mode, next to the PLAYER_DECODE_MODE and PLAYER_SUB_DECODE_MODE type
	 * codes.
	 */
	static final String DECODE_MODE  			= "decode_mode";

	/**
	 * IOC中INITINFO索引，以GETVINFO_REP为起始
	 */
	static final int INDEX_BASE = 0x1000;
	
	/**
	 * Each type code is INDEX_BASE plus an offset, so GETVINFO_REP is 0x1000 + 1 = 4097. Every
	 * type code in this interface is at least 4097, which keeps these codes apart from the small
	 * event ids such as GETVINFO_EVENT (15).
	 */
	static final int GETVINFO_REP   	    		= INDEX_BASE + 1;
	/* user info */
	static final int USER_INFO  		    		= INDEX_BASE + 2;
	/* device info */
	static final int DEVICE_INFO  		    		= INDEX_BASE + 3;
	/* version info */
	static final int VERSION_INFO  		    		= INDEX_BASE + 4;
	/* downloadKit info */
	static final int DOWNLOADKIT_INFO  				= INDEX_BASE + 5;
	/* flow id info */
	static final int FLOW_ID_INFO 			        = INDEX_BASE + 7;
	
	/* video info */
	static final int VIDEO_INFO  					= INDEX_BASE + 6;

	// 底层上报video地址
	static final int CDN_URL 				        = INDEX_BASE + 10001;
	/*player create start*/
	static final int PLAYER_CREATE_START 			= INDEX_BASE + 1001;
	/*player create end*/
	static final int PLAYER_CREATE_END   			= INDEX_BASE + 1002;
	/*player pause*/
	static final int PLAYER_PAUSE 					= INDEX_BASE + 10002;
	/*player play*/
	static final int PLAYER_PLAY  					= INDEX_BASE + 10004;
	/*player resume play */
	static final int PLAYER_RESUME  				= INDEX_BASE + 10003;
	/*player get vinfo start */
	static final int GETVINFO_START 				= INDEX_BASE + 1020;
	/*player get vinfo end */
	static final int GETVINFO_END 	 				= INDEX_BASE + 1021;
	/*player get vkey start */
	static final int GETVKEY_START 				 	= INDEX_BASE + 1030;
	/*player get vkey end */
	static final int GETVKEY_END 					= INDEX_BASE + 1031;
	/*player switch def start */
	static final int SWITCHDEF_START 			 	= INDEX_BASE + 1090;
	/*player switch def end */
	static final int SWITCHDEF_END 				    = INDEX_BASE + 1091;
	/*ad cgi start - preroll adloading*/
	static final int AD_CGI_START 				    = INDEX_BASE + 1010;
	/*ad cgi end - preroll adloading*/
	static final int AD_CGI_END 					= INDEX_BASE + 1012;
	/*adloading start*/
	static final int ADLOADING_LOADING_START 		= INDEX_BASE + 1041;
	/*adloading end*/
	static final int ADLOADING_LOADING_END 	        = INDEX_BASE + 1042;
	/*adloading play start*/
	static final int ADLOADING_PLAY_START 			= INDEX_BASE + 1043;
	/*adloading play end*/
	static final int ADLOADING_PLAY_END 			= INDEX_BASE + 1044;
	/*adloading info update*/
	static final int ADLOADING_INFO_UPDATE 		    = INDEX_BASE + 1040;
	/*video loading start*/
	static final int VIDEOLOADING_START 			= INDEX_BASE + 1050;
	/*video loading end*/
	static final int VIDEOLOADING_END 	        	= INDEX_BASE + 1051;
	/* secondBuffering start */
	static final int SECONDBUFFERING_START 			= INDEX_BASE + 1070;
	/* secondBuffering end */
	static final int SECONDBUFFERING_END 			= INDEX_BASE + 1071;
	/* secondBuffering fin */
	static final int SECONDBUFFERING_FIN 			= INDEX_BASE + 1072;
	
	/* seek start */
	static final int SEEK_START 				    = INDEX_BASE + 1080;
	/* seek end */
	static final int SEEK_END 				        = INDEX_BASE + 1081;
	/* seek fin */
	static final int SEEK_FIN 				        = INDEX_BASE + 1082;
	/* seek end buffing */
	static final int SEEK_ENDOFBUFFING         	    = INDEX_BASE + 1084;
	/* seek start buffing */
	static final int SEEK_STARTBUFFING          	= INDEX_BASE + 1083;
	
	
	
	
	/*playfin info */
	static final int PLAYVIDEO_FINISH 				= INDEX_BASE + 1100;
	/*switchdefloading start*/
	static final int SWITCHDEFLOADING_START 		= INDEX_BASE + 1060;
	/*switchdefloading end*/
	static final int SWITCHDEFLOADING_END 	        = INDEX_BASE + 1061;
	/*app enter detail page */
	static final int ENTER_DETAIL_PAGE 				= INDEX_BASE + 999;
	/*export faststart queue Data */
	static final int PLAYER_SAVE_REPORTDATA 		= INDEX_BASE + 10020;
	/*player start to play, decode mode is hw or sw*/
	static final int PLAYER_DECODE_MODE		 		= INDEX_BASE + 10100;
	/*player start to play, decode type is ff or mc*/
	static final int PLAYER_SUB_DECODE_MODE 		= INDEX_BASE + 10101;
	/*player start to play, ad scene type*/
	static final int PLAYER_PLAY_SCENE 		        = INDEX_BASE + 10030;
	/*player play event*/
	static final int PLAYER_PLAY_EVENT              = INDEX_BASE + 10031;
	
	/**
	 * Foreground is 4096 + 10011 = 14107 and background is 4096 + 10010 = 14106. As with
	 * FLOW_ID_INFO (+7) before VIDEO_INFO (+6), and PLAYER_PLAY (+10004) before PLAYER_RESUME
	 * (+10003), the order of the values does not follow the order of declaration, so code must
	 * match on the value.
	 */
	static final int PLAYER_ENTER_FOREGROUND        = INDEX_BASE + 10011;
	
	static final int PLAYER_EXIT_BACKGROUND         = INDEX_BASE + 10010;
	
	/**
	 * Field keys for report payloads. Several keys in later groups reuse the same strings: STIME,
	 * GETVKEY_STIME, GETVINFO_STIME and AD_STIME are all "stime". A payload keyed by these strings
	 * therefore cannot hold two of them separately.
	 */
	static final String PLATFORM		= "platform";
	static final String APP_VER		    = "appver";
	static final String OSVERSION		= "osver";
	static final String ONLINE		    = "online";
	static final String TYPE			= "type";
	static final String VID			    = "vid";
	static final String CID			    = "cid";
	static final String URL			    = "url";
	static final String FORMAT		    = "fmt";
	static final String CLIP			= "clip";
	static final String STIME	        = "stime";
	static final String ETIME	        = "etime";
	/**
	 * CODE, GETVKEY_CODE, GETVINFO_CODE, SWITCHDEF_CODE, AD_CODE and the loading, buffering,
	 * play-finish and seek code keys all share the string "code".
	 */
	static final String CODE		    = "code";
	static final String CDN_IP		    = "cdnip";
	static final String CDN_ID		    = "cdnid";
	static final String CDN_UIP		    = "cdnuip";
	static final String PLAYER_VER		= "playerver";
	static final String PLAYER_TYPE		= "playertype";
	static final String UA 			    = "ua";
	/*get vkey event*/
	static final int GETVKEY_EVENT      = 20;
	/**
	 * Payload keys for the vkey event, id 20; GETVKEY_IP and GETVINFO_IP are both "ip".
	 */
	static final String GETVKEY_CODE	= "code";
	static final String GETVKEY_STIME	= "stime";
	static final String GETVKEY_ETIME	= "etime";
	static final String GETVKEY_IP		= "ip";
	/*get vinfo event*/
	static final int GETVINFO_EVENT     = 15;
	static final String GETVINFO_STIME	= "stime";
	static final String GETVINFO_IP		= "ip";
	static final String GETVINFO_CODE	= "code";
	static final String GETVINFO_ETIME	= "etime";
	
	/**
	 * SWITCHDEF_URL is the same string as URL ("url"). SWITCHDEF_FORMAT is "format" while FORMAT
	 * is "fmt", so those two keys are distinct.
	 */
	static final String SWITCHDEF_URL		    = "url";
	static final String SWITCHDEF_URLINDEX	    = "urlindex";
	static final String SWITCHDEF_VT		    = "vt";
	static final String SWITCHDEF_PSTIME	    = "pstime";
	static final String SWITCHDEF_PETIME	    = "petime";
	static final String SWITCHDEF_LSTIME	    = "lstime";
	static final String SWITCHDEF_LETIME	    = "letime";
	static final String SWITCHDEF_FORMAT	    = "format";
	static final String SWITCHDEF_CODE		    = "code";
	static final String SWITCHDEF_REASON	    = "reason";	
	
	static final String P2P	            = "p2p";
	static final String P2P_VER			= "p2pver";
	static final String FREE_TYPE		= "freetype";
	static final String VIP				= "vip";
	static final String DLTYPE			= "dltype";
	static final String FLOW_ID		    = "flowid";
	/**
	 * Event id 45 for definition switching, separate from SWITCH_DEF_LOADING_EVENT (0x1F = 31).
	 */
	static final int SWITCH_DEF_EVENT = 45;
	
	static final String AD_STIME			    = "stime";
	static final String AD_ETIME				= "etime";
	static final String AD_IP				    = "ip";
	static final String AD_CODE		    		= "code";
	 /*adloading*/
	static final int AD_LOADING_EVENT           = 0x19;
	/**
	 * Ad-loading keys for event 0x19 (25); ADLOADING_DURATION is the same string as DURATION
	 * ("duration").
	 */
	static final String ADLOADING_CODE			= "code";
	static final String ADLOADING_FORMAT		= "format";
	static final String ADLOADING_LETIME	    = "letime";
	static final String ADLOADING_PETIME	    = "petime";
	static final String ADLOADING_STIME		    = "stime";
	static final String ADLOADING_DURATION		= "duration";
	static final String ADLOADING_VID			= "vid";
	static final String ADLOADING_PLAYDURATION	= "playduration";
	static final String ADLOADING_PSTIME 		= "pstime";
	static final String ADLOADING_VAL			= "val";
	
	
	/*video loading*/
	static final int VIDEO_LOADING_EVENT        = 0x1E;
	/**
	 * Video-loading keys for event 0x1E (30), whose type codes are VIDEOLOADING_START and
	 * VIDEOLOADING_END (5146 and 5147).
	 */
	static final String VIDEOLOADING_CODE					= "code";
	static final String VIDEOLOADING_STIME	    			= "stime";
	static final String VIDEOLOADING_URL			        = "url";
	static final String VIDEOLOADING_URLINDEX			    = "urlindex";
	static final String VIDEOLOADING_BUFFERDURATION			= "bufferduration";
	static final String VIDEOLOADING_ETIME			        = "etime";
	static final String VIDEOLOADING_VT			        	= "vt";
	
	/*switch def event*/
	static final int SWITCH_DEF_LOADING_EVENT = 0x1F;
	/**
	 * Switch-definition loading keys for event 0x1F (31); SWITCHDEFLOADING_TYPE is the same string
	 * as TYPE ("type").
	 */
	static final String SWITCHDEFLOADING_CODE		    = "code";
	static final String SWITCHDEFLOADING_STIME		    = "stime";
	static final String SWITCHDEFLOADING_BUFFERDURATION	= "bufferduration";
	static final String SWITCHDEFLOADING_TYPE		    = "type";
	static final String SWITCHDEFLOADING_ETIME		    = "etime";
	static final String SWITCHDEFLOADING_URL		    = "url";
	static final String SWITCHDEFLOADING_URLINDEX		= "urlindex";
	static final String SWITCHDEFLOADING_VT		= "vt";
	/*player create*/
	static final int PLAYER_CREATE_EVENT = 5;
	
	/**
	 * Ad CGI event id 10, which goes with the AD_CGI_START and AD_CGI_END type codes (4096 + 1010
	 * = 5106 and 4096 + 1012 = 5108).
	 */
	static final int AD_CGI_EVENT = 10;
	
	/**
	 * Second-buffering event id 0x23 (35), which goes with the SECONDBUFFERING_START, END and FIN
	 * type codes 5166, 5167 and 5168.
	 */
	static final int SECOND_BUFFERING_EVENT = 0x23;
	static final String SECONDBUFFERING_URL = "url";
	static final String SECONDBUFFERING_FORMAT = "format";
	static final String SECONDBUFFERING_STIME = "stime";
	static final String SECONDBUFFERING_ETIME = "etime";
	static final String SECONDBUFFERING_DURATION = "duration";
	static final String SECONDBUFFERING_VAL = "val";
	static final String SECONDBUFFERING_TDURATION = "tduration";
	static final String SECONDBUFFERING_CODE = "code";
	static final String SECONDBUFFERING_REASON = "reason";
	static final String SECONDBUFFERING_TCOUNT = "tcount";
	static final String SECONDBUFFERING_PTIME = "ptime";
	static final String SECONDBUFFERING_LEVENT = "levent";
	static final String SECONDBUFFERING_SCENE = "scene";
	static final String SECONDBUFFERING_POSITION = "position";
	
	
	/*playfin info */
	static final int PLAY_FIN_EVENT = 0x32;
	/**
	 * Play-finish keys for event 0x32 (50); the matching type code is PLAYVIDEO_FINISH (4096 +
	 * 1100 = 5196).
	 */
	static final String PLAYFIN_ETIME = "etime";
	static final String PLAYFIN_CODE = "code";
	static final String PLAYFIN_REASON = "reason";
	static final String PLAYFIN_PLAYDURATION = "playduration";

	/**
	 * Seek event id 0x28 (40). Its type codes run from 5176 to 5180, and SEEK_STARTBUFFING (5179)
	 * is declared after SEEK_ENDOFBUFFING (5180).
	 */
	static final int SEEK_EVENT = 0x28;	
	static final String SEEK_VAL = "val";
	static final String SEEK_LETIME = "letime";
	static final String SEEK_LSTIME = "lstime";
	static final String SEEK_FORMAT = "format";
	static final String SEEK_PETIME = "petime";
	static final String SEEK_PSTIME = "pstime";
	static final String SEEK_TCOUNT = "tcount";
	static final String SEEK_TBDURATION = "tbduration";
	static final String SEEK_TBCOUNT = "tbcount";
	static final String SEEK_CODE = "code";
	
	
	
	/*speed play event */
	static final String SPEED = "speed";
	/**
	 * SPEED and STEP have no event id of their own in this interface.
	 */
	static final String STEP = "step";
	
	/*app enter forground event */
	static final int ENTER_FOREGROUND_EVENT = 0x31;
	/**
	 * Foreground keys for event 0x31 (49); the background event 0x30 (48) below uses the same
	 * three strings.
	 */
	static final String RETURN_FOREGROUND_REASON = "reason";	
	static final String RETURN_FOREGROUND_OPTIME = "optime";	
	static final String RETURN_FOREGROUND_PTIME = "ptime";	
	
	/*app background event */
	static final int ENTER_BACKGROUND_EVENT = 0x30;
	static final String ENTER_BACKGROUND_REASON = "reason";	
	static final String ENTER_BACKGROUND_OPTIME = "optime";	
	static final String ENTER_BACKGROUND_PTIME = "ptime";
	
	/* enter detail page action */
	static final int ENTER_DETAIL_PAGE_EVENT = 0;

	static final String SEQ = "seq";
	static final String TESTID = "testid";
	static final String BASEID = "baseid";
	
	/*playertype*/
	static final int REPORT_MODULE_ONLINE_PLAYER = 200;
	/**
	 * Player-type values: 200 for online and 201 for offline.
	 */
	static final int REPORT_MODULE_OFFLINE_PLAYER = 201;

	/*platform*/
	static final int REPORT_PLATFORM_ANDROID = 10;
	/**
	 * Platform values are 10 and 50. REPORT_MODULE_OFFLINE_DOWNLOADKIT (212) is declared here and
	 * sits between the downloadkit codes 0xD3 (211) and 0xD5 (213).
	 */
	static final int REPORT_PLATFORM_TV = 50;
	static final int REPORT_MODULE_OFFLINE_DOWNLOADKIT = 212;
	
	/*device info*/
	static final String DEVICENAME = "device";
	static final String RESOLUTION	= "resolution";
	static final String LONGITUDE = "longitude";
	static final String LATITUDE = "latitude";
	
	/*loginex*/
	static final String LOGIN_TYPE	 = "logintype";
	static final String LOGIN_EX	 = "loginex";
	static final String LOGIN_ID	 = "loginid";
	
	static final String GUID     = "guid";
	static final String RATE   = "rate";
	
	static final String NETWORK = "network";
	static final String SSTRENGTH = "sstrength";
	
	static final String DOWNLOADKIT = "downloadkit";
	static final String UIP = "uip";
	static final String REFER = "refer";
	static final String PTAG = "ptag";
	static final String PRIVATE_EXT = "ext";
	
	/*VideoInfo*/
	static final String DURATION = "duration";
	/**
	 * DURATION is the same string as ADLOADING_DURATION and SECONDBUFFERING_DURATION.
	 */
	static final String CONF_ID = "confid";
	
	static final String STATUS = "status";
	
	
	static final String FAST_OPEN = "fastopen";
	
	/**
	 * Scene values 1 and 2; no constant names 0.
	 */
	static final int SCENE_DOWNLOAD_AND_PLAY= 1;
	static final int SCENE_SPEED_PLAY= 2;
	
	static final String SWITCHDEF_AUTO="auto";
	
	
	/**
	 * ACTION_TYPE values: 1 is seek and 2 is the system dimension; 0 (full) has no named constant
	 * here.
	 */
	static final int ACTION_SYSTEM = 2;
	static final int ACTION_SEEK = 1;
	
	/**
	 * Action value 3, beyond the three values described at ACTION_TYPE.
	 */
	static final int ACTION_SNAPSHOT_AND_RECORD = 3;
	
	/**
	 * These fields are declared without modifiers but are still public static final. Online CGI
	 * modules use 101 to 104, and each player CGI variant is ten above its CGI code: 101 to 111,
	 * 102 to 112, 103 to 113.
	 */
	int REPORT_MODULE_ONLINE_CGI_LIVECGI = 104;
	
	int REPORT_MODULE_ONLINE_CGI_VINFO = 101;
	int REPORT_MODULE_ONLINE_PLAYERCGI_VINFO = 111;
	
	int REPORT_MODULE_ONLINE_CGI_VKEY = 102;
	int REPORT_MODULE_ONLINE_PLAYERCGI_VKEY = 112;
	
	int REPORT_MODULE_ONLINE_CGI_VBKEY = 103;
	int REPORT_MODULE_ONLINE_PLAYERCGI_VBKEY = 113;
	
	/**
	 * In decimal, CDN 0xFB is 251, downloadkit 0xD3 is 211 and app 0x12C is 300. The offline and
	 * offline-download groups add one and two to these, so CDN runs 251, 252, 253 and app runs
	 * 300, 301, 302.
	 */
	int REPORT_MODULE_ONLINE_CDN = 0xFB;
	int REPORT_MODULE_ONLINE_DOWNLOADKIT = 0xD3;
	int REPORT_MODULE_ONLINE_APP = 0x12C;
	
	/**
	 * Offline CGI codes 0x83 to 0x85 are 131 to 133; the offline-download CGI codes 0x97 to 0x99
	 * further down are 151 to 153.
	 */
	int REPORT_MODULE_OFFLINE_CGI_VINFO = 0x83;
	int REPORT_MODULE_OFFLINE_CGI_VKEY = 0x84;
	int REPORT_MODULE_OFFLINE_CGI_VBKEY = 0x85;
	
	int REPORT_MODULE_OFFLINE_DW_CGI_VINFO = 0x97;
	int REPORT_MODULE_OFFLINE_DW_CGI_VKEY = 0x98;
	int REPORT_MODULE_OFFLINE_DW_CGI_VBKEY = 0x99;
	
	int REPORT_MODULE_OFFLINE_CDN = 0xFC;
	int REPORT_MODULE_OFFLINE_APP = 0x12D;
	
	int REPORT_MODULE_OFFLINE_DW_CDN = 0xFD;
	int REPORT_MODULE_OFFLINE_DW_DOWNLOADKIT = 0xD5;
	int REPORT_MODULE_OFFLINE_DW_APP = 0x12E;
}
