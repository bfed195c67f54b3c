/*
 * Provides shared HTTP settings and URL helpers: three-slot connect and read timeout tables that
 * callers may tune within bounds, a user-agent string, and functions that append retry details or
 * common query keys to a URL or swap its host for a backup host. All state is static, so a
 * setter's change is seen by every later reader.
 */
package com.tencent.qqlive.mediaplayer.report;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class HttpHelper {

	private static final String TAG = "HttpHelper";
	private static final String SPECIAL_DOMAIN = "zb.v.qq.com";
	private static final String bakSpecialPrefix = "bk.";
	private static final String bakPrefix = "bk";
    public static final int firstConnTimeOut = 3000;
    public static final int firstReadTimeOut = 6000;
    public static final int secondConnTimeOut = 3000;
    public static final int secondReadTimeOut = 6000;
    public static final int thirdConnTimeOut = 6000;
    public static final int thirdReadTimeOut = 9000;
    
    /**
     * Public mutable arrays seeded from the constants above; the setters overwrite slots in place,
     * while the constants keep their default values.
     */
    public static final int[] connectTimeOut = {firstConnTimeOut, secondConnTimeOut, thirdConnTimeOut};
    public static final int[] readTimeOut = {firstReadTimeOut, secondReadTimeOut, thirdReadTimeOut};

    /**
     * Built once when the class is initialized, in the form qqlive4Android/<app version>  Dalvik
     * (Android <release>;<model>).
     */
    private static String defaultUserAgent = "qqlive4Android/"
            + VcSystemInfo.getAppVersionName(TencentVideo
                    .getApplicationContext()) + "  Dalvik (Android "
            + Build.VERSION.RELEASE + ";" + Build.MODEL + ")";

    public static String userAgent = defaultUserAgent;
    
    /**
     * Each argument replaces its slot only when it is strictly between 1000 and 50000; otherwise
     * the slot keeps its value, e.g. (500, 4000, 60000) changes only slot 1, to 4000.
     */
    public static void setConnectTimeOut(int firstTimeOut, int secondTimeOut, int thirdTimeOut) {
        if (firstTimeOut > 1000 && firstTimeOut < 50000) {
            connectTimeOut[0] = firstTimeOut;
        }
    	if (secondTimeOut > 1000 && secondTimeOut < 50000) {
    	    connectTimeOut[1] = secondTimeOut;
    	}
    	if (thirdTimeOut > 1000 && thirdTimeOut < 50000) {
    	    connectTimeOut[2] = thirdTimeOut;
    	}
    }
    
    /**
     * Read timeouts accept 0 up to 49999, a lower floor than connect timeouts, e.g. (0, 7000,
     * 50000) sets slots 0 and 1 and leaves slot 2 unchanged.
     */
    public static void setReadTimeOut(int firstTimeOut, int secondTimeOut, int thirdTimeOut) {
        if (firstTimeOut >= 0 && firstTimeOut < 50000) {
            readTimeOut[0] = firstTimeOut;
        }
        if (secondTimeOut >= 0 && secondTimeOut < 50000) {
            readTimeOut[1] = secondTimeOut;
        }
        if (thirdTimeOut >= 0 && thirdTimeOut < 50000) {
            readTimeOut[2] = thirdTimeOut;
        }
    }

    public static String urlAddRetryParam(String url, int retryTime, int errCode){
    	if(url != null){
    	    StringBuilder stringBuilder = new StringBuilder(url);
    	    if(!url.contains("?")){
    	        stringBuilder.append("?");
    	    }
    	    stringBuilder.append("&cgi_retry_times=").append(String.valueOf(retryTime));
            stringBuilder.append("&cgi_retry4code=").append(String.valueOf(errCode));
    	    return stringBuilder.toString();
    	}
    	return null;
    }
    
    /**
     * Adds guid (URL-encoded), platform and newplatform only when the URL text does not already
     * contain those substrings. Null or empty input is returned as is, and an encoding failure is
     * logged and the guid is skipped.
     */
    public static String urlAddGeneralKey(String originUrl){
    	String urlAddGeneralKey = originUrl;
    	if(!TextUtils.isEmpty(originUrl)){
    	    StringBuilder stringBuilder = new StringBuilder(originUrl);
    	    if(!originUrl.contains("?")){
    	        stringBuilder.append("?");
    	    }
    	    if(!originUrl.contains("guid=")){
    	    	try{
    				stringBuilder.append("&guid=").append(URLEncoder.encode(TencentVideo.getStaGuid(),"UTF-8"));
    			}catch(UnsupportedEncodingException e){
    			    QLogUtil.e(TAG, e);
    			}
    	    }
    	    if(!originUrl.contains("platform")){
    	    	stringBuilder.append("&platform=").append(PlayerStrategy.getPlatform());
    	    }
    	    if(!originUrl.contains("newplatform")){
    	    	stringBuilder.append("&newplatform=").append(PlayerStrategy.getPlatform());
            }
    	    urlAddGeneralKey = stringBuilder.toString();
    	}
    	return urlAddGeneralKey;
    }
    
	/**
	 * Prefixes the host with "bk." for SPECIAL_DOMAIN and with "bk" otherwise, e.g.
	 * "v.example.com" becomes "bkv.example.com". String.replace swaps every occurrence of the host
	 * text, and a missing host or any exception returns the URL unchanged.
	 */
	public static String getBkDomain(String curUrl) {
		try{
			Uri uri = Uri.parse(curUrl);
			String domain = uri.getHost();
			if(domain != null){
				if(domain.equals(SPECIAL_DOMAIN)){
					domain = bakSpecialPrefix + domain;
				}else{
					domain = bakPrefix + domain;
				}
			}
			if(domain != null){
				curUrl = curUrl.replace(uri.getHost(),domain);
			}
		}catch(Exception e){		
		}
		return curUrl;
	}

}
