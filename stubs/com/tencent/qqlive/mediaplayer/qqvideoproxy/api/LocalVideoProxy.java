/*
 * Stand-in for the local caching (preload) proxy engine, an outside library. A play is a file key
 * and its clips; each clip is cached as <cache folder>/<file key>.<clip> (".part" while loading).
 * Giving a clip its URLs starts loading it into the cache at once (the preload), resuming a part
 * already there with a byte range. An HTTP server on the loopback address (JDK
 * com.sun.net.httpserver, a free port) serves http://127.0.0.1:<port>/proxy/<play id>/<clip>: a
 * complete clip from its file, a loading one from the part as the bytes arrive. When a load ends,
 * the service's listener gets what it measured (connect and first-byte times, speed, error code).
 */
package com.tencent.qqlive.mediaplayer.qqvideoproxy.api;

import android.content.Context;
import android.text.TextUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tencent.qqlive.mediaplayer.api.TVK_IDownloadMgr;
import com.tencent.qqlive.mediaplayer.utils.QLogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

class LocalVideoProxy implements IVideoProxy {

    private static final String FILE_NAME = "LocalVideoProxy.java";
    private static final String TAG = "MediaPlayerMgr";

    /** One service type: its cache folder and its listener. */
    private static class Service {
        File mDir;
        TVK_IDownloadMgr.ICallBackListener mListener;
    }

    /**
     * One clip of a play, cached in mFile; while its loader runs, mLoaded and mTotal are its bytes
     * so far and in all (-1 until the server has told).
     */
    private static class Clip {
        final File mFile;
        final File mPart;
        String[] mUrls = new String[0];
        long mLoaded = 0;
        long mTotal = -1;
        Thread mLoader = null;

        Clip(File dir, String key, int clipNo) {
            mFile = new File(dir, key + "." + clipNo);
            mPart = new File(dir, key + "." + clipNo + ".part");
        }
    }

    private static class Play {
        final int mServiceType;
        final File mDir;
        final String mKey;
        final Map<Integer, Clip> mClips = new HashMap<Integer, Clip>();
        volatile boolean mStopped = false;

        Play(int serviceType, File dir, String key) {
            mServiceType = serviceType;
            mDir = dir;
            mKey = key;
        }

        synchronized Clip clip(int clipNo) {
            Clip clip = mClips.get(clipNo);
            if (clip == null) {
                clip = new Clip(mDir, mKey, clipNo);
                mClips.put(clipNo, clip);
            }
            return clip;
        }
    }

    private final Map<Integer, Service> mServices = new HashMap<Integer, Service>();
    private final Map<Integer, Play> mPlays = new HashMap<Integer, Play>();
    private int mLastPlayId = 0;
    private HttpServer mServer = null;

