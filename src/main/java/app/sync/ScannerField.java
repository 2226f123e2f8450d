/*
 * Form item that collects scanned values as one comma-separated string and also takes multi-tap
 * keypad input into the same string. The constructor starts the scanner held in ScannerHolder and
 * makes this item its target. traverse sets this item as the target again on vertical moves, and
 * traverseOut clears it. appendData and keyPressed both change data, then repaint and move focus
 * here; paint shows the label, a frame, and either a cursor or the number of entries. While
 * ScannerHolder has no scanner, paint makes Reconnect the default command, and commandAction
 * rebuilds the connection from the "rov_scanner" setting.
 */
package app.sync;

import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CustomItem;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

public final class ScannerField extends CustomItem implements ItemCommandListener
{
    /**
     * Comma-joined entries, or null when empty; keypad input edits the end of this string, so
     * typed characters join the last entry.
     */
    private String data;
    /**
     * Left x offset for both the cursor and the entry count.
     */
    private static final int digitWidth = Font.getDefaultFont().charWidth('8');
    private boolean selected = false;
    private Font font = Font.getDefaultFont();
    private String label;
    /**
     * Static, so every instance shares it; sizeChanged on any instance changes the minimum width
     * of all of them.
     */
    private static int formWidth;
    /**
     * Starts at three lines of the default font and is replaced by the height given to
     * sizeChanged.
     */
    private int contentHeight = Font.getDefaultFont().getHeight() * 3;
    /**
     * One static command shared by all instances; paint sets it as default only while no scanner
     * is held.
     */
    private static final Command reconnectCommand = new Command("Reconnect",
        Command.ITEM, 1);
    private  Display display;
    private static Form probeForm;
    /**
     * Time of the previous key press in milliseconds, used for the 2-second multi-tap window.
     */
    private long lastKeyTime = 0;
    /**
     * Characters cycled for each digit key, indexed by digit; the first character is the digit
     * itself, e.g. key 2 pressed three times yields '2', then 'a', then 'b'.
     */
    private String[] keyLetters = new String[]
        {
        "0",
        "1.,",
        "2abcABC",
        "3defDEF",
        "4ghiGHI",
        "5jklJKL",
        "6mnoMNO",
        "7pqrsPQRS",
        "8tuvTUV",
        "9wxyzWXYZ"};
    /**
     * -1 means no multi-tap cycle is in progress, so the next digit always appends a new
     * character.
     */
    private int lastKey = -1;
    private int pressCount = 0;
    private String initialData = null;

    static
    {
        probeForm = null;
        // the width of an empty form is used as the item width
        formWidth = (probeForm = new Form("")).getWidth();
    }


    /**
     * Starts the held scanner and points it at this item before any traversal; initialData, when
     * given, becomes the starting data so paint shows its entry count at once.
     */
    public ScannerField(ScannerHolder scanner, int index, String label, Display display,
        UiScreenManager owner, String initialData)
    {
        super("");
        this.label = label;
        this.display = display;
        this.initialData = initialData;
        System.out.println("BTScannerField Creeated");

        if (ScannerHolder.scanner != null)
        {
            ScannerHolder.scanner.start();
            ScannerHolder.scanner.setField(this);
        }

        // Needed so that selecting reconnectCommand reaches commandAction.
        setItemCommandListener(this);

        if (this.initialData != null)
        {
            data = this.initialData;
        }
    }


    protected final int getMinContentHeight()
    {
        return contentHeight;
    }


    protected final int getMinContentWidth()
    {
        return formWidth;
    }


    protected final int getPrefContentHeight(int width)
    {
        return getMinContentHeight();
    }


    protected final int getPrefContentWidth(int width)
    {
        return getMinContentWidth();
    }


