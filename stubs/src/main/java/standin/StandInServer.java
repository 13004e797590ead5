// Stand-in for the server program (the host), which is not rebuilt here: it loads the plugins on its class path
// and types what players and the console type, one console line of ../shared/JOBS.md at a time.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Unlike a Bukkit server, plugins come from plugin.yml files on the class path rather than from
 * jars in plugins/, and the console and players act only through the lines given to run.
 */
public class StandInServer {
    private final Server server;

    public StandInServer(PrintStream out) {
        server = new Server(out);
        Bukkit.setServer(server);
    }

    public static void main(String[] args) throws IOException {
        StandInServer host = new StandInServer(System.out);
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.run(line)) {
            // each line is handled by run
        }
        host.stop();
        System.exit(0);
    }

    /** Creates plugins/ and enables each plugin.yml's plugin, those that another one soft-depends on first. */
    public void start() throws IOException {
        new File("plugins").mkdirs();
        List<PluginDescriptionFile> descriptions = new ArrayList<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources("plugin.yml"))) {
            try (InputStream in = url.openStream()) {
                descriptions.add(new PluginDescriptionFile(new Yaml().load(in)));
            }
        }
        // Only plugins that another one soft-depends on move ahead; depend and loadbefore are not
        // read, though Bukkit orders by them.
        descriptions.sort(Comparator.comparing(description -> descriptions.stream()
                .noneMatch(other -> other.getSoftDepend().contains(description.getName()))));
        for (PluginDescriptionFile description : descriptions) {
            server.getScheduler().runOnMainThread(() -> enable(description));
        }
    }

    private void enable(PluginDescriptionFile description) {
        description.getCommands().forEach((name, spec) -> server.getCommands().put(String.valueOf(name),
                new PluginCommand(String.valueOf(name), spec instanceof Map<?, ?> map ? (String) map.get("usage") : null)));
        description.getPermissions().forEach((node, spec) -> {
            // Only a default of true grants a node; Bukkit also honours op, not op and child
            // nodes.
            if (spec instanceof Map<?, ?> map && Boolean.TRUE.equals(map.get("default"))) {
                server.getDefaultPermissions().add(String.valueOf(node));
            }
        });
        try {
            JavaPlugin plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
            plugin.init(server, description);
            server.getPluginManager().addPlugin(plugin);
            server.print("[" + description.getName() + "] Enabling " + description.getName() + " v" + description.getVersion());
            plugin.onEnable();
        } catch (ReflectiveOperationException e) {
            // Bukkit logs a plugin that fails to load and goes on with the others instead of
            // throwing.
            throw new IllegalStateException("Could not load " + description.getName(), e);
        }
    }

    /** Disables the plugins, the last enabled first, and stops the scheduler. */
    public void stop() {
        server.getScheduler().runOnMainThread(() -> {
            List<JavaPlugin> plugins = server.getPluginManager().getPlugins();
            Collections.reverse(plugins);
            for (JavaPlugin plugin : plugins) {
                server.print("[" + plugin.getDescription().getName() + "] Disabling " + plugin.getDescription().getName());
                plugin.onDisable();
            }
        });
        server.getScheduler().shutdown();
    }

    /** Handles one console line; false for "stop". "sleep" waits here while the main thread runs its tasks. */
    public boolean run(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "stop" -> {
                return false;
            }
            case "sleep" -> {
                try {
                    Thread.sleep((long) (Double.parseDouble(words[1]) * 1000));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            case "" -> {
                // a blank line does nothing
            }
            default -> server.getScheduler().runOnMainThread(() -> {
                try {
                    handle(line, words);
                } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                    server.print("Cannot run '" + line + "': " + e.getMessage());
                }
            });
        }
        return true;
    }

    private void handle(String line, String[] words) {
        String text = line.trim();
        if (words[0].startsWith("/")) {
            dispatch(server.getConsoleSender(), text.substring(1));
            return;
        }
        switch (words[0]) {
            // Bukkit fires login events before PlayerJoinEvent; here only the join event is
            // called.
            case "join" -> server.getPluginManager().callEvent(new PlayerJoinEvent(server.addPlayer(words[1])));
            case "quit" -> server.removePlayer(words[1]);
            case "op" -> player(words[1]).setOp(true);
            case "perm" -> player(words[1]).addPermission(words[2]);
            case "tab" -> tab(player(words[1]), line.substring(line.indexOf('/') + 1));
            case "view" -> view(player(words[1]));
            case "click" -> click(player(words[1]), Integer.parseInt(words[2]), ClickType.valueOf(words[3]));
            case "papi" -> server.print(PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(words[1]),
                    text.substring(text.indexOf(' ', 5) + 1)));
            default -> {
                if (words.length < 2 || !words[1].startsWith("/")) {
                    throw new IllegalArgumentException("unknown console line");
                }
                dispatch(player(words[0]), text.substring(text.indexOf('/') + 1));
            }
        }
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return player;
    }

    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split(" +");
        // Only plugin commands are known here, with none of the server's built-in ones such as
        // help.
        PluginCommand command = server.getCommands().get(words[0].toLowerCase());
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        try {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        } catch (RuntimeException e) {
            e.printStackTrace();
            sender.sendMessage("An internal error occurred while attempting to perform this command");
        }
    }

    /** A line that ends in a space completes an empty word. */
    private void tab(Player player, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = server.getCommands().get(words[0].toLowerCase());
        List<String> completions = command == null ? List.of()
                : command.tabComplete(player, words[0], Arrays.copyOfRange(words, 1, words.length));
        server.print("Tab completions for " + player.getName() + ": " + String.join(", ", completions));
    }

    private void view(Player player) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            server.print(player.getName() + " has no open inventory");
            return;
        }
        server.print("Open inventory of " + player.getName() + ": " + view.getTitle());
        for (int slot = 0; slot < view.getTopInventory().getSize(); slot++) {
            ItemStack item = view.getItem(slot);
            if (item != null) {
                ItemMeta meta = item.getItemMeta();
                StringBuilder text = new StringBuilder("  " + slot + " " + item.getType() + " " + meta.getDisplayName());
                meta.getLore().forEach(lore -> text.append(" | ").append(lore));
                server.print(text.toString());
            }
        }
    }

    private void click(Player player, int slot, ClickType type) {
        InventoryView view = player.getOpenInventory();
        if (view == null) {
            throw new IllegalArgumentException(player.getName() + " has no open inventory");
        }
        server.getPluginManager().callEvent(new InventoryClickEvent(view, slot, type));
    }
}
