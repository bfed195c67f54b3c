/*
 * Collects playback-quality parameters for one playback session and sends them as a single
 * key-value statistics event. Player callbacks enter through onEvent, which maps numeric function
 * ids to the event ids declared here, stores a few values at once on the caller's thread, and
 * forwards the rest through inform to a handler on a pooled thread. EvHandler stamps each stage
 * against mLastStateTime, so each duration is the gap since the previous stage, and it also fills
 * the codec, logo and ad fields. A RESET that does not follow a definition-switch STOP builds the
 * header with initHeaderParam, sends with dealReport and then clears state with reset. No event is
 * sent while the flow id is empty.
 */
package com.tencent.qqlive.mediaplayer.qualityreport;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.player.HWUtils;
import com.tencent.qqlive.mediaplayer.plugin.PluginBase;
import com.tencent.qqlive.mediaplayer.qualityreportapi.IReportBase;
import com.tencent.qqlive.mediaplayer.report.MtaOptions;
import com.tencent.qqlive.mediaplayer.report.ReportProperties;
import com.tencent.qqlive.mediaplayer.utils.HandlerThreadPool;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;

import java.util.HashMap;
import java.util.Properties;

/**
 * Serves as both a plugin and a report sink: onEvent takes raw player callbacks, while inform
 * takes event ids that are already mapped.
 */
public class PlayerParamReportMgr implements PluginBase, IReportBase {
	public static final String FILE_NAME = "PlayerParamReportMgr.java";
	public static final String TAG = "MediaPlayerMgr";
	//BOSS_CMD: boss_cmd_player_quality_feitian_player

	//Event_key
	public static final String HW_HEVC_LEVEL = "hwhevclv";
	/**
	 * Each of these strings is a property name in the event that dealReport builds, so renaming
	 * one changes the reported field.
	 */
	public static final String SOFT_HEVC_LEVEL = "softhevclv";
	public static final String SYS_REASON = "sysrea";
	public static final String ENC_TYPE = "venctype";
	public static final String AUDIO_NO_SYNC = "audionosync";
	public static final String VIDEO_NO_SYNC = "videonosync";
	public static final String SKIP_FRAMES = "skipframe";
	public static final String DEC_MODE = "decmode";
	public static final String SUB_DEC_MODE = "subdecmode";
	public static final String DEC_MODE_REA = "decmoderea";
	public static final String RENDER_MODE = "rendermode";
	public static final String DOBLY = "dobly";
	public static final String READ_HEAD_TIME = "readheadtms";
	public static final String GET_VINFO_RES_TIME = "getvinforesms";
	public static final String FLOWID = "flowid";
	public static final String RES_TO_CREAT_PLAYER = "vinfotoplayer";
	public static final String CREATE_PLAYER_TIME = "createplayerms";
	public static final String AD_CGI_TIME = "adcgims";
	public static final String AD_ERR_CODE = "aderrcode";
	public static final String AD_PLAY_ERR_CODE = "adplayerr";
	public static final String CUR_DEFN = "defn";
	public static final String USE_LOGO = "logotype";
	public static final String PREPARED_TO_START = "preparetostart";
	public static final String START_TO_FIRST_RENDER = "starttofirstpic";
	public static final String PLAY_TYPE = "playtype";
	public static final String TOTLE = "totle";

	public static final String HAS_PLAY_AD = "isplayad";
	public static final String ONPREPARED_TIME = "openurltoprems";
	public static final String H264REA="nohevcrea";

