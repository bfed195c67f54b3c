package com.tencent.moduleupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tencent.odk.player.StatService;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;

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
        PlatformServer.start();
        mContext = RuntimeEnvironment.getApplication();
        TencentVideo.setApplicationContext(mContext);
        // Only the first setUp empties and creates the folder; later tests share it along with any
        // modules already installed.
        if (sStorage == null) {
            sStorage = new File("target", "modules").getAbsoluteFile();
            FileOperat.deleteDirectory(sStorage.getPath());
            assertTrue(sStorage.mkdirs());
        }
        ReportInfoFactory.getReportInfo().setContext(mContext);
        ReportInfoFactory.getReportInfo().setRandomMTAReport(100);
        mSystemLoad = SystemLoadFactory.getSystemLoad();
        // Updates are enabled, and then InitTSystemLoad gets the storage path, the host, port 80
        // and the query path; every test requires init to succeed.
        mSystemLoad.SetUpdateable(true, true);
        assertTrue(mSystemLoad.InitTSystemLoad(sStorage.getPath(), "update.example", 80, "update.example",
                "/moduleupdate?otype=json", mContext));
    }

    @Test
    public void updatesAModuleToTheServersNewerVersion() throws Exception {
        assertTrue(mSystemLoad.CheckModuleIsUpdate("ckey", "V0.0.0.0", new String[] {"libckeygenerator.so"}));
        waitForReport("ckey", 16386);

        File dir = new File(sStorage, "ckey_V1.0.0.2");
        assertEquals("V1.0.0.2", mSystemLoad.GetLocalModuleVersion("ckey"));
        assertEquals(dir.getPath(), mSystemLoad.GetLocalModulePath(mContext, "ckey", Arrays.asList("libckeygenerator.so")));
        assertEquals("ckey module, build 2",
                new String(Files.readAllBytes(new File(dir, "libckeygenerator.so").toPath()), "UTF-8"));
        // No plain module folder is left beside the versioned one.
        assertFalse(new File(sStorage, "ckey").exists());
        // the record was stored: read back from the config file, it gives the same
        mSystemLoad.reLoadConfig();
        assertEquals("V1.0.0.2", mSystemLoad.GetLocalModuleVersion("ckey"));
    }

    @Test
    public void leavesACurrentOrUnknownModuleAlone() throws Exception {
        assertTrue(mSystemLoad.CheckModuleIsUpdate("statistics", "V1.0.0.1", new String[] {"libsta_jni.so"}));
        assertTrue(mSystemLoad.CheckModuleIsUpdate("ckey_x86", "V0.0.0.0", new String[] {"libckeygenerator_x86.so"}));
        // modules are asked about and downloaded in turn: once p2p is done, the two before it are
        assertTrue(mSystemLoad.CheckModuleIsUpdate("p2p", "V0.0.0.0", new String[] {"libp2pproxy.so", "libp2plive.so"}));
        waitForReport("p2p", 16386);

        // Neither module gets a local version or any folder whose name starts with the module
        // name.
        assertEquals("", mSystemLoad.GetLocalModuleVersion("statistics"));
        assertEquals("", mSystemLoad.GetLocalModuleVersion("ckey_x86"));
        for (String name : sStorage.list()) {
            assertFalse(name, name.startsWith("statistics") || name.startsWith("ckey_x86"));
        }
    }

    @Test
    public void refusesAndRemovesAPackageWhoseMd5DoesNotMatch() throws Exception {
        assertTrue(mSystemLoad.CheckModuleIsUpdate("log", "V0.0.0.0", new String[] {"libpilog.so"}));
        waitForReport("log", 279);

        // A package whose MD5 does not match leaves neither a plain nor a versioned folder, and no
        // recorded version.
        assertFalse(new File(sStorage, "log").exists());
        assertFalse(new File(sStorage, "log_V1.0.0.5").exists());
        assertEquals("", mSystemLoad.GetLocalModuleVersion("log"));
    }

    @Test
    public void refusesAPackageThatUnpacksOutsideItsFolder() throws Exception {
        assertTrue(mSystemLoad.CheckModuleIsUpdate("omx_hw_dec_9", "V0.0.0.0", new String[] {"libHWDec9.so"}));
        waitForReport("omx_hw_dec_9", 28677);

        assertFalse(new File(sStorage, "omx_hw_dec_9").exists());
        assertFalse(new File(sStorage, "omx_hw_dec_9_V1.0.0.6").exists());
        // Besides the module folders, the library name must not appear one level above the storage
        // folder.
        assertFalse(new File(sStorage.getParentFile(), "libHWDec9.so").exists());
        assertEquals("", mSystemLoad.GetLocalModuleVersion("omx_hw_dec_9"));
    }

    @Test
    public void unpacksAPackageWithAFolderEntry() throws Exception {
        assertTrue(mSystemLoad.CheckModuleIsUpdate("hevc", "V0.0.0.0", new String[] {"libTxCodec.so"}));
        waitForReport("hevc", 16386);

        File dir = new File(sStorage, "hevc_V1.0.0.7");
        // The folder entry becomes a real directory inside the versioned folder, next to the
        // library file.
        assertTrue(new File(dir, "doc").isDirectory());
        assertEquals("hevc module, build 7",
                new String(Files.readAllBytes(new File(dir, "libTxCodec.so").toPath()), "UTF-8"));
    }

    @Test
    public void reportsAnInvalidFileNameQuery() throws Exception {
        // A null file name gives an empty path, and the query itself is reported under the module
        // name.
        assertEquals("", mSystemLoad.GetLocalFilePath("ckey", null));
        waitForReport("ckey", 259);
    }

    @Test
    public void dropsAnUpdatedModuleThatDoesNotLoadAndFallsBackToTheSystemLibrary() throws Exception {
        assertTrue(mSystemLoad.CheckModuleIsUpdate("wasabi", "V0.0.0.0", new String[] {"libWasabiJni.so"}));
        waitForReport("wasabi", 16386);
        // The update is installed first, so the load that follows is of the updated file.
        assertEquals("V1.0.0.3", mSystemLoad.GetLocalModuleVersion("wasabi"));

        // the package's file is no library, and the app has no such library of its own
        assertFalse(mSystemLoad.LoadLibrary("wasabi", "libWasabiJni.so"));
        // After the failed load, the versioned folder is deleted and the recorded version is
        // cleared.
        assertFalse(new File(sStorage, "wasabi_V1.0.0.3").exists());
        assertEquals("", mSystemLoad.GetLocalModuleVersion("wasabi"));
    }

    /** Waits for the updater's report of that module with that code (it follows the work it reports). */
    private static void waitForReport(String module, int err) throws InterruptedException {
        // Polls 200 times at 50 ms intervals, about 10 s in all. Each round rescans every event
        // recorded so far for a module-update report that carries both the module name and the
        // code.
        for (int i = 0; i < 200; i++) {
            for (StatService.Event event : StatService.getEvents()) {
                if (ReportInfo.BOSS_CMD_MODULEUPDATE.equals(event.name)
                        && module.equals(event.properties.get("so_file_name"))
                        && String.valueOf(err).equals(event.properties.get("err_code"))) {
                    return;
                }
            }
            Thread.sleep(50);
        }
        fail("no report " + err + " of " + module);
    }
}
