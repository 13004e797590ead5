/*
 * Lets a player file a report against a player name with a reason. After the permission,
 * player-only, argument-count and cooldown checks, it stamps the time in the configured zone and
 * fills placeholders in the Discord embed texts from the language file. It then fires a
 * SendReportEvent, saves the report through DatabaseManager and, when getJda returns a bot, posts
 * the embed. The cooldown map is static, so every instance shares it; it is keyed by sender name
 * and updated only after a save succeeds.
 */
package obrador.Commands;

import obrador.Enums.LoggerType;
import obrador.Events.SendReportEvent;
import obrador.LeavesReports;
import obrador.Managers.DatabaseManager;
import obrador.Managers.DiscordManager;
import obrador.Managers.FileManager;
import obrador.Managers.LoggerManager;
import obrador.Utils.DefaultUtils;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public class ReportCommand implements CommandExecutor {
    public LeavesReports plugin;
    public DatabaseManager reportDatabaseManager;
    /**
     * Maps a sender name to the epoch millisecond of their last saved report; entries are never
     * removed, and a missing entry counts as 0.
     */
    private static final Map<String, Long> lastReportTimes = new HashMap<>();

    public ReportCommand(LeavesReports plugin) {
        this.plugin = plugin;
        reportDatabaseManager = new DatabaseManager("reports");
    }

    public boolean onCommand(@NotNull CommandSender sender, Command command, @NotNull String label,
            @NotNull String... args) {
        if (!command.getName().equalsIgnoreCase("report"))
            return false;

        FileManager langManager = new FileManager(LeavesReports.getLangFile());
        DiscordManager discordManager = new DiscordManager(plugin);
        boolean enablePrefix = langManager.getBoolean("plugin.enable-prefix");
        // Requires the whole string to be #RRGGBB because matches() is used, so shorthand like
        // #fff or a colour name falls back to white below.
        Pattern HEX_PATTERN = Pattern.compile("#([A-Fa-f0-9]{6})");
        String prefix = langManager.getColoredString("plugin.prefix");
        String onlyPlayer = langManager.getColoredString("strings.default.only-player");
        String reportCommandUsage = langManager.getColoredString("strings.commands.report.usage");
        String successMessage = langManager.getColoredString("strings.commands.report.success");

        if (command.getName().equalsIgnoreCase("report")) {
            if (!sender.hasPermission("leavesreports.commands.report")
                    && !sender.hasPermission("leavesreports.commands")) {
                DefaultUtils.handleNoPermissions(sender);
                return true;
            }

            if (!(sender instanceof Player)) {
                if (enablePrefix) {
                    sender.sendMessage(prefix + onlyPlayer);
                } else {
                    sender.sendMessage(onlyPlayer);
                }
                return true;
            }

            // A target name and at least one reason word are required; a bare "/report name" only
            // shows usage.
            if (args.length < 2) {
                if (enablePrefix) {
                    sender.sendMessage(prefix + reportCommandUsage);
                } else {
                    sender.sendMessage(reportCommandUsage);
                }
                return true;
            }

            if (plugin.getConfig().getBoolean("delay.enabled")) {
                long delayInSeconds = plugin.getConfig().getLong("delay.time");
                long currentTime = System.currentTimeMillis();
                long lastReportTime = lastReportTimes.getOrDefault(sender.getName(), 0L);

                // With delay.time 30 and a last report 12500 ms ago, 12500 < 30000 blocks the
                // report, and timeRemaining is (30000 - 12500) / 1000 = 17 seconds, the integer
                // division rounding down.
                if (currentTime - lastReportTime < delayInSeconds * 1000L) {
                    long timeRemaining = (delayInSeconds * 1000L - (currentTime - lastReportTime)) / 1000L;
                    String delayMessage = langManager.getColoredString("strings.commands.report.delay");
                    delayMessage = delayMessage.replace("%time%", String.valueOf(timeRemaining));
                    sender.sendMessage(enablePrefix ? prefix + delayMessage : delayMessage);
                    return true;
                }
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yy | HH:mm:ss | z");
            // requireNonNull throws if timezone is absent from the config; an unrecognised zone id
            // makes TimeZone.getTimeZone fall back to GMT.
            dateFormat.setTimeZone(TimeZone.getTimeZone(Objects.requireNonNull(plugin.getConfig().getString("timezone"))));

            String reportTime = dateFormat.format(new Date());
            String reportedPlayerName = args[0];
            String senderName = sender.getName();
            // The joined args start with the target name, so removing its first match leaves the
            // reason: ["target","griefing","base"] gives "griefing base". The name is quoted, so
            // replaceFirst matches it as plain text.
            String reportReason = String.join(" ", args).replaceFirst(Pattern.quote(reportedPlayerName), "").trim();

            String embedTitle = langManager.getColoredString("strings.commands.report.embed.title");
            String embedDescription = langManager.getColoredString("strings.commands.report.embed.description");
            String embedFooter = langManager.getColoredString("strings.commands.report.embed.footer");
            String embedColor = langManager.getColoredString("strings.commands.report.embed.color");

            // Title, description and footer accept the same four placeholders, while the success
            // message below fills only %reported% and %reason%.
            embedTitle = embedTitle.replace("%reporter%", senderName).replace("%reported%", reportedPlayerName)
                    .replace("%reason%", reportReason).replace("%report-time%", reportTime);

            embedDescription = embedDescription.replace("%reporter%", senderName)
                    .replace("%reported%", reportedPlayerName).replace("%reason%", reportReason)
                    .replace("%report-time%", reportTime);
            embedFooter = embedFooter.replace("%reporter%", senderName).replace("%reported%", reportedPlayerName)
                    .replace("%reason%", reportReason).replace("%report-time%", reportTime);
            Matcher matcher = HEX_PATTERN.matcher(embedColor);

            if (!matcher.matches()) {
                LoggerManager.Console(LoggerType.WARN,
                        "Incorrect color format - " + embedColor + ". Please use hex format - #000000", true);
                // 0xffffff decodes to 16777215 (white); a valid #ff8800 becomes 0xff8800, which
                // Integer.decode later reads as 16746496.
                embedColor = "0xffffff";
            } else {
                embedColor = embedColor.replace("#", "0x");
            }

            Player player = (Player) sender;
            // getOfflinePlayer(String) looks the player up by name and returns an OfflinePlayer
            // even for names that never joined, so any target name works. The event is fired
            // before the report is saved.
            @SuppressWarnings("deprecation")
            SendReportEvent reportEvent = new SendReportEvent(
                    player,
                    Bukkit.getOfflinePlayer(reportedPlayerName),
                    reportReason,
                    reportTime,
                    player.getWorld().getName());

            Bukkit.getServer().getPluginManager().callEvent(reportEvent);

            // A null connection, a false saveReport or an SQLException ends the command before the
            // Discord post, the cooldown stamp and the success message.
            try (Connection connection = reportDatabaseManager.connect()) {
                if (connection == null) {
                    LoggerManager.Console(LoggerType.ERROR, "Failed to establish a database connection", true);
                    return true;
                }

                // A failed save ends the command the same way.
                if (!reportDatabaseManager.saveReport(senderName, reportedPlayerName, reportReason, reportTime,
                        player.getWorld().getName()))
                    return true;
            } catch (SQLException e) {
                // An SQL error ends the command the same way.
                LoggerManager.Console(LoggerType.ERROR, "Error occurred while retrieving reports: " + e.getMessage(),
                        true);
                return true;
            }

            // When getJda returns null the Discord post is skipped, but the report is already
            // saved and the success message is still sent.
            if (discordManager.getJda() != null) {
                discordManager.sendEmbed(embedTitle, embedDescription, embedFooter, Integer.decode(embedColor));
            }

            // The cooldown starts only here, so an attempt that failed earlier does not block a
            // retry.
            lastReportTimes.put(senderName, System.currentTimeMillis());
            String successMessageReplace = successMessage.replace("%reported%", reportedPlayerName).replace("%reason%",
                    reportReason);

            if (enablePrefix) {
                sender.sendMessage(prefix + successMessageReplace);
            } else {
                sender.sendMessage(successMessageReplace);
            }

            return true;
        }

        return true;
    }
}
