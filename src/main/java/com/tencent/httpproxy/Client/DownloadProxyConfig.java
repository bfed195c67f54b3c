/*
 * Process-wide holder for the proxy's service flag and server configuration strings.
 * setServerConfig keeps only the "httpproxy_config" section locally but forwards the full original
 * string to the play manager when AIDL is in use. An update config is stored as given and
 * forwarded the same way.
 */
package com.tencent.httpproxy.Client;

import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;

import org.json.JSONObject;

public class DownloadProxyConfig {

	private boolean mIsUseService;
	private String mServerConfig;
	private String mUpdateServerConfig;
	private static DownloadProxyConfig mClientInfo = null;

	public synchronized static DownloadProxyConfig getInstance() {
		if (mClientInfo == null)
			mClientInfo = new DownloadProxyConfig();
		return mClientInfo;
	}

	private DownloadProxyConfig() {
		// The service is used unless setUseService turns it off.
		mIsUseService = true;
	}

	public boolean getIsUseService() {
		return mIsUseService;
	}

	public void setUseService(boolean isUse) {
		mIsUseService = isUse;
	}

	public String getServerConfig() {
		return mServerConfig;
	}

	public void setServerConfig(String strConfig) {

		if (TextUtils.isEmpty(strConfig)) {
			return;
		}

		try {
			// 抽取hpp的配置
			JSONObject jsonObj = new JSONObject(strConfig);
			if (jsonObj.has("httpproxy_config")) {
				// Copies only the named key, so the stored text is a one-key object
				// {"httpproxy_config": ...}; without that key mServerConfig keeps its old value,
				// yet forwarding still happens.
				jsonObj = new JSONObject(jsonObj, new String[]{"httpproxy_config"});
				mServerConfig = jsonObj.toString();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			// Unparsable JSON stops here, so nothing is forwarded.
			return;
		}

		if (FactoryManager.getPlayManager() != null) {
			if (FactoryManager.getUseAIDL()) {
				FactoryManager.getPlayManager().setServerConfig(strConfig);
			}
		}
	}

	/**
	 * @return the mUpdateServerConfig
	 */
	public String getUpdateServeConfig() {
		return mUpdateServerConfig;
	}

	/**
	 * @param mUpdateServerConfig
	 *            the mUpdateServerConfig to set
	 */
	public void setUpdateServerConfig(String mUpdateServerConfig) {
		this.mUpdateServerConfig = mUpdateServerConfig;
		if (FactoryManager.getPlayManager() != null) {
			if (FactoryManager.getUseAIDL()) {
				FactoryManager.getPlayManager().setUpdateModleServerConfig(
						this.mUpdateServerConfig);
			}
		}
	}
}
