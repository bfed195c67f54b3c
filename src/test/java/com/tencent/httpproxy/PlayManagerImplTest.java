package com.tencent.httpproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tencent.httpproxy.Client.DownloadProxyConfig;
import com.tencent.httpproxy.api.DownloadEventChangeListenerImp;
import com.tencent.httpproxy.api.TencentDownloadProxy;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.apiinner.IPlayManager;
import com.tencent.httpproxy.utils.ConfigStorage;
import com.tencent.p2pproxy.DownloadFacade;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.logic.GetVodUrlFactory;
import com.tencent.qqlive.mediaplayer.vodcgi.DownloadFacadeOnlyGetUrl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayManagerImplTest {

    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // setUseService(false) comes before init so that init starts the proxy in process. The
        // config is a shared singleton, so tearDown sets it back to true for tests that bind the
        // service.
        DownloadProxyConfig.getInstance().setUseService(false);
        TencentDownloadProxy.init(mContext, "10001", HostUtils.create(),
                Collections.<String, Object>singletonMap("carrier_pesudo_code", "46001"));
    }

    @After
    public void tearDown() {
        DownloadProxyConfig.getInstance().setUseService(true);
    }

    /** What the stand-in proxy was told, in order. */
    private static List<String> proxyLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DownloadFacade")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void startedProxyTakesUserDataAndConfigAndRefusesPlay() throws Throwable {
        IPlayManager playManager = FactoryManager.getPlayManager();
        assertTrue(playManager instanceof PlayManagerImpl);
        assertTrue(DownloadProxy.isInit());
        assertTrue(playManager.isExistP2P());

        playManager.setCookie("uin=10001");
        playManager.setServerConfig("{\"httpproxy_config\":{\"max_speed\":1}}");
        assertEquals(DownloadFacade.instance().getVersion(), playManager.getCurrentVersion());
        List<String> log = proxyLog();
        // The setUserData map is logged in an order the test does not fix, so either order of its
        // two entries passes.
        assertTrue(log.toString(), log.contains("setUserData {QQ=10001, carrier_pesudo_code=46001}")
                || log.contains("setUserData {carrier_pesudo_code=46001, QQ=10001}"));
        assertTrue(log.contains("setCookie uin=10001"));
        assertTrue(log.contains("setServerConfig {\"httpproxy_config\":{\"max_speed\":1}}"));
        // The server config is also kept in ConfigStorage, unchanged.
        assertEquals("{\"httpproxy_config\":{\"max_speed\":1}}", ConfigStorage.getDownProxyConfig(mContext));

        // startOnlineOrOfflinePlay must throw, and any Exception counts as the refusal.
        try {
            playManager.startOnlineOrOfflinePlay(mContext, 0, "", "k0010abcd01", "sd", false, false, 0, null, null, null);
            fail("the proxy is not authorized");
        } catch (Exception refused) {
            // ProxyConfig.isAuthorized() is the host's answer: no
        }
        // Even with play refused, the URL factory hands out a DownloadFacadeOnlyGetUrl for this
        // video info and definition.
        assertTrue(GetVodUrlFactory.getDownloadManager(new TVK_PlayerVideoInfo(2, "k0010abcd01", ""), "sd")
                instanceof DownloadFacadeOnlyGetUrl);
    }

    @Test
    public void networkAndForegroundChangesReachProxy() {
        DownloadEventChangeListenerImp events = DownloadEventChangeListenerImp.getInstance();
        // The first change turns wifi on and leaves the user data UPC empty. The second sets the
        // UPC to 46001, the carrier code passed in the init map.
        events.onNetworkChange(1, 2);
        assertTrue(DownloadProxy.getWifiOn());
        assertEquals("", UserDataManager.getInstance().getUserDataUPC());
        events.onNetworkChange(2, 3);
        assertEquals("46001", UserDataManager.getInstance().getUserDataUPC());
        events.onSwitchBackground();
        events.onSwitchFront();
        // The six pushed events must appear in exactly this order, so a missing, extra or
        // reordered event fails the test.
        assertEquals(java.util.Arrays.asList("pushEvent 2", "pushEvent 9", "pushEvent 2", "pushEvent 10",
                "pushEvent 13", "pushEvent 14"), pushedEvents());
    }

    private static List<String> pushedEvents() {
        List<String> events = new ArrayList<String>();
        for (String message : proxyLog()) {
            if (message.startsWith("pushEvent")) {
                events.add(message);
            }
        }
        return events;
    }
}
