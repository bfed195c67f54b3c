/*
 * Stand-in for the platform's servers (the video-info, update, recommendation and episode CGIs,
 * logos, images and media): one small HTTP server on this machine, built on the JDK's
 * com.sun.net.httpserver. Every answer is computed from the request and the catalogue file
 * (catalogue.json beside this class). The SDK keeps its real URLs; the JVM reaches this server
 * through its standard proxy settings (http.proxyHost / http.proxyPort), which pointJvmAtIt sets.
 */
package platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class PlatformServer {

    private static PlatformServer sServer;

    private final HttpServer mHttpServer;
    private final JSONObject mCatalogue;

    private PlatformServer() throws IOException {
        try {
            mCatalogue = new JSONObject(new String(readAll(PlatformServer.class.getResourceAsStream("catalogue.json")), "UTF-8"));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mHttpServer.setExecutor(Executors.newCachedThreadPool());
        mHttpServer.createContext("/getvinfo", new VinfoHandler(this));
        mHttpServer.createContext("/vod/", new MediaHandler(this));
        mHttpServer.createContext("/fcgi-bin/like", new RecommendHandler(mCatalogue));
        mHttpServer.createContext("/getfullscreen", new EpisodeHandler(mCatalogue));
        mHttpServer.createContext(ModuleUpdateHandler.PATH, new ModuleUpdateHandler(mCatalogue));
        mHttpServer.createContext(ModulePackageHandler.PATH, new ModulePackageHandler(mCatalogue));
        mHttpServer.createContext(LogoHandler.PATH, new LogoHandler(this));
        mHttpServer.createContext(DynamicLogoHandler.PATH, new DynamicLogoHandler(this));
        mHttpServer.createContext(LiveInfoHandler.PATH, new LiveInfoHandler(this));
        mHttpServer.createContext(LiveStreamHandler.PATH, new LiveStreamHandler(this));
        ReportListener.start();
        mHttpServer.start();
    }

    /** Starts the server once for this JVM, on a free loopback port, and points the JVM at it. */
    public static synchronized PlatformServer start() throws IOException {
        if (sServer == null) {
            sServer = new PlatformServer();
            sServer.pointJvmAtIt();
        }
        return sServer;
    }

    /**
     * HTTP requests of this JVM go through the server, whatever host their URL names, but for
     * loopback addresses (the local preload proxy's play URLs), which go where they point.
     */
    public void pointJvmAtIt() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
        System.setProperty("http.nonProxyHosts", "127.*");
    }

    public int getPort() {
        return mHttpServer.getAddress().getPort();
    }

    public JSONObject getCatalogue() {
        return mCatalogue;
    }

    // ---- helpers for the handlers ----

    /** The query and, for a form POST, the body's parameters of a request, decoded. */
    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        addParams(params, exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            addParams(params, new String(readAll(exchange.getRequestBody()), "UTF-8"));
        }
        return params;
    }

    private static void addParams(Map<String, String> params, String query) throws IOException {
        if (query == null || query.length() == 0) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
