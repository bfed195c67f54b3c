/*
 * Binds PlayService inside Robolectric and checks that the play manager the SDK then hands out is
 * a PlayManager, not the in-process implementation. Server config, events and version requests
 * pass through it to the proxy. An unauthorized play comes back as a RemoteException, without the
 * proxy ever being told to start. Prepare callbacks come back with the play ids they were given.
 */
package com.tencent.httpproxy.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.tencent.httpproxy.Client.DownloadProxyConfig;
import com.tencent.httpproxy.HostUtils;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.apiinner.IPrepareListener;
import com.tencent.p2pproxy.DownloadFacade;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayServiceTest {

    private Application mApp;
    private IPlayManager mPlayManager;

    /** Binds PlayService as a host does: the SDK asks for the bind, the system hands over onBind's binder. */
    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        PlayService service = Robolectric.setupService(PlayService.class);
        // Registering onBind's binder for the service's ComponentName makes the bindService issued
        // by bindPlayService connect to that binder.
        shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, PlayService.class),
                service.onBind(new Intent(mApp, PlayService.class)));
        assertTrue(FactoryManager.bindPlayService(mApp, HostUtils.create(), "10001",
                Collections.<String, Object>singletonMap("app_version_name", "1.0")));
        // The connection is delivered on the main looper. It is idled before getPlayManager so
        // that getPlayManager returns the PlayManager.
        shadowOf(Looper.getMainLooper()).idle();
        mPlayManager = FactoryManager.getPlayManager();
        assertTrue(mPlayManager instanceof PlayManager);
    }

    @Test
    public void configVersionAndEventsReachProxyAndPlayIsRefused() {
        String config = "{\"httpproxy_config\":{\"max_speed\":2},\"other\":1}";
        DownloadProxyConfig.getInstance().setServerConfig(config);
        // getServerConfig keeps only the httpproxy_config entry and drops "other", while the log
        // check below shows that the proxy got the whole string.
        assertEquals("{\"httpproxy_config\":{\"max_speed\":2}}", DownloadProxyConfig.getInstance().getServerConfig());
        mPlayManager.pushEvent(14);
        assertEquals(DownloadFacade.instance().getVersion(), mPlayManager.getCurrentVersion());
        List<String> log = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownloadFacade")) {
            log.add(item.msg);
        }
        assertTrue(log.toString(), log.contains("setServerConfig " + config));
        assertTrue(log.contains("pushEvent 14"));

        assertTrue(mPlayManager.isExistP2P());
        try {
            mPlayManager.startOnlineOrOfflinePlay(mApp, 0, "", "k0010abcd01", "sd", false, false, 0, null, null, null);
            fail("the proxy is not authorized");
        } catch (RemoteException refused) {
            // the Service's PlayManagerImpl refused at ProxyConfig.isAuthorized(), before the proxy
        } catch (Throwable other) {
            // Any other throwable means the refusal took a different path, so it fails the test.
            throw new AssertionError(other);
        }
        // No startPlayByVid line may have been logged, which shows the play was refused before it
        // reached the proxy.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownloadFacade")) {
            assertFalse(item.msg, item.msg.startsWith("startPlayByVid"));
        }
    }

    @Test
    public void prepareResultsComeBackAsThemselves() {
        final List<String> results = new ArrayList<String>();
        mPlayManager.setPrepareListener(new IPrepareListener() {
            @Override
            public void onPrepareOK(int playID) {
                results.add("ok " + playID);
            }

            @Override
            public void onPrepareError(int playID) {
                results.add("error " + playID);
            }
        });
        // The arguments before the URL are passed as given; the only requirement is a positive
        // play id.
        int playId = mPlayManager.StartPlayByUrl(-1, 0, 0, "k0010abcd01", "sd", 4, false, "guid", 0, 0,
                "http://vhot.video.example/vod/k0010abcd01.sd.y4m");
        assertTrue(playId > 0);
        mPlayManager.prepareMP4(playId);
        // An id 1000 past the real one is unknown, so its prepare ends in onPrepareError. The
        // results are checked without idling the looper, so both callbacks must have run by the
        // time prepareMP4 returns.
        mPlayManager.prepareMP4(playId + 1000);
        assertEquals(java.util.Arrays.asList("ok " + playId, "error " + (playId + 1000)), results);
    }
}
