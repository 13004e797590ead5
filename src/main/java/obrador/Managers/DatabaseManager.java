/*
 * Stores player reports and per-player notification settings in SQLite files under
 * plugins/LeavesReports, one file per instance, named after the string given to the constructor.
 * The constructor creates only the table matching that name, so report methods need an instance
 * built with reports and notification methods one built with players. Each query or update method
 * opens its own connection through connect, checks it for null, runs prepared statements and
 * closes it again through try-with-resources. SQL failures are logged to the console and turned
 * into false, null or a skipped action rather than thrown.
 */
package obrador.Managers;

import obrador.Enums.LoggerType;
import obrador.Models.Report;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DatabaseManager {
	/**
	 * Base name of the database file; createTable also uses it to pick which table to create.
	 */
	public String database;
	/**
	 * Last connection opened by connect; disconnect closes this one, while each method closes the
	 * connections it opens itself.
	 */
	private Connection connection;

	private final String reportsTableName = "reports";
	private final String playersTableName = "players";

	public DatabaseManager(String database) {
		this.database = database;

		// Runs at construction, so the table for this name exists before any other method is
		// called.
		createTable(database);
	}

	/**
	 * Class.forName loads the SQLite JDBC driver before DriverManager is asked for a connection.
	 * The folder path is relative to the server's working directory and the LeavesReports folder
	 * is made when missing; the name players, for example, gives plugins/LeavesReports/players.db.
	 * On driver or connection failure it logs and returns null, and every caller checks for that
	 * null.
	 */
	public Connection connect() {
		try {
			Class.forName("org.sqlite.JDBC");
			File pluginFolder = new File("plugins/LeavesReports");
			if (!pluginFolder.exists()) {
				pluginFolder.mkdir();
			}
			File databaseFile = new File(pluginFolder, this.database + ".db");
			this.connection = DriverManager.getConnection("jdbc:sqlite:" + databaseFile.getAbsolutePath());

			return this.connection;
		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to connect to database '" + this.database + "': " + e.getMessage(), true);
			
			return null;
		}
	}

	/**
	 * Closes only the connection last stored by connect, and only while it is still open; a closed
	 * or never opened connection is skipped.
	 */
	public void disconnect() {
		try {
			if (this.connection != null && !this.connection.isClosed()) {
				this.connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to disconnect from database '" + this.database + "': " + e.getMessage(), true);
		}
	}

	private void createTable(String database) {
		// report_id is AUTOINCREMENT, so SQLite assigns it on insert and keeps the last value in
		// sqlite_sequence, which clearReports resets; every other column holds text.
		final String CREATE_REPORT_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + this.reportsTableName + " (" +
				"report_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"report_sender TEXT, " +
				"player_name TEXT, " +
				"reason TEXT, " +
				"report_time TEXT, " +
				"report_world_name TEXT, " +
				"report_status TEXT" +
				")";

		// uuid is the primary key, so each player has at most one row; report_notify_enable holds
		// the text true or false rather than a boolean.
		final String CREATE_PLAYERS_TABLE_QUERY = "CREATE TABLE IF NOT EXISTS " + this.playersTableName + " (" +
				"uuid TEXT PRIMARY KEY, " +
				"name TEXT, " +
				"report_notify_enable TEXT" +
				")";

		String CREATE_TABLE_QUERY;

		// The name chooses the schema: reports gets the report table, players the player table,
		// and any other name is logged with no table created. Both statements use IF NOT EXISTS,
		// so repeated runs leave existing tables and rows untouched.
		if (database.equals(this.reportsTableName)) {
			CREATE_TABLE_QUERY = CREATE_REPORT_TABLE_QUERY;
		} else if (database.equals(this.playersTableName)) {
			CREATE_TABLE_QUERY = CREATE_PLAYERS_TABLE_QUERY;
		} else {
			LoggerManager.Console(LoggerType.ERROR, "Invalid database name provided: " + database, true);
			return;
		}

		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to create table '" + database, true);
				return;
			}

			try (PreparedStatement preparedStatement = connection.prepareStatement(CREATE_TABLE_QUERY)) {
				preparedStatement.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to create table in database '" + database + "': " + e.getMessage(), true);
		}
	}

	/**
	 * Every new report starts at "expectation", the first status in the cycle used by
	 * getUpdatedReportStatus. Returns false, after logging, if the report was not saved.
	 */
	public boolean saveReport(String reportSenderName, String reportedPlayerName, String reportReason, String reportTime, String reportWorldName) {
		// report_id is left out of the column list so that SQLite fills it in.
		final String INSERT_REPORT_QUERY = "INSERT INTO " + this.reportsTableName + " (report_sender, player_name, reason, report_time, report_world_name, report_status) VALUES (?, ?, ?, ?, ?, ?)";

		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to save the report", true);
				return false;
			}

			// RETURN_GENERATED_KEYS lets getGeneratedKeys hand back the id SQLite assigned to the
			// new row.
			try (PreparedStatement preparedStatement = connection.prepareStatement(INSERT_REPORT_QUERY, Statement.RETURN_GENERATED_KEYS)) {
				// 0 is only a placeholder id; the real one is read back from the generated keys
				// below.
				Report report = new Report(0, reportSenderName, reportedPlayerName, reportReason, reportTime, reportWorldName, "expectation");

				preparedStatement.setString(1, report.getReportSenderName());
				preparedStatement.setString(2, report.getReportedPlayerName());
				preparedStatement.setString(3, report.getReportReason());
				preparedStatement.setString(4, report.getReportTime());
				preparedStatement.setString(5, report.getReportWorldName());
				preparedStatement.setString(6, report.getReportStatus());

				preparedStatement.executeUpdate();

				ResultSet generatedKeys = preparedStatement.getGeneratedKeys();
				// When a key comes back it is stored on the Report object before updateReportId
				// runs with it.
				if (generatedKeys.next()) {
					report.setReportId(generatedKeys.getInt(1));
					updateReportId(report.getReportId(), report.getReportId());
				}
				// true is returned whenever the insert ran without an exception, whether or not a
				// generated key was read.
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to save the report: " + e.getMessage(), true);
			return false;
		}
	}

	/**
	 * Returns null only when no connection could be opened. On a query error the rows read so far
	 * are returned, so an empty list can mean either no reports or a failure.
	 */
	public List<Report> getReports() {
		List<Report> reports = new ArrayList<>();

		final String SELECT_REPORTS_QUERY = "SELECT * FROM " + this.reportsTableName;

		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to retrieve reports", true);
				return null;
			}

			try (PreparedStatement preparedStatement = connection.prepareStatement(SELECT_REPORTS_QUERY);
				 ResultSet resultSet = preparedStatement.executeQuery()) {

				while (resultSet.next()) {
					// Columns are read by name, so their order in the table does not matter here.
					int reportId = resultSet.getInt("report_id");
					String reportSenderName = resultSet.getString("report_sender");
					String reportedPlayerName = resultSet.getString("player_name");
					String reportReason = resultSet.getString("reason");
					String reportTime = resultSet.getString("report_time");
					String reportWorldName = resultSet.getString("report_world_name");
					String reportStatus = resultSet.getString("report_status");

					Report report = new Report(
							reportId,
							reportSenderName,
							reportedPlayerName,
							reportReason,
							reportTime,
							reportWorldName,
							reportStatus
					);

					reports.add(report);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to fetch reports from the database: " + e.getMessage(), true);
		}

		return reports;
	}

	/**
	 * Sets report_id to newId on the row whose id is oldId, using a connection of its own; errors
	 * are logged and not reported back to the caller.
	 */
	private void updateReportId(int oldId, int newId) {
		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to update report ID", true);
				return;
			}

			final String UPDATE_REPORT_QUERY = "UPDATE " + this.reportsTableName + " SET report_id = ? WHERE report_id = ?";

			try (PreparedStatement preparedStatement = connection.prepareStatement(UPDATE_REPORT_QUERY)) {
				preparedStatement.setInt(1, newId);
				preparedStatement.setInt(2, oldId);

				preparedStatement.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to update report ID from " + oldId + " to " + newId + ": " + e.getMessage(), true);
		}
	}

	/**
	 * Moves the report one step through the status cycle, forward when changeToNext is true and
	 * back when false. The current status is first read through getReportById, which opens a
	 * second connection of its own; an unknown id changes nothing.
	 */
	public void updateReportStatus(int reportId, boolean changeToNext) {
		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to update report status", true);
				return;
			}

			final String UPDATE_REPORT_STATUS_QUERY = "UPDATE reports SET report_status = ? WHERE report_id = ?";

			try (PreparedStatement preparedStatement = connection.prepareStatement(UPDATE_REPORT_STATUS_QUERY)) {
				Report report = getReportById(reportId);

				if (report == null) {
					LoggerManager.Console(LoggerType.WARN, "Report with ID: " + reportId + " not found", true);
					return;
				}

				String currentStatus = report.getReportStatus();
				String newStatus = getUpdatedReportStatus(currentStatus, changeToNext);

				preparedStatement.setString(1, newStatus);
				preparedStatement.setInt(2, reportId);

				preparedStatement.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to update report status for report ID " + reportId + ": " + e.getMessage(), true);
		}
	}

	/**
	 * Steps through the cycle expectation, consideration, rejected and wraps at both ends:
	 * consideration forward gives rejected, rejected forward gives expectation, expectation back
	 * gives rejected. A status not in the list has index -1, so forward gives expectation (-1 is
	 * below 2) and back gives rejected (-1 is not above 0).
	 */
	public String getUpdatedReportStatus(String currentStatus, boolean toNext) {
		List<String> statusList = List.of("expectation", "consideration", "rejected");

		int currentIndex = statusList.indexOf(currentStatus);
		int lastIndex = statusList.size() - 1;

		if (toNext) {
			if (currentIndex < lastIndex) {
				return statusList.get(currentIndex + 1);
			} else {
				return statusList.get(0);
			}
		} else {
			if (currentIndex > 0) {
				return statusList.get(currentIndex - 1);
			} else {
				return statusList.get(lastIndex);
			}
		}
	}

	/**
	 * Returns the matching row as a Report, or null after logging when there is no connection, no
	 * row with that id, or an SQL error.
	 */
	private Report getReportById(int reportId) {
		final String SELECT_REPORT_BY_ID_QUERY = "SELECT * FROM reports WHERE report_id = ?";

		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to retrieve report by ID", true);
				return null;
			}

			try (PreparedStatement preparedStatement = connection.prepareStatement(SELECT_REPORT_BY_ID_QUERY)) {
				preparedStatement.setInt(1, reportId);

				try (ResultSet resultSet = preparedStatement.executeQuery()) {
					if (resultSet.next()) {
						int id = resultSet.getInt("report_id");
						String reportSenderName = resultSet.getString("report_sender");
						String reportedPlayerName = resultSet.getString("player_name");
						String reportReason = resultSet.getString("reason");
						String reportTime = resultSet.getString("report_time");
						String reportWorldName = resultSet.getString("report_world_name");
						String reportStatus = resultSet.getString("report_status");

						return new Report(id, reportSenderName, reportedPlayerName, reportReason, reportTime, reportWorldName, reportStatus);
					}

					LoggerManager.Console(LoggerType.WARN, "Report with ID: " + reportId + " not found", true);
					return null;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to retrieve report by ID " + reportId + ": " + e.getMessage(), true);
			return null;
		}
	}

	/**
	 * Deletes every report row and then removes the reports entry from sqlite_sequence, so with
	 * the table empty the next saved report gets id 1 again. The delete has its own catch, so a
	 * failed delete is logged and the sequence reset is still tried on the same connection.
	 */
	public void clearReports(CommandSender sender) {
		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to clear reports", true);
				return;
			}

			final String CLEAR_REPORTS_QUERY = "DELETE FROM reports";

			try (PreparedStatement preparedStatement = connection.prepareStatement(CLEAR_REPORTS_QUERY)) {
				int rowsAffected = preparedStatement.executeUpdate();

				// sender is used only for its name in the log lines.
				LoggerManager.Console(LoggerType.INFO, "Cleared " + rowsAffected + " reports by " + sender.getName(), true);
			} catch (SQLException e) {
				e.printStackTrace();
				LoggerManager.Console(LoggerType.ERROR, "Failed to clear reports initiated by " + sender.getName() + ": " + e.getMessage(), true);
			}

			final String RESET_AUTO_INCREMENT_QUERY = "DELETE FROM sqlite_sequence WHERE name = 'reports'";

			try (PreparedStatement preparedStatement = connection.prepareStatement(RESET_AUTO_INCREMENT_QUERY)) {
				preparedStatement.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to reset AUTO_INCREMENT for reports: " + e.getMessage(), true);
		}
	}

	/**
	 * Deletes the one row with that id; the affected-row count tells a removal apart from an
	 * unknown id, which only logs a warning. Other reports keep their ids.
	 */
	public void removeReportById(CommandSender sender, int reportId) {
		final String DELETE_REPORT_QUERY = "DELETE FROM reports WHERE report_id = ?";

		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to remove the report", true);
				return;
			}

			try (PreparedStatement preparedStatement = connection.prepareStatement(DELETE_REPORT_QUERY)) {
				preparedStatement.setInt(1, reportId);

				int rowsAffected = preparedStatement.executeUpdate();

				if (rowsAffected > 0) {
					LoggerManager.Console(LoggerType.INFO, "Successfully removed report with ID: " + reportId + " by " + sender.getName(), true);
				} else {
					LoggerManager.Console(LoggerType.WARN, "Report with ID: " + reportId + " not found for removal", true);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to remove report by " + sender.getName() + ": " + e.getMessage(), true);
		}
	}

	/**
	 * Stores enable as the text true or false. Only an existing row is updated: for a player with
	 * no row nothing is stored, so addPlayerNotifyEnableIfNotExists must have run for that player
	 * first.
	 */
	public void toggleNotification(Player player, boolean enable) {
		final String TOGGLE_NOTIFY_QUERY = "UPDATE players SET report_notify_enable = ? WHERE uuid = ?";

		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to toggle notifications", true);
				return;
			}

			try (PreparedStatement preparedStatement = connection.prepareStatement(TOGGLE_NOTIFY_QUERY)) {
				preparedStatement.setString(1, enable ? "true" : "false");
				preparedStatement.setString(2, player.getUniqueId().toString());

				preparedStatement.executeUpdate();
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to toggle notification for player " + player.getName() + ": " + e.getMessage(), true);
		}
	}

	/**
	 * Returns true only when the stored value equals true, ignoring case; a missing row logs a
	 * warning and, like a connection or SQL failure, yields false.
	 */
	public boolean isNotificationEnabled(Player player) {
		final String CHECK_NOTIFY_QUERY = "SELECT report_notify_enable FROM players WHERE uuid = ?";

		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection to check notification state", true);
				return false;
			}

			try (PreparedStatement preparedStatement = connection.prepareStatement(CHECK_NOTIFY_QUERY)) {
				preparedStatement.setString(1, player.getUniqueId().toString());

				try (ResultSet resultSet = preparedStatement.executeQuery()) {
					if (resultSet.next()) {
						return resultSet.getString("report_notify_enable").equalsIgnoreCase("true");
					} else {
						LoggerManager.Console(LoggerType.WARN, "Notification setting not found for player " + player.getName(), true);
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LoggerManager.Console(LoggerType.ERROR, "Failed to check notification state for player " + player.getName() + ": " + e.getMessage(), true);
				return false;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LoggerManager.Console(LoggerType.ERROR, "Failed to check notification state for player " + player.getName() + ": " + e.getMessage(), true);
		}
		return false;
	}

	/**
	 * Makes sure each player online at the time of the call has a players row, opening one
	 * connection per player.
	 */
	public void addAllPlayersNotifyEnableIfNotExists() {
		for (Player player : Bukkit.getOnlinePlayers()) {
			addPlayerNotifyEnableIfNotExists(player);
		}
	}

	/**
	 * Inserts a row with notifications set to true only when no row has this UUID; an existing row
	 * keeps its stored name and setting. The check and the insert share one connection.
	 */
	public void addPlayerNotifyEnableIfNotExists(Player player) {
		String playerUuid = player.getUniqueId().toString();
		String playerName = player.getName();

		final String checkPlayerQuery = "SELECT uuid FROM players WHERE uuid = ?";

		try (Connection connection = connect()) {
			if (connection == null) {
				LoggerManager.Console(LoggerType.ERROR, "Unable to establish a database connection", true);
				return;
			}

			try (PreparedStatement checkStatement = connection.prepareStatement(checkPlayerQuery)) {
				checkStatement.setString(1, playerUuid);

				try (ResultSet resultSet = checkStatement.executeQuery()) {
					if (!resultSet.next()) {
						final String insertPlayerQuery = "INSERT INTO players (uuid, name, report_notify_enable) VALUES (?, ?, ?)";

						try (PreparedStatement insertStatement = connection.prepareStatement(insertPlayerQuery)) {
							insertStatement.setString(1, playerUuid);
							insertStatement.setString(2, playerName);
							insertStatement.setString(3, "true");

							insertStatement.executeUpdate();
						}
					}
				}
			}
		} catch (SQLException e) {
			LoggerManager.Console(LoggerType.ERROR, "Error occurred while checking/adding player: " + e.getMessage(), true);
		}
	}
}
