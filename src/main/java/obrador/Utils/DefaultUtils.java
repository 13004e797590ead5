/*
 * Shared replies for commands run by the wrong sender, plus a check that a string names a Bukkit
 * ClickType. Both reply methods load the language file on each call and put the configured prefix
 * before the message only when enable-prefix is true.
 */
package obrador.Utils;

import obrador.LeavesReports;
import obrador.Managers.FileManager;

import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.ClickType;

public class DefaultUtils {

    public static void handleNonPlayer(CommandSender sender) {
        FileManager langManager = new FileManager(LeavesReports.getLangFile());
        String prefix = langManager.getColoredString("plugin.prefix");
        boolean enablePrefix = langManager.getBoolean("plugin.enable-prefix");
        String onlyPlayer = langManager.getColoredString("strings.default.only-player");

        if (enablePrefix) {
            sender.sendMessage(prefix + onlyPlayer);
        } else {
            sender.sendMessage(onlyPlayer);
        }
    }

    public static void handleNoPermissions(CommandSender sender) {
        FileManager langManager = new FileManager(LeavesReports.getLangFile());
        String prefix = langManager.getColoredString("plugin.prefix");
        boolean enablePrefix = langManager.getBoolean("plugin.enable-prefix");
        String noPermissions = langManager.getColoredString("strings.default.no-permission");

        if (enablePrefix) {
            sender.sendMessage(prefix + noPermissions);
        } else {
            sender.sendMessage(noPermissions);
        }
    }

    /**
     * Matches exact constant names only: "LEFT" passes, "left" fails, and a null argument throws
     * NullPointerException instead of returning false.
     */
    public static boolean isCorrectClickType(String clickType) {
        try {
            ClickType.valueOf(clickType);
            return true;
        } catch (IllegalArgumentException error) {
            return false;
        }
    }
}
