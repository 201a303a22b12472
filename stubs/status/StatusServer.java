/* Stand-in for the maker's status server: answers each poll with how many clients polled it in the last
 * ten seconds. A try starts it with `java stubs/status/StatusServer.java 8092`; tunnel.statusUrl points at it. */
package status;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StatusServer {
    public static HttpServer start(int port) throws java.io.IOException {
        Map<String, Long> seen = new ConcurrentHashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            long now = System.currentTimeMillis();
            seen.put(ex.getRemoteAddress().getAddress().getHostAddress(), now);
            seen.values().removeIf(t -> now - t > 10_000);
            byte[] body = ("online: " + seen.size() + " client(s)").getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8092);
    }
}
