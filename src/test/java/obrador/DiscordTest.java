/*
 * Exercises the plugin's Discord bot against a local DiscordStandIn server that prints each
 * gateway and REST event it sees as a text line. Each test starts that server first, then starts
 * the plugin through ServerHarness with config.yml rewritten to turn the bot on and point it at
 * the server's URLs. It then drives the console and waits for the expected lines to appear. Lines
 * can arrive while the test is reading them, which is why they go into a copy-on-write list.
 */
package obrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.DiscordStandIn;

class DiscordTest {
    /**
     * Copy-on-write, so the test can stream over the lines while the server callback keeps adding
     * more.
     */
    private final List<String> discordLines = new CopyOnWriteArrayList<>();
    private DiscordStandIn discord;

    @BeforeEach
    void startDiscord() throws Exception {
        // Overriding print captures each line the server would print into discordLines.
        discord = new DiscordStandIn(0, 0) {
            @Override
            protected void print(String line) {
                discordLines.add(line);
            }
        };
        // Started before each test so its URLs exist when startPlugin writes them into config.yml.
        discord.start();
    }

    @AfterEach
    void stopDiscord() throws Exception {
        discord.stop();
    }

    /** The plugin with the bot on, pointed at the stand-in. */
    private ServerHarness startPlugin(String token, String status) throws Exception {
        // Settings go in pairs of shipped text and replacement: the bot is switched on, the token,
        // channel and status are filled in, and the commented-out api-url and gateway-url lines
        // become live ones for this test's server. A pair whose text is absent from config.yml
        // changes nothing.
        return new ServerHarness("enable: false", "enable: true", "token: \"\"", "token: \"" + token + "\"",
                "channel-id: \"\"", "channel-id: \"" + DiscordStandIn.CHANNEL_ID + "\"", "status: online", "status: " + status,
                "# api-url: \"http://127.0.0.1:8090/api/v10/\"", "api-url: \"" + discord.getRestUrl() + "\"",
                "# gateway-url: \"ws://127.0.0.1:8091/\"", "gateway-url: \"" + discord.getGatewayUrl() + "\"");
    }

    private List<String> embeds(int count) throws InterruptedException {
        // Waits up to five seconds for at least count embed lines, then returns every embed line
        // seen so far, which may be more than count.
        ServerHarness.await(() -> discordLines.stream().filter(line -> line.startsWith("Embed")).count() >= count);
        return discordLines.stream().filter(line -> line.startsWith("Embed")).toList();
    }

    @Test
    void botLogsInWithItsStatusAndPostsAnEmbedForEachReport() throws Exception {
        try (ServerHarness server = startPlugin("stand-in-token", "idle")) {
            // The gateway login carries the configured status together with the activity text.
            assertTrue(discordLines.contains("Bot connected to the gateway: status idle, activity Майнкрафт"), discordLines.toString());
            server.run("join Alex", "Alex /report Steve griefing my base", "Alex /report Bob spam");
            List<String> embeds = embeds(2);
            assertEquals(2, embeds.size(), discordLines.toString());
            // The footer holds a date, a time and the zone separated by " | ", and the colour is
            // the lang file's "#FF5555".
            assertTrue(embeds.get(0).matches("Embed in #reports: title=New report on Steve; description=Alex reported Steve for: "
                    + "griefing my base; footer=\\d\\d\\.\\d\\d\\.\\d\\d \\| [\\d:]{8} \\| UTC; colour=#FF5555"), embeds.get(0));
            assertTrue(embeds.get(1).startsWith("Embed in #reports: title=New report on Bob; description=Alex reported Bob for: spam;"));
            // Closing inside the try lets the test read the disable message; the second close from
            // try-with-resources does nothing because ServerHarness stops only once.
            server.close();
            assertTrue(server.output().contains("Disable discord bot..."));
        }
        // The gateway close with code 1000 can arrive after the server stops, so the test waits
        // for it before asserting.
        ServerHarness.await(() -> discordLines.contains("Bot left the gateway: 1000 Shutting down"));
        assertTrue(discordLines.contains("Bot left the gateway: 1000 Shutting down"), discordLines.toString());
    }

    @Test
    void aColourThatIsNotHexGivesAWarningAndWhite() throws Exception {
        try (ServerHarness server = startPlugin("stand-in-token", "idle")) {
            Path lang = ServerHarness.DATA.resolve("lang/en.yml");
            // Replacing the quoted hex with a bare word and then reloading makes the next report's
            // embed use the bad colour.
            Files.writeString(lang, Files.readString(lang).replace("\"#FF5555\"", "red"));
            String report = server.run("/leaves-reports reload", "join Alex", "Alex /report Steve x");
            assertTrue(report.contains("[WARN] Incorrect color format - red. Please use hex format - #000000"), report);
            // The fallback colour is white.
            assertTrue(embeds(1).get(0).endsWith("; colour=#FFFFFF"), discordLines.toString());
        }
    }

    @Test
    void anUnknownStatusGivesAWarningAndTheBotGoesOnline() throws Exception {
        try (ServerHarness server = startPlugin("stand-in-token", "weird")) {
            // An unknown status falls back to online, with a warning in the server log.
            assertTrue(server.output().contains("[WARN] Unknown bot status weird, online is used"), server.output());
            assertTrue(discordLines.contains("Bot connected to the gateway: status online, activity Майнкрафт"), discordLines.toString());
        }
    }

    @Test
    void anEmptyTokenIsReportedAndThePluginStillEnables() throws Exception {
        // An empty token only logs an error; enabling carries on.
        try (ServerHarness server = startPlugin("", "idle")) {
            assertTrue(server.output().contains("The Discord bot token is invalid! Set discord-bot.token in config.yml"), server.output());
            assertTrue(server.output().contains("Plugin successfully enable"));
        }
    }
}
