/*
 * Checks that parsing a strategy list applies only the entry whose condition fits the running
 * device. Of three entries, only the one listing the current Build.MODEL should set the retry
 * limit. That limit is a static config field shared by all tests, so its starting value is kept
 * and put back after each test.
 */
package com.tencent.qqlive.mediaplayer.logic;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerStrategyHelperTest {

    /**
     * Read when the test instance is built, before the test body can change the field.
     */
    private final int mDefaultRetries = MediaPlayerConfig.PlayerConfig.max_retry_times;

    @After
    public void restore() {
        MediaPlayerConfig.PlayerConfig.max_retry_times = mDefaultRetries;
    }

    private static JSONObject strategy(JSONObject condition, int retries) throws Exception {
        return new JSONObject().put("condition", condition).put("max_retry_times", retries);
    }

    @Test
    public void appliesTheMatchingStrategyOnly() throws Exception {
        TencentVideo.setApplicationContext(RuntimeEnvironment.getApplication());
        TencentVideo.setQQ("10001");
        // The first entry names a different uin from the one set above. The second matches the OS
        // version but names a cpu that should not exist. The third lists this device's model, so
        // only its 13 should apply.
        JSONArray list = new JSONArray()
                .put(strategy(new JSONObject().put("uin", "20002"), 11))
                .put(strategy(new JSONObject().put("os_ver", Build.VERSION.RELEASE).put("cpuname", "no-such-cpu"), 12))
                .put(strategy(new JSONObject().put("models",
                        new JSONArray().put(new JSONObject().put("model", Build.MODEL))), 13));
        PlayerStrategyHelper.parseStrategys(new JSONObject().put("strategys", list).toString());

        long end = System.currentTimeMillis() + 5000;
        // Waits up to 5 s for the field to leave its default, so a value applied after
        // parseStrategys returns is still seen.
        while (MediaPlayerConfig.PlayerConfig.max_retry_times == mDefaultRetries && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(13, MediaPlayerConfig.PlayerConfig.max_retry_times);
    }
}
