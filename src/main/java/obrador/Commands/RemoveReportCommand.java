/*
 * Deletes a stored report by its numeric id. It checks permission, requires one argument and
 * parses it as an int. It then confirms the id is among the reports loaded from the reports
 * DatabaseManager, and only then removes that report and replies with %report-id% filled in.
 */
package obrador.Commands;

import obrador.LeavesReports;
import obrador.Managers.DatabaseManager;
import obrador.Managers.FileManager;
import obrador.Models.Report;
import obrador.Utils.DefaultUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class RemoveReportCommand implements CommandExecutor {
    public LeavesReports plugin;
    public DatabaseManager reportDatabaseManager;
    public RemoveReportCommand(LeavesReports plugin) {
        this.plugin = plugin;
        // Each instance builds its own DatabaseManager for "reports".
        reportDatabaseManager = new DatabaseManager("reports");
    }

    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (!command.getName().equalsIgnoreCase("remove-report")) return false;

        FileManager langManager = new FileManager(LeavesReports.getLangFile());
        boolean enablePrefix = langManager.getBoolean("plugin.enable-prefix");
        String prefix = langManager.getColoredString("plugin.prefix");
        String reportCommandUsage = langManager.getColoredString("strings.commands.report.remove.usage");

        if (command.getName().equalsIgnoreCase("remove-report")) {
            // Denied only when the sender holds neither the remove node nor the umbrella
            // leavesreports.commands node.
            if (!sender.hasPermission("leavesreports.commands.report.remove") && !sender.hasPermission("leavesreports.commands")) {
                DefaultUtils.handleNoPermissions(sender);
                return true;
            }

            // Only the first argument is used; anything after it is ignored.
            if (args.length < 1) {
                if (enablePrefix) {
                    sender.sendMessage(prefix + reportCommandUsage);
                } else {
                    sender.sendMessage(reportCommandUsage);
                }
                return true;
            }

            try {
                // Input such as "12a" or "99999999999" throws NumberFormatException and gets the
                // must-be-number reply; negative numbers parse and go on to the existence check.
                int reportId = Integer.parseInt(args[0]);

                if (!checkExistsReportById(reportId)) {
                    // The not-exists, success and must-be-number replies are sent without the
                    // prefix, unlike the usage message.
                    String reportNotExistsMsg = langManager.getColoredString("strings.commands.report.remove.report-not-exists");
                    sender.sendMessage(reportNotExistsMsg.replace("%report-id%", String.valueOf(reportId)));
                    return true;
                }

                String removeReportMsg = langManager.getColoredString("strings.commands.report.remove.success");
                reportDatabaseManager.removeReportById(sender, reportId);
                sender.sendMessage(removeReportMsg.replace("%report-id%", String.valueOf(reportId)));
    
            } catch (NumberFormatException error) {
                sender.sendMessage(langManager.getColoredString("strings.commands.report.remove.report-id-must-be-number"));
            }

            return true;
        }

        return true;
    }

    /**
     * Loads every report, collects their ids into a list and checks membership, so the cost grows
     * with the number of stored reports; with no reports stored it returns false for every id.
     */
    public boolean checkExistsReportById(int reportId) {
        List<Integer> existsReportsIds = new ArrayList<>();
        List<Report> reports = reportDatabaseManager.getReports();
        
        for (Report report : reports) {
            existsReportsIds.add(report.getReportId());
        }

        return existsReportsIds.contains(reportId);
    }
}
