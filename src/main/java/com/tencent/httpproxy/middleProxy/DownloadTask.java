/*
 * Bridges download events from DownloadFacade to the app-level IDownloadListener held by
 * DownloadProxy. Building the singleton registers an anonymous IDownloadListenerProxy with the
 * facade. Most callbacks split the record ID through Utils.getVidAndFormat, log and drop the event
 * when that does not give exactly two parts, and otherwise forward it with those two parts in
 * place of the ID. Add, start, stop, remove and finish results become onDownloadOperateFinish
 * calls with operation codes 5, 1, 2, 3 and 4 and an error code that is 0 on success. State
 * changes and errors go to onDownloadStatusChange instead.
 */
package com.tencent.httpproxy.middleProxy;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.DownloadProxy;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.utils.Utils;
import com.tencent.p2pproxy.DownloadFacade;

import org.json.JSONObject;

public class DownloadTask {

    /**
     * Tag passed to every Utils.printTag call in this class.
     */
    private final static String FILE_NAME = "DownloadTask.java";
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static DownloadTask mDownloadTask;

    /**
     * Building the instance is what registers the listener proxy with DownloadFacade, so callers
     * get event forwarding just by calling getInstance once.
     */
    private DownloadTask() {
        setDownloadLister();
    }

    public static DownloadTask getInstance() {
        if (mDownloadTask == null) {
            mDownloadTask = new DownloadTask();
        }
        return mDownloadTask;
    }

