/*
 * Each ImageMgr serves one logo view and one optional callback. execute() hands the whole load to
 * a cached thread pool shared by every instance, and each result comes back through a Handler on
 * the context's main Looper, so the view update and the callbacks run on the UI thread. Loads
 * started by separate execute() calls can run at once, so their callbacks may arrive in any order.
 */
package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import com.tencent.qqlive.mediaplayer.plugin.LogoImageView;
import com.tencent.qqlive.mediaplayer.plugin.LogoMgr;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads one logo image on a worker thread: downloads it (the https address first when there is
 * one, then the http one), checks its MD5 when one is given, decodes it and, on the main thread,
 * puts the bitmap in the logo's view and calls onSucess; otherwise calls onFailure with a code.
 */
public class ImageMgr {

    private static final String FILE_NAME = "ImageMgr.java";
    private static final String TAG = "MediaPlayerMgr";
    private static final int TIMEOUT_MS = 10000;
    /**
     * Codes passed to onFailure: 1 when neither address yields a 200 body, 2 when the body's
     * digest differs from md5, and 3 when it cannot be turned into a bitmap, including when
     * decoding runs out of memory.
     */
    private static final int ERR_DOWNLOAD = 1;
    private static final int ERR_MD5 = 2;
    private static final int ERR_DECODE = 3;

    /**
     * Static, so the loads of every instance share one pool; a cached pool starts a new thread
     * whenever all of its threads are busy.
     */
    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private final Handler mMainHandler;
    private final LogoMgr.IDownloadImgCallback mCallback;
    private final LogoImageView mImageView;

    public ImageMgr(Context context, LogoMgr.IDownloadImgCallback callback, LogoImageView imageView) {
        // Built from the context's main Looper so that fail() and the success post reach the view
        // and the callback on the UI thread.
        mMainHandler = new Handler(context.getMainLooper());
        mCallback = callback;
        mImageView = imageView;
    }

    /**
     * Starts the load; logoId only names the logo in the log.
     */
    public void execute(final String url, final String httpsUrl, final String md5, final String logoId) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                if (!TextUtils.isEmpty(httpsUrl)) {
                    data = download(httpsUrl, logoId);
                }
                // The http address is tried only when the https one is empty or its download
                // returned null. With both addresses empty, data stays null and the load fails
                // with ERR_DOWNLOAD.
                if (data == null && !TextUtils.isEmpty(url)) {
                    data = download(url, logoId);
                }
                if (data == null) {
                    fail(ERR_DOWNLOAD, logoId);
                    return;
                }
                // An empty md5 skips the check. The comparison ignores case because md5Of yields
                // lower-case hex, so an upper-case expected digest still matches. If hashing
                // fails, md5Of returns "" and the load ends with ERR_MD5.
                if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(md5Of(data))) {
                    fail(ERR_MD5, logoId);
                    return;
                }
                Bitmap bitmap = null;
                try {
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                } catch (OutOfMemoryError e) {
                    QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "logo " + logoId + ", out of memory");
                }
                if (bitmap == null) {
                    fail(ERR_DECODE, logoId);
                    return;
                }
                final Bitmap result = bitmap;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mImageView.setImageBitmap(result);
                        if (mCallback != null) {
                            mCallback.onSucess(result);
                        }
                    }
                });
            }
        });
    }

    private void fail(final int errCode, String logoId) {
        QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "logo " + logoId + ", load failed: " + errCode);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallback != null) {
                    mCallback.onFailure(errCode);
                }
            }
        });
    }

    /**
     * The body of a 200 reply, or null.
     */
    private static byte[] download(String address, String logoId) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            // Only 200 counts: any other status, such as 206 or 404, is logged and gives null, so
            // execute() can fall back to the next address.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "logo " + logoId + ", " + address + ", http status: " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "logo " + logoId + ", " + address + ": " + e.toString());
            return null;
        } finally {
            // Runs on every path, including the early null returns and the IOException path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String md5Of(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                // The mask turns the signed byte into 0..255, so -1 prints as "ff" and each byte
                // gives exactly two digits, 32 in all.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
