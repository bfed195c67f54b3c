/*
 * Parses one JSON recommendation response into a status code, an error message, a total size, a
 * type string and a list of cover items. The string constructor runs parseJson. parseJson sets
 * mCgiCode to 0 on success, to the response's own "ret" when that is nonzero, to -10007 for empty
 * input, or to a code from ErrorCodeUtil when parsing throws. The no-argument constructor plus the
 * setters let callers build error results without any JSON. The class is Serializable so
 * RecommendProcessT can keep instances in FsCache.
 */
package com.tencent.qqlive.mediaplayer.info.recommend;

import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.utils.ErrorCodeUtil;
import com.tencent.qqlive.mediaplayer.utils.HttpUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendInfo implements Serializable {
	/**
	 * A fixed serialVersionUID keeps stored instances readable across rebuilds, as long as this
	 * value stays unchanged.
	 */
	private static final long serialVersionUID = 3969127751983075063L;

    /**
     * Never filled from the JSON; the caller sets it after parsing, and RecommendProcessT stores
     * the requested id here.
     */
    private String mRequestVid;

    public String getRequestVid() {
        return mRequestVid;
    }

    public void setRequestVid(String requestVid) {
        this.mRequestVid = requestVid;
    }

    public RecommendInfo(){}

	public RecommendInfo(String str) {
		parseJson(str);
	}

	/**
	 * The input is first passed through HttpUtils.escapeQZOutputJson and then parsed with
	 * org.json. Items are appended one by one, so an exception partway through keeps the items
	 * already added. For example, if the third cover lacks "title", the first two stay in
	 * coverItemList while mCgiCode becomes the throwable's code.
	 */
	private void parseJson(String str) {
		if (TextUtils.isEmpty(str)) {
			mCgiCode = -10007;
			mErrMsg = "recommend, parseJson, argument str is empty";
			return;
		}
		try {
			str = HttpUtils.escapeQZOutputJson(str);
			JSONObject jsonObj = new JSONObject(str);
			// getInt throws when "ret" is absent or not numeric, so such a response ends in the
			// catch block, not in either branch.
			int code = jsonObj.getInt("ret");
			if (code == 0) {
				mCgiCode = 0;
				// Only the first tablist entry is read, and an empty or missing tablist throws.
				// total_size and rtype use opt getters, so when absent they become 0 and "".
				mTotalSize = jsonObj.getJSONArray("tablist").getJSONObject(0).optInt("total_size");
				mRtype = jsonObj.getJSONArray("tablist").getJSONObject(0).optString("rtype");
				JSONArray jsonObjTab = jsonObj.getJSONArray("tablist").getJSONObject(0).getJSONArray("cover_info");
				if (jsonObjTab != null) {
					for (int i = 0; i < jsonObjTab.length(); i++) {
						CoverItem coverItem = new CoverItem();
						// opt getters default missing values to "" or 0. The get getters (pic2url,
						// playurl, title, c_target_id) make those keys required, and any one
						// missing aborts the whole parse.
						coverItem.setId(jsonObjTab.getJSONObject(i).optString("id"));
						coverItem.setPic2url(jsonObjTab.getJSONObject(i).getString("pic2url"));
						coverItem.setPlayUrl(jsonObjTab.getJSONObject(i).getString("playurl"));
						coverItem.setTimeLong(jsonObjTab.getJSONObject(i).optLong("timelong"));
						coverItem.setTitle(jsonObjTab.getJSONObject(i).getString("title"));
						// vid and cid are read only when present; otherwise they stay null.
						if (jsonObjTab.getJSONObject(i).has("vid"))
							coverItem.setVid(jsonObjTab.getJSONObject(i).getString("vid"));
						if (jsonObjTab.getJSONObject(i).has("cid"))
							coverItem.setCid(jsonObjTab.getJSONObject(i).getString("cid"));
						coverItem.setVv(jsonObjTab.getJSONObject(i).optLong("vv"));
						coverItem.setAlginfo(jsonObjTab.getJSONObject(i).optString("alginfo"));
						coverItem.setTargetid(jsonObjTab.getJSONObject(i).getString("c_target_id"));
						// optInt returns 0 for a missing key, so only an explicit value of 1 turns
						// the flag on.
						if (jsonObjTab.getJSONObject(i).optInt("c_danmu_status")==1) {
							coverItem.setDanmustate(true);
						} else {
							coverItem.setDanmustate(false);
						}
						// VIP is marked only when c_imgtag.tag_1.param exists and is non-empty;
						// every other shape leaves isVip at its default false.
						if (jsonObjTab.getJSONObject(i).has("c_imgtag")) {
							JSONObject jsonCoverImgTag = jsonObjTab.getJSONObject(i).getJSONObject("c_imgtag");
							if (jsonCoverImgTag.has("tag_1")) {
								JSONObject jsonCoverImgTag1 = jsonCoverImgTag.getJSONObject("tag_1");
								if (jsonCoverImgTag1.has("param")) {
									String strParam = jsonCoverImgTag1.getString("param");
									if (!TextUtils.isEmpty(strParam))
										coverItem.setVip(true);
								}

							}
						}

						addCoverItem(coverItem);
					}
				}
			} else {
				mCgiCode = code;
				// getString throws if "msg" is missing, and the catch then replaces the server's
				// ret with the throwable's code.
				mErrMsg = jsonObj.getString("msg");
			}
		} catch (Exception e) {
			// Every failure, including JSON type mismatches and missing required keys, is mapped
			// through ErrorCodeUtil; the exception text becomes the message.
			mCgiCode = ErrorCodeUtil.getErrCodeByThrowable(e);
			mErrMsg = e.toString();
		}
	}

	/**
	 * Holds one recommended entry. parseJson fills it through the setters in the order the entries
	 * appear in cover_info.
	 */
	public static class CoverItem implements Serializable {

		private static final long serialVersionUID = 6444997356702399328L;
		private String id;
		private String vid;
		private String cid;
		private String targetid;
		private String pic2url;
		private String playUrl;
		private long timeLong;
		private String title;
		private long vv;
		private String alginfo;
		private boolean danmustate;
        /**
         * Parsing never sets this flag; it changes only through setExposuer.
         */
        private boolean isExposuer = false;
        private boolean isVip = false;

		public boolean isVip() {
			return isVip;
		}

		public void setVip(boolean isVip) {
			this.isVip = isVip;
		}

		public boolean isExposuer() {
			return isExposuer;
		}

		public void setExposuer(boolean isExposuer) {
			this.isExposuer = isExposuer;
		}

		public void setId(String id) {
			this.id = id;
		}
        
        public String getId(){
            return id;
        }

		public void setVid(String vid) {
			this.vid = vid;
		}

		public String getVid() {
			return vid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public String getCid() {
			return cid;
		}

		public void setPic2url(String pic2url) {
			this.pic2url = pic2url;
		}

		public String getpic2url() {
			return pic2url;
		}

		public void setPlayUrl(String playurl) {
			this.playUrl = playurl;
		}
        
        public String getPlayUrl(){
            return playUrl;
        }

		public void setTimeLong(long timelong) {
			this.timeLong = timelong;
		}

		public long setTimeLong() {
			return timeLong;
		}

		public void setTitle(String titile) {
			this.title = titile;
		}

		public String getTitle() {
			return title;
		}

		public void setVv(long vv) {
			this.vv = vv;
		}

		public long getVv() {
			return vv;
		}

		public void setAlginfo(String alginfo) {
			this.alginfo = alginfo;
		}

		public String getAlginfo() {
			return alginfo;
		}

		public String getTargetid() {
			return targetid;
		}

		public void setTargetid(String targetid) {
			this.targetid = targetid;
		}

		public boolean isDanmustate() {
			return danmustate;
		}

		public void setDanmustate(boolean danmustate) {
			this.danmustate = danmustate;
		}

	}

	/**
	 * cgi返回错误码
	 */
	private int mCgiCode;
	/**
	 * Left null on a successful parse, since only the failure paths assign it.
	 */
	private String mErrMsg;
	/**
	 * Initialized at declaration, so it is never null, even for error results built with the
	 * no-argument constructor; on failure it is usually empty.
	 */
	private ArrayList<CoverItem> coverItemList = new ArrayList<CoverItem>();
	private int mTotalSize;
	private String mRtype;

	public int getCgiCode() {
		return mCgiCode;
	}

	public void setCgiCode(int code) {
		mCgiCode = code;
	}

	public String getErrMsg() {
		return mErrMsg;
	}

	public void setErrMsg(String errMsg) {
		this.mErrMsg = errMsg;
	}

	public void setTotalSize(int totalsize) {
		this.mTotalSize = totalsize;
	}

	public int getTotalSize() {
		return this.mTotalSize;
	}

	public void setRtype(String rtype) {
		this.mRtype = rtype;
	}

	public String getRtype() {
		return this.mRtype;
	}

	/**
	 * Appends without removing duplicates.
	 */
	public void addCoverItem(CoverItem item) {
		coverItemList.add(item);
	}

	/**
	 * Returns the live list, not a copy, so changes made by callers alter this object.
	 */
	public ArrayList<CoverItem> getCoverItemsList() {
		return coverItemList;
	}

}
