/*
 * Shows a camera's video directly on this canvas and turns a captured frame into a media field's
 * "png" payload. openCamera creates, realizes and starts the player, adds Capture and Back, and
 * makes the canvas current. commandAction passes Capture to a new CaptureHandler given this
 * canvas, and closes the player on Back before restoring the host form. The static helpers let
 * outside code reach the private snapshot, player and host. captureImage has to run before
 * saveImage, or the payload is built with no data.
 */
package app.sync;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Camera viewfinder of a media field. Capture takes a snapshot and puts it into the field, then
 * the form is shown again.
 */
public final class CameraCanvas extends Canvas implements CommandListener {
    private final MediaField field;
    private final Display display;
    /**
     * Player and video control stay null until openCamera gets past creating them; Back and
     * saveImage use the player without a check.
     */
    private Player player = null;
    private VideoControl videoControl = null;
    private byte[] snapshot = null;
    private Command captureCommand = new Command(UiLabels.captureLabel, Command.SCREEN, 1);
    private Command backCommand = new Command(UiLabels.backLabel, Command.BACK, 2);

    public CameraCanvas(MediaField field, Display display) {
        this.field = field;
        this.display = display;
    }

    /**
     * Opens the chosen camera, as CameraChooser names it, and shows its viewfinder.
     */
    public void openCamera(String camera) {
        try {
            player = Manager.createPlayer("Front Camera".equals(camera) ? "capture://devcam1" : "capture://video");
            player.realize();
            videoControl = (VideoControl) player.getControl("VideoControl");
            // Direct video draws the viewfinder over this canvas itself, which is why paint draws
            // nothing.
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
            videoControl.setVisible(true);
            player.start();
            addCommand(captureCommand);
            addCommand(backCommand);
            setCommandListener(this);
            display.setCurrent(this);
        } catch (Exception e) {
            field.getHost().renderMessage("Camera", Localizer.INSTANCE.translate("Error: Phone has no Camera support"));
        }
    }

    protected void paint(Graphics g) {
    }

    public void commandAction(Command c, Displayable d) {
        if (c == captureCommand) {
            new CaptureHandler(this);
        } else if (c == backCommand) {
            player.close();
            field.getHost().restoreForm();
        }
    }

    /**
     * A null encoding asks the video control for the device's default image format.
     */
    static void captureImage(CameraCanvas camera) throws MediaException {
        camera.snapshot = camera.videoControl.getSnapshot(null);
    }

    /**
     * Puts the snapshot into the field as a "png" payload and shows the form with it.
     */
    static void saveImage(CameraCanvas camera) {
        // Runs the save task on this thread first, then stores the snapshot, releases the camera
        // and refreshes the form's picture items.
        new ImageSaveTask(new CaptureController(camera.field)).run();
        camera.field.setPayload(new Payload(camera.snapshot, "png"));
        camera.player.close();
        camera.field.getHost().refreshPictureItems();
    }

    static UiScreenManager getController(CameraCanvas camera) {
        return camera.field.getHost();
    }
}
