// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
