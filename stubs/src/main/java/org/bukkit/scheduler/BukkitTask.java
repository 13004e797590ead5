// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.scheduler;

/** A task given to the scheduler. */
public interface BukkitTask {
    /** Stops the task's later runs. */
    void cancel();
}