	//Event_id
	public static final int INDEX_BASE = 4096;
	/**
	 * Event ids are offsets from INDEX_BASE and are used as Message.what values in EvHandler, so
	 * each one must stay unique; their numeric order does not follow their declaration order.
	 */
	public static final int GETVINFO_REP = INDEX_BASE + 1;
	public static final int CHANGE_DECODE = INDEX_BASE + 2;
	public static final int FLOW_ID = INDEX_BASE + 4;
	public static final int OPEN_MEDIA = INDEX_BASE + 3;
	public static final int GETVINFO_RES = INDEX_BASE + 5;
	public static final int PREPARE_DONE = INDEX_BASE + 6;
	public static final int GETLIVEINFO_RES = INDEX_BASE + 7;
	public static final int CREATE_DONE = INDEX_BASE + 9;
	public static final int GETVINFO = INDEX_BASE + 8;
	public static final int CREATE_PLAYER = INDEX_BASE + 10;
	public static final int SWITCH_DEFN = INDEX_BASE + 11;
	public static final int START_PLAY = INDEX_BASE + 12;
	public static final int AD_CGI = INDEX_BASE + 13;
	public static final int AD_LOADING = INDEX_BASE + 14;
	public static final int SKIP_FRAMS = INDEX_BASE + 15;
	public static final int SET_DECODE = INDEX_BASE + 16;
	public static final int NATIVE_CODEC = INDEX_BASE + 17;
	public static final int VINFO_REQ = INDEX_BASE + 18;
	public static final int VIDEO_INFO = INDEX_BASE + 19;
	public static final int AD_START = INDEX_BASE + 20;
	public static final int RESET = INDEX_BASE + 21;
	public static final int RELEASE = INDEX_BASE + 22;
	public static final int STOP = INDEX_BASE + 23;

	private Context mCtx;
	private HandlerThread mSyncThread;
	private EvHandler mEvHandler;
	/**
	 * Stage durations in milliseconds; EvHandler computes most of them as the current time minus
	 * mLastStateTime.
	 */
	private long mGetVinfoRespTimeMs = 0;
	private long mStartToFirstPicTimeMs = 0;
	private long mOnPreParedTimeMs = 0;
	private long mOpenFileIntervalMs = 0;
	private long mGetVinfoToCreatePlayerMs = 0;
	private long mCreatePlayerTimeMs = 0;
	private long mGetAdTimeMs = 0;
	private long mPreparedToStartMs = 0;
	private boolean mHasPlayAd = false;
	private int mGetAdErrCode = 0;
	private int mPlayAdErrCode = 0;
	private String mCurrentDefn = "";
	private int mPlayerType = -1;
	private String mUseSysReason = "";
	private int mEncType = -1;
	private int mAudioNotSyncCount = 0;
	private int mVideoNotSyncCount = 0;
	private int mSkipFramesCount = 0;
	private int mDecMode = -1;
	private int mSubDecMode = -1;
	private int mUseThisDecModeReason = -1;
	private int mVideoRenderMode = -1;
	private String mFlowID = "";
	private int mLogoType = -1;
	private int mDownloadKit = -1;
	private int mPlayType = -1;
	private String mVid = "";
	private int mVideoType = -1;
	private long mOpenMediaTime = -1;
	/**
	 * Time of the previous recorded stage; it stays -1 until OPEN_MEDIA sets it.
	 */
	private long mLastStateTime = -1;
	private long mTotleTime = -1;
	private long mNoHevcRea=-1;
	private boolean mHevcToH264=false;
	/**
	 * Header block that initHeaderParam refills before every send.
	 */
	private UserDeviceParam mUserDev = new UserDeviceParam();

	/**
	 * Once this is true, inform drops every new event.
	 */
	private boolean mRelease = false;
	/**
	 * On each header build, mSeq is copied into the header and then incremented, and mStep is
	 * incremented; reset zeroes both, so the first report after a reset carries seq 0 and step 1.
	 */
	private int mSeq = 0;
	private int mStep = 0;
	private String mReqDefn="";

	/**
	 * Set by a STOP whose switchDefn is "true"; it makes the next RESET skip sending and clearing,
	 * so the data from before and after a definition switch stays in one report.
	 */
	private boolean mIsSwitchDefn = false;

	/**
	 * Handler messages run one at a time on the pooled thread's looper, so handleMessage never
	 * runs concurrently with itself.
	 */
	public PlayerParamReportMgr(Context ctx) {
		mCtx = ctx;
		mSeq = 0;
		mStep = 0;
		mSyncThread = HandlerThreadPool.getInstance().obtain("TVK_reportsyncThread");
		mEvHandler = new EvHandler(mSyncThread.getLooper());
	}

