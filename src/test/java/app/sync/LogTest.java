/*
 * Drives the View Log, Error log, About and Connection Check screens on a phone that is already
 * logged in, with tests run in name order. The order matters: the first test needs an empty log,
 * and the last one stops the server. The first test saves one Site Check event and syncs it
 * through ScheduleTest.sync, which expects exactly one synced record.
 */
package app.sync;

import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** View Log, Error log, About and Connection Check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LogTest extends LoggedIn {
    @Test
    public void a_viewLogShowsTheLastSyncAndTodaysCounts() throws Exception {
        Phone.select("View Log");
        // No sync has run yet in this class, so the log must be empty before anything is saved.
        Phone.assertScreen("Prev Sent Data", "No Data Available\n");
        Phone.command("Back");
        Phone.select("Inspection");
        Phone.select("Site Check");
        Phone.command("Save");
        Phone.await("Message");
        Phone.command("Back");
        ScheduleTest.sync();
        Phone.select("View Log");
        Phone.await("Prev Sent Data");
        String log = Phone.text();
        assertTrue(log, log.matches("Site Check \\d\\d-\\d\\d-20\\d\\d \\d\\d:\\d\\d Data Sync Successful\\.\n0,1\n"));
        Phone.command("Back");
    }

    @Test
    public void b_errorLogShowsTheStoredErrors() throws Exception {
        StorageUtils.saveError("printer jammed");
        Phone.select("More...");
        Phone.select("Error log");
        Phone.await(" View Error log");
        // Putting a newline first lets an error on the first line match the same newline-bounded
        // pattern as one further down.
        assertTrue(("\n" + Phone.text()).indexOf("\nprinter jammed\n") != -1);
        Phone.command("Back");
    }

    @Test
    public void c_aboutShowsTheSuitesPropertiesAndTheUser() throws Exception {
        Phone.select("More...");
        Phone.select("About");
        // The expected text is a fixed list of properties; changing the suite's JAD means changing
        // this string.
        Phone.assertScreen("About", "Application Name: BarcodeApp\nVendor: Field Data\nVersion: 1.0\nPTN: demo\n"
                + "Data Space Required: 512 KB\nProgram Space Required: 0 KB\n");
        Phone.command("Back");
    }

    @Test
    public void d_connectionCheckShowsTheServersReplyOrTheError() throws Exception {
        Phone.select("More...");
        Phone.select("Connection Check");
        Phone.await("Connection Check");
        // The reply can come after the screen appears, so this polls up to 100 times at 50 ms,
        // about 5 s, for a Status line.
        for (int i = 0; i < 100 && Phone.text().indexOf("Status:") == -1; i++) {
            Thread.sleep(50);
        }
        // The connected status may be the first line or any later line.
        assertTrue(Phone.text(), Phone.text().startsWith("Status:Connected\n")
                || Phone.text().indexOf("\nStatus:Connected\n") != -1);
        Phone.command("Back");
        // Once the server is stopped, the same check must show the error text instead of a status.
        server.stop();
        Phone.select("More...");
        Phone.select("Connection Check");
        Phone.assertScreen("Connection Check", "Error in connection. Please try later.\n");
    }
}
