// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
// The stand-in PluginManager keeps the registered handlers itself, so this list only marks an event type.
package org.bukkit.event;

public class HandlerList {
}
