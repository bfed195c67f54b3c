/*
 * Classifies the current network into an APN value (no network, Wi-Fi, LTE, or an
 * operator-specific 2G/3G/WAP type) using the Android connectivity, Wi-Fi and telephony services,
 * and caches the result in a static NetInfo. Lookups return the cached value and re-query only
 * when it is undetected or, for isNetworkActive, offline. refreshNetwork re-queries on demand and
 * reports each transition to NetworkMonitor listeners. Further helpers map an MCC+MNC string to an
 * operator code, read airplane mode and the Wi-Fi signal level, and tell mobile connections from
 * other ones.
 */
package com.tencent.qqlive.mediaplayer.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;

public class NetworkUtil {
	public static final int OPERATOR_UNKNOWN      = -1;

	/**
	 * 中国移动
	 */
	public static final int OPERATOR_CHINA_MOBILE = 0;
	
	/**
	 * 中国联通
	 */
	public static final int OPERATOR_CHINA_UNICOM = 1;
	
	/**
	 * 中国电信
	 */
	public static final int OPERATOR_CHINA_TELECOM = 2;

    /** 每次需要获取下新的当前网络类型 */
    private static boolean isNetworkActive = true;
    /**
     * Must stay declared after isNetworkActive: static initialisers run in textual order, so the
     * value that getNetInfo writes into isNetworkActive is not overwritten by that field's
     * initialiser.
     */
    private static NetInfo netInfo = getNetInfo(TencentVideo.getApplicationContext());
    private static boolean isHotSpotWifi = false;
    
    public static boolean isNetworkActive() {
      // A cached connected state is returned without a re-query, so a lost connection shows up
      // here only after refreshNetwork.
      if (NetworkUtil.netInfo.apn == APN.UN_DETECT || NetworkUtil.netInfo.apn == APN.NO_NETWORK) {
        refreshNetwork();
      }
      
      return isNetworkActive;
    }
    
    public static boolean isWap() {
		String host = Proxy.getDefaultHost();
		// A non-empty default proxy host is taken to mean WAP.
		return !TextUtils.isEmpty(host);
	}
    
	public static final byte GROUP_NETTYPE_2g  = 1;
	public static final byte GROUP_NETTYPE_3g  = 2;
	public static final byte GROUP_NETTYPE_WIFI= 3;
	public static final byte GROUP_NETTYPE_UNKNOWN     = 4;
	public static int getGroupNetType() {
		// Checked in the order Wi-Fi, 3G, 2G; LTE and the unknown types give
		// GROUP_NETTYPE_UNKNOWN.
		return isWifi()?GROUP_NETTYPE_WIFI:(is3G()?GROUP_NETTYPE_3g:(is2G()?GROUP_NETTYPE_2g:GROUP_NETTYPE_UNKNOWN));
	}
    
    public static boolean isWifi() {
    	APN apn = getApn();
    	return (apn == APN.WIFI);
    }
    
    public static boolean is2G() {
    	APN apn = getApn();
    	// These are the APNs getMobileNetInfo assigns for EDGE/GPRS.
    	return (apn == APN.CMNET || apn == APN.CMWAP || apn == APN.UNINET || apn == APN.UNIWAP);
    }
    
    public static boolean is3G() {
    	APN apn = getApn();
    	// CTWAP/CTNET are assigned for OPERATOR_CHINA_TELECOM whatever the radio type, so all such
    	// connections count as 3G here.
    	return (apn == APN.CTWAP || apn == APN.CTNET || apn == APN.WAP3G || apn == APN.NET3G);
    }
    
    /**
     * 获取最新的网络信息
     * @return 网络信息
     */
    public static NetInfo getNetInfo() {
        // Unlike isNetworkActive, a cached NO_NETWORK is returned without a re-query.
        if (NetworkUtil.netInfo.apn == APN.UN_DETECT) {
            refreshNetwork();
        }
        
        return netInfo;
    }
    
    /**
     * 获取网络类型
     * @return 网络类型
     */
    public static APN getApn() {
    	NetInfo netInfo = getNetInfo();
    	return netInfo.apn;
    }
    
