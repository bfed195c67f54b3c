/*
 * Drives connectivity changes through Robolectric's shadow ConnectivityManager and checks what a
 * NetworkMonitor listener hears. Each change sets the shadow's active network and then calls
 * NetworkUtil.refreshNetwork, which the test relies on to pass the change to registered listeners.
 * The listener is registered twice and later unregistered. The expected list holds each callback
 * once and nothing after unregistering.
 */
package com.tencent.qqlive.mediaplayer.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {

    @Test
    public void registeredListenerHearsDisconnectAndConnect() {
        Context context = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Starting on connected Wi-Fi makes the first change below a loss of the WIFI network.
        shadowOf(cm).setActiveNetworkInfo(wifi);
        NetworkUtil.refreshNetwork();

        final List<String> heard = new ArrayList<String>();
        NetworkMonitor.ConnectivityChangeListener listener = new NetworkMonitor.ConnectivityChangeListener() {
            public void onConnected(APN apnType) {
                heard.add("connected " + apnType);
            }

            public void onDisconnected(APN apnType) {
                heard.add("disconnected " + apnType);
            }

            public void onConnectivityChanged(APN oldApnType, APN newApnType) {
                heard.add("changed " + oldApnType + " " + newApnType);
            }
        };
        NetworkMonitor.getInstance().register(listener);
        // A second registration of the same listener must not double its callbacks.
        NetworkMonitor.getInstance().register(listener);

        // A null active network reads as no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkUtil.refreshNetwork();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        NetworkUtil.refreshNetwork();
        // After this, the disconnect made below must not reach the listener.
        NetworkMonitor.getInstance().unregister(listener);
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkUtil.refreshNetwork();

        List<String> expected = new ArrayList<String>();
        expected.add("disconnected WIFI");
        expected.add("connected WIFI");
        // No changed entry is expected: going from WIFI to none and back reports a disconnect and
        // then a connect.
        assertEquals(expected, heard);
    }
}
