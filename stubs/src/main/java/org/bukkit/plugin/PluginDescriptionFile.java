// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.plugin;

import java.util.List;
import java.util.Map;

/** A plugin's plugin.yml. */
public class PluginDescriptionFile {
    private final Map<?, ?> yaml;

    public PluginDescriptionFile(Map<?, ?> yaml) {
        this.yaml = yaml;
    }

    public String getName() {
        return String.valueOf(yaml.get("name"));
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    public String getMain() {
        return String.valueOf(yaml.get("main"));
    }

    public List<String> getAuthors() {
        return yaml.get("authors") instanceof List<?> authors ? authors.stream().map(String::valueOf).toList() : List.of();
    }

    public List<?> getSoftDepend() {
        return yaml.get("softdepend") instanceof List<?> names ? names : List.of();
    }

    public Map<?, ?> getCommands() {
        return yaml.get("commands") instanceof Map<?, ?> commands ? commands : Map.of();
    }

    public Map<?, ?> getPermissions() {
        return yaml.get("permissions") instanceof Map<?, ?> permissions ? permissions : Map.of();
    }
}
