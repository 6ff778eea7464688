/*
 * Stand-in for the ad library's remote log collector (logs_config "url"): POST /logs takes the
 * log lines the library's LogAppender sends and prints each with its tag and level.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class LogCollectorRoutes {
    static void register(HttpServer server) {
        server.createContext("/logs", LogCollectorRoutes::collect);
    }

    private static void collect(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
        }
        String tag = exchange.getRequestHeaders().getFirst("X-Log-Tag");
        String level = exchange.getRequestHeaders().getFirst("X-Log-Level");
        for (String line : body.toString("UTF-8").split("\r?\n")) {
            if (!line.isEmpty()) {
                System.out.println("[log collector] " + tag + "/" + level + ": " + line);
            }
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }
}
