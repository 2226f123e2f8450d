/*
 * Runs a server sync on whatever thread executes it and shows the returned text on a sync screen,
 * or shows an error screen with the exception message when the sync throws.
 */
package app.sync;

final class ScreenUpdateTask implements Runnable
{
	private final Container container;
	
	ScreenUpdateTask(BackgroundWorker worker, Container container)
	{
		 this.container = container;
	}
	
	  public final void run()
	  {
		  try
		  {
			  System.out.println("==============> in this loop");
			  String response = BackgroundWorker.getApp().sender.sync();
			  this.container.getController().showScreen(MenuTitles.syncToServerTitle, response, true, false);
		  }
		  catch (Exception exception)
		  {
			  exception.printStackTrace();
			  this.container.getController().showScreen("Error Screen", "IO Exception:\n" + exception.getMessage(), true, false);
		  }
		
	}
}
