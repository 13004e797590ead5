/*
 * Checks the PlaceholderAPI expansion end to end: three reports from two players are stored, then
 * the console papi command fills one text for each player. Alex sent two, Sam one and Nobody none.
 * The unknown name stays literally in the output.
 */
package obrador;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PlaceholderTest {
    @Test
    void placeholdersCountAllReportsAndThePlayersOwnAndLeaveUnknownNames() throws Exception {
        try (ServerHarness server = new ServerHarness()) {
            server.run("join Alex", "join Sam", "Alex /report Steve one", "Alex /report Bob two", "Sam /report Bob three");
            String text = "total %leavesreports_reports%, mine %leavesreports_player_reports%, %leavesreports_nope%";
            assertTrue(server.run("papi Alex " + text).contains("total 3, mine 2, %leavesreports_nope%\n"));
            assertTrue(server.run("papi Sam " + text).contains("total 3, mine 1, %leavesreports_nope%\n"));
            assertTrue(server.run("papi Nobody " + text).contains("total 3, mine 0, %leavesreports_nope%\n"));
        }
    }
}
