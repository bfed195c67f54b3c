/*
 * Builds the text payloads that pass ad video clips to playback and download, and reads the
 * download reply back. The joint-play packers write an XML list in which each clip's URL is split
 * into a base and parameters and its duration is given in milliseconds. The single-play packers
 * instead return a list of URL and duration pairs. PackOnlineUrlForDW writes a request for clips
 * that are not cached, tagging each with its array position, and parseDwXml turns the reply into
 * DwReturnVInfo records whose index the two-argument packers match against that same position to
 * use a local URL. setAdConfig pushes the per-category ad settings into the ad SDK, and getMid
 * caches the MID from StatConfig.
 */
package com.tencent.qqlive.mediaplayer.videoad;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.ads.data.AdVideoItem;
import com.tencent.ads.service.AppAdConfig;
import com.tencent.ads.utility.AdSetting;
import com.tencent.odk.player.StatConfig;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.wrapper.SDKMgrWrapper;
import com.tencent.tads.main.AdManager;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class VideoAdUtils {
	/*
	 * 把播放列表中的URL按照如下格式打包：
	 * <?xml version="1.0" encoding="UTF-8"?>
	 * <CLIPMP4> 
	 * <ADURL>1</ADURL>
	 * <CLIPSINFO>
	 * <CLIPINFO>		
	 * <DURATION>000000</DURATION>
	 * </CLIPINFO>
	 * <CLIPINFO>		
	 * <DURATION>000000</DURATION>
	 * </CLIPINFO>
	 * </CLIPSINFO>
	 * </CLIPMP4>
	 */
	private static final String FILE_NAME = "VideoAdUtils.java";
	private static final String TAG = "MediaPlayerMgr";
	/**
	 * Stays null until getMid gets a non-empty value from StatConfig; after that it is returned
	 * without asking again.
	 */
	private static String mid=null;//MID
	
	//no need to consider cache video local url
	public static String PackUrlForJointPlay(AdVideoItem adVideoItemList[])throws Exception
	{
		// Only the first URL of each item is used. An empty array still yields a complete document
		// with an empty CLIPSINFO.
		String result=new String();
		result+="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		result+="<CLIPMP4>\n";
		result+="<ADURL>1</ADURL>\n";
		result+="<CLIPSINFO>\n";
		
		for(int i=0;i<adVideoItemList.length;i++){
			result+="<CLIPINFO>\n";
			// parseURL throws on an empty URL or an empty '&' segment, so one bad clip aborts the
			// whole pack. For example, "a.mp4?x=1&y=2" becomes a URL element holding "a.mp4?x=1"
			// followed by a CLIPPARAM element holding "y=2".
			result+=parseURL(adVideoItemList[i].getUrlList().get(0));	
			result+="<DURATION>";
			// A 15-second clip is written as 15000.
			result+=adVideoItemList[i].getDuration()*1000; //convert second to ms for joint play
			result+="</DURATION>\n";
			result+="</CLIPINFO>\n";
		}
		
		result+="</CLIPSINFO>\n";
		result+="</CLIPMP4>\n";
		
		return result;
	}
	
	//each adVideoItem has the next params: duration, playurl
	public static ArrayList<AdPlayUrlInfo> PackUrlForSinglePlay(AdVideoItem adVideoItemList[])throws Exception
	{
		AdPlayUrlInfo adPlayUrl=null;
		ArrayList<AdPlayUrlInfo> result=new ArrayList<AdPlayUrlInfo>();
		for(int i=0;i<adVideoItemList.length;i++){
			// Any item with an empty first URL fails the whole call, and the message reports that
			// item's index.
			if(TextUtils.isEmpty(adVideoItemList[i].getUrlList().get(0))){
				throw new Exception("PackUrlForSinglePlay url is null, index: "+i);
			}
			adPlayUrl=new AdPlayUrlInfo();
			adPlayUrl.setPlayUrl(adVideoItemList[i].getUrlList().get(0));
			// Unlike the joint-play XML, the duration is kept in seconds and the URL is kept
			// whole, not split on '&'.
			adPlayUrl.setDuration(adVideoItemList[i].getDuration());
			result.add(adPlayUrl);
		}
		return result;
	}
	
	public static String PackUrlForJointPlay(AdVideoItem adVideoItemList[],ArrayList<DwReturnVInfo> result)throws Exception
	{
		boolean isUseLocalUrl=false;
		String jointXml=new String();
		jointXml+="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
		jointXml+="<CLIPMP4>\n";
		jointXml+="<ADURL>1</ADURL>\n";
		jointXml+="<CLIPSINFO>\n";
		
		// For each clip, the list is searched for an entry whose index equals the clip's array
		// position, and the first match wins. For example, if the list holds index 1 only, clip 1
		// uses its local URL and clips 0 and 2 keep their remote URLs.
		for(int i=0;i<adVideoItemList.length;i++){
			isUseLocalUrl=false;
			//use the local url
			if(result!=null){
				for(DwReturnVInfo item:result){
					if(i == item.getIndex()){
						jointXml+="<CLIPINFO>\n";
						// The local URL also goes through parseURL, so an entry with an empty
						// localUrl throws rather than falling back to the remote URL.
						jointXml+=parseURL(item.getLocalUrl());	
						jointXml+="<DURATION>";
						jointXml+=adVideoItemList[i].getDuration()*1000; //convert second to ms for joint play
						jointXml+="</DURATION>\n";
						jointXml+="</CLIPINFO>\n";
						
						isUseLocalUrl=true;
						break;
					}
				}
			}
			
			//the video is not cache, use the adItem playUrl
			if(!isUseLocalUrl){
				jointXml+="<CLIPINFO>\n";
				jointXml+=parseURL(adVideoItemList[i].getUrlList().get(0));	
				jointXml+="<DURATION>";
				jointXml+=adVideoItemList[i].getDuration()*1000; //convert second to ms for joint play
				jointXml+="</DURATION>\n";
				jointXml+="</CLIPINFO>\n";	
			}
		}
		jointXml+="</CLIPSINFO>\n";
		jointXml+="</CLIPMP4>\n";
		return jointXml;
	}
	
	/**
	 * Uses the same index matching as the joint-play overload, but URLs are copied as they are,
	 * with no emptiness check and no '&' splitting. Durations stay in seconds.
	 */
	public static ArrayList<AdPlayUrlInfo> PackUrlForSinglePlay(AdVideoItem adItemList[],ArrayList<DwReturnVInfo> dwReturnList)throws Exception
	{	
		AdPlayUrlInfo adPlayUrl=null;
		ArrayList<AdPlayUrlInfo> playUrlList=new ArrayList<AdPlayUrlInfo>();
		for(int i=0;i<adItemList.length;i++){
			boolean isUseLocalUrl=false;
			//use the local url
			if(dwReturnList!=null){
				for(DwReturnVInfo item:dwReturnList){
					if(i == item.getIndex()){
						adPlayUrl=new AdPlayUrlInfo();
						adPlayUrl.setPlayUrl(item.getLocalUrl());	
						adPlayUrl.setDuration(adItemList[i].getDuration());
						playUrlList.add(adPlayUrl);
						
						isUseLocalUrl=true;
						break;
					}
				}
			}
			
			//the video is not cache, use the adItem playUrl
			if(!isUseLocalUrl){
				adPlayUrl=new AdPlayUrlInfo();
				adPlayUrl.setPlayUrl(adItemList[i].getUrlList().get(0));	
				adPlayUrl.setDuration(adItemList[i].getDuration());
				playUrlList.add(adPlayUrl);
			}
		}
		return playUrlList;
	}
	
	//each adVideoItem has the next params: vid, dltype, codecFormat, codeRate, filesize, savepath
	public static String PackOnlineUrlForDW(AdVideoItem adItemList[]){
		String dwxmlUrl=new String();
		dwxmlUrl+="<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n";
		dwxmlUrl+="<root>\n";
		for(int i=0;i<adItemList.length;i++){
			// Cached items are left out, but each written item keeps its array position as its
			// index, so the indexes can have gaps. For example, if item 0 is cached, only index 1
			// and later appear.
			if(!adItemList[i].isCache()){
				dwxmlUrl+="<playinfo>\n";
				dwxmlUrl+="<index>\n";
				dwxmlUrl+=Integer.toString(i);
				dwxmlUrl+="</index>\n";
				dwxmlUrl+="<vid>\n";
				dwxmlUrl+=adItemList[i].getVid();
				dwxmlUrl+="</vid>\n";
				dwxmlUrl+="<dltype>\n";
				dwxmlUrl+="6";
				dwxmlUrl+="</dltype>\n";
				dwxmlUrl+="<format>\n";
				dwxmlUrl+=adItemList[i].getDefinition();
				dwxmlUrl+="</format>\n";
				dwxmlUrl+="<url>\n";
				// Every URL in the list is written as its own address element, whereas the play
				// packers use only the first.
				for(String url:adItemList[i].getUrlList()){
					dwxmlUrl+="<address>\n";
					dwxmlUrl+=url;
					dwxmlUrl+="</address>\n";
				}
				dwxmlUrl+="</url>\n";
				dwxmlUrl+="<savepath>\n";
				dwxmlUrl+=adItemList[i].getSavePath();
				dwxmlUrl+="</savepath>\n";
				dwxmlUrl+="<formatid>\n";
				dwxmlUrl+=adItemList[i].getCodeFormat();
				dwxmlUrl+="</formatid>\n";
				dwxmlUrl+="<filesize>";
				dwxmlUrl+=adItemList[i].getFileSize();
				dwxmlUrl+="</filesize>\n";
				dwxmlUrl+="<bitrate>";
				dwxmlUrl+=adItemList[i].getCodeRate();
				dwxmlUrl+="</bitrate>\n";
				dwxmlUrl+="</playinfo>\n";
			}
		}
		dwxmlUrl+="</root>\n";
		return dwxmlUrl;
	}
	
	/**
	 * Holds one playinfo entry from the download reply. The index is the clip's position in the ad
	 * item array, and localUrl is used in place of that clip's play URL.
	 */
	public static class DwReturnVInfo
	{
		private int index;
		private String dataID;
		private String localUrl;
		
		public String getLocalUrl() {
			return localUrl;
		}
		public void setLocalUrl(String localUrl) {
			this.localUrl = localUrl;
		}
		public String getDataID() {
			return dataID;
		}
		public void setDataID(String dataID) {
			this.dataID = dataID;
		}
		public int getIndex() {
			return index;
		}
		public void setIndex(int index) {
			this.index = index;
		}
	}
	
	public static ArrayList<DwReturnVInfo> parseDwXml(String dwxmlReturn){
		// The method never returns null. When a parse or DOM error is logged, it returns the
		// entries collected before the failure, which is an empty list if the document itself
		// failed to parse.
		ArrayList<DwReturnVInfo> dwReturnList=new ArrayList<DwReturnVInfo>();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();		
			//do not resolve external entities
			try {
				// These features keep the parser from resolving external entities. If the parser
				// does not support them, the exception is ignored and parsing goes ahead with its
				// defaults.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				//feature not supported by this parser
			}
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			Document doc = builder.parse(new InputSource(new StringReader(dwxmlReturn)));		
			
			NodeList fiNodes = doc.getElementsByTagName("playinfo");
			for(int n=0; n< fiNodes.getLength(); n++){
				DwReturnVInfo dwInfo=new DwReturnVInfo();
				NodeList fichilds = fiNodes.item(n).getChildNodes();
				// Only the direct children of each playinfo are read, and their names are matched
				// without regard to case. Whitespace text nodes and other elements match no branch
				// and are skipped.
				for (int i = 0; i <fichilds.getLength(); i++)
				{
					if (fichilds.item(i).getNodeName().equalsIgnoreCase("localurl")) {
						dwInfo.setLocalUrl(fichilds.item(i).getTextContent());
					}
					else if (fichilds.item(i).getNodeName().equalsIgnoreCase("dataid")) {
						dwInfo.setDataID(fichilds.item(i).getTextContent());
					}
					else if (fichilds.item(i).getNodeName().equalsIgnoreCase("index")) {
						// The text is parsed with Utils.optInt, with 0 given as the default. An
						// entry whose index is missing or not a number keeps index 0 and would
						// therefore be matched to the first clip.
						dwInfo.setIndex(Utils.optInt(fichilds.item(i).getTextContent(), 0));
					}
				}
				dwReturnList.add(dwInfo);
			}
			
		} catch (DOMException e) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseDwXml, DOMException");
			QLogUtil.e(TAG, e);
		} catch (ParserConfigurationException e) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseDwXml, ParserConfigurationException");
			QLogUtil.e(TAG, e);
		} catch (SAXException e) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseDwXml, SAXException");
			QLogUtil.e(TAG, e);
		} catch (IOException e) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "parseDwXml, IOException");
			QLogUtil.e(TAG, e);
		}
		
		return dwReturnList;
	}

	/**
	 * Splits the URL on '&'. The first piece becomes a URL element and each later piece becomes a
	 * CLIPPARAM element.
	 */
	private static String parseURL(String url) throws Exception{
		String result=new String();
		if(TextUtils.isEmpty(url)){
			throw new Exception("parseURL url is NULL");
		}
		
		String[] stringarray = url.split("&");
		if(stringarray==null){
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "stringarray not contain&, : "+url);
		}
		else{
			for(int i =0;i<stringarray.length;i++){
				//an empty part means the url has consecutive '&'
				if(TextUtils.isEmpty(stringarray[i])){
					throw new Exception("url is invalid, url: "+url);
				}
				
				if(i==0){
					result+="<URL>";
					result+=stringarray[i];
					result+="</URL>\n";
				}
				else{
					result+="<CLIPPARAM>";
					result+=stringarray[i];
					result+="</CLIPPARAM>\n";
				}
			}
		}
		return result;
	}
	
	public static void setAdConfig(String cid, int playType){
		AppAdConfig mConfig = AppAdConfig.getInstance();
		//Debug
		if(SDKMgrWrapper.isDebug){
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "setAdConfig, debug ad");
			AdSetting.enableAdLog(true);
		}
		
		//AdConfig
		if(cid == null){
			// A null cid is looked up as the empty category.
			cid = "";
		}
		
		MediaPlayerConfig.AdConfig adConfig = MediaPlayerConfig.getAdConfig(cid);
		
		int times = adConfig.ad_times_one_day;
		// Negative configured counts are passed on as -99 rather than as their own value.
		if(times >= 0){
			mConfig.setMaxAdFrequencyPerDay(times);
		} else{
			mConfig.setMaxAdFrequencyPerDay(-99);
		}
		
		times = adConfig.num_of_ad_for_one_video;
		if(times >= 0){
			mConfig.setMaxAdAmount(times);
		} else{
			mConfig.setMaxAdAmount(-99);
		}
		
		AdManager.getInstance().start(TencentVideo.getApplicationContext(), PlayerStrategy.getAdChId());
		
		mConfig.setSkipAdText(adConfig.skip_ad_text);
		mConfig.setEnableAdForCacheVideo(adConfig.offline_video_use_ad);
		// A playType of 3 selects offline_get_ad_timeout, and any other play type uses
		// get_ad_timeout.
		if(playType == 3){
			mConfig.setAdRequestTimeout(adConfig.offline_get_ad_timeout);
		}else{
			mConfig.setAdRequestTimeout(adConfig.get_ad_timeout);
		}
		mConfig.setMinAdInterval(adConfig.min_interval_ad);
		mConfig.setMaxSameAdInterval(adConfig.min_interval_thesame_ad);
		mConfig.setSkipAdThreshold(adConfig.min_videosize_for_show_skip_button);
		mConfig.setIsShowAdDetailButton(adConfig.is_show_ad_detail);
		mConfig.setAdDetailShowTime(adConfig.show_ad_detail_time);
		mConfig.setOpenLandingPageWay(adConfig.show_ad_mode); 
		mConfig.setMinVideoDurationForAd(adConfig.min_videosize_for_play_ad);
		mConfig.setSupportFullscreenClick(adConfig.full_screen_can_click);
		mConfig.setUseMma(adConfig.is_use_mma);
		// A url_list_type of 0 passes true as the intercept list's flag, and any other value
		// passes false.
		mConfig.setInterceptList(adConfig.url_list, adConfig.url_list_type == 0 ? true:false);
		mConfig.setEnableWarnerHaveAd(adConfig.isSpecielDealForSkipWarner);
		mConfig.setAppUI(adConfig.show_return, adConfig.show_countdown, adConfig.show_skip, adConfig.show_outputmute, adConfig.show_detail, adConfig.show_fullscreen);
		mConfig.setUseFullScreenClick(adConfig.use_fullscreen_click_detail);
	}
	
	public static void setAdConfig(TVK_PlayerVideoInfo videoInfo){
		// videoInfo must be non-null, because its cid and play type are read directly.
		setAdConfig(videoInfo.getCid(), videoInfo.getPlayType());
	}
	
	//get MID
	public static String getMid(Context context){
		// Only a non-empty cached MID stops the lookup, so a null or empty result is fetched again
		// on the next call.
		if(!TextUtils.isEmpty(mid)){
			return mid;
		}
		
		try{
			mid = StatConfig.getMid(context);
		}
		catch (Throwable e) {
			// Any Throwable from StatConfig is logged, and the previous value of mid, which may be
			// null, is returned.
			QLogUtil.e(TAG, e);
		}
		
		return mid;
	}
}
