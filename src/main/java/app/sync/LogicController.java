/*
 * Runs the user-facing flow: login or unlock, the main and More menus, workflow event lists, event
 * forms, schedules, Bluetooth device search and printing. handleAction is the single entry for
 * commands. It dispatches on the screen's name, or on identity for the event form, and then on the
 * action string. The fields workflow, event, eventForm and schedule carry the current selection
 * from one screen to the next, so saveEvent and print depend on the screens that set them.
 * setMidlet has to be called before any login, since login, the sender and the app properties go
 * through midlet.
 */
package app.sync;

import java.util.Enumeration;
import java.util.Vector;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.microedition.lcdui.Display;

import midlet.BarcodeApp;

/**
 * The application logic: builds each screen as a Container, renders it through formManager and
 * handles the action the user takes on it. Every screen is rendered as a new history of one
 * entry, so the screen that receives a command is always the one shown, and Back builds the
 * screen it leads to; only the server's replies are shown over the history.
 */
public final class LogicController implements DiscoveryListener {

    /**
     * Static and replaced by each new controller, so the most recently built controller's manager
     * renders every screen.
     */
    public static UiScreenManager formManager = null;

    private BarcodeApp midlet = null;
    private SyncService service = null;
    /**
     * Compared by identity in handleAction, because its name is only the event's label and could
     * match no fixed title.
     */
    private Container eventForm = null;
    private Category workflow = null;
    private MenuItem event = null;
    private RecordSettings schedule = null;
    /**
     * The server reply screen to bring back when OK is given on a later result screen.
     * showMainMenu clears it.
     */
    private Container afterResult = null;
    /**
     * Text after "@" of the last server reply, printed from the response form.
     */
    private String receipt = "";
    /**
     * Filled by deviceDiscovered during an inquiry; a list index chosen in the search results
     * indexes into it.
     */
    private Vector devices = new Vector();

    public LogicController(Display display) {
        formManager = new UiScreenManager(display);
    }

    public void setMidlet(BarcodeApp midlet) {
        this.midlet = midlet;
        // Hands this controller to the sender as its listener.
        midlet.sender.setListener(this);
    }

    /**
     * The splash, then the login form, or the unlock form when a credential is stored.
     */
    public void appStarts() {
        formManager.showSplash();
        showStart();
    }

    private void showStart() {
        // No stored credential means the first run or a cleared store, so the full login is
        // needed.
        if (StorageUtils.loadCredential(new RecordData("", "", "")) == null) {
            showLogin();
        } else {
            showUnlock();
        }
    }

    /**
     * The order of tests matters. Exit wins on any screen. Fixed titles come next, then the
     * current event form by identity, then the preview and the response form. On the current
     * workflow's list, any non-Back action is taken as an event id. OK shows a pending reply. An
     * error screen without a session returns to start. Everything else goes to the main menu,
     * which is also where Back on a reply screen ends up.
     */
    public void handleAction(Container screen) {
        String name = screen.getName();
        String action = screen.getAction();
        if (UiLabels.exitLabel.equals(action)) {
            exit();
        } else if (name.equals(MenuTitles.loginFormTitle)) {
            login(screen);
        } else if (name.equals(MenuTitles.unlockApplicationTitle)) {
            unlock(screen);
        } else if (name.equals(MenuTitles.mainMenuTitle)) {
            mainMenuAction(action);
        } else if (name.equals(MenuTitles.moreTitle)) {
            moreAction(action);
        } else if (name.equals(MenuTitles.mySheduleTitle)) {
            scheduleAction(action);
        } else if (name.equals(MenuTitles.detailsOfScheduleTitle)) {
            showSchedules();
        } else if (name.equals(MenuTitles.searchResultsTitle)) {
            connectAction(action);
        } else if (screen == eventForm) {
            eventFormAction(action);
        } else if (name.equals(MenuTitles.previewTitle)) {
            if (UiLabels.submitLabel.equals(action)) {
                saveEvent(false);
            } else {
                render(eventForm);
            }
        } else if (name.equals(MenuTitles.responseFormTitle) && !UiLabels.backLabel.equals(action)) {
            // If printing fails, print has already shown the error, so the menu is not shown over
            // it.
            if (print(receipt, null)) {
                showMainMenu();
            }
        } else if (workflow != null && name.equals(workflow.getLabel()) && !UiLabels.backLabel.equals(action)) {
            // As with the main menu's "-3", a list entry reports its index as the action; here
            // that is the event's position, used as the events table key.
            showEventForm(action);
        } else if (UiLabels.okLabel.equals(action) && afterResult != null) {
            render(afterResult);
            // Cleared after showing so that a second OK goes on to the main menu.
            afterResult = null;
        } else if (name.equals(MenuTitles.errorTitle) && Settings.getSession() == null) {
            // No session means the error came from login or unlock, so the user goes back to the
            // login or unlock form.
            showStart();
        } else {
            showMainMenu();
        }
    }

