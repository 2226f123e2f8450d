package app.sync;

/**
 * One filled event: which event of which workflow, its field values and where it was made.
 */
public final class EventData {
    String eventId;
    String eventName;
    /**
     * LogicController sets it to the device label followed by the save time in milliseconds.
     */
    String uniqId = "";
    String workFlowId = "";
    String workFlowName = "";
    /**
     * Stays null for an event saved with no schedule chosen.
     */
    String scheduleId = null;
    ItemListBuilder fields = null;
    /**
     * Replaced by the device position when one is known; otherwise all numbers are zero and the
     * strings empty.
     */
    LocationRecord location = new LocationRecord();
    private boolean checked = false;

    public EventData(String eventId, String eventName) {
        this.eventId = eventId;
        this.eventName = eventName;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventName() {
        return eventName;
    }

    public String getWorkflowId() {
        return workFlowId;
    }

    public String getWorkflowName() {
        return workFlowName;
    }

    public String getAsId() {
        return scheduleId;
    }

    public String getUniqueId() {
        return uniqId;
    }

    public ItemListBuilder getDynaFields() {
        return fields;
    }

    public LocationRecord getLocation() {
        return location;
    }

    /**
     * Marks the event as the one that closes its schedule.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean hasEc() {
        return checked;
    }
}
