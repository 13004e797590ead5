// Stand-in for Discord, which can't be reached here: a plain server on 127.0.0.1 with only what JDA 5.2.1 asks of it
// for the plugin's bot. REST: users/@me on login and channels/{id}/messages for an embed. Gateway: a WebSocket that
// answers Hello, Identify with Ready and one guild holding one text channel the bot may write to, and heartbeats,
// in plain JSON text frames. It prints what the bot does; every id and name here is made up.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Unlike Discord, it keeps no state per token or session: every login gets the same made-up bot
 * user, guild and channel, and REST replies carry no rate-limit headers.
 */
public class DiscordStandIn {
    public static final String GUILD_ID = "1100000000000000001";
    public static final String CHANNEL_ID = "1100000000000000002";
    private static final String BOT_ID = "1100000000000000003";
    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String BOT_USER = """
            {"id": "%s", "username": "reports-bot", "discriminator": "0", "avatar": null, "bot": true}""".formatted(BOT_ID);

    private final HttpServer rest;
    private final WebSocketServer gateway;
    private final CountDownLatch started = new CountDownLatch(1);
    private long messageIds = 1200000000000000000L;

    /** Port 0 takes a free port; see getRestUrl and getGatewayUrl. */
    public DiscordStandIn(int restPort, int gatewayPort) throws IOException {
        rest = HttpServer.create(new InetSocketAddress("127.0.0.1", restPort), 0);
        rest.createContext("/api/v10/", this::handleRest);
        gateway = new Gateway(new InetSocketAddress("127.0.0.1", gatewayPort));
        gateway.setReuseAddr(true);
    }

    public static void main(String[] args) throws Exception {
        DiscordStandIn discord = new DiscordStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
                args.length > 1 ? Integer.parseInt(args[1]) : 8091);
        discord.start();
        System.out.println("Discord stand-in: set in config.yml discord-bot.api-url: " + discord.getRestUrl()
                + ", discord-bot.gateway-url: " + discord.getGatewayUrl() + ", discord-bot.channel-id: \"" + CHANNEL_ID
                + "\", and any token");
    }

    public void start() throws InterruptedException {
        rest.start();
        gateway.start();
        started.await();
    }

    public void stop() throws InterruptedException {
        rest.stop(0);
        gateway.stop(1000);
    }

    public String getRestUrl() {
        return "http://127.0.0.1:" + rest.getAddress().getPort() + "/api/v10/";
    }

    public String getGatewayUrl() {
        return "ws://127.0.0.1:" + gateway.getPort() + "/";
    }

    protected void print(String line) {
        System.out.println(line);
    }

    private void handleRest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/api/v10/".length());
        String token = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String body;
        int status = 200;
        try (InputStream in = exchange.getRequestBody()) {
            // Any header of the form "Bot " plus at least one more character passes, where Discord
            // checks the token itself and answers an unknown one with 401.
            if (!token.startsWith("Bot ") || token.length() <= 4) {
                status = 401;
                body = "{\"message\": \"401: Unauthorized\", \"code\": 0}";
            } else if (exchange.getRequestMethod().equals("GET") && path.equals("users/@me")) {
                print("Bot logged in: GET users/@me");
                body = BOT_USER;
            } else if (exchange.getRequestMethod().equals("POST") && path.equals("channels/" + CHANNEL_ID + "/messages")) {
                body = postMessage(JSON.readTree(in));
            } else {
                // Every other route gets a 404 here, including a message to any other channel,
                // where Discord serves them.
                print("Not served: " + exchange.getRequestMethod() + " " + path);
                status = 404;
                body = "{\"message\": \"404: Not Found\", \"code\": 0}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized String postMessage(JsonNode message) throws IOException {
        for (JsonNode embed : message.path("embeds")) {
            ((ObjectNode) embed).put("type", "rich");
            print("Embed in #reports: title=" + embed.path("title").asText() + "; description="
                    + embed.path("description").asText() + "; footer=" + embed.path("footer").path("text").asText()
                    + "; colour=" + String.format("#%06X", embed.path("color").asInt()));
        }
        // Ids count up by one from a fixed start and the timestamp never changes, unlike Discord's
        // snowflake ids, which carry the time they were made.
        ObjectNode sent = (ObjectNode) JSON.readTree("""
                {"id": "%d", "type": 0, "channel_id": "%s", "guild_id": "%s", "author": %s, "content": "",
                 "timestamp": "2026-01-01T00:00:00.000000+00:00", "edited_timestamp": null, "tts": false,
                 "mention_everyone": false, "mentions": [], "mention_roles": [], "attachments": [], "pinned": false,
                 "flags": 0}""".formatted(++messageIds, CHANNEL_ID, GUILD_ID, BOT_USER));
        // The embeds come back as sent, without the size and field checks for which Discord
        // answers 400.
        sent.set("embeds", message.path("embeds"));
        return sent.toString();
    }

    private final class Gateway extends WebSocketServer {
        private int sequence;

        Gateway(InetSocketAddress address) {
            super(address);
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            socket.send("{\"op\": 10, \"d\": {\"heartbeat_interval\": 41250}}");
        }

        @Override
        public void onMessage(WebSocket socket, String text) {
            JsonNode message;
            try {
                message = JSON.readTree(text);
            } catch (IOException e) {
                print("Gateway: not JSON: " + text);
                return;
            }
            switch (message.path("op").asInt()) {
                case 1 -> socket.send("{\"op\": 11}");
                // Identify is answered with Ready whatever the token or intents, where Discord
                // closes the socket on a bad token.
                case 2 -> identify(socket, message.path("d"));
                // Resume and the other client opcodes get no reply, though Discord answers a
                // Resume.
                default -> {
                    // other opcodes need no answer here
                }
            }
        }

        private void identify(WebSocket socket, JsonNode identify) {
            JsonNode presence = identify.path("presence");
            print("Bot connected to the gateway: status " + presence.path("status").asText() + ", activity "
                    + presence.path("activities").path(0).path("name").asText());
            dispatch(socket, "READY", """
                    {"v": 10, "user": %s, "guilds": [{"id": "%s", "unavailable": true}], "private_channels": [], "session_id": "stand-in",
                     "resume_gateway_url": "%s", "application": {"id": "%s", "flags": 0}}"""
                    .formatted(BOT_USER, GUILD_ID, DiscordStandIn.this.getGatewayUrl(), BOT_ID));
            dispatch(socket, "GUILD_CREATE", """
                    {"id": "%1$s", "name": "Server", "owner_id": "%2$s", "member_count": 1, "large": false, "afk_timeout": 60,
                     "roles": [{"id": "%1$s", "name": "@everyone", "position": 0, "permissions": "0", "color": 0}],
                     "channels": [{"id": "%3$s", "type": 0, "name": "reports", "position": 0, "nsfw": false,
                                   "permission_overwrites": []}],
                     "members": [{"user": %4$s, "roles": [], "flags": 0, "joined_at": "2026-01-01T00:00:00.000000+00:00",
                                  "pending": false}],
                     "threads": [], "guild_scheduled_events": [], "emojis": [], "stickers": [], "voice_states": [],
                     "presences": [], "features": []}""".formatted(GUILD_ID, BOT_ID, CHANNEL_ID, BOT_USER));
        }

        private void dispatch(WebSocket socket, String type, String data) {
            socket.send("{\"op\": 0, \"s\": " + ++sequence + ", \"t\": \"" + type + "\", \"d\": " + data + "}");
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            print("Bot left the gateway: " + code + " " + reason);
        }

        @Override
        public void onError(WebSocket socket, Exception error) {
            print("Gateway error: " + error);
        }
    }
}
