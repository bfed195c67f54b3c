package com.tencent.qqlive.mediaplayer.info.episode;

/**
 * <p>Parameters of an episode request: the vid and the data selector given to EpisodeProcessT.init.
 * cid, lid and pid have no setter and stay null, so RequestParams leaves them out of the request.</p>
 */
public class EpisodeRequestParas {

	private String mVid;
	private String mDataSelector;
	private String mCid;
	private String mLid;
	private String mPid;

	public String getVid() {
		return mVid;
	}

	public void setVid(String vid) {
		mVid = vid;
	}

	public String getDataSelectorInString() {
		return mDataSelector;
	}

	public void setDataSelectorStr(String dataSelector) {
		mDataSelector = dataSelector;
	}

	public String getCid() {
		return mCid;
	}

	public String getLid() {
		return mLid;
	}

	public String getPid() {
		return mPid;
	}
}
