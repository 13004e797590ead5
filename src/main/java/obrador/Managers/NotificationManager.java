/*
 * Tells online staff about a new report and, as a join listener, hands each joining player to a
 * players DatabaseManager. The broadcast reads one template from the language file and fills its
 * placeholders for each recipient; only players with the notify permission whose stored
 * notification setting is on receive it.
 */
package obrador.Managers;

import obrador.LeavesReports;

import java.util.Objects;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class NotificationManager implements Listener {
    private final DatabaseManager playersDatabaseManager;

    public NotificationManager() {
        this.playersDatabaseManager = new DatabaseManager("players");
    }

    /**
     * Reads each recipient's setting through the DatabaseManager passed in, not the field; the
     * language file is loaded once per call, before the loop.
     */
    public void sendReportNotification(LeavesReports plugin, DatabaseManager playersDatabaseManager, Player reporter, OfflinePlayer reported, String reason, String time, String world) {
        FileManager langManager = new FileManager(LeavesReports.getLangFile());
        String notifyReportTextMsg = langManager.getColoredString("strings.notifications.report.text");

        for (Player player : plugin.getServer().getOnlinePlayers()) {
            if (player.hasPermission("leavesreports.notify.report")) {
                boolean notificationEnabled = playersDatabaseManager.isNotificationEnabled(player);
                if (notificationEnabled) {
                    player.sendMessage(notifyReportTextMsg
                            .replace("%reporter%", reporter.getName())
                            .replace("%reported%", Objects.requireNonNull(reported.getName()))
                            .replace("%reason%", reason)
                            .replace("%world%", world)
                            .replace("%time%", time));
                }
            }
        }
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        playersDatabaseManager.addPlayerNotifyEnableIfNotExists(player);
    }
}
