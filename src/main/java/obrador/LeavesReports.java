/*
 * Plugin entry point. It loads config.yml and the language and menu YAML files into static fields,
 * registers command executors, listeners and tab completers, hooks PlaceholderAPI when present,
 * runs the players database's addAllPlayersNotifyEnableIfNotExists step and starts the Discord
 * bot. Other classes read the language and menu data through the static getters, so those loads
 * must finish before commands run. The same load methods serve reloads from the admin command,
 * copying bundled defaults from the jar only when a file is absent.
 */
package obrador;

import obrador.Commands.MainCommand;
import obrador.Commands.RemoveReportCommand;
import obrador.Commands.ReportCommand;
import obrador.Commands.ReportsCommand;
import obrador.Commands.TabCompletor;
import obrador.Commands.ToggleReportNotify;
import obrador.Enums.LoggerType;
import obrador.Listeners.OnSendReportListener;
import obrador.Managers.DatabaseManager;
import obrador.Managers.DiscordManager;
import obrador.Managers.FileManager;
import obrador.Managers.LoggerManager;
import obrador.Managers.NotificationManager;
import obrador.Managers.PlaceholderAPIManager;
import obrador.Utils.UpdateChecker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Objects;

import me.clip.placeholderapi.PlaceholderAPIPlugin;
import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

@SuppressWarnings("deprecation")
public final class LeavesReports extends JavaPlugin {
    int spigotID = 113620;
    public static FileConfiguration config;
    public static FileConfiguration langFile;
    public static FileConfiguration menuFile;
    public static boolean placeholderApiHooked = false;
    /**
     * Field initialisers run at construction, before onEnable, so these helpers exist before any
     * config is loaded.
     */
    public UpdateChecker spigotUpdateChecker = new UpdateChecker(this, spigotID);
    public DiscordManager discordManager = new DiscordManager(this);
    private final DatabaseManager reportDatabaseManager = new DatabaseManager("reports");
    private final DatabaseManager playersDatabaseManager = new DatabaseManager("players");


