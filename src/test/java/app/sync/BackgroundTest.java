/*
 * Runs the background SyncService against the logged-in phone and stub server. It checks that a
 * tracking event is stored only when the current minute lies in the tracking window, and that the
 * service picks up and announces a new server assignment. It also checks how cached schedules are
 * merged with a server reply. Tests run in name order and share the settings and stored data each
 * one leaves behind.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import midlet.BarcodeApp;

/** The background service: tracking inside its time window, and the assignment refresh. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BackgroundTest extends LoggedIn {
    static {
        // The faked GPS fix: test a expects 25.2 and 55.3 to be sent as 151200000 and 331800000,
        // which is the degrees times 6,000,000, and the 5 as the accuracy.
        System.setProperty("gps.position", "25.2,55.3,10,5,1");
    }

    /**
     * These class-wide settings keep assignment checks off until test b turns them on.
     */
    @BeforeClass
    public static void setUp() {
        Settings.getSettings().put("SENDING_FREQUENCY", "60");
        Settings.getSettings().put("ASSIGNMENT_ENABLED", "0");
        Settings.getSettings().put("TRACKING_FREQUENCY", "0");
    }

    /** One pass of a new service with this tracking window; the number of events it stores. */
    static int trackingEvents(int start, int end) throws Exception {
        Settings.getSettings().put("TRACKING_START_TIME", String.valueOf(start));
        Settings.getSettings().put("TRACKING_END_TIME", String.valueOf(end));
        SyncService service = new SyncService((BarcodeApp) MIDletBridge.getCurrentMIDlet());
        Thread.sleep(3000);
        service.stopService();
        Vector stored = EventTest.storedEvents();
        return stored == null ? 0 : stored.size();
    }

    @Test
    public void a_trackingStoresItsPositionOnlyInsideTheWindow() throws Exception {
        // now is the local time in minutes since midnight, from 0 to 1439.
        int now = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        // A window that starts after now must store nothing. After minute 1437, now+2 would pass
        // midnight, so the window from 0 to now-2, which ends before now, is used instead.
        assertEquals("same-day window after now", 0, now <= 1437 ? trackingEvents(now + 1, now + 2) : trackingEvents(0, now - 2));
        // A start later than the end makes the window wrap past midnight. At 10:00 (now 600) it
        // runs from 599 through midnight to 598, so it covers now and one event is stored; near
        // midnight, 1439 to now+1 does the same.
        assertEquals("overnight window round now", 1, now >= 2 ? trackingEvents(now - 1, now - 2) : trackingEvents(1439, now + 1));

        // This sync sends the stored tracking event, whose event data is empty and whose location
        // carries the faked fix.
        Phone.select("Sync to Server");
        Phone.assertScreen("Sync to Server", "Data Sync Successful\nSuccess: 1 Record synced with server.\n");
        JSONObject tracked = server.events().get(0);
        assertEquals("{}", tracked.getJSONObject("eventData").toString());
        assertEquals("151200000 331800000 5", tracked.getJSONObject("locData").getString("lat") + " "
                + tracked.getJSONObject("locData").getString("lon") + " "
                + tracked.getJSONObject("locData").getString("accuracy"));
    }

    @Test
    public void b_aNewAssignmentOnTheServerIsMergedAndAnnounced() throws Exception {
        // Adds assignment 503 to the stub server's data, so the service's check finds a new one.
        Phone.changeData("\"assignments\": [", "\"assignments\": [{\"uId\": \"7\", \"asId\": \"503\","
                + " \"assgnName\": \"Evening round\", \"id\": \"2\", \"name\": \"Inspection\", \"scheduleStartTime\": \"0\","
                + " \"scheduleEndTime\": \"4102444800000\", \"status\": \"1\", \"text\": \"\"},");
        Settings.getSettings().put("AUTO_TRACKING_ENABLED", "0");
        Settings.getSettings().put("ASSIGNMENT_ENABLED", "1");
        // the interval check is strict, so -1 makes the first pass due at once
        Settings.getSettings().put("ASSIGNMENT_CHECK_INTERVAL", "-1");
        SyncService service = new SyncService((BarcodeApp) MIDletBridge.getCurrentMIDlet());
        // Polls for up to ten seconds (200 rounds of 50 ms) until the service puts an alert on
        // screen.
        for (int i = 0; i < 200 && !(Phone.current() instanceof Alert); i++) {
            Thread.sleep(50);
        }
        service.stopService();
        assertEquals("New Schedules recieved..", ((Alert) Phone.current()).getString());
        assertEquals("Evening round", ((RecordSettings) Settings.getAssignments().get("503")).getAssgnName());
        assertEquals(3, Settings.getAssignments().size());
    }

    @Test
    public void c_aChangedAssignmentReplacesTheCachedOneAndANewOneIsAppended() {
        String shared = "\"assgnName\": \"Changed round\", \"name\": \"Inspection\", \"scheduleStartTime\": \"0\","
                + " \"scheduleEndTime\": \"4102444800000\", \"text\": \"\"";
        // Calls the merge directly with a server reply in which 501 comes back changed and 504 is
        // new.
        JsonArray merged = Settings.mergeSchedules(new JsonObject("{\"workflows\": [{\"asId\": \"501\", \"id\": \"2\","
                + " \"status\": \"2\", " + shared + "}, {\"asId\": \"504\", \"id\": \"3\", \"status\": \"1\", " + shared
                + "}]}")).getArray("workflows");
        String[] names = new String[merged.length()];
        for (int i = 0; i < merged.length(); i++) {
            names[i] = merged.getObject(i).getString("id") + ":" + merged.getObject(i).getString("assgnName");
        }
        // Each entry is id:name, and sorting makes the check independent of the merged order.
        java.util.Arrays.sort(names);
        assertEquals("[1:City deliveries, 2:Changed round, 2:Changed round, 3:Changed round]",
                java.util.Arrays.toString(names));
    }
}
