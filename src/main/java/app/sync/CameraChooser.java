/*
 * Shows a form with an exclusive Front/Back camera choice and, when the OK command fires, hands
 * the chosen entry's text to a new CameraCanvas. run builds the form, registers this object as its
 * command listener and makes the form current, so commandAction can only be reached after run has
 * created cameraChoice. The last pick is kept in a static field shared by all instances.
 */
package app.sync;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * CameraChooser lets the user pick the front or back camera and then opens
 * the camera canvas.
 */
public final class CameraChooser extends Thread implements CommandListener {

	/**
	 * Display for the canvas.
	 */
	private Display display;

	private ChoiceGroup cameraChoice = null;

	private static String selectedCamera = "Back Camera";

	private MediaField field = null;

	public CameraChooser(Display display, MediaField field) {

		this.display = display;
		this.field = field;
	}

	public final void commandAction(Command c, Displayable d) {
		// Commands are matched by label text rather than identity, so any command carrying the OK
		// label opens the camera.
		if (c.getLabel().equals(UiLabels.okLabel)) {
			int selected = cameraChoice.getSelectedIndex();
			// The entry's display text, for example "Back Camera", is the value openCamera
			// receives.
			selectedCamera = cameraChoice.getString(selected);

			StorageUtils.saveError("going to camera canvas");

			CameraCanvas camera = new CameraCanvas(field, display);
			StorageUtils.saveError(" instep 10");
			camera.openCamera(selectedCamera);
		}
	}

	public final void run() {
		Form form = new Form("");
		cameraChoice = new ChoiceGroup("Camera", Choice.EXCLUSIVE);

		StorageUtils.saveError("going to camera canvas");

		cameraChoice.append("Front Camera", null);

		cameraChoice.append("Back Camera", null);

		form.addCommand(new Command(UiLabels.okLabel, Command.OK, 1));
		form.append(cameraChoice);
		form.setCommandListener(this);

		display.setCurrent(form);	}

}
