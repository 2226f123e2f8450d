/*
 * Runs a camera capture and save on its own thread, and the constructor starts that thread, so
 * creating the object begins the work.
 */
package app.sync;

final class CaptureHandler implements Runnable
{
	private Thread thread;
	private final CameraCanvas camera;
	
	  public CaptureHandler(CameraCanvas camera)
	  {
		  this.camera = camera;
		  this.thread = new Thread(this);
		  this.thread.start();
	  }

	  public final void run()
	  {
		try
		{
			CameraCanvas.captureImage(this.camera);
			CameraCanvas.saveImage(this.camera);
		}
		catch (Exception exception)
		{
			CameraCanvas.getController(this.camera).renderMessage("Camera", Localizer.INSTANCE.translate("Error! Could Not Save the Image." + exception));
			try
			{
				// The pause keeps the error message on screen for two seconds before renderBack is
				// called.
				Thread.sleep(2000L);
			}
			catch (Exception sleepException)
			{
				System.out.println("HandleCapture.run(): Exception: " + sleepException);
			}
			CameraCanvas.getController(this.camera).renderBack(0, false, false);
		}
	}
}
