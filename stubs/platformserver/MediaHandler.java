/*
 * Stand-in for the platform's media servers (the CDN hosts the video-info CGI names): serves each
 * catalogue video in each of its definitions as YUV4MPEG2 (.y4m), made from the catalogue entry:
 * width and height times the definition's scale, fps, and duration * fps frames of a moving
 * pattern. A name <vid>.<defn>.y4m is the whole video, <vid>.<defn>.<i>-<n>.y4m is clip i of n
 * equal clips. A "Range: bytes=a-b" request gets that part (206).
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;

class MediaHandler implements HttpHandler {

    private final PlatformServer mServer;

    MediaHandler(PlatformServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(path.lastIndexOf('/') + 1).split("\\.");
        JSONObject video = parts.length >= 3 ? findVideo(mServer.getCatalogue(), parts[0]) : null;
        if (video == null || !"y4m".equals(parts[parts.length - 1]) || parts.length > 4
                || !hasDefinition(video, parts[1])) {
            PlatformServer.reply(exchange, 404, "text/plain", ("no media " + path).getBytes("UTF-8"));
            return;
        }
        int frames = frameCount(video);
        int first = 0;
        int count = frames;
        if (parts.length == 4) {
            String[] clip = parts[2].split("-");
            int i = Integer.parseInt(clip[0]);
            int n = Integer.parseInt(clip[1]);
            first = frames * (i - 1) / n;
            count = frames * i / n - first;
        }
        int scale = scale(mServer.getCatalogue(), parts[1]);
        byte[] body = y4m(video.optInt("width") * scale, video.optInt("height") * scale,
                video.optInt("fps"), first, count);

        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = Integer.parseInt(ends[0]);
            int to = ends[1].length() == 0 ? body.length - 1 : Math.min(Integer.parseInt(ends[1]), body.length - 1);
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
            PlatformServer.reply(exchange, 206, "video/x-yuv4mpeg", Arrays.copyOfRange(body, from, to + 1));
            return;
        }
        PlatformServer.reply(exchange, 200, "video/x-yuv4mpeg", body);
    }

    static JSONObject findVideo(JSONObject catalogue, String vid) {
        JSONArray videos = catalogue.optJSONArray("videos");
        for (int i = 0; videos != null && i < videos.length(); i++) {
            if (videos.optJSONObject(i).optString("vid").equals(vid)) {
                return videos.optJSONObject(i);
            }
        }
        return null;
    }

    static boolean hasDefinition(JSONObject video, String defn) {
        JSONArray defns = video.optJSONArray("definitions");
        for (int i = 0; defns != null && i < defns.length(); i++) {
            if (defns.optString(i).equals(defn)) {
                return true;
            }
        }
        return false;
    }

    static int scale(JSONObject catalogue, String defn) {
        return catalogue.optJSONObject("formats").optJSONObject(defn).optInt("scale", 1);
    }

    static int frameCount(JSONObject video) {
        return video.optInt("duration") * video.optInt("fps");
    }

    static String header(int width, int height, int fps) {
        return "YUV4MPEG2 W" + width + " H" + height + " F" + fps + ":1 Ip A1:1 C420jpeg\n";
    }

    /** Bytes of a .y4m of count frames of width x height (4:2:0). */
    static long y4mSize(int width, int height, int fps, int count) {
        return header(width, height, fps).length() + (long) count * ("FRAME\n".length() + width * height * 3 / 2);
    }

    /** Frames first .. first + count - 1: diagonal stripes moving right, colours turning with time. */
    static byte[] y4m(int width, int height, int fps, int first, int count) {
        byte[] out = new byte[(int) y4mSize(width, height, fps, count)];
        byte[] head = header(width, height, fps).getBytes();
        System.arraycopy(head, 0, out, 0, head.length);
        int pos = head.length;
        int chroma = width * height / 4;
        for (int f = first; f < first + count; f++) {
            for (byte b : "FRAME\n".getBytes()) {
                out[pos++] = b;
            }
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    out[pos++] = (byte) (((x + y - 2 * f) & 31) * 8);
                }
            }
            Arrays.fill(out, pos, pos + chroma, (byte) (64 + 4 * f));
            pos += chroma;
            Arrays.fill(out, pos, pos + chroma, (byte) (192 - 4 * f));
            pos += chroma;
        }
        return out;
    }
}
