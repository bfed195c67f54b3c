/*
 * Collects playback quality measurements for one player and reports each step as a key/value event
 * through the stats service. Callers hand raw event codes to onEvent, which stamps times into the
 * payload and posts an internal message with inform. EvHandler then runs every message in posting
 * order on a private HandlerThread, where _handleMessage updates per-step holder objects and the
 * report methods build a common header (msgHeaderLoading) plus a JSON data block for sendEvent.
 * sendEvent either sends at once or, when saving, collects reports in mSaveMsg so saveMessage can
 * write them to disk under the playback's flow id; the first instance created in the process
 * resends all saved batches through handleLastMsg. A new flow id resets per-playback state, and
 * every event but INIT_VERSION is ignored until INIT_VERSION has marked the video online with play
 * type 2.
 */
package com.tencent.qqlive.mediaplayer.qualityreport;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.logic.PlayerStrategy;
import com.tencent.qqlive.mediaplayer.plugin.PluginBase;
import com.tencent.qqlive.mediaplayer.qualityreportapi.IReportBase;
import com.tencent.qqlive.mediaplayer.report.MtaOptions;
import com.tencent.qqlive.mediaplayer.report.ReportProperties;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;
import com.tencent.qqlive.mediaplayer.utils.Utils;
import com.tencent.qqlive.mediaplayer.utils.VcSystemInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.wrapper.SDKMgrWrapper;
import com.tencent.qqlive.ona.protocol.jce.TVK_FormatNode;
import com.tencent.qqlive.ona.protocol.jce.TVK_GetInfoResponse;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Most state below is read and written only from _handleMessage on the sync thread; the exceptions
 * are mSignalStrength, written by the telephony callback, and mRelease, written by release() and
 * read by inform() on the caller's thread.
 */
