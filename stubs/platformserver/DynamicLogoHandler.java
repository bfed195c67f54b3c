/*
 * Stand-in for the platform's dynamic-logo config server: /dynlogo/<vid>.json is the JSON that
 * DynamicsLogoMgr reads, computed from the video's "dynamic" entry in the catalogue's "logos"
 * section: run mode, duration and repeat count, the reference short side "rw" (the catalogue
 * video's shorter side, in whose pixels the logos are placed), and each scene's in and out points,
 * its passes (start, end) and its logo ("wi": place, size, alpha, the picture's URL and MD5).
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

class DynamicLogoHandler implements HttpHandler {

    static final String PATH = "/dynlogo/";

    private final PlatformServer mServer;

    DynamicLogoHandler(PlatformServer server) {
        mServer = server;
    }

    /** The config's address for a vid that has a dynamic logo, else null. */
    static String url(JSONObject catalogue, String vid) {
        JSONObject entry = LogoHandler.logosOf(catalogue, vid);
        if (entry == null || entry.optJSONObject("dynamic") == null) {
            return null;
        }
        return "http://" + catalogue.optJSONObject("logos").optString("host") + PATH + vid + ".json";
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(PATH.length());
        String vid = name.endsWith(".json") ? name.substring(0, name.length() - 5) : null;
        JSONObject catalogue = mServer.getCatalogue();
        JSONObject entry = LogoHandler.logosOf(catalogue, vid);
        JSONObject video = vid == null ? null : MediaHandler.findVideo(catalogue, vid);
        if (entry == null || entry.optJSONObject("dynamic") == null || video == null) {
            PlatformServer.reply(exchange, 404, "text/plain", "no dynamic logo".getBytes("UTF-8"));
            return;
        }
        try {
            JSONObject dynamic = entry.optJSONObject("dynamic");
            JSONObject config = new JSONObject();
            config.put("runmod", dynamic.optInt("runmod"));
            config.put("duration", dynamic.optInt("duration"));
            config.put("start", 0);
            config.put("rw", Math.min(video.optInt("width"), video.optInt("height")));
            config.put("repeat", dynamic.optInt("repeat"));
            JSONArray scenes = new JSONArray();
            for (int i = 0; i < dynamic.optJSONArray("scenes").length(); i++) {
                JSONObject scene = dynamic.optJSONArray("scenes").optJSONObject(i);
                JSONObject logo = scene.optJSONObject("logo");
                JSONObject wi = new JSONObject();
                for (String key : new String[]{"id", "x", "y", "w", "h", "a"}) {
                    wi.put(key, logo.optInt(key));
                }
                wi.put("md5", LogoHandler.md5(LogoHandler.png(logo)));
                wi.put("url", LogoHandler.url(catalogue, vid, logo));
                JSONObject out = new JSONObject();
                out.put("in", scene.optInt("in"));
                out.put("out", scene.optInt("out"));
                out.put("start", scene.optInt("start"));
                out.put("end", scene.optInt("end"));
                out.put("wi", new JSONArray().put(wi));
                scenes.put(out);
            }
            config.put("scenes", scenes);
            PlatformServer.reply(exchange, 200, "application/json; charset=utf-8", config.toString().getBytes("UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
