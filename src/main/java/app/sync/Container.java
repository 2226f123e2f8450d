package app.sync;

import java.util.Vector;

/**
 * One screen as the logic builds it: a name, its kind (1 list, 2 form) and its items. The command
 * the user gives on it is recorded as its action for the controller to handle.
 */
public final class Container {
    private String name;
    public int kind;
    private Vector items = new Vector();
    /**
     * Empty until a command is given; each command replaces the last one.
     */
    private String action = "";
    /**
     * Set by LogicController before each render, so the command can be handed back to it.
     */
    private LogicController controller;

    public Container(String name, int kind) {
        this.name = name;
        this.kind = kind;
    }

    public String getName() {
        return name;
    }

    public Vector getItems() {
        return items;
    }

    public void onAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setController(LogicController controller) {
        this.controller = controller;
    }

    public LogicController getController() {
        return controller;
    }
}
