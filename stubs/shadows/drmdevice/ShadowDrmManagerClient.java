/*
 * Stand-in for the device's DRM engine behind android.drm.DrmManagerClient (what vodcgi/DrmManager
 * calls); Robolectric has none. It shadows the client's native side, so the framework's own client
 * runs on it (its request checks, its event thread, its listeners). The engine handles
 * application/vnd.unitend.drm: it hands a request's DRM_INFO back as the info to process, accepts a
 * registration and grants the rights of a content id when the info is well formed (comma-separated
 * KEY=VALUE fields, MIMETYPE the engine's, CONTENTID letters, digits and '_'), failing otherwise.
 * It talks to no rights server.
 */
package drmdevice;

import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmInfoStatus;
import android.drm.DrmManagerClient;
import android.drm.DrmSupportInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@Implements(DrmManagerClient.class)
public class ShadowDrmManagerClient {

    static final String MIME_TYPE = "application/vnd.unitend.drm";

    @Implementation
    protected int _initialize() {
        // The DRM service hands each client its own id; here every client gets 1.
        return 1;
    }

    @Implementation
    protected void _setListeners(int uniqueId, Object client) {
    }

    @Implementation
    protected void _release(int uniqueId) {
    }

    @Implementation
    protected DrmSupportInfo[] _getAllSupportInfo(int uniqueId) {
        DrmSupportInfo engine = new DrmSupportInfo();
        engine.addMimeType(MIME_TYPE);
        engine.addFileSuffix(".m3u8");
        engine.setDescription("udrm engine");
        return new DrmSupportInfo[] {engine};
    }

    @Implementation
    protected DrmInfo _acquireDrmInfo(int uniqueId, DrmInfoRequest request) {
        Object info = request.get("DRM_INFO");
        if (!MIME_TYPE.equals(request.getMimeType()) || info == null || info.toString().isEmpty()) {
            return null;
        }
        return new DrmInfo(request.getInfoType(), info.toString().getBytes(StandardCharsets.UTF_8), MIME_TYPE);
    }

    @Implementation
    protected DrmInfoStatus _processDrmInfo(int uniqueId, DrmInfo info) {
        Map<String, String> fields = new HashMap<String, String>();
        for (String field : new String(info.getData(), StandardCharsets.UTF_8).split(",")) {
            int eq = field.indexOf('=');
            if (eq <= 0) {
                return new DrmInfoStatus(DrmInfoStatus.STATUS_ERROR, info.getInfoType(), null, MIME_TYPE);
            }
            fields.put(field.substring(0, eq), field.substring(eq + 1));
        }
        boolean ok = MIME_TYPE.equals(fields.get("MIMETYPE")) && fields.get("CONTENTID") != null
                && fields.get("CONTENTID").matches("\\w+");
        return new DrmInfoStatus(ok ? DrmInfoStatus.STATUS_OK : DrmInfoStatus.STATUS_ERROR, info.getInfoType(), null,
                MIME_TYPE);
    }
}
