/*
 * Answers PlaceholderAPI lookups under the leavesreports identifier by reading every stored report
 * through a DatabaseManager for the reports database on each request. Author and version come from
 * the plugin's description, so the plugin instance must be passed in before the expansion is
 * registered.
 */
package obrador.Managers;

import obrador.LeavesReports;
import obrador.Models.Report;

import java.util.List;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

/**
 * PlaceholderAPI expansion: %leavesreports_reports% is the number of stored reports and
 * %leavesreports_player_reports% the number the player has sent. Other names stay unfilled.
 */
public class PlaceholderAPIManager extends PlaceholderExpansion {
    private final LeavesReports plugin;
    private final DatabaseManager reportDatabaseManager = new DatabaseManager("reports");

    public PlaceholderAPIManager(LeavesReports plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "leavesreports";
    }

    @Override
    public @NotNull String getAuthor() {
        return String.join(", ", plugin.getDescription().getAuthors());
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public String onRequest(OfflinePlayer player, @NotNull String params) {
        // The list is read anew on every request, so counts reflect reports added or removed since
        // the last lookup.
        List<Report> reports = reportDatabaseManager.getReports();

        // A null list gives null, which leaves the placeholder text unfilled rather than showing a
        // count.
        if (reports == null) {
            return null;
        }

        if (params.equals("reports")) {
            return String.valueOf(reports.size());
        } else if (params.equals("player_reports") && player != null) {
            // Counts reports whose sender name equals the player's name exactly; with three stored
            // and two sent by Alex, Alex gets "2", and a player with none gets "0".
            return String.valueOf(reports.stream().filter(report -> report.getReportSenderName().equals(player.getName())).count());
        }

        // Null for any other name keeps the placeholder as written.
        return null;
    }
}
