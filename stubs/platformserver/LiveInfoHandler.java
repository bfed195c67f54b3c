/*
 * Stand-in for the platform's live-info CGI: answers a live program of the catalogue's "lives"
 * (request fields progid, defn, sdtfrom; the others are accepted and not needed here) with JSON:
 * iretcode 0, the title, playurl on the program's first host and backurl on each of its other
 * hosts (LiveStreamHandler's stream, with the host's cdn and the request's sdtfrom in the query),
 * playtime (the server's clock, in seconds), needpay and ispay (no program is paid here), defn and
 * defname (the definition asked for when the program has it, else its highest) and logo (the
 * program's logos of the catalogue's "logos" section, in that definition's pixels). An unknown
 * program gets the CGI's error form: iretcode 130 and errmsg.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

class LiveInfoHandler implements HttpHandler {

    static final String PATH = "/getliveinfo";
    static final int ERR_PROGRAM_NOT_FOUND = 130;

    private final PlatformServer mServer;

    LiveInfoHandler(PlatformServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = PlatformServer.params(exchange);
        JSONObject catalogue = mServer.getCatalogue();
        String progId = params.get("progid");
        JSONObject program = LiveStreamHandler.findProgram(catalogue, progId);
        JSONObject answer = new JSONObject();
        try {
            if (program == null) {
                answer.put("iretcode", ERR_PROGRAM_NOT_FOUND).put("errmsg", "program not found: " + progId);
            } else {
                JSONArray defns = program.getJSONArray("definitions");
                String defn = MediaHandler.hasDefinition(program, params.get("defn")) ? params.get("defn")
                        : defns.getString(defns.length() - 1);
                JSONArray hosts = program.getJSONArray("hosts");
                JSONArray backUrls = new JSONArray();
                for (int i = 1; i < hosts.length(); i++) {
                    backUrls.put(url(catalogue, hosts.getString(i), progId, defn, params.get("sdtfrom")));
                }
                answer.put("iretcode", 0).put("progid", progId).put("title", program.getString("title"))
                        .put("playurl", url(catalogue, hosts.getString(0), progId, defn, params.get("sdtfrom")))
                        .put("backurl", backUrls).put("playtime", System.currentTimeMillis() / 1000)
                        .put("needpay", 0).put("ispay", 0).put("defn", defn)
                        .put("defname", catalogue.getJSONObject("formats").getJSONObject(defn).getString("cname"))
                        .put("logo", logos(catalogue, progId, MediaHandler.scale(catalogue, defn)));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        PlatformServer.reply(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }

    private static String url(JSONObject catalogue, String host, String progId, String defn, String sdtfrom) {
        return "http://" + host + LiveStreamHandler.PATH + progId + "." + defn + ".y4m?cdn="
                + LiveStreamHandler.findCdn(catalogue, host).optString("cdn") + "&sdtfrom=" + sdtfrom;
    }

    private static JSONArray logos(JSONObject catalogue, String progId, int scale) throws IOException, JSONException {
        JSONArray answer = new JSONArray();
        JSONObject entry = LogoHandler.logosOf(catalogue, progId);
        JSONArray logos = entry == null ? null : entry.optJSONArray("logos");
        for (int i = 0; logos != null && i < logos.length(); i++) {
            JSONObject logo = logos.getJSONObject(i);
            answer.put(new JSONObject().put("id", logo.getInt("id")).put("x", logo.getInt("x") * scale)
                    .put("y", logo.getInt("y") * scale).put("w", logo.getInt("w") * scale)
                    .put("h", logo.getInt("h") * scale).put("a", logo.getInt("a"))
                    .put("md5", LogoHandler.md5(LogoHandler.png(logo))).put("url", LogoHandler.url(catalogue, progId, logo)));
        }
        return answer;
    }
}
