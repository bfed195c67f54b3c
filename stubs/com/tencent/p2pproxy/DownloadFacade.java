/*
 * Stand-in for the native P2P download/play proxy (its Java facade over the native library), which
 * lies outside this project. It resolves vids through the proxy's video-info requests
 * (httpproxy.vinfo.CGIManager, so the stand-in platform server answers), downloads a video's
 * media file into the current storage folder with real progress (resuming a partial file with a
 * Range request), keeps the records (state, sizes, file) and calls the listeners the Java side
 * registers. A play is a task with a play id whose play URL is the downloaded file when a finished
 * record exists, else the CDN URL of the video info. Every call it gets is logged under the tag
 * "DownloadFacade". Record states: 0 waiting, 1 downloading, 2 stopped, 3 finished, 4 failed.
 */
package com.tencent.p2pproxy;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.httpproxy.IDownloadFacade;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.apiinner.IAdvDownloadListener;
import com.tencent.httpproxy.apiinner.IPlayListener;
import com.tencent.httpproxy.apiinner.IPrepareListener;
import com.tencent.httpproxy.apiinner.PlayDataInfo;
import com.tencent.httpproxy.middleProxy.IDownloadListenerProxy;
import com.tencent.httpproxy.model.DownloadRecord;
import com.tencent.httpproxy.utils.Utils;
import com.tencent.httpproxy.vinfo.CGIManager;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfo;
import com.tencent.qqlive.mediaplayer.vodcgi.VideoInfoCallBack;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadFacade implements IDownloadFacade {

    private static final String TAG = "DownloadFacade";
    /**
     * This is a fixed version string, whereas the native proxy reports the version of its own
     * library.
     */
    private static final String VERSION = "P2PProxy-standin-1.0";

    public static final int STATE_WAITING = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_STOPPED = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;

    private static final int ERR_NO_STORAGE = -1;
    private static final int ERR_IO = -2;
    private static final int ERR_VERIFY = -3;
    private static final int PROGRESS_STEP = 32 * 1024;

    private static DownloadFacade mInstance = null;

    private static class Storage {
        String path;
        String name;
        int state;
    }

    private static class Record {
        final String recordId;
        final String vid;
        final String format;
        String globalId;
        boolean isCharge;
        int downloadType;
        int state = STATE_WAITING;
        long currentSize;
        long totalSize;
        int speed;
        int duration;
        File file;
        boolean running;
        volatile boolean stopAsked;

        Record(String recordId, String vid, String format) {
            this.recordId = recordId;
            this.vid = vid;
            this.format = format;
        }
    }

    private static class Play {
        final int id;
        int taskType;
        int dlType;
        String vid;
        String format;
        String url = "";
        boolean isCharge;
        boolean local;
        int errCode;
        long fileSize;
        int duration;
        VideoInfo vinfo;
        IPlayListener listener;

        Play(int id, int taskType) {
            this.id = id;
            this.taskType = taskType;
        }
    }

    private final ExecutorService mExecutor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "DownloadFacade");
        thread.setDaemon(true);
        return thread;
    });

    private final List<Storage> mStorages = new ArrayList<Storage>();
    private Storage mCurrentStorage;
    private final Map<String, Record> mRecords = new LinkedHashMap<String, Record>();
    private final Map<Integer, Play> mPlays = new HashMap<Integer, Play>();
    private int mNextPlayId = 1;
    private int mLastDlType;
    private String mCurrentPlayUrl = "";

    private IDownloadListenerProxy mDownloadListener;
    private IPlayListener mPlayListener;
    private IPrepareListener mPrepareListener;

    public static synchronized IDownloadFacade instance() {
        if (mInstance == null) {
            mInstance = new DownloadFacade();
        }
        return mInstance;
    }

    // ---- offline downloads ----

    @Override
    public synchronized void setDownloadListener(IDownloadListenerProxy listener) {
        mDownloadListener = listener;
    }

    private synchronized IDownloadListenerProxy downloadListener() {
        return mDownloadListener;
    }

    private Storage findStorage(String key) {
        for (Storage storage : mStorages) {
            if (storage.path.equals(key) || storage.name.equals(key)) {
                return storage;
            }
        }
        return null;
    }

    /** storage is the folder, name its name; downloads go to the one set last (or switched to). */
    @Override
    public synchronized void setVideoStorage(String storage, String name) {
        Log.i(TAG, "setVideoStorage " + storage + " " + name);
        Storage found = findStorage(storage);
        if (found == null) {
            found = new Storage();
            mStorages.add(found);
        }
        found.path = storage;
        found.name = name == null ? "" : name;
        new File(storage).mkdirs();
        mCurrentStorage = found;
    }

    /** State 1 makes the storage usable for downloads. */
    @Override
    public synchronized void setVideoStorageState(String storage, int state) {
        Storage found = findStorage(storage);
        if (found != null) {
            found.state = state;
        }
    }

    @Override
    public void switchVideoStorage(String name) {
        Storage found;
        synchronized (this) {
            found = findStorage(name);
            if (found != null) {
                mCurrentStorage = found;
            }
        }
        IDownloadListenerProxy listener = downloadListener();
        if (listener == null) {
            return;
        }
        if (found == null) {
            listener.switchVideoStorageFailded(name, ERR_NO_STORAGE);
        } else {
            listener.switchvideoStorageSuccess(found.name);
            listener.loadOfflineSuccess(found.name);
        }
    }

    @Override
    public synchronized void removeVideoStorage(String name) {
        Storage found = findStorage(name);
        mStorages.remove(found);
        if (mCurrentStorage == found) {
            mCurrentStorage = null;
        }
    }

    /**
     * Refuses an empty record id or vid and a missing or unusable storage; an existing record is
     * resumed. The vid is resolved first: a video-info error ends in onDownloadFailedToStart with
     * the CGI's code and the record is dropped.
     */
    @Override
    public boolean startDownload(String globalId, String vid, String format, boolean isCharge, boolean isDrm,
            int downloadType, String recordId, int recordType) {
        Log.i(TAG, "startDownload " + recordId + " vid " + vid + " format " + format + " type " + downloadType);
        Record record;
        synchronized (this) {
            if (TextUtils.isEmpty(recordId) || TextUtils.isEmpty(vid) || mCurrentStorage == null
                    || mCurrentStorage.state != 1) {
                return false;
            }
            record = mRecords.get(recordId);
            if (record != null && (record.running || record.state == STATE_FINISHED)) {
                return true;
            }
        }
        if (record != null) {
            return resumeDownload(recordId, globalId);
        }
        synchronized (this) {
            record = new Record(recordId, vid, format);
            record.globalId = globalId;
            record.isCharge = isCharge;
            record.downloadType = downloadType;
            mRecords.put(recordId, record);
        }
        IDownloadListenerProxy listener = downloadListener();
        if (listener != null) {
            listener.onDownloadAdded(recordId, globalId);
        }
        run(record);
        return true;
    }

    private void run(final Record record) {
        synchronized (this) {
            record.running = true;
            record.stopAsked = false;
            record.state = STATE_WAITING;
        }
        CGIManager.getInstance().getVideoInfo(record.recordId, record.vid, record.format, record.downloadType,
                record.isCharge, new VideoInfoCallBack() {
                    @Override
                    public void onSuccess(int playID, final VideoInfo vinfo) {
                        mExecutor.execute(() -> transfer(record, vinfo));
                    }

                    @Override
                    public void onFailure(int playID, int errcode, VideoInfo vinfo) {
                        synchronized (DownloadFacade.this) {
                            record.running = false;
                            record.state = STATE_FAILED;
                            mRecords.remove(record.recordId);
                        }
                        Log.i(TAG, "download " + record.recordId + " refused, cgi code " + errcode);
                        IDownloadListenerProxy listener = downloadListener();
                        if (listener != null) {
                            listener.onDownloadFailedToStart(record.recordId, errcode, record.globalId);
                        }
                    }
                });
    }

    private void transfer(Record record, VideoInfo vinfo) {
        IDownloadListenerProxy listener = downloadListener();
        String url = vinfo.getPlayUrl();
        synchronized (this) {
            if (mCurrentStorage == null) {
                record.running = false;
                record.state = STATE_FAILED;
                notifyState(listener, record, ERR_NO_STORAGE);
                return;
            }
            record.file = new File(mCurrentStorage.path, url.substring(url.lastIndexOf('/') + 1));
            record.duration = vinfo.getDuration();
            record.state = STATE_DOWNLOADING;
        }
        if (listener != null) {
            listener.onDownloadStarted(record.recordId, record.globalId);
            listener.onDownloadStateChanged(record.recordId, STATE_DOWNLOADING, record.globalId);
        }
        int errCode = 0;
        try {
            long offset = record.file.exists() ? record.file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                offset = 0;
            } else if (status != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("http status " + status);
            }
            record.totalSize = offset + conn.getContentLengthLong();
            record.currentSize = offset;
            long start = System.currentTimeMillis();
            long reported = offset;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(record.file, offset > 0);
            try {
                byte[] buf = new byte[8192];
                int n;
                while (!record.stopAsked && (n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    record.currentSize += n;
                    if (record.currentSize - reported >= PROGRESS_STEP || record.currentSize == record.totalSize) {
                        reported = record.currentSize;
                        record.speed = (int) ((record.currentSize - offset) * 1000 / Math.max(1, System.currentTimeMillis() - start));
                        progress(listener, record);
                    }
                }
            } finally {
                out.close();
                in.close();
                conn.disconnect();
            }
            if (!record.stopAsked && record.currentSize != record.totalSize) {
                throw new IOException("short read: " + record.currentSize + " of " + record.totalSize);
            }
        } catch (IOException e) {
            Log.i(TAG, "download " + record.recordId + " failed: " + e);
            errCode = ERR_IO;
        }
        boolean removed;
        synchronized (this) {
            record.running = false;
            record.speed = 0;
            removed = mRecords.get(record.recordId) != record;
            record.state = errCode != 0 ? STATE_FAILED
                    : record.currentSize == record.totalSize ? STATE_FINISHED : STATE_STOPPED;
        }
        if (removed) {
            record.file.delete();
        } else {
            notifyState(listener, record, errCode);
        }
    }

    private void progress(IDownloadListenerProxy listener, Record record) {
        if (listener == null) {
            return;
        }
        String extInfo = "";
        try {
            JSONObject callback = new JSONObject();
            callback.put("accelerateSpeed", 0);
            callback.put("globalId", record.globalId);
            callback.put("canPlayDuration", (int) (record.duration * record.currentSize / Math.max(1, record.totalSize)));
            extInfo = new JSONObject().put("recordCallback", callback).toString();
        } catch (Exception e) {
            Log.i(TAG, "progress info: " + e);
        }
        listener.onDownloadProgress(record.recordId, record.currentSize, record.speed, record.totalSize, extInfo);
    }

    private void notifyState(IDownloadListenerProxy listener, Record record, int errCode) {
        Log.i(TAG, "download " + record.recordId + " state " + record.state + " " + record.currentSize + "/" + record.totalSize);
        if (listener == null) {
            return;
        }
        if (record.state == STATE_FAILED) {
            listener.onDownloadError(record.recordId, errCode, record.globalId);
            return;
        }
        listener.onDownloadStateChanged(record.recordId, record.state, record.globalId);
        if (record.state == STATE_FINISHED) {
            listener.onDownloadFinish(record.recordId, record.globalId);
        } else {
            listener.onDownloadStoped(record.recordId, record.globalId);
        }
    }

    /** Asks a running download to stop; it stops (and says so) after the chunk it is on. */
    @Override
    public synchronized boolean stopDownload(String recordId) {
        Log.i(TAG, "stopDownload " + recordId);
        Record record = mRecords.get(recordId);
        if (record == null || !record.running) {
            return false;
        }
        record.stopAsked = true;
        return true;
    }

    /** Goes on with a stopped or failed download from what its file already holds. */
    @Override
    public boolean resumeDownload(String recordId, String globalId) {
        Log.i(TAG, "resumeDownload " + recordId);
        Record record;
        synchronized (this) {
            record = mRecords.get(recordId);
            if (record == null || record.running || record.state == STATE_FINISHED) {
                return false;
            }
            if (!TextUtils.isEmpty(globalId)) {
                record.globalId = globalId;
            }
        }
        run(record);
        return true;
    }

    /** Drops the record and deletes its file (a running download stops first). */
    @Override
    public boolean removeDownloadRecord(String recordId) {
        Log.i(TAG, "removeDownloadRecord " + recordId);
        Record record;
        synchronized (this) {
            record = mRecords.remove(recordId);
            if (record == null) {
                return false;
            }
            record.stopAsked = true;
            if (!record.running && record.file != null) {
                record.file.delete();
            }
        }
        IDownloadListenerProxy listener = downloadListener();
        if (listener != null) {
            listener.onDownloadRemoved(recordId, record.globalId);
        }
        return true;
    }

    @Override
    public synchronized IDownloadRecord getRecord(String recordId) {
        Record record = mRecords.get(recordId);
        return record == null ? null : new DownloadRecord(record.recordId, record.state);
    }

    /** count records not finished, after the first skip of them, in the order they were added. */
    @Override
    public synchronized DownloadRecord[] getAllUnFinishRecordsEx(int skip, int count) {
        List<DownloadRecord> records = new ArrayList<DownloadRecord>();
        int index = 0;
        for (Record record : mRecords.values()) {
            if (record.state != STATE_FINISHED && index++ >= skip && records.size() < count) {
                records.add(new DownloadRecord(record.recordId, record.state));
            }
        }
        return records.toArray(new DownloadRecord[0]);
    }

    /** Checks the records from index on: a finished one whose file lost bytes fails verification. */
    @Override
    public void startUpdateRecordByIndex(int index) {
        List<Record> records;
        String storageName;
        synchronized (this) {
            records = new ArrayList<Record>(mRecords.values());
            storageName = mCurrentStorage == null ? "" : mCurrentStorage.name;
        }
        IDownloadListenerProxy listener = downloadListener();
        for (int i = Math.max(0, index); i < records.size() && listener != null; i++) {
            Record record = records.get(i);
            long length = record.file == null ? 0 : record.file.length();
            if (record.state == STATE_FINISHED && length != record.totalSize) {
                listener.onVerifyOfflineFailed(record.recordId, ERR_VERIFY, length);
            }
            listener.onUpdateProcessChanged(0, i + 1, records.size(), storageName,
                    new DownloadRecord(record.recordId, record.state));
        }
    }

    @Override
    public synchronized boolean updateDownloadPosition(String recordId, int position) {
        Log.i(TAG, "updateDownloadPosition " + recordId + " " + position);
        return mRecords.containsKey(recordId);
    }

    @Override
    public void setTryAccelerate(boolean isAccelerate) {
        Log.i(TAG, "setTryAccelerate " + isAccelerate);
    }

    // ---- plays ----

    private synchronized Play play(int playId) {
        return mPlays.get(playId);
    }

    @Override
    public synchronized int genPlayId(int taskType) {
        int id = mNextPlayId++;
        mPlays.put(id, new Play(id, taskType));
        return id;
    }

    /**
     * A finished record of vid and format plays from its file; otherwise the vid is resolved and
     * the play's listener (or the global one) gets onPlayInfoData or onPlayInfoError.
     */
    @Override
    public int startPlayByVid(final int playId, int dlType, String vid, final String format, boolean isCharge,
            long startTime, long endTime, int taskType, int useCacheFlag) {
        Log.i(TAG, "startPlayByVid " + playId + " vid " + vid + " format " + format);
        final Play play;
        Record record;
        synchronized (this) {
            play = mPlays.containsKey(playId) ? mPlays.get(playId) : new Play(playId, taskType);
            mPlays.put(playId, play);
            play.dlType = dlType;
            play.vid = vid;
            play.format = format;
            play.isCharge = isCharge;
            mLastDlType = dlType;
            record = mRecords.get(Utils.makeRecordID(vid, format));
            play.local = record != null && record.state == STATE_FINISHED && record.file.exists();
            if (play.local) {
                play.url = record.file.getPath();
                play.fileSize = record.file.length();
                play.duration = record.duration;
            }
        }
        if (play.local) {
            mExecutor.execute(() -> playInfo(play, "", format));
            return playId;
        }
        CGIManager.getInstance().getVideoInfo(Integer.toString(playId), vid, format, dlType, isCharge,
                new VideoInfoCallBack() {
                    @Override
                    public void onSuccess(int id, VideoInfo vinfo) {
                        synchronized (DownloadFacade.this) {
                            play.vinfo = vinfo;
                            play.url = vinfo.getPlayUrl();
                            play.duration = vinfo.getDuration();
                        }
                        playInfo(play, vinfo.getXml(), format);
                    }

                    @Override
                    public void onFailure(int id, int errcode, VideoInfo vinfo) {
                        IPlayListener listener;
                        synchronized (DownloadFacade.this) {
                            play.errCode = errcode;
                            listener = play.listener != null ? play.listener : mPlayListener;
                        }
                        if (listener != null) {
                            listener.onPlayInfoError(playId, errcode, vinfo.getXml());
                        }
                    }
                });
        return playId;
    }

    private void playInfo(Play play, String xml, String format) {
        IPlayListener listener;
        synchronized (this) {
            listener = play.listener != null ? play.listener : mPlayListener;
        }
        if (listener == null) {
            return;
        }
        String json = "{}";
        try {
            json = new JSONObject().put("format", format).put("isLocalVideo", play.local ? "1" : "0").toString();
        } catch (Exception e) {
            Log.i(TAG, "play info: " + e);
        }
        listener.onPlayInfoData(play.id, xml, new PlayDataInfo(json));
    }

    @Override
    public int startPlayEx_V5(int dlType, String cid, String vid, String format, boolean isCharge, boolean isDrm,
            int useCacheFlag, Map<String, String> extraMap) {
        // cid, isDrm and extraMap are dropped here; only the vid, format, charge flag and cache
        // flag reach startPlayByVid.
        return startPlayByVid(genPlayId(0), dlType, vid, format, isCharge, 0, -1, 0, useCacheFlag);
    }

    @Override
    public int setNextVid(int dlType, String vid, String format, boolean isCharge, boolean isNewFirst) {
        return startPlayByVid(genPlayId(5), dlType, vid, format, isCharge, 0, -1, 5, 0);
    }

    /** playId -1 asks for a new play id. */
    @Override
    public synchronized int StartPlayByUrl(int playId, int dlType, int taskType, String vid, String format,
            int duration, String url) {
        Log.i(TAG, "StartPlayByUrl " + playId + " " + url);
        int id = playId == -1 ? genPlayId(taskType) : playId;
        Play play = mPlays.containsKey(id) ? mPlays.get(id) : new Play(id, taskType);
        mPlays.put(id, play);
        play.dlType = dlType;
        play.vid = vid;
        play.format = format;
        play.duration = duration;
        play.url = url == null ? "" : url;
        return id;
    }

    /** The ad play: playInfo is the URL to play; answers the new play id. */
    @Override
    public byte[] startPlayMutliPlay(String playInfo) {
        return Integer.toString(StartPlayByUrl(-1, 0, 3, "", "", 0, playInfo)).getBytes();
    }

    @Override
    public synchronized void stopPlay(int playId) {
        Log.i(TAG, "stopPlay " + playId);
        mPlays.remove(playId);
    }

    @Override
    public void prepareMP4(int playId) {
        Play play = play(playId);
        IPrepareListener listener;
        synchronized (this) {
            listener = mPrepareListener;
        }
        if (listener == null) {
            return;
        }
        if (play != null && !TextUtils.isEmpty(play.url)) {
            listener.onPrepareOK(playId);
        } else {
            listener.onPrepareError(playId);
        }
    }

    @Override
    public int startLivePlay(String url, String headers, String auth, int dlType, String vid) {
        return StartPlayByUrl(-1, dlType, 1, vid, "", 0, url);
    }

    @Override
    public void stopLivePlay(int liveId) {
        stopPlay(liveId);
    }

    @Override
    public int setLiveLibraryPath(String path) {
        return path != null && new File(path).isDirectory() ? 0 : -1;
    }

    @Override
    public synchronized void SetIsCharge(int playId, boolean isCharge) {
        if (mPlays.containsKey(playId)) {
            mPlays.get(playId).isCharge = isCharge;
        }
    }

    @Override
    public void SetGuid(int playId, String guid) {
        // SetGuid, SetPlayTime, setPlaySequenceId and the remain-time calls only log here, while
        // the native proxy keeps them for the play.
        Log.i(TAG, "SetGuid " + playId + " " + guid);
    }

    @Override
    public void SetPlayTime(int playId, int startPos, int endPos) {
        Log.i(TAG, "SetPlayTime " + playId + " " + startPos + "-" + endPos);
    }

    @Override
    public void setPlaySequenceId(int playId, String sequenceId) {
        Log.i(TAG, "setPlaySequenceId " + playId + " " + sequenceId);
    }

    @Override
    public void setRemainTime(int playId, int remainTime) {
        Log.i(TAG, "setRemainTime " + playId + " " + remainTime);
    }

    @Override
    public void setCurAdvRemainTime() {
        Log.i(TAG, "setCurAdvRemainTime");
    }

    @Override
    public synchronized void setPlayDataError(int playId, int errCode) {
        if (mPlays.containsKey(playId)) {
            mPlays.get(playId).errCode = errCode;
        }
    }

    @Override
    public void setPlayCapacity(int capacity) {
        Log.i(TAG, "setPlayCapacity " + capacity);
    }

    // ---- URLs and state of a play ----

    @Override
    public synchronized byte[] buildPlayURLMP4(int playId, boolean forceHttp) {
        // forceHttp is ignored here; the stored URL comes back as is, which is a file path for a
        // local play.
        Play play = mPlays.get(playId);
        if (play == null) {
            return new byte[0];
        }
        mCurrentPlayUrl = play.url;
        return play.url.getBytes();
    }

    @Override
    public synchronized byte[] getCurrentPlayCDNURL() {
        return mCurrentPlayUrl.getBytes();
    }

    @Override
    public synchronized byte[] getCurrentPlayCDNURLEx(int playId) {
        Play play = mPlays.get(playId);
        return play == null || play.local ? new byte[0] : play.url.getBytes();
    }

    @Override
    public synchronized boolean isLocalVideo(int playId) {
        Play play = mPlays.get(playId);
        return play != null && play.local;
    }

    /** A local play may go online when its vid is known. */
    @Override
    public synchronized boolean isPermitForceOnline(int playId) {
        Play play = mPlays.get(playId);
        return play != null && play.local && !TextUtils.isEmpty(play.vid);
    }

    /** Duration in ms; -1 while unknown. */
    @Override
    public synchronized long getCurrentDuration(int playId) {
        Play play = mPlays.get(playId);
        return play == null || play.duration <= 0 ? -1 : play.duration * 1000L;
    }

    /** Bytes at hand for the player: the whole file of a local play; an online one streams from the CDN. */
    @Override
    public synchronized long getCurrentOffset(int playId) {
        Play play = mPlays.get(playId);
        return play == null ? 0 : play.fileSize;
    }

    @Override
    public synchronized long getTotalOffset(int playId) {
        Play play = mPlays.get(playId);
        return play == null ? 0 : play.fileSize;
    }

    @Override
    public synchronized int getErrorCode(int playId) {
        Play play = mPlays.get(playId);
        return play == null ? 0 : play.errCode;
    }

    @Override
    public synchronized byte[] getPlayErrorCodeStr(int playId) {
        return Integer.toString(getErrorCode(playId)).getBytes();
    }

    /** Key "vinfo": the play's video-info XML; "url": its play URL. */
    @Override
    public synchronized byte[] getPlayInfo(int playId, String key) {
        Play play = mPlays.get(playId);
        if (play != null && "vinfo".equals(key) && play.vinfo != null) {
            return play.vinfo.getXml().getBytes();
        }
        if (play != null && "url".equals(key)) {
            return play.url.getBytes();
        }
        return new byte[0];
    }

    /** Type 1: the play's task type; no other property is kept. */
    @Override
    public synchronized int getPlayPropertyInfo(int playId, int type) {
        Play play = mPlays.get(playId);
        return play != null && type == 1 ? play.taskType : 0;
    }

    @Override
    public int GetDownloadSpeed(int dataId, int speedType) {
        return getAppCurrentSpeed();
    }

    /** Bytes per second of the running downloads together. */
    @Override
    public synchronized int getAppCurrentSpeed() {
        int speed = 0;
        for (Record record : mRecords.values()) {
            speed += record.running ? record.speed : 0;
        }
        return speed;
    }

    @Override
    public synchronized int getDWType() {
        return mLastDlType;
    }

    // ---- listeners ----

    @Override
    public synchronized void setPlayListener(IPlayListener listener) {
        mPlayListener = listener;
    }

    @Override
    public synchronized void setPlayListener(int playId, IPlayListener listener) {
        if (mPlays.containsKey(playId)) {
            mPlays.get(playId).listener = listener;
        }
    }

    @Override
    public synchronized void removePlayListener(int playId) {
        if (mPlays.containsKey(playId)) {
            mPlays.get(playId).listener = null;
        }
    }

    @Override
    public synchronized void setPrepareListener(IPrepareListener listener) {
        mPrepareListener = listener;
    }

    /** No ad video is downloaded ahead here, so this listener is never called. */
    @Override
    public void setAdvDownloadListener(IAdvDownloadListener listener) {
        Log.i(TAG, "setAdvDownloadListener " + listener);
    }

    // ---- user, configuration and events ----

    @Override
    public void setUserData(Map<String, Object> userData) {
        Log.i(TAG, "setUserData " + userData);
    }

    /** The video-info requests carry the proxy's cookie (ProxyConfig), which is set beside this. */
    @Override
    public void setCookie(String cookie) {
        Log.i(TAG, "setCookie " + cookie);
    }

    @Override
    public void setOpenApi(String openId, String accessToken, String oauthConsumeKey, String pf) {
        Log.i(TAG, "setOpenApi " + openId + " " + pf);
    }

    @Override
    public void setServerConfig(String config) {
        Log.i(TAG, "setServerConfig " + config);
    }

    @Override
    public String getVersion() {
        Log.i(TAG, "getVersion " + VERSION);
        return VERSION;
    }

    @Override
    public void pushEvent(int event) {
        Log.i(TAG, "pushEvent " + event);
    }

    /** Charged plays must ask for their video info again. */
    @Override
    public synchronized void clearChargeVideoInfo() {
        Log.i(TAG, "clearChargeVideoInfo");
        for (Play play : mPlays.values()) {
            if (play.isCharge) {
                play.vinfo = null;
            }
        }
    }

    @Override
    public synchronized void clearCache() {
        Log.i(TAG, "clearCache");
        for (Play play : mPlays.values()) {
            play.vinfo = null;
        }
    }

    /** Stops every download and drops every play. */
    @Override
    public synchronized void deinit() {
        Log.i(TAG, "deinit");
        for (Record record : mRecords.values()) {
            record.stopAsked = true;
        }
        mPlays.clear();
    }
}