    /**
     * Public and static, so it can also be called without the singleton; each call builds a fresh
     * proxy and hands it to DownloadFacade.setDownloadListener.
     */
    public static void setDownloadLister() {
        IDownloadListenerProxy downloadListerProxy = new IDownloadListenerProxy() {

            // Read once when the proxy is built, so a listener set in DownloadProxy later is not
            // seen by these callbacks; downloadStateChange and loadSuccess instead read it at each
            // call.
            private IDownloadListener downloadListenerOut = DownloadProxy.getDownloadListener();

            @Override
            public void onDownloadStateChanged(String recordID, int state, String globalId) {
                // Unlike the other record callbacks, this one does not check the outer listener
                // itself; downloadStateChange fetches and checks it.
                String[] vidAndFormat = Utils.getVidAndFormat(recordID);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordID) ? "null" : recordID));
                    return;
                }
                // Only states 0 through 4 are forwarded; any other state is ignored without a log.
                switch (state) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        downloadStateChange(recordID, state, globalId);
                        break;
                }
            }

            @Override
            public void onDownloadStoped(String recordId, String globalId) {
                // Each forwarding callback returns quietly when no outer listener was available
                // when the proxy was built.
                if (downloadListenerOut == null) {
                    return;
                }
                // The record ID must split into exactly two parts; otherwise the event is logged
                // as an error and dropped, as in every record-based callback below.
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // Operation code 2 with error 0 marks a completed stop; the failed-stop path below
                // reports code 2 with its error code instead.
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        2, 0, globalId);
            }

            @Override
            public void onDownloadStarted(String recordId, String globalId) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // Operation code 1 with error 0 reports a completed start; onDownloadFailedToStart
                // reuses code 1 with its errCode.
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        1, 0, globalId);
            }

            @Override
            public void onDownloadRemoved(String recordId, String globalId) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // Operation code 3 marks a removal; onDownloadFailedToRemove sends the same code
                // with its errCode.
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        3, 0, globalId);
            }

            @Override
            public void onDownloadProgress(String recordId, long currentSize, int speed, long totalSize, String extInfo) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // Defaults sent when extInfo cannot be parsed or lacks the "recordCallback"
                // object: no acceleration speed, an empty global ID and zero playable duration.
                int dloadSpeedup = 0;
                String globalId = "";
                int canPlayDuration = 0;
                try {
                    JSONObject extraInfo  = new JSONObject(extInfo);
                    // getJSONObject throws if "recordCallback" is absent, jumping to the catch
                    // with all three defaults kept; the opt calls return 0 or an empty string for
                    // missing keys instead of throwing.
                    JSONObject extraJsonInfo = extraInfo.getJSONObject("recordCallback");
                    dloadSpeedup = extraJsonInfo.optInt("accelerateSpeed");
                    globalId = extraJsonInfo.optString("globalId");
                    canPlayDuration = extraJsonInfo.optInt("canPlayDuration");
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // Progress is forwarded even after a parse failure, so listeners may see a zero
                // speedup and an empty global ID; here the global ID comes from extInfo, not from
                // a parameter.
                downloadListenerOut.onDownloadProgress(vidAndFormat[0],
                        vidAndFormat[1], currentSize, speed, dloadSpeedup,
                        totalSize, globalId, canPlayDuration);
            }

            @Override
            public void onDownloadFinish(String recordId, String globalId) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // Code 4 with error 0 signals a finished download through the operation channel,
                // not the status channel.
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        4, 0, globalId);
            }

            @Override
            public void onDownloadFailedToStop(String recordId, int errCode, String globalId) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // Reported with code 2, the same code as a successful stop; listeners tell them
                // apart only by errCode.
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        2, errCode, globalId);
            }

            @Override
            public void onDownloadFailedToStart(String recordId, int errCode, String globalId) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // A failed start shares code 1 with a successful start; only errCode tells them
                // apart.
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        1, errCode, globalId);
            }

            @Override
            public void onDownloadFailedToRemove(String recordId, int errCode, String globalId) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // A failed removal reuses code 3 with its errCode.
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        3, errCode, globalId);
            }

            @Override
            public void onDownloadError(String recordId, int errCode, String globalId) {

                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // Errors go through onDownloadStatusChange with state 4 and the error code, the
                // same state number that onDownloadStateChanged can forward with error 0.
                downloadListenerOut.onDownloadStatusChange(vidAndFormat[0], vidAndFormat[1],
                        4, errCode, globalId);
            }

            @Override
            public void switchVideoStorageFailded(String videoStorageName, int errCode) {
                if (downloadListenerOut == null) {
                    return;
                }
                // Storage-switch results carry no record ID, so no split check is done; a failure
                // passes its errCode.
                downloadListenerOut.onSwitchVideoStorage(videoStorageName, errCode);
            }

            @Override
            public void switchvideoStorageSuccess(String videoStorageName) {
                if (downloadListenerOut == null) {
                    return;
                }
                // Success is reported through the same listener call with error code 0.
                downloadListenerOut.onSwitchVideoStorage(videoStorageName, 0);
            }

            @Override
            public void loadOfflineSuccess(String videoStorageName) {
                if (downloadListenerOut == null) {
                    return;
                }
                downloadListenerOut.onLoadOfflineSuccess(videoStorageName);
            }

            @Override
            public void onDownloadAdded(String recordId, String globalId) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                // Code 5 marks an add; onDownloadFailedToAdd sends code 5 with its errCode.
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        5, 0, globalId);
            }

            @Override
            public void onDownloadFailedToAdd(String recordId, int errCode, String globalId) {
                if (downloadListenerOut == null) {
                    return;
                }
                String[] vidAndFormat = Utils.getVidAndFormat(recordId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(recordId) ? "null" : recordId));
                    return;
                }
                downloadListenerOut.onDownloadOperateFinish(vidAndFormat[0], vidAndFormat[1],
                        5, errCode, globalId);
            }

            @Override
            public void onVerifyOfflineFailed(String videoId, int errCode, long fileLength) {
                if (downloadListenerOut == null) {
                    return;
                }
                // The video ID goes through the same two-part split as record IDs before being
                // forwarded with the file length.
                String[] vidAndFormat = Utils.getVidAndFormat(videoId);
                if (vidAndFormat == null
                        || vidAndFormat.length != 2) {
                    Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                            "onDownloadStoped error, recordId error recordId "
                                    + (TextUtils.isEmpty(videoId) ? "null" : videoId));
                    return;
                }
                downloadListenerOut.onVerifyOfflineFailed(vidAndFormat[0], vidAndFormat[1], errCode, fileLength);
            }

            @Override
            public void onUpdateProcessChanged(int errCode, int process, int total, String storageId, IDownloadRecord downloadRecord) {
                if (downloadListenerOut == null) {
                    return;
                }
                // Forwarded with no ID split; the record object is passed straight through.
                downloadListenerOut.onUpdateProcessChanged(errCode, process, total, storageId, downloadRecord);
            }
        };
        // Hands the proxy to the facade, which then drives all of the callbacks above.
        DownloadFacade.instance().setDownloadListener(downloadListerProxy);
    }

    /**
     * Shared handler for states 0 to 4: fetches the outer listener afresh, applies the two-part
     * split check, and reports the state with error 0 through onDownloadStatusChange.
     */
    private static void downloadStateChange(String recordId, int state, String globalId) {
        IDownloadListener downloadListenerOut = DownloadProxy.getDownloadListener();
        if (downloadListenerOut == null) {
            return;
        }
        String[] vidAndFormat = Utils.getVidAndFormat(recordId);
        if (vidAndFormat == null
                || vidAndFormat.length != 2) {
            Utils.printTag(FILE_NAME, 0, Log.ERROR, "downloadProxy",
                    "onDownloadStoped error, recordId error recordId "
                            + (TextUtils.isEmpty(recordId) ? "null" : recordId));
            return;
        }
        downloadListenerOut.onDownloadStatusChange(vidAndFormat[0], vidAndFormat[1],
                state, 0, globalId);
    }

    /**
     * Reports offline loading success with an empty storage name, reading the outer listener at
     * call time rather than using the proxy's captured one.
     */
    public static void loadSuccess() {
        IDownloadListener downloadListenerOut = DownloadProxy.getDownloadListener();
        if (downloadListenerOut == null) {
            return;
        }
        downloadListenerOut.onLoadOfflineSuccess("");
    }
}
