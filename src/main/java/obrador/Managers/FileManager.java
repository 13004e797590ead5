package obrador.Managers;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads values from one loaded config, lang or menu file. Colored getters turn '&' codes into
 * colours; an unset key gives null (an empty list for lists).
 */
public class FileManager {
    private final FileConfiguration file;

    public FileManager(FileConfiguration file) {
        this.file = file;
    }

    public boolean getBoolean(String path) {
        return file.getBoolean(path);
    }

    public String getString(String path) {
        return file.getString(path);
    }

    public String getColoredString(String path) {
        String text = file.getString(path);
        return text == null ? null : ChatColor.translateAlternateColorCodes('&', text);
    }

    public List<String> getColoredList(String path) {
        List<String> coloredList = new ArrayList<>();
        for (String text : file.getStringList(path)) {
            coloredList.add(ChatColor.translateAlternateColorCodes('&', text));
        }
        return coloredList;
    }

    /**
     * Null when the key is unset, so callers can tell a missing value from 0.
     */
    public Integer getInt(String path) {
        return file.isSet(path) ? file.getInt(path) : null;
    }
}
