/* Stand-in for the geolocation service: answers each caller with its own address as JSON.
 * A try starts it with `java stubs/geo/GeoServer.java 8093`; tunnel.geoUrl points at it. */
package geo;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GeoServer {
    public static HttpServer start(int port) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/geo", ex -> {
            String ip = ex.getRemoteAddress().getAddress().getHostAddress();
            boolean local = ex.getRemoteAddress().getAddress().isLoopbackAddress();
            byte[] body = ("{\"ip\":\"" + ip + "\",\"country\":\"" + (local ? "Local network" : "Unknown")
                    + "\",\"city\":\"" + (local ? "This machine" : "Unknown") + "\"}").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8093);
    }
}
