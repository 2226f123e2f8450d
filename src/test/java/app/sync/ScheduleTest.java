/*
 * Walks a schedule from its details to starting it, saving one of its events, ending it and
 * syncing. Each test then checks which schedules the My Schedule list still shows. Tests run in
 * name order and share the logged-in phone and the server's copied data. The first test closes
 * City deliveries, so the second sees only Morning round.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Schedules: details, start, an event of it, end, and the sync that closes it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScheduleTest extends LoggedIn {
    /**
     * Ends back on the main menu. The workflow argument is not used. The event's save must answer
     * Done.
     */
    static void saveFrom(String schedule, String workflow, String event) throws Exception {
        Phone.select("Schedule");
        Phone.await("My Schedule");
        Phone.select(schedule);
        Phone.await("Details Of Schedule");
        Phone.command("Back");
        Phone.await("My Schedule");
        Phone.command("Start Schedule");
        Phone.select(event);
        Phone.await(event);
        Phone.command("Save");
        Phone.assertScreen("Message", "Done\n");
        Phone.command("Back");
    }

    static void sync() throws Exception {
        Phone.select("Sync to Server");
        // The exact text requires one unsent record, so each caller saves exactly one event before
        // calling this.
        Phone.assertScreen("Sync to Server", "Data Sync Successful\nSuccess: 1 Record synced with server.\n");
        Phone.command("OK");
        Phone.command("Back");
    }

    @Test
    public void a_startedScheduleEndedIsClosedByItsNextSentEvent() throws Exception {
        Phone.select("Schedule");
        Phone.await("My Schedule");
        String list = Phone.text();
        // The list opens with the New Schedules header and ends with the In-Progress header, which
        // has nothing under it yet.
        assertTrue(list, list.startsWith(" New Schedules\n") && list.endsWith(" In-Progress\n"));
        Phone.select("City deliveries");
        Phone.assertScreen("Details Of Schedule", "City deliveries\nDelivery\n01-01-2026 00:00\n01-01-2100 00:00\nDepot to centre\n");
        Phone.command("Back");
        Phone.command("Back");
        saveFrom("City deliveries", "Delivery", "Pickup");
        Phone.select("Schedule");
        Phone.select("City deliveries");
        Phone.command("Back");
        Phone.await("My Schedule");
        // After one saved event, City deliveries has moved under In-Progress.
        assertTrue(Phone.text().endsWith(" In-Progress\n City deliveries\n"));
        Phone.command("EndSchedule");
        Phone.await("My Schedule");
        Phone.command("Back");
        sync();
        // The server's first received event must carry the schedule id 502.
        assertEquals("502", server.events().get(0).getJSONObject("eventData").getString("asId"));
        Phone.select("Schedule");
        // Once its event is synced, the ended schedule is gone and only Morning round is left as
        // new.
        Phone.assertScreen("My Schedule", " New Schedules\n Morning round\n In-Progress\n");
        Phone.command("Back");
    }

    @Test
    public void b_aOneEventWorkflowClosesOnItsFirstSentEvent() throws Exception {
        saveFrom("Morning round", "Inspection", "Site Check");
        sync();
        Phone.select("Schedule");
        // Morning round closes on its first synced event, without EndSchedule, leaving both
        // headers empty.
        Phone.assertScreen("My Schedule", " New Schedules\n In-Progress\n");
    }
}
