/*
 * Holds the description of one form item: a label, a numeric type and style, and optionally choice
 * options, child items, an image, a command object, a media field and a hint. Each constructor
 * fixes the label, type, style and index. After that, only the value, tag, hint and media field
 * can change, through their setters.
 */
package app.sync;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FormItem {

    private String label;
    private int style = 1;
    private int type;
    private String value;
    private Vector options = null;
    /**
     * Stays -1 unless a public constructor that takes an index is given another value.
     */
    private int index = -1;
    private MediaField mediaField = null;
    private String text = null;
    private Vector children;
    /**
     * Hint and tag start as empty strings, so their getters return non-null until a caller sets
     * null.
     */
    private String hint = "";
    private Image image = null;
    private JsonObject command;
    private String tag = "";

    public FormItem(String label, int type) {
        this(-1, label, type);
    }
    
    /**
     * Image items get type 7, style -1 and index -1; only the image and the label are kept from
     * the arguments.
     */
    public FormItem(Image image, int leftMargin, int topMargin, int rightMargin, String label, int style) {
    	this.image = image;
    	this.type = 7; // image item
    	index = -1;
    	this.style = -1;
        this.label = label;
	}

	public FormItem(int index, String label, int type) {
        this.index = index;
        this.label = label;
        this.type = type;
    }

    private FormItem(int index, String label, int type, int style) {
        this.index = -1;
        this.label = label;
        this.type = type;
        this.style = style;
	}

	public FormItem(String label, int type, int style) {
        this(-1, label, 1, style);
    }

    /**
     * The options and children vectors are kept by reference, so later changes by the caller show
     * in getOptions and getChildren.
     */
    public FormItem(int index, String label, int type, Vector options, Vector children) {
        this(index, label, type);
        this.options = options;
        this.children = children;
    }

    public FormItem(int index, String label, int type, JsonObject command) {
        this.index = index;
        this.label = label;
        this.type = 17; // command item
        this.command = command;
    }

    public Image getImage() {
        return image;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public int getStyle() {
        return style;
    }

    public Vector getOptions() {
        return options;
    }

    public int getIndex() {
        return index;
    }

    public MediaField getMediaField() {
        return mediaField;
    }

    public void setMediaField(MediaField mediaField) {
        this.mediaField = mediaField;
    }

    public Vector getChildren() {
        return children;
    }

    public JsonObject getCommand() {
        return command;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
