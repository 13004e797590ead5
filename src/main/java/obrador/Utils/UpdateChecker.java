/*
 * Looks up the newest published version in a background task and logs to the console whether this
 * plugin's version matches it. getVersion fetches the first token of the response and hands it to
 * a callback; checkUpdate supplies a callback that compares and prints either a one-line notice or
 * a framed block.
 */
package obrador.Utils;

import obrador.Enums.LoggerType;
import obrador.Managers.LoggerManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Compares this plugin's version with the latest version listed for the given resource id at the
 * update-check-url setting (SpigotMC's address by default).
 */
public class UpdateChecker {
    public JavaPlugin plugin;
    private final int spigotID;

    public UpdateChecker(JavaPlugin plugin, int spigotID) {
        this.plugin = plugin;
        this.spigotID = spigotID;
    }

    public void checkUpdate() {
        getVersion(newVersion -> {
            // Exact string comparison: any difference, including a newer local version or "1.2"
            // against "1.2.0", is reported as an update.
            if (plugin.getDescription().getVersion().equals(newVersion)) {
                LoggerManager.Console(LoggerType.INFO, "No found new updates, you are using the latest version!", true);
            } else {
                LoggerManager.Console(LoggerType.TEXT, "", false);
                LoggerManager.Console(LoggerType.INFO, "New update available. Please download it here - &ahttps://www.spigotmc.org/resources/leavesreports.113620/", false);
                LoggerManager.Console(LoggerType.INFO, "Plugin version: &a" + plugin.getDescription().getVersion(), false);
                LoggerManager.Console(LoggerType.INFO, "New version: &a" + newVersion, false);
                LoggerManager.Console(LoggerType.INFO, "&cIf your plugin version is higher, do not download it! This is a SpigotMC bug.", false);
                LoggerManager.Console(LoggerType.TEXT, "", false);
            }
        });
    }

    public void getVersion(Consumer<String> consumer) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // With update-check-url unset the address starts with "null", which fails as a
            // malformed URL and lands in the IOException handler.
            try (InputStream is = new URL(plugin.getConfig().getString("update-check-url") + spigotID + "/~").openStream();
                 Scanner scanner = new Scanner(is)) {
                // An empty response never calls the consumer, so checkUpdate logs nothing; when it
                // is called, it runs on the async thread.
                if (scanner.hasNext()) {
                    consumer.accept(scanner.next());
                }
            } catch (IOException e) {
                e.printStackTrace();
                plugin.getLogger().warning("Error checking for updates: " + e.getMessage());
            }
        });
    }
}
