/*
 * Plain mutable holder for one menu entry: its position, name, value, child entries, picture
 * fields and flags, read and written only through accessors with no checks.
 */
package app.sync;

import java.util.Vector;

public final class MenuItem {
    /**
     * Starts at -1 until setPosition is called.
     */
    private int position = -1;
    private String name = "";
    /**
     * Unlike name, which starts empty, value starts null, so callers that read it before setValue
     * must handle null.
     */
    private String value = null;
    /**
     * Starts as an empty Vector; setChildren replaces the reference rather than copying entries,
     * so later changes to the passed Vector show here.
     */
    private Vector children = new Vector();
    /**
     * Both picture fields default to the string "0", not to an empty string.
     */
    private String pic = "0";
    private String picExt = "0";
    /**
     * All flags start false.
     */
    private boolean enabled;
    private boolean visible;
    private boolean editable;
    private boolean selected;
    private boolean checked;

    public final int getPosition() {
        return this.position;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getName() {
        return this.name;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final void setChildren(Vector children) {
        this.children = children;
    }

    public final Vector getChildren() {
        return this.children;
    }

    public final void setPicExt(String picExt) {
        this.picExt = picExt;
    }

    public final void setPic(String pic) {
        this.pic = pic;
    }

    public final String getPic() {
        return this.pic;
    }

    public final String getPicExt() {
        return this.picExt;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean isVisible() {
        return this.visible;
    }

    public final void setEditable(boolean editable) {
        this.editable = editable;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return this.checked;
    }
}
