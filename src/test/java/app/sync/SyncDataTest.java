/*
 * Checks that an event written by SyncData.serialize and read by SyncData.deserialize keeps its
 * ids, fields, schedule and position. It also covers events without fields or position, pictures,
 * and tracking events.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/** The stored form of an event, read back as it is sent. */
public class SyncDataTest {
    /**
     * Wraps the event in a SyncData with fixed ids and time, serializes it and reads it into a
     * fresh object. The customer id and time must survive before the payload is returned.
     */
    static SyncData roundTrip(EventData event) {
        SyncData data = new SyncData("send", "eventSend", "100", "7");
        data.setDeviceId("demo");
        data.setTime(1234L);
        data.setPayload(event);
        SyncData read = new SyncData();
        SyncData.deserialize(SyncData.serialize(data), read);
        assertEquals("100", read.getCustId());
        assertEquals(1234L, read.getTime());
        return read;
    }

    @Test
    public void anEventKeepsItsFieldsScheduleAndPosition() {
        CaptureData field = new CaptureData();
        field.setId(101);
        field.setName("Customer");
        field.setLabel("");
        field.setValue("ACME");
        CaptureData empty = new CaptureData();
        empty.setId(102);
        empty.setName("Phone");
        empty.setLabel("");
        ItemListBuilder fields = new ItemListBuilder();
        // The null slot is dropped on reading, so three slots come back as two items.
        fields.setItems(new CaptureData[] {field, null, empty});
        EventData event = new EventData("11", "Pickup");
        event.workFlowId = "1";
        event.scheduleId = "501";
        event.fields = fields;
        event.location.setLat(9000000);
        event.location.setLon(-3000000);

        EventData read = roundTrip(event).getPayload();
        assertEquals("11 Pickup 1 501", read.getEventId() + " " + read.getEventName() + " "
                + read.getWorkflowId() + " " + read.getAsId());
        CaptureData[] items = read.getDynaFields().getItems();
        assertEquals(2, items.length);
        assertEquals("101 Customer ACME", items[0].getId() + " " + items[0].getName() + " " + items[0].getValue());
        // The second field had no value set and reads back as an empty string.
        assertEquals("", items[1].getValue());
        assertEquals(9000000, read.getLocation().getLat());
        // The longitude reads back as the string "-3000000" in the location's hashtable.
        assertEquals("-3000000", read.getLocation().getHashtable().get("lon"));
    }

    @Test
    public void anEventWithoutFieldsOrPositionAndAPictureWithoutLabelReadBack() {
        EventData event = new EventData("11", "Pickup");
        // With no position and no fields set, the read event has zero items and latitude 0.
        event.location = null;
        EventData read = roundTrip(event).getPayload();
        assertEquals("Pickup 0 0", read.getEventName() + " " + read.getDynaFields().getItems().length + " "
                + read.getLocation().getLat());

        CaptureData picture = new CaptureData();
        picture.setName("Photo");
        picture.setLabel("");
        picture.setValue("Picture Taken");
        // The value Picture Taken survives even with picture bytes attached and an empty label.
        picture.setData(new byte[] {1});
        event.fields = new ItemListBuilder();
        event.fields.setItems(new CaptureData[] {picture});
        assertEquals("Picture Taken", roundTrip(event).getPayload().getDynaFields().getItems()[0].getValue());
    }

    @Test
    public void aTrackingEventCarriesOnlyItsPosition() {
        EventData event = new EventData("0", "TR");
        event.location.setSpeed(12);
        EventData read = roundTrip(event).getPayload();
        assertEquals("TR", read.getEventName());
        // An event named TR reads back with no field list at all, but keeps its speed.
        assertNull(read.getDynaFields());
        assertEquals(12, read.getLocation().getSpeed());
    }
}
