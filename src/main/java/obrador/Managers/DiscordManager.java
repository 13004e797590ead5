/*
 * Runs a Discord bot through JDA and posts embeds to one configured text channel, both only when
 * discord-bot.enable is true. runBot logs in and stores the client in the static jda field, which
 * sendEmbed and getJda read, so runBot must have finished for sendEmbed to reach a channel.
 * Notices for a disabled or misconfigured bot come from the language file through FileManager.
 */
package obrador.Managers;

import obrador.Enums.LoggerType;
import obrador.LeavesReports;

import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.OnlineStatus;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.exceptions.InvalidTokenException;
import net.dv8tion.jda.api.requests.GatewayIntent;
import net.dv8tion.jda.api.requests.RestConfig;
import net.dv8tion.jda.api.utils.ConcurrentSessionController;

public class DiscordManager {
	public LeavesReports plugin;
	/**
	 * Static, so the client built by runBot is shared by every DiscordManager instance; it stays
	 * null until a login succeeds.
	 */
	public static JDA jda;

	public DiscordManager(LeavesReports plugin) {
		this.plugin = plugin;
	}

	public JDA getJda() {
		return jda;
	}

	/**
	 * Looks up the channel from discord-bot.channel-id on each call; a missing id, or one that
	 * matches no channel JDA knows, makes requireNonNull throw NullPointerException. queue sends
	 * the embed without waiting for Discord's reply, and color is the RGB value set on the embed.
	 */
	public void sendEmbed(String title, String description, String footer, int color) {
		FileManager langManager = new FileManager(LeavesReports.getLangFile());

		if (plugin.getConfig().getBoolean("discord-bot.enable")) {
			TextChannel channel = jda.getTextChannelById(Objects.requireNonNull(plugin.getConfig().getString("discord-bot.channel-id")));

			EmbedBuilder embed = new EmbedBuilder()
					.setTitle(title)
					.setDescription(description)
					.setColor(color)
					.setFooter(footer);

			Objects.requireNonNull(channel).sendMessageEmbeds(embed.build()).queue();
		} else {
			String botNotEnable = langManager.getColoredString("discord-bot.bot-not-enable");
			LoggerManager.Console(LoggerType.INFO, botNotEnable, true);
		}
	}

	/**
	 * The status must be non-null. fromKey gives UNKNOWN for a status it does not know; then the
	 * warning is logged and ONLINE is used.
	 */
	public OnlineStatus parseStatus(String status) {
		FileManager langManager = new FileManager(LeavesReports.getLangFile());
		OnlineStatus onlineStatus = OnlineStatus.fromKey(status.toUpperCase());

		if (onlineStatus == OnlineStatus.UNKNOWN) {
			String invalidStatus = langManager.getColoredString("discord-bot.invalid-status");
			LoggerManager.Console(LoggerType.WARN, invalidStatus.replace("%status%", status), true);
			return OnlineStatus.ONLINE;
		}

		return onlineStatus;
	}

	/**
	 * awaitReady blocks the calling thread until the gateway login finishes. On a rejected token
	 * or an interrupt, the error is logged and jda keeps its previous value. discord-bot.api-url
	 * and discord-bot.gateway-url, when set, take the place of Discord's REST and gateway
	 * addresses.
	 */
	public void runBot() {
		FileManager langManager = new FileManager(LeavesReports.getLangFile());

		LoggerManager.Console(LoggerType.DEBUG, "Run discord bot...", true);

		if (plugin.getConfig().getBoolean("discord-bot.enable")) {
			String token = plugin.getConfig().getString("discord-bot.token");
			// discord-bot.status must be set, or requireNonNull throws before the login starts.
			OnlineStatus status = parseStatus(Objects.requireNonNull(plugin.getConfig().getString("discord-bot.status")));
			String apiUrl = plugin.getConfig().getString("discord-bot.api-url");
			String gatewayUrl = plugin.getConfig().getString("discord-bot.gateway-url");

			try {
				jda = JDABuilder
						.createDefault(token)
						.setStatus(status)
						.setActivity(Activity.playing("Майнкрафт"))
						.enableIntents(GatewayIntent.GUILD_MESSAGES, GatewayIntent.MESSAGE_CONTENT)
						.setRestConfig(apiUrl == null ? new RestConfig() : new RestConfig().setBaseUrl(apiUrl))
						.setSessionController(new ConcurrentSessionController() {
							@Override
							public String getGateway() {
								return gatewayUrl == null ? super.getGateway() : gatewayUrl;
							}
						})
						.build()
						.awaitReady();
			} catch (InvalidTokenException | IllegalArgumentException e) {
				String botTokenInvalid = langManager.getColoredString("discord-bot.invalid-token");
				LoggerManager.Console(LoggerType.ERROR, botTokenInvalid, true);
			} catch (InterruptedException e) {
				LoggerManager.Console(LoggerType.ERROR, e.getMessage(), true);
			}
		} else {
			String botNotEnable = langManager.getColoredString("discord-bot.bot-not-enable");
			LoggerManager.Console(LoggerType.INFO, botNotEnable, true);
		}
	}
}
