/*
 * Stand-in for the app's config web server (GlobalUtil.ServerAddress and the trade server list URL), which the
 * project can't have. It uses no class of the app: on 127.0.0.1 it serves the files under stubs/ at their paths
 * (smx/mobileServers.xml, smx/tradeServers.txt, smx/mobile/service/CJS.xml and TSCI.xml, smx/news/report.pdf)
 * and answers WebAPI/Api_est_time.aspx with New York's wall-clock time as epoch seconds.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class HttpServerStandIn {
    public static final int DEFAULT_PORT = 8089;
    static volatile HttpServerStandIn running;

    public final int port;
    final HttpServer server;
    final Path root = Paths.get(System.getProperty("stubs.dir", "stubs")).toAbsolutePath().normalize();
    /** The paths asked for, in order. */
    public final List<String> requested = Collections.synchronizedList(new ArrayList<>());

    public static synchronized HttpServerStandIn start(int port) throws IOException {
        if (running != null && running.port == port) return running;
        if (running != null) running.stop();
        return running = new HttpServerStandIn(port);
    }

    HttpServerStandIn(int port) throws IOException {
        this.port = port;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> MarketServer.daemon(r, "http-standin")));
        server.createContext("/", this::serve);
        Thread t = MarketServer.daemon(server::start, "http-start"); // the dispatcher thread inherits daemon
        t.start();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public synchronized void stop() {
        server.stop(0);
        if (running == this) running = null;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port + "/";
    }

    /** Base URL of the running stand-in, or of the default port. */
    public static String base() {
        HttpServerStandIn r = running;
        return r != null ? r.baseUrl() : "http://127.0.0.1:" + DEFAULT_PORT + "/";
    }

    void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requested.add(path);
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.equals("/WebAPI/Api_est_time.aspx")) {
            long ny = ZonedDateTime.now(ZoneId.of("America/New_York")).toLocalDateTime().toEpochSecond(ZoneOffset.UTC);
            body = ("<?xml version=\"1.0\"?><result><timestamp>" + ny + "</timestamp></result>").getBytes(StandardCharsets.UTF_8);
            type = "text/xml";
        } else {
            Path file = root.resolve(path.substring(1)).normalize();
            if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
                type = path.endsWith(".xml") ? "text/xml" : path.endsWith(".pdf") ? "application/pdf" : "text/plain";
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
        ex.close();
    }
}