	/**
	 * Must run right before dealReport because it advances seq and step and samples the network,
	 * device and screen at send time.
	 */
	private void initHeaderParam() {
		//userParam
		mUserDev.mSeq = this.mSeq++;
		mStep++;
		mUserDev.mGuid = TencentVideo.getStaGuid();
		mUserDev.mUip = "";
		mUserDev.mDownloadkit = mDownloadKit;

		// Null map gives 0; a unicomtype of 0, 1 or 2 gives 10, 11 or 12, and any other or
		// unparseable value gives 0 (optInt returns -1, which hits default); with no unicomtype, a
		// non-empty telcom gives 20, and with neither key mFreeType keeps its previous value.
		if (TencentVideo.mFreeNetFlowRequestMap != null) {
			String unicomtype = TencentVideo.mFreeNetFlowRequestMap.get("unicomtype");
			if (unicomtype != null && !TextUtils.isEmpty(unicomtype)) {
				int unicomint = Utils.optInt(unicomtype, -1);
				int freetype = 0;
				switch (unicomint) {
				case 0:
					freetype = 10;
					break;
				case 1:
					freetype = 11;
					break;
				case 2:
					freetype = 12;
					break;
				default:
					break;
				}
				mUserDev.mFreeType = freetype;
			}else{
				String telcom=TencentVideo.mFreeNetFlowRequestMap.get("telcom");
				if (telcom != null && !TextUtils.isEmpty(telcom)) {
					mUserDev.mFreeType=20;
				}
			}
		} else {
			mUserDev.mFreeType = 0;
		}
		mUserDev.mNetwork = VcSystemInfo.getNetworkClass(mCtx);
		mUserDev.mDeviceName = android.os.Build.MODEL;
		// Height comes first: a height of 1920 and a width of 1080 give "1920*1080".
		mUserDev.mResolution = String.format("%d*%d", VcSystemInfo.getScreenHeight(mCtx), VcSystemInfo.getScreenWidth(mCtx));
		mUserDev.mOsVer = android.os.Build.VERSION.RELEASE;
		mUserDev.mAppVer = VcSystemInfo.getAppVersionName(mCtx);
		mUserDev.mPlayerVer = "V5.6.000.5880";
		mUserDev.mPlayType = mPlayType;
		mUserDev.mConfid = TencentVideo.getConfid();
		// A platform string that does not parse falls back to 0.
		mUserDev.mPlatform = Utils.optInt(PlayerStrategy.getPlatform(), 0);
		mUserDev.mVid = mVid;
		mUserDev.mType = mVideoType;
	}

	@Override
	public void inform(int id, Object obj) {
		if (mRelease) {
			return;
		}
		Message m = Message.obtain();
		m.what = id;
		m.obj = obj;
		mEvHandler.sendMessage(m);
	}

	@Override
	public void release() {
		mRelease = true;
		if (mSyncThread != null) {
			HandlerThreadPool.getInstance().recycle(mSyncThread, mEvHandler);
			mSyncThread = null;
		}
	}

