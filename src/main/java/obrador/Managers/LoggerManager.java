/*
 * Formats one line for the server console from a LoggerType and the caller's text, and sends it
 * through Bukkit's console sender. The text's & codes are translated first, then the type picks
 * which tag and color codes go in front; with sideLine set, the line is framed by blank lines.
 */
package obrador.Managers;

import obrador.Enums.LoggerType;

import java.awt.Color;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.Bukkit;

public class LoggerManager {
    public static void Console(LoggerType type, String text, boolean sideLine) {
        final String PREFIX = "[LeavesReports] ";
        final String TEXT_COLOR = ChatColor.of(new Color(0xFFFFFF)).toString();
        final String PREFIX_COLOR = ChatColor.of(new Color(0xFFFFFF)).toString();

        final String INFO_COLOR = ChatColor.of(new Color(0x2888C8)).toString() + ChatColor.BOLD + "[INFO] ";
        final String WARN_COLOR = ChatColor.of(new Color(0xFFF000)).toString() + ChatColor.BOLD + "[WARN] ";
        final String ERROR_COLOR = ChatColor.of(new Color(0xFF0000)).toString() + ChatColor.BOLD + "[ERROR] ";
        final String DEBUG_COLOR = ChatColor.of(new Color(0x333333)).toString() + ChatColor.BOLD + "[DEBUG] ";

        // Turns & codes in the caller's text into real color codes, so "&aNew" shows green; the
        // prefixes built above already hold real codes.
        String coloredText = ChatColor.translateAlternateColorCodes('&', text);
        String formattedText;

        switch (type) {
            case TEXT -> formattedText = TEXT_COLOR + coloredText;
            case PREFIX -> formattedText = PREFIX + PREFIX_COLOR + coloredText;
            case INFO -> formattedText = PREFIX + INFO_COLOR + PREFIX_COLOR + coloredText;
            case WARN -> formattedText = PREFIX + WARN_COLOR + PREFIX_COLOR + coloredText;
            case ERROR -> formattedText = PREFIX + ERROR_COLOR + PREFIX_COLOR + coloredText;
            case DEBUG -> formattedText = PREFIX + DEBUG_COLOR + PREFIX_COLOR + coloredText;
            // Any type without a branch above drops the caller's text and prints a fixed error
            // line instead.
            default ->
                    formattedText = PREFIX + ERROR_COLOR + ChatColor.RED + "Unsupported CONSOLE-TYPE";
        }
        if (sideLine) {
            // Sending only a color code prints an empty-looking line above and below the message.
            Bukkit.getConsoleSender().sendMessage(TEXT_COLOR);
            Bukkit.getConsoleSender().sendMessage(formattedText);
            Bukkit.getConsoleSender().sendMessage(TEXT_COLOR);
        } else {
            Bukkit.getConsoleSender().sendMessage(formattedText);
        }
    }
}
