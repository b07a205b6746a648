// Stand-in for the app's remote servers (configuration, content feeds and JSON, images, plus and
// legal pages, blogs, notifications): one small HTTP server on this machine. The app keeps its own
// URLs; the setting http.proxyHost/http.proxyPort points them here, and each request is answered
// from the folder stubs/content/<host>/<path> or by a handler that a server's work needs.
package es.elnefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StubServer {

    /** Work that a server does beyond serving files. */
    public interface Handler {
        /** Returns the body to answer with, or null for 404. */
        String handle(String method, String host, String path, String query, String body) throws IOException;
    }

    private static StubServer running;

    private final HttpServer server;
    private final File content;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    /** Every request seen, as "METHOD http://host/path?query". */
    public final List<String> requests = new ArrayList<>();

    private StubServer(File content, int port) throws IOException {
        this.content = content;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /**
     * Starts the server once, on the port of the property stub.port (any free one if unset), over
     * the folder of the property stub.content (stubs/content if unset), and points the JDK's
     * HTTP clients at it. Returns null when another sandbox of this JVM already serves the port.
     */
    public static synchronized StubServer start() throws IOException {
        int port = Integer.getInteger("stub.port", 0);
        if (running == null) {
            try {
                running = new StubServer(new File(System.getProperty("stub.content", "stubs/content")), port);
                BlogServer.register(running);
                NotificationServer.register(running);
            } catch (BindException e) {
                // Another Robolectric sandbox of this run already serves on the port: use it.
                System.setProperty("http.proxyPort", String.valueOf(port));
                return null;
            }
        }
        // Only http URLs follow this proxy setting; https ones use https.proxyHost, which this
        // code does not set, so they do not reach this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(running.port()));
        return running;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Answers the requests whose "host/path" starts with prefix. */
    public synchronized void handle(String prefix, Handler handler) {
        handlers.put(prefix, handler);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
        String path = uri.getPath();
        String query = uri.getRawQuery();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        synchronized (this) {
            requests.add(exchange.getRequestMethod() + " http://" + host + uri.getRawPath() + (query == null ? "" : "?" + query));
        }
        byte[] answer = null;
        String type = "text/html; charset=utf-8";
        Handler handler = null;
        synchronized (this) {
            for (Map.Entry<String, Handler> entry : handlers.entrySet()) {
                if ((host + path).startsWith(entry.getKey())) {
                    handler = entry.getValue();
                }
            }
        }
        if (handler != null) {
            String text = handler.handle(exchange.getRequestMethod(), host, path, query, body);
            answer = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
            type = text != null && text.startsWith("{") ? "application/json; charset=utf-8" : type;
        } else {
            File file = new File(new File(content, host), path);
            if (file.isDirectory()) {
                File[] index = file.listFiles((dir, name) -> name.startsWith("index."));
                file = index != null && index.length > 0 ? index[0] : file;
            }
            if (file.isFile()) {
                answer = Files.readAllBytes(file.toPath());
                type = contentType(file.getName());
            }
        }
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : type);
        if (answer == null) {
            answer = "Not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, answer.length);
        } else {
            exchange.sendResponseHeaders(200, answer.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".json")) return "application/json; charset=utf-8";
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "text/html; charset=utf-8";
    }
}
