/*
 * Looks up user data entries in ProxyConfig and falls back to a fixed default for each one. Each
 * getter names a key and a default, and getObjValue decides between them: the stored value wins
 * only if its class equals the default's class and it is neither an empty string nor -1. Because
 * the result always has the default's class, every cast in the getters matches.
 */
package com.tencent.httpproxy;

import android.text.TextUtils;

public class UserDataManager {
	private static UserDataManager mUserDataManager;
	private static final int PLAYER_LEVEL_11 = 11;

	public static synchronized UserDataManager getInstance() {
		if (null == mUserDataManager) {
			mUserDataManager = new UserDataManager();
		}
		return mUserDataManager;
	}

	private UserDataManager() {

	}

	/**
	 * 获取用户数据：平台。默认的为10303
	 */
	public int getUserDataPlatform() {
		return (Integer)getObjValue(ProxyConfig.getInstance().getUserData("platform"), 10303);
	}

	/**
	 * 用户调度级别，默认为11
	 */
	public int getPlayerCapacity() {
		return (Integer)getObjValue(ProxyConfig.getInstance().getUserData("play_capacity_level"), PLAYER_LEVEL_11);
	}

	/**
	 * 获取用户数据：qq。默认的为空字符串
	 */
	public String getUserDataQQ() {
		return (String)getObjValue(ProxyConfig.getInstance().getUserData("QQ"), "");
	}

	/**
	 * 获取用户数据：应用版本名。默认的为空字符串
	 */
	public String getUserDataAppVerName() {
		return (String)getObjValue(ProxyConfig.getInstance().getUserData("app_version_name"), "");
	}

	/**
	 * 获取用户数据：离线的"sdtfrom"值。默认的是：v5020
	 */
	public String getOfflineSdtform() {
		return (String)getObjValue(ProxyConfig.getInstance().getUserData("sdtfrom_offline"), "v5020");
	}

	/**
	 * 获取用户数据：在线的"sdtfrom"值。默认的是：v5000
	 */
	public String getOnlineSdtform() {
		return (String)getObjValue(ProxyConfig.getInstance().getUserData("sdtfrom_online"), "v5000");
	}

	/**
	 * 获取用户数据：离线、FD格式的"sdtfrom"值。默认的是：fcgg
	 */
	public String getOfflineSdtform_2fd() {
		return (String)getObjValue(ProxyConfig.getInstance().getUserData("sdtfrom_offline_2_fd"), "fcgg");
	}

	/**
	 * 获取用户数据：在线、FD格式的"sdtfrom"值。默认的是：fceg
	 */
	public String getOnlineSdtform_2fd() {
		return (String)getObjValue(ProxyConfig.getInstance().getUserData("sdtfrom_online_2_fd"), "fceg");
	}

	/**
	 * 获取用户数据：运营商CODE。WiFi下或默认的为空字符串
	 */
	public String getUserDataUPC() {
		String UPC = "";
		// On WiFi the carrier code is not read at all and an empty string is returned.
		if (!DownloadProxy.getWifiOn()) {
			UPC = (String)getObjValue(ProxyConfig.getInstance().getUserData("carrier_pesudo_code"), "");
		}
		return UPC;
	}

	/**
	 * 获取用户数据：投屏信息。默认的为空字符串
	 */
	public String getUserDataProjection() {
		return (String)getObjValue(ProxyConfig.getInstance().getUserData("projection"), "");
	}

	/**
	 * 获取用户数据：微信openid。默认的为空字符串
	 */
	public String getWxOpenId() {
		return (String)getObjValue(ProxyConfig.getInstance().getUserData("wx_open_id"), "");
	}

	/**
	 * 获取用户数据：用户GUID。默认的为空字符串
	 */
	public String getUserDataGuid() {
		// The GUID comes from getStaGuid rather than the user data map.
		return (String)getObjValue(ProxyConfig.getInstance().getStaGuid(), "");
	}

	/**
	 * 获取用户数据：播放设备的硬解码能力，默认  0
	 */
	public int getUserDataHevclv() {
		return (Integer)getObjValue(ProxyConfig.getInstance().getUserData("play_hevc"), 0);
	}

	/**
	 * 是否支持HEVC
	 */
	public boolean isHevclv() {
		return DownloadProxy.isHevclv();
	}

	// 类型不符、空字符串或-1时返回默认值
	private Object getObjValue(Object param, Object defaultValue) {
		// The class comparison is exact. For example, a Long 10 stored under "platform" fails
		// against the Integer default and yields 10303.
		if (null == param || param.getClass() != defaultValue.getClass()) {
			return defaultValue;
		}
		if (String.class == param.getClass()) {
			if (!TextUtils.isEmpty((CharSequence)param)) {
				return param;
			} else {
				return defaultValue;
			}
		} else if (Integer.class == param.getClass()) {
			// -1 counts as unset: a stored play_capacity_level of -1 gives 11, while 12 gives 12.
			if (-1 != (Integer)param) {
				return param;
			} else {
				return defaultValue;
			}
		}
		// A default of any other type, such as a Boolean, is always returned as is.
		return defaultValue;
	}
}
