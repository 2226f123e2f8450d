/*
 * Fills event forms through the phone, saves them, and checks what the event store and the stub
 * server hold. Tests run in name order, each starting from the screen the previous one left, and
 * the store's contents carry across tests. The last two tests check store locking and afternoon
 * time formatting directly.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Fill an event form, save it, sync it to the server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventTest extends LoggedIn {
    /**
     * Reads every record of the event store and closes the store in the finally block even if
     * reading fails. An empty store gives null, as tests b and d expect.
     */
    static Vector storedEvents() throws Exception {
        RecordStoreHandle store = RecordStoreHandle.getInstance("EventsDataStore");
        try {
            return store.getAllRecords();
        } finally {
            store.close();
        }
    }

    @Test
    public void a_fillAndSaveAnEventStoresItsValues() throws Exception {
        Phone.select("Delivery");
        Phone.select("Pickup");
        Phone.await("Pickup");
        // Field indexes count from 0 in form order: customer, phone, then the choice groups at 2
        // and 3.
        Phone.type(0, "ACME");
        Phone.type(1, "5551234");
        Phone.choose(2, 1);
        Phone.choose(3, 0);
        // Field 6 opens a search screen. Typing ap lists the matching products, and choosing entry
        // 1 stores the value P2,Apricot.
        Phone.press(6);
        Phone.await("");
        Phone.type(0, "ap");
        Phone.command("Search");
        Phone.assertScreen(" ", "Search\nList\n");
        Phone.choose(1, 1);
        Phone.command("Ok");
        Phone.command("Back");
        Phone.await("Pickup");
        Phone.command("Save");
        Phone.assertScreen("Message", "Done\n");

        Vector stored = storedEvents();
        assertEquals(1, stored.size());
        SyncData data = new SyncData();
        SyncData.deserialize(((ByteChunk) stored.elementAt(0)).getData(), data);
        assertEquals("Pickup", data.getPayload().getEventName());
        assertEquals("1", data.getPayload().getWorkflowId());
        CaptureData[] fields = data.getPayload().getDynaFields().getItems();
        // Values are compared by prefix because Date and Time hold the current date and time,
        // which are checked by pattern below.
        String[] expected = {"Customer=ACME", "Phone=5551234", "Payment=Card", "Packing=Bag,Box", "Date=",
            "Time=", "Product=P2,Apricot", "Parcels="};
        for (int i = 0; i < expected.length; i++) {
            assertTrue(fields[i].getName() + "=" + fields[i].getValue(),
                    (fields[i].getName() + "=" + fields[i].getValue()).startsWith(expected[i]));
        }
        // The date is day-month-year with a four-digit year starting with 20, and the time is
        // hour:minute.
        assertTrue(fields[4].getValue().matches("\\d\\d-\\d\\d-20\\d\\d"));
        assertTrue(fields[5].getValue().matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void b_syncSendsTheEventAndEmptiesTheStore() throws Exception {
        Phone.command("Back");
        Phone.select("Sync to Server");
        // The sync reports one record sent; pressing OK then shows the server's response for that
        // event.
        Phone.assertScreen("Sync to Server", "Data Sync Successful\nSuccess: 1 Record synced with server.\n");
        Phone.command("OK");
        Phone.await("Response form");
        assertTrue(Phone.text(), Phone.text().startsWith("Status : Received\nEvent : Pickup\nReference : demo"));

        assertEquals(1, server.events().size());
        JSONObject event = server.events().get(0).getJSONObject("eventData");
        assertEquals("Pickup", event.getString("eventName"));
        JSONArray fields = event.getJSONArray("dynafields");
        assertEquals("Card", fields.getJSONObject(2).getString("value"));
        assertEquals("P2,Apricot", fields.getJSONObject(6).getString("value"));
        // After a successful sync the store is empty, so a second sync finds nothing to send.
        assertNull(storedEvents());

        Phone.command("Back");
        Phone.select("Sync to Server");
        Phone.assertScreen("Sync to Server", "Nothing to Sync with Server\n");
    }

    @Test
    public void c_previewShowsTheValuesAndBackKeepsThem() throws Exception {
        Phone.command("OK");
        Phone.select("Delivery");
        Phone.select("Drop");
        Phone.await("Drop");
        Phone.choose(3, 0);
        Phone.command("Save");
        // For Drop, Save shows a Preview first, and Back returns to the form with the choices as
        // they were.
        Phone.await("Preview");
        assertTrue(Phone.text(), Phone.text().startsWith("Stamp: 7\nGrade: \nCustomer: \nPacking: Bag,Box\nEmail: \nQuantity: 1\n"));
        Phone.command("Back");
        Phone.await("Drop");
        boolean[] selected = new boolean[3];
        ((javax.microedition.lcdui.ChoiceGroup) ((javax.microedition.lcdui.Form) Phone.current()).get(3))
                .getSelectedFlags(selected);
        // Bag and Box are still selected after Back, as the preview listed them.
        assertEquals("[true, true, false]", java.util.Arrays.toString(selected));
        Phone.command("Save");
        Phone.await("Preview");
        Phone.command("Submit");
        Phone.assertScreen("Message", "Done\n");
    }

    @Test
    public void d_anEventTheServerRefusesIsShownAndDropped() throws Exception {
        // Rewrites the stub server's data so that it refuses the event. The sync still counts one
        // record sent, the failure form shows the server's Invalid_Event, and the store ends up
        // empty.
        Phone.changeData("\"id\": \"12\"", "\"id\": \"99\"");
        Phone.command("Back");
        Phone.select("Sync to Server");
        Phone.assertScreen("Sync to Server", "Data Sync Successful\nSuccess: 1 Record synced with server.\n");
        Phone.command("OK");
        Phone.assertScreen(" Failure form", "Invalid_Event\n");
        assertNull(storedEvents());
    }

    @Test
    public void e_aListOfValuesSearchWithNoMatchSaysSo() throws Exception {
        Phone.command("Back");
        Phone.select("Delivery");
        Phone.select("Pickup");
        Phone.await("Pickup");
        Phone.press(6);
        Phone.await("");
        Phone.type(0, "zz");
        Phone.command("Search");
        // With no match, the search screen shows the no-data message above the Search entry.
        Phone.assertScreen("", "No data available for the search\nSearch\n");
    }

    @Test
    public void f_saveAndPrintWithNoDeviceShowsTheErrorAndKeepsTheEvent() throws Exception {
        Phone.command("Back");
        Phone.await("Pickup");
        // No printer is connected in this class, so Save&Print fails with a port error, yet the
        // store still holds one event.
        Phone.command("Save&Print");
        Phone.assertScreen("Error", "Port is Unavailable\n");
        assertEquals(1, storedEvents().size());
    }

    @Test(timeout = 20000)
    public void g_aStoreHeldOpenLeavesTheOtherStoresFree() throws Exception {
        // Holds the event store open while a second thread loads it. Loading the Log store from
        // this thread must finish in the meantime, or the 20-second timeout fails the test;
        // closing the held store lets the waiting thread finish.
        RecordStoreHandle held = RecordStoreHandle.getInstance("EventsDataStore");
        Thread waiting = new Thread() {
            public void run() {
                StorageUtils.loadStrings("EventsDataStore");
            }
        };
        waiting.start();
        Thread.sleep(500);
        StorageUtils.loadStrings("Log");
        held.close();
        waiting.join();
    }

    @Test
    public void h_aTimeInTheAfternoonKeepsItsHour() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        int hour = Calendar.getInstance(TimeZone.getTimeZone("GMT")).get(Calendar.HOUR_OF_DAY);
        // Sets a default zone whose offset makes the local hour 14: at GMT hour 9 the offset is +5
        // hours, and at GMT hour 20 it is -6 hours.
        TimeZone.setDefault(new SimpleTimeZone((14 - hour) * 3600000, "PM"));
        try {
            // A date-time in style 3 must survive a parse and a format with its afternoon hour
            // unchanged.
            assertEquals("13-12-2026 14:30", DateUtils.formatDate(DateUtils.parseDate("13-12-2026 14:30", 3), 3));
            String time = new DateTimeField("Time", null, null, null).getTimeText();
            // Hour 15 is also accepted in case the clock passes the hour between setting the zone
            // and reading the time.
            assertTrue(time, time.matches("1[45]:\\d\\d"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
