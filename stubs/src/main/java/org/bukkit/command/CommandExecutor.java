// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.command;

public interface CommandExecutor {
    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
