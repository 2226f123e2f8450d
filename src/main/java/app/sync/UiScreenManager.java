/*
 * Keeps a stack of Container screen descriptions and draws the current one onto the MIDP Display,
 * as an implicit List for kind 1 or a Form for kind 2, with one widget per FormItem chosen by its
 * type code. As listener for every List and Form it builds, commandAction picks a target screen,
 * calls its onAction, copies widget values back into the FormItems, then shows a wait gauge and
 * hands the screen to a BackgroundWorker chosen by the screen's action. The stack, its index,
 * three priority slots and the last saved Form are shared by these methods, and widgets match
 * items by position.
 */
package app.sync;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Renders screens onto the MIDP display and passes their commands on.
 */
public class UiScreenManager implements CommandListener {

    /**
     * Screens appended by renderScreenFull when saveScreen is set; element 0 is the root that
     * renderBack(-1, ...) returns to.
     */
    private Vector screenStack = new Vector();
    private Display display = null;
    /**
     * Index of the stack entry being shown, -1 when none. It is advanced only after a saved menu
     * or form is built, so while a screen is being drawn it still points at the previous entry.
     */
    private short stackIndex = -1;
    /**
     * Set from the screen name in renderScreenFull; commandAction sends a command to the first
     * non-null slot in this order, ahead of the stack entry.
     */
    private Container primaryScreen, secondaryScreen;
    private Container tertiaryScreen;
    /**
     * Form of the last screen drawn with saveScreen set; restoreForm shows it again and
     * refreshPictureItems edits its entries in place.
     */
    private Form savedForm = null;

