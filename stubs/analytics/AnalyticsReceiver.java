package analytics;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the analytics receiver behind TalkingDataHelper._URL: an HTTP server on 127.0.0.1,
 * at the port of the talkingdata.url setting, that keeps each report it is sent as
 * "path body".
 */
public class AnalyticsReceiver {

    private static HttpServer server;
    private static final List<String> received = new ArrayList<String>();

    public static synchronized void start() throws IOException {
        if (server != null) return;
        int port = URI.create(System.getProperty("talkingdata.url")).getPort();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                synchronized (received) {
                    received.add(exchange.getRequestURI().getPath() + " " + body);
                }
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    /** The reports kept so far, taken out of the receiver. */
    public static List<String> take() {
        synchronized (received) {
            List<String> reports = new ArrayList<String>(received);
            received.clear();
            return reports;
        }
    }
}
