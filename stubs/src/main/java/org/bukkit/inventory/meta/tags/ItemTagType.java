// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.inventory.meta.tags;

/** The type of a value kept under a custom tag. */
public final class ItemTagType<T> {
    public static final ItemTagType<Integer> INTEGER = new ItemTagType<>(Integer.class);

    private final Class<T> type;

    private ItemTagType(Class<T> type) {
        this.type = type;
    }

    T cast(Object value) {
        return type.isInstance(value) ? type.cast(value) : null;
    }
}