    /**
     * Blocks the calling thread for 5000 ms after showing the splash canvas; an interrupt only
     * prints the stack trace and ends the wait early.
     */
    public void showSplash() {
        SplashCanvas sc = new SplashCanvas();
        display.setCurrent(sc);
        try {
            Thread.sleep(5000);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Renders the recieved screen in screen stack onto the phone display
     *
     * @param screen  The screen which needs to be rendered.
     * @param newScreen Specifies if the given screen is new then clear the existing screens
     *                  in the screens Stack
     * @return boolean return true if Screen is rendered on the display
     */
    public boolean renderScreen(Container screen, boolean newScreen,
                                boolean manualInput, boolean saveScreen) {
        // Passes update as false; renderScreenFull does all the stack, slot and widget work.
        return renderScreenFull(screen, newScreen, manualInput, saveScreen, false);
    }

    /**
     * This function display message on device screen
     * @param title Title to display
     * @param message message to display
     */
    public void renderMessage(String title, String message) {
        System.out.println("renderMsgScreen entered");
        StringItem cmdSplash = new StringItem("", "");
        // A one-off Form with the message as its only entry; it is not pushed on the stack, gets
        // no commands and has no command listener.
        Form msgForm = new Form(title);
        msgForm.append(message);
        display.setCurrent(msgForm);
        System.out.println("renderMsgScreen exits");
    }

    /**
     * Moves back through the saved screens and redraws the target without saving it again. nSteps
     * -1 means the root; otherwise nSteps is expected to lie between 1 and stackIndex. With
     * rebuild set, the screens left behind are removed from the vector, which assumes stackIndex
     * is the vector's last index; without it they stay in the vector.
     */
    public boolean renderBack(int nSteps, boolean manualInput, boolean rebuild) {

        // Nothing saved to go back to; false tells the caller no screen was drawn.
        if (screenStack.isEmpty()) {
            return false;
        }

        if (nSteps == -1) {
            if (rebuild) {
                // Removes from the top down to index 1, so each removal leaves the lower indexes
                // still to be removed unchanged; the root at 0 stays.
                for (int i = stackIndex; i > 0; i--) {
                    System.out.println("MidpUIInterfaceImpl.renderBackScreen: Deleting elemet at index:" + i);
                    screenStack.removeElementAt(i);
                }
            }
            // The root is redrawn whether or not rebuild removed anything.
            stackIndex = 0;
            return renderScreen((Container)screenStack.elementAt(stackIndex), false, manualInput, false);
        }

        // At the root, stackIndex 0, the index is left alone and the root is simply redrawn.
        if (stackIndex > 0) {
            if (rebuild) {
                // Example: stackIndex 3 and nSteps 2 remove entries 3 and 2, then the index
                // becomes 1 and entry 1 is drawn.
                for (int i = stackIndex; i > stackIndex - nSteps; i--)
                    screenStack.removeElementAt(i);
            }

            stackIndex = (short) (stackIndex - nSteps);
        }

        Container screen = (Container)screenStack.elementAt(stackIndex);

        // saveScreen is false, so the redraw neither appends to the vector nor advances
        // stackIndex.
        return renderScreen(screen, false, manualInput, false);
    }

    public UiScreenManager(Display theDisplay) {
        display = theDisplay;
    }

    /**
     * Draws a screen and keeps the navigation state in step. newScreen empties the stack first;
     * saveScreen appends the screen and, once a List or Form is built, advances stackIndex and for
     * a Form records it in savedForm. The screen name then sets the priority slots commandAction
     * reads. manualInput blanks the preset values of text, PIN, barcode and scanner fields. The
     * result is true on every return, including after a media error and for kinds other than 1 or
     * 2, which draw nothing.
     */
    public boolean renderScreenFull(Container screen, boolean newScreen,
                                    boolean manualInput, boolean saveScreen, boolean update) {
        // Resets the index here because clearScreens leaves it alone; a screen saved next lands at
        // index 0.
        if (newScreen) {
            stackIndex = -1;
            clearScreens();
        }

        // Appended now but counted in stackIndex only after the List or Form is built below.
        if (saveScreen) {
                screenStack.addElement(screen);
        }

        // Login and unlock screens take the primary slot, the error screen the secondary, and
        // message, schedule details, invoice, response, failure and about screens the tertiary.
        // Each branch nulls the other slots, so at most one is set, and renderMessage or
        // renderWait leave it as it is, so commands keep going to that screen.
        if (screen.getName().equals(MenuTitles.loginFormTitle)) {
            this.primaryScreen = screen;
            this.secondaryScreen = null;
            tertiaryScreen = null;
        } else if (screen.getName().equals(MenuTitles.unlockApplicationTitle)) {
            this.primaryScreen = screen;
            this.secondaryScreen = null;
            tertiaryScreen = null;
        } else if (screen.getName().equals(MenuTitles.errorTitle)) {
            this.primaryScreen = null;
            this.secondaryScreen = screen;
            tertiaryScreen = null;
        } else if (screen.getName().equals(MenuTitles.messageTitle)) {
            this.primaryScreen = null;
            this.secondaryScreen = null;
            tertiaryScreen = screen;
        } else if (screen.getName().equals(MenuTitles.previewTitle)) {
            // Preview screens, like any unlisted name, clear every slot, so their commands go to
            // the stack entry at stackIndex.
            this.primaryScreen = null;
            this.secondaryScreen = null;
            tertiaryScreen = null;
        } else if (screen.getName().equals(MenuTitles.detailsOfScheduleTitle)) {
            this.primaryScreen = null;
            this.secondaryScreen = null;
            tertiaryScreen = screen;
        } else if (screen.getName().equals(MenuTitles.invoiceFormTitle)) {
            this.primaryScreen = null;
            this.secondaryScreen = null;
            tertiaryScreen = screen;
        } else if (screen.getName().equals(MenuTitles.responseFormTitle)) {
            this.primaryScreen = null;
            this.secondaryScreen = null;
            tertiaryScreen = screen;
        } else if (screen.getName().equals(MenuTitles.failureFormTitle)) {
            this.primaryScreen = null;
            this.secondaryScreen = null;
            tertiaryScreen = screen;
        } else if (screen.getName().equals(MenuTitles.aboutTitle)) {
            this.primaryScreen = null;
            this.secondaryScreen = null;
            tertiaryScreen = screen;
        } else {
            this.primaryScreen = null;
            this.secondaryScreen = null;
            tertiaryScreen = null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(System.currentTimeMillis()));

        // Vector of FormItem whose order sets both the list entries and the form entries.
        Vector items = screen.getItems();

        /*
         *  Generating Menu
         */
        if (screen.kind == 1) {
            // A kind 1 screen becomes an implicit List: type 4 items turn into entries and type 1
            // items into OK commands. commandAction maps the selected entry position straight to
            // items.elementAt, so positions line up only when type 4 items come before all others
            // in the vector.
            System.out.println("MidpUIInterfaceImpl.renderUI: Menu items listing");
            List menu = new List(screen.getName(), List.IMPLICIT);
            FormItem item;
            for (int i = 0; i < items.size(); i++) {
                item = (FormItem)items.elementAt(i);
                if (item.getType() == 4) {
                    menu.append(" " + item.getLabel(), null);
                } else if (item.getType() == 1) {
                    // getStyle supplies the command priority; other item types add nothing to a
                    // menu.
                    Command c1 = new Command(item.getLabel(), Command.OK, item.getStyle());
                    menu.addCommand(c1);
                }
            }

            menu.setCommandListener(this);
            // Counted only when the screen was appended above, keeping stackIndex on the entry
            // just appended.
            if (saveScreen) {
                stackIndex++;
            }
            display.setCurrent(menu);
            return true;
        }

        /*
         *  Generating Form
         */
        if (screen.kind == 2) {
            FormItem item;
            // A kind 2 screen becomes a Form with at most one entry per item. Type 1 items add
            // commands, not entries, so they must come after every item with an entry for
            // positions to match in commandAction and refreshPictureItems.
            Form form = new Form(screen.getName());


            for (int i = 0; i < items.size(); i++) {
            	System.out.println("++++++++++=elemnt.size : "+items.size());
                item = (FormItem)items.elementAt(i);
                // Type 7 is a labelled picture, falling back to the label text when the item has
                // no image.
                if (item.getType() == 7) {
                    Image iImage = item.getImage();
                    // One form entry for the item, so later entries keep the item's position.
                    if(item.getImage() != null){
                    	System.out.println("in this loop");
                        form.append(new ImageItem(item.getLabel(), iImage, Item.LAYOUT_DEFAULT, null));
                    } else {
                        form.append(item.getLabel());
                    }
                } else if ((item.getType() == 2) ||
                    (item.getType() == 9) ||
                    (item.getType() == 15 || item.getType() == 14 || item.getType() == 16) ||
                    (item.getType() == 18)) {
                    // Text-like types share one path: manualInput starts the field empty,
                    // otherwise it shows the item's value. Each field holds up to 250 characters;
                    // under MIDP the TextField constructor throws IllegalArgumentException when
                    // the preset text is longer or breaks the field's constraints, such as letters
                    // in a PHONENUMBER field.
                    String text = item.getValue();
                    TextField textField = null;
                    if(manualInput) {
                        text = "";
                    }
                    System.out.println("element.getElementName()"+ item.getLabel());
                    // Type 2 is plain text, 9 and 18 phone numbers, 15 masked free text, 16 masked
                    // digits and 14 an email address.
                    if (item.getType() == 2) {
                        textField = new TextField(item.getLabel(), text, 250,
                            TextField.NON_PREDICTIVE);
                    } else if (item.getType() == 9) {
                        System.out.println("@@@@@@@@@@@@@");
                        textField = new TextField(item.getLabel(), text, 250,
                            TextField.PHONENUMBER);
                    } else if (item.getType() == 15) {
                        System.out.println("in passord alpha numeric");
                        textField = new TextField(item.getLabel(), text, 250,
                            TextField.PASSWORD|TextField.ANY);

                    } else if (item.getType() == 16) {
                        System.out.println("in password numeric");
                        textField = new TextField(item.getLabel(), text, 250,
                            TextField.PASSWORD|TextField.NUMERIC);
                    } else if (item.getType() == 18) {
                        System.out.println("@@@@@@@@@@@@@");
                        textField = new TextField(item.getLabel(), text, 250,
                            TextField.PHONENUMBER);
                    } else if (item.getType() == 14) {
                        textField = new TextField(item.getLabel(), text, 250,
                            TextField.EMAILADDR);
                    }
                    // The outer condition admits only these six types, so textField is always set
                    // here and the item gets its entry.
                    if (textField != null)
                    	form.append(textField);
                } else if (item.getType() == 3) {
                    // Type 3 is a masked numeric field like type 16 but kept as its own type;
                    // commandAction reads both back the same way.
                    TextField field;
                    if (manualInput) {
                        field = new TextField(item.getLabel(), "", 250,
                            TextField.PASSWORD|TextField.NUMERIC);
                    } else {
                        field = new TextField(item.getLabel(), item.getValue(), 250,
                            TextField.PASSWORD|TextField.NUMERIC);
                    }
                    form.append(field);
                } else if (item.getType() == 13) { //MULTI SELECT CHOICE GROUP
                    // Type 13 is a multiple choice list. An empty value preselects the options
                    // equal to the item's children; otherwise the value is split on commas, so
                    // "A,C" over options A, B, C ticks indexes 0 and 2. commandAction joins ticked
                    // options with commas, so an option whose text holds a comma cannot be
                    // restored this way.
                    ChoiceGroup multiSelect = new ChoiceGroup(item.getLabel(),
                        ChoiceGroup.MULTIPLE);
                    multiSelect.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);
                    String sel = item.getValue();
                    if (sel == null || "".equals(sel)) {
                        Vector selected = item.getChildren();
                        System.out.println("MidpUIInterfaceImpl.renderUI() " +
                            selected);
                        Vector datasource = item.getOptions();
                        for (int k = 0; k < datasource.size(); k++) {
                            String s = datasource.elementAt(k).toString();
                            multiSelect.append(s, null);
                            for (int m = 0; m < selected.size(); m++) {
                                System.out.println("selectedElements.size() " +
                                    selected.size());
                                // String.equals matches only when the child is itself a String
                                // with the same text.
                                if (datasource.elementAt(k).toString().equals(
                                    selected.elementAt(m))) {
                                    multiSelect.setSelectedIndex(k, true);
                                }
                            }
                        }
                    }else{
                        Tokenizer st = new Tokenizer(sel, ",");
                        Vector selectedElements = new Vector();
                        while (st.hasMoreElements()) {
                            selectedElements.addElement(st.nextElement());
                        }
                        Vector datasource = item.getOptions();
                        for (int k = 0; k < datasource.size(); k++) {
                            String s = datasource.elementAt(k).toString();
                            multiSelect.append(s, null);
                            for (int m = 0; m < selectedElements.size(); m++) {
                                if (datasource.elementAt(k).toString().equals(
                                    selectedElements.elementAt(m))) {
                                    multiSelect.setSelectedIndex(k, true);
                                }
                            }
                        }
                    }

                    form.append(multiSelect);
                    System.out.println("after append");
                } else if (item.getType() == 5) {
                    // Type 5 is a popup holding one choice: with no value it preselects the option
                    // equal to the first child, otherwise the option equal to the value; with no
                    // match the platform's default selection stays.
                    ChoiceGroup choiceGroup = new ChoiceGroup(item.getLabel(),
                        ChoiceGroup.POPUP);
                    choiceGroup.setFitPolicy(ChoiceGroup.TEXT_WRAP_ON);
                    String sel = item.getValue();
                    if(sel==null||"".equals(sel)){
                       Vector selected = item.getChildren();
                       System.out.println("MidpUIInterfaceImpl.renderUI() " +
                           selected);
                       Vector datasource = item.getOptions();
                       for (int k = 0; k < datasource.size(); k++) {
                         String s = datasource.elementAt(k).toString();
                         choiceGroup.append(s, null);
                         if (selected != null && selected.size() > 0 &&
                             selected.elementAt(0).toString().equals(datasource.
                             elementAt(k).toString())) {
                             choiceGroup.setSelectedIndex(k, true);
                         }
                       }
                    }else{
                        Vector datasource = item.getOptions();
                       for (int k = 0; k < datasource.size(); k++) {
                         String s = datasource.elementAt(k).toString();
                         choiceGroup.append(s, null);
                         if (sel.equals((datasource.elementAt(k).toString()))) {
                             choiceGroup.setSelectedIndex(k, true);
                         }
                       }
                    }
                    form.append(choiceGroup);
                } else if ((item.getType() == 102) ||
                    (item.getType() == 101)) {
                    // Types 101 and 102 are media capture fields; 101 passes field type 3 to
                    // MediaField and 102 field type 2.
                    String strElementName = "";
                    byte fieldType = 2;

                    switch (item.getType()) {
                    case 101:
                        fieldType = 3;
                        break;
                    }
                    // Only the first item of the screen starts selected.
                    boolean selected = i == 0;
                    System.out.println("MidpUIInterfaceImpl.renderUI() before  MF : " +
                        form.size() + " i =" + i + " mf: " + item.getMediaField() +
                        " elem: " + item);

                    // The first time a screen is drawn, the MediaField is created and kept on the
                    // item through setMediaField, so later redraws can copy its captured data
                    // across.
                    if (item.getMediaField() == null) {
						MediaField mf = new MediaField(item.getIndex(),
                            item.getLabel() + strElementName,
                            fieldType, screen, display, this);
                        mf.setSelected(selected);
                        form.append(mf);
                        item.setMediaField(mf);
                    } else {
                        try {
                            // On a redraw the new MediaField copies the earlier one's data and
                            // name. When the earlier field holds data it is redrawn only if its
                            // index matches this item's, and the item keeps pointing at the
                            // earlier field, so commandAction later copies fresh captures into it;
                            // with no data the new field replaces it on the item.
                            MediaField preMf = item.getMediaField();
                            if (preMf.getPayload().getData() != null) {
                            	if (preMf.getIndex() == item.getIndex()) {
                                    System.out.println(
                                        "MidpUIInterfaceImpl.renderUI() found id: " +
                                        preMf.getIndex() + " during  MF : " +
                                        form.size() + " i =" + i + " mf: " + preMf);
                                    MediaField mf = new MediaField(item.getIndex(),
                                        item.getLabel() + strElementName,
                                        fieldType, screen, display, this);
                                    mf.getPayload().setData(preMf.getPayload().
                                        getData());
                                    mf.getPayload().setName(preMf.getPayload()
                                        .getName());
                                    mf.setSelected(selected);
                                    form.append(mf);
                                    if (mf.isSelected()) {
                                        // Under MIDP, setCurrentItem also asks for the form
                                        // holding the field to be made current and scrolls to the
                                        // field.
                                        display.setCurrentItem(mf);

                                    }

                                }
                            } else {
                                MediaField mf = new MediaField(item.getIndex(),
                                    item.getLabel() + strElementName,
                                    fieldType, screen, display, this);
                                mf.getPayload().setData(preMf.getPayload().
                                    getData());
                                mf.getPayload().setName(preMf.getPayload().
                                    getName());
                                mf.setSelected(selected);
                                item.setMediaField(mf);
                                form.append(mf);
                                if (mf.isSelected()) {
                                    display.setCurrentItem(mf);
                                }
                            }
                        } catch (Throwable e) {
                            // Any throwable shows a message screen and ends the draw at once, so
                            // the form is not shown, stackIndex is not advanced and savedForm
                            // keeps its earlier value.
                            renderMessage("Check Thowable", String.valueOf(e.getMessage()));
                            e.printStackTrace();
                            return true;
                        }
                    }
                } else if (item.getType() == 17) {
                    // Type 17 is a barcode field seeded from the item's tag, not its value, and
                    // wired to the item's command; manualInput starts it empty.
                    boolean selected = i == 0;
                    String value = item.getTag();
                    if (manualInput) {
                        value = null;
                    }
                    BarcodeField bcFld = new BarcodeField(item.getIndex(), item.getLabel(), screen,
                            display, this, value, item.getCommand());
                    System.out.println(" in ui render " + bcFld.getIndex()
                            + " element id " + item.getIndex());
                    bcFld.setFocused(selected);
                    form.append(bcFld);

                } else if (item.getType() == 6) {
                    boolean selected = i == 0;
                    String value = item.getValue();
                    if (manualInput) {
                        value = null;
                    }
                    // Type 6 is a scanner field on the shared ScannerHolder scanner, seeded from
                    // the item's value unless manualInput is set.
                    ScannerField scannerFld = new ScannerField(ScannerHolder.scanner, item.getIndex(), item.getLabel(),
                            display, this, value);
                    scannerFld.setSelected(selected);
                    form.append(scannerFld);

                } else if (item.getType() == 8) {
                    System.out.println("************************ " + item.getValue());
                    // Type 8 is read-only text showing the label and value.
                    form.append(new StringItem(item.getLabel(), item.getValue()));
                } else if ((item.getType() == 11) ||
                    (item.getType() == 10) ||
                    (item.getType() == 12)) {
                    // Types 10, 11 and 12 are time, date and date-time. Types 11 and 12 parse the
                    // item value with format code 1 or 3, the same codes commandAction formats
                    // with, and show the current time when the value is empty.
                    DateField dfld;
                    if (item.getType() == 10) {
                        dfld = new DateField(item.getLabel(), DateField.TIME);
                        // Type 10 appends a DateTimeField, which commandAction reads back through
                        // getTimeText.
                        form.append(new DateTimeField(item.getLabel(), display, this, form));
                    } else if (item.getType() == 11) {
                        dfld = new DateField(item.getLabel(), DateField.DATE);
                        String tvalue = item.getValue();
                        if ((tvalue != null) && (!tvalue.equals(""))) {
                            dfld.setDate(DateUtils.parseDate(item.getValue(),
                                1));
                        } else {
                            System.out.println("DATE");
                            dfld.setDate(new Date());
                        }
                        form.append(dfld);
                    } else if (item.getType() == 12) {
                        dfld = new DateField(item.getLabel(), DateField.DATE_TIME);
                        String tvalue = item.getValue();
                        if ((tvalue != null) && (!tvalue.equals(""))) {
                            dfld.setDate(DateUtils.parseDate(item.getValue(),
                                3));
                        } else {
                            dfld.setDate(new Date());
                        }
                        form.append(dfld);
                    }
                } else if (item.getType() == 1) {
                    // Type 1 becomes an OK command with getStyle as priority; a Form shows
                    // commands apart from its entries.
                    Command cmd = new Command(item.getLabel(),
                        Command.OK,
                        item.getStyle());
                    form.addCommand(cmd);
                }
            }
            form.setCommandListener(this);
            // Only saved forms advance the index and become savedForm, so an unsaved form leaves
            // restoreForm pointing at the last saved one.
            if (saveScreen) {
                stackIndex++;
                savedForm = form;
            }
            display.setCurrent(form);
        }
        return true;
    }

    /**
     * Shows the last saved Form again with the widgets and values it had, without rebuilding it
     * from the items.
     */
    public void restoreForm() {
        display.setCurrent(savedForm);
    }

    /**
     * Replaces the media entries of savedForm in place after a capture, for the screen at
     * stackIndex. It assumes savedForm was built from that screen and that FormItem i is form
     * entry i, because entries are swapped by position.
     */
    public void refreshPictureItems() {
        Form form = savedForm;
        Container screen = (Container)screenStack.elementAt(stackIndex);

        Vector items = screen.getItems();

        /*
         *  Generating Form
         */
        if (screen.kind == 2) {
            FormItem item;
            for (int i = 0; i < items.size(); i++) {
                item = (FormItem)items.elementAt(i);
                if ((item.getType() == 102) ||
                (item.getType() == 101)) {
                    // Fields holding data get this suffix, so a label Photo becomes "Photo Picture
                    // Taken"; fields without data keep the bare label.
                    String strElementName = " Picture Taken";
                    byte fieldType = 2;

                    switch (item.getType()) {
                    case 101:
                        fieldType = 3;
                        break;

                    }
                    boolean selected = i == 0;
                    try {
                        MediaField preMf = item.getMediaField();
                        // getMediaField must already be set, as renderScreenFull does on first
                        // draw; a null field throws and is caught below.
                        if (preMf.getPayload().getData() != null) {
                            if (preMf.getIndex() == item.getIndex()) {
                                MediaField mf = new MediaField(item.getIndex(),
                                    item.getLabel() + strElementName, fieldType,
                                    screen, display, this);
                                mf.getPayload().setData(preMf.getPayload().
                                    getData());
                                mf.getPayload().setName(preMf.getPayload().getName());
                                mf.setSelected(selected);
                                // Deleting then inserting at the same position leaves every other
                                // entry's index unchanged.
                                form.delete(i);
                                form.insert(i, mf);
                                if (mf.isSelected()) {
                                    display.setCurrentItem(mf);

                                }

                            }
                        } else {
                            MediaField mf = new MediaField(item.getIndex(),
                                item.getLabel(), fieldType, screen, display, this);
                            mf.getPayload().setData(preMf.getPayload().getData());
                            mf.getPayload().setName(preMf.getPayload().getName());
                            mf.setSelected(selected);
                            item.setMediaField(mf);
                            form.delete(i);
                            form.insert(i, mf);
                            if (mf.isSelected()) {
                                display.setCurrentItem(mf);

                            }
                        }
                    } catch (Throwable e) {
                        // A failure is shown as a message and the loop goes on with later items.
                        renderMessage("Check Thowable", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }
                }
            }
        }
        // Sets the listener again and shows the edited form, whether or not any entry changed.
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    /**
     * The method intercept the command actions for each screen rendered onto the device display
     * and pass the actions to their respective logic layers.
     *
     * @param c The command which is triggered from the user
     * @param d The Displayable form which contian this command item
     *
     */
    public void commandAction(Command c, Displayable d) {

    	// Chooses the screen that receives the command, using the priority set in
    	// renderScreenFull; with none set, it uses the stack entry being shown, which fails when
    	// the stack is empty.
    	Container screen;
        if (primaryScreen != null) {
            screen = primaryScreen;
        } else if (secondaryScreen != null) {
            screen = secondaryScreen;
        } else if (tertiaryScreen != null) {
            screen = tertiaryScreen;
        } else {
            screen = (Container)screenStack.elementAt(stackIndex);
        }

        // On a menu, exit, cancel and back labels go to the screen as they are; any other command
        // also needs the selected entry.
        if (screen.kind == 1) {
            if (UiLabels.exitLabel.equals(c.getLabel()) || 
            		UiLabels.cancelLabel.equals(c.getLabel()) ||
            		UiLabels.backLabel.equals(c.getLabel())) {
                    screen.onAction(c.getLabel());
            } else {
                // Selecting an entry fires List.SELECT_COMMAND, whose label is empty, so it falls
                // through to the last branch. The item is looked up before the label checks, so
                // with nothing selected getSelectedIndex returns -1 and elementAt throws even for
                // the named commands.
                List l = (List)d;
                int action = l.getSelectedIndex();
                Vector items = screen.getItems();
                FormItem fi = (FormItem)items.elementAt(action);
                if (c.getLabel().equals("EndSchedule")) {
                    screen.onAction(c.getLabel());
                } else if (c.getLabel().equals("Start Schedule")) {
                	 	screen.onAction(c.getLabel());
                } else if (c.getLabel().equals("Details")) {
                	 	screen.onAction(c.getLabel());
                } else { 
                	// Entries whose label contains "In-Progress" or "New Schedules" do nothing:
                	// the method returns before the worker dispatch below.
                	if(fi.getLabel().indexOf("In-Progress")!=-1){
                		return;
                	}else if(fi.getLabel().indexOf("New Schedules")!=-1){
                		return;
                	}
                	
                    // The screen receives the item's own index as text, not the list position.
                    screen.onAction(String.valueOf(fi.getIndex()));
                }

            }
        } else if (screen.kind == 2) {
            System.out.println("MidpUIInterfaceImpl.commandAction() : disabling ROVScanner");
	   // The shared scanner, when one exists, is disabled for every form command.
	   if(ScannerHolder.scanner != null)
            ScannerHolder.scanner.disable();
            System.out.println("MidpUIInterfaceImpl.commandAction() : disabled ROVScanner");
            Form form = (Form)d;
            // onAction runs before the widget values are copied below, so the items hold the new
            // values only by the time the worker starts at the end.
            screen.onAction(c.getLabel());
            Vector items = screen.getItems();
            // Item i is read from form entry i; the bound on form.size() stops the loop at the
            // last entry when the form holds fewer entries than items.
            for (int i = 0; i < items.size() && i < form.size(); i++) {
                FormItem fi = (FormItem)items.elementAt(i);
                System.out.println("Choice Selected is:" + fi.getType() +
                                   ", fieldIndex:" + i);
                // Text, PIN, phone, email and masked types store the typed string as the value.
                if ((fi.getType() == 2) ||
                    (fi.getType() == 3) || fi.getType() == 14 ||
                    fi.getType() == 18 || (fi.getType() == 9) ||
                    (fi.getType() == 15) ||
                    (fi.getType() == 16)) {
                    fi.setValue(((TextField)form.get(i)).getString());
                    System.out.println("Text Entered is:" +
                                       ((TextField)form.get(i)).getString());
                }if (fi.getType() == 8){
                    System.out.println("@@@@@@@@@@@@@@@@ :"+fi.getValue());
                    String date = fi.getValue();
                    System.out.println("********************** :"+date);
                    fi.setValue(date);
                }if (fi.getType() == 17) {
                    // A barcode item stores extra and data as "extra,data" in its value and data
                    // alone in its tag; extra Box and data 42 give value "Box,42" and tag "42".
                    // When both are empty the value is empty.
                    BarcodeField bcFld = ((BarcodeField)form.get(i));
                    String lovlabel = bcFld.getExtra();
                    String lovid = bcFld.getData();
                    if(lovid.equals("") && lovlabel.equals("")){
                        fi.setValue("");
                        fi.setTag(bcFld.getData());
                    }else{
                        System.out.println("lov  id is:"+lovlabel+" , "+lovid);
                        fi.setValue(bcFld.getExtra()+","+bcFld.getData());
                        fi.setTag(bcFld.getData());
                    }
                }

                // This chain runs for every item after the checks above; its last branch acts only
                // on the media types.
                if (fi.getType() == 6) {
                    ScannerField scannerFld = ((ScannerField)form.get(i));
                    fi.setValue(scannerFld.getData());
                    System.out.println("Text Entered is: " +
                                       scannerFld.getData());
                } else if (fi.getType() == 13) { //validate for multi selection of choice group
                    // Ticked options are joined with commas and the trailing comma is cut, so
                    // ticks on B and C give "B,C" and no ticks give an empty string.
                    ChoiceGroup grp = (ChoiceGroup)form.get(i);
                    boolean[] b = new boolean[grp.size()];
                    grp.getSelectedFlags(b);
                    String msel = "";
                    for(int j=0; j< grp.size(); j++){
                        if(b[j]){
                            msel += grp.getString(j) + ",";
                        }
                    }
                    if(msel.endsWith(",")) msel = msel.substring(0, msel.length()-1);
                    fi.setValue(msel);
                    System.out.println("Multi Choice Selected is:" + msel);
                } else if (fi.getType() == 5) { //Single selection choice
                    ChoiceGroup grp = (ChoiceGroup)form.get(i);
                    int index = grp.getSelectedIndex();
                    // An empty group returns index -1 and gives an empty value.
                    fi.setValue(index == -1 ? "" : grp.getString(index));
                    System.out.println("Single Choice Selected is:" +
                                       fi.getValue());
                }else if (fi.getType() == 11) {
                    // Format code 1 matches the code used to parse type 11 values when drawing.
                    Date d1 = ((DateField)form.get(i)).getDate();
                    fi.setValue(DateUtils.formatDate(d1,
                        1));
                }else if (fi.getType() == 10) {
                    // The time text is stored as DateTimeField returns it, with no formatting.
                    String sDate = ((DateTimeField)form.get(i)).getTimeText();
                    System.out.println("date:"+sDate);
                    fi.setValue(sDate);
                }
                else if (fi.getType() == 12) {
                    // Format code 3 matches the code used to parse type 12 values when drawing.
                    Date d1 = ((DateField)form.get(i)).getDate();
                    fi.setValue(DateUtils.formatDate(d1,
                        3));
                }

                else { //Media case
                    if (fi.getType() == 102 ||
                        fi.getType() == 101) {
                        // The payload of the field on the form is copied, as a new Payload, into
                        // the MediaField stored on the item, which may be an earlier field than
                        // the one displayed.
                        MediaField mf = ((MediaField)form.get(i));
                        if(mf.getPayload()!= null){
                        	fi.getMediaField().setPayload(new Payload(mf.getPayload().
                                getData(), mf.getPayload().getName()));
                        }
                    }

                }
            }
        }
        // Dispatch runs after every command, menu or form: action -2 runs the screen in a thread
        // under a sync wait screen, -7 and -9 start a task under device search and connection
        // check screens, and EndSchedule, save, submit and any other action start a task under a
        // please-wait screen. The wait form is shown before the worker starts, so whatever the
        // worker draws next replaces it.
        if (screen.getAction().equals(String.valueOf(-2))) {
            BackgroundWorker worker = new BackgroundWorker(this);
            renderWait(MenuTitles.syncToServerTitle, Localizer.INSTANCE.translate("Syncing with Server..."));
            worker.runInThread(screen);
        } else if (screen.getAction().equals(String.valueOf(-7))) {
            BackgroundWorker worker = new BackgroundWorker(this);
            renderWait(ActionLabels.connectToBluetoothLabel, Localizer.INSTANCE.translate("Searching devices..."));
            worker.startTask(screen, null);
        }  else if (screen.getAction().equals(String.valueOf(-9))) {
            BackgroundWorker worker = new BackgroundWorker(this);
            renderWait(ActionLabels.connectionCheckLabel, "Checking Connection...");
            worker.startTask(screen, null);
        } else if (screen.getAction().equals("EndSchedule")) {
           BackgroundWorker worker = new BackgroundWorker(this);
           renderWait(screen.getName(), Localizer.INSTANCE.translate("Please Wait...Saving data may take some time..") );
           worker.startTask(screen, null);
        } else if (UiLabels.saveLabel.equals((screen.getAction()))) {
           BackgroundWorker worker = new BackgroundWorker(this);
           // A failure while showing the wait screen or starting the save task is only printed;
           // whatever screen is current stays.
           try{
           renderWait(screen.getName(), Localizer.INSTANCE.translate("Please Wait submitting Data..."));
           worker.startTask(screen, null);
           }catch (Exception e) {
        	   e.printStackTrace();
           }


        }else if (UiLabels.submitLabel.equals((screen.getAction()) )) {
            BackgroundWorker worker = new BackgroundWorker(this);
            renderWait(screen.getName(), Localizer.INSTANCE.translate("Please Wait submitting Data..."));
            worker.startTask(screen, null);

        } else {
            BackgroundWorker worker = new BackgroundWorker(this);
            renderWait(screen.getName(), Localizer.INSTANCE.translate("Please Wait...") );
            worker.startTask(screen, null);
        }
    }

    /**
     * Shows a fresh Form with an indefinite, non-interactive running gauge; it is not pushed on
     * the stack, so renderBack and restoreForm never return to it.
     */
    public void renderWait(String strTitle, String strMessage) {
        System.out.println("renderWaitScreen entered");
        Gauge cmdWait = new Gauge(strMessage, false, Gauge.INDEFINITE, Gauge.CONTINUOUS_RUNNING);
        Form waitForm = new Form(strTitle);

        waitForm.append(cmdWait);

        display.setCurrent(waitForm);
        System.out.println("renderWaitScreen exits");
    }

    /**
     * Detaches every saved screen from its controller and empties the stack. stackIndex is left
     * unchanged, so callers must reset it, as renderScreenFull does before calling this.
     */
    public void clearScreens() {
        for (int i = 0; i < screenStack.size(); i++) {
            ((Container)screenStack.elementAt(i)).setController(null);
        }
        screenStack.removeAllElements();
    }
}