public class ReportMgr implements
        PluginBase,
        IReportBase
{
    private static final String EVENT_ID_TEST = "boss_cmd_player_quality_feitian_test";
    /**
     * The id actually used for sends is EVENT_ID on TV builds and EVENT_ID_SDK otherwise; both
     * sendEvent and EvHandler pick between them the same way.
     */
    private static final String EVENT_ID = "boss_cmd_player_quality_feitian";
    private static final String EVENT_ID_SDK = "boss_cmd_player_quality_feitian_sdk";
    public static final String TAG = "MediaPlayerMgr";
    public static final String FILE_NAME = "ReportMgr.java";
    /**
     * Handler-only message ids for the one-time resend of saved reports and for the thread-exit
     * handshake; placed near Integer.MAX_VALUE so they stay clear of the EventMsg ids, which all
     * lie between 4097 and 14197.
     */
    private static final int FIRST_ENTER = Integer.MAX_VALUE - 3;
    private static final int EXIT_THR = Integer.MAX_VALUE - 2;
    /**
     * mAppState is a two-value flag built from these: false means the app is in the foreground,
     * true that an activity pause has been seen.
     */
    private final boolean FRONTGROUND = false;
    private final boolean BACKROUND = true;
    /**
     * Process-wide one-element flag guarded by its own monitor; the first ReportMgr constructed
     * sets it and is the only instance that posts FIRST_ENTER, so saved reports are resent once
     * per process rather than once per player.
     */
    private static boolean [] classLock = {false};
    private boolean mAppState = FRONTGROUND;
    /**
     * Start/end flags for mSwitchStatus, mSwitchLoadingStatus and mVideoFirstStatus: false means
     * no measurement is open, true that a start was recorded and its report is still pending.
     */
    public static final boolean SWITCHDEF_STATUS_START = false;
    public static final boolean SWITCHDEF_STATUS_END = true;
    public static final boolean SWITCHDEFLOADING_STATUS_START = false;
    public static final boolean SWITCHDEFLOADING_STATUS_END = true;
    public static final boolean VIDEOFIRST_STATUS_START = false;
    public static final boolean VIDEOFIRST_STATUS_END = true;

    /**
     * Player state used only by the play-time accounting in playStart, playInterrupt and playFin;
     * while PRAPARING or PREPARED no play time is added to the total.
     */
    enum PLAYER_STATUS
    {
        PRAPARING,
        PREPARED,
        PLAYING,
        PAUSE,
        BUFFERING,
        STOP
    };

    /**
     * Codes written to the header's network field by updateNetworkType.
     */
    public static final int  NETWORK_TYPE_UNKNOW = 0;
    public static final int  NETWORK_TYPE_WIFI   = 1;
    public static final int  NETWORK_TYPE_2G     = 2;
    public static final int  NETWORK_TYPE_3G     = 3;
    public static final int  NETWORK_TYPE_4G     = 4;
    public static final int  NETWORK_TYPE_LINE     = 10;

    private Context mCtx = null;
    /**
     * Header data shared by every report; fields persist from event to event and are cleared in
     * groups by the *Reset methods, mostly at a new flow id.
     */
    private UserDeviceParam mUserDev = new UserDeviceParam();
    private VideoParam mVideoParam = new VideoParam();
    private ExParam mExParam = new ExParam();

    /**
     * One holder per reported step; each report method fills its holder from the message map,
     * sends, and then resets it so the next measurement starts clean.
     */
    private EnterDetailPageParam mEnterDetailPageParam = new EnterDetailPageParam();
    private PlayerCreateParam mPlayerCreateParam = new PlayerCreateParam();
    private AdCgiParam mAdCgiParam = new AdCgiParam();
    private GetvinfoParam mGetvinfoParam = new GetvinfoParam();
    private GetvkeyParam mGetvkeyParam = new GetvkeyParam();

    /**
     * mAdLoadingParamRecord holds timing for ads in arrival order, while mAdLoadingInfo holds ad
     * details (vid, format, duration) keyed by the Index supplied with EVENT_ADLOADING_INFO;
     * adLoadingReport joins the two.
     */
    private AdLoadingParamRecord mAdLoadingParamRecord = new AdLoadingParamRecord();
    private HashMap<Integer, AdLoadingParam> mAdLoadingInfo = new HashMap<Integer, AdLoadingParam>();

    /**
     * True from an accepted EVENT_VIDEOFIRST_STIME until the first-load report is sent live; a
     * second start while true is ignored.
     */
    private boolean mVideoFirstStatus = VIDEOFIRST_STATUS_START;
    private VideoFirstLoadingParam mVideoFirstLoadingParam = new VideoFirstLoadingParam();

    private SecodeBufferingTotalParam mSecodeBufferingTotalParam = new SecodeBufferingTotalParam();
    private SeekRecordParam mSeekRecordParam = new SeekRecordParam();
    /**
     * Same open/closed pattern for definition-switch loading and for the definition switch itself;
     * a new start while open first flushes the open one in _handleMessage.
     */
    private boolean mSwitchLoadingStatus = SWITCHDEFLOADING_STATUS_START;
    private SwitchDefLoadingParam mSwitchDefLoadingParam = new SwitchDefLoadingParam();
    private boolean mSwitchStatus = SWITCHDEF_STATUS_START;
    private SwitchDefParam mSwitchDefParam = new SwitchDefParam();
    private PlayFinParam mPlayFinParam = new PlayFinParam();
    private EnterBackground mEnterBackground = new EnterBackground();
    private ReturnForeground mReturnForeground = new ReturnForeground();
    private PrivateData mPrivData = new PrivateData();
    /**
     * Play type copied from the video info at INIT_VERSION; _handleMessage drops every message
     * except INIT_VERSION and UPDATE_FLOWID unless this is 2 and the video is online.
     */
    private int playType = 0;

    /**
     * CDN list from the latest getvinfo response and the index in it of the CDN now in use, -1
     * when no entry matched; the index is reset whenever the list is rebuilt, so a non-negative
     * value is always in range.
     */
    private cdnInfo[] mCdnInfo = null;
    private int mUrlIndex = -1;
    private String mCurrentCdnUrl = null;
    /**
     * Header sequence number captured just before a batch is saved to disk; restored on return to
     * the foreground so the live reports reuse the numbers of the batch that is then deleted.
     */
    private int mSeq = 0;
    /**
     * Reports built with save=true, waiting for saveMessage to write them under the flow id; null
     * when nothing is pending.
     */
    private   ArrayList<Properties> mSaveMsg = null ;
    /**
     * Set once EVENT_SAVEMSG has written a batch so repeated save requests are ignored until the
     * app returns to the foreground.
     */
    private boolean mSaveFin = false;
    private HandlerThread mSyncThread = null;
    private EvHandler mEvHandler = null;
    /**
     * Monitor and flag for the exit handshake used by release() below API level 18; the handler
     * sets the flag when it processes EXIT_THR.
     */
    private boolean[] mExitThread = {false};
    /**
     * Once set by release(), inform() posts nothing more to the sync thread.
     */
    private boolean mRelease = false;
    /**
     * mStartTime is the elapsedRealtime stamp of the current playing stretch, 0 when not timing;
     * mPlayTimeTotal sums closed stretches in ms.
     */
    private long mStartTime = 0; //unit:ms
    private long mPlayTimeTotal = 0;
    private PLAYER_STATUS mPlayStatue = PLAYER_STATUS.PRAPARING;
    /**
     * Latest play scene and user action, copied into each new buffering record; mLastEvent becomes
     * 1 after a seek start, 2 after an activity pause or resume, or the action type accepted by
     * handleUserAction.
     */
    private int mLastScene = 0;
    private int mLastEvent = 0;

    /**
     * Latest signal strength in dBm from the telephony listener, reported in the header on non-TV
     * builds; stays 0 until the first update.
     */
    private int mSignalStrength = 0;
    private TelephonyManager mTelMgr  = null;
    /**
     * Derives a dBm value on each signal update: LTE reads token 9 of SignalStrength.toString(),
     * HSDPA/HSPA/HSUPA/UMTS take the CDMA or EVDO reading depending on the operator code, and any
     * other type converts GSM ASU with 2*asu - 113, e.g. asu 20 gives -73.
     */
    private PhoneStateListener mylistener = new PhoneStateListener()
    {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            super.onSignalStrengthsChanged(signalStrength);
            try
            {
                // Tokens of the string form; index 9 is read only when there are more than nine
                // tokens, otherwise dbm stays 0.
                String []params = signalStrength.toString().split(" ");
                int networkType = mTelMgr.getNetworkType();
                int dbm = 0;
                if(networkType == TelephonyManager.NETWORK_TYPE_LTE && params.length > 9)
                {
                    dbm = Utils.optInt(params[9],0);
                }
                else if(networkType == TelephonyManager.NETWORK_TYPE_HSDPA
                        || networkType == TelephonyManager.NETWORK_TYPE_HSPA
                        || networkType == TelephonyManager.NETWORK_TYPE_HSUPA
                        || networkType == TelephonyManager.NETWORK_TYPE_UMTS)
                {
                    // A missing telephony service ends the callback early and keeps the previous
                    // reading.
                    TelephonyManager telephonyManager = (TelephonyManager)mCtx.getSystemService(Context.TELEPHONY_SERVICE);
                    if(telephonyManager == null)
                    {
                        return ;
                    }

                    String operator = telephonyManager.getNetworkOperator();
                    // Operator codes starting with any of the three listed prefixes leave dbm at
                    // 0; of the rest, only the two exact codes below select a reading, and any
                    // other code also leaves 0.
                    if(operator != null && !operator.startsWith("46000") && !operator.startsWith("46002")
                            && !operator.startsWith("46007"))
                    {
                        if(operator.equals("46001"))
                        {
                            dbm = signalStrength.getCdmaDbm();
                        }
                        else if(operator.equals("46003"))
                        {
                            dbm = signalStrength.getEvdoDbm();
                        }
                    }
                }
                else
                {
                    // ASU-to-dBm conversion, e.g. asu 10 gives 2*10 - 113 = -93.
                    int asu = signalStrength.getGsmSignalStrength();
                    dbm = (2 * asu - 113);
                }
                // Reached only when nothing above threw; any exception is swallowed and leaves the
                // previous value in place.
                mSignalStrength = dbm;
            }catch(Throwable ex)
            {
            }
        }
    };

    /**
     * Creates the disk cache, starts the sync thread whose looper runs EvHandler, registers for
     * signal updates on non-TV builds, and on the first instance in the process queues
     * FIRST_ENTER, which becomes the first message this handler processes.
     */
    public ReportMgr(Context ctx)
    {
        mCtx = ctx;
        DiskReadWrite.createCache(mCtx) ;
        mSyncThread = new HandlerThread("TVK_reportsyncThread");
        mSyncThread.start();
        // Binding the handler to the sync thread's looper makes every handleMessage call run
        // there, one at a time and in posting order.
        mEvHandler = new EvHandler(mSyncThread.getLooper());

        // TV builds skip signal registration, so mTelMgr stays null there and getPhoneInfo would
        // return an empty string.
        if(!PlayerStrategy.IS_TV)
        {
            signalStrengthRegister(mCtx);
        }

        // The check and set happen under the class-wide lock, so two players built at once cannot
        // both post FIRST_ENTER.
        synchronized (classLock)
        {
            if (classLock[0] == false)
            {
                classLock[0] = true;
                inform(FIRST_ENTER, null);
            }
        }
    }

    private void findCurrentCdnInfo(String url)
    {
        mCurrentCdnUrl = url;
        // Reset first so a failed match never keeps the index of an earlier URL.
        mUrlIndex = -1;
        if((mCdnInfo == null) || (mCdnInfo.length <= 0) || TextUtils.isEmpty(url))
        {
            return;
        }

        String regulation = "://([^\\/]+)";
        int i = 0;
        try
        {
            Pattern p_url = Pattern.compile(regulation);
            // The url's own host is found once; entries are compared against group(1) of this
            // matcher.
            Matcher m_url = p_url.matcher(url);
            if(!m_url.find())
            {
                return ;
            }

            // Entries with an empty URL or no host are skipped rather than ending the search.
            for(; i < mCdnInfo.length; i++)
            {
                if(!TextUtils.isEmpty(mCdnInfo[i].mUrl))
                {
                    Pattern curPatter = Pattern.compile(regulation);
                    Matcher curMatch = curPatter.matcher(mCdnInfo[i].mUrl);
                    if(curMatch.find())
                    {
                        String s1 = curMatch.group(1);
                        String s2 = m_url.group(1);
                        if(curMatch.group(1).equalsIgnoreCase(m_url.group(1)))
                        {
                            break;
                        }
                    }
                }
            }
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
            return;
        }

        // The loop finishes with i equal to the length only when nothing matched; a break leaves i
        // at the matching entry.
        if(i == mCdnInfo.length)
        {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "find not current cdn from getvinfo reponse, current cdn:" + url);
        }
        else
        {
            mUrlIndex = i;
        }
    }

    /**
     * Copies reason, ptime and optime from the map into mEnterBackground, refreshes download-kit
     * header fields from the same map, and sends an EVENT_AGR_EXITFOREGROUND report immediately,
     * then clears the holder; values must be Integer and Long to match the casts.
     */
    private void exitBackgroundReport(Context ctx, HashMap<String, Object> bg)
    {
        if(bg != null)
        {
            for (Map.Entry<String, Object> iter : bg.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }
                else if (iter.getKey().equalsIgnoreCase("reason"))
                {
                    mEnterBackground.mReason = (Integer)iter.getValue();
                }
                else if (iter.getKey().equalsIgnoreCase("ptime"))
                {
                    mEnterBackground.mPtime = (Long)iter.getValue();
                }
                else if (iter.getKey().equalsIgnoreCase("optime"))
                {
                    mEnterBackground.mOptime = (Long)iter.getValue();
                }
            }

            // Download-kit values in the same map must be applied before the header is built,
            // since sendEvent clears them right after.
            getDownloadKitInfo(bg);
            ReportProperties params = new ReportProperties();
            msgHeaderLoading(params, EventStep.EVENT_AGR_EXITFOREGROUND);
            JSONObject resultJson = new JSONObject();
            try
            {
                // Times go into this JSON as strings, unlike most other steps, which put raw
                // numbers.
                resultJson.put("reason", String.valueOf(mEnterBackground.mReason));
                resultJson.put("ptime",  String.valueOf(mEnterBackground.mPtime));
                resultJson.put("optime", String.valueOf(mEnterBackground.mOptime));
            }catch(Exception ex)
            {
                QLogUtil.e(TAG,ex);
            }

            // Always a live send; background transitions are never written to the disk batch.
            sendEvent(params, ctx, resultJson, false);
            enterBackgroundReset();
        }
    }

    /**
     * Mirror of exitBackgroundReport for the return to the foreground, filling mReturnForeground
     * and sending EVENT_AGR_ENTERFOREGROUND immediately.
     */
    private void enterForegoundReport(Context ctx, HashMap<String, Object> fg)
    {
        if(fg != null)
        {
            for (Map.Entry<String, Object> iter : fg.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }
                else if (iter.getKey().equalsIgnoreCase("reason"))
                {
                    mReturnForeground.mReason = (Integer)iter.getValue();
                }
                else if (iter.getKey().equalsIgnoreCase("ptime"))
                {
                    mReturnForeground.mPtime = (Long)iter.getValue();
                }
                else if (iter.getKey().equalsIgnoreCase("optime"))
                {
                    mReturnForeground.mOptime = (Long)iter.getValue();
                }
            }

            getDownloadKitInfo(fg);
            ReportProperties params = new ReportProperties();
            msgHeaderLoading(params, EventStep.EVENT_AGR_ENTERFOREGROUND);
            JSONObject resultJson = new JSONObject();
            try
            {
                resultJson.put("reason", String.valueOf(mReturnForeground.mReason));
                resultJson.put("ptime",  String.valueOf(mReturnForeground.mPtime));
                resultJson.put("optime", String.valueOf(mReturnForeground.mOptime));
            }catch(Exception ex)
            {
                QLogUtil.e(TAG,ex);
            }
            sendEvent(params, ctx, resultJson, false);
            returnForegroundReset();
        }
    }

    /**
     * Runs on the sync thread for every message except FIRST_ENTER and EXIT_THR. UPDATE_FLOWID
     * starts a new playback record by resetting all state and storing the new flow id. Every other
     * message is dropped unless it is INIT_VERSION or the video is online with play type 2, so
     * INIT_VERSION must arrive before the rest of a playback's events; the switch then routes each
     * id to the method that owns its state.
     */
    private void _handleMessage(Message msg)
    {
        if (EventMsg.UPDATE_FLOWID == msg.what)
        {
            // A null flow id leaves the current record untouched.
            if (msg.obj != null)
            {
                // Reset runs before the id is stored, because the reset clears the previous
                // playback's fields.
                allPramsReset();
                mVideoParam.mFlowID = (String)msg.obj;
            }
        }
        else
        {
            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ReportMgr, handleMsg In id=" + msg.what);
            // INIT_VERSION is let through unconditionally because it is the message that sets
            // mOnline and playType.
            if((msg.what != EventMsg.INIT_VERSION)
                    && ((mUserDev.mOnline == 0) || (2 != playType)))
            {
                return ;
            }

            QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ReportMgr, handleMsg Out id=" + msg.what);
            switch (msg.what)
            {
                // Parses the getvinfo response into video and CDN fields, then fills version
                // fields that are still empty.
                case EventMsg.SAVE_MSG:
                    updateGetvinfoRep(msg.obj);
                    updateVersionInfo();
                    break;
                // The payload must be a TVK_UserInfo; login and vip fields are taken from it.
                case EventMsg.INIT_USERDEV:
                    updateUserInfo((TVK_UserInfo) msg.obj);
                    break;
                case EventMsg.INIT_DEVICE:
                    updateDevInfo();
                    break;
                // Device, version and video info are all initialised here, including the online
                // flag and play type checked above.
                case EventMsg.INIT_VERSION:
                    updateDevInfo();
                    updateVersionInfo();
                    updateVideoInfo((TVK_PlayerVideoInfo) msg.obj);
                    break;
                case EventMsg.UPDATE_DOWNLOAD_INFO:
                    updateDownloadKitInfo((HashMap<String, Object>) msg.obj);
                    break;
                // Sent straight away; this step has only a start time.
                case EventMsg.EVENT_ENTERDETAIL_STIME:
                    enterDetailParamReport(mCtx, (Long)msg.obj);
                    break;
                // Start time stamped by onEvent; kept until the matching end message.
                case EventMsg.EVENT_PLAYERCREATE_STIME:
                    mPlayerCreateParam.mStime = (Long)msg.obj;
                    break;
                // Player type and create error code are stored first so the report's header and
                // code field reflect them.
                case EventMsg.EVENT_PLAYERCREATE_ETIME:
                    updatePlayerInfo((HashMap<String, Object>)msg.obj);
                    playerCreateReport(mCtx, (HashMap<String, Object>)msg.obj);
                    break;
                // Start time stamped by onEvent; adCgiReport pairs it with the end time from the
                // result map.
                case EventMsg.EVENT_ADCGI_STIME:
                    mAdCgiParam.mStime = (Long)msg.obj;
                    break;
                case EventMsg.EVENT_ADCGI_ETIME:
                    adCgiReport(mCtx, (HashMap<String, Object>)msg.obj);
                    break;
                // Records download-kit type and the request start; the report goes out at
                // EVENT_GETVINFO_ETIME.
                case EventMsg.EVENT_GETVINFO_STIME:
                    getvinfoStart((HashMap<String, Object>)msg.obj);
                    break;
                case EventMsg.EVENT_GETVINFO_ETIME:
                    getvinfoReport(mCtx, (HashMap<String, Object>)msg.obj);
                    break;
                // The start is stamped here on the sync thread rather than by the caller, unlike
                // most steps.
                case EventMsg.EVENT_GETVKEY_STIME:
                    mGetvkeyParam.mStime = System.currentTimeMillis();
                    break;
                // The end time is taken at report time inside getvkeyReport.
                case EventMsg.EVENT_GETVKEY_ETIME:
                    getvkeyReport(mCtx);
                    break;
                // Ad details can arrive for several ads; each is stored under its own index.
                case EventMsg.EVENT_ADLOADING_INFO:
                    adLoadingUpdateInfo(mCtx, (HashMap<String, Object>)msg.obj);
                    break;
                // A new ad load wipes previous ad timing and ad details before opening a new
                // record, so details meant for this ad must arrive after this message.
                case EventMsg.EVENT_ADVIEW_STARTLOADING:
                    _adLoadingReset();
                    adLoadingStart((Long)msg.obj);
                    break;
                // Fails silently unless a load was opened and the end is not earlier than its
                // start.
                case EventMsg.EVENT_ADVIEW_LOADINGSUCCESS:
                    adLoadingEnd((Long)msg.obj);
                    break;
                // Fails silently unless the load ended and the play start is not earlier.
                case EventMsg.EVENT_ADVIEW_STARTPLAY:
                    adPlayStart((Long)msg.obj);
                    break;
                // Reports the ad records and resets them, so the finish sequence sees
                // AD_LOADING_START and does not send them again.
                case EventMsg.EVENT_ADVIEW_ENDPLAY:
                    adLoadingReport(mCtx, (HashMap<String, Object>)msg.obj, false);
                    _adLoadingReset();
                    break;
                // Only the first start of a playback is kept; see videoLoadingStart.
                case EventMsg.EVENT_VIDEOFIRST_STIME:
                    videoLoadingStart((HashMap<String, Object>)msg.obj);
                    break;
                // The same map serves as the loading fields and as the download-kit fields;
                // marking PREPARED lets the next start or resume begin play timing.
                case EventMsg.EVENT_VIDEOFIRST_ETIME:
                    videoLoadingReport(mCtx, (HashMap<String, Object>)msg.obj, (HashMap<String, Object>)msg.obj, false);
                    mPlayStatue = PLAYER_STATUS.PREPARED;
                    break;
                // An open switch-loading is first closed with the current time and reported, so at
                // most one switch-loading is open at a time.
                case EventMsg.EVENT_SWITCHDEFLOADING_STIME:
                    if(mSwitchLoadingStatus)
                    {
                        HashMap<String, Object> bg = new HashMap<String, Object>();
                        bg.put("etime", System.currentTimeMillis());
                        switchDefLoadingReport(mCtx, bg, false);
                    }

                    switchDefLoadingStart((HashMap<String, Object>)msg.obj);
                    break;
                // Ignored when no switch-loading is open.
                case EventMsg.EVENT_SWITCHDEFLOADING_ETIME:
                    switchDefLoadingReport(mCtx, (HashMap<String, Object>)msg.obj, false);
                    break;
                // Matches the URL now in use against the CDN list from SAVE_MSG; must follow
                // SAVE_MSG for a match to be possible.
                case EventMsg.EVENT_FINDCDNURL:
                    findCurrentCdnInfo((String)msg.obj);
                    break;
                // Pause closes the current play-time stretch; start and resume below open a new
                // one.
                case EventMsg.EVENT_VIEW_ONPAUSE:
                    mPlayStatue = PLAYER_STATUS.PAUSE;
                    playInterrupt();
                    break;
                // Start and resume are handled the same way.
                case EventMsg.EVENT_VIEW_ONSTART:
                    mPlayStatue = PLAYER_STATUS.PLAYING;
                    playStart();
                    break;
                case EventMsg.EVENT_VIEW_ONRESUME:
                    mPlayStatue = PLAYER_STATUS.PLAYING;
                    playStart();
                    break;
                // Play timing pauses only when a buffering was actually opened; a start while
                // already buffering, a null map, or near-end buffering on TV return -1 and leave
                // the state as it is.
                case EventMsg.EVENT_SECODEBUFFERING_START:
                    int ret = bufferingRecordStart((HashMap<String, Object>)msg.obj);
                    if(ret >= 0)
                    {
                        mPlayStatue = PLAYER_STATUS.BUFFERING;
                        playInterrupt();
                    }
                    break;
                // Play timing resumes before the buffering record is closed, whether or not a
                // buffering was open.
                case EventMsg.EVENT_SECODEBUFFERING_STOP:
                    mPlayStatue = PLAYER_STATUS.PLAYING;
                    playStart();
                    bufferingRecordEnd((HashMap<String, Object>)msg.obj);
                    break;
                // Sends the buffering summary on request; see bufferingRecordReport for when it is
                // skipped.
                case EventMsg.EVENT_SECODEBUFFERING_TOTAL:
                    bufferingRecordReport(mCtx, (HashMap<String, Object>)msg.obj, false);
                    break;
                // Marks the last user action as a seek (1) for later buffering records.
                case EventMsg.EVENT_SEEKRECORD_START:
                    mLastEvent = 1; //设置用户动作为拖动
                    seekRecordStart((HashMap<String, Object>)msg.obj);
                    break;
                // Closes the open seek using the letime stamped by onEvent.
                case EventMsg.EVENT_SEEKRECORD_STOP:
                    seekRecordEnd((HashMap<String, Object>)msg.obj);
                    break;
                case EventMsg.EVENT_SEEKRECORD_TOTAL:
                    seekRecordReport(mCtx, (HashMap<String, Object>)msg.obj, false);
                    break;
                // Buffering caused by a seek is stamped onto the latest seek record only while
                // that seek is open.
                case EventMsg.EVENT_SEEK_STARTBUFFERING:
                    seekStartBuffing((Long)msg.obj);
                    break;
                case EventMsg.EVENT_SEEK_ENDOFBUFFERING:
                    seekEndofBuffing((Long)msg.obj);
                    break;
                // An already open switch is reported first with an empty map, so it goes out with
                // the end time and code it already holds before the new switch starts.
                case EventMsg.EVENT_SWITCHDEF_START:
                    if(mSwitchStatus)
                    {
                        HashMap<String, Object> bg = new HashMap<String, Object>();
                        switchDefReport(mCtx, bg, false);
                    }
                    switchDefStart((HashMap<String, Object>)msg.obj);
                    break;
                // Ending a switch tries to close and then reports the seek and buffering records
                // before the switch report; the end calls get an empty map, so they carry no end
                // time or code of their own.
                case EventMsg.EVENT_SWITCHDEF_STOP:
                {
                    HashMap<String, Object> bg = new HashMap<String, Object>();
                    seekRecordEnd(bg);
                    seekRecordReport(mCtx, (HashMap<String, Object>)msg.obj, false);
                    bufferingRecordEnd(bg);
                    bufferingRecordReport(mCtx, (HashMap<String, Object>)msg.obj, false);
                    switchDefReport(mCtx, (HashMap<String, Object>)msg.obj, false);
                }
                break;
                // The on-disk copy of this flow's saved reports is deleted before the live reports
                // are sent, so the playback is not resent on the next start.
                case EventMsg.EVENT_PLAYVIDEO_FIN:
                    delMessage(mVideoParam.mFlowID);
                    playVideoFinish((HashMap<String, Object>)msg.obj, false);
                    break;
                // Only the first pause while in the foreground reports and stops play timing;
                // repeated pauses only keep the background state.
                case EventMsg.EVENT_VIEW_ACTIVITY_ONPAUSE:
                    if(mAppState == FRONTGROUND)
                    {
                        exitBackgroundReport(mCtx, (HashMap<String, Object>)msg.obj);
                        playInterrupt();
                    }
                    // Any activity pause or resume counts as user action 2 for later buffering
                    // records.
                    mAppState = BACKROUND;
                    mLastEvent = 2;
                    break;
                // Returning from background deletes the batch saved while away and restores the
                // sequence number captured before it, so live reports take over the numbers the
                // deleted batch used.
                case EventMsg.EVENT_VIEW_ACTIVITY_ONRESUME:
                    if(mAppState == BACKROUND)
                    {
                        delMessage(mVideoParam.mFlowID);
                        mUserDev.mSeq = mSeq;
                        enterForegoundReport(mCtx, (HashMap<String, Object>)msg.obj);
                        playStart();
                    }
                    // Allows the next EVENT_SAVEMSG to write a fresh batch.
                    mSaveFin = false;
                    mAppState = FRONTGROUND;
                    mLastEvent = 2;
                    break;
                // Builds the full finish set with save=true and writes it to disk once per
                // background stay; mSeq keeps the sequence number from before the batch so a later
                // return can rewind it.
                case EventMsg.EVENT_SAVEMSG:
                    if(mSaveFin == false)
                    {
                        mSeq = mUserDev.mSeq;
                        saveMessage((HashMap<String, Object>)msg.obj, mVideoParam.mFlowID);
                        mSaveFin = true;
                    }
                    break;
                // Object ids 1 and 5 append decode mode 2 to the dot-separated mDecMode list, e.g.
                // "" becomes "2" and "1" becomes "1.2"; other ids change nothing.
                case EventMsg.EVENT_SET_OMG_ID:
                    if((Integer)msg.obj == 1 || (Integer)msg.obj == 5)
                    {
                        if(!TextUtils.isEmpty(mPrivData.mDecMode))
                        {
                            mPrivData.mDecMode += ".";
                        }

                        mPrivData.mDecMode += 2;
                    }
                    break;
                // Appends the given Integer codec mode to the same list, e.g. "2" with mode 1
                // becomes "2.1".
                case EventMsg.EVENT_SET_MEDIA_CODEC_MODE:
                    if(!TextUtils.isEmpty(mPrivData.mDecMode))
                    {
                        mPrivData.mDecMode += ".";
                    }

                    mPrivData.mDecMode += (Integer)msg.obj;
                    break;
                // Payloads for these two ids come straight from onEvent codes 4000 and 4001
                // without timestamps.
                case EventMsg.EVENT_VIEW_SET_PLAYSCENE:
                    handlePlayScene((HashMap<String, Object>)msg.obj);
                    break;
                case EventMsg.EVENT_VIEW_USERACTIONREPORT:
                    handleUserAction((HashMap<String, Object>)msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads action_type and skip_start_pos; type 1 is kept only with a positive skip start, types
     * 2 and 3 are always kept, anything else is ignored, e.g. {action_type=1, skip_start_pos=0}
     * leaves mLastEvent unchanged.
     */
    private void handleUserAction(HashMap<String, Object> action)
    {
        if (action != null)
        {
            int action_type = 0;
            long skip_start_pos = 0;

            for (Map.Entry<String, Object> iter : action.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("action_type"))
                {
                    action_type = (Integer)iter.getValue();
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("skip_start_pos"))
                {
                    skip_start_pos = (Long)iter.getValue();
                    continue;
                }
            }

            // && binds tighter than ||, so the skip-start condition applies only to type 1.
            if(action_type == 1 && skip_start_pos > 0 || action_type == 2 || action_type == 3)
            {
                mLastEvent = action_type;
            }
        }
    }

    /**
     * Sets mLastScene from scene type 1 or 2 and then lets a speed_ratio of exactly "1.0" force it
     * back to 0; e.g. {scene_type=2, speed_ratio="1.0"} ends with 0, while {scene_type=3} keeps
     * the previous scene.
     */
    private void handlePlayScene(HashMap<String, Object> scene)
    {
        if (scene != null)
        {
            String speed = null;// "1.0":1倍

            int scene_type = 0;
            for (Map.Entry<String, Object> iter : scene.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("scene_type"))
                {
                    scene_type = (Integer)iter.getValue();
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("speed_ratio"))
                {
                    speed = (String)iter.getValue();
                    continue;
                }
            }

            // Other scene types leave the previous scene in place.
            if(scene_type == 1 || scene_type == 2)
            {
                mLastScene = scene_type;
            }

            // Compared as text, so "1.00" or "1" do not reset the scene.
            if(speed != null && speed.equalsIgnoreCase("1.0"))
            {
                mLastScene = 0;
            }
        }
    }

    /**
     * Runs the whole finish sequence with save=true, which fills mSaveMsg instead of sending,
     * writes the batch to a file named by the flow id and drops it. Without a flow id nothing is
     * built, since sendEvent would not collect reports then either.
     */
    private void saveMessage(HashMap<String, Object> bg, String flowid)
    {
        if(!TextUtils.isEmpty(flowid))
        {
            playVideoFinish(bg, true);
            if(mSaveMsg != null && mSaveMsg.size() > 0)
            {
                DiskReadWrite.writeFile(flowid, mSaveMsg);
            }

            // Cleared even when nothing was written so the next batch starts empty.
            mSaveMsg = null;
        }
    }

    /**
     * Removes the saved file for the flow id; failures are logged and otherwise ignored.
     */
    private void delMessage(String flowid)
    {
        if(!TextUtils.isEmpty(flowid))
        {
            try
            {
                DiskReadWrite.rmFile(flowid);
            }catch(Exception ex)
            {
                QLogUtil.e(TAG,ex);
            }
        }
    }

    /**
     * State of one definition switch: pstime and petime come from the switch start and stop,
     * lstime and letime from buffering that happens while the switch is open.
     */
    private class SwitchDefParam
    {
        private int         mReason;
        private int         mAuto;
        private int         mFormat;
        private long        mPstime;
        private long        mPetime;
        private long        mLstime;
        private long        mLetime;
        private String      mUrl;
        private int         mVt;
        private int         mUrlIndex;
        private String      mCode;

        SwitchDefParam()
        {
            mReason = 0;
            mAuto = 0;
            mFormat = 0;
            mUrl = "";
        }
    }

    /**
     * Loading measured around a definition switch; opened by switchDefLoadingStart and sent by
     * switchDefLoadingReport, with vt and urlindex taken from the matched CDN.
     */
    private class SwitchDefLoadingParam
    {
        private int     mType;
        private long    mStime;
        private long    mEtime;
        private int     mBufferDuration;
        private String  mCode;
        private String  mUrl;
        private int     mVt;
        private int     mUrlIndex;

        SwitchDefLoadingParam()
        {
            mUrl = "";
        }
    }

    /**
     * One second-buffering record; ptime is the playback position in seconds, scene and levent are
     * snapshots of mLastScene and mLastEvent at the start.
     */
    private class SecodBufferingParam
    {
        private long    mStime;
        private long    mEtime;
        private long    mPtime;
        private int     mReason;
        private int     mFormat;
        private int     mScene;
        private int     mLevent;
        private String  mUrl;
        private String  mCode;

        SecodBufferingParam()
        {
            mUrl = "";
        }
    }

    /**
     * Buffering aggregate: mCurStatus false means idle and true that a buffering is open;
     * mBuffings maps 0-based arrival order to records; mTcount counts closed bufferings and
     * mTduration sums their length in ms, including those past the record limit.
     */
    private class SecodeBufferingTotalParam
    {
        public static final int MAX_BUFFERING_CNT = 20;
        public static final boolean BUFFERING_START = false;
        public static final boolean BUFFERING_END = true;

        private int mTcount;
        private long mTduration;
        private boolean mCurStatus;
        private long mLastTime;

        private HashMap <Integer, SecodBufferingParam> mBuffings;
    }

    /**
     * One seek: pstime and petime from the seek start and stop, lstime and letime for the
     * buffering the seek caused.
     */
    private class SeekParam
    {
        private int    mFormat;
        private long   mPstime = 0;
        private long   mPetime = 0;
        private long   mLstime = 0;
        private long   mLetime = 0;
        private String mCode;
    }

    /**
     * Seek aggregate: mCurStatus true while a seek is open; mTcount counts closed seeks; mTbcount
     * and mTbDuration count seeks that buffered and their buffering time; mLastTime is the seek's
     * start stamp, used to reject an end that comes earlier.
     */
    private class SeekRecordParam
    {
        public static final int MAX_SEEK_CNT = 20;
        public static final boolean SEEK_START = false;
        public static final boolean SEEK_END = true;

        private int mTcount;
        private boolean mCurStatus;
        private long mLastTime;
        private long mLastTimeBuffering;
        private int mTbcount;
        private long mTbDuration;
        private HashMap <Integer, SeekParam> mSeeks;
    }

    /**
     * Values for the exit-foreground and enter-foreground reports, cleared after each send.
     */
    private class EnterBackground
    {
        private int  mReason = 0;
        private long mPtime = 0;
        private long mOptime = 0;
    }

    private class ReturnForeground
    {
        private int  mReason = 0;
        private long mPtime = 0;
        private long mOptime = 0;
    }

    /**
     * First-load timing between EVENT_VIDEOFIRST_STIME and its report.
     */
    private class VideoFirstLoadingParam
    {
        private long    mStime;
        private long    mEtime;
        private int     mBufferDuration;
        private String  mCode;
        private String  mUrl;
        private int     mVt;
        private int     mUrlIndex;

        VideoFirstLoadingParam()
        {
            mUrl = "";
        }
    }

    /**
     * Finish report values; mPlayDuration is the accumulated play time in seconds.
     */
    private class PlayFinParam
    {
        private long mEtime;
        private int  mReason;
        private float mPlayDuration;
        private String mCode;
    }

    /**
     * Ad details plus timing: stime is the load start, letime the load end, pstime and petime the
     * play start and end.
     */
    private class AdLoadingParam
    {
        private String  mVid = "";
        private int     mFormat;
        private float   mDuration;
        private long    mStime;
        private long    mLEtime;
        private long    mPStime;
        private long    mPEtime;
        private float   mPlayDuration;
        private String  mCode;
    }

    /**
     * Ad timeline: mCurStatus holds the next step expected, moving from AD_LOADING_START to
     * LOADING_END, PLAY_START and PLAY_END as adLoadingStart, adLoadingEnd and adPlayStart
     * succeed; mLastTime is the last stamp, used to reject steps that go back in time.
     */
    private class AdLoadingParamRecord
    {
        public static final int AD_LOADING_START = 2;
        public static final int AD_LOADING_END = 3;
        public static final int AD_PLAY_START = 4;
        public static final int AD_PLAY_END = 5;

        private int mCurStatus;
        private long mLastTime;
        private int mCount;
        private  HashMap<Integer, AdLoadingParam> mAdLoadingMap;
    }

    /**
     * Data placed in the finish report's ext field: parameters supplied by the caller (only omgid
     * is sent), the decode-mode list and the fast-open flag.
     */
    private class  PrivateData
    {
        private HashMap <String, String> mSdkUpperParams;
        private String mDecMode;
        private int    mFastOpen;

        PrivateData()
        {
            mSdkUpperParams = new HashMap<String, String>();
            mDecMode = "";
            mFastOpen = 0;
        }
    }

    /**
     * Request timing with server ip and error code; GetvinfoParam and AdCgiParam below share this
     * shape.
     */
    private class GetvkeyParam
    {
        private long   mStime;
        private long   mEtime;
        private String mIp;
        private String mCode;

        GetvkeyParam()
        {
            mIp = "";
        }
    }

    private class GetvinfoParam
    {
        private long   mStime;
        private long   mEtime;
        private String mIp;
        private String mCode;

        GetvinfoParam()
        {
            mIp = "";
        }
    }

    private class AdCgiParam
    {
        private long   mStime;
        private long   mEtime;
        private String mIp;
        private String mCode;

        AdCgiParam()
        {
            mIp = "";
        }
    }

    private class PlayerCreateParam
    {
        private long   mStime;
        private long   mEtime;
        private String mCode;
    }

    private class EnterDetailPageParam
    {
        private long   mStime;
        private String mCode;
    }

    /**
     * One CDN from the getvinfo response: its vt value and URL.
     */
    private class cdnInfo
    {
        private int mVt;
        private String mUrl;
    }

    private class ExParam
    {
        private String mUrl;
        private String mRefer;
        private String mUa;
        private String mPtag;
        private String mCid;

        ExParam()
        {
            mUrl = "";
            mRefer = "";
            mUa = "";
            mPtag = "";
            mCid = "";
        }
    }

    /**
     * Video fields for the header; mFlowID identifies the playback and names its saved file.
     */
    private class  VideoParam
    {
        private String  mFlowID;
        private String  mVid;
        private int     mFormat;
        private int     mRate;
        private int     mDltype;
        private float mDuration;
        private int     mType;
        private int     mStatus;
        private int     mClip;

        VideoParam()
        {
            mFlowID = "";
            mVid = "";
        }
    }

    /**
     * Header fields; mSeq is incremented for every report built. The values -1 in mDownloadkit,
     * mP2p and mPlayerType and -2 in mCdnid are the unset values the resets restore.
     */
    private class UserDeviceParam
    {

        private int         mSeq = 0;
        private int         mLoginType;
        private String      mLoginId = "";
        private String      mLoginEx = "";
        private int         mVip;
        private int         mFreeType;
        private String      mGuid = "";
        private String      mUip = "";
        private String      mCdnUip = "";
        private String      mCdnIp  = "";
        private int         mDownloadkit = -1;
        private int         mP2p = -1;
        private int         mSpeed;
        private String      mDeviceName = "";
        private String      mResolution = "";
        private String      mOsVer = "";
        private String      mP2pVer = "";
        private String      mAppVer = "";
        private String      mPlayerVer = "";
        private int         mPlayerType = -1;
        private int         mNetwork;
        private int         mCdnid = -2;
        private int         mOnline;
        private int         mConfid;
        private float       mLongitude;
        private float       mLatitude;
        private int         mTestId;
        private int         mSStrength;
    }

    /**
     * Puts the common header into params and post-increments mUserDev.mSeq, so each report built,
     * whether sent or saved, takes the next number; e.g. three reports after a reset carry 0, 1
     * and 2. Network type is recomputed on each call.
     */
    private void msgHeaderLoading(ReportProperties params, int step)
    {
        params.put("seq", mUserDev.mSeq++);
        params.put("step", step);
        params.put("loginid", mUserDev.mLoginId);
        params.put("loginex", mUserDev.mLoginEx);
        params.put("logintype", mUserDev.mLoginType);
        params.put("guid", mUserDev.mGuid);
        params.put("uip", mUserDev.mUip);
        params.put("cdnuip", mUserDev.mCdnUip);
        params.put("cdnip", mUserDev.mCdnIp);
        params.put("longitude", String.valueOf(mUserDev.mLongitude));
        params.put("latitude", String.valueOf(mUserDev.mLatitude));
        params.put("vip", mUserDev.mVip);
        params.put("downloadkit", mUserDev.mDownloadkit);
        params.put("online", mUserDev.mOnline);
        params.put("p2p", mUserDev.mP2p);
        params.put("freetype", mUserDev.mFreeType);
        params.put("sstrength", mUserDev.mSStrength);
        // Read fresh from the system for every report rather than cached.
        params.put("network", updateNetworkType(mCtx));
        params.put("speed", mUserDev.mSpeed);
        params.put("device", mUserDev.mDeviceName);
        params.put("resolution", mUserDev.mResolution);
        params.put("osver", mUserDev.mOsVer);
        params.put("testid", mUserDev.mTestId); //getvinfo回包中
        params.put("p2pver", mUserDev.mP2pVer);
        params.put("appver", mUserDev.mAppVer);
        params.put("playerver", mUserDev.mPlayerVer);
        params.put("playertype", mUserDev.mPlayerType);
        params.put("confid", mUserDev.mConfid);
        params.put("cdnid", mUserDev.mCdnid);
        params.put("flowid", mVideoParam.mFlowID);
        params.put("platform", PlayerStrategy.getPlatform());
        params.put("dltype", mVideoParam.mDltype);  //getvinfo回包中
        params.put("vid", mVideoParam.mVid);
        params.put("fmt", mVideoParam.mFormat);
        params.put("rate", mVideoParam.mRate);
        params.put("clip", mVideoParam.mClip);
        params.put("status", mVideoParam.mStatus);
        params.put("type", mVideoParam.mType);
        params.put("duration", String.valueOf(mVideoParam.mDuration));
        params.put("cid", mExParam.mCid);
        // On non-TV builds sstrength is put a second time with the listener's dBm as a string, and
        // the cell id string is added as baseid.
        if(!PlayerStrategy.IS_TV)
        {
            params.put("baseid", getPhoneInfo(mCtx));
            params.put("sstrength", String.valueOf(mSignalStrength));
        }
    }

    /**
     * Builds the ext JSON: fastopen, decode_mode ("0" when no mode was recorded) and the first
     * caller-supplied parameter whose key equals omgid ignoring case.
     */
    private  JSONObject privateDataLoading()
    {
        JSONObject resultJson = new JSONObject();

        try
        {
            resultJson.put("fastopen", String.valueOf(mPrivData.mFastOpen));

            // The default is stored back into mPrivData, so a later codec-mode event appends to
            // "0", giving e.g. "0.1".
            if(TextUtils.isEmpty(mPrivData.mDecMode))
            {
                mPrivData.mDecMode = "0";
            }
            resultJson.put("decode_mode", String.valueOf(mPrivData.mDecMode));

            // A null key in the caller-supplied map would throw here and leave ext with only the
            // fields added so far.
            for (Map.Entry<String, String> iter : mPrivData.mSdkUpperParams.entrySet())
            {
                if (iter.getKey().equalsIgnoreCase("omgid"))
                {
                    resultJson.put(iter.getKey(), iter.getValue());
                    break;
                }
            }
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        return resultJson;
    }

    /**
     * Hands props to the stats service with the specific options and logs the payload; an
     * exception from the stats call is logged and the log line still runs.
     */
    private void _sendEvent(Context ctx, String event_id, Properties props)
    {
        try
        {
            StatService.trackCustomKVEvent(ctx, event_id, props, MtaOptions.getMtaSpecifInfo());
        } catch (Exception e)
        {
            QLogUtil.e(TAG,e);
        }

        if(SDKMgrWrapper.isDebug)
        {

        }

        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Event Msg ==> (" + props.toString() + ")");
    }

    /**
     * With send_all_type true, data is stored as a JSON string and the properties are added to
     * mSaveMsg, but only when a flow id is set; otherwise data stays a JSONObject and is sent now
     * under the TV or SDK event id. Either way the download-kit header fields are cleared, so they
     * apply to one report only.
     */
    private void sendEvent(ReportProperties params, Context ctx, JSONObject jsonData,  boolean send_all_type)
    {
        if(send_all_type)
        {
            // Stored as a string; handleLastMsg parses it back into a JSONObject before resending.
            params.put("data", jsonData.toString());
            if(mSaveMsg == null)
            {
                mSaveMsg = new ArrayList<Properties>();
            }

            // Without a flow id the report is dropped, since it could not be tied to a saved file.
            if(!TextUtils.isEmpty(mVideoParam.mFlowID))
            {
                mSaveMsg.add(params.getProperties());
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "Write Disk Event Msg ==> (" + params.toString() + ")");
            }
        }
        else
        {
            // Kept as a JSONObject for the live send.
            params.put("data", jsonData);
            String eventId = EVENT_ID;

            if(!PlayerStrategy.IS_TV)
            {
                eventId = EVENT_ID_SDK;
            }

            _sendEvent(mCtx, eventId, params.getProperties());
        }

        // Runs after both paths, once the header already holds the values.
        downloadKitInfoReset();
    }

    /**
     * Prefixes the error code with 50 on TV builds and 10 otherwise, e.g. "123" becomes "10123" on
     * a phone.
     */
    private String errFormat(String err)
    {
        if(PlayerStrategy.IS_TV)
        {
            return String.format("%s%s", 50, err);
        }
        else
        {
            return String.format("%s%s", 10, err);
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////上报////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    private void enterDetailParamReport(Context ctx, long enterDetail_stime)
    {
        // Sends the enter-detail step at once with the given start time and an empty code.
        ReportProperties params = new ReportProperties();
        msgHeaderLoading(params, EventStep.EVENT_AGR_ENTERDETAIL);
        JSONObject resultJson = new JSONObject();

        try
        {
            // The caller's value is sent directly; mEnterDetailPageParam is only reset afterwards.
            resultJson.put("stime", enterDetail_stime);
            resultJson.put("code", "");
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        sendEvent(params, ctx, resultJson, false);
        enterDetailPageParamsReset();
    }

    /**
     * Takes etime from the map and sends start, end and the code stored earlier by
     * updatePlayerInfo; the map must be non-null because it is iterated directly.
     */
    private void playerCreateReport(Context ctx, HashMap<String, Object> playerCreate)
    {
        for (Map.Entry<String, Object> iter : playerCreate.entrySet())
        {
            if (TextUtils.isEmpty(iter.getKey()))
            {
                continue;
            }

            if (iter.getKey().equalsIgnoreCase("etime"))
            {
                mPlayerCreateParam.mEtime = (Long)iter.getValue();
            }
        }

        ReportProperties params = new ReportProperties();
        msgHeaderLoading(params, EventStep.EVENT_AGR_PLAYERCREATE);
        JSONObject resultJson = new JSONObject();

        try
        {
            resultJson.put("stime", mPlayerCreateParam.mStime);
            resultJson.put("etime", mPlayerCreateParam.mEtime);
            // The code was already formatted with errFormat in updatePlayerInfo.
            resultJson.put("code", TextUtils.isEmpty(mPlayerCreateParam.mCode) ? "" : mPlayerCreateParam.mCode);
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        sendEvent(params, ctx, resultJson, false);
        playerCreateParamsReset();
    }

    /**
     * Fills ip, code and etime from the map and sends them with the start from EVENT_ADCGI_STIME;
     * a null map sends nothing. The code here is sent as given, without errFormat.
     */
    private void adCgiReport(Context ctx, HashMap<String, Object> adcgi)
    {
        if(adcgi != null)
        {
            for (Map.Entry<String, Object> iter : adcgi.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }
                if(iter.getKey().equalsIgnoreCase("ip"))
                {
                    mAdCgiParam.mIp = (String)iter.getValue();
                }
                else if (iter.getKey().equalsIgnoreCase("code"))
                {
                    mAdCgiParam.mCode = (String)iter.getValue();
                }
                else if (iter.getKey().equalsIgnoreCase("etime"))
                {
                    mAdCgiParam.mEtime = (Long)iter.getValue();
                }
            }

            ReportProperties params = new ReportProperties();
            msgHeaderLoading(params, EventStep.EVENT_AGR_ADCGI);
            JSONObject resultJson = new JSONObject();
            try
            {
                resultJson.put("stime", mAdCgiParam.mStime);
                resultJson.put("etime", mAdCgiParam.mEtime);
                resultJson.put("ip", TextUtils.isEmpty(mAdCgiParam.mIp) ? "" : mAdCgiParam.mIp);
                resultJson.put("code", TextUtils.isEmpty(mAdCgiParam.mCode) ? "" : mAdCgiParam.mCode);
            }catch(Exception ex)
            {
                QLogUtil.e(TAG,ex);
            }

            sendEvent(params, ctx, resultJson, false);
            adCgiParamsReset();
        }
    }

    /**
     * Stores the download-kit type and request start time; the map must be non-null.
     */
    private void getvinfoStart(HashMap<String, Object> download)
    {
        for (Map.Entry<String, Object> iter : download.entrySet())
        {
            if (TextUtils.isEmpty(iter.getKey()))
            {
                continue;
            }
            else if(iter.getKey().equalsIgnoreCase("downloadkit"))
            {
                mUserDev.mDownloadkit = (Integer)iter.getValue();
            }
            else if (iter.getKey().equalsIgnoreCase("stime"))
            {
                mGetvinfoParam.mStime = (Long)iter.getValue();
            }
        }
    }

    /**
     * Sends the getvinfo step with the start from getvinfoStart and the end from this map; the end
     * time stays local and is not stored in mGetvinfoParam.
     */
    private void getvinfoReport(Context ctx, HashMap<String, Object> getvinfoHost)
    {
        if(getvinfoHost != null)
        {
            long etime = 0;
            for (Map.Entry<String, Object> iter : getvinfoHost.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }
                if(iter.getKey().equalsIgnoreCase("ip"))
                {
                    mGetvinfoParam.mIp = (String)iter.getValue();
                }
                else if (iter.getKey().equalsIgnoreCase("code"))
                {
                    mGetvinfoParam.mCode = (String)iter.getValue();
                    // Code is prefixed with the platform marker before sending.
                    mGetvinfoParam.mCode = errFormat(mGetvinfoParam.mCode);
                }
                else if (iter.getKey().equalsIgnoreCase("etime"))
                {
                    etime = (Long)iter.getValue();;
                }
            }

            ReportProperties params = new ReportProperties();
            msgHeaderLoading(params, EventStep.EVENT_AGR_GETVINFO);
            JSONObject resultJson = new JSONObject();

            try
            {
                resultJson.put("stime", mGetvinfoParam.mStime);
                resultJson.put("etime", etime);
                resultJson.put("ip", TextUtils.isEmpty(mGetvinfoParam.mIp) ? "" : mGetvinfoParam.mIp);
                resultJson.put("code", TextUtils.isEmpty(mGetvinfoParam.mCode) ? "" : mGetvinfoParam.mCode);
            }catch(Exception ex)
            {
                QLogUtil.e(TAG,ex);
            }

            sendEvent(params, ctx, resultJson, false);
            getVinfoParamsReset();
        }
    }

    /**
     * Sends the getvkey step with the start from EVENT_GETVKEY_STIME and the current time as end;
     * ip and code are not set from any message, so they carry their reset values.
     */
    private void getvkeyReport(Context ctx)
    {
        ReportProperties params = new ReportProperties();
        msgHeaderLoading(params, EventStep.EVENT_AGR_GETVKEY);
        JSONObject resultJson = new JSONObject();

        try
        {
            resultJson.put("stime", mGetvkeyParam.mStime);
            resultJson.put("etime", System.currentTimeMillis());
            resultJson.put("ip", TextUtils.isEmpty(mGetvkeyParam.mIp) ? "" : mGetvkeyParam.mIp);
            resultJson.put("code", mGetvkeyParam.mCode);
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        sendEvent(params, ctx, resultJson, false);
        getvkeyParamsReset();
    }

    /**
     * Builds ad details (format, duration, vid) from the map and stores them under its Index;
     * entries without a non-negative Index are dropped, and a repeated index replaces the earlier
     * entry.
     */
    private void adLoadingUpdateInfo(Context ctx, HashMap<String, Object> ad)
    {
        if(ad != null)
        {
            AdLoadingParam adParam = new AdLoadingParam();
            int index = -1;
            for (Map.Entry<String, Object> iter : ad.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("format"))
                {
                    adParam.mFormat = (Integer)iter.getValue();
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("duration"))
                {
                    adParam.mDuration = (Float)iter.getValue();
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("vid"))
                {
                    adParam.mVid = (String)iter.getValue();
                    continue;
                }

                if(iter.getKey().equalsIgnoreCase("Index"))
                {
                    index = (Integer)iter.getValue();
                }
            }

            // The index chooses the slot; arrival order does not matter here.
            if(index >= 0)
            {
                mAdLoadingInfo.put(index, adParam);
            }
        }
    }

    /**
     * Opens a new ad timing record at the next arrival index and expects a load end next;
     * mAdLoadingMap must exist, which _adLoadingReset ensures just before this call in
     * _handleMessage.
     */
    private void adLoadingStart(long startLoadingTime)
    {
        AdLoadingParam adParam = new AdLoadingParam();
        adParam.mStime = startLoadingTime;
        mAdLoadingParamRecord.mLastTime = adParam.mStime;
        // Using the current size as key keeps keys 0, 1, 2 … without gaps, so size - 1 always
        // names the latest record.
        mAdLoadingParamRecord.mAdLoadingMap.put(mAdLoadingParamRecord.mAdLoadingMap.size(), adParam);
        mAdLoadingParamRecord.mCurStatus = AdLoadingParamRecord.AD_LOADING_END;
    }

    /**
     * Stamps the load end on the latest record when a load is open and the time is not earlier
     * than the load start; returns 0 on success and -1 otherwise.
     */
    private int adLoadingEnd(long eTime)
    {
        if(mAdLoadingParamRecord.mAdLoadingMap != null)
        {
            // E.g. a load started at 1000 accepts an end of 1000 or later; an end of 900 is
            // ignored and the load stays open.
            if((mAdLoadingParamRecord.mCurStatus == AdLoadingParamRecord.AD_LOADING_END)
                    && (eTime >= mAdLoadingParamRecord.mLastTime))
            {
                AdLoadingParam adParam =
                        mAdLoadingParamRecord.mAdLoadingMap.get(mAdLoadingParamRecord.mAdLoadingMap.size() - 1);

                if(adParam != null)
                {
                    adParam.mLEtime = eTime;
                    mAdLoadingParamRecord.mLastTime =  adParam.mLEtime;
                    mAdLoadingParamRecord.mCurStatus = AdLoadingParamRecord.AD_PLAY_START;
                    return 0;
                }
            }
        }

        return -1;
    }

    /**
     * Stamps the play start on the latest record when the load has ended and the time is not
     * earlier; returns 0 on success, -1 otherwise.
     */
    private int adPlayStart(long pstime)
    {
        if(mAdLoadingParamRecord.mAdLoadingMap != null)
        {
            if((mAdLoadingParamRecord.mCurStatus == AdLoadingParamRecord.AD_PLAY_START)
                    && (pstime >= mAdLoadingParamRecord.mLastTime))
            {
                AdLoadingParam adParam =
                        mAdLoadingParamRecord.mAdLoadingMap.get(mAdLoadingParamRecord.mAdLoadingMap.size() - 1);
                if(adParam != null)
                {
                    mAdLoadingParamRecord.mCurStatus = AdLoadingParamRecord.AD_PLAY_END;
                    adParam.mPStime = pstime;
                    mAdLoadingParamRecord.mLastTime = adParam.mPStime;
                    return 0;
                }
            }
        }

        return -1;
    }

    /**
     * Sends the ad step when a load was opened and ad details exist: stamps petime, code and
     * playduration on the latest timing record and emits one JSON entry per details index
     * 0..size-1. Entry 0 takes its times from the latest timing record, later entries from their
     * own details object. Returns 0 when sent, -1 when skipped.
     */
    private int adLoadingReport(Context ctx, HashMap<String, Object> bg, boolean save)
    {
        if(bg != null)
        {
            // AD_LOADING_START means no ad load was opened since the last reset.
            if((mAdLoadingParamRecord.mAdLoadingMap != null) && (mAdLoadingParamRecord.mCurStatus != AdLoadingParamRecord.AD_LOADING_START))
            {
                // Without ad details there is nothing to list, so nothing is sent.
                if(mAdLoadingInfo.size() <= 0)
                {
                    return -1;
                }

                String code = null;
                float playDuration = 0;
                long petime = 0;

                for (Map.Entry<String, Object> iter : bg.entrySet())
                {
                    if (TextUtils.isEmpty(iter.getKey()))
                    {
                        continue;
                    }
                    if (iter.getKey().equalsIgnoreCase("code"))
                    {
                        code = (String)iter.getValue();
                        code = errFormat(code);
                    }
                    else if(iter.getKey().equalsIgnoreCase("playduration"))
                    {
                        playDuration = (Float)iter.getValue();
                    }
                    else if(iter.getKey().equalsIgnoreCase("petime"))
                    {
                        petime = (Long)iter.getValue();
                    }
                }

                // An end time earlier than the last recorded step is treated as out of order and
                // nothing is sent.
                if(petime < mAdLoadingParamRecord.mLastTime)
                {
                    return -1;
                }

                // The latest timing record receives the end values; with an empty map this get
                // returns null and the report is skipped.
                AdLoadingParam lastAd =
                        mAdLoadingParamRecord.mAdLoadingMap.get(mAdLoadingParamRecord.mAdLoadingMap.size() - 1);

                if(lastAd == null)
                {
                    return -1;
                }

                lastAd.mPEtime = petime;
                lastAd.mCode = code;
                lastAd.mPlayDuration = playDuration;

                ReportProperties params = new ReportProperties();
                msgHeaderLoading(params, EventStep.EVENT_AGR_ADFINISH);
                JSONObject resultJson = new JSONObject();

                try
                {
                    JSONArray adJson = new JSONArray();

                    // Walks indices 0..size-1, so details stored under higher indices are not
                    // read; e.g. indices {0, 2} send only index 0.
                    for(int i = 0; i < mAdLoadingInfo.size(); i++)
                    {
                        JSONObject adObject = new JSONObject();
                        AdLoadingParam ad = mAdLoadingInfo.get(i);
                        if(ad != null)
                        {
                            adObject.put("vid", ad.mVid);
                            adObject.put("format", ad.mFormat);
                            adObject.put("duration", ad.mDuration);
                            // The first ad entry merges the stored details with the times of the
                            // latest timing record.
                            if(i == 0)
                            {
                                adObject.put("stime", lastAd.mStime);
                                adObject.put("letime", lastAd.mLEtime);
                                adObject.put("pstime", lastAd.mPStime);
                                adObject.put("petime", lastAd.mPEtime);
                                adObject.put("playduration", lastAd.mPlayDuration);
                                adObject.put("code", TextUtils.isEmpty(lastAd.mCode) ? "" : lastAd.mCode);
                            }
                            else
                            {
                                adObject.put("stime", ad.mStime);
                                adObject.put("letime", ad.mLEtime);
                                adObject.put("pstime", ad.mPStime);
                                adObject.put("petime", ad.mPEtime);
                                adObject.put("playduration", ad.mPlayDuration);
                                adObject.put("code", TextUtils.isEmpty(ad.mCode) ? "" : ad.mCode);
                            }

                            adJson.put(adObject);
                        }
                    }

                    resultJson.put("val", adJson);
                }catch(Exception ex)
                {
                    QLogUtil.e(TAG,ex);
                }
                // save decides whether this goes out now or into the disk batch.
                sendEvent(params, ctx, resultJson, save);
                return 0;
            }
        }
        return -1;
    }

    /**
     * Replaces the timing map with a new empty one, returns the state to AD_LOADING_START and
     * clears the ad details, so adLoadingReport skips until a new load starts.
     */
    private void _adLoadingReset()
    {
        if(mAdLoadingParamRecord.mAdLoadingMap != null)
        {
            mAdLoadingParamRecord.mAdLoadingMap.clear();
            mAdLoadingParamRecord.mAdLoadingMap = null;
        }

        mAdLoadingParamRecord.mCurStatus = AdLoadingParamRecord.AD_LOADING_START;
        mAdLoadingParamRecord.mLastTime = 0;
        mAdLoadingParamRecord.mCount = 0;
        mAdLoadingParamRecord.mAdLoadingMap = new HashMap <Integer, AdLoadingParam>();
        mAdLoadingInfo.clear();
    }

    /**
     * Records the first-load start time once; later starts are ignored until a live report resets
     * the flag. The map must be non-null when a start is accepted.
     */
    private void videoLoadingStart(HashMap<String ,Object> firstLoading)
    {
        if(mVideoFirstStatus == VIDEOFIRST_STATUS_START)
        {
            for (Map.Entry<String, Object> iter : firstLoading.entrySet()) {
                if (TextUtils.isEmpty(iter.getKey())) {
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("stime")) {
                    mVideoFirstLoadingParam.mStime = (Long) iter.getValue();
                }
            }

            mVideoFirstStatus = VIDEOFIRST_STATUS_END;
        }
    }

    /**
     * Sends the first-load step if a start was recorded: takes bufferduration, code and etime,
     * pulls download-kit fields from DKInfo, sets the header cdnid from the matched CDN's vt, and
     * lists vt0..vtN for every CDN up to the matched index.
     */
    private void videoLoadingReport(Context ctx, HashMap<String, Object> firstLoading, HashMap<String, Object> DKInfo, boolean save)
    {
        // Without an open start nothing is sent; e.g. two end messages in a row send once, because
        // the first live report resets the flag.
        if((firstLoading == null) || (mVideoFirstStatus == VIDEOFIRST_STATUS_START))
        {
            return ;
        }

        for (Map.Entry<String, Object> iter : firstLoading.entrySet()) {
            if (TextUtils.isEmpty(iter.getKey())) {
                continue;
            }
            if (iter.getKey().equalsIgnoreCase("bufferduration")) {
                mVideoFirstLoadingParam.mBufferDuration = (Integer) iter.getValue();

            } else if (iter.getKey().equalsIgnoreCase("code")) {
                mVideoFirstLoadingParam.mCode = (String) iter.getValue();
                mVideoFirstLoadingParam.mCode = errFormat(mVideoFirstLoadingParam.mCode);
            } else if (iter.getKey().equalsIgnoreCase("etime")) {
                mVideoFirstLoadingParam.mEtime = (Long) iter.getValue();
            }
        }

        // Download-kit values must be applied before the header is built.
        getDownloadKitInfo(DKInfo);
        ReportProperties params = new ReportProperties();
        if(mUrlIndex >= 0)
        {
            mVideoFirstLoadingParam.mUrlIndex = mUrlIndex;
        }
        else
        {
            mVideoFirstLoadingParam.mUrlIndex = -1;
        }

        // Header cdnid is -1 when the CDN is unknown; before any first-load report it holds -2
        // from allPramsReset.
        if(mUrlIndex >= 0)
        {
            mUserDev.mCdnid = mCdnInfo[mUrlIndex].mVt;
        }
        else
        {
            mUserDev.mCdnid = -1;
        }

        msgHeaderLoading(params, EventStep.EVENT_AGR_VIDEOFIRST);
        JSONObject resultJson = new JSONObject();

        try
        {
            resultJson.put("stime", mVideoFirstLoadingParam.mStime);
            resultJson.put("etime", mVideoFirstLoadingParam.mEtime);
            resultJson.put("bufferduration", mVideoFirstLoadingParam.mBufferDuration);
            resultJson.put("url", (TextUtils.isEmpty(mCurrentCdnUrl)) ? "" : mCurrentCdnUrl);
            resultJson.put("urlindex", mVideoFirstLoadingParam.mUrlIndex);
            if(mVideoFirstLoadingParam.mUrlIndex >= 0)
            {
                // E.g. mUrlIndex 2 writes vt0, vt1 and vt2 from mCdnInfo[0..2]; with no match only
                // vt0 = -1 is written.
                for(int i = 0; i < mVideoFirstLoadingParam.mUrlIndex + 1; i++)
                {
                    resultJson.put("vt" + String.valueOf(i), mCdnInfo[i].mVt);
                }
            }
            else
            {
                resultJson.put("vt" + String.valueOf(0), -1);
            }

            resultJson.put("code", TextUtils.isEmpty(mVideoFirstLoadingParam.mCode) ? "" : mVideoFirstLoadingParam.mCode);
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }
        sendEvent(params, ctx, resultJson, save);

        // A saved report keeps the data, so the live report at finish can still send it.
        if(!save)
        {
            firstLoadingParamsReset();
        }

        return ;
    }

    /**
     * Opens a definition-switch loading once, storing type and start time; ignored when one is
     * already open or the map is null.
     */
    private void switchDefLoadingStart(HashMap<String ,Object> SdLoading)
    {
        if((SdLoading != null) && (mSwitchLoadingStatus == SWITCHDEFLOADING_STATUS_START))
        {
            mSwitchLoadingStatus = SWITCHDEFLOADING_STATUS_END;
            for (Map.Entry<String, Object> iter : SdLoading.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("type"))
                {
                    mSwitchDefLoadingParam.mType = (Integer)iter.getValue();

                }
                else if (iter.getKey().equalsIgnoreCase("stime"))
                {
                    mSwitchDefLoadingParam.mStime = (Long)iter.getValue();
                }
            }
        }
    }

    /**
     * Sends the switch-loading step when one is open, with vt and urlindex from the matched CDN or
     * -1, then resets unless saving.
     */
    private void switchDefLoadingReport(Context ctx, HashMap<String, Object> SdLoading, boolean save)
    {
        if((SdLoading == null) || (mSwitchLoadingStatus == SWITCHDEFLOADING_STATUS_START))
        {
            return ;
        }

        for (Map.Entry<String, Object> iter : SdLoading.entrySet())
        {
            if (TextUtils.isEmpty(iter.getKey()))
            {
                continue;
            }

            if (iter.getKey().equalsIgnoreCase("bufferduration"))
            {
                mSwitchDefLoadingParam.mBufferDuration = (Integer)iter.getValue();

            }
            else if (iter.getKey().equalsIgnoreCase("code"))
            {
                mSwitchDefLoadingParam.mCode = (String)iter.getValue();
                mSwitchDefLoadingParam.mCode = errFormat(mSwitchDefLoadingParam.mCode);
            }
            else if (iter.getKey().equalsIgnoreCase("etime"))
            {
                mSwitchDefLoadingParam.mEtime = (Long)iter.getValue();
            }
        }

        getDownloadKitInfo(SdLoading);
        ReportProperties params = new ReportProperties();
        msgHeaderLoading(params, EventStep.EVENT_AGR_SWITCHDEFLOADING);
        // Unlike the first-load step, this does not change the header cdnid.
        if(mUrlIndex >= 0)
        {
            mSwitchDefLoadingParam.mVt = mCdnInfo[mUrlIndex].mVt;
            mSwitchDefLoadingParam.mUrlIndex = mUrlIndex;
        }
        else
        {
            mSwitchDefLoadingParam.mVt = -1;
            mSwitchDefLoadingParam.mUrlIndex = -1;
        }

        JSONObject resultJson = new JSONObject();
        try
        {
            resultJson.put("type", mSwitchDefLoadingParam.mType);
            resultJson.put("stime", mSwitchDefLoadingParam.mStime);
            resultJson.put("etime", mSwitchDefLoadingParam.mEtime);
            resultJson.put("bufferduration", mSwitchDefLoadingParam.mBufferDuration);
            resultJson.put("url", (TextUtils.isEmpty(mCurrentCdnUrl)) ? "" : mCurrentCdnUrl);
            resultJson.put("vt", mSwitchDefLoadingParam.mVt);
            resultJson.put("urlindex", mSwitchDefLoadingParam.mUrlIndex);
            resultJson.put("code", TextUtils.isEmpty(mSwitchDefLoadingParam.mCode) ? "" : mSwitchDefLoadingParam.mCode);
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        sendEvent(params, ctx, resultJson, save);

        if(!save)
        {
            switchDefLoadingParamsReset();
        }
        return ;
    }

    /**
     * Opens a buffering record and returns 0, or returns -1 for a null map, an already open
     * buffering, or, on TV with player type 0, a remaining time (duration - position) within
     * no_buffering_interval_to_end. From the 20th record on it still marks buffering open and
     * stamps the start for the duration total, but stores no record.
     */
    private int bufferingRecordStart(HashMap<String ,Object> bStart)
    {
        if(bStart == null)
        {
            return -1;
        }

        long currentTime = 0;
        long videoIntervalToEnd = 0;
        for (Map.Entry<String, Object> iter : bStart.entrySet()) {
            if (TextUtils.isEmpty(iter.getKey())) {
                continue;
            }

            if (iter.getKey().equalsIgnoreCase("position")) {
                currentTime = (Long) iter.getValue();
            } else if (iter.getKey().equalsIgnoreCase("duration")) {
                videoIntervalToEnd = (Long) iter.getValue();
            }
        }
        // E.g. duration 600000 and position 598000 leave 2000, which is skipped when the
        // configured interval is at least 2000.
        if (PlayerStrategy.IS_TV && (0 == mUserDev.mPlayerType)) {
            long timeTmp = videoIntervalToEnd - currentTime;
            if (timeTmp <= MediaPlayerConfig.PlayerConfig.no_buffering_interval_to_end)
            { //临近播放结束时的缓冲不记录
                return -1;
            }
        }

        // BUFFERING_START (false) means idle; a second start while open returns -1 so play timing
        // is not interrupted twice.
        if(mSecodeBufferingTotalParam.mCurStatus ==
                SecodeBufferingTotalParam.BUFFERING_START)
        {
            mSecodeBufferingTotalParam.mCurStatus =
                    SecodeBufferingTotalParam.BUFFERING_END;

            // The map is created lazily, so its absence means no buffering since the last reset.
            if(mSecodeBufferingTotalParam.mBuffings == null)
            {
                mSecodeBufferingTotalParam.mBuffings = new HashMap<Integer, SecodBufferingParam>();
                mSecodeBufferingTotalParam.mTcount = 0;
                mSecodeBufferingTotalParam.mTduration = 0;
            }

            int reason = 0;
            long gmTime = 0;
            for (Map.Entry<String, Object> iter : bStart.entrySet())
            {
                if(iter.getKey().equalsIgnoreCase("reason"))
                {
                    reason = (Integer)iter.getValue();

                }
                else if(iter.getKey().equalsIgnoreCase("stime"))
                {
                    gmTime = (Long)iter.getValue();
                }
            }

            // During an open definition switch the buffering start is also kept as the switch's
            // lstime.
            if(mSwitchStatus) //记录切换定义期间的缓冲开始时间点
            {
                mSwitchDefParam.mLstime = gmTime;
            }

            // Stamped even past the record limit, so the end can still add this buffering's length
            // to the total.
            mSecodeBufferingTotalParam.mLastTime = gmTime;
            if(mSecodeBufferingTotalParam.mTcount >=
                    SecodeBufferingTotalParam.MAX_BUFFERING_CNT)
            {
                return 0;   //只记录前20次buffering
            }

            SecodBufferingParam secodeBuffing = new SecodBufferingParam();
            secodeBuffing.mStime = gmTime;
            secodeBuffing.mScene = mLastScene;
            secodeBuffing.mLevent = mLastEvent;
            secodeBuffing.mReason = reason;
            // Position in ms converted to whole seconds, e.g. 125400 gives 125.
            secodeBuffing.mPtime = currentTime/1000;   //s
            mSecodeBufferingTotalParam.mBuffings.put(
                    mSecodeBufferingTotalParam.mBuffings.size(), secodeBuffing);
            return 0;
        }
        else
        {
            return -1;
        }
    }

    /**
     * Closes the open buffering: rejects an end earlier than the start, adds end - start to
     * mTduration, returns to idle and counts it; e.g. start 1000 and end 1800 add 800 ms. Only the
     * first 20 closed bufferings get end, format, url and code filled in; later ones count toward
     * the totals only.
     */
    private void bufferingRecordEnd(HashMap<String ,Object> bEnd)
    {
        if((bEnd == null) || (mSecodeBufferingTotalParam.mBuffings == null))
        {
            return ;
        }

        if(mSecodeBufferingTotalParam.mCurStatus ==
                SecodeBufferingTotalParam.BUFFERING_END)
        {
            String code = null;
            long etime = 0;
            for (Map.Entry<String, Object> iter : bEnd.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }

                if(iter.getKey().equalsIgnoreCase("code"))
                {
                    code = (String)iter.getValue();
                    code = errFormat(code);

                }
                else if(iter.getKey().equalsIgnoreCase("etime"))
                {
                    etime = (Long)iter.getValue();
                }
            }

            // An out-of-order end leaves the buffering open.
            if(etime < mSecodeBufferingTotalParam.mLastTime)
            {
                return ;//时间异常，直接退出。
            }

            SecodBufferingParam secodeBuffing =
                    mSecodeBufferingTotalParam.mBuffings.get(
                            mSecodeBufferingTotalParam.mBuffings.size() - 1);

            if(secodeBuffing != null)
            {
                // The total uses mLastTime, the start of the open buffering, not the start stored
                // in the record.
                mSecodeBufferingTotalParam.mTduration +=
                        (etime - mSecodeBufferingTotalParam.mLastTime);
                mSecodeBufferingTotalParam.mCurStatus =
                        SecodeBufferingTotalParam.BUFFERING_START;

                if(mSwitchStatus)
                {
                    mSwitchDefParam.mLetime = etime;    //记录切换定义期间的缓冲结束时间点
                }
            }
            else
            {
                return ;
            }

            // The count rises before the limit check, so tcount reports every closed buffering
            // even when records stop at 20.
            ++mSecodeBufferingTotalParam.mTcount;
            if(mSecodeBufferingTotalParam.mTcount >
                    SecodeBufferingTotalParam.MAX_BUFFERING_CNT)
            {
                return ;   //超过20次buffering则退出。
            }

            secodeBuffing.mEtime = etime;
            secodeBuffing.mFormat = mVideoParam.mFormat;
            secodeBuffing.mUrl = mSwitchDefParam.mUrl;
            secodeBuffing.mCode = code;
        }
        else
        {
            return ;
        }
    }

    /**
     * Sends the count, total duration and one entry per stored record when at least one buffering
     * has closed, then resets unless saving.
     */
    private void bufferingRecordReport(Context ctx, HashMap<String ,Object> bReport, boolean save)
    {
        // A buffering that opened but never closed leaves mTcount at 0, so nothing is sent.
        if((mSecodeBufferingTotalParam.mTcount == 0)
                || (mSecodeBufferingTotalParam.mBuffings == null))
        {
            return ;
        }

        getDownloadKitInfo(bReport);
        ReportProperties params = new ReportProperties();
        msgHeaderLoading(params, EventStep.EVENT_AGR_SECODEBUFFERING);
        JSONObject resultJson = new JSONObject();

        try
        {
            // Count and duration are sent as strings, the per-record values as numbers.
            resultJson.put("tcount", String.valueOf(mSecodeBufferingTotalParam.mTcount));
            resultJson.put("tduration", String.valueOf(mSecodeBufferingTotalParam.mTduration));

            JSONArray secodBufferingVal = new JSONArray();
            // Keys run 0..size-1 without gaps because records are added with the map's size as
            // key.
            for(int i = 0; i < mSecodeBufferingTotalParam.mBuffings.size(); i++)
            {
                JSONObject buffingObject = new JSONObject();
                SecodBufferingParam secodeBuffing = mSecodeBufferingTotalParam.mBuffings.get(i);
                if(secodeBuffing != null)
                {
                    buffingObject.put("reason", secodeBuffing.mReason);
                    buffingObject.put("format", secodeBuffing.mFormat);
                    buffingObject.put("ptime", secodeBuffing.mPtime);
                    buffingObject.put("stime", secodeBuffing.mStime);
                    buffingObject.put("etime", secodeBuffing.mEtime);
                    buffingObject.put("scene", secodeBuffing.mScene);
                    buffingObject.put("levent", secodeBuffing.mLevent);

                    if(TextUtils.isEmpty(secodeBuffing.mCode)) //没有结束标识的buffering不赋值url
                    {
                        buffingObject.put("url", "");
                        buffingObject.put("code", "");
                    }
                    else
                    {
                        buffingObject.put("url", TextUtils.isEmpty(secodeBuffing.mUrl) ? "" : secodeBuffing.mUrl);
                        buffingObject.put("code", secodeBuffing.mCode);
                    }
                    secodBufferingVal.put(buffingObject);
                }
            }

            resultJson.put("val", secodBufferingVal);
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        sendEvent(params, ctx, resultJson, save);
        if(!save)
        {
            secodeBufferingParamsReset();
        }

        return ;
    }

    /**
     * While a seek is open, stamps its buffering start on the latest seek and keeps the time for
     * the seek buffering total; otherwise ignored.
     */
    private void seekStartBuffing(long startBuffing)
    {
        if(mSeekRecordParam.mCurStatus ==
                SeekRecordParam.SEEK_END)
        {
            mSeekRecordParam.mLastTimeBuffering = startBuffing;
            if(mSeekRecordParam.mSeeks != null)
            {
                SeekParam pSeek =
                        mSeekRecordParam.mSeeks.get(
                                mSeekRecordParam.mSeeks.size() - 1);

                if(pSeek != null)
                {
                    pSeek.mLstime = startBuffing;
                }
                else
                {
                    return ;
                }
            }
            else
            {
                return ;
            }
        }
        else
        {
            return ;
        }
    }

    /**
     * While a seek is open, stamps the buffering end on the latest seek, provided it is not
     * earlier than the buffering start.
     */
    private void seekEndofBuffing(long endofBuffing)
    {
        if(mSeekRecordParam.mCurStatus ==
                SeekRecordParam.SEEK_END)
        {
            // E.g. buffering started at 5000 rejects an end at 4900 and keeps the record as it
            // was.
            if(endofBuffing < mSeekRecordParam.mLastTimeBuffering)
            {
                return ;
            }

            if(mSeekRecordParam.mSeeks != null)
            {
                SeekParam pSeek =
                        mSeekRecordParam.mSeeks.get(
                                mSeekRecordParam.mSeeks.size() - 1);

                if(pSeek != null)
                {
                    pSeek.mLetime = endofBuffing;
                }
                else
                {
                    return ;
                }
            }
            else
            {
                return ;
            }
        }
        else
        {
            return ;
        }
    }

    /**
     * Opens a seek with pstime and lstime from the map; ignored while another seek is open. Only
     * the first 20 seeks get a record, but the open flag and mLastTime are set either way so the
     * end can still be counted.
     */
    private void seekRecordStart(HashMap<String, Object> seekStartParam)
    {
        if((seekStartParam == null)
                || (mSeekRecordParam.mCurStatus == SeekRecordParam.SEEK_END))
        {
            return ;
        }

        long pstime = 0;
        long lstime = 0;
        for (Map.Entry<String, Object> iter : seekStartParam.entrySet())
        {
            if (TextUtils.isEmpty(iter.getKey()))
            {
                continue;
            }

            if(iter.getKey().equalsIgnoreCase("pstime"))
            {
                pstime = (Long)iter.getValue();

            }
            else if(iter.getKey().equalsIgnoreCase("lstime"))
            {
                lstime = (Long)iter.getValue();
            }
        }

        // Marked open before the limit check, so a seek beyond 20 still blocks another start until
        // it ends.
        mSeekRecordParam.mCurStatus = SeekRecordParam.SEEK_END;
        if(mSeekRecordParam.mSeeks == null)
        {
            mSeekRecordParam.mSeeks = new HashMap<Integer, SeekParam>();
            mSeekRecordParam.mTcount = 0;
            mSeekRecordParam.mTbcount = 0;
            mSeekRecordParam.mTbDuration = 0;
        }
        // The seek start used to reject an earlier end in seekRecordEnd.
        mSeekRecordParam.mLastTime = lstime;
        if(mSeekRecordParam.mTcount < SeekRecordParam.MAX_SEEK_CNT)
        {
            SeekParam seekParam = new SeekParam();
            seekParam.mPstime = pstime;
            mSeekRecordParam.mSeeks.put(mSeekRecordParam.mSeeks.size(), seekParam);
        }
        else
        {
            return ;
        }
    }

    /**
     * Closes the open seek: rejects a letime earlier than the start, counts it, and for the first
     * 20 seeks adds any buffering time and fills format, petime and code.
     */
    private void seekRecordEnd(HashMap<String, Object> seekEndParam)
    {
        if((seekEndParam == null)
                || (mSeekRecordParam.mSeeks == null)
                || (mSeekRecordParam.mCurStatus == SeekRecordParam.SEEK_START))
        {
            return ;
        }

        long petime = 0;
        long letime = 0;
        String code = null;
        for (Map.Entry<String, Object> iter : seekEndParam.entrySet())
        {
            if (TextUtils.isEmpty(iter.getKey()))
            {
                continue;
            }

            if(iter.getKey().equalsIgnoreCase("petime"))
            {
                petime = (Long)iter.getValue();

            }
            else if(iter.getKey().equalsIgnoreCase("code"))
            {
                code = (String)iter.getValue();
                code = errFormat(code);
            }
            else if(iter.getKey().equalsIgnoreCase("letime"))
            {
                letime = (Long)iter.getValue();
            }
        }

        // Out-of-order end leaves the seek open.
        if(letime < mSeekRecordParam.mLastTime)
        {
            return ;
        }

        // With more than 20 seeks this is the 20th record, but the limit check below stops it from
        // being changed.
        SeekParam seekParam = mSeekRecordParam.mSeeks.get(mSeekRecordParam.mSeeks.size() - 1);
        if(seekParam != null)
        {
            mSeekRecordParam.mCurStatus = SeekRecordParam.SEEK_START;
            ++mSeekRecordParam.mTcount;
            if(mSeekRecordParam.mTcount > SeekRecordParam.MAX_SEEK_CNT)
            {
                return ;
            }

            // E.g. buffering started at 5000 and ended at 5600 adds 600 ms and one to mTbcount.
            if(mSeekRecordParam.mLastTimeBuffering > 0)
            {
                // When no buffering end was stamped, the seek end time closes the buffering.
                if(seekParam.mLetime == 0)
                {
                    seekParam.mLetime = letime;
                }

                mSeekRecordParam.mTbDuration +=
                        (seekParam.mLetime - mSeekRecordParam.mLastTimeBuffering);

                ++mSeekRecordParam.mTbcount;
            }

            // Cleared so the next seek's buffering is measured from its own start.
            mSeekRecordParam.mLastTimeBuffering = 0;//清零
            seekParam.mFormat = mVideoParam.mFormat;
            seekParam.mPetime = petime;
            seekParam.mCode = code;
            // No buffering during the seek: both buffering stamps become letime, so the reported
            // buffering span is zero.
            if((seekParam.mLetime == 0) && (seekParam.mLstime == 0))
            {
                seekParam.mLstime = letime;
                seekParam.mLetime = seekParam.mLstime;
            }
        }
        else
        {
            return ;
        }
    }

    /**
     * Sends the counts and one entry per stored seek when at least one seek has closed, then
     * resets unless saving.
     */
    private void seekRecordReport(Context ctx, HashMap<String, Object> seekReportParam, boolean save)
    {
        if((mSeekRecordParam.mTcount == 0) || (mSeekRecordParam.mSeeks == null))
        {
            return ;
        }

        getDownloadKitInfo(seekReportParam);
        ReportProperties params = new ReportProperties();
        msgHeaderLoading(params, EventStep.EVENT_AGR_SEEKRECORD);
        JSONObject resultJson = new JSONObject();

        try
        {
            // Counts and duration are sent as strings.
            resultJson.put("tcount", String.valueOf(mSeekRecordParam.mTcount));
            resultJson.put("tbcount", String.valueOf(mSeekRecordParam.mTbcount));
            resultJson.put("tbduration", String.valueOf(mSeekRecordParam.mTbDuration));

            JSONArray seekRecordVal = new JSONArray();
            for(int i = 0; i < mSeekRecordParam.mSeeks.size(); i++)
            {
                JSONObject SeekRecordObject = new JSONObject();
                SeekParam seekParam = mSeekRecordParam.mSeeks.get(i);
                if(seekParam != null)
                {
                    SeekRecordObject.put("format", seekParam.mFormat);
                    SeekRecordObject.put("pstime", seekParam.mPstime);
                    SeekRecordObject.put("petime", seekParam.mPetime);
                    SeekRecordObject.put("lstime", seekParam.mLstime);
                    SeekRecordObject.put("letime", seekParam.mLetime);
                    SeekRecordObject.put("code", TextUtils.isEmpty(seekParam.mCode) ? "" : seekParam.mCode);
                    seekRecordVal.put(SeekRecordObject);
                }
            }

            resultJson.put("val", seekRecordVal);
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        sendEvent(params, ctx, resultJson, save);
        if(!save)
        {
            seekRecordParamsReset();
        }
        return ;
    }

    /**
     * Opens a definition switch with the auto flag and pstime; ignored when a switch is already
     * open or the map is null.
     */
    private void switchDefStart(HashMap<String, Object> SdStart)
    {
        if((SdStart == null) || (mSwitchStatus == SWITCHDEF_STATUS_END))
        {
            return ;
        }

        // Marked open before reading the map, so even a map without the keys opens the switch.
        mSwitchStatus = SWITCHDEF_STATUS_END;
        for (Map.Entry<String, Object> iter : SdStart.entrySet())
        {
            if (TextUtils.isEmpty(iter.getKey()))
            {
                continue;
            }

            if (iter.getKey().equalsIgnoreCase("auto"))
            {
                mSwitchDefParam.mAuto = (Integer)iter.getValue();

            }
            else if (iter.getKey().equalsIgnoreCase("pstime"))
            {
                mSwitchDefParam.mPstime = (Long)iter.getValue();
            }
        }
    }

    /**
     * Sends the switch step with format from the current video and vt and urlindex from the
     * matched CDN or -1; lstime and letime both carry the current time and code is sent empty.
     * Resets unless saving.
     */
    private void switchDefReport(Context ctx, HashMap<String, Object> SdModulation, boolean save)
    {
        if((SdModulation == null) || (mSwitchStatus == SWITCHDEF_STATUS_START))
        {
            return ;
        }

        for (Map.Entry<String, Object> iter : SdModulation.entrySet())
        {
            if (TextUtils.isEmpty(iter.getKey()))
            {
                continue;
            }

            if (iter.getKey().equalsIgnoreCase("petime"))
            {
                mSwitchDefParam.mPetime = (Long)iter.getValue();

            }
            else if (iter.getKey().equalsIgnoreCase("code"))
            {
                mSwitchDefParam.mCode = (String)iter.getValue();
                mSwitchDefParam.mCode = errFormat(mSwitchDefParam.mCode);
            }
        }

        getDownloadKitInfo(SdModulation);
        ReportProperties params = new ReportProperties();
        msgHeaderLoading(params, EventStep.EVENT_AGR_SWITCHDEF);
        // Format is copied at report time, so a format parsed after the switch start is the one
        // reported.
        mSwitchDefParam.mFormat = mVideoParam.mFormat;
        if(mUrlIndex >= 0)
        {
            mSwitchDefParam.mVt = mCdnInfo[mUrlIndex].mVt;
            mSwitchDefParam.mUrlIndex = mUrlIndex;
        }
        else
        {
            mSwitchDefParam.mVt = -1;
            mSwitchDefParam.mUrlIndex = -1;
        }

        JSONObject resultJson = new JSONObject();
        try
        {
            resultJson.put("reason", mSwitchDefParam.mReason);
            resultJson.put("auto", mSwitchDefParam.mAuto);
            resultJson.put("format", mSwitchDefParam.mFormat);
            resultJson.put("pstime", mSwitchDefParam.mPstime);
            resultJson.put("petime", mSwitchDefParam.mPetime);
            resultJson.put("lstime", System.currentTimeMillis());
            resultJson.put("letime", System.currentTimeMillis());
            resultJson.put("url", (TextUtils.isEmpty(mCurrentCdnUrl)) ? "" : mCurrentCdnUrl);
            resultJson.put("vt", mSwitchDefParam.mVt);
            resultJson.put("urlindex", mSwitchDefParam.mUrlIndex);
            resultJson.put("code", "");
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        sendEvent(params, ctx, resultJson, save);

        if(!save)
        {
            switchDefParamsReset();
        }
        return ;
    }

    /**
     * Closes and reports every measurement in a fixed order: ads, first load, seeks, buffering,
     * definition-switch loading, definition switch, then the finish report. With save true each
     * report goes into mSaveMsg and state is kept; ad state is reset only when sending live.
     */
    private void playVideoFinish(HashMap<String ,Object> finish, boolean save)
    {
        String code = null;
        Float duration = null;
        if(finish != null)
        {
            // finish may be null; when present, code must be a String and playduration a Float.
            code = (String)finish.get("code");
            duration = (Float)finish.get("playduration");
        }

        // One timestamp is shared by all end calls in this sequence.
        Long currTime = System.currentTimeMillis();

        HashMap<String ,Object> adReport = new HashMap<String ,Object>();
        if(duration != null)
        {
            adReport.put("playduration", duration);
        }
        if(!TextUtils.isEmpty(code))
        {
            adReport.put("code", code);
        }

        // The ad end uses the current time as its play end.
        adReport.put("petime", currTime);
        adLoadingReport(mCtx, adReport, save);

        if(!save)
        {
            _adLoadingReset();
        }

        HashMap<String ,Object> loadingReport = new HashMap<String ,Object>();
        if(!TextUtils.isEmpty(code))
        {
            loadingReport.put("code", code);
        }
        loadingReport.put("etime", currTime);
        // finish doubles as the download-kit map for the first-load report.
        videoLoadingReport(mCtx, loadingReport, finish, save);

        HashMap<String ,Object> seekReport = new HashMap<String ,Object>();
        if(!TextUtils.isEmpty(code))
        {
            seekReport.put("code", code);
        }
        seekRecordEnd(seekReport);
        seekRecordReport(mCtx, finish, save);

        HashMap<String ,Object> secodeBufferingReport = new HashMap<String ,Object>();
        if(!TextUtils.isEmpty(code))
        {
            secodeBufferingReport.put("code", code);
        }
        secodeBufferingReport.put("etime", currTime);
        bufferingRecordEnd(secodeBufferingReport);
        bufferingRecordReport(mCtx, finish, save);

        HashMap<String ,Object> switchdefLoadingReport = new HashMap<String ,Object>();
        if(!TextUtils.isEmpty(code))
        {
            switchdefLoadingReport.put("code", code);
            switchdefLoadingReport.put("etime", currTime);
        }

        // These two reports receive finish itself, so their end fields come from whatever finish
        // holds.
        switchDefLoadingReport(mCtx, finish, save);

        HashMap<String ,Object> switchdefReport = new HashMap<String ,Object>();
        switchDefReport(mCtx, finish, save);

        playVideoFinishReport(mCtx, finish, save);
        return ;
    }

    /**
     * Builds the finish step: playduration is the accumulated play time in seconds from playFin,
     * reason and code come from the map (reason 0 when the map is null), and ext carries the
     * private data, as a string when saving and as JSON when live.
     */
    private void playVideoFinishReport(Context ctx, HashMap<String ,Object> playReport, boolean save)
    {
        getDownloadKitInfo(playReport);
        ReportProperties params = new ReportProperties();
        msgHeaderLoading(params, EventStep.EVENT_AGR_PLAYFINISH);

        // E.g. 95500 ms of play gives 95.5.
        mPlayFinParam.mPlayDuration = (float)playFin() / 1000.0f;//s

        if((playReport != null))
        {
            for (Map.Entry<String, Object> iter : playReport.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }
                if(iter.getKey().equalsIgnoreCase("reason"))
                {
                    mPlayFinParam.mReason = (Integer)iter.getValue();

                }
                else if(iter.getKey().equalsIgnoreCase("code"))
                {
                    mPlayFinParam.mCode = (String)iter.getValue();
                    mPlayFinParam.mCode = errFormat(mPlayFinParam.mCode);
                }
            }
        }
        else
        {
            // Only a null map forces reason 0; a map without a reason key keeps the previous
            // value.
            mPlayFinParam.mReason = 0;
        }

        JSONObject resultJson = new JSONObject();

        try
        {
            resultJson.put("reason", mPlayFinParam.mReason);
            // The end time is taken now rather than from the map.
            resultJson.put("etime", System.currentTimeMillis());
            resultJson.put("playduration", String.valueOf(mPlayFinParam.mPlayDuration));
            resultJson.put("code", TextUtils.isEmpty(mPlayFinParam.mCode) ? "" : mPlayFinParam.mCode);
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
        }

        // Saved reports store ext as a string, matching data, so handleLastMsg can parse both
        // back.
        if(save)
        {
            params.put("ext", privateDataLoading().toString());
        }
        else
        {
            params.put("ext", privateDataLoading());
        }
        sendEvent(params, ctx, resultJson, save);
        if(!save)
        {
            finishPlayParamsReset();
        }

        return ;
    }

    /**
     * Parses the XML response: ip and tstid, the format and bitrate of the first fi marked sl=1,
     * dltype, then clip count, status, type, duration and vid from vi, and finally mCdnInfo from
     * every ui element's vt and url.
     */
    private void getvinfoXmlParse(String xml)throws Exception
    {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        //禁止DOCTYPE及实体展开
        try
        {
            // Rejecting DOCTYPE is not supported by every parser; a failure to set it is ignored
            // and entity expansion stays off below.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException ex)
        {
        }
        // Entity references are left unexpanded whatever the feature call above achieved.
        dbf.setExpandEntityReferences(false);
        DocumentBuilder db = dbf.newDocumentBuilder();
        Document doc = db.parse(new InputSource(new StringReader(xml)));
        //解析xml-------------------------------------------------------------------------------
        NodeList ipList = doc.getElementsByTagName("ip");
        if(ipList.getLength() > 0)
        {
            // Reads the first ip element's first child, its text node.
            mUserDev.mUip =  ipList.item(0).getFirstChild().getNodeValue();
        }

        NodeList testid_fromService_list = doc.getElementsByTagName("tstid");
        if(testid_fromService_list.getLength() > 0)
        {
            mUserDev.mTestId = Utils.optInt(testid_fromService_list.item(0).getTextContent(), 0);
        }

        NodeList flNodes = doc.getElementsByTagName("fi");
        for(int fltemp = 0; fltemp < flNodes.getLength(); fltemp++)
        {
            NodeList flchilds = flNodes.item(fltemp).getChildNodes();
            int isCurrent = -1;
            int format = 0;
            int rate = 0;
            for(int fli = 0; fli < flchilds.getLength(); fli++)
            {
                if(flchilds.item(fli).getNodeName().equalsIgnoreCase("sl"))
                {
                    int tmp = Utils.optInt(flchilds.item(fli).getTextContent(), 0);
                    if(tmp == 1)
                    {
                        // isCurrent only records that this fi was selected; the loop stops after
                        // the first such entry.
                        isCurrent = fltemp;
                    }
                }
                else if(flchilds.item(fli).getNodeName().equalsIgnoreCase("id"))
                {
                    format = Utils.optInt(flchilds.item(fli).getTextContent(), 0);
                }
                else if(flchilds.item(fli).getNodeName().equalsIgnoreCase("br"))
                {
                    rate = Utils.optInt(flchilds.item(fli).getTextContent(), 0);
                }
            }

            if(isCurrent >= 0)
            {
                mVideoParam.mFormat = format;
                mSwitchDefParam.mFormat = format;
                mVideoParam.mRate = rate;
                break;
            }
        }

        NodeList dltypeList = doc.getElementsByTagName("dltype");
        if(dltypeList.getLength() > 0)
        {
            mVideoParam.mDltype = Utils.optInt(dltypeList.item(0).getFirstChild().getNodeValue(), 0);
        }

        // Fields from every vi are applied in turn, so with several vi elements the last one wins,
        // except vid, which keeps the first non-empty value.
        NodeList viNodes = doc.getElementsByTagName("vi");
        for(int vi = 0; vi < viNodes.getLength(); vi++)
        {
            NodeList viChilds = viNodes.item(vi).getChildNodes();
            for(int vii = 0; vii < viChilds.getLength(); vii++)
            {
                if(viChilds.item(vii).getNodeName().equalsIgnoreCase("cl"))
                {
                    NodeList tmp = viChilds.item(vii).getChildNodes();
                    if(tmp != null)
                    {
                        for(int t = 0; t < tmp.getLength(); t++)
                        {
                            if(tmp.item(t).getNodeName().equalsIgnoreCase("fc"))
                            {
                                mVideoParam.mClip = Utils.optInt(tmp.item(t).getTextContent(), 0);
                                break;
                            }
                        }
                    }
                }
                else if(viChilds.item(vii).getNodeName().equalsIgnoreCase("vst"))
                {
                    mVideoParam.mStatus = Utils.optInt(viChilds.item(vii).getTextContent(), 0);
                }
                else if(viChilds.item(vii).getNodeName().equalsIgnoreCase("type"))
                {
                    mVideoParam.mType = Utils.optInt(viChilds.item(vii).getTextContent(), 0);
                }
                else if(viChilds.item(vii).getNodeName().equalsIgnoreCase("td"))
                {
                    // Parsed as double and narrowed to float; unreadable text gives 0.
                    mVideoParam.mDuration = (float)Utils.optDouble(viChilds.item(vii).getTextContent(), 0.0f);
                }
                else if(viChilds.item(vii).getNodeName().equalsIgnoreCase("vid"))
                {
                    // A vid already set by INIT_VERSION is kept.
                    if(TextUtils.isEmpty(mVideoParam.mVid))
                    {
                        mVideoParam.mVid = viChilds.item(vii).getTextContent();
                    }
                }
            }
        }


        NodeList uiNodes = doc.getElementsByTagName("ui");
        if(uiNodes.getLength() > 0)
        {
            // The CDN array is replaced only when at least one ui exists; otherwise it stays null
            // after updateGetvinfoRep.
            mCdnInfo = new cdnInfo[uiNodes.getLength()];
            for(int ui = 0; ui < uiNodes.getLength(); ui++)
            {
                mCdnInfo[ui] = new cdnInfo();
                NodeList uiNodeChilds = uiNodes.item(ui).getChildNodes();
                for(int uii = 0; uii < uiNodeChilds.getLength(); uii++)
                {
                    if (uiNodeChilds.item(uii).getNodeName().equalsIgnoreCase("vt"))
                    {
                        mCdnInfo[ui].mVt = Utils.optInt(uiNodeChilds.item(uii).getTextContent(), 0);
                    }
                    else if(uiNodeChilds.item(uii).getNodeName().equalsIgnoreCase("url"))
                    {
                        mCdnInfo[ui].mUrl = uiNodeChilds.item(uii).getTextContent();
                    }
                }
            }
        }
    }

    /**
     * Nulls every slot of the given array; updateGetvinfoRep also drops the array reference
     * itself.
     */
    private void cdnInfoReset(cdnInfo[] info)
    {
        if(info != null)
        {
            for(int i = 0; i < info.length; i++)
            {
                info[i] = null;
            }
        }
    }

    /**
     * Parses the JSON response only when s is "o": applies format and bitrate of each fi with sl
     * 1, fields of the first vi, tstid if present, then reads dltype, ip and the first vi's CDN
     * list. A missing required key throws JSONException, which updateGetvinfoRep logs.
     */
    private void getvinfoJsonParse(String json)throws Exception
    {
        JSONObject jsonVideo = new JSONObject(json);
        String success = jsonVideo.getString("s");
        // Any other status leaves every field as updateGetvinfoRep reset it.
        if (!"o".equals(success))
        {
            return;
        }

        JSONArray valArray = jsonVideo.getJSONObject("fl").getJSONArray("fi");
        for (int i = 0; i < valArray.length(); i++)
        {
            // Unlike the XML path there is no break, so with several selected formats the last one
            // is kept.
            if (valArray.getJSONObject(i).has("sl") && valArray.getJSONObject(i).optInt("sl") == 1)
            {
                if (valArray.getJSONObject(i).has("id"))
                {
                    mVideoParam.mFormat = valArray.getJSONObject(i).optInt("id");
                    mSwitchDefParam.mFormat = mVideoParam.mFormat;
                }
                if(valArray.getJSONObject(i).has("br"))
                {
                    mVideoParam.mRate = valArray.getJSONObject(i).optInt("br");
                }
            }
        }

        JSONArray jsonResult = jsonVideo.getJSONObject("vl").getJSONArray("vi");
        if (jsonResult.length() >0 )
        {
            JSONObject jsonObject = jsonResult.getJSONObject(0);
            if(jsonObject.has("td"))
            {
                mVideoParam.mDuration = (float)jsonObject.optDouble("td");
            }

            if(jsonObject.has("type"))
            {
                mVideoParam.mType = jsonObject.optInt("type");
            }

            if(jsonObject.has("vst"))
            {
                mVideoParam.mStatus = jsonObject.optInt("vst");
            }

            if(jsonObject.has("cl"))
            {
                mVideoParam.mClip = jsonObject.getJSONObject("cl").optInt("fc");
            }

            if (jsonObject.has("vid") && TextUtils.isEmpty(mVideoParam.mVid))
            {
                mVideoParam.mVid = jsonObject.getString("vid");
            }
        }

        if (jsonVideo.has("tstid"))
        {
            mUserDev.mTestId = jsonVideo.getInt("tstid");
        }

        // Required keys: if absent, getInt and getString throw and the CDN list below is not
        // built.
        mVideoParam.mDltype = jsonVideo.getInt("dltype");
        mUserDev.mUip = jsonVideo.getString("ip");

        // CDNs come only from the first vi's ul.ui list.
        JSONArray vi = jsonVideo.getJSONObject("vl").getJSONArray("vi");
        if (vi.length() > 0)
        {
            JSONArray ui = vi.getJSONObject(0).getJSONObject("ul").getJSONArray("ui");
            if (ui.length() > 0)
            {
                mCdnInfo = new cdnInfo[ui.length()];
                for (int i = 0; i < ui.length(); i++)
                {
                    mCdnInfo[i] = new cdnInfo();
                    if (ui.getJSONObject(i).has("url"))
                    {
                        mCdnInfo[i].mUrl = ui.getJSONObject(i).optString("url");
                    }

                    if (ui.getJSONObject(i).has("vt"))
                    {
                        mCdnInfo[i].mVt = ui.getJSONObject(i).optInt("vt");
                    }
                }
            }
        }
    }///////////getvinfo json

    //////////////////////////////////////////////////////////////////////////////////////
    //////////////////////////////////重置////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////
    private void extraInfoReset()
    {
        mExParam.mCid = "";
    }

    private void privateParamReset()
    {
        mPrivData.mSdkUpperParams.clear();
        mPrivData.mDecMode = "";
        mPrivData.mFastOpen = 0;
    }

    /**
     * Clears everything derived from a getvinfo response, including the CDN-derived vt and
     * urlindex values, and restores the unset downloadkit value -1.
     */
    private void getvinfoRepReset()
    {
        mUserDev.mUip = "";
        mUserDev.mTestId = 0;
        mVideoParam.mFormat = 0;
        mVideoParam.mRate = 0;
        mVideoParam.mDltype = 0;
        mVideoParam.mDuration = 0;
        mVideoParam.mType = 0;
        mVideoParam.mStatus = 0;
        mVideoParam.mClip = 0;
        mSwitchDefParam.mFormat = 0;
        mSwitchDefLoadingParam.mVt = 0;
        mSwitchDefLoadingParam.mUrlIndex = 0;
        mSwitchDefParam.mVt = 0;
        mSwitchDefParam.mUrlIndex = 0;
        mVideoFirstLoadingParam.mVt = 0;
        mVideoFirstLoadingParam.mUrlIndex = 0;
        mUserDev.mConfid = 0;
        mUserDev.mDownloadkit = -1;
    }

    private void userInfoReset()
    {
        mUserDev.mLoginType = 0;
        mUserDev.mLoginId = "";
        mUserDev.mLoginEx = "";
        mUserDev.mVip = 0;
        mUserDev.mFreeType = 0;
    }

    /**
     * Clearing mOnline and playType makes _handleMessage drop events until the next INIT_VERSION.
     */
    private void videoInfoReset()
    {
        mVideoParam.mVid = "";
        mUserDev.mOnline = 0;
        playType = 0;
    }

    /**
     * -1 is the unset player type; bufferingRecordStart's TV near-end check applies only to type
     * 0.
     */
    private void playerInfoReset()
    {
        mUserDev.mPlayerType = -1;
    }

    /**
     * Called by sendEvent after every report, so CDN addresses, p2p and speed apply to one report
     * only.
     */
    private void downloadKitInfoReset()
    {
        mUserDev.mCdnUip = "";
        mUserDev.mCdnIp  = "";
        mUserDev.mP2p = -1;
        mUserDev.mSpeed = 0;
    }


    /**
     * Finish fields return to their empty values; playFin's totals are cleared separately by
     * playInfoReset.
     */
    private void finishPlayParamsReset()
    {
        mPlayFinParam.mReason = 0;
        mPlayFinParam.mPlayDuration = 0;
        mPlayFinParam.mCode = "";
        mPlayFinParam.mEtime = 0;
    }

    private void switchDefParamsReset()
    {
        mSwitchDefParam.mReason = 0;
        mSwitchDefParam.mAuto = 0;
        mSwitchDefParam.mFormat = 0;
        mSwitchDefParam.mPstime = 0;
        mSwitchDefParam.mPetime = 0;
        mSwitchDefParam.mCode = "";
        mSwitchDefParam.mLstime = 0;
        mSwitchDefParam.mLetime = 0;
        mSwitchDefParam.mUrl = "";
        mSwitchDefParam.mVt = 0;
        mSwitchDefParam.mUrlIndex = 0;
        // Reopens switch starts; without this a new switch would be ignored.
        mSwitchStatus = SWITCHDEF_STATUS_START;
    }

    private void switchDefLoadingParamsReset()
    {
        mSwitchDefLoadingParam.mType = 0;
        mSwitchDefLoadingParam.mStime = 0;
        mSwitchDefLoadingParam.mEtime = 0;
        mSwitchDefLoadingParam.mBufferDuration = 0;
        mSwitchDefLoadingParam.mCode = "";
        mSwitchDefLoadingParam.mUrl = "";
        mSwitchDefLoadingParam.mVt = 0;
        mSwitchDefLoadingParam.mUrlIndex = 0;
        mSwitchLoadingStatus = SWITCHDEFLOADING_STATUS_START;
    }

    /**
     * Drops the record map so the next buffering start creates a fresh one and zeroes the totals.
     */
    private void secodeBufferingParamsReset()
    {
        if(mSecodeBufferingTotalParam.mBuffings != null)
        {
            mSecodeBufferingTotalParam.mBuffings.clear();
            mSecodeBufferingTotalParam.mBuffings = null;
        }

        mSecodeBufferingTotalParam.mTcount = 0;
        mSecodeBufferingTotalParam.mTduration = 0;
        mSecodeBufferingTotalParam.mLastTime = 0;
        mSecodeBufferingTotalParam.mCurStatus =
                SecodeBufferingTotalParam.BUFFERING_START;
    }

    /**
     * Same pattern for seeks; the map is recreated by the next accepted seek start.
     */
    private void seekRecordParamsReset()
    {
        if(mSeekRecordParam.mSeeks != null)
        {
            mSeekRecordParam.mSeeks.clear();
            mSeekRecordParam.mSeeks = null;
        }

        mSeekRecordParam.mTcount = 0;
        mSeekRecordParam.mTbcount = 0;
        mSeekRecordParam.mLastTime = 0;
        mSeekRecordParam.mTbDuration = 0;
        mSeekRecordParam.mCurStatus = SeekRecordParam.SEEK_START;
        mSeekRecordParam.mLastTimeBuffering = 0;
    }

    /**
     * Also reopens first-load starts for the next playback or report.
     */
    private void firstLoadingParamsReset()
    {
        mVideoFirstLoadingParam.mStime = 0;
        mVideoFirstLoadingParam.mEtime = 0;
        mVideoFirstLoadingParam.mBufferDuration = 0;
        mVideoFirstLoadingParam.mCode = "";
        mVideoFirstLoadingParam.mUrl = "";
        mVideoFirstLoadingParam.mVt = 0;
        mVideoFirstLoadingParam.mUrlIndex = 0;
        mVideoFirstStatus = VIDEOFIRST_STATUS_START;
    }

    private void getvkeyParamsReset()
    {
        mGetvkeyParam.mStime = 0;
        mGetvkeyParam.mEtime = 0;
        mGetvkeyParam.mIp = "";
        mGetvkeyParam.mCode = "";
    }

    private void getVinfoParamsReset()
    {
        mGetvinfoParam.mStime = 0;
        mGetvinfoParam.mEtime = 0;
        mGetvinfoParam.mIp = "";
        mGetvinfoParam.mCode = "";
    }

    private void adCgiParamsReset()
    {
        mAdCgiParam.mStime = 0;
        mAdCgiParam.mEtime = 0;
        mAdCgiParam.mIp = "";
        mAdCgiParam.mCode = "";
    }

    private void playerCreateParamsReset()
    {
        mPlayerCreateParam.mStime = 0;
        mPlayerCreateParam.mEtime = 0;
        mPlayerCreateParam.mCode = "";
    }

    private void enterDetailPageParamsReset()
    {
        mEnterDetailPageParam.mStime = 0;
        mEnterDetailPageParam.mCode = "";
    }

    /**
     * Returns all per-playback state to its initial values for a new flow id, including the
     * sequence number and cdnid -2; run by UPDATE_FLOWID before the new id is stored. The CDN list
     * and match, device and version fields, and the app state are kept.
     */
    private void allPramsReset()
    {
        mUserDev.mSeq = 0;
        mUserDev.mCdnid = -2;
        mLastScene = 0;
        mLastEvent = 0;
        finishPlayParamsReset();
        switchDefParamsReset();
        switchDefLoadingParamsReset();
        secodeBufferingParamsReset();
        seekRecordParamsReset();
        firstLoadingParamsReset();
        _adLoadingReset();
        getvkeyParamsReset();
        getVinfoParamsReset();
        adCgiParamsReset();
        playerCreateParamsReset();
        enterDetailPageParamsReset();
        getvinfoRepReset();
        playerInfoReset();
        videoInfoReset();
        userInfoReset();
        downloadKitInfoReset();
        returnForegroundReset();
        enterBackgroundReset();
        privateParamReset();
        playInfoReset();
        extraInfoReset();
    }

    /**
     * Runs on the sync thread. FIRST_ENTER resends saved reports once per handler, EXIT_THR wakes
     * release() on old API levels, and every other message goes to _handleMessage.
     */
    private class EvHandler extends Handler
    {
        /**
         * Guards against a repeated FIRST_ENTER; later copies fall through to _handleMessage.
         */
        private boolean mFirst = true;

        public EvHandler(Looper l)
        {
            super(l);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Runs before any other message of this instance, since the constructor posts it
            // first.
            if ((FIRST_ENTER == msg.what) && mFirst)
            {
                String eventId = EVENT_ID;

                if(!PlayerStrategy.IS_TV)
                {
                    eventId = EVENT_ID_SDK;
                }

                handleLastMsg(mCtx, eventId);
                mFirst = false;
            }
            else if ((EXIT_THR == msg.what))
            {
                synchronized(mExitThread)
                {
                    // Notifying before setting the flag works because the waiter must retake the
                    // monitor, which is released only after the flag is set.
                    mExitThread.notify();
                    mExitThread[0] = true;
                }
            }
            else
            {
                _handleMessage(msg);
            }
        }
    }

    /**
     * Drops the old CDN list and match, then fills video and CDN fields from the response: the
     * text form when present (text containing "<?xml" is parsed as XML, anything else as JSON),
     * otherwise the structured response object. Any exception is logged with the response and
     * leaves the fields partly updated.
     */
    private void updateGetvinfoRep(Object jce)
    {
        // Reset first so a failed parse leaves no stale CDN data for findCurrentCdnInfo.
        cdnInfoReset(mCdnInfo);
        mUrlIndex = -1;
        mCdnInfo = null;

        try
        {
            if(jce != null && jce instanceof VideoInfo)
            {
                if (((VideoInfo)jce).getXml() != null)
                {
                    String tmp = ((VideoInfo)jce).getXml();
                    if(tmp != null)
                    {
                        // The check looks for an XML declaration anywhere in the text, not just at
                        // the start.
                        if(tmp.contains("<?xml"))
                        {
                            getvinfoXmlParse(tmp);
                        }
                        else
                        {
                            getvinfoJsonParse(tmp);
                        }
                    }
                }
                else
                {
                    // Structured response path; it must be a TVK_GetInfoResponse or the cast
                    // throws and is logged.
                    Object obj = ((VideoInfo)jce).getJceresponse();
                    if(obj != null)
                    {
                        TVK_GetInfoResponse re = (TVK_GetInfoResponse)(obj);
                        if(re != null)
                        {
                            // Every selected format is applied, so the last one with selected == 1
                            // wins.
                            for(TVK_FormatNode node : re.formatList)
                            {
                                if(node.selected == 1)
                                {
                                    mVideoParam.mFormat = node.formatID;
                                    mSwitchDefParam.mFormat = mVideoParam.mFormat;
                                    if(node.detail != null)
                                    {
                                        mVideoParam.mRate = node.detail.bitrate;
                                    }
                                }
                            }

                            mVideoParam.mDuration = re.vidNode.totalTime;
                            mVideoParam.mStatus = re.vidNode.status;
                            mVideoParam.mType = re.vidNode.mediaType;
                            mVideoParam.mClip = re.vidNode.clipNum;
                            // A vid set by INIT_VERSION takes precedence over the response's vid.
                            if(TextUtils.isEmpty(mVideoParam.mVid))
                            {
                                mVideoParam.mVid = re.vidNode.vid;
                            }
                            mUserDev.mTestId = (int)re.baseInfo.testID;

                            mVideoParam.mDltype = re.vidNode.containerType;

                            mUserDev.mUip = re.baseInfo.userIp;

                            // Only the first entry of urlList supplies CDNs; an empty list gives
                            // an empty array.
                            int urlSize = re.urlList.get(0).urlList.size();
                            if(urlSize >= 0)
                            {
                                mCdnInfo = new cdnInfo[re.urlList.get(0).urlList.size()];
                                for(int i = 0; i < urlSize; i++)
                                {
                                    mCdnInfo[i] = new cdnInfo();
                                    mCdnInfo[i].mUrl = re.urlList.get(0).urlList.get(i).url;
                                    mCdnInfo[i].mVt = re.urlList.get(0).urlList.get(i).vt;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch(Exception ex)
        {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getvinfo response ==> (" +  jce + ")");
            QLogUtil.e(TAG,ex);
        }

    }

    /**
     * Derives login type, id and extra from the user info. On TV: LOGIN_QQ gives type 1 with the
     * open id; LOGIN_WX gives 3 and OTHERS 5, with the id taken from the vuserid entry of the
     * login cookie. Elsewhere LOGIN_QQ gives 1 with uin and WX open id, LOGIN_WX 3 with the two
     * swapped, and other types fall through to type 0. It then sets the vip flag and a
     * free-traffic type.
     */
    private void updateUserInfo(TVK_UserInfo u)
    {
        if(u != null)
        {
            do {
                if (PlayerStrategy.IS_TV) //TV上独有
                {
                    if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == u.getLogintype())
                    {
                        mUserDev.mLoginType = 1;
                        mUserDev.mLoginId = u.getOpenId();
                        mUserDev.mLoginEx = "";
                        break;
                    } else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == u.getLogintype()
                            || TVK_UserInfo.LOGINTYPE.OTHERS == u.getLogintype())
                    {
                        int type = 3;
                        if(TVK_UserInfo.LOGINTYPE.OTHERS == u.getLogintype())
                        {
                            type = 5;
                        }

                        mUserDev.mLoginType = type;
                        String loginCookie = u.getLoginCookie();
                        String loginId = null;
                        if (loginCookie != null)
                        {
                            try
                            {
                                // Cookie is split on ";" then "=", e.g. "a=1;vuserid=42" yields
                                // 42; with several vuserid entries the last wins.
                                String[] tmp = loginCookie.split(";");
                                if (tmp != null)
                                {
                                    for (int i = 0; i < tmp.length; i++)
                                    {
                                        String [] temp =  tmp[i].split("=");
                                        if(temp != null && temp[0].equalsIgnoreCase("vuserid"))
                                        {
                                            loginId = temp[1];
                                        }
                                    }
                                }
                            } catch (Exception e)
                            {
                                QLogUtil.e(TAG, e);
                            }
                        }

                        mUserDev.mLoginId = TextUtils.isEmpty(loginId) ? "" : loginId;
                        mUserDev.mLoginEx = "";
                        break;
                    }
                    // TV with any other login type leaves the previous login fields untouched.
                    break;
                } else
                {
                    if (TVK_UserInfo.LOGINTYPE.LOGIN_QQ == u.getLogintype())
                    {
                        mUserDev.mLoginType = 1;
                        mUserDev.mLoginId = u.getUin(); //qq
                        mUserDev.mLoginEx = u.getWx_openID(); //微信open id
                        break;
                    } else if (TVK_UserInfo.LOGINTYPE.LOGIN_WX == u.getLogintype())
                    {
                        mUserDev.mLoginType = 3;
                        mUserDev.mLoginId = u.getWx_openID(); //微信open id
                        mUserDev.mLoginEx = u.getUin();
                        break;
                    }
                }

                // Fallback for non-TV logins that are neither type above.
                StringBuffer sbr = new StringBuffer();
                if (!TextUtils.isEmpty(u.getWx_openID()))
                {
                    sbr.append(u.getWx_openID());
                }

                // The separator is added only after a non-empty open id, e.g. open id "o" and uin
                // "u" give "o;u", uin alone gives "u".
                if (!TextUtils.isEmpty(sbr))
                {
                    sbr.append(";");
                }

                if (!TextUtils.isEmpty(u.getUin()))
                {
                    sbr.append(u.getUin());
                }

                // Fallback sets type 0 and leaves mLoginId as it was.
                mUserDev.mLoginType = 0;
                mUserDev.mLoginEx = sbr.toString();
            }while(false);

            boolean isvip = u.isVip();
            // Applied for every user info, whatever the login type.
            mUserDev.mVip = (!isvip) ? 0 : 1;
            // unicomtype 0, 1 and 2 map to 10, 11 and 12 and any other value to 0; without
            // unicomtype, a non-empty telcom entry gives 20, otherwise the previous free type
            // stays.
            if(TencentVideo.mFreeNetFlowRequestMap != null)
            {
                String unicomtype = TencentVideo.mFreeNetFlowRequestMap.get("unicomtype");
                if(unicomtype != null && !TextUtils.isEmpty(unicomtype))
                {
                    int freeType = 0;
                    switch(Utils.optInt(unicomtype, -1))
                    {
                        case 0:
                            freeType = 10;
                            break;
                        case 1:
                            freeType = 11;
                            break;
                        case 2:
                            freeType = 12;
                            break;
                        default:
                            break;
                    }

                    mUserDev.mFreeType = freeType;
                }
                else
                {
                    String telcom = TencentVideo.mFreeNetFlowRequestMap.get("telcom");
                    if(telcom != null && !TextUtils.isEmpty(telcom))
                    {
                        mUserDev.mFreeType = 20;
                    }
                }
            }
        }
    }

    /**
     * Copies vid, play type, cid and the caller's report map; sets fast-open when play type 2 has
     * no vid, and marks the video online unless play type is 3 or 4. v must be non-null.
     */
    private void updateVideoInfo(TVK_PlayerVideoInfo v)
    {
        mVideoParam.mVid = v.getVid();
        playType = v.getPlayType();

        mExParam.mCid = v.getCid();
        Map<String, String> reportInfo = v.getReportInfoMap();
        if(reportInfo != null)
        {
            mPrivData.mSdkUpperParams.clear();
            for(Map.Entry<String,String> iter : reportInfo.entrySet())
            {
                mPrivData.mSdkUpperParams.put(iter.getKey(), iter.getValue());
            }
        }

        // Fast-open is only ever set to 1 here; privateParamReset clears it.
        if(TextUtils.isEmpty(v.getVid()) && (v.getPlayType() == 2))
        {
            mPrivData.mFastOpen = 1;
        }

        // Play type 2 is the only one _handleMessage accepts, and it is always marked online here.
        if((3 == v.getPlayType()) || (4 == v.getPlayType()))
        {
            mUserDev.mOnline = 0;
        }
        else
        {
            mUserDev.mOnline = 1;
        }
    }

    /**
     * Maps network class 4, 3 and 2 to the 4G, 3G and 2G codes first; only when none match does
     * network type 1 give WIFI and 5 give LINE; anything else is UNKNOW.
     */
    private int updateNetworkType(Context ctx)
    {
        int type = NETWORK_TYPE_UNKNOW;
        int netWorkClass = VcSystemInfo.getNetworkClass(ctx);
        int networkType = VcSystemInfo.getNetWorkType(ctx);
        if(4 == netWorkClass)
        {
            type = NETWORK_TYPE_4G;
        }
        else if(3 == netWorkClass)
        {
            type = NETWORK_TYPE_3G;
        }
        else if(2 == netWorkClass)
        {
            type = NETWORK_TYPE_2G;
        }
        else if(1 == networkType)
        {
            // Network type is consulted only after the class checks fail.
            type = NETWORK_TYPE_WIFI;
        }
        else if(5 == networkType)
        {
            type = NETWORK_TYPE_LINE;
        }

        return type;
    }

    /**
     * Fills model, OS version, resolution and guid once each, while confid is refreshed on every
     * call.
     */
    private void updateDevInfo()
    {
        if(TextUtils.isEmpty(mUserDev.mDeviceName))
        {
            mUserDev.mDeviceName = Build.MODEL;
        }

        if(TextUtils.isEmpty(mUserDev.mOsVer))
        {
            mUserDev.mOsVer = String.format("android %s", Build.VERSION.RELEASE);
        }

        if(TextUtils.isEmpty(mUserDev.mResolution))
        {
            // Height comes first, e.g. height 1920 and width 1080 give "1920*1080".
            mUserDev.mResolution = String.format("%d*%d",
                    VcSystemInfo.getScreenHeight(mCtx), VcSystemInfo.getScreenWidth(mCtx));
        }

        if (TextUtils.isEmpty(mUserDev.mGuid))
        {
            mUserDev.mGuid = TencentVideo.getStaGuid();
        }

        // Refreshed every time because getvinfoRepReset clears it at each new flow id.
        mUserDev.mConfid = TencentVideo.getConfid();
    }

    /**
     * Fills player, app and p2p versions once each, removing every "V" (or every "P2P." for the
     * p2p version), e.g. "V1.2" becomes "1.2".
     */
    private void updateVersionInfo()
    {
        if(TextUtils.isEmpty(mUserDev.mPlayerVer))
        {
            mUserDev.mPlayerVer = PlayerStrategy.getPlayerVersion();
            if(!TextUtils.isEmpty(mUserDev.mPlayerVer) && (mUserDev.mPlayerVer.contains("V")))
            {
                mUserDev.mPlayerVer = mUserDev.mPlayerVer.replace("V", "");
            }
        }

        if(TextUtils.isEmpty(mUserDev.mAppVer))
        {
            mUserDev.mAppVer = VcSystemInfo.getAppVersionName(mCtx);
            if(!TextUtils.isEmpty(mUserDev.mAppVer) && (mUserDev.mAppVer.contains("V")))
            {
                mUserDev.mAppVer = mUserDev.mAppVer.replace("V", "");
            }
        }

        // The p2p version stays empty while no play manager exists and is retried on the next
        // call.
        if (TextUtils.isEmpty(mUserDev.mP2pVer) && FactoryManager.getPlayManager() != null) {
            mUserDev.mP2pVer = FactoryManager.getPlayManager().getCurrentVersion();
            if(!TextUtils.isEmpty(mUserDev.mP2pVer) && (mUserDev.mP2pVer.contains("P2P.")))
            {
                mUserDev.mP2pVer = mUserDev.mP2pVer.replace("P2P.", "");
            }
        }
    }

    /**
     * Stores the player type and the create error code, formatted with errFormat; both keys are
     * checked on each entry.
     */
    private void updatePlayerInfo(HashMap<String, Object> player)
    {
        if(player != null)
        {
            for (Map.Entry<String, Object> iter : player.entrySet()) {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }

                if (iter.getKey().equalsIgnoreCase("playertype"))
                {
                    mUserDev.mPlayerType = (Integer)iter.getValue();
                }

                if (iter.getKey().equalsIgnoreCase("code"))
                {
                    mPlayerCreateParam.mCode = (String)iter.getValue();
                    mPlayerCreateParam.mCode = errFormat(mPlayerCreateParam.mCode);
                }
            }
        }
    }

    private void updateDownloadKitInfo(HashMap<String, Object> dk)
    {
        if(dk != null)
        {
            for (Map.Entry<String, Object> iter : dk.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }
                if(iter.getKey().equalsIgnoreCase("cdnuip"))
                {
                    mUserDev.mCdnUip = (String)iter.getValue();

                }
                else if(iter.getKey().equalsIgnoreCase("cdnip"))
                {
                    mUserDev.mCdnIp = (String)iter.getValue();
                }
                else if(iter.getKey().equalsIgnoreCase("p2p"))
                {
                    mUserDev.mP2p = (Integer)iter.getValue();
                }
            }
        }
    }

    /**
     * Internal message ids posted through inform; onEvent translates external event codes into
     * these.
     */
    private static class EventMsg
    {
        public final static int SAVE_MSG = 4097;//保存最新的getvinfo信息
        public final static int INIT_USERDEV= 4098; //初始化user部分
        public final static int INIT_DEVICE = 4099; //初始化device部分
        public final static int UPDATE_DOWNLOAD_INFO = 4101; //更新downloadkit信息
        public final static int INIT_VERSION = 4102; //初始化version部分
        public final static int UPDATE_FLOWID = 4103; //更新FLOWID

        public final static int EVENT_ENTERDETAIL_STIME = 5095;
        public final static int EVENT_PLAYERCREATE_STIME = 5097;
        public final static int EVENT_PLAYERCREATE_ETIME = 5098; //obj in HashMap.
        public final static int EVENT_ADCGI_STIME = 5106;
        public final static int EVENT_ADCGI_ETIME = 5108; //obj in HashMap.
        public final static int EVENT_GETVINFO_STIME = 5116; //obj in HashMap.
        public final static int EVENT_GETVINFO_ETIME = 5117; //obj in HashMap.
        public final static int EVENT_GETVKEY_STIME = 5126;
        public final static int EVENT_GETVKEY_ETIME = 5127;
        public final static int EVENT_ADLOADING_INFO = 5136;
        public final static int EVENT_ADVIEW_STARTLOADING = 5137;
        public final static int EVENT_ADVIEW_LOADINGSUCCESS= 5138;
        public final static int EVENT_ADVIEW_STARTPLAY = 5139;     //广告开始播放
        public final static int EVENT_ADVIEW_ENDPLAY = 5140;       //广告结束播放
        public final static int EVENT_VIDEOFIRST_STIME = 5146;     //首次加载开始时间
        public final static int EVENT_VIDEOFIRST_ETIME = 5147;     //首次加载结束时间
        public final static int EVENT_SWITCHDEFLOADING_STIME = 5156;
        public final static int EVENT_SWITCHDEFLOADING_ETIME = 5157;
        public final static int EVENT_SECODEBUFFERING_START = 5166;
        public final static int EVENT_SECODEBUFFERING_STOP = 5167;
        public final static int EVENT_SECODEBUFFERING_TOTAL = 5168;//二次缓冲统计事件
        public final static int EVENT_SEEKRECORD_START = 5176;
        public final static int EVENT_SEEKRECORD_STOP = 5177;
        public final static int EVENT_SEEKRECORD_TOTAL = 5178;//拖拽统计事件
        public final static int EVENT_SEEK_STARTBUFFERING = 5179;
        public final static int EVENT_SEEK_ENDOFBUFFERING = 5180;
        public final static int EVENT_SWITCHDEF_START = 5186;
        public final static int EVENT_SWITCHDEF_STOP = 5187;
        public final static int EVENT_PLAYVIDEO_FIN= 5196;
        public final static int EVENT_FINDCDNURL = 14097;
        public final static int EVENT_VIEW_ONPAUSE = 14098;
        public final static int EVENT_VIEW_ONSTART= 14099;
        public final static int EVENT_VIEW_ONRESUME= 14100;
        public final static int EVENT_VIEW_ACTIVITY_ONPAUSE= 14106;
        public final static int EVENT_VIEW_ACTIVITY_ONRESUME= 14107;
        public final static int EVENT_SAVEMSG = 14116;
        public final static int EVENT_VIEW_SET_PLAYSCENE= 14126;
        public final static int EVENT_VIEW_USERACTIONREPORT= 14127;
        public final static int EVENT_SET_MEDIA_CODEC_MODE = 14196;
        public final static int EVENT_SET_OMG_ID = 14197;

    }

    /**
     * Values sent as the header's step field; each report passes its own.
     */
    private static class EventStep
    {
        public final static int EVENT_AGR_ENTERDETAIL = 0;
        public final static int EVENT_AGR_PLAYERCREATE = 5;
        public final static int EVENT_AGR_ADCGI = 10;
        public final static int EVENT_AGR_GETVINFO = 15;
        public final static int EVENT_AGR_GETVKEY = 20;
        public final static int EVENT_AGR_ADFINISH = 25;
        public final static int EVENT_AGR_VIDEOFIRST = 30;
        public final static int EVENT_AGR_SECODEBUFFERING = 35;
        public final static int EVENT_AGR_SEEKRECORD = 40;
        public final static int EVENT_AGR_SWITCHDEFLOADING = 31;
        public final static int EVENT_AGR_SWITCHDEF = 45;
        public final static int EVENT_AGR_PLAYFINISH = 50;
        public final static int EVENT_AGR_EXITFOREGROUND = 48;
        public final static int EVENT_AGR_ENTERFOREGROUND = 49;
    }

    /**
     * Posts id and payload to the sync thread and returns at once; may be called from any thread,
     * and handling happens later in posting order. After release nothing is posted.
     */
    @Override
    public void inform(int id, Object p)
    {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "ReportMgr, id=" + id +  ", params:" + ((p == null) ? "null" : p.toString()));
        // mRelease is read without a lock, so a message posted right as release starts can still
        // be queued.
        if(!mRelease)
        {
            Message m = Message.obtain();
            m.what = id;
            m.obj = p;
            mEvHandler.sendMessage(m);
        }
    }

    /**
     * Stops signal updates and shuts the sync thread down, waiting for it to end; must not run on
     * the sync thread itself, since it joins that thread.
     */
    @Override
    public void release()
    {
        mRelease = true;
        if(!PlayerStrategy.IS_TV)
        {
            signalStrengthUnRegister();
        }

        if(mSyncThread != null)
        {
            // quitSafely lets messages already queued run before the looper stops.
            if (Build.VERSION.SDK_INT >= 18)
            {
                mSyncThread.quitSafely();
            }else {
                // Below API 18 the handler is sent EXIT_THR while the monitor is held, so the
                // handler cannot set the flag before this loop starts waiting; messages queued
                // ahead of EXIT_THR are handled first.
                synchronized(mExitThread)
                {
                    mExitThread[0] = false;
                    Message m = Message.obtain();
                    m.what = EXIT_THR;
                    mEvHandler.sendMessage(m);
                    while (mExitThread[0] != true)
                    {
                        try
                        {
                            // Waits in 5-second slices and rechecks the flag, which also covers
                            // spurious wakeups.
                            mExitThread.wait(5000, 0);
                        } catch (InterruptedException e)
                        {
                            QLogUtil.e(TAG,e);
                        }
                    }
                }

                // Only after the handshake is quit called, so no queued message is lost on old API
                // levels.
                mSyncThread.quit();
            }

            try
            {
                // join returns once the looper has exited; an interrupt is logged and the thread
                // reference is still dropped.
                mSyncThread.join();
            }catch(InterruptedException e)
            {
                QLogUtil.e(TAG,e);
            }
            mSyncThread = null;
        }
    }

    /**
     * Translates external event codes into EventMsg ids, stamping System.currentTimeMillis into
     * the payload map or replacing the payload for timing events, then posts via inform. Payload
     * maps are changed in place, so codes that add keys need a mutable, non-null map. Code 1000
     * triggers release on a pool thread; unknown codes post nothing.
     */
    @Override
    public void onEvent(int what, int agr1, int late, String codeInfo, Object obj)
    {
        int id = -1;
        switch (what)
        {
            case 0:
                id = EventMsg.SAVE_MSG;
                break;
            case 10:
                id = EventMsg.EVENT_ENTERDETAIL_STIME;
                break;
            case 11:
                id = EventMsg.INIT_USERDEV;
                break;
            case 12:
                id = EventMsg.INIT_VERSION;
                break;
            case 13:
                id = EventMsg.EVENT_ADLOADING_INFO;
                break;
            case 14:
                id = EventMsg.EVENT_FINDCDNURL;
                break;
            case 15:
                id = EventMsg.UPDATE_FLOWID;
                break;
            case 16:
                // Save requests always record reason 2 in the caller's map before saving.
                HashMap<String, Object> finish = (HashMap<String, Object>)obj;
                finish.put("reason", 2);
                id = EventMsg.EVENT_SAVEMSG;
                break;
            case 100:
                obj = System.currentTimeMillis();
                id = EventMsg.EVENT_PLAYERCREATE_STIME;
                break;
            case 101:
                HashMap<String, Object> create = (HashMap<String, Object>)obj;
                create.put("etime", System.currentTimeMillis());
                id = EventMsg.EVENT_PLAYERCREATE_ETIME;
                break;
            case 102:
                HashMap<String, Object> videoEtime = (HashMap<String, Object>)obj;
                videoEtime.put("etime", System.currentTimeMillis());
                id = EventMsg.EVENT_VIDEOFIRST_ETIME;
                break;
            case 103:
                id = EventMsg.EVENT_VIEW_ONRESUME;
                break;
            case 104:
                id = EventMsg.EVENT_VIEW_ONPAUSE;
                break;
            case 105:
                id = EventMsg.EVENT_VIEW_ONSTART;
                break;
            case 107:
                // A completion caused by a definition switch is not treated as the end of
                // playback.
                if(obj != null)
                {
                    String switchDefn = (String)((HashMap<String, Object>)obj).get("switchDefn");
                    if(!TextUtils.isEmpty(switchDefn) && switchDefn.equals("true"))
                    {
                        return;
                    }
                }
                // Normal completion is finish reason 1; codes 108 and 113 pass the caller's map
                // unchanged.
                HashMap<String, Object> complete = (HashMap<String, Object>)obj;
                complete.put("reason", 1);
                id = EventMsg.EVENT_PLAYVIDEO_FIN;
                break;
            case 108:
                id = EventMsg.EVENT_PLAYVIDEO_FIN;
                break;
            case 109:
                HashMap<String, Object> seekStart = (HashMap<String, Object>)obj;
                seekStart.put("lstime", System.currentTimeMillis());
                id = EventMsg.EVENT_SEEKRECORD_START;
                break;
            case 110:
                HashMap<String, Object> seekStop = (HashMap<String, Object>)obj;
                seekStop.put("letime", System.currentTimeMillis());
                id = EventMsg.EVENT_SEEKRECORD_STOP;
                break;
            case 111:
                HashMap<String ,Object> startBuffering = (HashMap<String ,Object>)obj;
                // The payload must carry stime as a Long; it is read here only for logging.
                long startBufferingTime = (long)startBuffering.get("stime");
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "player buffering report, start buffering system time:" +
                        startBufferingTime + ", current system time:" + System.currentTimeMillis());
                id = EventMsg.EVENT_SECODEBUFFERING_START;
                break;
            case 112:
                long currentSystemTime = System.currentTimeMillis();
                QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "player endofbuffering report, current system time:" + currentSystemTime);
                HashMap<String ,Object> stopBuffering = (HashMap<String ,Object>)obj;
                stopBuffering.put("etime", currentSystemTime);
                id = EventMsg.EVENT_SECODEBUFFERING_STOP;
                break;
            case 113:
                id = EventMsg.EVENT_PLAYVIDEO_FIN;
                break;
            case 114:
                obj = System.currentTimeMillis();
                id = EventMsg.EVENT_SEEK_STARTBUFFERING;
                break;
            case 115:
                obj = System.currentTimeMillis();
                id = EventMsg.EVENT_SEEK_ENDOFBUFFERING;
                break;
            case 200:
                HashMap<String, Object> getVinfo = (HashMap<String, Object>)obj;
                getVinfo.put("stime", System.currentTimeMillis());
                id = EventMsg.EVENT_GETVINFO_STIME;
                break;
            case 201:
                HashMap<String, Object> getVinfoE = (HashMap<String, Object>)obj;
                getVinfoE.put("etime", System.currentTimeMillis());
                id = EventMsg.EVENT_GETVINFO_ETIME;
                break;
            case 300:
                // The payload becomes the start time itself, as the handler expects a Long for
                // these ids.
                obj = System.currentTimeMillis();
                id = EventMsg.EVENT_ADCGI_STIME;
                break;
            case 301:
                id = EventMsg.EVENT_ADCGI_ETIME;
                break;
            case 400:
                id = EventMsg.EVENT_GETVKEY_STIME;
                break;
            case 401:
                id = EventMsg.EVENT_GETVKEY_ETIME;
                break;
            case 500:
                obj = System.currentTimeMillis();
                id = EventMsg.EVENT_ADVIEW_STARTLOADING;
                break;
            case 501:
                obj = System.currentTimeMillis();
                id = EventMsg.EVENT_ADVIEW_LOADINGSUCCESS;
                break;
            case 502:
                obj = System.currentTimeMillis();
                id = EventMsg.EVENT_ADVIEW_STARTPLAY;
                break;
            case 503:
                HashMap<String, Object> adEplay = (HashMap<String, Object>)obj;
                adEplay.put("petime", System.currentTimeMillis());
                id = EventMsg.EVENT_ADVIEW_ENDPLAY;
                break;
            case 600:
                id =  EventMsg.EVENT_VIDEOFIRST_STIME;
                // The caller's payload is replaced by a new map holding only the start time.
                HashMap<String, Object> videoStime = new HashMap<String, Object>();
                videoStime.put("stime", System.currentTimeMillis());
                obj = videoStime;
                break;
            case 601:
                id = EventMsg.EVENT_VIDEOFIRST_ETIME;
                break;
            case 700:
                HashMap<String, Object> sdLstime = (HashMap<String, Object>)obj;
                sdLstime.put("stime", System.currentTimeMillis());
                id = EventMsg.EVENT_SWITCHDEFLOADING_STIME;
                break;
            case 701:
                HashMap<String, Object> sdLetime = (HashMap<String, Object>)obj;
                sdLetime.put("etime", System.currentTimeMillis());
                id = EventMsg.EVENT_SWITCHDEFLOADING_ETIME;
                break;
            case 800:
                id = EventMsg.EVENT_SWITCHDEF_START;
                break;
            case 801:
                HashMap<String, Object> sdStop = (HashMap<String, Object>)obj;
                sdStop.put("etime", System.currentTimeMillis());
                id = EventMsg.EVENT_SWITCHDEF_STOP;
                break;
            case 900:
                HashMap<String, Object> pause = (HashMap<String, Object>)obj;
                pause.put("optime", System.currentTimeMillis());
                id = EventMsg.EVENT_VIEW_ACTIVITY_ONPAUSE;
                break;
            case 901:
                HashMap<String, Object> resume = (HashMap<String, Object>)obj;
                resume.put("optime", System.currentTimeMillis());
                id = EventMsg.EVENT_VIEW_ACTIVITY_ONRESUME;
                break;
            case 1000:
                reportRelease();
                break;
            case 4000:
                id = EventMsg.EVENT_VIEW_SET_PLAYSCENE;
                break;
            case 4001:
                id = EventMsg.EVENT_VIEW_USERACTIONREPORT;
                break;
            case 5300:
                id = EventMsg.EVENT_SET_MEDIA_CODEC_MODE;
                break;
            case 5302:
                // The omg id arrives in agr1 and is boxed as the payload.
                obj = agr1;
                id = EventMsg.EVENT_SET_OMG_ID;
                break;
            default:
                break;
        }

        // id stays -1 for 1000 and unknown codes, so nothing is posted.
        if(id > 0)
        {
            inform(id, obj);
        }

    }

    /**
     * Runs release() on a pool thread because release joins the sync thread; an OutOfMemoryError
     * while scheduling is caught and ignored.
     */
    private void reportRelease()
    {
        try {
            ThreadUtil.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    release();
                }
            });
        }
        catch (OutOfMemoryError out) {}
    }

    private void getDownloadKitInfo(HashMap<String ,Object>info)
    {
        if(info != null)
        {
            for (Map.Entry<String, Object> iter : info.entrySet())
            {
                if (TextUtils.isEmpty(iter.getKey()))
                {
                    continue;
                }

                if(iter.getKey().equalsIgnoreCase("cdnuip"))
                {
                    String tmp = (String)iter.getValue();
                    if(!TextUtils.isEmpty(tmp) && (!tmp.equalsIgnoreCase("0.0.0.0")))
                    {
                        mUserDev.mCdnUip = tmp;
                    }
                }
                else if(iter.getKey().equalsIgnoreCase("cdnip"))
                {
                    String tmp = (String)iter.getValue();
                    if(!TextUtils.isEmpty(tmp) && (!tmp.equalsIgnoreCase("0.0.0.0")))
                    {
                        mUserDev.mCdnIp = tmp;
                    }
                }
                else if(iter.getKey().equalsIgnoreCase("p2p"))
                {
                    mUserDev.mP2p = (Integer)iter.getValue();
                }
                else if(iter.getKey().equalsIgnoreCase("speed"))
                {
                    mUserDev.mSpeed = (Integer)iter.getValue();
                }
            }
        }
    }

    /**
     * Clears the exit-foreground values after each send.
     */
    private void enterBackgroundReset()
    {
        mEnterBackground.mReason = 0;
        mEnterBackground.mOptime = 0;
        mEnterBackground.mPtime = 0;
    }

    private void returnForegroundReset()
    {
        mReturnForeground.mReason = 0;
        mReturnForeground.mOptime = 0;
        mReturnForeground.mPtime = 0;
    }

    /**
     * Reads every saved batch from disk and resends each stored report, parsing the string data
     * and ext back into JSON objects; a report whose JSON fails to parse is skipped and the rest
     * are still sent.
     */
    private void handleLastMsg(Context ctx, String eventId)
    {
        ArrayList<Properties> msg = null;
        ArrayList<Object> al = null;
        try
        {
            // Each element is one batch, as written by saveMessage for one flow id.
            al = (ArrayList<Object>) DiskReadWrite.readAllFile();
            if (al == null)
            {
                return;
            }
        }catch(Exception ex)
        {
            QLogUtil.e(TAG,ex);
            return;
        }

        for (int k = 0; k < al.size(); k++)
        {
            msg = (ArrayList<Properties>) al.get(k);

            if (msg != null)
            {
                for (int i = 0; i < msg.size(); i++)
                {
                    Properties props = msg.get(i);
                    if (props != null)
                    {
                        try
                        {
                            // data is removed and put back as a JSONObject so the resend has the
                            // same shape as a live report.
                            String data = (String) props.remove("data");
                            JSONObject o = new JSONObject(data);
                            props.put("data", o);
                            String ext = (String) props.remove("ext");
                            // ext is present only on finish reports; others go out without it.
                            if (!TextUtils.isEmpty(ext))
                            {
                                o = new JSONObject(ext);
                                props.put("ext", o);
                            }
                        } catch (JSONException e)
                        {
                            QLogUtil.e(TAG,e);
                            continue;
                        }

                        // Resent under the event id chosen by EvHandler for this build.
                        _sendEvent(ctx, eventId, props);
                    }
                }
            }
        }
    }

    /**
     * Closes any running stretch and returns the total play time in ms; returns 0 while preparing
     * or prepared. E.g. closed stretches of 30000 and 12000 ms plus a running one of 5000 return
     * 47000.
     */
    private long playFin()
    {
        // Before playback starts no time is counted, even if start events arrived.
        if((mPlayStatue == PLAYER_STATUS.PRAPARING)
                || (mPlayStatue == PLAYER_STATUS.PREPARED))
        {
            return 0;
        }

        long tmpTime = SystemClock.elapsedRealtime() - mStartTime;

        // Without the mStartTime check, an idle state would add the whole uptime since boot.
        if((tmpTime > 0) && (mStartTime > 0))
        {
            mPlayTimeTotal += tmpTime;
        }

        // Timing stops, so a second call returns the same total.
        mStartTime = 0;
        return mPlayTimeTotal;
    }

    /**
     * Adds the running stretch to the total and stops timing; does nothing before playback or when
     * not timing.
     */
    private void playInterrupt()
    {
        if((mPlayStatue != PLAYER_STATUS.PRAPARING)
                && (mPlayStatue != PLAYER_STATUS.PREPARED)
                && (mStartTime > 0))
        {
            long time = SystemClock.elapsedRealtime();
            long tmpTime = time - mStartTime;
            if(tmpTime > 0)
            {
                mPlayTimeTotal += tmpTime;
            }
            mStartTime = 0;
        }
    }

    /**
     * Starts a stretch at the current elapsedRealtime; from PREPARED it starts only when not
     * already timing, while in PLAYING, PAUSE or BUFFERING it always sets a new stamp.
     */
    private void playStart()
    {
        if(((mPlayStatue == PLAYER_STATUS.PREPARED) && (mStartTime <= 0))
                || (mPlayStatue == PLAYER_STATUS.PLAYING)
                || (mPlayStatue == PLAYER_STATUS.PAUSE)
                || (mPlayStatue == PLAYER_STATUS.BUFFERING))
        {
            mStartTime = SystemClock.elapsedRealtime();
        }
    }

    private void playInfoReset()
    {
        mStartTime = 0; //unit:ms
        mPlayTimeTotal = 0;
        mPlayStatue = PLAYER_STATUS.PRAPARING;
    }

    /**
     * Keeps the TelephonyManager for the listener and getPhoneInfo; if it is unavailable nothing
     * is registered and baseid is sent empty.
     */
    private void signalStrengthRegister(Context ctx)
    {
        mTelMgr = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelMgr == null)
        {
            QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getSystemService TELEPHONY_SERVICE err.");
            return;
        }

        // Updates arrive on the looper of the thread that registered, the constructor's thread.
        mTelMgr.listen(mylistener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /**
     * LISTEN_NONE stops all callbacks for this listener.
     */
    private void signalStrengthUnRegister()
    {
        if (mTelMgr != null)
        {
            mTelMgr.listen(mylistener, PhoneStateListener.LISTEN_NONE);
        }
    }

    private String getPhoneInfo(Context ctx)
    {
        String phoneinfo = "0.0.0.0";
        try
        {
            String mnc = "";
            String mcc = "";
            if (mTelMgr == null)
            {
                // No TelephonyManager (TV builds or a missing service) yields an empty string
                // instead of the default.
                return "";
            }

            String opt = mTelMgr.getNetworkOperator();
            if (!TextUtils.isEmpty(opt))
            {
                mcc = opt.substring(0, 3);
                mnc = opt.substring(3);
            }

            CellLocation location = mTelMgr.getCellLocation();
            if (location instanceof GsmCellLocation)
            {
                int lac = ((GsmCellLocation) location).getLac();
                int cellId = ((GsmCellLocation) location).getCid();
                phoneinfo = String.format("%s.%s.%d.%d", mcc, mnc, lac, cellId);
            } else if (location instanceof CdmaCellLocation)
            {
                int bid = ((CdmaCellLocation) location).getBaseStationId();
                int sid = ((CdmaCellLocation) location).getSystemId();
                int nid = ((CdmaCellLocation) location).getNetworkId();
                phoneinfo = String.format("%s.%s.%d.%d.%d", mcc, mnc, bid, sid, nid);
            } else
            {
                QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "getPhoneInfo, unknown celllocation.");
                // Unknown location types still report the operator parts with zero ids.
                phoneinfo = String.format("%s.%s.%d.%d", mcc, mnc, 0, 0);
            }
        }catch(Exception ex)
        {
        }

        return phoneinfo;
    }
}
