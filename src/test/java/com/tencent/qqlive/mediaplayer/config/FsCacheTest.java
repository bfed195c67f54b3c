/*
 * Checks FsCache on mounted shared storage. A list stored under one key is valid within ten
 * minutes and reads back equal, while a map stored under another key reads back null. Every file
 * in the cache folder is then backdated by an hour, so the first entry stops counting as valid,
 * and it is removed.
 */
package com.tencent.qqlive.mediaplayer.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FsCacheTest {

    @Test
    public void keepsAnObjectUntilItExpires() {
        // The SDK context, the mounted state and an existing storage directory are all set up
        // before getInstance, so the cache has somewhere to write its files.
        TencentVideo.setApplicationContext(RuntimeEnvironment.getApplication());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        FsCache cache = FsCache.getInstance();
        ArrayList<String> vids = new ArrayList<String>(Arrays.asList("vid1", "vid2"));
        cache.put("recent", vids);

        assertTrue(cache.hasValidCache("recent", FsCache.CACHE_EXPIRE_TIME_10MINUTE));
        assertEquals(vids, cache.getDataObj("recent"));
        // the folder is on shared storage: a file of another class is not read back
        cache.put("other", new HashMap<String, String>(Collections.singletonMap("vid", "vid1")));
        assertNull(cache.getDataObj("other"));

        // These are the files the cache wrote, in the app's folder on shared storage.
        File[] files = new File(Environment.getExternalStorageDirectory(),
                "Android/data/" + TencentVideo.getPackageName() + "/files/.info").listFiles();
        // An hour back is past the ten-minute limit, so the entry's age check fails even though
        // its file is still there.
        for (File file : files) {
            file.setLastModified(System.currentTimeMillis() - FsCache.CACHE_EXPIRE_TIME_1HOUR);
        }
        assertFalse(cache.hasValidCache("recent", FsCache.CACHE_EXPIRE_TIME_10MINUTE));
        // After remove, the key reads back null just like a key that was never stored.
        cache.remove("recent");
        assertNull(cache.getDataObj("recent"));
    }
}
