package midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.sync.BackgroundWorker;
import app.sync.DateUtils;
import app.sync.SyncManager;

/**
 * The MIDlet: the host creates it and calls startApp, which hands the display to the application
 * logic. The server it talks to is the application property Server-Address (host:port), and
 * Backup-Server-Address when that one fails.
 */
public final class BarcodeApp extends MIDlet {

    public SyncManager sender = null;

    protected void startApp() {
        // startApp can run again after a pause; this guard keeps a single SyncManager and a single
        // worker.
        if (sender == null) {
            DateUtils server = new DateUtils(getAppProperty("Server-Address"),
                    getAppProperty("MIDlet-Name") + "/" + getAppProperty("MIDlet-Version"));
            String backup = getAppProperty("Backup-Server-Address");
            // With no backup property, the server object's own label is passed instead.
            server.setText(backup != null ? backup : server.label);
            sender = new SyncManager(server);
            new BackgroundWorker(this).startWithDisplay(getDisplay());
        }
    }

    public Display getDisplay() {
        // Display.getDisplay always returns the same display for this MIDlet.
        return Display.getDisplay(this);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
