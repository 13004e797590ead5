/*
 * Prints plugin messages to the server console, each tagged by a level name. Console translates
 * '&' color codes in the text, then prepends a prefix and level tag matching the level, and sends
 * the result through Bukkit's console sender.
 */
package obrador.Utils.Main;

import java.awt.Color;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class ConsoleManager {

    /**
     * Plugin name tag that starts every line except TEXT-level ones.
     */
    private static final String PREFIX = ChatColor.of(new Color(0xFF6800)) + "[LeavesReports] ";

    private static final String TEXT_COLOR = ChatColor.of(new Color(0xFFFFFF)).toString();

    private static final String PREFIX_COLOR = ChatColor.of(new Color(0xFFFFFF)).toString();

    /**
     * Each level tag is bold; the plain color put after it in Console ends the bold for the
     * message itself.
     */
    private static final String DEBUG_COLOR = ChatColor.of(new Color(0x333333)) + String.valueOf(ChatColor.BOLD) + "[DEBUG] ";
    private static final String INFO_COLOR = ChatColor.of(new Color(0x2888C8)) + String.valueOf(ChatColor.BOLD) + "[INFO] ";
    private static final String LOG_COLOR = ChatColor.of(new Color(0x777777)) + String.valueOf(ChatColor.BOLD) + "[LOG] ";
    private static final String FINE_COLOR = ChatColor.of(new Color(0x55FF00)) + String.valueOf(ChatColor.BOLD) + "[FINE] ";
    private static final String WARN_COLOR = ChatColor.of(new Color(0xFFF000)) + String.valueOf(ChatColor.BOLD) + "[WARN] ";
    private static final String ERROR_COLOR = ChatColor.of(new Color(0xFF0000)) + String.valueOf(ChatColor.BOLD) + "[ERROR] ";

    /**
     * The level is matched case-insensitively, so "warn" and "WARN" both work. For example,
     * Console("warn", "&aDone") prints PREFIX, the WARN tag, PREFIX_COLOR, then "Done" with the
     * '&a' code turned into a section-sign color code. TEXT prints the text with no prefix at all.
     * Any unknown level drops the given text and prints an error-tagged "Unsupported CONSOLE-TYPE"
     * line instead.
     */
    public static void Console(String level, String text) {
        String coloredText = ChatColor.translateAlternateColorCodes('&', text);
        String formattedText;
        switch (level.toUpperCase()) {
            case "TEXT":
                formattedText = TEXT_COLOR + coloredText;
                break;
            case "PREFIX":
                formattedText = PREFIX + PREFIX_COLOR + coloredText;
                break;
            case "DEBUG":
                formattedText = PREFIX + DEBUG_COLOR + PREFIX_COLOR + coloredText;
                break;
            case "INFO":
                formattedText = PREFIX + INFO_COLOR + PREFIX_COLOR + coloredText;
                break;
            case "LOG":
                formattedText = PREFIX + LOG_COLOR + PREFIX_COLOR + coloredText;
                break;
            case "FINE":
                formattedText = PREFIX + FINE_COLOR + PREFIX_COLOR + coloredText;
                break;
            case "WARN":
                formattedText = PREFIX + WARN_COLOR + PREFIX_COLOR + coloredText;
                break;
            case "ERROR":
                formattedText = PREFIX + ERROR_COLOR + PREFIX_COLOR + coloredText;
                break;
            default:
                formattedText = PREFIX + ERROR_COLOR + ChatColor.RED + "Unsupported CONSOLE-TYPE";
        }

        Bukkit.getConsoleSender().sendMessage(formattedText);
    }
}
