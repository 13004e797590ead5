// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.command;

import org.bukkit.Server;

/** The console holds every node and prints what it is sent as it is. */
public class ConsoleCommandSender implements CommandSender {
    private final Server server;

    public ConsoleCommandSender(Server server) {
        this.server = server;
    }

    public void sendMessage(String message) {
        server.print(message);
    }

    public boolean hasPermission(String node) {
        return true;
    }

    public String getName() {
        return "CONSOLE";
    }
}
