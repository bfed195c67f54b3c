/*
 * Stand-in for the platform's recommendation CGI (the "like" CGI that info/recommend/RecommendProcessT
 * posts to). The recommendations for the video "id" are the catalogue's other videos, at most
 * "size" of them, in catalogue order, answered in the QZOutputJson wrapper that RecommendInfo strips:
 * {"ret":0,"tablist":[{"total_size":n,"cover_info":[{"id","vid","cid","c_target_id","title",
 * "timelong","pic2url","playurl"}...]}]}. An id the catalogue lacks gets a nonzero "ret" and "msg".
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

class RecommendHandler implements HttpHandler {

    private static final int RET_NO_SUCH_ID = 1;

    private final JSONObject mCatalogue;

    RecommendHandler(JSONObject catalogue) {
        mCatalogue = catalogue;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = PlatformServer.params(exchange);
        String id = params.get("id");
        int size = params.containsKey("size") ? Integer.parseInt(params.get("size")) : Integer.MAX_VALUE;
        JSONObject answer = new JSONObject();
        try {
            JSONArray videos = mCatalogue.getJSONArray("videos");
            JSONArray covers = new JSONArray();
            boolean known = false;
            for (int i = 0; i < videos.length(); i++) {
                JSONObject video = videos.getJSONObject(i);
                if (video.getString("vid").equals(id)) {
                    known = true;
                } else if (covers.length() < size) {
                    covers.put(new JSONObject()
                            .put("id", video.getString("vid"))
                            .put("vid", video.getString("vid"))
                            .put("cid", video.getString("cover"))
                            .put("c_target_id", video.getString("vid"))
                            .put("title", video.getString("title"))
                            .put("timelong", video.getInt("duration"))
                            .put("pic2url", video.optString("pic2url"))
                            .put("playurl", video.optString("playurl")));
                }
            }
            if (known) {
                JSONObject tab = new JSONObject().put("total_size", videos.length() - 1).put("cover_info", covers);
                answer.put("ret", 0).put("tablist", new JSONArray().put(tab));
            } else {
                answer.put("ret", RET_NO_SUCH_ID).put("msg", "no video with id " + id);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        PlatformServer.reply(exchange, 200, "application/javascript; charset=utf-8",
                ("QZOutputJson=" + answer + ";").getBytes("UTF-8"));
    }
}