	@Override
	public void onEvent(int funID, int arg1, int arg2, String msg, Object obj) {
		int event = -1;
		switch (funID) {
		case 0:
			event = GETVINFO;
			break;
		case 1:
			event = GETLIVEINFO_RES;
			break;
		case 5:
			event = OPEN_MEDIA;
			// The handler reads the requested definition from obj as a String, so msg stands in
			// when obj is null.
			if (obj == null) {
				obj = msg;
			}
			break;
		case 12:
			// Play type and vid are written here on the caller's thread and picked up by the next
			// header build.
			mPlayType=((TVK_PlayerVideoInfo)obj).getPlayType();
			mVid=((TVK_PlayerVideoInfo)obj).getVid();
			break;
		case 15:
			event = FLOW_ID;
			break;
		case 100:
			event = CREATE_PLAYER;
			break;
		case 101:
			event = CREATE_DONE;
			break;
		case 102:
			event = PREPARE_DONE;
			break;
		case 103:
			event = START_PLAY;
			break;
		case 107:
			event=STOP;
			break;
		case 200:
			// Expects an Integer stored under "downloadkit" in a HashMap.
			mDownloadKit = (Integer) ((HashMap) obj).get("downloadkit");
			break;
		case 201:
			event = GETVINFO_RES;
			break;
		case 301:
			event = AD_CGI;
			break;
		case 502:
			mHasPlayAd = true;
			break;
		case 503:
			event = AD_LOADING;
			break;
		case 800:
			event = SWITCH_DEFN;
			break;
		case 1000:
			event = RELEASE;
			break;
		case 2001:
			event = RESET;
			break;
		case 5300:
			// Decode mode 6 is stored but does not trigger a CHANGE_DECODE report.
			mDecMode = (Integer) obj;
			if (mDecMode != 6) {
				QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayerParamReportMgr:report15300");
				event = CHANGE_DECODE;
			}
			break;
		case 5301:
			event = SKIP_FRAMS;
			break;
		case 5302:
			// A subtype of 1 or 5 gives render mode 1 and any other gives 0; for example, arg1 3
			// gives 0, and arg1 itself becomes the sub decode mode.
			int subtype = arg1;
			if (subtype == 1 || subtype == 5) {
				mVideoRenderMode = 1;
			} else {
				mVideoRenderMode = 0;
			}
			mSubDecMode = arg1;
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayerParamReportMgr:report25302");
			event = CHANGE_DECODE;
			break;
		default:
			break;
		}
		if (event > 0) {
			inform(event, obj);
		}
	}

	/**
	 * Many fields return to -1 here rather than their initial 0. mSkipFramesCount, mPlayAdErrCode,
	 * mLogoType and the decode and render modes are not touched, so their values carry into the
	 * next report.
	 */
	private void reset() {
		mUserDev.mSeq = 0;
		mUserDev.mGuid ="";
		mUserDev.mUip = "";
		mUserDev.mDownloadkit = -1;
		mUserDev.mFreeType =-1;
		mUserDev.mNetwork =-1 ;
		mUserDev.mDeviceName ="";
		mUserDev.mResolution = "";
		mUserDev.mOsVer ="" ;
		mUserDev.mAppVer = "";
		mUserDev.mPlayerVer = "";
		mUserDev.mPlayType = -1;
		mUserDev.mConfid = -1;
		mUserDev.mPlatform = 0;
		mUserDev.mVid = "";
		mUserDev.mType = -1;
		mGetVinfoRespTimeMs = 0;
		mStartToFirstPicTimeMs = 0;
		mOnPreParedTimeMs = 0;
		mOpenFileIntervalMs = 0;
		mGetVinfoToCreatePlayerMs = 0;
		mCreatePlayerTimeMs = 0;
		mGetAdTimeMs = 0;
		mPreparedToStartMs = 0;
		mHasPlayAd = false;
		mGetAdErrCode = -1;
		mCurrentDefn = "";
		mPlayerType = -1;
		mUseSysReason = "";
		mEncType = -1;
		mAudioNotSyncCount = -1;
		mVideoNotSyncCount = -1;
		mDownloadKit = -1;
		mPlayerType = -1;
		mVid = "";
		mVideoType = -1;
		mOpenMediaTime = -1;
		mLastStateTime = -1;
		mStep = 0;
		mSeq = 0;
		mTotleTime = 0;
		mFlowID = "";
		mReqDefn="";
		mHevcToH264=false;
		mNoHevcRea=-1;
	}

