// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

/** An online player. An op holds every node; others hold the granted nodes and plugin.yml's default ones. */
public class Player implements CommandSender, OfflinePlayer {
    private final Server server;
    private final String name;
    private final UUID uuid;
    private final World world;
    private final Set<String> permissions = new HashSet<>();
    private boolean op;
    private InventoryView openInventory;

    public Player(Server server, String name, World world) {
        this.server = server;
        this.name = name;
        this.uuid = Server.offlineUuid(name);
        this.world = world;
    }

    public void sendMessage(String message) {
        server.print("[" + name + "] " + message);
    }

    public boolean hasPermission(String node) {
        return op || permissions.contains(node) || server.getDefaultPermissions().contains(node);
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void addPermission(String node) {
        permissions.add(node);
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    public World getWorld() {
        return world;
    }

    public InventoryView openInventory(Inventory inventory) {
        openInventory = new InventoryView(this, inventory);
        server.getPluginManager().callEvent(new InventoryOpenEvent(openInventory));
        return openInventory;
    }

    public void closeInventory() {
        openInventory = null;
    }

    /** The open inventory's view, or null when none is open. */
    public InventoryView getOpenInventory() {
        return openInventory;
    }
}
