/*
 * Starts a thread in its constructor that calls app.sender.sync once, and only when Settings has a
 * session whose picExt is non-null. The static lock lets only one SyncTask sync at a time across
 * all instances. Any Throwable is printed, so the thread still reaches its exit message.
 */
package app.sync;

import midlet.BarcodeApp;

public final class SyncTask implements Runnable
{
    private BarcodeApp app;
    private Thread syncThread;
    private static Object lock = new Object();

    public SyncTask(BarcodeApp app)
    {
        this.app = app;
        syncThread = new Thread(this);
        System.out.println("SyncTask.SyncTask() started " + syncThread.getName());
        syncThread.start();
    }

  public final boolean isRunning()
  {
    if (syncThread != null) {
      return syncThread.isAlive();
    }
    return false;
  }
  public final void cancel() {
    syncThread.interrupt();
  }
  public final void run() {
    System.out.println("### SyncTask:run() syncerThread run entered " + Thread.currentThread());
    try {
      synchronized (lock) {
        if ((Settings.getSession() != null) && (Settings.getSession().picExt != null)) {
          app.sender.sync();
        }
      }
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    System.out.println("### SyncTask:run() syncerThread run exited ");
  }
}
