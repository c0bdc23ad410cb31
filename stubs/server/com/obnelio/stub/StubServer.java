package com.obnelio.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The stand-in for the servers the app talks to: one HTTP server on 127.0.0.1 at a free port.
 * {@link #useAsProxy()} points the JVM's http.proxyHost/http.proxyPort at it, so every http://
 * request of the app reaches it; it answers by the request's Host and path with the routes of
 * com.obnelio.stub.routes (found at start) and those added by {@link #register}. A request no
 * route answers gets 404. Nothing leaves the machine.
 */
public final class StubServer {

    private static final String[] PROXY_PROPERTIES = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};
    private static final File DATA_DIR = new File("stubs/server/data");

    private static final Map<String, HttpHandler> ROUTES = new ConcurrentHashMap<>();
    private static final Map<String, HttpHandler> FOUND = new HashMap<>();
    private static HttpServer server;
    private static Map<String, String> savedProxy;

    private StubServer() {
    }

    /** Starts the server unless it runs; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            findRoutes();
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    dispatch(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "stub-server");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.start();
        }
        return port();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    /** Starts the server if needed and sends every http:// request of this JVM through it. */
    public static synchronized void useAsProxy() throws IOException {
        int port = start();
        if (savedProxy == null) {
            savedProxy = new LinkedHashMap<>();
            for (String key : PROXY_PROPERTIES) {
                savedProxy.put(key, System.getProperty(key));
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
    }

    /** Puts back the proxy settings {@link #useAsProxy()} found. */
    public static synchronized void restoreProxy() {
        if (savedProxy == null) {
            return;
        }
        for (Map.Entry<String, String> e : savedProxy.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
        savedProxy = null;
    }

    /** Answers host + path (see {@link StubRoute}) with the handler, over any route found for them. */
    public static void register(String host, String path, HttpHandler handler) {
        ROUTES.put(key(host, path), handler);
    }

    /** Drops a handler added by {@link #register}; a route found at start answers again. */
    public static synchronized void unregister(String host, String path) {
        String key = key(host, path);
        ROUTES.remove(key);
        if (FOUND.containsKey(key)) {
            ROUTES.put(key, FOUND.get(key));
        }
    }

    /** A data file of the server: stubs/server/data/NAME. */
    public static File dataFile(String name) {
        return new File(DATA_DIR, name);
    }

    /** The text of a data file (UTF-8). */
    public static String data(String name) throws IOException {
        return new String(Files.readAllBytes(dataFile(name).toPath()), StandardCharsets.UTF_8);
    }

    /** The request's query parameters, decoded; the last of repeated names wins. */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    /** Sends a whole answer and closes the exchange. */
    public static void reply(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = exchange.getRequestURI().getHost();
            }
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            if (path == null || path.isEmpty()) {
                path = "/";
            }
            HttpHandler handler = find(host, path);
            if (handler == null) {
                handler = find("*", path);
            }
            if (handler == null) {
                reply(exchange, 404, "text/plain", "no stand-in answers " + host + path);
            } else {
                handler.handle(exchange);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            try {
                reply(exchange, 500, "text/plain", String.valueOf(e));
            } catch (IOException | RuntimeException ignored) {
                // the answer had already begun
            }
        } finally {
            exchange.close();
        }
    }

    /** The handler of the host whose path is the request's path or the longest folder above it. */
    private static HttpHandler find(String host, String path) {
        HttpHandler exact = ROUTES.get(key(host, path));
        if (exact != null) {
            return exact;
        }
        for (int slash = path.lastIndexOf('/'); slash >= 0; slash = path.lastIndexOf('/', slash - 1)) {
            HttpHandler folder = ROUTES.get(key(host, path.substring(0, slash + 1)));
            if (folder != null) {
                return folder;
            }
            if (slash == 0) {
                break;
            }
        }
        return null;
    }

    private static void findRoutes() throws IOException {
        String pkg = StubServer.class.getPackage().getName() + ".routes";
        URL dir = StubServer.class.getClassLoader().getResource(pkg.replace('.', '/'));
        File[] files = dir == null ? null : new File(URLDecoder.decode(dir.getPath(), "UTF-8")).listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName();
            if (!name.endsWith(".class") || name.contains("$")) {
                continue;
            }
            try {
                Class<?> c = Class.forName(pkg + "." + name.substring(0, name.length() - 6), true, StubServer.class.getClassLoader());
                if (StubRoute.class.isAssignableFrom(c)) {
                    StubRoute route = (StubRoute) c.getDeclaredConstructor().newInstance();
                    String key = key(route.host(), route.path());
                    FOUND.put(key, route);
                    ROUTES.putIfAbsent(key, route);
                }
            } catch (ReflectiveOperationException e) {
                throw new IOException("cannot make route " + name, e);
            }
        }
    }

    private static String key(String host, String path) {
        return host.toLowerCase(Locale.ROOT) + path;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
