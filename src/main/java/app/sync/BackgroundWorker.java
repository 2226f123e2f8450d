/*
 * Runs one background job on its own thread. startWithDisplay creates a LogicController for the
 * display and starts the application, while startTask hands a Container to its own controller's
 * handleAction. mode is set just before start and picks the branch in run. A Thread can be started
 * only once, so each instance runs one job. runInThread does not use this thread and starts a
 * separate one with a ScreenUpdateTask.
 */
package app.sync;

import javax.microedition.lcdui.Display;

import midlet.BarcodeApp;

public final class BackgroundWorker extends Thread {
    
    private LogicController     controller  = null;
    private Display             display     = null;
    private short               mode        = 0;
    private Container           task       = null;
    /**
     * Static, so it is shared by all instances; in this code only the BarcodeApp constructor sets
     * it, and mode 0 and getApp read it.
     */
    private static BarcodeApp  app         = null;
    private SyncData        callback    = null; 

    public BackgroundWorker() {
    }
    
    public BackgroundWorker(UiScreenManager manager){
    }
    
    public BackgroundWorker(BarcodeApp app) {
        BackgroundWorker.app = app;
    }

    
    public final void run() {
         System.out.println("GenericThread run() entered:"+Thread.currentThread());
        if(mode == 0){
             System.out.println("==============> in this loop1");
            controller = new LogicController(display);
            controller.setMidlet(BackgroundWorker.app);
            controller.appStarts();
        } else if (mode ==1){
             System.out.println("==============> in this loop2");
            try {
                task.getController().handleAction(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
         System.out.println("GenericThread run() exited:" + Thread.currentThread());
    }
    public final void runInThread(Container scr){
        task = scr;
        new Thread(new ScreenUpdateTask(this, scr)).start();
    }
    public final void startWithDisplay(Display disp){
        display = disp;
        mode = 0;
        this.start();
    }
    public final void startTask(Container scr, SyncData callback){
        task = scr;
        this.callback = null;
        mode = 1;
        this.start();
    }

    static BarcodeApp getApp()
    {
      return app;
    }
}
