// Stand-in for the Bukkit server API, which is not served here: only the members that the plugin and the stand-in server call.
package org.bukkit.scheduler;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.bukkit.plugin.java.JavaPlugin;

/** Sync tasks and console commands run on one main thread, async tasks on others; a tick is 50 ms. */
public class BukkitScheduler {
    private final ScheduledExecutorService main = Executors.newSingleThreadScheduledExecutor(daemon("Server thread"));
    private final ExecutorService async = Executors.newCachedThreadPool(daemon("Async task"));
    private final Set<BukkitTask> timers = ConcurrentHashMap.newKeySet();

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

    /** The task is handed its own BukkitTask, so that it can cancel itself. */
    public void runTaskTimer(JavaPlugin plugin, Consumer<? super BukkitTask> task, long delay, long period) {
        Future<?>[] future = new Future<?>[1];
        BukkitTask handle = new BukkitTask() {
            public void cancel() {
                timers.remove(this);
                future[0].cancel(false);
            }
        };
        timers.add(handle);
        future[0] = main.scheduleAtFixedRate(logged(() -> task.accept(handle)), delay * 50, Math.max(1, period) * 50,
                TimeUnit.MILLISECONDS);
    }

    /** The timers that are not cancelled. */
    public List<BukkitTask> getPendingTasks() {
        return List.copyOf(timers);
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