    @Override
    public synchronized int init(Context context, int serviceType, String cacheDir) {
        try {
            if (mServer == null) {
                mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                mServer.setExecutor(Executors.newCachedThreadPool());
                mServer.createContext("/proxy/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                mServer.start();
            }
        } catch (IOException e) {
            QLogUtil.e(TAG, e);
            return -1;
        }
        File dir = TextUtils.isEmpty(cacheDir) ? context.getCacheDir() : new File(cacheDir);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -1;
        }
        Service service = new Service();
        service.mDir = dir;
        mServices.put(serviceType, service);
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "init service " + serviceType + " in " + dir);
        return 0;
    }

    @Override
    public synchronized void setCallBackListener(int serviceType, TVK_IDownloadMgr.ICallBackListener listener) {
        if (mServices.containsKey(serviceType)) {
            mServices.get(serviceType).mListener = listener;
        }
    }

    @Override
    public synchronized void removeCallBackListener(int serviceType) {
        if (mServices.containsKey(serviceType)) {
            mServices.get(serviceType).mListener = null;
        }
    }

    @Override
    public int startPlay(int serviceType, int playType, String fileKey, boolean isOnline, int startClip) {
        return newPlay(serviceType, null, fileKey);
    }

    @Override
    public int startPlay(int serviceType, String url, int playType, String fileKey, int startClip, int flags) {
        int playId = newPlay(serviceType, null, fileKey);
        if (playId > 0 && !TextUtils.isEmpty(url)) {
            setClipInfo(playId, 1, url, 0, 0);
        }
        return playId;
    }

    @Override
    public int startPlayWithSavePath(int serviceType, String urls, String fileKey, long fileSize, int duration,
            String savePath, int playType) {
        int playId = newPlay(serviceType, savePath, fileKey);
        if (playId > 0) {
            setClipInfo(playId, 1, urls, fileSize, duration);
        }
        return playId;
    }

    private synchronized int newPlay(int serviceType, String savePath, String fileKey) {
        Service service = mServices.get(serviceType);
        if (service == null || TextUtils.isEmpty(fileKey)) {
            return -1;
        }
        File dir = TextUtils.isEmpty(savePath) ? service.mDir : new File(savePath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return -1;
        }
        mPlays.put(++mLastPlayId, new Play(serviceType, dir, fileKey));
        return mLastPlayId;
    }

    @Override
    public void stopPlay(int serviceType, int playId) {
        Play play;
        synchronized (this) {
            play = mPlays.remove(playId);
        }
        if (play != null) {
            play.mStopped = true;
        }
    }

    @Override
    public void setClipInfo(int playId, int clipNo, String urls, long fileSize, int duration) {
        Play play = play(playId);
        if (play == null || TextUtils.isEmpty(urls)) {
            return;
        }
        Clip clip = play.clip(clipNo);
        synchronized (clip) {
            clip.mUrls = urls.split(";");
        }
        load(play, clip);
    }

    @Override
    public String buildPlayURLMp4(int playId) {
        return buildClipPlayURL(playId, 1);
    }

    @Override
    public String buildClipPlayURL(int playId, int clipNo) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/proxy/" + playId + "/" + clipNo;
    }

    @Override
    public int getCurrentOffset(int playId) {
        return (int) sum(playId, false);
    }

    @Override
    public int getTotalOffset(int playId) {
        return (int) sum(playId, true);
    }

    private long sum(int playId, boolean total) {
        Play play = play(playId);
        long sum = 0;
        if (play != null) {
            synchronized (play) {
                for (Clip clip : play.mClips.values()) {
                    synchronized (clip) {
                        if (clip.mFile.exists()) {
                            sum += clip.mFile.length();
                        } else {
                            sum += total ? Math.max(clip.mTotal, 0) : clip.mLoaded;
                        }
                    }
                }
            }
        }
        return sum;
    }

    @Override
    public boolean isClipCompleteOnDisk(int serviceType, String fileKey, int clipNo) {
        File dir = dir(serviceType);
        return dir != null && new Clip(dir, fileKey, clipNo).mFile.exists();
    }

    @Override
    public long getClipFileSizeOnDisk(int serviceType, String fileKey, int clipNo) {
        File dir = dir(serviceType);
        if (dir == null) {
            return 0;
        }
        Clip clip = new Clip(dir, fileKey, clipNo);
        return clip.mFile.exists() ? clip.mFile.length() : clip.mPart.length();
    }

    @Override
    public void setPlayerState(int serviceType, int playId, int state) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "play " + playId + " player state " + state);
    }

    @Override
    public void setNetWorkState(int state) {
        QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "network state " + state);
    }

    private synchronized Play play(int playId) {
        return mPlays.get(playId);
    }

    private synchronized File dir(int serviceType) {
        Service service = mServices.get(serviceType);
        return service == null ? null : service.mDir;
    }

    private synchronized TVK_IDownloadMgr.ICallBackListener listener(int serviceType) {
        Service service = mServices.get(serviceType);
        return service == null ? null : service.mListener;
    }

    /** Starts loading the clip into the cache unless it is there or loading. */
    private void load(final Play play, final Clip clip) {
        synchronized (clip) {
            if (clip.mFile.exists() || clip.mLoader != null || clip.mUrls.length == 0) {
                return;
            }
            clip.mLoaded = clip.mPart.length();
            clip.mTotal = -1;
            clip.mLoader = new Thread(new Runnable() {
                @Override
                public void run() {
                    int errorCode = -1;
                    JSONObject detail = new JSONObject();
                    for (String url : clip.mUrls) {
                        errorCode = loadFrom(play, clip, url, detail);
                        if (errorCode == 0 || play.mStopped) {
                            break;
                        }
                    }
                    synchronized (clip) {
                        clip.mLoader = null;
                        clip.notifyAll();
                    }
                    TVK_IDownloadMgr.ICallBackListener listener = listener(play.mServiceType);
                    if (listener != null) {
                        try {
                            detail.put("errorCode", errorCode);
                        } catch (Exception e) {
                            QLogUtil.e(TAG, e);
                        }
                        listener.downloadCallBack(detail.toString());
                    }
                }
            }, "TVK_videoproxy_load");
            clip.mLoader.setDaemon(true);
            clip.mLoader.start();
        }
    }

    /** Loads the rest of the clip from url into its part, then makes it the clip's file; 0, the http code or -1. */
    private int loadFrom(Play play, Clip clip, String url, JSONObject detail) {
        long start = System.currentTimeMillis();
        HttpURLConnection connection = null;
        try {
            long have = clip.mPart.length();
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            connection.connect();
            detail.put("httpConnectCostMs", System.currentTimeMillis() - start);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                return code;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                have = 0;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(clip.mPart, have > 0);
            long length = connection.getContentLengthLong();
            synchronized (clip) {
                clip.mLoaded = have;
                clip.mTotal = length < 0 ? -1 : have + length;
                clip.notifyAll();
            }
            byte[] buf = new byte[16384];
            long loaded = 0;
            try {
                for (int n; !play.mStopped && (n = in.read(buf)) > 0; loaded += n) {
                    if (loaded == 0) {
                        detail.put("httpFirstRecvCostMs", System.currentTimeMillis() - start);
                    }
                    out.write(buf, 0, n);
                    synchronized (clip) {
                        clip.mLoaded += n;
                        clip.notifyAll();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            long ms = Math.max(System.currentTimeMillis() - start, 1);
            detail.put("speedKBS", loaded * 1000 / 1024 / ms);
            if (play.mStopped) {
                return -1;
            }
            synchronized (clip) {
                if (clip.mTotal < 0) {
                    clip.mTotal = clip.mLoaded;
                }
                if (clip.mLoaded == clip.mTotal && clip.mPart.renameTo(clip.mFile)) {
                    QLogUtil.printTag(FILE_NAME, 0, 40, TAG, "cached " + clip.mFile + " from " + url);
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "load " + url + ": " + e);
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** GET /proxy/<play id>/<clip>: the clip's bytes, from its file or from its part as they arrive. */
    private void serve(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        Play play = null;
        Clip clip = null;
        try {
            play = play(Integer.parseInt(parts[2]));
            clip = (play == null) ? null : play.clip(Integer.parseInt(parts[3]));
        } catch (RuntimeException e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "bad proxy path " + exchange.getRequestURI());
        }
        if (clip == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        load(play, clip);
        InputStream in;
        long total;
        synchronized (clip) {
            try {
                while (!clip.mFile.exists() && clip.mTotal < 0 && clip.mLoader != null) {
                    clip.wait();
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean complete = clip.mFile.exists();
            if (!complete && (clip.mLoader == null || clip.mTotal < 0)) {
                exchange.sendResponseHeaders(502, -1);
                exchange.close();
                return;
            }
            total = complete ? clip.mFile.length() : clip.mTotal;
            in = new FileInputStream(complete ? clip.mFile : clip.mPart);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, total);
        OutputStream out = exchange.getResponseBody();
        byte[] buf = new byte[16384];
        try {
            for (long sent = 0; sent < total; ) {
                synchronized (clip) {
                    while (!clip.mFile.exists() && clip.mLoaded <= sent && clip.mLoader != null) {
                        clip.wait();
                    }
                }
                int n = in.read(buf, 0, (int) Math.min(buf.length, total - sent));
                if (n <= 0) {
                    break;
                }
                out.write(buf, 0, n);
                sent += n;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            in.close();
            exchange.close();
        }
    }
}
