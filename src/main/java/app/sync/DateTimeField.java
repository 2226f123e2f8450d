/*
 * A form item that shows a label above an hour and minute and lets the user change them through a
 * time picker. The constructor seeds the hour and minute from the current time. The item's default
 * "Set Time" command reaches commandAction, which hands the current strings, the label and this
 * item to a TimePicker, and setHourMinute stores new values. hourStr, minuteStr and timeText are
 * the shared state: paint draws the first two and getTimeText returns the third as "hr:min".
 */
package app.sync;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class DateTimeField extends CustomItem implements
		ItemCommandListener {

	private String label;

	private boolean focused = false;

	private String timeText = "";

	/**
	 * Static, so it is computed once, when the class loads, from the width of an empty Form, and
	 * every instance reports that same width.
	 */
	private static int contentWidth = (new Form("")).getWidth();

	/**
	 * Three lines of the default font, which gives room for the label line and the time line that
	 * paint draws around the vertical centre.
	 */
	private int contentHeight = 3 * Font.getDefaultFont().getHeight();

	private Command setTimeCommand = new Command("Set Time", Command.OK, 1);

	private Display display;

	private UiScreenManager parent = null;

	private String hourStr = "";

	private String minuteStr = "";

	private java.util.Date date;

	private String formattedTime = null;

	private Calendar calendar = null;

	public DateTimeField(String field, Display display, UiScreenManager parent,
			Form mainForm) {

		super("");

		this.label = field;
		this.display = display;
		this.parent = parent;

		// Making setTimeCommand the default command and this object its listener sends a select
		// press on the item straight to commandAction.
		this.setDefaultCommand(setTimeCommand);
		this.setItemCommandListener(this);
		calendar = Calendar.getInstance();
		date = new java.util.Date();
		// formatDate(date, 3) ends with the 24-hour "HH:mm", for example "... 17:45" gives "17"
		// and "45".
		formattedTime = DateUtils.formatDate(date, 3);
		hourStr = formattedTime.substring(formattedTime.length() - 5, formattedTime.length() - 3);

		minuteStr = formattedTime.substring(formattedTime.length() - 2);

		System.out.println("hourStr:" + hourStr);
		System.out.println("minStr:" + minuteStr);
		// This calendar is not read anywhere in the class.
		calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourStr));
		calendar.set(Calendar.MINUTE, Integer.parseInt(minuteStr));
		// timeText uses the same "hr:min" form as setHourMinute, for example "17:45".
		timeText = hourStr + ":" + minuteStr;

	}

	protected final int getMinContentHeight() {

		return contentHeight;
	}

	protected final int getMinContentWidth() {

		return contentWidth;
	}

	protected final int getPrefContentHeight(int w) {

		return getMinContentHeight();
	}

	protected final int getPrefContentWidth(int h) {

		return getMinContentWidth();
	}

	public final Display getDisplay() {

		return display;
	}

	public final UiScreenManager getParent() {

		return parent;
	}

	protected final boolean traverse(int dir, int viewportWidth,
			int viewportHeight, int[] visRect_inout) {

		// UP or DOWN marks the item focused and returns false, so the implementation does no
		// internal traversal and the next UP or DOWN moves focus on. Other directions return true
		// and keep focus here.
		switch (dir) {
		case Canvas.UP:
		case Canvas.DOWN:
			focused = true;
			repaint();
			return false;
		}
		return true;
	}

	protected final void traverseOut() {

		// Clearing the flag and repainting removes the focus border drawn in paint.
		focused = false;
		repaint();
	}

	protected final void paint(Graphics g, int w, int h) {

		System.out.println("DateTimeField.paint() Entered " + "w: " + w
				+ " h " + h + " " + label);
		g.setColor(0x00000000);

		// The label is drawn 20 pixels above the vertical centre and the time at the centre. With
		// a height of 45 pixels, h / 2 is 22, so the label starts at y 2 and the time at y 22.
		g.drawString(label, 2, h / 2 - 20, Graphics.TOP | Graphics.LEFT);

		g.drawString(hourStr, 2, h / 2, Graphics.TOP | Graphics.LEFT);
		// The fixed x offsets 2, 25 and 35 place the hour, colon and minute on one row.
		g.drawString(":", 25, h / 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(minuteStr, 35, h / 2, Graphics.TOP | Graphics.LEFT);

		if (focused) {
			g.setColor(display.getColor(Display.COLOR_HIGHLIGHTED_BORDER));
			g.setColor(display
					.getColor(Display.COLOR_HIGHLIGHTED_FOREGROUND));

			// The border is drawn in the highlighted foreground colour, the last colour set, one
			// pixel inside the item's bounds.
			g.drawRect(1, 1, w - 1, h - 1);
		}

		System.out.println("DateTimeField.paint() Exited ");
	}

	public final void commandAction(Command c, Item item) {

		System.out.println("DateTimeField.commandAction() " + "c : "
				+ c.getLabel() + ", media type:" + 0);

		// The check is against this field's own command object, so only Set Time on a
		// DateTimeField opens the picker.
		if (c == setTimeCommand && item instanceof DateTimeField) {
			TimePicker dateTimePicker = new TimePicker(hourStr, minuteStr,
					label, this);
		}
	}

	protected final void keyPressed(int keyCode) {

		System.out.println("keyPressed" + keyCode);
		super.keyPressed(keyCode);
	}

	public final String getTimeText() {

		return timeText;
	}

	public final void setHourMinute(String hr, String min) {

		// Only the stored strings change here. paint shows the new values the next time it runs.
		this.hourStr = hr;
		this.minuteStr = min;
		this.timeText = hr + ":" + min;

	}

}