	/**
	 * Builds one flat property set from the header, the timings, the codec fields and the flow id;
	 * it does nothing while the flow id is empty.
	 */
	private void dealReport() {
		if (!TextUtils.isEmpty(mFlowID)) {
			ReportProperties mProperty = new ReportProperties();
			mProperty.put("vid", mUserDev.mVid);
			mProperty.put("seq", mUserDev.mSeq);
			mProperty.put("guid", mUserDev.mGuid);
			mProperty.put("uip", mUserDev.mUip);
			mProperty.put("downloadkit", mUserDev.mDownloadkit);
			mProperty.put("confid", mUserDev.mConfid);
			mProperty.put("appver", mUserDev.mAppVer);
			mProperty.put("device", mUserDev.mDeviceName);
			mProperty.put("freetype", mUserDev.mFreeType);
			mProperty.put("platform", mUserDev.mPlatform);
			mProperty.put(PLAY_TYPE, mUserDev.mPlayType);
			mProperty.put("playerver", mUserDev.mPlayerVer);
			mProperty.put("osver", mUserDev.mOsVer);
			mProperty.put("resolution", mUserDev.mResolution);
			mProperty.put("network", mUserDev.mNetwork);
			mProperty.put("type", mUserDev.mType);

			mProperty.put(GET_VINFO_RES_TIME, mGetVinfoRespTimeMs);
			mProperty.put(START_TO_FIRST_RENDER, mStartToFirstPicTimeMs);
			mProperty.put(ONPREPARED_TIME, mOnPreParedTimeMs);
			mProperty.put(READ_HEAD_TIME, mOpenFileIntervalMs);
			mProperty.put(RES_TO_CREAT_PLAYER, mGetVinfoToCreatePlayerMs);
			mProperty.put(CREATE_PLAYER_TIME, mCreatePlayerTimeMs);
			mProperty.put(AD_CGI_TIME, mGetAdTimeMs);
			mProperty.put(PREPARED_TO_START, mPreparedToStartMs);

			// Booleans are sent as the strings "true" or "false".
			mProperty.put(HAS_PLAY_AD, String.valueOf(mHasPlayAd));

			mProperty.put(AD_ERR_CODE, mGetAdErrCode);
			mProperty.put(AD_PLAY_ERR_CODE, mPlayAdErrCode);
			mProperty.put(CUR_DEFN, mCurrentDefn);
			// HEVC levels and Dolby support are queried when the event is sent rather than stored.
			mProperty.put(SOFT_HEVC_LEVEL, VcSystemInfo.getPlayerHevcLevel());
			mProperty.put(HW_HEVC_LEVEL, HWUtils.getHevcHWDecLevel());
			mProperty.put("playertype", mPlayerType);
			mProperty.put(SYS_REASON, mUseSysReason);
			mProperty.put(ENC_TYPE, mEncType);
			mProperty.put(AUDIO_NO_SYNC, mAudioNotSyncCount);
			mProperty.put(VIDEO_NO_SYNC, mVideoNotSyncCount);
			mProperty.put(SKIP_FRAMES, mSkipFramesCount);
			mProperty.put(DEC_MODE, mDecMode);
			mProperty.put(SUB_DEC_MODE, mSubDecMode);
			mProperty.put(DEC_MODE_REA, mUseThisDecModeReason);
			mProperty.put(RENDER_MODE, mVideoRenderMode);
			mProperty.put(DOBLY, String.valueOf(HWUtils.isSupportDDPlus()));
			mProperty.put(USE_LOGO, mLogoType);

			mProperty.put(FLOWID, mFlowID);
			mProperty.put("step", mStep);
			mProperty.put(TOTLE, mTotleTime);
			mProperty.put(H264REA, mNoHevcRea);

			_sendEvent(mCtx, mProperty.getProperties());
		}
	}

