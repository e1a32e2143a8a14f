// Stand-in for the maker's remote switch, a licence-type check: on 127.0.0.1:8089 it always answers {"enabled":false}.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

public class AppStatus {

    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8089), 0);
        server.createContext("/com.obmelio.json", exchange -> {
            byte[] body = "{\"enabled\":false}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }
}
