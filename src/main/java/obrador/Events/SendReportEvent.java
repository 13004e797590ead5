/*
 * Carries one player report (reporter, reported player, reason, time and world) as a Bukkit event,
 * which OnSendReportListener receives and hands on to the notification step. The fields are set
 * once in the constructor and only read afterwards.
 */
package obrador.Events;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;
import org.jetbrains.annotations.NotNull;

public class SendReportEvent extends Event {
	/**
	 * Bukkit needs both getHandlers and the static getHandlerList; each returns this one shared
	 * list.
	 */
	private static final HandlerList HANDLERS = new HandlerList();

	private final Player reporter;
	private final OfflinePlayer reported;
	private final String reason;
	private final String time;
	private final String world;

	public SendReportEvent(Player reporter, OfflinePlayer reported, String reason, String time, String world) {
		this.reporter = reporter;
		this.reported = reported;
		this.reason = reason;
		this.time = time;
		this.world = world;
	}

	public Player getReporter() {
		return reporter;
	}

	public OfflinePlayer getReported() {
		return reported;
	}

	public String getReason() {
		return reason;
	}

	public String getTime() {
		return time;
	}

	public String getWorld() {
		return world;
	}

	@NotNull
	@Override
	public HandlerList getHandlers() {
		return getHandlerList();
	}

	public static HandlerList getHandlerList() {
		return HANDLERS;
	}
}
