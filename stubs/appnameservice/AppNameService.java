// Stand-in for the maker's remote service that receives the app-name report of
// Send_Appname_services: an HTTP server on this machine that accepts each POST and keeps the
// names it received.
package appnameservice;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppNameService {
    private final HttpServer server;
    private final List<String> names = new CopyOnWriteArrayList<>();

    public AppNameService(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/appname", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                for (String field : body.split("&")) {
                    if (field.startsWith("name=")) {
                        names.add(URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8));
                    }
                }
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }

    public List<String> names() {
        return names;
    }

    public void stop() {
        server.stop(0);
    }
}
