/*
 * Stores player reports in a SQLite file under plugins/LeavesReports through one static JDBC
 * connection. connect closes any open connection, opens the file and, when the file is new,
 * creates the reports table. saveReport reconnects on every call, inserts a row stamped with a
 * GMT+2 clock time, then reads back the generated key. Errors are printed with a stack trace and a
 * console ERROR line rather than thrown.
 */
package obrador.Utils.Main;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DatabaseManager {

    /**
     * Shared by all static methods; replaced on every connect and null until the first one.
     */
    private static Connection connection;
    private static final String CREATE_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS reports (" +
            "report_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "report_sender TEXT, " +
            "player_name TEXT, " +
            "reason TEXT, " +
            "report_time TEXT)";
    private static final String INSERT_REPORT_QUERY = "INSERT INTO reports (report_sender, player_name, reason, report_time) VALUES (?, ?, ?, ?)";

    /**
     * Each call closes the stored connection and opens a new one in its place.
     */
    public static void connect() {
        disconnect();
        try {
            // Loads the SQLite JDBC driver class; if it is absent, the catch logs the failure and
            // connection keeps its closed or null value.
            Class.forName("org.sqlite.JDBC");

            File pluginFolder = new File("plugins/LeavesReports");
            // mkdir makes only the last directory, relative to the working directory, so the
            // plugins folder must already exist.
            if (!pluginFolder.exists()) {
                pluginFolder.mkdir();
            }

            File databaseFile = new File(pluginFolder, "reports.db");

            // The existence check must come before connecting, since opening a SQLite URL creates
            // the file; the table is made only for a new file, and an existing one is opened as
            // is.
            if (!databaseFile.exists()) {
                connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
                createTable();
            } else {
                connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());
            }
        } catch (ClassNotFoundException | SQLException e) {
            e.printStackTrace();
            ConsoleManager.Console("ERROR", "Failed to connect to the database: " + e.getMessage());
        }
    }

    public static void disconnect() {
        try {
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ConsoleManager.Console("ERROR", "Failed to disconnect from the database: " + e.getMessage());
        }
    }

    public static Connection getConnection() {
        return connection;
    }

    /**
     * Yields the time of day only, with no date, at a fixed offset with no daylight saving: an
     * instant of 10:00:05 UTC gives "[12:00:05] (GMT+2)".
     */
    private static String getCurrentTime() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("[HH:mm:ss]");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+2"));
        return dateFormat.format(new Date()) + " (GMT+2)";
    }

    private static void createTable() {
        try (PreparedStatement preparedStatement = connection.prepareStatement(CREATE_TABLE_QUERY)) {
            preparedStatement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
            ConsoleManager.Console("ERROR", "Failed to create table: " + e.getMessage());
        }
    }

    public static void saveReport(String reportSender, String playerName, String reportReason) {
        // Each save reopens the connection, closing whatever connection was open before.
        connect();

        // report_id is left out of the insert so SQLite assigns it, and the key is asked for back.
        try (PreparedStatement preparedStatement = connection.prepareStatement(INSERT_REPORT_QUERY, PreparedStatement.RETURN_GENERATED_KEYS)) {
            preparedStatement.setString(1, reportSender);
            preparedStatement.setString(2, playerName);
            preparedStatement.setString(3, reportReason);
            preparedStatement.setString(4, getCurrentTime());

            preparedStatement.executeUpdate();

            ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
            if (generatedKeys.next()) {
                // The generated key is passed to updateReportId as both the old and the new id.
                int reportNumber = generatedKeys.getInt(1);
                updateReportId(reportNumber, reportNumber);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ConsoleManager.Console("ERROR", "Failed to save report: " + e.getMessage());
        }
    }

    /**
     * Sets report_id to newId on the row whose report_id equals oldId; it runs on the connection
     * that saveReport just opened.
     */
    private static void updateReportId(int oldId, int newId) {
        try {
            String updateQuery = "UPDATE reports SET report_id = ? WHERE report_id = ?";
            try (PreparedStatement updateStatement = connection.prepareStatement(updateQuery)) {
                updateStatement.setInt(1, newId);
                updateStatement.setInt(2, oldId);
                updateStatement.executeUpdate();
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ConsoleManager.Console("ERROR", "Failed to update report_id: " + e.getMessage());
        }
    }
}
