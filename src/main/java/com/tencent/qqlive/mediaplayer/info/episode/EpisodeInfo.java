/*
 * Holds the parsed reply of the episode CGI: a result code and message, an ordered list of
 * VideoDataItem entries, and the position of the requested vid in that list. Callers set the
 * requested vid first and then call parseJson, which fills the code, message and list. The list
 * only grows, so parsing twice appends to the items already there. isLastVideo compares the stored
 * position with the list size.
 */
package com.tencent.qqlive.mediaplayer.info.episode;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>Episode info response from CGI.</p>
 */
public class EpisodeInfo implements Serializable {
	
    private static final long serialVersionUID = -5118909000182475269L;
	
	private static final String FILE_NAME = "EpisodeInfo.java";
	private static final String TAG = "Episode";

	//CGI code
	private int mCgiCode;
	//Err msg
	private String mErrMsg;
	//Requested vid
	private String mRequestVid;
	/**
	 * Not filled by parseJson; only setmType changes it.
	 */
	private int mType;
	private String mVideoItemType;
	//Position of the requested vid in videoDataItemList
	private int mCurrent;
	//VideoData
	private ArrayList<VideoDataItem> videoDataItemList = new ArrayList<VideoDataItem>();
	
	public EpisodeInfo() {

	}
	
	public EpisodeInfo(String jsonStr) {
		parseJson(jsonStr);
	}
	
	/**
	 * Failure never throws out of here. Empty input gives code -10007. A nonzero errCode is copied
	 * as the code with an empty message. Any parse exception (missing key, wrong type, empty
	 * array) is mapped through ErrorCodeUtil, with the exception text as message. Items added
	 * before an exception stay in the list.
	 */
	public void parseJson(final String str) {
		if (TextUtils.isEmpty(str)) {
			mCgiCode = -10007;
			mErrMsg = "episode, parseJson, argument str is empty";
		} else {
			try {
				// The raw body goes through HttpUtils.escapeQZOutputJson before it is parsed as
				// JSON.
				String escapeStr = HttpUtils.escapeQZOutputJson(str);
				JSONObject jsonObject = new JSONObject(escapeStr);
				int success = jsonObject.getInt("errCode");
				if (success == 0) {
					mCgiCode = 0;
					
					// videoItemType is required: if result or this key is missing, the call throws
					// and the whole reply becomes an error code.
					mVideoItemType = jsonObject.getJSONObject("result").getString("videoItemType");
					if(jsonObject.getJSONObject("result").has("videoData")){
						JSONArray videodata = jsonObject.getJSONObject("result").getJSONArray("videoData");
						// Only the first videoData element is read, and only its DM key and DM
						// flag, so its vid, title and other fields stay unset. An empty array
						// throws at getJSONObject(0).
						VideoDataItem videoDataItem = new VideoDataItem();
						if(videodata.getJSONObject(0).has("DMContentKey")){
							videoDataItem.setDmContentKey(videodata.getJSONObject(0).getString("DMContentKey"));
						}
						
						if(videodata.getJSONObject(0).has("isHaveDM")){
							// Any nonzero integer counts as having DM; for example 2 gives true.
							if(videodata.getJSONObject(0).getInt("isHaveDM") != 0){
								videoDataItem.setIsHaveDm(true);
							}else{
								videoDataItem.setIsHaveDm(false);
							}
						}
						
						addVideoDataItem(videoDataItem);
					}
					if(jsonObject.getJSONObject("result").has("recomVideodata")){
						JSONArray coverArray = jsonObject.getJSONObject("result").getJSONArray("recomVideodata");
						
						if (coverArray != null) {
							for (int i=0; i<coverArray.length(); i++){
								VideoDataItem videoDataItem = new VideoDataItem();
								// Unlike videoData, every key read below is mandatory in each
								// element, and one missing key aborts the loop through the catch.
								videoDataItem.setVid(coverArray.getJSONObject(i).getString("vid"));
								videoDataItem.setTitle(coverArray.getJSONObject(i).getString("title"));
								
								videoDataItem.setSkipStart(coverArray.getJSONObject(i).getInt("skipStart"));
								videoDataItem.setSkipEnd(coverArray.getJSONObject(i).getInt("skipEnd"));
								// Here the flag is read as a string, and only exactly "1" gives
								// true.
								videoDataItem.setIsHaveDm(coverArray.getJSONObject(i).getString("isHaveDM").equals("1"));
								videoDataItem.setDmContentKey(coverArray.getJSONObject(i).getString("DMContentKey"));
								videoDataItem.setCircleShareKey(coverArray.getJSONObject(i).getString("circleShareKey"));
								videoDataItem.setPayStatus(coverArray.getJSONObject(i).getInt("payStatus"));
								videoDataItem.setShareImgUrl(coverArray.getJSONObject(i).getString("shareImgUrl"));
								
								videoDataItem.setIndex(i);
								// mCurrent takes the list position, not i. If a videoData item was
								// added first, a match at i = 2 gives mCurrent 3 while its index
								// stays 2. mRequestVid must be set before parsing: with the String
								// constructor it is still null, so no vid equals it and mCurrent
								// stays 0. If the vid repeats, the last match wins.
								if (videoDataItem.getVid().equals(mRequestVid)) {
									mCurrent = videoDataItemList.size();
								}
								
								addVideoDataItem(videoDataItem);
							}
						}
					}
				} else {
					mCgiCode = success;
					mErrMsg = "";
				}
			} catch (Exception e) {
				mCgiCode = ErrorCodeUtil.getErrCodeByThrowable(e);
				mErrMsg = e.toString();
			}
		}
	}
	
