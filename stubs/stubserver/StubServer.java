/*
 * Stand-in for the servers the app and the ad library talk to, which can't be reached here: the
 * NASA images API, the translation service and the ad SDK's log collector. One small HTTP server
 * on the loopback address; each route lives in its own class.
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

public class StubServer {
    private static HttpServer server;

    /** Starts the server on the loopback address (port 0: any free port) and returns its base url. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            NasaImagesRoutes.register(server);
            TranslateRoutes.register(server);
            LogCollectorRoutes.register(server);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stub server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 8089));
    }
}
