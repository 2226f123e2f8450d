/*
 * Runs one session against the sample data file used in place, not a copy. It covers a refused
 * login, a good login and its menu, then an offline unlock after Exit and restart. The tests
 * depend on name order: each one starts on the screen the previous one left.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stub.server.FieldServer;

/** Log in, the main menu and a workflow's events, then unlock offline after a restart. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SessionTest {
    static FieldServer server;

    @BeforeClass
    public static void start() throws Exception {
        server = new FieldServer(Phone.PORT, new File("stubs/server-data.json"));
        Phone.start();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void a_wrongPasswordIsRefusedAtLogin() throws Exception {
        Phone.login("100", "demo", "9999");
        // A wrong password gives an Error screen, and Back returns to the login form.
        Phone.assertScreen("Error", "Login Failed. Please Try Again\n");
        Phone.command("Back");
        Phone.await("Login Form");
    }

    @Test
    public void b_loginShowsTheWorkflowsAndTheirEvents() throws Exception {
        Phone.login("100", "demo", "1234");
        Phone.await("Main Menu");
        String menu = Phone.text();
        assertEquals(menu, " Sync to Server\n Schedule\n View Log\n More...\n",
                menu.substring(menu.indexOf(" Sync")));
        Phone.select("Delivery");
        // Delivery lists its two events, Pickup and Drop.
        Phone.assertScreen("Delivery", " Pickup\n Drop\n");
    }

    @Test
    public void c_unlockAfterRestartNeedsNoServer() throws Exception {
        // Leaves the Delivery screen that the previous test left open.
        Phone.command("Back");
        Phone.await("Main Menu");
        Phone.command("Exit");
        // With the server stopped before restart, the unlock below can only pass using data kept
        // in RMS.
        server.stop();
        Phone.restart();
        Phone.await("Unlock Application");
        Phone.type(0, "1111");
        Phone.command("Login");
        // A wrong PIN is refused the same way as at login.
        Phone.assertScreen("Error", "Login Failed. Please Try Again\n");
        Phone.command("Back");
        Phone.await("Unlock Application");
        // The password from the earlier login unlocks the phone offline, and the stored workflows
        // are still there.
        Phone.type(0, "1234");
        Phone.command("Login");
        Phone.await("Main Menu");
        Phone.select("Inspection");
        Phone.assertScreen("Inspection", " Site Check\n");
    }
}
