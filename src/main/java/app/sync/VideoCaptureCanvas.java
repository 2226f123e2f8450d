/*
 * Records a short 3GP video from the device camera with a preview on this Canvas. run opens a
 * capture player, attaches the direct-video preview to this canvas and adds the record command.
 * Pressing that command sets up recording, starts the player, waits five seconds, then commits and
 * closes the player. Progress and error messages pile up in log, which is shown on an error form
 * when something throws.
 */
package app.sync;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public final class VideoCaptureCanvas extends Canvas
implements Runnable, CommandListener
{
	private Display display = null;
	private Command recordCommand = null;
	private StringBuffer log = new StringBuffer();
	private Player player = null;
	private VideoControl videoControl = null;
	private RecordControl recordControl = null;
	private boolean started = false;
	private ByteArrayOutputStream videoStream = null;

	public VideoCaptureCanvas(Display display) { this.display = display; }

	protected final void paint(Graphics graphics)
	{
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.recordCommand)
			try
			{
				// Recording is set up before the player starts; in MMAPI, startRecord on an
				// unstarted player waits and begins when the player starts.
				startRecording(null);
				startPlayer();
				this.display.setCurrent(this);
				// The five-second sleep on the calling thread sets the clip length, since
				// recording runs until the commit below.
				try {
					Thread.sleep(5000L); } catch (InterruptedException interruptedException) {
					System.out.println("CameraCanvas.takeVideo(): Interrupted" + interruptedException);
				}
				this.log.append("slept for 5 secs");
				// Holding the same lock as startPlayer and startRecording keeps commit and close
				// from interleaving with them.
				synchronized (this) {
					this.recordControl.commit();
					this.log.append("committed rc");
					this.player.close();
					this.log.append("closed player");
					this.videoStream.toByteArray();
					this.log.append("created videodata");
				}
			}
			catch (Exception exception) {
				this.log.append(exception.getMessage());
				Form errorForm = new Form("Error1");
				errorForm.append(exception.getMessage() + "\n" +
						"MSG: " + this.log);
				this.display.setCurrent(errorForm);
			}
	}

	public final void run()
	{
		try
		{
			this.player = Manager.createPlayer("capture://video?encoding=3gp&width=320&height=240");
			this.player.realize();
			this.videoControl = (VideoControl)this.player.getControl("VideoControl");

			// Without a VideoControl the player is released, but the canvas is still made current
			// below.
			if (this.videoControl == null) {
				releasePlayer();
			}
			else {
				// The preview is drawn on this canvas.
				this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
				this.videoControl.setDisplayFullScreen(false);

				this.recordCommand = new Command(UiLabels.recordLabel, Command.OK, 1);
				addCommand(this.recordCommand);
				setCommandListener(this);
			}
		}
		catch (Exception exception)
		{
			this.log.append(exception.getMessage());
			Form errorForm = new Form("Error2");
			errorForm.append(exception.getMessage() + "\n" + "MSG: " + this.log);
			this.display.setCurrent(errorForm);
			return;
		}
		this.display.setCurrent(this);
	}

	private synchronized void startPlayer()
	{
		if ((this.player != null) && (!this.started))
		{
			try
			{
				this.player.start();
				this.videoControl.setVisible(true);
			}
			catch (Exception exception)
			{
				releasePlayer();
			}
			// started is set even when start failed and the player was released, so no second
			// start is tried.
			this.started = true;
		}
	}

	private synchronized void startRecording(ByteArrayOutputStream stream)
	{
		this.recordControl = (RecordControl)this.player.getControl("RecordControl");

		// A new buffer is created on each call and becomes the record stream that is read after
		// commit.
		this.videoStream = new ByteArrayOutputStream();
		this.recordControl.setRecordStream(this.videoStream);
		this.log.append("set output on RC");
		this.recordControl.startRecord();
		this.log.append("started record");
	}

	private void releasePlayer()
	{
		try
		{
			if (this.player != null)
			{
				// deallocate releases the camera before close, and the references are nulled so
				// later checks see no player.
				this.player.deallocate();
				this.player.close();
				this.player = null;
			}
			this.videoControl = null;
		}
		catch (Exception exception)
		{
			System.out.println("CameraCanvas.discardPlayer(): Exception :" + exception);
		}
	}
}
