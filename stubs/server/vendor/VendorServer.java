// Stand-in for the vendor's web server (app promotions, remote settings, update info, promo icons and
// PIN reset). It serves the files of its data folder by request path (the app's own URLs reach it
// through the JVM proxy setting http.proxyHost/http.proxyPort) and records the PIN-reset mails it
// would send.
package vendor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VendorServer {

    /** The data folder shipped with the stand-in (relative to the project root). */
    public static final String DEFAULT_DATA = "stubs/server/data";

    /** The path that takes PIN-reset requests (form fields email and key). */
    public static final String RESET_PATH = "/explorez/android/pin-reset/reset";

    /** A PIN-reset mail the server would send. */
    public static class ResetMail {
        public final String email;
        public final String key;

        ResetMail(String email, String key) {
            this.email = email;
            this.key = key;
        }
    }

    private final Path dataDir;
    private final List<ResetMail> resetMails = Collections.synchronizedList(new ArrayList<ResetMail>());
    private HttpServer server;

    public VendorServer(File dataDir) {
        this.dataDir = dataDir.toPath().toAbsolutePath().normalize();
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** The PIN-reset requests taken so far, oldest first. */
    public List<ResetMail> getResetRequests() {
        synchronized (resetMails) {
            return new ArrayList<ResetMail>(resetMails);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        // A proxied request holds the absolute URL; getPath() is the path either way.
        String path = exchange.getRequestURI().getPath();
        if (RESET_PATH.equals(path)) {
            Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
            form.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            String email = form.get("email");
            String key = form.get("key");
            String status = "ERROR";
            if (email != null && !email.isEmpty() && key != null && !key.isEmpty()) {
                resetMails.add(new ResetMail(email, key));
                System.out.println("[vendor server] PIN reset mail to " + email + " with key " + key);
                status = "SENT";
            }
            send(exchange, 200, "text/plain", status.getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = dataDir.resolve(path.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(dataDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".png") ? "image/png" : "text/plain";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        if (text == null) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
