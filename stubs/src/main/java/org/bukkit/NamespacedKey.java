// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit;

import org.bukkit.plugin.java.JavaPlugin;

public record NamespacedKey(String namespace, String key) {
    public NamespacedKey(JavaPlugin plugin, String key) {
        this(plugin.getDescription().getName().toLowerCase(), key);
    }
}
