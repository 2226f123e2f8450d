/*
 * Shows a labelled value box on a form and holds the scanned text that fills it. The item sizes
 * itself to the form width and to three default-font lines, and paint draws the label, a frame and
 * the current data. The OK command opens a LovSearchForm built with this item and the shared
 * store. setBarcode takes a new code, plays a sound that reports whether the code was kept, and
 * moves display focus back to this item. getData, getIndex and getExtra expose the stored values
 * to the rest of the screen.
 */
package app.sync;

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

public final class BarcodeField extends CustomItem implements ItemCommandListener {
    private boolean       focused   = false;
    /**
     * Width is read once from an empty Form and shared by every instance, so all fields take the
     * full form width measured when the class loads.
     */
    private static int    formWidth = new Form("").getWidth();
    /**
     * Three default-font lines: one for the label and two for the framed value area.
     */
    private int           height    = 3 * Font.getDefaultFont().getHeight();
    private Font          font      = Font.getDefaultFont();
    /**
     * Width of the digit 8 in the default font, used as the left indent of the value text.
     */
    private static final int digitWidth = Font.getDefaultFont().charWidth('8');
    private Command  okCommand = new Command("Ok", Command.OK, 1);
    private String        label;
    private Display       display;
    private UiScreenManager   owner;
    private String        data      = "";
    private int index = -1;
    private String        extra     = "";
    private String        initial   = null;
    private JsonObject store;
 
    public BarcodeField(int index,String label, Container displayableScreen, Display display, UiScreenManager owner, String initialValue, JsonObject store) {
        // The item label is left empty because paint draws the label text itself.
        super("");

        this.index = index;
        this.label = label;
        this.display = display;
        this.owner = owner;
        this.initial = initialValue;
        this.store = store;

        setDefaultCommand(okCommand);
        setItemCommandListener(this);

        // A null initial value leaves data as the empty string, so paint shows an empty box.
        if (initial != null)
            data = initial;
        new NameValuePair();
    }




    protected int getMinContentHeight() {
        return height;
    }

    protected int getMinContentWidth() {
        return formWidth;
    }

    protected int getPrefContentHeight(int width) {
        return getMinContentHeight();
    }

    protected int getPrefContentWidth(int height) {
        return getMinContentWidth();
    }

    public Display getDisplay() {
        return  display;
    }

    public UiScreenManager getOwner() {
        return owner;
    }


    /**
     * Up and down mark the item focused and return false, meaning the item has no internal
     * movement and the form may pass focus on. Left and every other direction return true, which
     * keeps focus inside the item.
     */
    protected boolean traverse(int dir, int viewportWidth, int viewportHeight, int[] visibleBounds) {
        switch(dir) {
        case Canvas.UP:
        case Canvas.DOWN:
            focused = true;
            repaint();
            return false;
        case Canvas.LEFT:
        default:
            return true;
        }
    }

    protected void traverseOut() {
        focused = false;
        repaint();
    }

    protected void paint(Graphics g, int w, int h) {
        g.drawString(label,1,3,Graphics.TOP|Graphics.LEFT);

        int y = font.getHeight()+1;
        // The height passed in is replaced by the fixed item height, so the frame is laid out from
        // the item's own size.
        h = this.height;
        System.out.println("h: paint: "+h);
        int oldColor = g.getColor();
        g.setColor(0, 0, 0);
        // The black top rule under the label and the two-pixel left edge frame the value area on
        // every paint.
        g.drawLine(0, y, w - 1, y);
        g.drawLine(0,y,0,h-5);
        g.drawLine(1,y+1,1,h-5);
        g.setColor(0x00DFDFEE);

        int fontHeight = Font.getDefaultFont().getHeight();

        // An empty value with no focus gets only the light bottom and right edges. A focused empty
        // box, or any stored value, gets the full grey rectangle.
        if ((data == null) || (data.equals(""))) {
            if (focused) {
                g.setColor(0x000CCCCC);

                System.out.println("BTScannerField.paint() fontHight:" + fontHeight);
                g.drawLine(0,y-fontHeight,w-1,y-fontHeight);
                g.drawLine(0,y-fontHeight,0,h-5);
                g.drawLine(0,h-5,w-1,h-5);
                g.drawLine(w-1,y-fontHeight,w-1,h-5);

                g.setColor(0,0,0);
                g.drawString("", digitWidth, y+fontHeight+3, Graphics.BOTTOM | Graphics.LEFT);
            }
            else {
                g.drawLine(0,h-5,w-1,h-5);
                g.drawLine(w-1,y-fontHeight,w-1,h-5);
                g.setColor(0,0,0);
            }
        }
        else {
            g.setColor(0x000CCCCC);
            g.drawLine(0,y-fontHeight,w-1,y-fontHeight);
            g.drawLine(0,y-fontHeight,0,h-5);
            g.drawLine(0,h-5,w-1,h-5);
            g.drawLine(w-1,y-fontHeight,w-1,h-5);
            g.setColor(0,0,0);
            // Anchored at its bottom at y + fontHeight + 3, the text sits on the second line below
            // the label, indented by one digit width.
            g.drawString(data, digitWidth, y+fontHeight+3, Graphics.BOTTOM | Graphics.LEFT);

            font.getHeight();
        }

        // Restores the caller's colour so the Graphics colour is left as it was found.
        g.setColor(oldColor);
        
        
    }

    public void commandAction(Command c, Item i) {
        // The search form starts with an empty query.
        if (c == okCommand && i instanceof BarcodeField) {
            LovSearchForm l = new LovSearchForm(this, store);
            l.showSearchForm("");
        }
    }

    public String getData() {
        System.out.println(" data "+data);
        return data;
    }

    protected void keyPressed(int keyCode){
        System.out.println("MediaField.keyPressed() keyCode : "+keyCode);
        super.keyPressed(keyCode);
    }

    protected void keyReleased(int keyCode){
        System.out.println("MediaField.keyReleased() keyCode : "+keyCode);
        super.keyReleased(keyCode);
    }

    public int getIndex() {
        return index;
    }

    public void setFocused(boolean focused)
    {
        this.focused = focused;
    }

    public void setExtra(String extra)
    {
        this.extra = extra;
    }

    public String getExtra()
    {
        return extra;
    }

    // Scanner "no read" codes are rejected with a warning sound
    public void setBarcode(String code)
    {
        System.out.println(" in set barcode "+code);
        // While data is null, any code that is not a no-read value is accepted without the
        // 1500-character limit used in the other branch.
        if(data == null){
            if(code == null || code.equals("BNR") || code.equals("NRO") || code.equals("NR")){
                AlertType.WARNING.playSound(display);
                return;
            }else{
                AlertType.INFO.playSound(display);
                data = code;
            }
        }else{
            if(code == null || code.equals("BNR") || code.equals("NRO") || code.equals("NR")){
                AlertType.WARNING.playSound(display);
                return;
            }else{
                // A new code of more than 1500 characters is refused.
                if(code.length() <= 1500){
                    AlertType.INFO.playSound(display);
                    System.out.println(" in set barcode  data length "+data);
                    data = code;
                }
                else{
                	AlertType.ERROR.playSound(display);
                }

            }

        }

        // Reached after a kept code or an over-long one. No-read codes return earlier and leave
        // focus where it was.
        display.setCurrentItem(this);
    }
}
