/*
 * Drives the /report, /toggle-report-notify and /remove-report commands through ServerHarness
 * console lines and checks both the chat each player gets and the rows left in the reports and
 * players SQLite databases. A line that begins with a player name sends the command as that
 * player, and a line that begins with "/" is sent by the console. Each test starts from an emptied
 * plugins folder, so report ids start at 1.
 */
package obrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReportCommandTest {
    @Test
    void reportIsStoredFiredAndNotifiesOnlyStaffWithNotificationsOn() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Alex", "join Mod", "op Mod");
            String report = server.run("Alex /report Steve griefing my base");

            assertTrue(report.contains("[Alex] [LeavesReports] You reported Steve for: griefing my base"), report);
            // Only Mod, an operator with notifications on by default, gets the staff notice, which
            // names the world and a timestamp of date, time and UTC.
            assertTrue(report.matches("(?s).*\\[Mod] \\[Report] Alex reported Steve for griefing my base in world at "
                    + "\\d\\d\\.\\d\\d\\.\\d\\d \\| \\d\\d:\\d\\d:\\d\\d \\| UTC\n.*"), report);
            // Alex is not an operator, so no staff notice reaches him.
            assertFalse(report.contains("[Alex] [Report]"), report);
            List<String> rows = ServerHarness.query("reports", "SELECT * FROM reports");
            assertEquals(1, rows.size());
            // Columns in table order: id, sender, target, reason, timestamp, world, and the
            // starting status "expectation".
            assertTrue(rows.get(0).matches("1\\|Alex\\|Steve\\|griefing my base\\|\\d\\d\\.\\d\\d\\.\\d\\d \\| [\\d:]{8} \\| UTC"
                    + "\\|world\\|expectation"), rows.get(0));
        }
    }

    @Test
    void wrongUseGivesItsOwnTextAndStoresNothing() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Sam");
            // A target with no reason is too few arguments and gives the usage text.
            assertTrue(server.run("Sam /report Bob").contains("[Sam] [LeavesReports] Usage: /report <player> <reason>"));
            assertTrue(server.run("/report Steve x").contains("[LeavesReports] Only a player can use this command!"));
            // Neither refused attempt leaves a row.
            assertEquals(List.of(), ServerHarness.query("reports", "SELECT * FROM reports"));
        }
    }

    @Test
    void delayHoldsBackTheSameReporterOnly() throws Exception {
        // The cooldown map is static, so this test's reporters report nowhere else.
        try (ServerHarness server = new ServerHarness("enabled: false", "enabled: true")) {
            // The settings pair above turns the report delay on.
            server.run("join Dan", "join Eve");
            server.run("Dan /report Steve one");
            String again = server.run("Dan /report Steve two");
            // Dan's second report inside the delay is refused with the time left; 59 or 60 allows
            // for a second boundary passing between the two commands.
            assertTrue(again.matches("(?s).*\\[Dan] \\[LeavesReports] You can send another report in (59|60) seconds\\.\n.*"), again);
            assertTrue(server.run("Eve /report Steve three").contains("You reported Steve for: three"));
            // Eve is not held back by Dan's cooldown, so only Dan's second reason is missing.
            assertEquals(List.of("one", "three"), ServerHarness.query("reports", "SELECT reason FROM reports"));
        }
    }

    @Test
    void toggleTurnsNotificationsOffAndOnAndJoinAddsTheRowOnce() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            // Mod quits and rejoins, yet the players table keeps one row per player, in join
            // order, with notifications on.
            server.run("join Mod", "op Mod", "join Alex", "quit Mod", "join Mod", "op Mod");
            assertEquals(List.of("Mod|true", "Alex|true"),
                    ServerHarness.query("players", "SELECT name, report_notify_enable FROM players"));

            // The toggle is per player and lasts, so Mod's next notice is suppressed until he
            // toggles it back on.
            assertTrue(server.run("Mod /toggle-report-notify").contains("[Mod] Report notifications are off."));
            assertFalse(server.run("Alex /report Bob spam").contains("[Mod] [Report]"));
            assertTrue(server.run("Mod /toggle-report-notify").contains("[Mod] Report notifications are on."));
            assertTrue(server.run("Alex /report Bob again").contains("[Mod] [Report] Alex reported Bob for again"));
            // A player without the permission is refused.
            assertTrue(server.run("Alex /toggle-report-notify").contains("[Alex] [LeavesReports] You don't have permission"));
        }
    }

    @Test
    void removeReportTakesAnExistingNumericId() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Alex", "join Mod", "op Mod", "Alex /report Steve one", "Alex /report Bob two");
            // Tab completion lists the existing ids only to a player allowed to remove reports;
            // Alex gets an empty list.
            assertTrue(server.run("tab Mod /remove-report ").contains("Tab completions for Mod: 1, 2\n"));
            assertTrue(server.run("tab Alex /remove-report ").contains("Tab completions for Alex: \n"));

            assertTrue(server.run("Mod /remove-report 1").contains("[Mod] Report #1 has been removed."));
            // Removing the same id twice reports that it no longer exists.
            assertTrue(server.run("Mod /remove-report 1").contains("[Mod] There is no report with id 1."));
            assertTrue(server.run("Mod /remove-report x").contains("[Mod] The report id must be a number."));
            assertTrue(server.run("Mod /remove-report").contains("[Mod] [LeavesReports] Usage: /remove-report <id>"));
            assertTrue(server.run("Alex /remove-report 2").contains("[Alex] [LeavesReports] You don't have permission"));
            // Only report 2 is left, since each refused attempt deletes nothing.
            assertEquals(List.of("2|Bob"), ServerHarness.query("reports", "SELECT report_id, player_name FROM reports"));
        }
    }
}
