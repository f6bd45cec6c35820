package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own backend and the public services it calls, which cannot be reached
 * here: one in-process server on 127.0.0.1:80 and 443. The test JVM resolves the host names of
 * stubs/hosts to this machine and trusts the certificate the build makes for them
 * (build-tools/standin-certs.sh). Each host's answers are computed by its service class from the
 * request and the data files in stubs/server/data.
 */
public final class StandIn {

    /** One request as a service sees it. */
    public static final class Request {
        public String method, host, path, body;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        /** The request's headers, names in lower case. */
        public final Map<String, String> headers = new HashMap<>();

        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }
    }

    /** One answer. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        /** Where a redirect sends the client (the Location header), or null. */
        final String location;

        public Reply(int status, String type, String body) {
            this(status, type, body.getBytes(StandardCharsets.UTF_8));
        }

        public Reply(int status, String type, byte[] body) {
            this(status, type, body, null);
        }

        public Reply(int status, String type, byte[] body, String location) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.location = location;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8", value instanceof String ? (String) value : GSON.toJson(value));
        }

        public static Reply text(int status, String type, String body) {
            return new Reply(status, type, body);
        }

        public static Reply notFound() {
            return new Reply(404, "text/plain", "not found");
        }
    }

    public interface Service {
        Reply answer(Request request) throws Exception;
    }

    static final Gson GSON = new Gson();
    private static final Map<String, java.util.List<Service>> SERVICES = new HashMap<>();
    private static final Set<String> DOWN = new HashSet<>();
    private static boolean started;

    static {
        Backend.register();
        Tmdb.register();
        OpenSubtitles.register();
        WweShows.register();
        Media.register();
        LiveTv.register();
        Catalogue.register();
        Omdb.register();
        AnimeSites.register();
        Suggestions.register();
        Feeds.register();
        Trakt.register();
        RealDebrid.register();
        Schedule.register();
        Cartoons.register();
        BundleSites.register();
        IsStream.register();
        FMoviesSites.register();
        XMovies.register();
        HdoSite.register();
        SeriesSites.register();
    }

    /** Several services may answer one host: each is asked in turn until one answers. */
    static void serve(Service service, String... hosts) {
        for (String host : hosts) {
            SERVICES.computeIfAbsent(host, h -> new java.util.ArrayList<>()).add(service);
        }
    }

    /** Starts the server once per JVM. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandIn::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
    }

    /** A test's own switch: the host answers 503 to everything until reset(). */
    public static synchronized void takeDown(String host) {
        DOWN.add(host);
    }

    public static synchronized void reset() {
        DOWN.clear();
        Trakt.reset();
        RealDebrid.reset();
    }

    private static synchronized boolean isDown(String host) {
        return DOWN.contains(host);
    }

    private static SSLContext sslContext() throws Exception {
        // Robolectric puts Conscrypt first among the JVM's providers; the JDK's own TLS server then
        // fails its first handshake, so the server uses Conscrypt too.
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(System.getProperty("standin.keystore", "target/standin/server.p12")))) {
            keys.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS", org.conscrypt.Conscrypt.newProvider());
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) {
        Reply reply;
        try {
            Request request = new Request();
            request.method = exchange.getRequestMethod();
            exchange.getRequestHeaders().forEach((name, values) -> request.headers.put(name.toLowerCase(), values.get(0)));
            String host = exchange.getRequestHeaders().getFirst("Host");
            request.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            request.path = exchange.getRequestURI().getRawPath();
            if (exchange.getRequestURI().getScheme() == null && exchange.getRequestURI().getRawAuthority() != null) {
                // A path that starts with "//" (a base URL ending in "/" joined to "/api…"): the
                // URI takes its first segment for an authority, the backend's web server does not
                request.path = "/" + exchange.getRequestURI().getRawAuthority() + request.path;
            }
            parse(exchange.getRequestURI().getRawQuery(), request.query);
            request.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(request.body, request.form);
            }
            reply = null;
            if (isDown(request.host)) {
                reply = Reply.text(503, "text/plain", "unavailable");
            } else if (SERVICES.containsKey(request.host)) {
                for (Service service : SERVICES.get(request.host)) {
                    reply = service.answer(request);
                    if (reply != null) {
                        break;
                    }
                }
            }
            if (reply == null) {
                reply = Reply.notFound();
            }
        } catch (Exception e) {
            reply = Reply.text(500, "text/plain", String.valueOf(e));
        }
        try {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        } catch (Exception ignored) {
            // the client went away
        } finally {
            exchange.close();
        }
    }

    private static void parse(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** A data file of stubs/server/data, parsed. */
    static JsonElement data(String name) throws Exception {
        return new JsonParser().parse(new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8));
    }

    /** A data file of stubs/server/data. */
    static File dataFile(String name) {
        return new File(System.getProperty("standin.data", "stubs/server/data"), name);
    }
}
