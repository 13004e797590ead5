/*
 * Supplies tab completions for three plugin commands: "reload" and "help" for leaves-reports,
 * "clear" for reports with the clear permission, and every stored report id for remove-report with
 * the remove permission. Any other case returns an empty list, offering no suggestions.
 */
package obrador.Commands;

import obrador.Managers.DatabaseManager;
import obrador.Models.Report;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.jetbrains.annotations.NotNull;

public class TabCompletor implements TabCompleter {
    public DatabaseManager reportDatabaseManager;
    
    public TabCompletor() {
        this.reportDatabaseManager = new DatabaseManager("reports");
    }

    @Override
    public List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command cmd, @NotNull String alias, @NotNull String[] args) {
        List<String> completions = new ArrayList<>();

        if (isNeedCommand(cmd, "leaves-reports")) {
            if (args.length == 1) {
                completions.add("reload");
                completions.add("help");
            }
        } else if (isNeedCommand(cmd, "reports")) {
            if (args.length == 1 && sender.hasPermission("leavesreports.commands.reports.clear")) {
                completions.add("clear");
            }
        } else if (isNeedCommand(cmd, "remove-report")) {
            if (args.length == 1 && sender.hasPermission("leavesreports.commands.report.remove")) {
                // Queried on each completion request, so the ids reflect the current table.
                List<Report> reports = reportDatabaseManager.getReports();
                
                for (Report report : reports) {
                    completions.add(String.valueOf(report.getReportId()));
                }
            }
        }

        return completions;
    }

    /**
     * Case-insensitive, matching how the command executors check their names.
     */
    public boolean isNeedCommand(Command cmd, String commandName) {
        return cmd.getName().equalsIgnoreCase(commandName);
    }
}
