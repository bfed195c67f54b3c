/*
 * Wraps Android's DrmManagerClient in a lazily created singleton that first registers with a DRM
 * engine and then acquires rights for a video, turning each outcome into an integer status for one
 * listener. The constructor builds the client and installs its info, error and event listeners.
 * registerDrmInfo and ProcessDrmRight then send requests built from the fixed mDrminfo descriptor.
 * Success becomes known only later, when the event listener sees TYPE_DRM_INFO_PROCESSED; failure
 * is found either from the synchronous call results or from the error listener. Every outcome is
 * posted to mHandler, which calls OnDrmStatusListener on ThreadUtil's looper, and callers can
 * check isRegisterOk before requesting rights.
 */
package com.tencent.qqlive.mediaplayer.vodcgi;

import android.annotation.TargetApi;
import android.content.Context;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;
import com.tencent.qqlive.mediaplayer.utils.ThreadUtil;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class DrmManager {

    private static final String TAG = "MediaPlayerMgr";
    private static final String FILE_NAME = "DrmManager.java";
    /**
     * The shared instance, assigned once by getDrmManagerInstance and never cleared by this class.
     */
    private static DrmManager sDrmManager = null;
    /**
     * Created in initializeUdrm; both request methods call it directly, so they depend on the
     * Context constructor having run.
     */
    private DrmManagerClient mDrmManagerClient;

    /**
     * Descriptor of comma-separated KEY=VALUE pairs sent under the DRM_INFO key; registration
     * sends it unchanged, while ProcessDrmRight rewrites only its CONTENTID pair.
     */
    private final String mDrminfo = "METHOD=SAMPLE-AES,VDECFORMAT=h264-f,KEYFORMATVERSIONS=1,KEYFORMAT=chinadrm,OPERATOR=tencent,MIMETYPE=application/vnd.unitend.drm,IV=000102030405060708090A0B0C0D0E0F,CONTENTID=20160223,URI=udrm://203.0.113.10:443/udrmservice/services/UdrmSysWS.UdrmSysWSHttpSoap12Endpoint/";

    /**
     * drm 注册
     */
    public static final int DRM_PROC_STATUS_REGISTER_SUCCESS = 1;
    /**
     * drm 注册
     */
    public static final int DRM_PROC_STATUS_REGISTER_FAILED = 2;
    /**
     * drm 授权
     */
    public static final int DRM_PROC_STATUS_RIGHTS_SUCCESS = 3;
    /**
     * drm 授权
     */
    public static final int DRM_PROC_STATUS_RIGHTS_FAILED = 4;

    public static final int DRM_PROC_STATUS_FAILED = 5;

    private String playUrl = "http://192.168.127.234:80/h264/z.m3u8";

    /**
     * Used as the mime type of both registration and rights requests; it matches the MIMETYPE pair
     * inside mDrminfo.
     */
    private static final String MIME_TYPE = "application/vnd.unitend.drm";

    /**
     * Set to true only by the event listener when a processed registration is reported, or through
     * setRegisterOk.
     */
    private boolean isRegisterOk = false;

    /**DrmManager 状态回调*/
    public interface OnDrmStatusListener {
        /**
         * @param dm     对象
         * @param status 状态
         */
        void onStatusInfo(DrmManager dm, int status);
    }

    /**
     * The only receiver of status codes; while it is null, handled messages are logged and then
     * dropped.
     */
    private OnDrmStatusListener mDrmStatusListener;

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * second check inside the lock keeps two racing threads from each building a client.
     */
    public static DrmManager getDrmManagerInstance() {
    /* double check */
        if (sDrmManager == null) {
            synchronized (DrmManager.class) {
                if (sDrmManager == null) {
                    sDrmManager = new DrmManager(TencentVideo.getApplicationContext());
                }
            }
        }
        return sDrmManager;
    }

    private DrmManager(Context context) {
        // The listeners installed here already see mHandler assigned, because instance field
        // initializers run before the constructor body.
        this.initializeUdrm(context);
    }

    private DrmManager() {
    }

    /**
     * Builds the client, logs the available engines, and installs the three listeners; it always
     * returns 0.
     */
    private int initializeUdrm(Context context) {
        mDrmManagerClient = new DrmManagerClient(context);
        QLogUtil.printTag(FILE_NAME, 0,
                40,
                TAG, "**************** begin drm engines " + "****************");
        // Each engine name is logged on its own line and then once more as a single joined block.
        String[] engines = mDrmManagerClient.getAvailableDrmEngines();
        StringBuffer sBuffer = new StringBuffer();
        for (int i = 0; i < engines.length; i++) {
            QLogUtil.printTag(FILE_NAME, 0,
                    40,
                    TAG, "engines[" + i + "]: " + engines[i]);
            sBuffer.append("engines[" + i + "]:" + engines[i] + "\n");
        }
        QLogUtil.printTag(FILE_NAME, 0,
                40,
                TAG, sBuffer.toString());
        QLogUtil.printTag(FILE_NAME, 0,
                40,
                TAG, "**************** end drm engines ****************");

        // Info events are only logged; they change no state and send no status.
        mDrmManagerClient.setOnInfoListener(new DrmManagerClient.OnInfoListener() {
            @Override
            public void onInfo(DrmManagerClient client, DrmInfoEvent event) {
                QLogUtil.printTag(FILE_NAME, 0,
                        40,
                        TAG, "drm manger client, drm info event: ");
                QLogUtil.printTag(FILE_NAME, 0,
                        40,
                        TAG, "info unigueid: " + event.getUniqueId());
                QLogUtil.printTag(FILE_NAME, 0,
                        40,
                        TAG, "info type: " + event.getType());
                QLogUtil.printTag(FILE_NAME, 0,
                        40,
                        TAG, "info message: " + event.getMessage());
            }
        });

        // Any error event, whatever its type, is reported to the listener as the generic
        // DRM_PROC_STATUS_FAILED.
        mDrmManagerClient.setOnErrorListener(new DrmManagerClient.OnErrorListener() {
            @Override
            public void onError(DrmManagerClient client, DrmErrorEvent event) {
                QLogUtil.printTag(FILE_NAME, 0,
                        10,
                        TAG, "drm manger client, drm info event: ");
                QLogUtil.printTag(FILE_NAME, 0,
                        10,
                        TAG, "   error unigueid: " + event.getUniqueId());
                QLogUtil.printTag(FILE_NAME, 0,
                        10,
                        TAG, "error type: " + event.getType());
                QLogUtil.printTag(FILE_NAME, 0,
                        10,
                        TAG, "error message: " + event.getMessage());
                QLogUtil.printTag(FILE_NAME, 0,
                        10,
                        TAG, "DRM注册授权失败");
                mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_FAILED, 0);
            }
        });

        // Success for both registration and rights acquisition is detected only here, after
        // processDrmInfo has been accepted.
        mDrmManagerClient.setOnEventListener(new DrmManagerClient.OnEventListener() {
            @Override
            public void onEvent(DrmManagerClient client, DrmEvent event) {
                QLogUtil.printTag(FILE_NAME, 0,
                        40,
                        TAG, "drm manger client, drm info event: ");

                int requestType = event.getType();
                QLogUtil.printTag(FILE_NAME, 0,
                        40,
                        TAG, "   event unigueid: " + event.getUniqueId());
                QLogUtil.printTag(FILE_NAME, 0,
                        40,
                        TAG, "    event type: " + requestType);

                // Event types other than TYPE_DRM_INFO_PROCESSED are logged and otherwise ignored.
                if (DrmEvent.TYPE_DRM_INFO_PROCESSED == requestType) {
                    // The processed DrmInfo travels in the event attribute "drm_info_object"; when
                    // it is missing, the method returns without sending any status.
                    DrmInfo drmInfo = (DrmInfo) event.getAttribute("drm_info_object");
                    if (drmInfo == null) {
                        QLogUtil.printTag(FILE_NAME, 0,
                                40,
                                TAG, "event: drm info failed.");
                        return;
                    } else {
                        QLogUtil.printTag(FILE_NAME, 0,
                                40,
                                TAG, "event: status < infoType=" + drmInfo.getInfoType()
                                        + "; mimeType=" + drmInfo.getMimeType() + "; data="
                                        + new String(drmInfo.getData()) + " >");

                        // The info type shows which request finished: registration sets the flag,
                        // rights acquisition only notifies, and any other type counts as failure.
                        switch (drmInfo.getInfoType()) {
                            case DrmInfoRequest.TYPE_REGISTRATION_INFO: {
                                QLogUtil.printTag(FILE_NAME, 0, 40,
                                        TAG, "DRM注册成功");
                                // The flag is set before the message is posted, so a listener that
                                // reads isRegisterOk on the handler thread already sees true.
                                isRegisterOk = true;
                                mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_REGISTER_SUCCESS, 0);
                                QLogUtil.printTag(FILE_NAME, 0,
                                        40,
                                        TAG, "drminfo: register success.");
                                break;
                            }
                            case DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO:{
                                QLogUtil.printTag(FILE_NAME, 0, 40,
                                        TAG, "DRM授权成功");
                                mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_RIGHTS_SUCCESS, 0);
                                QLogUtil.printTag(FILE_NAME, 0,
                                        40,
                                        TAG, "drminfo: right success.");
                                break;
                            }
                            default: {
                                // An unrecognised info type is treated as failure of the whole
                                // process.
                                mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_FAILED, 0);
                                QLogUtil.printTag(FILE_NAME, 0,
                                        10,
                                        TAG, "drminfo: unkonw.");
                                break;
                            }
                        }
                    }
                }
            }
        });

        return 0;
    }

    /**
     * Results are queued with a zero delay rather than delivered directly, so the listener always
     * runs on ThreadUtil's looper, even when a failure is detected synchronously on the caller's
     * thread.
     */
    private Handler mHandler = new Handler(ThreadUtil.getThreadLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Each known code is forwarded to the listener unchanged, with only a log line added.
            switch (msg.what) {
                case DRM_PROC_STATUS_REGISTER_SUCCESS: {
                    QLogUtil.printTag(FILE_NAME, 0,
                            40,
                            TAG, "DRM注册成功");
                    if (null != mDrmStatusListener) {
                        mDrmStatusListener.onStatusInfo(DrmManager.this,
                                DRM_PROC_STATUS_REGISTER_SUCCESS);
                    }
                    break;
                }
                case DRM_PROC_STATUS_REGISTER_FAILED: {
                    QLogUtil.printTag(FILE_NAME, 0,
                            40,
                            TAG, "DRM注册失败");
                    if (null != mDrmStatusListener) {
                        mDrmStatusListener.onStatusInfo(DrmManager.this,
                                DRM_PROC_STATUS_REGISTER_FAILED);
                    }
                    break;
                }
                case DRM_PROC_STATUS_RIGHTS_SUCCESS: {
                    QLogUtil.printTag(FILE_NAME, 0,
                            40,
                            TAG, "DRM授权成功.");
                    if (null != mDrmStatusListener) {
                        mDrmStatusListener.onStatusInfo(DrmManager.this,
                                DRM_PROC_STATUS_RIGHTS_SUCCESS);
                    }
                    break;
                }
                case DRM_PROC_STATUS_RIGHTS_FAILED: {
                    QLogUtil.printTag(FILE_NAME, 0,
                            40,
                            TAG, "DRM授权失败.");
                    if (null != mDrmStatusListener) {
                        mDrmStatusListener.onStatusInfo(DrmManager.this,
                                DRM_PROC_STATUS_RIGHTS_FAILED);
                    }
                    break;
                }
                case DRM_PROC_STATUS_FAILED: {
                    QLogUtil.printTag(FILE_NAME, 0,
                            40,
                            TAG, "DRM注册授权失败.");
                    if (null != mDrmStatusListener) {
                        mDrmStatusListener.onStatusInfo(DrmManager.this, DRM_PROC_STATUS_FAILED);
                    }
                    break;
                }
                // Any other message code is reported as DRM_PROC_STATUS_FAILED.
                default: {
                    QLogUtil.printTag(FILE_NAME, 0,
                            40,
                            TAG, "DRM注册授权失败.");
                    if (null != mDrmStatusListener) {
                        mDrmStatusListener.onStatusInfo(DrmManager.this, DRM_PROC_STATUS_FAILED);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Registration is synchronous up to processDrmInfo; whether it succeeded arrives later through
     * the event listener, and synchronous failures post DRM_PROC_STATUS_FAILED.
     */
    public void registerDrmInfo() {
        int infoType = DrmInfoRequest.TYPE_REGISTRATION_INFO;
        DrmInfoRequest drmRegistrationRequest = new DrmInfoRequest(infoType, MIME_TYPE);

        QLogUtil.printTag(FILE_NAME, 0,
                40,
                TAG, "drminfo:" + mDrminfo);
        drmRegistrationRequest.put("DRM_INFO", mDrminfo);
        QLogUtil.printTag(FILE_NAME, 0,
                40,
                TAG, "开始注册");

        // acquireDrmInfo returns the engine's registration info, or null, which is handled below
        // as failure.
        DrmInfo drmRegistrationInfo = mDrmManagerClient.acquireDrmInfo
                (drmRegistrationRequest);

        if (drmRegistrationInfo != null) {
            QLogUtil.printTag(FILE_NAME, 0,
                    40,
                    TAG, "drminfo: register, infotype=" + drmRegistrationInfo.getInfoType());
            QLogUtil.printTag(FILE_NAME, 0,
                    40,
                    TAG, "drminfo: register, mimetype=" + drmRegistrationInfo.getMimeType());
            QLogUtil.printTag(FILE_NAME, 0,
                    40,
                    TAG, "drminfo: register, data=" + new String(drmRegistrationInfo.getData()));

            // MACADDR and DEVICENAME entries are added to the returned info before it is handed
            // back to the engine.
            drmRegistrationInfo.put("MACADDR", "test");
            drmRegistrationInfo.put("DEVICENAME", "test");

            // ERROR_NONE only means the engine accepted the info; no success message is posted
            // here, because the processed event sends it.
            if (mDrmManagerClient.processDrmInfo(drmRegistrationInfo) == DrmManagerClient.ERROR_NONE) {
                QLogUtil.printTag(FILE_NAME, 0,
                        40,
                        TAG, "drminfo: register apply success.");

            } else {
                mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_FAILED, 0);
                QLogUtil.printTag(FILE_NAME, 0,
                        10,
                        TAG, "drminfo: register apply failed.");
            }
        } else {
            QLogUtil.printTag(FILE_NAME, 0,
                    10,
                    TAG, "drminfo: register acquire drm info failed.");
            mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_FAILED, 0);
        }
    }

    /**
     * Rights acquisition follows the same acquire-then-process pattern as registration, after
     * putting the video's vid into the descriptor; a null videoInfo posts DRM_PROC_STATUS_FAILED
     * without contacting the engine.
     */
    public void ProcessDrmRight(VideoInfo videoInfo) {
        if (videoInfo == null) {
            QLogUtil.printTag(FILE_NAME, 0,
                    10,
                    TAG, "videoInfo is null.");
            mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_FAILED, 0);
        } else {
            int infoType = DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO;
            DrmInfoRequest drmRightRequest = new DrmInfoRequest(infoType, MIME_TYPE);
            // Replaces the first CONTENTID value, a run of word characters followed by a comma,
            // with the vid; for example, vid "v42" gives "CONTENTID=v42,". If no pair matches, the
            // descriptor is sent unchanged.
            String drmRightRequestStr = mDrminfo.replaceFirst("CONTENTID=\\w+,",
                    "CONTENTID=" + videoInfo.getVid() + ",");
            QLogUtil.printTag(FILE_NAME, 0,
                    40,
                    TAG, "drmRightRequestStr = " + drmRightRequestStr);
            drmRightRequest.put("DRM_INFO", drmRightRequestStr);
            QLogUtil.printTag(FILE_NAME, 0,
                    40,
                    TAG, "开始授权.");
            // A null result means the engine produced no rights info, and the failure status is
            // posted below.
            DrmInfo drmRightInfo = mDrmManagerClient.acquireDrmInfo(drmRightRequest);

            if (drmRightInfo != null) {
                QLogUtil.i(TAG, "drminfo: right, infotype=" + drmRightInfo.getInfoType());
                QLogUtil.i(TAG, "drminfo: right, mimetype=" + drmRightInfo.getMimeType());
                QLogUtil.i(TAG, "drminfo: right, data=" + new String(drmRightInfo.getData()));

                // As with registration, success here only means the info was accepted;
                // DRM_PROC_STATUS_RIGHTS_SUCCESS comes from the event listener.
                if (mDrmManagerClient.processDrmInfo(drmRightInfo) == DrmManagerClient.ERROR_NONE) {
                    QLogUtil.printTag(FILE_NAME, 0,
                            10,
                            TAG, "drminfo: right apply success.");
                } else {
                    mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_FAILED, 0);
                    QLogUtil.printTag(FILE_NAME, 0,
                            10,
                            TAG, "drminfo: right apply failed.");
                }
            } else {
                QLogUtil.printTag(FILE_NAME, 0,
                        10,
                        TAG, "drminfo: right acquire drm info failed.");
                mHandler.sendEmptyMessageDelayed(DRM_PROC_STATUS_FAILED, 0);
            }
        }
    }

    /**
     * Reports the flag as last set by the event listener or by setRegisterOk.
     */
    public boolean isRegisterOk() {
        return isRegisterOk;
    }

    /**
     * Overwrites the flag directly, without contacting the DRM engine.
     */
    public void setRegisterOk(boolean registerOk) {
        isRegisterOk = registerOk;
    }

    /**
     * Replaces any earlier listener; passing null stops status delivery.
     */
    public void setOnDrmStatusListener(OnDrmStatusListener listener) {
        mDrmStatusListener = listener;
    }
}
