/* Stand-in for the maker's update server: serves the config file it is given over HTTP on this machine.
 * A try starts it with `java stubs/update/UpdateServer.java FILE 8091`; tunnel.updateUrl points at it. */
package update;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class UpdateServer {
    public static HttpServer start(Path config, int port) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            byte[] body = Files.readAllBytes(config);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8091);
    }
}
