// Stand-in for PlaceholderAPI, which is not served here: only the members that the plugin and the stand-in server call.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** The plugin named PlaceholderAPI; its expansions are unregistered when it is disabled. */
public class PlaceholderAPIPlugin extends JavaPlugin {
    @Override
    public void onDisable() {
        PlaceholderAPI.EXPANSIONS.clear();
    }
}