    @Override
    public void onEnable() {
        // Language and menu files load before the commands and listeners that read them. An
        // exception at any step is printed and the remaining steps, bot start included, are
        // skipped, while the plugin itself stays enabled.
        try {
            this.loadConfigFile();
            // A null sender means a load failure is only logged to the console.
            this.loadLangFile(null);
            this.loadMenuFile(null);
            this.registerCommands();
            this.registerListeners();
            this.registerTabCompletor();
            this.hookPlaceholderAPI();

            playersDatabaseManager.addAllPlayersNotifyEnableIfNotExists();
            discordManager.runBot();

            LoggerManager.Console(LoggerType.PREFIX, "Plugin successfully enable", true);
            spigotUpdateChecker.checkUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDisable() {
        reportDatabaseManager.disconnect();

        // The bot is shut down only if getJda returns an instance.
        if (discordManager.getJda() != null) {
            LoggerManager.Console(LoggerType.DEBUG, "Disable discord bot...", true);
            discordManager.getJda().shutdown();
        }

        LoggerManager.Console(LoggerType.PREFIX, "Plugin successfully disable", true);
    }

    /**
     * getCommand returns null for a name missing from plugin.yml, which would throw here and send
     * onEnable to its catch.
     */
    public void registerCommands() {
        //noinspection DataFlowIssue
        getCommand("leaves-reports").setExecutor(new MainCommand(this));
        getCommand("reports").setExecutor(new ReportsCommand(this));
        getCommand("report").setExecutor(new ReportCommand(this));
        getCommand("remove-report").setExecutor(new RemoveReportCommand(this));
        getCommand("toggle-report-notify").setExecutor(new ToggleReportNotify());
    }

    public void registerListeners() {
        PluginManager pm = getServer().getPluginManager();

        // This ReportsCommand is a separate instance from the /reports executor registered above,
        // so their instance fields are not shared.
        pm.registerEvents(new ReportsCommand(this), this);
        pm.registerEvents(new NotificationManager(), this);
        pm.registerEvents(new OnSendReportListener(this), this);
    }

    public void registerTabCompletor() {
        getCommand("leaves-reports").setTabCompleter(new TabCompletor());
        getCommand("reports").setTabCompleter(new TabCompletor());
        getCommand("remove-report").setTabCompleter(new TabCompletor());
    }

    public void hookPlaceholderAPI() {
        LoggerManager.Console(LoggerType.DEBUG, "Hook plugins...", true);
        // The instanceof test is false when the plugin is absent (null), so no separate null check
        // is needed.
        if (getServer().getPluginManager().getPlugin("PlaceholderAPI") instanceof PlaceholderAPIPlugin) {
            placeholderApiHooked = new PlaceholderAPIManager(this).register();
            LoggerManager.Console(LoggerType.INFO, "PlaceholderAPI found and hooked", true);
        } else {
            LoggerManager.Console(LoggerType.WARN, "PlaceholderAPI not installed, placeholders not supported!", true);
        }
    }

    public void loadConfigFile() {
        File configFile = new File(this.getDataFolder(), "config.yml");

        // saveDefaultConfig copies the bundled config.yml only when it is missing; the static
        // config field is a separate load from getConfig, which the other methods read.
        if (!configFile.exists()) {
            this.saveDefaultConfig();
        }

        LeavesReports.config = YamlConfiguration.loadConfiguration(configFile);
    }

    public void loadLangFile(CommandSender sender) {
        try {
            File folder = new File(getDataFolder(), "lang");
            if (!folder.exists()) {
                folder.mkdir();
            }
            // With no lang key the fallback is ru-RU, so lang/ru-RU.yml is used; an existing file
            // is never overwritten, so server edits survive.
            String langCode = getConfig().getString("lang", "ru-RU");
            File langFile = new File(folder, langCode + ".yml");
            if (!langFile.exists()) {
                copyDefaultLangFile(langCode, langFile);
            }
            LeavesReports.langFile = YamlConfiguration.loadConfiguration(langFile);
        } catch (Exception e) {
            handleLoadException(e, sender);
        }
    }

    public void loadMenuFile(CommandSender sender) {
        try {
            File folder = new File(getDataFolder(), "lang");
            if (!folder.exists()) {
                folder.mkdir();
            }
            // Here the fallback is en, so with no lang key the template read is
            // menu/reports-menu-template-en.yml.
            String langCode = getConfig().getString("lang", "en");
            // The menu file name carries no language code, so once it exists, changing lang does
            // not replace it.
            File menuFile = new File(folder, "reports-menu.yml");
            if (!menuFile.exists()) {
                copyDefaultMenuFile(langCode, menuFile);
            }
            LeavesReports.menuFile = YamlConfiguration.loadConfiguration(menuFile);
        } catch (Exception e) {
            handleLoadException(e, sender);
        }
    }

    private void copyDefaultMenuFile(String langCode, File menuFile) {
        try (InputStream inputStream = getResource("menu/reports-menu-template-" + langCode + ".yml")) {
            // A template missing from the jar makes requireNonNull throw a NullPointerException,
            // which this IOException catch does not take; it reaches the caller's catch and
            // handleLoadException.
            Files.copy(Objects.requireNonNull(inputStream), menuFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static FileConfiguration getLangFile() {
        return LeavesReports.langFile;
    }

    public static FileConfiguration getMenuFile() {
        return LeavesReports.menuFile;
    }

    private void copyDefaultLangFile(String langCode, File langFile) {
        try (InputStream inputStream = getResource("lang/" + langCode + ".yml")) {
            Files.copy(Objects.requireNonNull(inputStream), langFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The prefix comes from whatever language file was loaded before the failure; only players get
     * the chat message, while the console always gets the log line and stack trace.
     */
    private void handleLoadException(Exception e, CommandSender sender) {
        FileManager fileManager = new FileManager(LeavesReports.getLangFile());
        boolean enablePrefix = fileManager.getBoolean("plugin.enable-prefix");
        String prefix = fileManager.getColoredString("plugin.prefix");
        String reloadFailed = ChatColor.translateAlternateColorCodes('&', "&cThe configuration has been failed reloaded!");

        if (sender instanceof Player) {
            sender.sendMessage(enablePrefix ? prefix + reloadFailed : reloadFailed);
        }

        LoggerManager.Console(LoggerType.ERROR, reloadFailed, true);
        e.printStackTrace();
    }

}
