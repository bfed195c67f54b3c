/*
 * Stand-in for the platform's live CDN hosts: /live/<progid>.<defn>.y4m on a host of the
 * catalogue's "live_cdns" that the program lists is the program's live stream, a YUV4MPEG2 stream
 * with no end: the header, then frames of MediaHandler's moving pattern (the program's size times
 * the definition's scale) for as long as the client reads: the last second before the frame the
 * program is at on the server's clock at once (as a CDN gives a new viewer), then one frame every
 * 1/fps second. A host marked "down" answers 503; a program, definition or host that doesn't match
 * answers 404.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;

class LiveStreamHandler implements HttpHandler {

    static final String PATH = "/live/";

    /** When the live programs began. */
    private static final long START = System.currentTimeMillis();

    private final PlatformServer mServer;

    LiveStreamHandler(PlatformServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JSONObject catalogue = mServer.getCatalogue();
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).split(":")[0];
        String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("\\.");
        JSONObject program = parts.length == 3 ? findProgram(catalogue, parts[0]) : null;
        JSONObject cdn = findCdn(catalogue, host);
        if (cdn != null && cdn.optBoolean("down")) {
            PlatformServer.reply(exchange, 503, "text/plain", ("host down: " + host).getBytes("UTF-8"));
            return;
        }
        boolean listed = false;
        JSONArray hosts = program == null ? null : program.optJSONArray("hosts");
        for (int i = 0; hosts != null && i < hosts.length(); i++) {
            listed |= hosts.optString(i).equals(host);
        }
        if (!listed || cdn == null || !"y4m".equals(parts[2]) || !MediaHandler.hasDefinition(program, parts[1])) {
            PlatformServer.reply(exchange, 404, "text/plain", ("no live stream on " + host).getBytes("UTF-8"));
            return;
        }
        int scale = MediaHandler.scale(catalogue, parts[1]);
        int width = program.optInt("width") * scale;
        int height = program.optInt("height") * scale;
        int fps = program.optInt("fps");
        int headerLength = MediaHandler.header(width, height, fps).length();
        exchange.getResponseHeaders().set("Content-Type", "video/x-yuv4mpeg");
        exchange.sendResponseHeaders(200, 0);
        OutputStream os = exchange.getResponseBody();
        long begin = System.currentTimeMillis();
        int first = (int) ((begin - START) * fps / 1000);
        try {
            os.write(MediaHandler.header(width, height, fps).getBytes("US-ASCII"));
            for (int f = Math.max(0, first - fps); ; f++) {
                byte[] frame = MediaHandler.y4m(width, height, fps, f, 1);
                os.write(frame, headerLength, frame.length - headerLength);
                os.flush();
                long waitMs = begin + (f - first + 1) * 1000L / fps - System.currentTimeMillis();
                if (waitMs > 0) {
                    Thread.sleep(waitMs);
                }
            }
        } catch (IOException | InterruptedException e) {
            // the client has gone
        } finally {
            exchange.close();
        }
    }

    static JSONObject findProgram(JSONObject catalogue, String progId) {
        JSONArray lives = catalogue.optJSONArray("lives");
        for (int i = 0; lives != null && i < lives.length(); i++) {
            if (lives.optJSONObject(i).optString("progid").equals(progId)) {
                return lives.optJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject findCdn(JSONObject catalogue, String host) {
        JSONArray cdns = catalogue.optJSONArray("live_cdns");
        for (int i = 0; cdns != null && i < cdns.length(); i++) {
            if (cdns.optJSONObject(i).optString("host").equals(host)) {
                return cdns.optJSONObject(i);
            }
        }
        return null;
    }
}
