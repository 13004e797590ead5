/*
 * Tests the /reports menu through ServerHarness: a console "view" line prints each slot of a
 * player's open inventory, and "click" lines send a click of a given type to a slot. Reports
 * appear as PAPER items, newest first, with arrow buttons at slots 18 and 26 and a page kept for
 * each player. The open menu's items are refreshed on a timer, so tests sleep past a second before
 * viewing a change. Status changes are read back from the reports database.
 */
package obrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import obrador.Managers.DatabaseManager;
import org.bukkit.Bukkit;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.InventoryView;
import org.junit.jupiter.api.Test;

class ReportsMenuTest {
    private static long reportItems(String view) {
        // Counts printed slots holding PAPER, the item type used for reports.
        return view.lines().filter(line -> line.contains(" PAPER ")).count();
    }

    private static List<String> reportNames(String view) {
        // Collects the "Report #n on" headers in view order, used to compare which reports two
        // views show.
        return Pattern.compile("Report #\\d+ on").matcher(view).results().map(MatchResult::group).toList();
    }

    private static List<String> statuses() throws Exception {
        // Ordered by id, so positions in the list match report numbers.
        return ServerHarness.query("reports", "SELECT report_status FROM reports ORDER BY report_id");
    }

    @Test
    void menuShowsFilledReportItemsAndButtonsToWhoMaySeeThem() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Alex", "join Sam", "join Mod", "op Mod", "Alex /report Steve griefing my base", "Sam /report Bob spam");
            String staff = server.run("Mod /reports", "view Mod");
            // An operator sees both players' reports.
            assertEquals(2, reportItems(staff), staff);
            assertTrue(staff.matches("(?s)Open inventory of Mod: Reports\n.*  \\d PAPER Report #1 on Steve \\| Reporter: Alex"
                    + " \\| Reason: griefing my base \\| World: world \\| Status: expectation \\| Sent: \\d\\d\\.\\d\\d\\.\\d\\d"
                    + " [\\d:]{8} UTC \\(\\d\\d\\.\\d\\d\\.\\d\\d \\| [\\d:]{8} \\| UTC\\) \\| Ago: (just now|\\d seconds) \\|.*"), staff);
            assertTrue(staff.contains("  18 ARROW Previous page\n  26 ARROW Next page\n"), staff);
            // No "%" left means no placeholder stayed unfilled.
            assertFalse(staff.contains("%"), staff);

