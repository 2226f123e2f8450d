package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import stub.server.FieldServer;

/**
 * Test helper: starts the MIDlet the way the host does (MicroEmulator's Headless, memory RMS) with
 * the suite's JAD, and works its screens as a user does, through their commands.
 */
final class Phone {
    /**
     * Every fixture starts its FieldServer on this port, so test classes must not run at the same
     * time.
     */
    static final int PORT = 8765;

    /** Starts the MIDlet; one per test JVM. */
    static void start() throws Exception {
        // The system class loader makes midlet.BarcodeApp and UiScreenManager the same classes the
        // tests see, which the instanceof checks in ended and fire rely on. The About screen shows
        // the suite properties read from the JAD.
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", new File("BarcodeApp.jad").getAbsolutePath(),
                "midlet.BarcodeApp"});
    }

    /** Waits up to 5 s for the MIDlet to end; true when it has. */
    static boolean ended() throws InterruptedException {
        // This polls 100 × 50 ms.
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof midlet.BarcodeApp; i++) {
            Thread.sleep(50);
        }
        return !(MIDletBridge.getCurrentMIDlet() instanceof midlet.BarcodeApp);
    }

    /** Starts the MIDlet again in the same host, as a user does after Exit: RMS is kept. */
    static void restart() throws Exception {
        // The result is ignored. The step only gives the old MIDlet time to end before Common's
        // private static instance starts a new one.
        ended();
        Field instance = Common.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ((Common) instance.get(null)).initMIDlet(true);
    }

    /** The server's data while it runs on a copy, as startLoggedIn makes. */
    static File data;

    /** The server on a copy of the sample data, the MIDlet, and the user demo logged in. */
    static FieldServer startLoggedIn() throws Exception {
        // Working on a temporary copy keeps changeData away from stubs/server-data.json. The copy
        // is deleted when the JVM exits.
        data = File.createTempFile("server-data", ".json");
        data.deleteOnExit();
        Files.copy(new File("stubs/server-data.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        FieldServer server = new FieldServer(PORT, data);
        start();
        login("100", "demo", "1234");
        await("Main Menu");
        return server;
    }

    /** Changes the server's data: the first text is replaced by the second. */
    static void changeData(String text, String replacement) throws Exception {
        // Every occurrence of the text is replaced. If there is no match, the file is written back
        // unchanged.
        String content = new String(Files.readAllBytes(data.toPath()), "UTF-8");
        Files.write(data.toPath(), content.replace(text, replacement).getBytes("UTF-8"));
    }

    /**
     * The Login Form fields are in this order: 0 account, 1 user, 2 password.
     */
    static void login(String account, String user, String password) throws Exception {
        await("Login Form");
        type(0, account);
        type(1, user);
        type(2, password);
        command("Login");
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Waits up to 20 s for a screen with this title and returns it. */
    static Displayable await(String title) throws InterruptedException {
        // This polls 400 × 50 ms = 20 s. fail throws, so callers never receive the null below.
        for (int i = 0; i < 400; i++) {
            Displayable d = current();
            if (d != null && title.equals(d.getTitle())) {
                return d;
            }
            Thread.sleep(50);
        }
        Displayable d = current();
        fail("expected screen " + title + " but was " + (d == null ? null : d.getTitle()) + " " + text());
        return null;
    }

    /** Gives the command with this label on the current screen, waiting up to 20 s for it. */
    static void command(String label) throws Exception {
        // The command list is read by reflection because Displayable does not make it public.
        Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
        getCommands.setAccessible(true);
        // The sleep sits in the loop update, so a command that is already there is fired without
        // any wait. While no screen is shown, the screen counts as having no commands.
        for (int wait = 0; wait < 400; wait++, Thread.sleep(50)) {
            Displayable d = current();
            Vector commands = d == null ? new Vector() : (Vector) getCommands.invoke(d);
            for (int i = 0; i < commands.size(); i++) {
                Command c = (Command) commands.elementAt(i);
                // The label must match exactly, unlike select, which matches part of an entry.
                if (c.getLabel().equals(label)) {
                    fire(d, c);
                    return;
                }
            }
        }
        fail("no command " + label + " on " + current().getTitle());
    }

    /** Chooses the entry whose text contains this label, waiting up to 20 s for such a list. */
    static void select(String label) throws Exception {
        for (int wait = 0; wait < 400; wait++, Thread.sleep(50)) {
            Displayable shown = current();
            if (shown instanceof List) {
                List list = (List) shown;
                for (int i = 0; i < list.size(); i++) {
                    // The first entry that contains the label wins, so a label that is part of an
                    // earlier entry picks that entry.
                    if (list.getString(i).indexOf(label) != -1) {
                        list.setSelectedIndex(i, true);
                        fire(list, List.SELECT_COMMAND);
                        return;
                    }
                }
            }
        }
        fail("no entry " + label + " on " + current().getTitle());
    }

    /** The application leaves its screen on a background task: waits until it has. */
    private static void fire(Displayable d, Command c) throws Exception {
        Method getListener = Displayable.class.getDeclaredMethod("getCommandListener");
        getListener.setAccessible(true);
        // The listener runs on the test thread, not on the display's event thread.
        CommandListener listener = (CommandListener) getListener.invoke(d);
        listener.commandAction(c, d);
        // Only a UiScreenManager listener is waited for, up to 20 s, until the screen changes. A
        // command that keeps the same screen therefore costs the full 20 s.
        for (int i = 0; i < 400 && listener instanceof UiScreenManager && current() == d; i++) {
            Thread.sleep(50);
        }
    }

    /** Gives the default command of the item at this position of the current form. */
    static void press(int index) throws Exception {
        // defaultCommand and commandListener are private fields of the emulator's Item.
        Item item = ((Form) current()).get(index);
        Field command = Item.class.getDeclaredField("defaultCommand");
        Field listener = Item.class.getDeclaredField("commandListener");
        command.setAccessible(true);
        listener.setAccessible(true);
        ((ItemCommandListener) listener.get(item)).commandAction((Command) command.get(item), item);
    }

    /** Types into the text field at this position of the current form. */
    static void type(int index, String text) {
        ((TextField) ((Form) current()).get(index)).setString(text);
    }

    static void choose(int index, int option) {
        ((ChoiceGroup) ((Form) current()).get(index)).setSelectedIndex(option, true);
    }

    /** The entries of a list or the texts of a form's string items, one a line. */
    static String text() {
        Displayable d = current();
        StringBuffer text = new StringBuffer();
        // Each line ends with '\n', so an empty screen gives "" and a non-empty one ends in a
        // newline.
        for (int i = 0; d instanceof List && i < ((List) d).size(); i++) {
            text.append(((List) d).getString(i)).append('\n');
        }
        for (int i = 0; d instanceof Form && i < ((Form) d).size(); i++) {
            Item item = ((Form) d).get(i);
            // Any item other than a StringItem contributes its label, for example "Account Id" for
            // a text field.
            text.append(item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel()).append('\n');
        }
        return text.toString();
    }

    /** Waits up to 20 s for a screen with this title and text. */
    static void assertScreen(String title, String expectedText) throws InterruptedException {
        // await fails at once if the title changes; otherwise this waits up to 20 s for the text.
        // The assertion below reports the last text seen.
        for (int i = 0; i < 400 && await(title) != null && !expectedText.equals(text()); i++) {
            Thread.sleep(50);
        }
        assertEquals(expectedText, text());
    }
}