    public static void refreshNetwork() {
        // The old values are captured before the cache is replaced so that the transition can be
        // classified.
        APN lastApn = netInfo.apn;
        String lastSsid = netInfo.ssid;
        netInfo = getNetInfo(TencentVideo.getApplicationContext());
        // Leaving NO_NETWORK reports connected, entering it reports disconnected with the old
        // type, and any other type change reports changed.
        if (lastApn != netInfo.apn) {
            if (lastApn == APN.NO_NETWORK) {
                NetworkMonitor.getInstance().notifyConnected(netInfo.apn);
            } else if (netInfo.apn == APN.NO_NETWORK) {
                NetworkMonitor.getInstance().notifyDisconnected(lastApn);
            } else {
                NetworkMonitor.getInstance().notifyChanged(lastApn, netInfo.apn);
            }
        } else if (lastApn == APN.WIFI && netInfo.apn == APN.WIFI &&
                   !TextUtils.isEmpty(lastSsid) && !lastSsid.equals(netInfo.ssid)) {
            // The same Wi-Fi type with a different SSID counts as a change; an empty previous SSID
            // never does.
            NetworkMonitor.getInstance().notifyChanged(lastApn, netInfo.apn);
        }
    }

    private static NetInfo getNetInfo(Context context) {
		NetInfo result = new NetInfo();
		NetworkInfo info = null;
		// 判断是否有数据网络
		try {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connManager != null) {
				info = connManager.getActiveNetworkInfo();
			}

			// Returns at once with apn set to NO_NETWORK.
			if (info == null || !info.isAvailable()) {
				isNetworkActive = false;
				result.apn = APN.NO_NETWORK;
				return result;
			}
		} catch (Exception e) {
		}
		// If the lookup threw, info is still null, and classification falls through to the mobile
		// branch.
		isNetworkActive = true;

