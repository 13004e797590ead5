/*
 * Handles the plugin's admin command. With the argument reload, a permitted sender gets the
 * config, language and menu files read again; any other argument, or none, prints the help text.
 * Every message is read from the language file before any reload runs.
 */
package obrador.Commands;

import obrador.LeavesReports;
import obrador.Managers.FileManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;

public class MainCommand implements CommandExecutor {
    public LeavesReports plugin;
    public MainCommand(LeavesReports plugin) {
        this.plugin = plugin;

    }

    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        // Any other command name returns false; every path below returns true, so the server never
        // prints its own usage line for this command.
        if (!command.getName().equalsIgnoreCase("leaves-reports")) return false;

        // These strings come from the language file as it stood before a reload, so the success
        // message is still in the old language if the reload switched it.
        FileManager langManager = new FileManager(LeavesReports.getLangFile());
        boolean enablePrefix = langManager.getBoolean("plugin.enable-prefix");
        String prefix = langManager.getColoredString("plugin.prefix");
        String noPermissions = langManager.getColoredString("strings.default.no-permission");
        String helpMessage = langManager.getColoredString("strings.commands.leaves-report.help");
        String reloadSuccess = langManager.getColoredString("strings.commands.leaves-report.reload.success");

        if (args.length > 0) {
            String subCommand = args[0].toLowerCase();

            if (subCommand.equals("reload")) {
                // Either the specific reload node or the umbrella node leavesreports.commands
                // grants access.
                if (sender.hasPermission("leavesreports.commands.reload") || sender.hasPermission("leavesreports.commands")) {
                    plugin.reloadConfig();
                    plugin.saveConfig();
                    // Passing the sender lets a failed language or menu load report back in chat
                    // to the player who asked for the reload.
                    plugin.loadLangFile(sender);
                    plugin.loadMenuFile(sender);

                    if (enablePrefix) {
                        sender.sendMessage(prefix + reloadSuccess);
                    } else {
                        sender.sendMessage(reloadSuccess);
                    }

                } else {
                    if (enablePrefix) {
                        sender.sendMessage(prefix + noPermissions);
                    } else {
                        sender.sendMessage(noPermissions);
                    }
                }

            } else {
                sender.sendMessage(helpMessage);
            }
            return true;
        } else {
            sender.sendMessage(helpMessage);
            return true;
        }
    }

}
