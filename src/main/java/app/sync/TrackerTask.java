package app.sync;

/**
 * Stores one "TR" event holding the tracker's current position, sent with the next sync. It runs
 * on its own thread, started by the constructor.
 */
final class TrackerTask implements Runnable {
    private final SyncService service;
    private final Thread thread;

    /**
     * The thread starts here, so the task runs as soon as it is built.
     */
    TrackerTask(SyncService service) {
        this.service = service;
        thread = new Thread(this);
        thread.start();
    }

    boolean isRunning() {
        return thread.isAlive();
    }

    void stop() {
        // run never checks the interrupt flag, so a store already under way still completes.
        thread.interrupt();
    }

    public void run() {
        EventData event = new EventData("0", "TR");
        LocationRecord position = SyncService.gpsOf(service).getPrimary();
        // Without a primary fix the event is stored with no location.
        if (position != null) {
            event.location = position;
        }
        // SyncManager ends the update when the server has answered this event
        Settings.beginUpdate();
        StorageUtils.saveEvents(LogicController.eventRecord(event));
    }
}
