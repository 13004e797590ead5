/*
 * Checks the update check made on enabling by serving a fixed latest version from a local HTTP
 * server and pointing the config's update address at it. Each startup records the request path and
 * waits for the expected log line before returning the whole output. The local server is stopped
 * whether or not startup succeeds.
 */
package obrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.Test;

class UpdateCheckTest {
    private final List<String> requests = new ArrayList<>();

    /** Starts the plugin against a local update address that answers the given version, and waits for the check. */
    private String startAgainst(String latestVersion, String expected) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // The body is the version followed by a newline.
            byte[] body = (latestVersion + "\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        http.start();
        String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/legacy/update.php?resource=";
        // The pair replaces the address that ServerHarness writes into config.yml with this
        // server's URL.
        try (ServerHarness server = new ServerHarness("http://127.0.0.1:1/update?resource=", url)) {
            // Waits up to five seconds for the expected message, then returns all output so far.
            ServerHarness.await(() -> server.output().contains(expected));
            return server.output();
        } finally {
            http.stop(0);
        }
    }

    @Test
    void startAsksTheUpdateAddressAndTellsWhetherAnUpdateIsOut() throws Exception {
        String newer = startAgainst("9.9.9", "New version: 9.9.9");
        assertTrue(newer.contains("New update available"), newer);
        assertTrue(newer.contains("Plugin version: 1.0.0"), newer);
        // The plugin appends its resource number and "/~" to the address; requests keeps growing
        // across startups, so it is checked before the second one.
        assertEquals(List.of("/legacy/update.php?resource=113620/~"), requests);

        String same = startAgainst("1.0.0", "No found new updates");
        // A latest version equal to the plugin's own gives the up-to-date message.
        assertTrue(same.contains("No found new updates, you are using the latest version!"), same);
    }
}
