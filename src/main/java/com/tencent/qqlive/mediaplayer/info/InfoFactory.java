/*
 * Creates one info process per request and runs it at once: each entry point builds an
 * IProcessInfo, passes the request map to init, then calls execute, so results reach the caller
 * only through the callback it handed in. Any exception thrown while building or running the
 * process is logged and swallowed, and the caller gets no callback in that case.
 */
package com.tencent.qqlive.mediaplayer.info;

import com.tencent.qqlive.mediaplayer.info.episode.EpisodeInfo;
import com.tencent.qqlive.mediaplayer.info.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.info.recommend.RecommendProcessT;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import java.lang.reflect.Constructor;
import java.util.Map;

/**
 * <p>Creates the info process instances for the different info requests.</p>
 */
public class InfoFactory {
	
	/**
	 * Created eagerly when the class loads, so getInstance finds it already set and every caller
	 * shares this one object.
	 */
	private static InfoFactory infoInstance = new InfoFactory();
	
	public static synchronized InfoFactory getInstance() {
		if (infoInstance == null) {
			infoInstance = new InfoFactory();
		}
		return infoInstance;
	}
	
	private InfoFactory() {
	}
	
	/**
	 * <p>功能：获取推荐列表，使用回调CallBack返回结果</p>
	 * @return: void 
	 */
	public void getRecommendInfo(Map<String, String> requestParasMap, final InfoCallBack<RecommendInfo> callback) {
		// Exceptions thrown by the constructor, init or execute all land in the catch and are only
		// logged; the log text names a missing class whatever the real cause was.
		try {
			final IProcessInfo infoProcess = new RecommendProcessT(callback);
			infoProcess.init(requestParasMap);
			infoProcess.execute();
		} catch (Exception e) {
			QLogUtil.printTag("", 0, 20, "getRecommendInfo", "class RecommendProcess do not exist");
		}
	}
	
	/**
	 * <p>功能：预先获取推荐列表，仅缓存结果</p>
	 * @return: void 
	 */
	public void preGetRecommendInfo(Map<String, String> requestParasMap) {
		try {
			final IProcessInfo infoProcess = new RecommendProcessT();
			infoProcess.init(requestParasMap);
			infoProcess.execute();
		} catch (Exception e) {
			QLogUtil.printTag("", 0, 20, "getRecommendInfo", "class RecommendProcess do not exist");
		}
	}
	
	/**
	 * <p>功能：获取关联视频信息，使用回调CallBack返回结果</p>
	 * @return: void 
	 */
	public void getEpisodeInfo(Map<String, String> requestParasMap, final InfoCallBack<EpisodeInfo> callback) {
		try {
			// The episode process is loaded by name and built through its public constructor
			// taking an InfoCallBack. A missing class or constructor, or a failed construction,
			// throws into the catch below and is only logged.
			Class<?> classRecommend = Class.forName("com.tencent.qqlive.mediaplayer.info.episode.EpisodeProcessT");
	        Constructor<?> constructorR = classRecommend.getConstructor(InfoCallBack.class);
			final IProcessInfo infoProcess = (IProcessInfo)constructorR.newInstance(callback);
			infoProcess.init(requestParasMap);
			infoProcess.execute();
		} catch (Exception e) {
			QLogUtil.printTag("", 0, 20, "getEpisodeInfo", "class EpisodeProcess do not exist");
		}
	}
}
