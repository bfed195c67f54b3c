/*
 * Stand-in for the platform's episode CGI (getfullscreen, which info/episode/EpisodeProcessT posts
 * to). The episode list of the video "vid" is the catalogue's videos of the same cover, ordered by
 * their episode number, answered in the QZOutputJson wrapper that EpisodeInfo strips:
 * {"errCode":0,"result":{"videoItemType":"episode","recomVideodata":[{"vid","title","skipStart",
 * "skipEnd","isHaveDM","DMContentKey","circleShareKey","payStatus","shareImgUrl"}...]}}. Fields a
 * catalogue video lacks come back as 0 or "". A vid the catalogue lacks gets a nonzero "errCode".
 * dataSelector, cid, lid and pid are read by no part of this answer.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class EpisodeHandler implements HttpHandler {

    private static final int ERR_NO_SUCH_VID = 1;

    private final JSONObject mCatalogue;

    EpisodeHandler(JSONObject catalogue) {
        mCatalogue = catalogue;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String vid = PlatformServer.params(exchange).get("vid");
        JSONObject answer = new JSONObject();
        try {
            JSONArray videos = mCatalogue.getJSONArray("videos");
            String cover = null;
            for (int i = 0; i < videos.length(); i++) {
                if (videos.getJSONObject(i).getString("vid").equals(vid)) {
                    cover = videos.getJSONObject(i).getString("cover");
                }
            }
            if (cover == null) {
                answer.put("errCode", ERR_NO_SUCH_VID).put("msg", "no video with vid " + vid);
            } else {
                List<JSONObject> episodes = new ArrayList<JSONObject>();
                for (int i = 0; i < videos.length(); i++) {
                    if (videos.getJSONObject(i).getString("cover").equals(cover)) {
                        episodes.add(videos.getJSONObject(i));
                    }
                }
                Collections.sort(episodes, new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return a.optInt("episode") - b.optInt("episode");
                    }
                });
                JSONArray items = new JSONArray();
                for (JSONObject video : episodes) {
                    items.put(new JSONObject()
                            .put("vid", video.getString("vid"))
                            .put("title", video.getString("title"))
                            .put("skipStart", video.optInt("skipStart"))
                            .put("skipEnd", video.optInt("skipEnd"))
                            .put("isHaveDM", String.valueOf(video.optInt("isHaveDM")))
                            .put("DMContentKey", video.optString("DMContentKey"))
                            .put("circleShareKey", video.optString("circleShareKey"))
                            .put("payStatus", video.optInt("payStatus"))
                            .put("shareImgUrl", video.optString("shareImgUrl")));
                }
                answer.put("errCode", 0).put("result",
                        new JSONObject().put("videoItemType", "episode").put("recomVideodata", items));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        PlatformServer.reply(exchange, 200, "application/javascript; charset=utf-8",
                ("QZOutputJson=" + answer + ";").getBytes("UTF-8"));
    }
}
