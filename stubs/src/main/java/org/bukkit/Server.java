// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
// Here it is a class that holds the stand-in server's state: its plugins, commands, players and scheduler.
package org.bukkit;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final PrintStream out;
    private final ConsoleCommandSender console = new ConsoleCommandSender(this);
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final Set<String> defaultPermissions = new HashSet<>();
    private final World world = new World("world");

    public Server(PrintStream out) {
        this.out = out;
    }

    /** Prints one line as the console shows it, colour codes stripped. */
    public void print(String line) {
        synchronized (out) {
            out.println(line.replaceAll("\u00a7.", ""));
        }
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = players.get(name);
        if (online != null) {
            return online;
        }
        UUID uuid = offlineUuid(name);
        return new OfflinePlayer() {
            public String getName() {
                return name;
            }

            public UUID getUniqueId() {
                return uuid;
            }
        };
    }

    /** The id that an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public Player addPlayer(String name) {
        Player player = new Player(this, name, world);
        players.put(name, player);
        return player;
    }

    /** A player who leaves has his inventory closed. */
    public void removePlayer(String name) {
        Player player = players.remove(name);
        if (player != null) {
            player.closeInventory();
        }
    }

    public Map<String, PluginCommand> getCommands() {
        return commands;
    }

    /** Nodes that plugin.yml gives default: true, held by every player. */
    public Set<String> getDefaultPermissions() {
        return defaultPermissions;
    }
}
