package com.tencent.qqlive.mediaplayer.info;

import java.util.Map;

/**
 * <p>Process info response from CGI, include parse, callback.</p>
 */
public interface IProcessInfo {

	/**
	 * <p>功能：初始化参数</p>
	 * @param: paraMap
	 */
	public void init(Map<String, String> paraMap);
	
	/**	
	 * <p>功能：执行，包括http请求，callback</p>
	 */
	public void execute();
	
}
