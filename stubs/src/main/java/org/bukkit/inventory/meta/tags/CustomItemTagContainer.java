// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.inventory.meta.tags;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class CustomItemTagContainer {
    private final Map<NamespacedKey, Object> tags = new HashMap<>();

    public <T> void setCustomTag(NamespacedKey key, ItemTagType<T> type, T value) {
        tags.put(key, value);
    }

    public <T> boolean hasCustomTag(NamespacedKey key, ItemTagType<T> type) {
        return type.cast(tags.get(key)) != null;
    }

    public <T> T getCustomTag(NamespacedKey key, ItemTagType<T> type) {
        return type.cast(tags.get(key));
    }

    public CustomItemTagContainer copy() {
        CustomItemTagContainer copy = new CustomItemTagContainer();
        copy.tags.putAll(tags);
        return copy;
    }
}
