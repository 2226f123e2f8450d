package app.sync;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.microemu.MIDletBridge;

import midlet.BarcodeApp;

public class StartTest {
    @Test
    public void startShowsTheLoginFormAndExitEndsTheMidlet() throws Exception {
        Phone.start();
        Phone.assertScreen("Login Form", "Account Id\nLogin Id\nPassword\n");
        Phone.command("Exit");
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() instanceof BarcodeApp; i++) {
            Thread.sleep(50);
        }
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof BarcodeApp);
    }
}
