/*
 * Handles the toggle-report-notify command by flipping the player's stored notification setting in
 * the "players" table and telling them the new state. Non-players and players without either
 * permission get the shared error handlers; a missing connection or SQL error is only logged to
 * the console, and the command always returns true.
 */
package obrador.Commands;

import obrador.Enums.LoggerType;
import obrador.LeavesReports;
import obrador.Managers.DatabaseManager;
import obrador.Managers.FileManager;
import obrador.Managers.LoggerManager;
import obrador.Utils.DefaultUtils;

import java.sql.Connection;
import java.sql.SQLException;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class ToggleReportNotify implements CommandExecutor {
    private final DatabaseManager playersDatabaseManager = new DatabaseManager("players");

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
            @NotNull String[] args) {
        if (!command.getName().equalsIgnoreCase("toggle-report-notify"))
            return false;

        // The messages are loaded before the sender checks, so they are read even when the command
        // is refused.
        FileManager langManager = new FileManager(LeavesReports.getLangFile());

        String notifyReportOnMsg = langManager.getColoredString("strings.notifications.report.toggle-on");
        String notifyReportOffMsg = langManager.getColoredString("strings.notifications.report.toggle-off");

        if (!(sender instanceof Player)) {
            DefaultUtils.handleNonPlayer(sender);
            return true;
        }

        Player player = (Player) sender;

        if (!player.hasPermission("leavesreports.command.toggle-report-notify")
                && !player.hasPermission("leavesreports.commands")) {
            DefaultUtils.handleNoPermissions(sender);
            return true;
        }

        // The connection only confirms the database is reachable and is closed by
        // try-with-resources; the read and write go through the manager's own methods.
        try (Connection connection = playersDatabaseManager.connect()) {
            if (connection == null) {
                LoggerManager.Console(LoggerType.ERROR, "Failed to establish a database connection", true);
                return true;
            }

            boolean notificationEnabled = playersDatabaseManager.isNotificationEnabled(player);

            // Writes the opposite of the value just read.
            playersDatabaseManager.toggleNotification(player, !notificationEnabled);

            // The message follows the old value: enabled before means it is now off.
            if (notificationEnabled) {
                player.sendMessage(notifyReportOffMsg);
            } else {
                player.sendMessage(notifyReportOnMsg);
            }
        } catch (SQLException e) {
            LoggerManager.Console(LoggerType.ERROR,
                    "Error occurred while checking reports on the next page: " + e.getMessage(),
                    true);
        }

        return true;
    }
}