            String own = server.run("Alex /reports", "view Alex");
            // A plain player sees only his own report, in slot 1.
            assertEquals(1, reportItems(own), own);
            assertTrue(own.contains("  1 PAPER Report #1 on Steve"), own);
            assertTrue(server.run("/reports").contains("[LeavesReports] Only a player can use this command!"));
        }
    }

    @Test
    void clicksChangeTheStatusAndTheOpenMenuIsRefreshed() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Mod", "op Mod", "Mod /report Steve x", "Mod /reports");
            // A left click moves the status forward, from expectation to consideration.
            server.run("click Mod 1 LEFT");
            assertEquals(List.of("consideration"), statuses());
            // The open item shows the new status only after the refresh, hence the pause.
            assertTrue(server.run("sleep 1.2", "view Mod").contains("Status: consideration"));
            // Two right clicks step back twice: consideration, then expectation, then rejected.
            server.run("click Mod 1 RIGHT", "click Mod 1 RIGHT");
            assertEquals(List.of("rejected"), statuses());
            // A middle click, and a click on the previous-page button while on the first page,
            // leave the status as it was.
            server.run("click Mod 1 MIDDLE", "click Mod 18 LEFT");
            assertEquals(List.of("rejected"), statuses());
            // A newer report moves #1 along, and a click changes the report that the item now shows
            server.run("sleep 1.1", "Mod /report Bob y", "sleep 1.2", "click Mod 1 LEFT");
            assertEquals(List.of("rejected", "consideration"), statuses());

            InventoryView view = Bukkit.getServer().getPlayer("Mod").getOpenInventory();
            // A click event raised directly on the main thread shows that the menu cancels clicks,
            // so items cannot be taken out.
            InventoryClickEvent click = new InventoryClickEvent(view, 1, ClickType.MIDDLE);
            Bukkit.getScheduler().runOnMainThread(() -> Bukkit.getServer().getPluginManager().callEvent(click));
            assertTrue(click.isCancelled());
        }
    }

    @Test
    void refreshSkipsOthersReportsForWhoMayNotSeeThem() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Alex", "join Mod", "op Mod", "Alex /report Steve first", "sleep 1.1",
                    "Alex /report Bob second", "sleep 1.1", "Mod /report Zed third", "Alex /reports");
            // Alex's slot 2 holds his older report #1, so that report changes; Mod's report #3 is
            // never in Alex's menu.
            server.run("click Alex 2 LEFT");
            assertEquals(List.of("consideration", "expectation", "expectation"), statuses());
            String view = server.run("sleep 1.5", "view Alex");
            // After the refresh Alex still sees only his own two reports, newest first, with the
            // changed status.
            assertTrue(view.matches("(?s).*  1 PAPER Report #2 on Bob .*\n  2 PAPER Report #1 on Steve [^\n]*Status: consideration.*"), view);
            assertFalse(view.contains("Report #3"), view);
        }
    }

    @Test
    void statusesCycleBothWaysAndAnUnknownOneStartsAtAnEnd() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            DatabaseManager reports = new DatabaseManager("reports");
            // Statuses cycle expectation, consideration, rejected; forward from rejected wraps to
            // expectation, and backward from expectation wraps to rejected.
            assertEquals("consideration", reports.getUpdatedReportStatus("expectation", true));
            assertEquals("expectation", reports.getUpdatedReportStatus("rejected", true));
            assertEquals("rejected", reports.getUpdatedReportStatus("expectation", false));
            assertEquals("expectation", reports.getUpdatedReportStatus("consideration", false));
            // An unknown status goes to expectation moving forward and to rejected moving back.
            assertEquals("expectation", reports.getUpdatedReportStatus("closed", true));
            assertEquals("rejected", reports.getUpdatedReportStatus("closed", false));
        }
    }

    @Test
    void buttonsTurnThePagesAndStopAtTheEnds() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Mod", "op Mod");
            // Forty reports fill one page of 35 and leave 5 for the second.
            for (int i = 0; i < 40; i++) {
                server.run("Mod /report Steve reason " + i);
            }
            assertEquals(35, reportItems(server.run("Mod /reports", "view Mod")));
            // Previous on the first page stays there, and next on the last page stays there.
            assertEquals(35, reportItems(server.run("click Mod 18 LEFT", "view Mod")));
            assertEquals(5, reportItems(server.run("click Mod 26 LEFT", "view Mod")));
            assertEquals(5, reportItems(server.run("click Mod 26 LEFT", "view Mod")));
            assertEquals(35, reportItems(server.run("click Mod 18 LEFT", "view Mod")));

            // Each player keeps his own page, /reports opens the first, and a closed menu's refresh stops
            List<String> lastPage = reportNames(server.run("click Mod 26 LEFT", "view Mod"));
            // Op's menu and Mod's reopened menu both show a full first page, 70 items between
            // them, with none of Mod's last-page reports, so /reports starts again at page one.
            String views = server.run("join Op", "op Op", "Op /reports", "Mod /reports", "sleep 1.2", "view Op", "view Mod");
            assertEquals(70, reportItems(views));
            assertTrue(Collections.disjoint(lastPage, reportNames(views)), views);
            // Two pending tasks match the two open menus, so the refresh of the menu Mod replaced
            // has stopped.
            assertEquals(2, Bukkit.getScheduler().getPendingTasks().size());
        }
    }

    @Test
    void buttonsTakeTheirCustomModelDataFromItsOwnKey() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            Path menu = ServerHarness.DATA.resolve("lang/reports-menu.yml");
            // Adds custom-model-data only under the next-page button's entry.
            Files.writeString(menu, Files.readString(menu).replace("    name: \"&aNext page\"",
                    "    name: \"&aNext page\"\n    custom-model-data: 7"));
            server.run("/leaves-reports reload", "join Mod", "Mod /reports");
            InventoryView view = Bukkit.getServer().getPlayer("Mod").getOpenInventory();
            // Only the next-page button gets 7 and the previous-page button has none, so each
            // button reads its own key.
            assertEquals(7, view.getItem(26).getItemMeta().getCustomModelData());
            assertEquals(null, view.getItem(18).getItemMeta().getCustomModelData());
        }
    }

    @Test
    void clearNeedsItsPermissionAndEmptiesTheReports() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Alex", "join Mod", "op Mod", "Alex /report Steve x");
            // The clear argument is offered only to a player who has its permission.
            assertTrue(server.run("tab Mod /reports ").contains("Tab completions for Mod: clear\n"));
            assertTrue(server.run("tab Alex /reports ").contains("Tab completions for Alex: \n"));
            // Without the permission, /reports clear just opens the menu and the report stays.
            assertTrue(server.run("Alex /reports clear", "view Alex").contains("  1 PAPER Report #1"));
            assertEquals(1, statuses().size());

            assertTrue(server.run("Mod /reports clear").contains("[Mod] All reports have been cleared."));
            assertEquals(List.of(), statuses());
            server.run("Alex /report Bob y");
            // After clearing, report numbering starts again at 1.
            assertEquals(List.of("1"), ServerHarness.query("reports", "SELECT report_id FROM reports"));
        }
    }
}
