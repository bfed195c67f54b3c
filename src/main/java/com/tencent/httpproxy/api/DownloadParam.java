/*
 * Parameters for one video download: vid, format and charge flag are set at construction, and the
 * DRM flag, global ID and record type can be set afterwards. setRecordType maps the public
 * RecordType enum onto the int codes 1 and 2, which getRecordType returns.
 */
package com.tencent.httpproxy.api;

/**
 * 影片下载的参数，需要用户提供必要的信息
 */
public class DownloadParam {
	
	public enum RecordType{
		RECORD_TYPE_ENUM_NORMAL,
		RECORD_TYPE_ENUM_PREPARATION,
	}

	private boolean isDrm = false;  
	/**
	 * Empty until setGlobalId is called.
	 */
	private String globalId = "";

	//影片的vid
	private String vid;
	
	//影片要下载的格式
	private String format;
	
	//这个影片是否收费
	private boolean isCharge = false;
	
	private static final int RECORD_TYPE_NORMAL = 1;  //普通下载
	private static final int RECORD_TYPE_PREPARATION = 2; //离线蝌蚪
	/**
	 * Requests start as normal downloads (code 1) until setRecordType says otherwise.
	 */
	private int mRecordType =RECORD_TYPE_NORMAL;
	
	public DownloadParam(String vid, String format, boolean isCharge){
		this.vid = vid;
		this.format = format;
		this.isCharge = isCharge;
	}

	public String getGlobalId() {
		return globalId;
	}
	
	
	public void setGlobalId(String globalId) {
		this.globalId = globalId;
	}

	public boolean isDrm() {
		return isDrm;
	}

	public void setDrm(boolean isDrm) {
		this.isDrm = isDrm;
	}

	public String getVid() {
		return vid;
	}

	public void setVid(String vid) {
		this.vid = vid;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	/**
	 * isCharge has no setter, so the charge flag fixed in the constructor never changes.
	 */
	public boolean isCharge() {
		return isCharge;
	}
	public void setRecordType(RecordType callType)
	{
		// A null callType makes the enum switch throw NullPointerException and leaves mRecordType
		// unchanged.
		switch(callType)
		{
			case RECORD_TYPE_ENUM_NORMAL:
				mRecordType = RECORD_TYPE_NORMAL;
				break;
			case RECORD_TYPE_ENUM_PREPARATION:
				mRecordType = RECORD_TYPE_PREPARATION;
				break;
		}	
	}
	
	public int getRecordType()
	{
		return mRecordType;
	}

}
