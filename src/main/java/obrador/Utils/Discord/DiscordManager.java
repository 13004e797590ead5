/*
 * Starts a Discord bot through JDA when the plugin config enables it, and posts embed messages to
 * a channel named in that config. runBot builds the client and stores it in the static jda field,
 * which is shared by every instance and read by sendEmbed and getJda, so runBot has to succeed
 * before either is used. Warnings and errors are built from language-file strings loaded through
 * ConfigManager and printed with ConsoleManager.
 */
package obrador.Utils.Discord;

import obrador.LeavesReports;
import obrador.Utils.Main.ConfigManager;
import obrador.Utils.Main.ConsoleManager;

import java.util.Objects;

import net.dv8tion.jda.api.EmbedBuilder;
import net.dv8tion.jda.api.JDA;
import net.dv8tion.jda.api.JDABuilder;
import net.dv8tion.jda.api.OnlineStatus;
import net.dv8tion.jda.api.entities.Activity;
import net.dv8tion.jda.api.entities.channel.concrete.TextChannel;
import net.dv8tion.jda.api.exceptions.InvalidTokenException;
import net.dv8tion.jda.api.requests.GatewayIntent;

public class DiscordManager {

    public LeavesReports plugin;
    public ConfigManager configManager;
    /**
     * Stays null until runBot builds a client, and keeps its old value when building fails.
     */
    public static JDA jda;

    public DiscordManager(LeavesReports plugin) {
        this.plugin = plugin;
        // Loaded from the language file, not the plugin config; it only supplies console message
        // texts.
        this.configManager = new ConfigManager(LeavesReports.getLangFile());
    }

    public static JDA getJda() {
        return jda;
    }

    /**
     * The channel id is read from config on every call, and the send is queued, so it returns
     * before the message is posted. A missing id, or an id with no matching channel, ends in a
     * NullPointerException from requireNonNull.
     */
    public void sendEmbed(String title, String description, String footer, int color) {
        TextChannel channel = jda.getTextChannelById(Objects.requireNonNull(plugin.getConfig().getString("discord-bot.channel-id")));
        EmbedBuilder embed = new EmbedBuilder()
                .setTitle(title)
                .setDescription(description)
                .setColor(color)
                .setFooter(footer);
        Objects.requireNonNull(channel).sendMessageEmbeds(embed.build()).queue();
    }

    /**
     * A null status throws here before the try, since toUpperCase runs on it; only an
     * IllegalArgumentException from fromKey is caught.
     */
    public OnlineStatus parseStatus(String status) {
        try {
            return OnlineStatus.fromKey(status.toUpperCase());
        } catch (IllegalArgumentException e) {
            // The warning text gets %status% replaced by the raw input, so "away" is logged as
            // given, and the bot then starts as ONLINE.
            String invalidStatus = (String) this.configManager.getStringWithColor("strings.discord-bot.invalid-status");
            ConsoleManager.Console("Warn", invalidStatus.replace("%status%", status));
            return OnlineStatus.ONLINE;
        }
    }

    public void runBot() {
        if (this.plugin.getConfig().getBoolean("discord-bot.enable")) {
            String token = this.plugin.getConfig().getString("discord-bot.token");
            // The status is parsed before building, so a bad value is warned about and replaced by
            // ONLINE rather than stopping startup.
            OnlineStatus status = parseStatus(Objects.requireNonNull(this.plugin.getConfig().getString("discord-bot.status")));
            try {
                // awaitReady blocks the calling thread until the gateway session is ready; the
                // message intents are enabled on top of the defaults.
                jda = JDABuilder.createDefault(token)
                        .setStatus(status)
                        .setActivity(Activity.playing("Майнкрафт"))
                        .enableIntents(
                                GatewayIntent.GUILD_MESSAGES,
                                GatewayIntent.MESSAGE_CONTENT
                        )
                        .build()
                        .awaitReady();
            } catch (InvalidTokenException e) {
                String botTokenInvalid = (String) this.configManager.getStringWithColor("strings.discord-bot.invalid-token");
                // Each message here is framed by empty TEXT lines so it stands apart in the
                // console.
                ConsoleManager.Console("TEXT", "");
                ConsoleManager.Console("Error", botTokenInvalid);
                ConsoleManager.Console("TEXT", "");
            } catch (InterruptedException e) {
                ConsoleManager.Console("TEXT", "");
                ConsoleManager.Console("Error", e.getMessage());
                ConsoleManager.Console("TEXT", "");
            }
        } else {
            String botNotEnable = (String) this.configManager.getStringWithColor("strings.discord-bot.bot-not-enable");
            ConsoleManager.Console("TEXT", "");
            ConsoleManager.Console("Info", botNotEnable);
            ConsoleManager.Console("TEXT", "");
        }
    }
}
