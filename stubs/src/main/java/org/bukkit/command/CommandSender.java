// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    boolean hasPermission(String node);

    String getName();
}