	public int getCgiCode() {
		return mCgiCode;
	}

	public void setCgiCode(int cgiCode) {
		this.mCgiCode = cgiCode;
	}

	public String getErrMsg() {
		return mErrMsg;
	}

	public void setErrMsg(String errMsg) {
		this.mErrMsg = errMsg;
	}

	public String getRequestVid() {
		return mRequestVid;
	}

	public void setRequestVid(String requestVid) {
		this.mRequestVid = requestVid;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}
	
	public String getmVideoItemType() {
		return mVideoItemType;
	}

	public int getmCurrent() {
		return mCurrent;
	}

	public void setmCurrent(int mCurrent) {
		this.mCurrent = mCurrent;
	}
	
	/**
	 * True when the stored position is the last slot: with 5 items and mCurrent 4 it is true; with
	 * an empty list it is false, since 0 + 1 is not 0.
	 */
	public boolean isLastVideo() {
		return mCurrent + 1 == videoDataItemList.size();
	}
	
	public void addVideoDataItem(VideoDataItem videoDataItem) {
		videoDataItemList.add(videoDataItem);
	}
	/**
	 * Returns the live list, so changes made by the caller affect this object.
	 */
	public ArrayList<VideoDataItem> getVideoDataItemList() {
		return videoDataItemList;
	}

	public static class VideoDataItem implements Serializable{
		private static final long serialVersionUID = 3158878257110823440L;
		//vid
		private String vid;
		//Title
		private String title;
		//SkipStart
		private Integer skipStart;
		//SkipEnd
		private Integer skipEnd;
		//是否有弹幕
		private boolean isHaveDm;
		//DmContentKey
		private String dmContentKey;
		//CircleShareKey
		private String circleShareKey;
		//付费状态
		private Integer payStatus;
		
		//分享图
		private String shareImgUrl;
		
		/**
		 * Position inside recomVideodata; stays 0 for the item taken from videoData.
		 */
		private int index;
		/**
		 * @return the serialversionuid
		 */
		public static long getSerialVersionUID() {
			return serialVersionUID;
		}

		public String getVid() {
			return vid;
		}

		public void setVid(String vid) {
			this.vid = vid;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public Integer getSkipEnd() {
			return skipEnd;
		}

		public void setSkipEnd(Integer skipEnd) {
			this.skipEnd = skipEnd;
		}

		public Integer getSkipStart() {
			return skipStart;
		}

		public void setSkipStart(Integer skipStart) {
			this.skipStart = skipStart;
		}

		public boolean isHaveDm() {
			return isHaveDm;
		}

		public void setIsHaveDm(boolean isHaveDm) {
			this.isHaveDm = isHaveDm;
		}

		public String getDmContentKey() {
			return dmContentKey;
		}

		public void setDmContentKey(String dmContentKey) {
			this.dmContentKey = dmContentKey;
		}

		public String getCircleShareKey() {
			return circleShareKey;
		}

		public void setCircleShareKey(String circleShareKey) {
			this.circleShareKey = circleShareKey;
		}

		public Integer getPayStatus() {
			return payStatus;
		}

		public void setPayStatus(Integer payStatus) {
			this.payStatus = payStatus;
		}

		public String getShareImgUrl() {
			return shareImgUrl;
		}

		public void setShareImgUrl(String shareImgUrl) {
			this.shareImgUrl = shareImgUrl;
		}

		public int getIndex() {
			return index;
		}

		public void setIndex(int index) {
			this.index = index;
		}
		
	}
}