	/**
	 * Logs the properties and then tracks them; any exception is caught and logged so it does not
	 * leave the handler thread.
	 */
	private void _sendEvent(Context ctx, Properties properties) {
		try {
			QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "PlayerParamReportMgr:report" + (properties == null ? "" : properties.toString()));
			StatService.trackCustomKVEvent(ctx, "boss_cmd_player_quality_feitian_player", properties, MtaOptions.getMtaSpecifInfo());
		} catch (Exception e) {
			QLogUtil.e(TAG, e);
		}

	}

	/**
	 * Header values for one report. mType starts at 0 here, while reset sets it to -1.
	 */
	private class UserDeviceParam {
		private int mSeq;
		private String mGuid;
		private String mUip;
		private int mDownloadkit;
		private int mFreeType;
		private int mNetwork;
		private String mDeviceName;
		private String mResolution;
		private String mOsVer;
		private String mAppVer;
		private String mPlayerVer;
		private int mPlayType;
		private int mConfid;
		private int mPlatform;
		private String mVid;
		private int mType;

		public UserDeviceParam() {

			mSeq = 0;
			mGuid = "";
			mUip = "";
			mDownloadkit = -1;
			mFreeType =-1;
			mNetwork =-1 ;
			mDeviceName ="";
			mResolution = "";
			mOsVer ="" ;
			mAppVer = "";
			mPlayerVer = "";
			mPlayType = -1;
			mConfid = -1;
			mPlatform = 0;
			mVid = "";
			mType = 0;
		}
	}

	/**
	 * Runs on the pooled thread; the timing cases each advance mLastStateTime so the next stage is
	 * measured from this one.
	 */
	private class EvHandler extends Handler {
		public EvHandler(Looper loop) {
			super(loop);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_DECODE:
				// Sends at once without calling reset, so counts keep adding up into later reports
				// and seq goes on increasing.
				if (!TextUtils.isEmpty(mFlowID)) {
					initHeaderParam();
					dealReport();
				}
				break;
			case OPEN_MEDIA:
				try {
				    // A failed cast is ignored and leaves the previous requested definition.
				    mReqDefn=(String)msg.obj;
				}
				catch (Exception e) {
				}
				// Both timestamps start at open, so the first stage gap and the total are both
				// measured from here.
				mOpenMediaTime = Long.valueOf(System.currentTimeMillis());
				mLastStateTime = Long.valueOf(System.currentTimeMillis());
				break;
			case FLOW_ID:
				mFlowID = (String) msg.obj;
				break;
			case PREPARE_DONE:
				if (msg.obj != null) {
					// The read-header time comes in as a String under "readheadertime" and is
					// parsed to a long.
					mOpenFileIntervalMs = Long.valueOf((String) ((HashMap) msg.obj).get("readheadertime"));
				}
				mOnPreParedTimeMs = Long.valueOf(System.currentTimeMillis()) - mLastStateTime;
				mLastStateTime = Long.valueOf(System.currentTimeMillis());
				// The total runs from OPEN_MEDIA or the latest SWITCH_DEFN to prepare. If
				// OPEN_MEDIA never arrived, mOpenMediaTime is still -1 and the result is
				// currentTimeMillis()+1, not a duration.
				mTotleTime =  Long.valueOf(System.currentTimeMillis()) - mOpenMediaTime;
				break;
			case CREATE_DONE:
				mCreatePlayerTimeMs = Long.valueOf(System.currentTimeMillis()) - mLastStateTime;
				mLastStateTime = Long.valueOf(System.currentTimeMillis());
				// Player type 0 also records the strategy's reason for choosing that player.
				mPlayerType = (Integer) ((HashMap) msg.obj).get("playertype");
				if (mPlayerType == 0) {
					mUseSysReason = PlayerStrategy.getPlayerListReason;
				}
				break;
			case CREATE_PLAYER:
				mGetVinfoToCreatePlayerMs = Long.valueOf(System.currentTimeMillis()) - mLastStateTime;
				mLastStateTime = Long.valueOf(System.currentTimeMillis());
				break;
			case START_PLAY:
				mPreparedToStartMs = Long.valueOf(System.currentTimeMillis()) - mLastStateTime;
				mLastStateTime = Long.valueOf(System.currentTimeMillis());
				break;
			case GETVINFO_RES:
				// Video-info and live-info responses write the same duration field.
				mGetVinfoRespTimeMs = Long.valueOf(System.currentTimeMillis()) - mLastStateTime;
				mLastStateTime = Long.valueOf(System.currentTimeMillis());
				break;
			case GETLIVEINFO_RES:
				mGetVinfoRespTimeMs = Long.valueOf(System.currentTimeMillis()) - mLastStateTime;
				mLastStateTime = Long.valueOf(System.currentTimeMillis());
				break;
			case GETVINFO:
				VideoInfo vInfo = null;
				try {
					vInfo = (VideoInfo) msg.obj;
				} catch (Exception e) {
					vInfo = null;
				}
				if (vInfo != null) {
					// An action URL takes precedence (2), then a non-empty logo list (1),
					// otherwise 0.
					if (!TextUtils.isEmpty(vInfo.getActionUrl())) {
						mLogoType = 2;
					} else if (vInfo.getmLogoList() != null && vInfo.getmLogoList().size() > 0) {
						mLogoType = 1;
					} else {
						mLogoType = 0;
					}
					if (vInfo.getCurDefinition() != null) {
						mCurrentDefn = vInfo.getCurDefinition().getmDefn();
					}
					// Example: a non-HEVC stream with no forced switch whose requested definition
					// has an HEVC level of 1 gets encode type 1 and reason 2.
					if(vInfo.isHevc()){
						mEncType=2;
						mNoHevcRea=0;
					}else{
						mEncType=1;
						if(mHevcToH264){
							mNoHevcRea=3;//切换为h264的
						}else{
							if (VcSystemInfo.getDefnHevcLevel(mReqDefn,0) > 0)
							{
								mNoHevcRea=2;//硬件不支持
							}else{
								mNoHevcRea=1;//不是HEVC格式
							}
						}
					}
					mVideoType = vInfo.getDownloadType();
				}
				break;
			case AD_CGI:
				// Measured from open rather than from the last stage, and mLastStateTime is not
				// advanced. A missing code gives 0, and a failed cast keeps the old value.
				mGetAdTimeMs = Long.valueOf(System.currentTimeMillis()) - mOpenMediaTime;

				try {
					mGetAdErrCode = Utils.optInt((String) ((HashMap) msg.obj).get("code"), 0);
				} catch (Exception e) {
				}
				break;
			case AD_LOADING:
				try {
					// The ad play code must be a Float; anything else leaves the previous value.
					mPlayAdErrCode = ((Float) ((HashMap) msg.obj).get("code")).intValue();
				}
				catch (Exception e) {
				}
				break;
			case SKIP_FRAMS:
				mSkipFramesCount++;
				break;
			case RESET:
				// The first RESET after a switch STOP is skipped, and clearing the flag afterward
				// means the next RESET reports as usual.
				if (!mIsSwitchDefn) {
					initHeaderParam();
					dealReport();
					reset();
				}
				mIsSwitchDefn = false;
				break;
			case RELEASE:
				// Releases from the handler thread itself, so later inform calls are dropped.
				release();
				break;
			case STOP:
				if (msg.obj != null) {
					// Only the exact string "true" marks a definition switch; a null obj or any
					// other value clears the flag.
					String tmp = (String) ((HashMap) msg.obj).get("switchDefn");
					if (!TextUtils.isEmpty(tmp) && tmp.equals("true")) {
						mIsSwitchDefn = true;
					} else {
						mIsSwitchDefn = false;
					}
				} else {
					mIsSwitchDefn = false;
				}
				break;
			case SWITCH_DEFN:
				// Restarts the total-time base but not mLastStateTime. mHevcToH264 is only ever
				// set to true here and is cleared only by reset.
				mOpenMediaTime = Long.valueOf(System.currentTimeMillis());
				try {
					if(msg.obj != null ){
						String forceh264=(String)((HashMap) msg.obj).get("isforceh264");
						if("true".equals(forceh264)){
							mHevcToH264=true;
						}
					}
				} catch (Exception e) {
				}
				break;
			default:
                break;
		}
	}
}
}
