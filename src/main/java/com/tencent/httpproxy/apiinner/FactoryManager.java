package com.tencent.httpproxy.apiinner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.tencent.httpproxy.Client.DownloadProxyConfig;
import com.tencent.httpproxy.DownloadManagerImpl;
import com.tencent.httpproxy.PlayManagerImpl;
import com.tencent.httpproxy.aidl.IPlayManagerAIDL;
import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.httpproxy.api.IUtils;
import com.tencent.httpproxy.service.PlayManager;
import com.tencent.httpproxy.service.PlayService;
import com.tencent.httpproxy.utils.Utils;

import java.util.Map;

/**
 * Hands out the proxy's managers: the download manager, and the play manager, which is the
 * in-process PlayManagerImpl or, when the Service is used and bindPlayService has connected, the
 * client of the proxy's Service (service/PlayManager). getPlayManagerService() is always the
 * in-process one: it is what the Service itself forwards to.
 */
public class FactoryManager {

    private static final String FILE_NAME = "FactoryManager.java";
    private static final String TAG = "downloadProxy";

    /**
     * Each manager is made on first use under the class lock, one per process.
     */
    private static IDownloadManager mDownloadManager = null;
    private static IPlayManager mPlayManagerService = null;
    /**
     * Set only by the connection callbacks: it is null until the Service connects and again after
     * it disconnects.
     */
    private static IPlayManager mPlayManagerClient = null;

    public static synchronized IDownloadManager getDownloadManager() {
        if (mDownloadManager == null) {
            mDownloadManager = new DownloadManagerImpl();
        }
        return mDownloadManager;
    }

    public static synchronized IPlayManager getPlayManagerService() {
        if (mPlayManagerService == null) {
            mPlayManagerService = new PlayManagerImpl();
        }
        return mPlayManagerService;
    }

    public static synchronized IPlayManager getPlayManager() {
        // getPlayManager never returns null. Until the Service connects, the in-process manager
        // answers.
        if (getUseAIDL()) {
            return mPlayManagerClient;
        }
        return getPlayManagerService();
    }

    /**
     * The setting is read each time, so switching it off moves the next getPlayManager to the
     * in-process manager.
     */
    public static boolean getIsUseService() {
        return DownloadProxyConfig.getInstance().getIsUseService();
    }

    /** Whether the play manager is the Service's client. */
    public static synchronized boolean getUseAIDL() {
        // Both are needed: a connected client is not used once the Service is switched off.
        return getIsUseService() && mPlayManagerClient != null;
    }

    /**
     * Binds the proxy's Service when the Service is used; once connected, its client takes
     * utils, uin and userData to the Service and is the play manager. Returns whether the bind
     * was asked.
     */
    public static boolean bindPlayService(Context context, final IUtils utils, final String uin,
            final Map<String, Object> userData) {
        // Nothing is bound, and the in-process manager stays the play manager.
        if (!getIsUseService()) {
            return false;
        }
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Utils.printTag(FILE_NAME, 0, Log.INFO, TAG, "PlayService connected");
                // Android calls these on the main thread. The client is built outside the lock;
                // only the assignment is locked.
                PlayManager client = new PlayManager(IPlayManagerAIDL.Stub.asInterface(service), utils, uin, userData);
                synchronized (FactoryManager.class) {
                    mPlayManagerClient = client;
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Utils.printTag(FILE_NAME, 0, Log.ERROR, TAG, "PlayService disconnected");
                synchronized (FactoryManager.class) {
                    // Until a reconnect, getPlayManager falls back to the in-process manager. With
                    // BIND_AUTO_CREATE the binding stays, and a restarted Service calls
                    // onServiceConnected again, which builds a new client.
                    mPlayManagerClient = null;
                }
            }
        };
        // Each call binds with a new connection object, and this code never unbinds it.
        return context.bindService(new Intent(context, PlayService.class), connection, Context.BIND_AUTO_CREATE);
    }
}
