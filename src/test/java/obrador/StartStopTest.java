/*
 * Checks the plugin's lifecycle on the server: enabling writes the config, lang and menu files and
 * both databases, hooks PlaceholderAPI and logs that the bot is disabled. Reloading reads the
 * files on disk again, and disabling is logged before PlaceholderAPI is disabled. Files are edited
 * on disk between commands to see which texts a reload picks up.
 */
package obrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;

class StartStopTest {
    @Test
    void enableWritesFilesAndRegistersCommandsListenersAndHooks() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            // Both SQLite databases exist right after enabling, before any join or report.
            for (String file : List.of("config.yml", "lang/en.yml", "lang/reports-menu.yml", "reports.db", "players.db")) {
                assertTrue(Files.exists(ServerHarness.DATA.resolve(file)), file);
            }
            String start = server.output();
            assertTrue(start.contains("PlaceholderAPI found and hooked"), start);
            assertTrue(start.contains("Discord bot is disabled in config.yml"), start);
            assertTrue(start.contains("Plugin successfully enable"), start);

            assertTrue(server.run("/leaves-reports").contains("LeavesReports commands:"));
            // An unknown subcommand shows the same help as no subcommand.
            assertTrue(server.run("/leaves-reports nothing").contains("LeavesReports commands:"));
            server.run("join Steve");
            // Joining adds a players row with notifications on.
            assertEquals(List.of("Steve|true"), ServerHarness.query("players", "SELECT name, report_notify_enable FROM players"));
            assertTrue(server.run("tab Steve /leaves-reports ").contains("Tab completions for Steve: reload, help"));
            // Nothing is offered after reload.
            assertTrue(server.run("tab Steve /leaves-reports reload ").contains("Tab completions for Steve: \n"));
            server.close();
            // The output must end with the plugin's disable message followed by PlaceholderAPI's
            // own, so the plugin is disabled first.
            assertTrue(server.output().endsWith("[LeavesReports] Plugin successfully disable\n\n"
                    + "[PlaceholderAPI] Disabling PlaceholderAPI\n"), server.output());
        }
    }

    @Test
    void reloadNeedsPermissionAndReadsTheFilesAgain() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Steve");
            assertTrue(server.run("Steve /leaves-reports reload")
                    .contains("[Steve] [LeavesReports] You don't have permission to do this!"));

            Path lang = ServerHarness.DATA.resolve("lang/en.yml");
            // Editing the help text on disk shows whether a reload reads it.
            Files.writeString(lang, Files.readString(lang).replace("LeavesReports commands:", "Edited help:"));
            server.run("op Steve");
            // Now an operator, Steve can reload, and the edited help is shown afterwards.
            assertTrue(server.run("Steve /leaves-reports reload")
                    .contains("[Steve] [LeavesReports] The configuration has been reloaded!"));
            assertTrue(server.run("Steve /leaves-reports").contains("[Steve] Edited help:"));
        }
    }

    @Test
    void missingLangFileIsReportedAndTheOldTextsStay() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            Path config = ServerHarness.DATA.resolve("config.yml");
            // Points the language setting at a lang file that does not exist.
            Files.writeString(config, Files.readString(config).replace("lang: en", "lang: xx"));
            String reload = server.run("/leaves-reports reload");
            assertTrue(reload.contains("[ERROR] The configuration has been failed reloaded!"), reload);
            // After the failed reload the help still uses the texts loaded before.
            assertTrue(server.run("/leaves-reports").contains("LeavesReports commands:"));
        }
    }
}
