/*
 * Stand-in for the update server's package downloads: GET /modulepackage/<name>_<version>.zip
 * answers the zip of that module version's files, built from the "modules" section of
 * catalogue.json. The zip is built the same way on every request (fixed entry times), so its MD5
 * is the one the update CGI (ModuleUpdateHandler) advertises.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class ModulePackageHandler implements HttpHandler {

    static final String PATH = "/modulepackage/";

    private final JSONObject mCatalogue;

    ModulePackageHandler(JSONObject catalogue) {
        mCatalogue = catalogue;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String file = exchange.getRequestURI().getPath().substring(PATH.length());
        JSONArray modules = mCatalogue.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            if (file.equals(packageName(module))) {
                reply(exchange, 200, buildPackage(module.optJSONArray("files")));
                return;
            }
        }
        reply(exchange, 404, new byte[0]);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        PlatformServer.reply(exchange, status, "application/zip", body);
    }

    static String packageName(JSONObject module) {
        return module.optString("name") + "_" + module.optString("version") + ".zip";
    }

    /** A zip of the files ({"name", "text"} each; a name ending in "/" is a folder), one entry each, in catalogue order. */
    static byte[] buildPackage(JSONArray files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(out);
        for (int i = 0; files != null && i < files.length(); i++) {
            try {
                JSONObject file = files.getJSONObject(i);
                ZipEntry entry = new ZipEntry(file.getString("name"));
                entry.setTime(0L);
                zip.putNextEntry(entry);
                zip.write(file.getString("text").getBytes("UTF-8"));
                zip.closeEntry();
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
        zip.close();
        return out.toByteArray();
    }

    static String md5(byte[] data) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
