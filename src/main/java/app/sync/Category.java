package app.sync;

import java.util.Vector;

/**
 * A workflow: its id, label, event ids, enforce-order index and whether it closes its form.
 */
public final class Category {
    private int id;
    private String label;
    /**
     * Event ids, looked up in the events table when the workflow's list is built; ids with no
     * event are skipped.
     */
    private Vector items = new Vector();
    private int index;
    private boolean active;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getLabel() { return label; }
    public void setLabel(String label) { this.label = label; }
    public Vector getItems() { return items; }
    public void setItems(Vector items) { this.items = items; }
    public void setIndex(int index) { this.index = index; }
    public void setActive(boolean active) { this.active = active; }
}
