// Stand-in for the app's list server and for the store, which are not served: one small HTTP
// server on 127.0.0.1 answering the splash and exit lists, the app token and store versions.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class StandInServer {
    private final JSONObject config;
    private final List<String> tokens = new ArrayList<>();
    private volatile boolean failing;
    private HttpServer server;

    public StandInServer(String json) {
        try {
            config = new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Bad stand-in JSON: " + e.getMessage(), e);
        }
    }

    /** Reads stubs/standin/sample.json from the working folder (the project root). */
    public static StandInServer sample() {
        try {
            return new StandInServer(new String(
                    Files.readAllBytes(Paths.get("stubs/standin/sample.json")), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Starts on a free port and returns the base URL, e.g. "http://127.0.0.1:PORT/". */
    public String start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public List<String> tokens() {
        synchronized (tokens) {
            return new ArrayList<>(tokens);
        }
    }

    /** When true every answer is a 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            if (failing) {
                send(ex, 500, "text/plain", "stand-in server error");
            } else if (method.equals("GET") && path.startsWith("/app_link/tools_splash//")) {
                send(ex, 200, "application/json", list("splash"));
            } else if (method.equals("GET") && path.startsWith("/app_link/tools_exit//")) {
                send(ex, 200, "application/json", list("exit"));
            } else if (method.equals("POST") && path.equals("/app_token")) {
                String token = formValue(readBody(ex), "token");
                if (token != null) {
                    synchronized (tokens) {
                        tokens.add(token);
                    }
                }
                send(ex, 200, "application/json", "{\"success\":true}");
            } else if (method.equals("GET") && path.startsWith("/store/version/")) {
                JSONObject store = config.optJSONObject("store");
                String version = store == null ? null : store.optString(path.substring(15), null);
                if (version == null) {
                    send(ex, 404, "text/plain", "not found");
                } else {
                    send(ex, 200, "text/plain", version);
                }
            } else {
                send(ex, 404, "text/plain", "not found");
            }
        } catch (JSONException | RuntimeException e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String list(String key) throws JSONException {
        JSONArray data = config.optJSONArray(key);
        return new JSONObject()
                .put("privacy_link", config.optString("privacy_link"))
                .put("ac_link", config.optString("ac_link"))
                .put("data", data == null ? new JSONArray() : data)
                .toString();
    }

    private static String formValue(String body, String name) throws IOException {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), "UTF-8").equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
