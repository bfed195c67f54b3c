/*
 * Stand-in for the platform's logo image server: /logo/<vid>/<id>.png is the picture of that logo
 * of the catalogue's "logos" section (a static logo of the video or the logo of a dynamic logo's
 * scene), drawn here as a PNG of the logo's size: its colour with a white border.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

class LogoHandler implements HttpHandler {

    static final String PATH = "/logo/";

    private final PlatformServer mServer;

    LogoHandler(PlatformServer server) {
        mServer = server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(PATH.length()).split("/");
        JSONObject logo = null;
        if (parts.length == 2 && parts[1].endsWith(".png")) {
            logo = findLogo(mServer.getCatalogue(), parts[0], parts[1].substring(0, parts[1].length() - 4));
        }
        if (logo == null) {
            PlatformServer.reply(exchange, 404, "text/plain", "no such logo".getBytes("UTF-8"));
            return;
        }
        PlatformServer.reply(exchange, 200, "image/png", png(logo));
    }

    /** The logos section's entry of a vid, or null. */
    static JSONObject logosOf(JSONObject catalogue, String vid) {
        JSONObject logos = catalogue.optJSONObject("logos");
        return logos == null || vid == null ? null : logos.optJSONObject("videos").optJSONObject(vid);
    }

    /** The address of a logo's picture. */
    static String url(JSONObject catalogue, String vid, JSONObject logo) {
        return "http://" + catalogue.optJSONObject("logos").optString("host") + PATH + vid + "/" + logo.optInt("id") + ".png";
    }

    private static JSONObject findLogo(JSONObject catalogue, String vid, String id) {
        JSONObject entry = logosOf(catalogue, vid);
        if (entry == null) {
            return null;
        }
        JSONArray all = new JSONArray();
        JSONArray statics = entry.optJSONArray("logos");
        for (int i = 0; statics != null && i < statics.length(); i++) {
            all.put(statics.optJSONObject(i));
        }
        JSONObject dynamic = entry.optJSONObject("dynamic");
        JSONArray scenes = dynamic == null ? null : dynamic.optJSONArray("scenes");
        for (int i = 0; scenes != null && i < scenes.length(); i++) {
            all.put(scenes.optJSONObject(i).optJSONObject("logo"));
        }
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.optJSONObject(i).optInt("id")).equals(id)) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    /** An RGBA PNG of w x h pixels: the logo's colour inside a one-pixel white border. */
    static byte[] png(JSONObject logo) throws IOException {
        int width = logo.optInt("w");
        int height = logo.optInt("h");
        int color = Integer.parseInt(logo.optString("color"), 16);
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < height; y++) {
            deflater.write(0);
            for (int x = 0; x < width; x++) {
                boolean border = x == 0 || y == 0 || x == width - 1 || y == height - 1;
                int rgb = border ? 0xffffff : color;
                deflater.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb, (byte) 0xff});
            }
        }
        deflater.close();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(header);
        data.writeInt(width);
        data.writeInt(height);
        data.write(new byte[]{8, 6, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        DataOutputStream data = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        data.writeInt(body.length);
        data.write(type.getBytes("US-ASCII"));
        data.write(body);
        data.writeInt((int) crc.getValue());
    }

    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
