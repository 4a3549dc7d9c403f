// Stand-in for the SDK's backend (sign-in, billing, analytics intake): a small HTTP server on
// loopback that keeps its state in memory and answers from what it is sent.
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Start with {@link #start()} (in-process) or {@link #main(String[])}. Each routes class registers its
 * paths with {@link #route(String, Route)}; replies are {"state":{"code","msg"},"data":{..}}.
 */
public class SdkServer {

    /** Answers one path; throws {@link Failure} for a non-zero state. */
    public interface Route {
        JSONObject answer(Request request) throws Failure;
    }

    /** A reply with a non-zero state code. */
    public static class Failure extends Exception {
        final int code;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One call: method, path (no leading '/'), query, headers and the JSON body if any. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final JSONObject body;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, JSONObject body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        /** The body, failing with 1001 when it is not JSON or lacks one of the keys. */
        public JSONObject require(String... keys) throws Failure {
            if (body == null) {
                throw new Failure(1001, "body is not json");
            }
            for (String key : keys) {
                if (!body.has(key)) {
                    throw new Failure(1001, "missing " + key);
                }
            }
            return body;
        }
    }

    private static final Map<String, Route> routes = new HashMap<>();
    private static final Map<String, Integer> counts = new HashMap<>();
    private static final Map<String, Failure> failures = new HashMap<>();
    private static final Map<String, String> fileTypes = new HashMap<>();
    private static final Map<String, byte[]> files = new HashMap<>();
    private static HttpServer server;
    private static ExecutorService executor;

    static {
        CoreRoutes.register();
        AccountRoutes.register();
        SignInRoutes.register();
        InviteRoutes.register();
        PaymentRoutes.register();
        ServiceRoutes.register();
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("SDK server stand-in on port " + port());
    }

    public static synchronized void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Serves the path as these bytes (a page, a file) instead of a JSON reply; null bytes remove it. */
    public static synchronized void file(String path, String contentType, byte[] bytes) {
        fileTypes.put(path, contentType);
        files.put(path, bytes);
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        });
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    /** Forgets calls, queued failures and the state of every routes class. */
    public static synchronized void reset() {
        counts.clear();
        failures.clear();
        CoreRoutes.reset();
        AccountRoutes.reset();
        SignInRoutes.reset();
        InviteRoutes.reset();
        PaymentRoutes.reset();
        ServiceRoutes.reset();
    }

    public static synchronized int count(String path) {
        Integer count = counts.get(path);
        return count == null ? 0 : count;
    }

    /** The next call of the path answers this state instead. */
    public static synchronized void failNext(String path, int code, String msg) {
        failures.put(path, new Failure(code, msg));
    }

    /** Port of API_BASE_URL in the app's config asset (run from the project root). */
    static int port() throws IOException {
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets/branelin_config.json")), StandardCharsets.UTF_8);
        try {
            return URI.create(new JSONObject(text).getString("API_BASE_URL")).getPort();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath().replaceFirst("^/+", "");
        Route route;
        Failure failure;
        byte[] file;
        synchronized (SdkServer.class) {
            file = files.get(path);
            if (file != null) {
                exchange.getResponseHeaders().set("Content-Type", fileTypes.get(path));
            }
            route = routes.get(path);
            counts.put(path, count(path) + 1);
            failure = failures.remove(path);
        }
        if (file != null) {
            exchange.sendResponseHeaders(200, file.length);
            exchange.getResponseBody().write(file);
            exchange.close();
            return;
        }
        if (route == null) {
            send(exchange, 404, new JSONObject());
            return;
        }
        JSONObject reply = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            if (failure != null) {
                throw failure;
            }
            Request request = new Request(exchange.getRequestMethod(), path, query(uri),
                    headers(exchange), json(exchange.getRequestBody()));
            synchronized (SdkServer.class) {
                data = route.answer(request);
            }
            reply.put("state", new JSONObject().put("code", 0).put("msg", "ok"));
            reply.put("data", data == null ? new JSONObject() : data);
        } catch (Failure f) {
            try {
                reply.put("state", new JSONObject().put("code", f.code).put("msg", f.getMessage()));
                reply.put("data", new JSONObject());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        send(exchange, 200, reply);
    }

    private static JSONObject json(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        try {
            return new JSONObject(out.toString("UTF-8"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static Map<String, String> query(URI uri) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return query;
    }

    private static Map<String, String> headers(HttpExchange exchange) {
        Map<String, String> headers = new HashMap<>();
        for (Map.Entry<String, java.util.List<String>> entry : exchange.getRequestHeaders().entrySet()) {
            headers.put(entry.getKey().toLowerCase(), entry.getValue().get(0));
        }
        return headers;
    }

    private static void send(HttpExchange exchange, int status, JSONObject reply) throws IOException {
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
