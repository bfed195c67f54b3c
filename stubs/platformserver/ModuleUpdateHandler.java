/*
 * Stand-in for the update server's module-update CGI that UpdateAssembly asks: the request names a
 * module and the version the device has (so_name, so_ver); the answer is computed from the
 * "modules" section of catalogue.json. When the catalogue holds a newer version of that module,
 * the answer gives its version, the MD5 of its package and the package's URL (served by
 * ModulePackageHandler on the host the request was sent to); otherwise "no record". A module
 * entry with "md5_of_files" advertises the MD5 of a package of those files instead of its own.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ModuleUpdateHandler implements HttpHandler {

    static final String PATH = "/moduleupdate";

    private final JSONObject mCatalogue;

    ModuleUpdateHandler(JSONObject catalogue) {
        mCatalogue = catalogue;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = PlatformServer.params(exchange);
        String name = params.get("so_name");
        String version = params.get("so_ver");
        JSONObject answer = new JSONObject();
        try {
            if (name == null || name.length() == 0 || version == null || version.length() == 0) {
                answer.put("ret", 1);
                answer.put("error_msg", "so_name and so_ver are required");
            } else {
                JSONObject module = findNewer(name, version);
                answer.put("ret", 0);
                if (module == null) {
                    answer.put("error_msg", "no record");
                } else {
                    JSONArray md5Files = module.has("md5_of_files")
                            ? module.getJSONArray("md5_of_files") : module.getJSONArray("files");
                    answer.put("c_so_name", name);
                    answer.put("c_so_update_ver", module.getString("version"));
                    answer.put("c_so_md5", ModulePackageHandler.md5(ModulePackageHandler.buildPackage(md5Files)));
                    answer.put("c_so_url", "http://" + exchange.getRequestHeaders().getFirst("Host")
                            + ModulePackageHandler.PATH + ModulePackageHandler.packageName(module));
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        PlatformServer.reply(exchange, 200, "application/json", answer.toString().getBytes("UTF-8"));
    }

    /** The catalogue's entry of that module when its version is newer than the given one, else null. */
    private JSONObject findNewer(String name, String version) {
        JSONArray modules = mCatalogue.optJSONArray("modules");
        for (int i = 0; modules != null && i < modules.length(); i++) {
            JSONObject module = modules.optJSONObject(i);
            if (name.equals(module.optString("name")) && compareVersions(module.optString("version"), version) > 0) {
                return module;
            }
        }
        return null;
    }

    /** Compares the numbers of two versions in order ("V1.0.0.12" is newer than "V1.0.0.9"). */
    private static int compareVersions(String a, String b) {
        Matcher ma = Pattern.compile("\\d+").matcher(a);
        Matcher mb = Pattern.compile("\\d+").matcher(b);
        while (true) {
            boolean hasA = ma.find();
            boolean hasB = mb.find();
            if (!hasA || !hasB) {
                return hasA ? 1 : (hasB ? -1 : 0);
            }
            int diff = Long.valueOf(ma.group()).compareTo(Long.valueOf(mb.group()));
            if (diff != 0) {
                return diff;
            }
        }
    }
}
