/*
 * Handles SendReportEvent by unpacking its fields and passing them, with the plugin and a
 * DatabaseManager for the players table, to NotificationManager.sendReportNotification.
 */
package obrador.Listeners;

import obrador.Events.SendReportEvent;
import obrador.LeavesReports;
import obrador.Managers.DatabaseManager;
import obrador.Managers.NotificationManager;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class OnSendReportListener implements Listener {
	private final LeavesReports plugin;
	private final NotificationManager notificationManager = new NotificationManager();
	private final DatabaseManager playersDatabaseManager;

	public OnSendReportListener(LeavesReports plugin) {
		this.plugin = plugin;
		// Building the manager with the name players creates the players table if it is missing,
		// so the table exists before any report event arrives.
		this.playersDatabaseManager = new DatabaseManager("players");
	}

	@EventHandler
	public void onSendReport(SendReportEvent event) {
		Player reporter = event.getReporter();
		OfflinePlayer reported = event.getReported();
		String reason = event.getReason();
		String time = event.getTime();
		String world = event.getWorld();

		this.notificationManager.sendReportNotification(plugin, this.playersDatabaseManager, reporter, reported, reason, time, world);
	}
}