    /**
     * The label sits above the box; y = 1 + font height, e.g. 17 for a 16-pixel font, and the
     * outer rectangle runs from y - lineHigh down to h - 5.
     */
    protected final void paint(Graphics gr, int w, int h)
    {
        gr.drawString(label, 1, 3, Graphics.TOP | Graphics.LEFT);

        int y = 1 + font.getHeight();
// draw a frame around the box
        int prevColor = gr.getColor();
        gr.setColor(0);
        gr.drawLine(0, y, w - 1, y);
        gr.drawLine(0, y, 0, h - 5);
        gr.drawLine(1, y + 1, 1, h - 5);
        gr.setColor(14671854);

        int lineHigh = Font.getDefaultFont().getHeight();
        // Empty data shows a full outline with a "|" cursor when selected, and only the bottom and
        // right edges otherwise.
        if (data == null)
        {
            if (selected)
            {
                // Reconnect availability is re-evaluated on every repaint, so it follows the
                // holder state without a separate listener.
                if (ScannerHolder.scanner == null)
                {
                    setDefaultCommand(reconnectCommand);
                }
                if (ScannerHolder.scanner != null)
                {
                    removeCommand(reconnectCommand);
                }
                gr.setColor(838860);
                System.out.println(
                    "BTScannerField.paint() fontHight:" + lineHigh);

                gr.drawLine(0, y - lineHigh, w - 1, y - lineHigh);
                gr.drawLine(0, y - lineHigh, 0, h - 5);
                gr.drawLine(0, h - 5, w - 1, h - 5);
                gr.drawLine(w - 1, y - lineHigh, w - 1, h - 5);

                gr.setColor(0);
// draw cursor  
                gr.drawString("|", digitWidth, y + lineHigh + 3, Graphics.BOTTOM | Graphics.LEFT);

            }
            else
            {

                gr.drawLine(0, h - 5, w - 1, h - 5);
                gr.drawLine(w - 1, y - lineHigh, w - 1, h - 5);
                gr.setColor(0);
            }
        }
        else
        {
            if (ScannerHolder.scanner == null)
            {
                setDefaultCommand(reconnectCommand);
            }
            if (ScannerHolder.scanner != null)
            {
                removeCommand(reconnectCommand);
            }
            gr.setColor(838860);

            gr.drawLine(0, y - lineHigh, w - 1, y - lineHigh);
            gr.drawLine(0, y - lineHigh, 0, h - 5);
            gr.drawLine(0, h - 5, w - 1, h - 5);
            gr.drawLine(w - 1, y - lineHigh, w - 1, h - 5);
            gr.setColor(0);
// draw the number of scanned entries
            gr.drawString(Integer.toString(UIUtils.countCommas(data) + 1),
                digitWidth, y + lineHigh + 3, Graphics.BOTTOM | Graphics.LEFT);
        }
        // Restores the caller's colour so later drawing is unaffected.
        gr.setColor(prevColor);

    }


    /**
     * Up or down marks the item selected and sends scans here; returning false lets the form carry
     * out the vertical move, while other directions return true and keep focus inside the item.
     */
    protected final boolean traverse(int dir, int w, int h, int[] vp)
    {
        switch (dir)
        {
            case Canvas.UP:
            case Canvas.DOWN:
                if (ScannerHolder.scanner != null)
                {
                    ScannerHolder.scanner.setField(this);
                }

                selected = true;
                repaint();
                return false;

            default:
                return true;
        }
    }


    /**
     * Detaching the field stops later scans from landing in an item that no longer has focus.
     */
    protected final void traverseOut()
    {
        selected = false;

        if (ScannerHolder.scanner != null)
        {
            ScannerHolder.scanner.clearField();
        }
    }


    /**
     * Writes the new width into the shared static, so other instances report it as their minimum
     * width.
     */
    protected final void sizeChanged(int w, int h)
    {
        contentHeight = h;
        formWidth = w;
        repaint();
    }


    /**
     * Null and the three status replies "BNR", "NRO" and "NR" only play a warning and return
     * without repainting. A valid value becomes the data when empty, or is appended after a comma
     * while data has at most 1500 characters. Past that limit, it plays an error sound and drops
     * the value.
     */
    public final void appendData(String s)
    {
        if (data == null)
        {

            if (s == null || s.equals("BNR") || s.equals("NRO") ||
                s.equals("NR"))
            {
                AlertType.WARNING.playSound(display);
                return;
            }
            else
            {
                AlertType.INFO.playSound(display);
                data = s;
            }
        }
        else
        {
            if (s == null || s.equals("BNR") || s.equals("NRO") ||
                s.equals("NR"))
            {
                AlertType.WARNING.playSound(display);
                return;
            }
            else if (data.length() <= 1500)
            {
                AlertType.INFO.playSound(display);
                data += ("," + s);
            }
            else
            {
                AlertType.ERROR.playSound(display);
            }
        }
        repaint();
        // Moves display focus to this item so the updated count is visible.
        display.setCurrentItem(this);
    }


