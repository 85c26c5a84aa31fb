/*
 * Replacement for the app's backend, which can't be had: a small local HTTP server that answers every
 * endpoint the app calls by its file name, from the recipe data in data.json beside this file, and
 * keeps what the app sends. The app reaches it through the JVM's http.proxyHost/http.proxyPort
 * settings (pointAppHere), so the fixed address in the app's URLs is never connected to; its https
 * (the YouTube search) comes through https.proxyHost/https.proxyPort and HttpsTunnel.
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class RecipeServer {

    /** One group of endpoints: answers the ones it knows, null for the others. */
    interface Api {
        String answer(String endpoint, Map<String, String> params) throws Exception;
    }

    final JSONObject data;
    final List<Api> apis = new ArrayList<>();
    /** Every request seen, as "endpoint?query" with the form body appended, newest last. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** Set to false to answer every request with a server error, as when the backend is down. */
    public volatile boolean up = true;
    /** The continent code ipcountry.php gives for the caller; this machine counts as Europe. */
    public volatile String country = "EU";
    /** Files uploaded through the storage stand-in, by file name; served in place of the placeholder. */
    public final Map<String, byte[]> stored = new ConcurrentHashMap<>();
    private HttpServer server;
    private HttpsTunnel https;
    private RequestLineFront front;

    public RecipeServer() throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/localserver/data.json")), StandardCharsets.UTF_8));
        apis.add(this::base);
        apis.add(new FavoritesApi(this));
        apis.add(new CommunityApi(this));
        apis.add(new StorageApi(this));
        apis.add(new VideoApi(this));
        apis.add(new PhotosApi(this));
        apis.add(new SearchApi(this));
        apis.add(new GridApi(this));
        apis.add(new MyRecipesApi(this));
        apis.add(new DetailsApi(this));
    }

    /** Starts on a free port of 127.0.0.1 and returns the port (the front that passes requests on). */
    public int start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        front = new RequestLineFront(server.getAddress().getPort());
        return front.port();
    }

    /** Starts the server and sends the app's plain HTTP through it. */
    public int pointAppHere() throws IOException {
        int port = start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        pointHttpsHere();
        return port;
    }

    /** Sends the app's https through this server too (HttpsTunnel, behind the front) and returns the proxy's port. */
    public int pointHttpsHere() throws IOException {
        https = new HttpsTunnel(this::handle);
        front.httpsTarget = https.port();
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(front.port()));
        return front.port();
    }

    public void stop() {
        if (front != null) front.stop();
        if (server != null) server.stop(0);
        if (https != null) https.stop();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            Map<String, String> params = new LinkedHashMap<>();
            parse(uri.getRawQuery(), params);
            String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) parse(body, params);
            synchronized (requests) {
                requests.add(endpoint + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()) + (body.isEmpty() ? "" : " " + body));
            }
            if (!up) {
                send(ex, 500, "text/plain", new byte[0]);
            } else if (stored.containsKey(endpoint)) {
                send(ex, 200, "image/jpeg", stored.get(endpoint));
            } else if (endpoint.matches("(?i).*\\.(jpg|jpeg|png|gif|webp)")) {
                send(ex, 200, "image/png", placeholderImage(endpoint));
            } else {
                String answer = null;
                for (Api api : apis) {
                    answer = api.answer(endpoint, params);
                    if (answer != null) break;
                }
                if (answer == null) send(ex, 404, "text/plain", new byte[0]);
                else send(ex, 200, "text/html; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", new byte[0]);
        }
    }

    private String base(String endpoint, Map<String, String> params) {
        if (endpoint.equals("ipcountry.php")) {
            return country;
        }
        return null;
    }

    // ---- helpers for the endpoint groups ----

    /** The answer every list endpoint gives: {"data":[...items]}. */
    static String list(List<JSONObject> items) throws JSONException {
        JSONArray a = new JSONArray();
        for (JSONObject o : items) a.put(o);
        return new JSONObject(Map.of("data", a)).toString();
    }

    List<JSONObject> recipes() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = data.getJSONArray("recipes");
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    JSONObject recipe(String id) throws JSONException {
        for (JSONObject r : recipes()) if (r.getString("id").equals(id)) return r;
        return null;
    }

    /** Items of one page (counting from 1) of the given size; past the end an empty list. */
    static <T> List<T> page(List<T> all, String pageParam, int size) {
        int page = pageParam == null || pageParam.isEmpty() ? 1 : Integer.parseInt(pageParam);
        int from = Math.min(all.size(), (page - 1) * size);
        return all.subList(from, Math.min(all.size(), from + size));
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        ex.close();
    }

    /** A plain 64x64 PNG in one solid colour taken from the image's name. */
    static byte[] placeholderImage(String name) throws IOException {
        int rgb = 0x404040 | (name.hashCode() & 0x7f7f7f);
        int w = 64;
        byte[] raw = new byte[w * (w * 3 + 1)];
        for (int y = 0; y < w; y++)
            for (int x = 0; x < w; x++) {
                int p = y * (w * 3 + 1) + 1 + x * 3;
                raw[p] = (byte) (rgb >> 16);
                raw[p + 1] = (byte) (rgb >> 8);
                raw[p + 2] = (byte) rgb;
            }
        Deflater d = new Deflater();
        d.setInput(raw);
        d.finish();
        byte[] buf = new byte[raw.length];
        int n = d.deflate(buf);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(png, "IDAT", idat);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        out.write(new byte[]{(byte) (body.length >> 24), (byte) (body.length >> 16), (byte) (body.length >> 8), (byte) body.length});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(body);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
