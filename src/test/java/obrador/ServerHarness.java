package obrador;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import standin.StandInServer;

/**
 * Starts the stand-in server with the plugin in a fresh plugins/ folder of the test's working
 * folder, types console lines and returns what they printed.
 */
public final class ServerHarness implements AutoCloseable {
    static final Path DATA = Path.of("plugins", "LeavesReports");
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final StandInServer server;
    private boolean stopped;

    /** Each pair of settings replaces a text of the shipped config.yml; the update check goes to this machine. */
    public ServerHarness(String... settings) throws IOException {
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
        String config;
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    .replace("https://api.spigotmc.org/legacy/update.php?resource=", "http://127.0.0.1:1/update?resource=");
        }
        for (int i = 0; i < settings.length; i += 2) {
            config = config.replace(settings[i], settings[i + 1]);
        }
        Files.createDirectories(DATA);
        Files.writeString(DATA.resolve("config.yml"), config);
        server = new StandInServer(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        server.start();
    }

    public synchronized String output() {
        return buffer.toString(StandardCharsets.UTF_8);
    }

    public String run(String... lines) {
        int from = output().length();
        for (String line : lines) {
            server.run(line);
        }
        return output().substring(from);
    }

    /** Waits up to five seconds, 50 ms at a time, until the condition holds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    /** The rows of a query on one of the plugin's databases, each row's columns joined by '|'. */
    public static List<String> query(String database, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + DATA.resolve(database + ".db"));
             ResultSet resultSet = connection.createStatement().executeQuery(sql)) {
            while (resultSet.next()) {
                List<String> columns = new ArrayList<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    columns.add(resultSet.getString(i));
                }
                rows.add(String.join("|", columns));
            }
        }
        return rows;
    }

    @Override
    public void close() {
        if (!stopped) {
            stopped = true;
            server.stop();
        }
    }
}
