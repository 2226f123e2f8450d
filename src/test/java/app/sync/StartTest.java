/*
 * Starting the MIDlet must show the empty login form's three field labels, and its Exit command
 * must end the MIDlet.
 */
package app.sync;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startShowsTheLoginFormAndExitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.assertScreen("Login Form", "Account Id\nLogin Id\nPassword\n");
        Phone.command("Exit");
        assertTrue(Phone.ended());
    }
}