    /**
     * The result of a sync, with OK back to the menu, or first to a reply the server sent on the
     * way (showMessage, showError).
     */
    public void showScreen(String title, String text, boolean newScreen, boolean saveScreen) {
        // newScreen and saveScreen are not read; the text becomes one line followed by OK.
        Container screen = screen(title, 2, new String[] {text});
        screen.getItems().addElement(new FormItem(UiLabels.okLabel, 1, 1));
        render(screen);
    }

    /**
     * A reply of the server: the text before "@" is shown, the text after it can be printed.
     */
    public void showMessage(String text) {
        int at = text.indexOf('@');
        // For "Saved@R-17" the form shows "Saved" and receipt becomes "R-17".
        receipt = text.substring(at + 1);
        Container screen = screen(MenuTitles.responseFormTitle, 2, new String[] {text.substring(0, at)});
        screen.getItems().addElement(new FormItem("Print", 1, 1));
        screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 2));
        notice(screen);
    }

    public void showError(String text) {
        Container screen = screen(MenuTitles.failureFormTitle, 2, new String[] {text});
        screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 1));
        notice(screen);
    }

    /**
     * Shown on top of the history, which a sync running meanwhile still needs.
     */
    private void notice(Container screen) {
        // Kept so that OK on a following result screen can bring this reply back.
        afterResult = screen;
        screen.setController(this);
        formManager.renderScreen(screen, false, false, true);
    }

    // ------------------------------------------------------------------ start, login, unlock

    private void showLogin() {
        Container screen = new Container(MenuTitles.loginFormTitle, 2);
        screen.getItems().addElement(new FormItem(LabelStrings.accountIdLabel, 2));
        screen.getItems().addElement(new FormItem(LabelStrings.loginIdLabel, 2));
        screen.getItems().addElement(new FormItem(LabelStrings.passwordLabel, 15));
        screen.getItems().addElement(new FormItem(UiLabels.loginLabel, 1, 1));
        screen.getItems().addElement(new FormItem(UiLabels.exitLabel, 1, 2));
        render(screen);
    }

    private void showUnlock() {
        Container screen = new Container(MenuTitles.unlockApplicationTitle, 2);
        screen.getItems().addElement(new FormItem(LabelStrings.passwordLabel, 15));
        screen.getItems().addElement(new FormItem(UiLabels.loginLabel, 1, 1));
        screen.getItems().addElement(new FormItem(UiLabels.exitLabel, 1, 2));
        render(screen);
    }

    private void login(Container screen) {
        // Items are read by position, so this depends on showLogin adding account id, login id and
        // password first, in that order.
        RecordData session = new RecordData(value(screen, 0), value(screen, 1), value(screen, 2));
        // The app version and the device platform go along with the login as its picture and note.
        session.setPicture(midlet.getAppProperty("MIDlet-Version"));
        session.setNote(System.getProperty("microedition.platform"));
        boolean loggedIn;
        try {
            loggedIn = midlet.sender.login(session);
        } catch (RuntimeException e) {
            loggedIn = false;
        }
        if (loggedIn) {
            startSession();
        } else {
            // Clearing the session makes the error screen lead back to start in handleAction.
            Settings.setSession(null);
            showText(MenuTitles.errorTitle, new String[] {Localizer.INSTANCE.translate("Login Failed. Please Try Again")});
        }
    }

    private void unlock(Container screen) {
        RecordData credential = StorageUtils.loadCredential(new RecordData("", "", ""));
        // The typed password must match the stored value exactly; a missing credential also fails.
        if (credential != null && credential.getValue().equals(value(screen, 0))) {
            // null when the session id store is empty.
            credential.picExt = first(StorageUtils.loadStrings("SessionIdStore"));
            // The session is set before labels and settings are loaded and before the menu is
            // built from them.
            Settings.setSession(credential);
            DelegatingHolder.initLabels();
            Settings.loadSettings();
            startSession();
        } else {
            showText(MenuTitles.errorTitle, new String[] {Localizer.INSTANCE.translate("Login Failed. Please Try Again")});
        }
    }

    private void startSession() {
        // A new sync service for each session start; exit stops only the latest one.
        service = new SyncService(midlet);
        showMainMenu();
    }

    private void exit() {
        // service is still null when Exit is used before login or unlock succeeds.
        if (service != null) {
            service.stopService();
        }
        Settings.reset();
        midlet.notifyDestroyed();
    }

    // ------------------------------------------------------------------ menus

    private void showMainMenu() {
        // Clearing schedule unties events saved later from any schedule, and clearing afterResult
        // drops any pending reply.
        schedule = null;
        afterResult = null;
        Container screen = new Container(MenuTitles.mainMenuTitle, 1);
        // Workflow entries use their ids; the fixed entries below use negative indexes, which
        // mainMenuAction tests before treating the action as a workflow key.
        Enumeration workflows = Settings.getWorkflows().elements();
        while (workflows.hasMoreElements()) {
            Category category = (Category) workflows.nextElement();
            entry(screen, category.getId(), category.getLabel());
        }
        entry(screen, -2, ActionLabels.syncToServerLabel);
        entry(screen, -3, ActionLabels.scheduleLabel);
        entry(screen, -4, ActionLabels.viewLogLabel);
        entry(screen, -5, ActionLabels.moreLabel);
        screen.getItems().addElement(new FormItem(UiLabels.exitLabel, 1, 1));
        render(screen);
    }

    private void mainMenuAction(String action) {
        if (action.equals("-3")) {
            showSchedules();
        } else if (action.equals("-4")) {
            String log = first(StorageUtils.loadStrings("Log"));
            String today = first(StorageUtils.loadStrings("Log_Today"));
            // "No Data Available" only when both stores are empty; if just one is missing, its
            // line is shown empty.
            showText(MenuTitles.prevSentDataTitle, log == null && today == null ? null
                    : new String[] {log == null ? "" : log, today == null ? "" : today});
        } else if (action.equals("-5")) {
            Container screen = new Container(MenuTitles.moreTitle, 1);
            entry(screen, -6, ActionLabels.aboutLabel);
            entry(screen, -7, ActionLabels.connectToBluetoothLabel);
            entry(screen, -8, ActionLabels.errorLogLabel);
            entry(screen, -9, ActionLabels.connectionCheckLabel);
            screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 1));
            render(screen);
        } else {
            // Any other action is a workflow id as a string, the key of the workflows table.
            showEvents((Category) Settings.getWorkflows().get(action));
        }
    }

    private void moreAction(String action) {
        if (action.equals("-6")) {
            RecordData session = Settings.getSession();
            showText(MenuTitles.aboutTitle, new String[] {
                    Localizer.INSTANCE.translate("Application Name") + ": " + midlet.getAppProperty("MIDlet-Name"),
                    Localizer.INSTANCE.translate("Vendor") + ": " + midlet.getAppProperty("MIDlet-Vendor"),
                    Localizer.INSTANCE.translate("Version") + ": " + midlet.getAppProperty("MIDlet-Version"),
                    Localizer.INSTANCE.translate("PTN") + ": " + session.label,
                    Localizer.INSTANCE.translate("Data Space Required") + ": " + kilobytes("MIDlet-Data-Size"),
                    Localizer.INSTANCE.translate("Program Space Required") + ": " + kilobytes("MIDlet-Jar-Size")});
        } else if (action.equals("-7")) {
            searchDevices();
        } else if (action.equals("-8")) {
            Vector errors = StorageUtils.loadStrings("ErrorDataStore");
            String[] lines = new String[errors.size()];
            errors.copyInto(lines);
            showText(MenuTitles.viewErrorLogTitle, lines.length == 0 ? null : lines);
        } else if (action.equals("-9")) {
            String reply = "";
            try {
                // The check sends a real event record with id "0" named "CC" and shows the
                // server's reply.
                reply = midlet.sender.sendEventMessage(eventRecord(new EventData("0", "CC")));
            } catch (RuntimeException e) {
                reply = e.getMessage();
            }
            // A thrown message or an empty reply is shown; a blank or missing one is replaced by
            // the connection error text.
            if (reply == null || reply.trim().length() == 0) {
                reply = Localizer.INSTANCE.translate("Error in connection. Please try later.");
            }
            showText(MenuTitles.connectionCheckTitle, new String[] {reply});
        } else {
            showMainMenu();
        }
    }

    private String kilobytes(String property) {
        String bytes = midlet.getAppProperty(property);
        // Integer division rounds down: "150000" gives 146 KB, and a missing property gives 0.
        return (bytes == null ? 0 : Integer.parseInt(bytes.trim()) / 1024) + " "
                + Localizer.INSTANCE.translate("KB");
    }

    // ------------------------------------------------------------------ events

    private void showEvents(Category category) {
        // Remembered for Back from the event form, for saving and for printing.
        workflow = category;
        Container screen = new Container(category.getLabel(), 1);
        Vector ids = category.getItems();
        for (int i = 0; i < ids.size(); i++) {
            MenuItem item = (MenuItem) Settings.getEvents().get(ids.elementAt(i));
            // Event ids missing from the events table are skipped silently.
            if (item != null) {
                entry(screen, item.getPosition(), item.getValue());
            }
        }
        screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 1));
        render(screen);
    }

    /**
     * One field for each dynafield of the event; its dynafield type is the field type, a
     * multi-select dynafield is a multiple choice.
     */
    private void showEventForm(String eventId) {
        event = (MenuItem) Settings.getEvents().get(eventId);
        eventForm = new Container(event.getValue(), 2);
        Vector ids = event.getChildren();
        for (int i = 0; i < ids.size(); i++) {
            StorageUtils field = (StorageUtils) Settings.getDynaFields().get(ids.elementAt(i));
            if (field == null) {
                continue;
            }
            // A flagged dynafield is always built as type 13. Types 17, 5 and 13 take extra data;
            // every other type gets its first item as a preset value, or null when there are none.
            int type = field.isFlagged() ? 13 : field.getRank();
            FormItem item;
            if (type == 17) {
                item = new FormItem(field.getIndex(), field.getName(), type, field.getConfig());
            } else if (type == 5 || type == 13) {
                item = new FormItem(field.getIndex(), field.getName(), type, field.getList(), field.getItems());
            } else {
                item = new FormItem(field.getIndex(), field.getName(), type);
                item.setValue(first(field.getItems()));
            }
            eventForm.getItems().addElement(item);
        }
        eventForm.getItems().addElement(new FormItem(UiLabels.saveLabel, 1, 1));
        // Save and Print is offered only for events marked selected.
        if (event.isSelected()) {
            eventForm.getItems().addElement(new FormItem(UiLabels.savePrintLabel, 1, 2));
        }
        eventForm.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 3));
        render(eventForm);
    }

    private void eventFormAction(String action) {
        if (UiLabels.backLabel.equals(action)) {
            showEvents(workflow);
        } else if (event.isChecked() && UiLabels.saveLabel.equals(action)) {
            Vector lines = new Vector();
            for (int i = 0; i < eventForm.getItems().size(); i++) {
                FormItem field = (FormItem) eventForm.getItems().elementAt(i);
                // Type 1 items are the command buttons, so they are not listed.
                if (field.getType() != 1) {
                    lines.addElement(field.getLabel() + ": " + (field.getValue() == null ? "" : field.getValue()));
                }
            }
            String[] text = new String[lines.size()];
            lines.copyInto(text);
            Container screen = screen(MenuTitles.previewTitle, 2, text);
            screen.getItems().addElement(new FormItem(UiLabels.submitLabel, 1, 1));
            screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 2));
            render(screen);
        } else {
            saveEvent(UiLabels.savePrintLabel.equals(action));
        }
    }

    /**
     * Stores the filled form as one event for the next sync, then shows "Done".
     */
    private void saveEvent(boolean print) {
        Vector fields = new Vector();
        for (int i = 0; i < eventForm.getItems().size(); i++) {
            FormItem item = (FormItem) eventForm.getItems().elementAt(i);
            // Command buttons are not fields of the event.
            if (item.getType() == 1) {
                continue;
            }
            CaptureData capture = new CaptureData();
            capture.setId(item.getIndex());
            capture.setName(item.getLabel());
            capture.setValue(item.getValue());
            capture.setLabel("");
            Payload media = item.getMediaField() == null ? null : item.getMediaField().getPayload();
            // The media's own name replaces the empty label only when the media holds data.
            if (media != null && media.getData() != null) {
                capture.setData(media.getData());
                capture.setLabel(media.getName());
            }
            fields.addElement(capture);
        }
        CaptureData[] captures = new CaptureData[fields.size()];
        fields.copyInto(captures);
        ItemListBuilder list = new ItemListBuilder();
        list.setItems(captures);

        EventData data = new EventData(String.valueOf(event.getPosition()), event.getValue());
        // Session label plus the clock, so a label "X" at 1234 ms gives "X1234".
        data.uniqId = Settings.getSession().label + System.currentTimeMillis();
        data.workFlowId = String.valueOf(workflow.getId());
        data.workFlowName = workflow.getLabel();
        data.fields = list;
        if (schedule != null) {
            // Links the event to the chosen schedule and tags the schedule with this event's id.
            data.scheduleId = String.valueOf(schedule.getStatus());
            schedule.setTag(data.eventId);
        }
        // Without a service or a position, the event keeps the empty LocationRecord it was created
        // with.
        LocationRecord position = service == null ? null : service.getGps().getPrimary();
        if (position != null) {
            data.location = position;
        }
        // Stored before printing, so a print failure shows the error instead of "Done" but keeps
        // the event.
        StorageUtils.saveEvents(eventRecord(data));
        if (!print || print(null, list)) {
            showText(MenuTitles.messageTitle, new String[] {Localizer.INSTANCE.translate("Done")});
        }
    }

    /**
     * An event of the session's user and device, stamped now.
     */
    static SyncData eventRecord(EventData event) {
        RecordData session = Settings.getSession();
        // Every record is a "send" of "eventSend" with the session's kind and tag; saved events
        // and the connection check share this.
        SyncData data = new SyncData("send", "eventSend", session.kind, session.tag);
        data.setDeviceId(session.label);
        data.setTag(session.picExt);
        data.setTime(System.currentTimeMillis());
        data.setPayload(event);
        return data;
    }

    // ------------------------------------------------------------------ schedules

    private void showSchedules() {
        Container screen = new Container(MenuTitles.mySheduleTitle, 1);
        // Heading entries use -1, which no assignment key matches.
        entry(screen, -1, Localizer.INSTANCE.translate("New Schedules"));
        scheduleEntries(screen, false);
        entry(screen, -1, Localizer.INSTANCE.translate("In-Progress"));
        scheduleEntries(screen, true);
        screen.getItems().addElement(new FormItem("Start Schedule", 1, 1));
        screen.getItems().addElement(new FormItem("Details", 1, 2));
        screen.getItems().addElement(new FormItem("EndSchedule", 1, 3));
        screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 4));
        render(screen);
    }

    private void scheduleEntries(Container screen, boolean started) {
        Enumeration assignments = Settings.getAssignments().elements();
        while (assignments.hasMoreElements()) {
            RecordSettings assignment = (RecordSettings) assignments.nextElement();
            // Assignments that were started (enabled) are listed under In-Progress, all others
            // under New Schedules.
            if (assignment.isEnabled() == started) {
                entry(screen, assignment.getStatus(), assignment.getAssgnName());
            }
        }
    }

    /**
     * Choosing an assignment shows its details and makes it the one the list commands act on;
     * before any is chosen they act on the first one the assignments table gives.
     */
    private void scheduleAction(String action) {
        if (UiLabels.backLabel.equals(action)) {
            showMainMenu();
            return;
        }
        RecordSettings chosen = (RecordSettings) Settings.getAssignments().get(action);
        if (chosen != null) {
            schedule = chosen;
            action = "Details";
        } else if (schedule == null || !Settings.getAssignments().contains(schedule)) {
            Enumeration assignments = Settings.getAssignments().elements();
            schedule = assignments.hasMoreElements() ? (RecordSettings) assignments.nextElement() : null;
        }
        if (schedule == null) {
            showSchedules();
        } else if (action.equals("Details")) {
            Container screen = screen(MenuTitles.detailsOfScheduleTitle, 2, new String[] {
                    schedule.getAssgnName(), schedule.getAddress(),
                    DateUtils.formatMillis(Long.parseLong(schedule.getName())),
                    DateUtils.formatMillis(Long.parseLong(schedule.getDetail())), schedule.getToken()});
            screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 1));
            render(screen);
        } else if (action.equals("Start Schedule")) {
            // Saved as started before its workflow's events are shown, so the schedule moves to
            // In-Progress.
            schedule.setEnabled(true);
            StorageUtils.saveScData(schedule);
            showEvents((Category) Settings.getWorkflows().get(String.valueOf(schedule.getCode())));
        } else {
            // ended: the next sent event of the schedule with the tagged event id closes it
            schedule.setVisible(true);
            showSchedules();
        }
    }

    // ------------------------------------------------------------------ bluetooth and printing

    private void searchDevices() {
        // Old results are dropped before each search.
        devices.removeAllElements();
        try {
            // The inquiry is started while holding the lock, and inquiryCompleted needs the same
            // lock to notify. So the completion cannot be signalled before wait releases the lock.
            // The calling thread blocks until the inquiry ends, and a startup failure skips the
            // wait.
            synchronized (this) {
                LocalDevice.getLocalDevice().getDiscoveryAgent().startInquiry(DiscoveryAgent.GIAC, this);
                wait();
            }
        } catch (Exception e) {
            System.out.println("LogicController.searchDevices(): " + e);
        }
        if (devices.isEmpty()) {
            showText(ActionLabels.connectToBluetoothLabel, new String[] {Localizer.INSTANCE.translate("No Devices Found")});
            return;
        }
        Container screen = new Container(MenuTitles.searchResultsTitle, 1);
        for (int i = 0; i < devices.size(); i++) {
            RemoteDevice device = (RemoteDevice) devices.elementAt(i);
            String name;
            try {
                // With false, a cached name may be returned; if that fails, the address is shown
                // instead.
                name = device.getFriendlyName(false);
            } catch (Exception e) {
                name = device.getBluetoothAddress();
            }
            // The entry index is the position in devices, which connectAction parses back.
            entry(screen, i, name);
        }
        screen.getItems().addElement(new FormItem(UiLabels.connectLabel, 1, 1));
        screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 2));
        render(screen);
    }

    /**
     * Connects to the chosen device's serial port: it becomes the scanner, and the printer.
     */
    private void connectAction(String action) {
        if (UiLabels.backLabel.equals(action)) {
            showMainMenu();
            return;
        }
        String text;
        try {
            BluetoothServiceSearch search = new BluetoothServiceSearch(
                    (RemoteDevice) devices.elementAt(Integer.parseInt(action)));
            search.waitForSearch();
            // The first service found is used, with no authentication or encryption. No services
            // means an index error, which is reported as a failed connection.
            String url = search.getServices()[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false);
            // Stored under "rov_scanner" so print can open the same port later.
            Settings.formCache.put("rov_scanner", url);
            ScannerHolder.setScanner(new PrinterConnection(url));
            ScannerHolder.scanner.start();
            text = Localizer.INSTANCE.translate("Device Connected");
        } catch (Exception e) {
            text = Localizer.INSTANCE.translate("Failed to connect: ") + e.getMessage();
        }
        showText(ActionLabels.connectToBluetoothLabel, new String[] {text});
    }

    /**
     * Called by the discovery agent during the inquiry started in searchDevices.
     */
    public void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        devices.addElement(device);
    }

    /**
     * Must hold the lock to notify; it wakes the thread waiting in searchDevices.
     */
    public synchronized void inquiryCompleted(int type) {
        notifyAll();
    }

    public void servicesDiscovered(int transId, ServiceRecord[] records) {
    }

    public void serviceSearchCompleted(int transId, int respCode) {
    }

    /**
     * Prints the text, or else the event's fields, on the connected device with the printer model
     * of the application property Printer-Model; a failure is shown.
     */
    private boolean print(String text, ItemListBuilder fields) {
        Object url = Settings.formCache.get("rov_scanner");
        String model = midlet.getAppProperty("Printer-Model");
        try {
            if (url == null) {
                // Without a device connected first, the error screen shows "Port is Unavailable".
                throw new PrinterException("Port is Unavailable");
            }
            PortConnection port = new PortConnection(url.toString());
            // A missing or unknown model falls back to ReceiptPrinter2, which all the other
            // choices extend.
            ReceiptPrinter2 printer = "ReceiptPrinter".equals(model) ? new ReceiptPrinter(port)
                    : "ReceiptPrinter3".equals(model) ? new ReceiptPrinter3(port)
                    : "InvoicePrinter".equals(model) ? new InvoicePrinter(port) : new ReceiptPrinter2(port);
            if (text != null) {
                printer.print(text);
            } else if (printer instanceof ReceiptPrinter) {
                ((ReceiptPrinter) printer).printWorkflow(workflow.getLabel(), event.getValue(), fields);
            } else {
                // Every model other than ReceiptPrinter prints the event through
                // printFingerprints.
                printer.printFingerprints(workflow.getLabel(), event.getValue(), fields);
            }
            // true lets the caller carry on; on false the error screen is already shown.
            return true;
        } catch (Exception e) {
            showText(MenuTitles.errorTitle, new String[] {e.getMessage()});
            return false;
        }
    }

    // ------------------------------------------------------------------ screens

    private void render(Container screen) {
        // Each screen gets this controller before rendering; the command given on it comes back to
        // handleAction.
        screen.setController(this);
        formManager.renderScreen(screen, true, false, true);
    }

    private static void entry(Container screen, int index, String label) {
        // A list entry whose index comes back as the action string when it is chosen.
        screen.getItems().addElement(new FormItem(index, label, 4));
    }

    /**
     * A form of text lines, one item each.
     */
    private static Container screen(String title, int kind, String[] lines) {
        Container screen = new Container(title, kind);
        for (int i = 0; i < lines.length; i++) {
            // Each line is placed in a read-only text item through the six-argument constructor.
            screen.getItems().addElement(new FormItem(null, 0, 0, 0, lines[i], 0));
        }
        return screen;
    }

    /**
     * Text lines with Back; no lines shows "No Data Available".
     */
    private void showText(String title, String[] lines) {
        // Only null shows the placeholder; an empty array gives a form with only Back.
        Container screen = screen(title, 2, lines != null ? lines
                : new String[] {Localizer.INSTANCE.translate("No Data Available")});
        screen.getItems().addElement(new FormItem(UiLabels.backLabel, 1, 1));
        render(screen);
    }

    private static String value(Container screen, int index) {
        // An unfilled field reads as an empty string, never null.
        String value = ((FormItem) screen.getItems().elementAt(index)).getValue();
        return value == null ? "" : value;
    }

    private static String first(Vector values) {
        // Gives the first element's text, or null for a null or empty vector.
        return values == null || values.isEmpty() ? null : values.elementAt(0).toString();
    }
}