		// Every active type other than Wi-Fi is classified by getMobileNetInfo.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			// 判断获取WIFI网络
			result.apn = APN.WIFI;
			// Wi-Fi details are best effort; a failure leaves ssid and bssid unset but keeps apn
			// as WIFI.
			WifiManager wifiManager = (WifiManager) TencentVideo
					.getApplicationContext().getSystemService(
							Context.WIFI_SERVICE);
			if (wifiManager != null) {
				try {
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if (wifiInfo != null) {
						result.bssid = wifiInfo.getBSSID();
						result.ssid = wifiInfo.getSSID();
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else {
			// 判断获取2G/3G网络
			result = getMobileNetInfo(context);
		}
		return result;
	}

	private static NetInfo getMobileNetInfo(Context context) {
		NetInfo result = new NetInfo();
		// 判断是否为WAP代理
		boolean isWap = NetworkUtil.isWap();
		result.isWap = isWap;

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String networkOperator = telephonyManager.getNetworkOperator();
		result.networkOperator = networkOperator;
		int networkType = telephonyManager.getNetworkType();
		result.networkType = networkType;
		
		//LTE
		if (networkType == TelephonyManager.NETWORK_TYPE_LTE)
		{			
			result.apn = APN.LTE;
			return result;
		}
		
		// 对运营商名称进行区分
		int simOperator = getSimOperator(networkOperator);
		// Example: 46001 on HSDPA without a proxy gives NET3G; the same operator on LTE gives LTE;
		// an unlisted code gives UNKNOWN or UNKNOW_WAP.
		switch (simOperator) {
		case OPERATOR_CHINA_MOBILE:
			// 中国移动
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_EDGE: // 移动
			case TelephonyManager.NETWORK_TYPE_GPRS:
				if (isWap) {
					result.apn = APN.CMWAP;
				} else {
					result.apn = APN.CMNET;
				}
				break;

			default:
				if (isWap) {
					result.apn = APN.UNKNOW_WAP;
				} else {
					result.apn = APN.UNKNOWN;
				}
				break;
			}
			break;
		case OPERATOR_CHINA_UNICOM:
			// 中国联通
			switch (networkType) {
			case TelephonyManager.NETWORK_TYPE_EDGE: // 联通
			case TelephonyManager.NETWORK_TYPE_GPRS:
				if (isWap) {
					result.apn = APN.UNIWAP;
				} else {
					result.apn = APN.UNINET;
				}
				break;

			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				if (isWap) {
					result.apn = APN.WAP3G;
				} else {
					result.apn = APN.NET3G;
				}
				break;

			default:
				if (isWap) {
					result.apn = APN.UNKNOW_WAP;
				} else {
					result.apn = APN.UNKNOWN;
				}
				break;
			}
			break;
		case OPERATOR_CHINA_TELECOM:
			// 中国电信
			if (isWap) {
				result.apn = APN.CTWAP;
			} else {
				result.apn = APN.CTNET;
			}
			break;
		default:
			if (isWap) {
				result.apn = APN.UNKNOW_WAP;
			} else {
				result.apn = APN.UNKNOWN;
			}
			break;
		}
		return result;
	}

	/**
	 * 根据网络运营商标识(MCC+MNC)区分运营商
	 * @param networkOperator 运营商标识
	 * @return 运营商编号
	 */
	public static int getSimOperator(String networkOperator) {
		// Null, empty or unlisted codes give OPERATOR_UNKNOWN; matching is exact.
		if (!TextUtils.isEmpty(networkOperator)) {
			if (networkOperator.equals("46000") || networkOperator.equals("46002") || networkOperator.equals("46007")) {
				// 中国移动
				return OPERATOR_CHINA_MOBILE;
			} else if (networkOperator.equals("46001")) {
				// 中国联通
				return OPERATOR_CHINA_UNICOM;
			} else if (networkOperator.equals("46003")) {
				// 中国电信
				return OPERATOR_CHINA_TELECOM;
			}
		}
		
		return OPERATOR_UNKNOWN;
	}
	
	public static void setIsHotWifi(boolean isHotWifi)
    {
		isHotSpotWifi = isHotWifi;
    }

	public static boolean getIsHotWifi()
	{
		return isHotSpotWifi;
	}

    /**
     * 判断飞行模式是否打开
     */
    public static boolean IsAirModeOn(Context context) {
    	// A missing setting reads as 0, meaning off.
    	if(Settings.System.getInt(
                context.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 0) == 1){
    		return true;
    	}
    	return false;
    }
    
    /**
     * 获取连接wifi的信号强度
     * @return 信号强度，获取失败时为-1
     */
    public static int getWifiSignalStrength() {
		WifiManager wifiManager = (WifiManager) TencentVideo
				.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			try {
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					// 信号等级范围为0-4
					return WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
				}
			} catch (Throwable e) {
				
			}
		}

		return -1;
	}
    
    @SuppressWarnings("deprecation")
    /**
     * 检测手机是否处于移动网络下
     * @return  true：当前处于移动网络 反之则处于wifi或者以下网络类型
     */
  	public static boolean isMobileNetwork(Context context) {
  		boolean result = false;
  		
  		ConnectivityManager connectiivtyManager = (ConnectivityManager)context.
					getSystemService(Context.CONNECTIVITY_SERVICE);
  		if(connectiivtyManager != null) {
  			 NetworkInfo networkinfo = connectiivtyManager.getActiveNetworkInfo();
               // Only a connected active network is classified; otherwise the result stays false.
               if (networkinfo != null && networkinfo.isConnected())
               {
                   int type = networkinfo.getType();

                   // Wi-Fi, WiMAX and any type not listed give false.
                   switch (type)
                   {
                       case ConnectivityManager.TYPE_WIFI:
                           result = false;
                           break;
                       case ConnectivityManager.TYPE_WIMAX:
                           result = false;
                           break;
                       case ConnectivityManager.TYPE_MOBILE:
                           result = true;
                           break;
                       case ConnectivityManager.TYPE_MOBILE_DUN:
                           result = true;
                           break;
                       case ConnectivityManager.TYPE_MOBILE_HIPRI:
                           result = true;
                           break;
                       case ConnectivityManager.TYPE_MOBILE_MMS:
                           result = true;
                           break;
                       case ConnectivityManager.TYPE_MOBILE_SUPL:
                           result = true;
                           break;
                   }
               }
  		}
  		return result;
  	}
    
}
