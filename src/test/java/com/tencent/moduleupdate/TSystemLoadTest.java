package com.tencent.moduleupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class TSystemLoadTest {

    /** The updater is one per process and keeps the first storage folder it is given. */
    private static File sStorage;

    private TSystemLoad mSystemLoad;
    private Context mContext;

    @Before
    public void setUp() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        PlatformServer.start();
        mContext = RuntimeEnvironment.getApplication();
        if (sStorage == null) {
            sStorage = Files.createTempDirectory("modules").toFile();
        }
        mSystemLoad = SystemLoadFactory.getSystemLoad();
        mSystemLoad.SetUpdateable(true, true);
        assertTrue(mSystemLoad.InitTSystemLoad(sStorage.getPath(), "update.example", 80, "update.example",
                "/moduleupdate?otype=json", mContext));
    }

    @Test
    public void updatesAModuleToTheServersNewerVersion() throws Exception {
        assertTrue(mSystemLoad.CheckModuleIsUpdate("ckey", "V0.0.0.0", new String[] {"libckeygenerator.so"}));

        waitFor("ckey", "V1.0.0.2");
        File dir = new File(sStorage, "ckey_V1.0.0.2");
        assertEquals(dir.getPath(), mSystemLoad.GetLocalModulePath(mContext, "ckey", Arrays.asList("libckeygenerator.so")));
        assertEquals("ckey module, build 2",
                new String(Files.readAllBytes(new File(dir, "libckeygenerator.so").toPath()), "UTF-8"));
        assertFalse(new File(sStorage, "ckey").exists());
    }

    private void waitFor(String module, String version) throws InterruptedException {
        for (int i = 0; i < 200 && !version.equals(mSystemLoad.GetLocalModuleVersion(module)); i++) {
            Thread.sleep(50);
        }
        assertEquals(version, mSystemLoad.GetLocalModuleVersion(module));
    }
}