    public final String getData()
    {
        return data;
    }


    /**
     * Star deletes the last character, and digit keys add or cycle characters. Any exception is
     * printed and swallowed, which also skips the lastKeyTime update.
     */
    protected final void keyPressed(int keyCode)
    {
        System.out.println("BTScannerField.keyPressed() Keycode: " + keyCode +
            ", Current Data is:" + data);

        try
        {
            long now = new Date().getTime();
            // Multi-tap cycling restarts after 2 s, or on key 0, '#' or '*'.
            if (now - lastKeyTime > 2000 || keyCode == Canvas.KEY_NUM0 ||
                keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR)
            {
                System.out.println(
                    "BTScannerField.keyPressed(): resetting key index");
                lastKey = -1;
                pressCount = 0;
            }

            // Deleting the only character sets data back to null, so paint returns to the empty
            // cursor state.
            if (keyCode == Canvas.KEY_STAR) // back
            {
                if (data == null)
                {
                    return;
                }
                if (data.length() == 1)
                {
                    data = null;
                }
                else
                {
                    data = data.substring(0, data.length() - 1);
                }
                repaint();
                display.setCurrentItem(this);
            }
            else if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
            {
                // KEY_NUM0 to KEY_NUM9 are consecutive key codes, so the difference is the digit,
                // e.g. KEY_NUM7 gives 7.
                int index = keyCode - Canvas.KEY_NUM0;

                System.out.println("BTScannerField.keyPressed() index = " +
                    index + ", lastIndex = " + lastKey + ", charSelected = " +
                    pressCount);

                // A repeat of the same key replaces the last character with the next one, wrapping
                // by the key's length; e.g. key 2 has 7 characters, so pressCount 7 gives index 0,
                // which is '2' again.
                if (index == lastKey)
                {
                    pressCount++;
                    if (data == null)
                    {
                        data = String.valueOf(
                            keyLetters[index].charAt(pressCount %
                            keyLetters[index].length()));
                    }
                    else if (data.length() <= 1500)
                    {
                        // Drops the character that the previous press of this key appended before
                        // adding its successor.
                        data = data.substring(0, data.length() - 1);
                        data += keyLetters[index].charAt(pressCount %
                            keyLetters[index].length());
                    }
                    else
                    {
                        AlertType.ERROR.playSound(display);
                    }
                }
                else
                {
                    // A different key restarts the cycle and appends its digit; this path allows
                    // at most 100 characters before it plays an error sound instead.
                    pressCount = 0;
                    lastKey = index;
                    if (data == null)
                    {
                        data = String.valueOf(
                            keyLetters[index].charAt(pressCount));
                    }
                    else if (data.length() <= 100)
                    {
                        data += keyLetters[index].charAt(pressCount);
                    }
                    else
                    {
                        AlertType.ERROR.playSound(display);
                    }
                }
                repaint();
                display.setCurrentItem(this);
            }
            // Updated for every key, including non-digit ones, so any key press restarts the
            // 2-second window.
            lastKeyTime = now;
        }
        catch (Exception exception)
        {
            System.out.println("BTScannerField.keyPressed() exception:" +
                exception);
        }
    }


    protected final void keyReleased(int keyCode)
    {
        System.out.println("BTScannerField.keyReleased() Key Code:" + keyCode);
    }


    /**
     * Clears the holder first, so if building the connection throws, the holder stays null and
     * paint keeps offering Reconnect. On success, the new scanner targets this item and a
     * confirmation alert stays up until dismissed; any exception shows the instruction alert
     * instead.
     */
    public final void commandAction(Command c, Item item)
    {
        if (c == reconnectCommand)
        {
            try
            {
                ScannerHolder.scanner = null;
                ScannerHolder.setScanner(new PrinterConnection(Settings.
                    formCache.get("rov_scanner").toString()));
                ScannerHolder.scanner.start();
                ScannerHolder.scanner.setField(this);
                Alert alert = new Alert("Alert!", "scanner connected", null,
                    AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
            }
            catch (Exception e)
            {
                Alert alert = new Alert("Alert!",
                    "Please connect the scanner from MORE", null,
                    AlertType.WARNING);
                alert.setTimeout(Alert.FOREVER);
                display.setCurrent(alert);
            }
        }

    }


    /**
     * Only sets the flag; it takes effect at the next paint.
     */
    public final void setSelected(boolean state) {
        selected = state;
    }
}
