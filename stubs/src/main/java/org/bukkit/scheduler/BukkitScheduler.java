// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.scheduler;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.bukkit.plugin.java.JavaPlugin;

/** Sync tasks and console commands run on one main thread, async tasks on others; a tick is 50 ms. */
public class BukkitScheduler {
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(daemon("Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(daemon("Async task"));

    private static ThreadFactory daemon(String name) {
        return task -> {
            Thread thread = new Thread(task, name);
            thread.setDaemon(true);
            return thread;
        };
    }

    private static Runnable logged(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        };
    }

    public void runTaskAsynchronously(JavaPlugin plugin, Runnable task) {
        async.execute(logged(task));
    }

    public void runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        main.scheduleAtFixedRate(logged(task), delay * 50, Math.max(1, period) * 50, TimeUnit.MILLISECONDS);
    }

    /** Runs the task on the main thread and waits for it. */
    public void runOnMainThread(Runnable task) {
        try {
            main.submit(logged(task)).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new IllegalStateException(e);
        }
    }

    public void shutdown() {
        main.shutdownNow();
        async.shutdownNow();
    }
}
