/*
 * Holds a workflow definition as four text fields, each starting as an empty string. Only the
 * local id's setter turns null into an empty string, so getLocalId never returns null, while the
 * other getters can after a null is set.
 */
package app.sync;

/**
 * A stored workflow definition; the local id is never null.
 */
public final class Report {
    private String id = "";
    private String localId = "";
    private String name = "";
    private String definition = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getLocalId() { return localId; }
    public void setLocalId(String localId) { this.localId = localId == null ? "" : localId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getDefinition() { return definition; }
    public void setDefinition(String definition) { this.definition = definition; }
}
