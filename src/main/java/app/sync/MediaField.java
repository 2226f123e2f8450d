/*
 * A form item drawn as a bordered text label, twice the default font's height and as wide as a
 * form, that starts a media action when its OK command fires. Vertical traversal marks it selected
 * and paint then fills it in highlight colors, until traverseOut clears the mark. The mediaType
 * given at construction picks the action: type 2 classes the platform and starts a
 * CaptureController with the Container callback, and type 3 runs a VideoCaptureCanvas.
 */
package app.sync;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class MediaField extends CustomItem implements
		ItemCommandListener {

	private boolean selected = false;

	/**
	 * Computed once when the class loads, from an empty Form, so every field shares that width.
	 */
	private static int width = (new Form("")).getWidth();

	/**
	 * Twice the default font height; a 14-pixel font gives 28 pixels, which paint then receives as
	 * h.
	 */
	private int height = Font.getDefaultFont().getHeight() << 1;

	private Command okCommand = new Command("Ok", Command.OK, 1);

	private Container callback;

	private Display display;
	private UiScreenManager host;

	private Payload payload = null;

	private byte mediaType;
	private String text;
	private int index = -1;
	private String platform;

	public MediaField(int index, String text, byte mediaType,
			Container callback, Display display, UiScreenManager host) {
		super("");
		this.index = index;
		this.text = text;
		this.mediaType = mediaType;
		this.callback = callback;
		this.display = display;
		this.host = host;

		// With OK as the default command and this item as its listener, a select press on the item
		// reaches commandAction.
		this.setDefaultCommand(this.okCommand);
		this.setItemCommandListener(this);

		payload = new Payload();
	}

	protected int getMinContentHeight() {
		return height;
	}

	protected int getMinContentWidth() {
		return width;
	}

	protected int getPrefContentHeight(int width) {
		return getMinContentHeight();
	}

	protected int getPrefContentWidth(int height) {
		return getMinContentWidth();
	}

	public Display getDisplay() {
		return this.display;
	}

	public UiScreenManager getHost() {
		return this.host;
	}

	/**
	 * UP and DOWN mark the item selected and return false, telling the form there is no internal
	 * traversal so focus may move on; other directions return true and keep focus without changing
	 * the mark.
	 */
	protected boolean traverse(int dir, int viewportWidth, int viewportHeight,
			int[] visRect_inout) {
		switch (dir) {
		case Canvas.UP:
		case Canvas.DOWN:
			this.selected = true;
			repaint();
			return false;
		default:
			return true;
		}
	}

	protected void traverseOut() {
		selected = false;
		repaint();
	}

	protected void keyPressed(int keyCode) {

		System.out.println("MediaField.keyPressed() keyCode : " + keyCode);
		super.keyPressed(keyCode);
	}


	protected void keyReleased(int keyCode) {
		System.out.println("MediaField.keyReleased() keyCode : " + keyCode);
		super.keyReleased(keyCode);
	}

	protected void paint(Graphics g, int w, int h) {
		System.out.println("MediaField.paint() Entered w: " + w + " h " + h
				+ " " + this.text);
		int callerColor = g.getColor();
		g.setColor(this.display.getColor(Display.COLOR_FOREGROUND));
		// Text sits at h/2 - 5, so with h of 28 it starts at y 9.
		g.drawString(this.text, 2, h / 2 - 5, Graphics.TOP | Graphics.LEFT);
		g.setColor(this.display.getColor(Display.COLOR_BORDER));
		g.drawRect(1, 1, w - 1, h - 1);

		g.setColor(0);
		// When selected, the box is filled with the highlight border color and text and border are
		// redrawn on top, covering the plain drawing above.
		if (this.selected) {
			g.setColor(this.display.getColor(Display.COLOR_HIGHLIGHTED_BORDER));
			g.fillRect(1, 1, w - 1, h - 1);
			g.setColor(this.display.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));
			g.drawString(this.text, 2, h / 2 - 5, Graphics.TOP
					| Graphics.LEFT);
			g.drawRect(1, 1, w - 1, h - 1);
		}

		g.setColor(callerColor);
		System.out.println("MediaField.paint() Exited ");
	}

	public void commandAction(Command c, Item item) {
		System.out.println("MediaField.commandAction() c : " + c.getLabel()
				+ ", media type:" + this.mediaType);
		if (c == this.okCommand) {
			if (item instanceof MediaField) {
				switch (this.mediaType) {
				case 1:
					return;
				case 2: {
					System.out.println("MediaField.commandAction() GOING FOR pic");
					// The platform is classed by substrings of this property; for the first vendor
					// it starts as S60 and becomes S40 when the named class cannot be loaded.
					String mainMsg = System.getProperty("microedition.platform");
					if (mainMsg.indexOf("Nokia") != -1) {
						this.platform = "S60";
						try {
							Class.forName("com.symbian.gcf.NativeInputStream");
						} catch (ClassNotFoundException e) {
							this.platform = "S40";
						}
					} else if (mainMsg.indexOf("SonyEricsson") != -1) {
						this.platform = "SonyEricsson";
					} else {
						this.platform = "motorola";
					}
					CaptureController capture = new CaptureController(this);
					capture.start(true, this.callback);
					break;
				}
				case 3: {
					System.out.println("MediaField.commandAction() GOING FOR Video");
					VideoCaptureCanvas video = new VideoCaptureCanvas(this.display);
					video.run();
					break;
				}
				default:
					System.out.println("MediaField.commandAction() not GOING FOR pic");
					break;
				}
			}
		}
	}

	public Payload getPayload() {
		return this.payload;
	}

	public void setPayload(Payload newPayload) {
		this.payload = newPayload;
	}

	public int getIndex() {
		return this.index;
	}

	public void setSelected(boolean isSelected) {
		this.selected = isSelected;
	}

	public boolean isSelected() {
		return this.selected;
	}
}
