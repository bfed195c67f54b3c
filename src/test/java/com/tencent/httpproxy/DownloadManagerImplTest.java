package com.tencent.httpproxy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.httpproxy.api.DownloadParam;
import com.tencent.httpproxy.api.IDownloadListener;
import com.tencent.httpproxy.api.IDownloadManager;
import com.tencent.httpproxy.api.IDownloadRecord;
import com.tencent.httpproxy.apiinner.FactoryManager;
import com.tencent.httpproxy.model.DownloadRecord;
import com.tencent.httpproxy.utils.Utils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import platformserver.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerImplTest {

    private static final String VID = "k0010abcd01";

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The listener fills this queue, and a LinkedBlockingQueue lets the test block in poll until
     * the next callback arrives or the timeout passes.
     */
    private final LinkedBlockingQueue<Object[]> mEvents = new LinkedBlockingQueue<Object[]>();
    /** The unfinished records seen from the first progress callback, where the download then is stopped. */
    private final AtomicReference<List<IDownloadRecord>> mUnfinishedWhileRunning = new AtomicReference<List<IDownloadRecord>>();
    private IDownloadManager mManager;

    @Before
    public void setUp() throws Exception {
        PlatformServer.start();
        mManager = FactoryManager.getDownloadManager();
        // The handler returns null, which only suits listener methods that return void or an
        // object; for a primitive return type the proxy would throw.
        mManager.setDownloadListener((IDownloadListener) Proxy.newProxyInstance(IDownloadListener.class.getClassLoader(),
                new Class<?>[] {IDownloadListener.class}, (proxy, method, args) -> {
                    // Only the first progress callback takes the snapshot and stops the download,
                    // because after that the reference is no longer null and later progress
                    // callbacks are just queued. The snapshot is taken before stopDownload, so it
                    // shows the record while it is still running.
                    if (method.getName().equals("onDownloadProgress") && mUnfinishedWhileRunning.get() == null) {
                        mUnfinishedWhileRunning.set(mManager.getUnFinishedRecords());
                        assertTrue(mManager.stopDownload(VID, "sd"));
                    }
                    // The event layout is event[0] for the method name and event[k] for the k-th
                    // argument, so event[3] is the third argument and event[6] the sixth.
                    Object[] event = new Object[1 + args.length];
                    event[0] = method.getName();
                    System.arraycopy(args, 0, event, 1, args.length);
                    mEvents.add(event);
                    return null;
                }));
    }

    /** The next event named name whose fourth element (operation or state) is code; the ones before go to skipped. */
    private Object[] await(String name, int code, List<Object[]> skipped) throws InterruptedException {
        while (true) {
            // Each poll waits up to 10 s. A null result fails the test with the name and code that
            // never came.
            Object[] event = mEvents.poll(10, TimeUnit.SECONDS);
            assertNotNull("no " + name + " " + code, event);
            if (event[0].equals(name) && event[3].equals(code)) {
                return event;
            }
            skipped.add(event);
        }
    }

    @Test
    public void downloadsCatalogueVidIntoStorageFolderWithStopAndResume() throws Exception {
        File dir = mFolder.newFolder("offline");
        mManager.setVideoStorage(dir.getPath(), "offline");
        List<Object[]> events = new ArrayList<Object[]>();
        assertTrue(mManager.startDownload(new DownloadParam(VID, "sd", false)));

        // stopped from the first progress callback, while it was listed as unfinished and running
        await("onDownloadOperateFinish", 2, events);
        // running holds what getUnFinishedRecords returned inside the callback. It must be exactly
        // one record, with the id built from VID and "sd" and state 1. After the stop, the query
        // gives state 2 and the record is still unfinished.
        List<IDownloadRecord> running = mUnfinishedWhileRunning.get();
        assertEquals(1, running.size());
        assertEquals(Utils.makeRecordID(VID, "sd"), ((DownloadRecord) running.get(0)).getRecordId());
        assertEquals(1, running.get(0).getState());
        assertEquals(2, mManager.queryDownload(VID, "sd").getState());
        assertEquals(1, mManager.getUnFinishedRecords().size());

        // Resuming the same vid and format continues the record. The test waits for operate-finish
        // code 4, after which the query gives state 3, the record counts as local and the
        // unfinished list is empty. The same events list keeps collecting the skipped progress
        // events.
        assertTrue(mManager.resumeDownload(new DownloadParam(VID, "sd", false)));
        await("onDownloadOperateFinish", 4, events);
        assertEquals(3, mManager.queryDownload(VID, "sd").getState());
        assertTrue(mManager.isLocalRecord(VID, "sd"));
        assertTrue(mManager.getUnFinishedRecords().isEmpty());

        // 40 frames of 64x48 4:2:0 after the header; progress grows to it
        long size = "YUV4MPEG2 W64 H48 F10:1 Ip A1:1 C420jpeg\n".length() + 40 * (6 + 64 * 48 * 3 / 2);
        File file = new File(dir, VID + ".sd.y4m");
        assertEquals(size, file.length());
        // Only 9 bytes are read, which is enough to match the YUV4MPEG2 signature at the start of
        // the stream.
        byte[] head = new byte[9];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(9, in.read(head));
        }
        assertEquals("YUV4MPEG2", new String(head, "US-ASCII"));
        long last = 0;
        int progress = 0;
        // Each progress event collected while waiting must carry a third argument strictly larger
        // than the one before it, and the full size as its sixth. The last one must equal size,
        // and more than two must have come.
        for (Object[] event : events) {
            if (event[0].equals("onDownloadProgress")) {
                assertTrue((Long) event[3] > last);
                assertEquals(size, event[6]);
                last = (Long) event[3];
                progress++;
            }
        }
        assertEquals(size, last);
        assertTrue(progress > 2);

        // Removing the record deletes both the record and its file in the storage folder.
        assertTrue(mManager.removeDownload(VID, "sd"));
        assertNull(mManager.queryDownload(VID, "sd"));
        assertFalse(file.exists());
    }

    @Test
    public void recordIdsAreVidAndFormatAndNothingElse() {
        // Ids round-trip through getVidAndFormat. An empty vid, a null format or a vid containing
        // a dot gives an empty id. A string that does not split into exactly a vid and a nonempty
        // format gives null, as with VID + ".hd.x" or VID + ".".
        String id = Utils.makeRecordID(VID, "hd");
        assertArrayEquals(new String[] {VID, "hd"}, Utils.getVidAndFormat(id));
        assertEquals("", Utils.makeRecordID("", "hd"));
        assertEquals("", Utils.makeRecordID(VID, null));
        assertEquals("", Utils.makeRecordID("a.b", "hd"));
        assertNull(Utils.getVidAndFormat(""));
        assertNull(Utils.getVidAndFormat(VID));
        assertNull(Utils.getVidAndFormat(VID + ".hd.x"));
        assertNull(Utils.getVidAndFormat(VID + "."));
    }

    @Test
    public void refusesEmptyRecordIdsAndUnknownVids() throws Exception {
        // Empty or null vids and formats are refused by every call tried here, whether it is a
        // control call, a query or the local check.
        assertFalse(mManager.stopDownload("", "sd"));
        assertFalse(mManager.removeDownload(VID, ""));
        assertFalse(mManager.resumeDownload(new DownloadParam(null, "sd", false)));
        assertFalse(mManager.updateDownloadPosition("", "sd", 10));
        assertNull(mManager.queryDownload("", "sd"));
        assertFalse(mManager.isLocalRecord("", "sd"));

        mManager.setVideoStorage(mFolder.newFolder("unknown").getPath(), "unknown");
        // startDownload still accepts an unknown vid. The refusal comes later as operate-finish
        // code 1 for that vid with a nonzero fourth argument, and no record is left to query or
        // stop.
        assertTrue(mManager.startDownload(new DownloadParam("zz0000none", "sd", false)));
        Object[] refused = await("onDownloadOperateFinish", 1, new ArrayList<Object[]>());
        assertEquals("zz0000none", refused[1]);
        assertNotEquals(0, refused[4]);
        assertNull(mManager.queryDownload("zz0000none", "sd"));
        assertFalse(mManager.stopDownload("zz0000none", "sd"));
    }
}
