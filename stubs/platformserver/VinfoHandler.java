/*
 * Stand-in for the platform's video-info CGI (the vod service's getvinfo): answers a vid with the
 * vinfo XML computed from the catalogue, or an unknown vid with the CGI's error form
 * (<s>f</s> and the error code em 62); a video the catalogue marks "drm" is answered only to a
 * DRM request (drm=1), else with the error form and em 63. Request fields: vid, defn, drm, dltype
 * (the SDK's stream format: 7 and 8 ask for clips of 5 and 20 minutes, others for one whole
 * file), urltype (1: a URL for another device, always one whole file), guid; the others are
 * accepted and not needed here.
 * The definition answered is the one asked for when the video has it, else its highest one; the
 * play URLs point at MediaHandler under each CDN host of the catalogue. A video of the catalogue's
 * "logos" section gets its logos (placed in the answered definition's pixels, pictures served by
 * LogoHandler) and, when it has a dynamic logo, the config's address (DynamicLogoHandler) as action.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

class VinfoHandler implements HttpHandler {

    static final int ERR_VID_NOT_FOUND = 62;
    static final int ERR_DRM_ONLY = 63;

    private final PlatformServer mServer;

    VinfoHandler(PlatformServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = PlatformServer.params(exchange);
        JSONObject catalogue = mServer.getCatalogue();
        String vid = params.get("vid");
        JSONObject video = vid == null ? null : MediaHandler.findVideo(catalogue, vid);
        String ip = exchange.getRemoteAddress().getAddress().getHostAddress();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>");
        boolean drmOnly = video != null && video.optBoolean("drm") && !"1".equals(params.get("drm"));
        if (video == null || drmOnly) {
            xml.append("<s>f</s><em>").append(video == null ? ERR_VID_NOT_FOUND : ERR_DRM_ONLY).append("</em><msg>")
                    .append(video == null ? "vid not found: " : "DRM video asked without drm: ")
                    .append(vid).append("</msg><ip>").append(ip).append("</ip></root>");
            PlatformServer.reply(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes("UTF-8"));
            return;
        }

        JSONArray defns = video.optJSONArray("definitions");
        String defn = MediaHandler.hasDefinition(video, params.get("defn")) ? params.get("defn")
                : defns.optString(defns.length() - 1);
        int dltype = parseInt(params.get("dltype"));
        int duration = video.optInt("duration");
        int fps = video.optInt("fps");
        int frames = MediaHandler.frameCount(video);
        String guid = params.get("guid") == null ? "" : params.get("guid");

        xml.append("<s>o</s><ip>").append(ip).append("</ip><tstid>").append(Math.abs(guid.hashCode() % 100))
                .append("</tstid><dltype>").append(dltype).append("</dltype><fl>");
        for (int i = 0; i < defns.length(); i++) {
            String name = defns.optString(i);
            JSONObject format = catalogue.optJSONObject("formats").optJSONObject(name);
            long size = size(video, name, frames);
            xml.append("<fi><id>").append(format.optInt("id")).append("</id><name>").append(name)
                    .append("</name><cname>").append(format.optString("cname")).append("</cname><br>")
                    .append(size * 8 / 1000 / duration).append("</br><fs>").append(size).append("</fs><sl>")
                    .append(name.equals(defn) ? 1 : 0).append("</sl></fi>");
        }
        int scale = MediaHandler.scale(catalogue, defn);
        xml.append("</fl><vl><vi><vid>").append(vid).append("</vid><ti>").append(video.optString("title"))
                .append("</ti><td>").append(String.format(Locale.US, "%.2f", (double) duration))
                .append("</td><fs>").append(size(video, defn, frames)).append("</fs><fn>").append(vid).append('.')
                .append(defn).append(".y4m</fn><vw>").append(video.optInt("width") * scale).append("</vw><vh>")
                .append(video.optInt("height") * scale).append("</vh>");
        appendLogos(xml, catalogue, vid, scale);

        int clipSeconds = "1".equals(params.get("urltype")) ? 0 : dltype == 7 ? 300 : dltype == 8 ? 1200 : 0;
        int clips = clipSeconds == 0 ? 0 : (duration + clipSeconds - 1) / clipSeconds;
        xml.append("<cl><fc>").append(clips).append("</fc>");
        for (int i = 1; i <= clips; i++) {
            int first = frames * (i - 1) / clips;
            int count = frames * i / clips - first;
            xml.append("<ci><idx>").append(i).append("</idx><cd>")
                    .append(String.format(Locale.US, "%.2f", (double) count / fps)).append("</cd><cs>")
                    .append(MediaHandler.y4mSize(video.optInt("width") * scale, video.optInt("height") * scale, fps, count))
                    .append("</cs><fn>").append(vid).append('.').append(defn).append('.').append(i).append('-')
                    .append(clips).append(".y4m</fn></ci>");
        }
        xml.append("</cl><ul>");
        JSONArray cdns = catalogue.optJSONArray("cdns");
        for (int i = 0; i < cdns.length(); i++) {
            xml.append("<ui><url>http://").append(cdns.optJSONObject(i).optString("host")).append("/vod/</url><vt>")
                    .append(cdns.optJSONObject(i).optInt("vt")).append("</vt></ui>");
        }
        xml.append("</ul></vi></vl></root>");
        PlatformServer.reply(exchange, 200, "text/xml; charset=utf-8", xml.toString().getBytes("UTF-8"));
    }

    /** The video's logos, placed in the pixels of the definition answered, and its dynamic logo's config. */
    private static void appendLogos(StringBuilder xml, JSONObject catalogue, String vid, int scale) throws IOException {
        JSONObject entry = LogoHandler.logosOf(catalogue, vid);
        JSONArray logos = entry == null ? null : entry.optJSONArray("logos");
        for (int i = 0; logos != null && i < logos.length(); i++) {
            JSONObject logo = logos.optJSONObject(i);
            xml.append("<logo><id>").append(logo.optInt("id")).append("</id><x>").append(logo.optInt("x") * scale)
                    .append("</x><y>").append(logo.optInt("y") * scale).append("</y><w>")
                    .append(logo.optInt("w") * scale).append("</w><h>").append(logo.optInt("h") * scale)
                    .append("</h><a>").append(logo.optInt("a")).append("</a><md5>")
                    .append(LogoHandler.md5(LogoHandler.png(logo))).append("</md5><url>")
                    .append(LogoHandler.url(catalogue, vid, logo)).append("</url><show>1</show></logo>");
        }
        String action = DynamicLogoHandler.url(catalogue, vid);
        if (action != null) {
            xml.append("<action>").append(action).append("</action>");
        }
    }

    private long size(JSONObject video, String defn, int frames) {
        int scale = MediaHandler.scale(mServer.getCatalogue(), defn);
        return MediaHandler.y4mSize(video.optInt("width") * scale, video.optInt("height") * scale,
                video.optInt("fps"), frames);
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
