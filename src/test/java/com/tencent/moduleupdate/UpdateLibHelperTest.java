/*
 * Checks that UpdateLibHelper stores the server's module-update flags in shared preferences and,
 * according to them, routes library loads and update checks to the host's listener. The listener
 * only records its calls. tearDown clears the listener and sets both flags back to 1, so other
 * tests start with them on.
 */
package com.tencent.moduleupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpdateLibHelperTest {

    /** A host's listener: says which of its members was called. */
    private static class HostListener implements IModuleUpdateListener {
        /**
         * Only load and check calls are recorded; the path getters return null and leave no trace.
         */
        final List<String> mCalls = new ArrayList<String>();

        public boolean LoadSystemLibrary(String moduleName, String fileName) {
            mCalls.add("system " + moduleName + " " + fileName);
            return true;
        }

        public boolean LoadUpdateLibrary(String moduleName, String fileName) {
            mCalls.add("update " + moduleName + " " + fileName);
            return true;
        }

        public String GetSystemFilePath(String moduleName, String fileName) {
            return null;
        }

        public String GetUpdateFilePath(String moduleName, String fileName) {
            return null;
        }

        public void checkModuleUpdate(String moduleName, String version) {
            mCalls.add("check " + moduleName + " " + version);
        }
    }

    @After
    public void tearDown() {
        UpdateLibHelper.getInstance().setModuleUpdateListener(null);
        UpdateLibHelper.setServerConfig("{\"moduleupdate_config\":{\"autoUpdateLib\":1,\"autoLoadUpdateLib\":1}}", null);
    }

    @Test
    public void keepsTheServersFlagsAndLoadsThroughTheHostsListener() {
        Context context = RuntimeEnvironment.getApplication();
        UpdateLibHelper helper = UpdateLibHelper.getInstance();
        HostListener listener = new HostListener();
        helper.setModuleUpdateListener(listener);

        UpdateLibHelper.setServerConfig("{\"moduleupdate_config\":{\"autoUpdateLib\":0,\"autoLoadUpdateLib\":0}}", context);
        SharedPreferences prefs = context.getSharedPreferences("TencentVideo_Android_UpdateLibConfig", 0);
        // With both flags at 0, both stored booleans read false; the true defaults passed to
        // getBoolean show that the values were actually written.
        assertFalse(prefs.getBoolean("TencentVideo_Android_UpdateLibConfig_checkUpdate", true));
        assertFalse(prefs.getBoolean("TencentVideo_Android_UpdateLibConfig_soLoad", true));
        // With update loading off, the load goes to the listener's system load. The check that
        // follows reaches no listener method, as the expected list below shows.
        assertTrue(helper.LoadLibrary("ckey", "libckeygenerator.so"));
        UpdateLibHelper.checkModuleUpdate("ckey", "V1.0.0.2");

        UpdateLibHelper.setServerConfig("{\"moduleupdate_config\":{\"autoUpdateLib\":1,\"autoLoadUpdateLib\":1}}", context);
        // The false default shows that the flag was stored as true.
        assertTrue(prefs.getBoolean("TencentVideo_Android_UpdateLibConfig_soLoad", false));
        // Now the load goes to the listener's update load, and the check is passed on to the
        // listener.
        assertTrue(helper.LoadLibrary("ckey", "libckeygenerator.so"));
        UpdateLibHelper.checkModuleUpdate("ckey", "V1.0.0.2");

        // The exact list fixes which call produced each entry, and shows that the first check
        // produced none.
        assertEquals("[system ckey libckeygenerator.so, update ckey libckeygenerator.so, check ckey V1.0.0.2]",
                listener.mCalls.toString());

        // without a listener the app's own library is loaded, and there is no such library here
        helper.setModuleUpdateListener(null);
        assertFalse(helper.LoadLibrary("ckey", "libckeygenerator.so"));
    }
}
