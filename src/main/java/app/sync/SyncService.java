/*
 * Runs a background loop that, about once a minute, records a low battery reading, reads settings,
 * and starts tracking, sync and assignment work when their intervals have passed. The constructor
 * picks a location provider and starts the loop thread at once. stopService clears the running
 * flag, resets the provider, stops any running tasks and interrupts the thread. Static flags let
 * other classes read the battery level, request an early sync and keep a notification flag, and
 * trackingEnabled can be cleared from outside to stop new tracking tasks.
 */
package app.sync;

import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;

import midlet.BarcodeApp;

public final class SyncService implements Runnable {

    /**
     * Loop condition for run; it is volatile so that the clear done in stopService on another
     * thread is seen by the loop.
     */
    private volatile boolean flag;
    private ItemProvider gps;

    private BarcodeApp app;

    private Thread thread;

    /**
     * Last reading under the platform threshold, 0 until one is seen; higher readings leave it
     * unchanged.
     */
    private static int batteryLevel;
    private static boolean newScheduleFlag;

    private SyncTask syncer;
    private TrackerTask tracker;

    /**
     * Clearing this stops new TrackerTasks from being created but leaves a running one alone.
     */
    public volatile boolean trackingEnabled = true;

    public SyncService(BarcodeApp app) {
        this.flag = true;
        this.gps = null;
        this.thread = null;
        this.syncer = null;
        this.tracker = null;
        this.trackingEnabled = true;

        System.out.println("### SyncService: cnstr entered " + Thread.currentThread());
        this.app = app;
        if (gps == null) {
            // Use JSR-179 Location API if available
            try {
                // Class.forName throws ClassNotFoundException when the location API is missing,
                // and the platform check raises the same exception, so both cases fall back to
                // LocationTracker.
                Class locationClass = Class.forName("javax.microedition.location.Location");
                if (locationClass == null
                        || System.getProperty("microedition.platform").indexOf("NokiaN73") != -1) {
                    throw new ClassNotFoundException();
                }
                gps = new LocationTracker2();
                Class listcl = Class.forName("javax.microedition.location.LocationListener");
                if (listcl == null
                        || System.getProperty("microedition.platform").indexOf("NokiaN73") != -1) {
                    throw new ClassNotFoundException();
                }
                gps = new LocationTracker2();
            } catch (ClassNotFoundException ce) {
                // no usable location API on this device
                gps = new LocationTracker();
            }
            System.out.println("### SyncService:run() gps: " + this.gps + " created");
        }

        // All fields are set before the thread starts, so run sees app and gps from its first
        // pass.
        this.thread = new Thread(this);
        this.thread.start();
    }

    public void stopService() {
        System.out.println("SyncService.stopService() running is false");
        // run checks this only at the top of each pass. The interrupt at the end cuts short the 60
        // s sleep, whose InterruptedException is caught, so the loop test then ends run.
        this.flag = false;

        if (gps != null) {
            gps.reset();
        }
        System.out.println("SyncService.stopService() gps dead");
        if (syncer != null) {
            if (syncer.isRunning()) {
                System.out.println("SyncService.stopService() syncer dead");
                syncer.cancel();
            }
        }
        if (tracker != null) {
            if (tracker.isRunning()) {
                System.out.println("SyncService.stopService() tracker dead");
                tracker.stop();
            }
        }
        this.thread.interrupt();
        System.out.println("SyncService.stopService() exited");
    }

    public void run() {
        // All three timers start when the thread starts, so the first tracker, sync and assignment
        // request each wait one full interval; only a requested new schedule starts a sync sooner.
        long lastSyncTime = System.currentTimeMillis();
        long lastTrackTime = lastSyncTime;
        long lastAssignTime = lastSyncTime;
        while (flag) {
            System.out.println("### SyncService:run() entered" + Thread.currentThread());
            String st = null;
            int val = 0;
            // check battery level
            System.out.println("@@@@@@@" + System.getProperty("microedition.platform"));
            // Only low readings are kept: below 10 on the platforms matched here and below 20
            // elsewhere, so a reading of 50 leaves batteryLevel as it was.
            if (System.getProperty("microedition.platform").indexOf("Nokia") != -1) {
                System.out.println("==========================>in this loop");
                st = System.getProperty("com.nokia.mid.batterylevel");
                if (st != null) {
                    val = Integer.parseInt(st);
                    if (val < 10) {
                        batteryLevel = val;
                    }
                }
            } else {
                st = System.getProperty("batterylevel");
                if (st != null) {
                    val = Integer.parseInt(st);
                    if (val < 20) {
                        batteryLevel = val;
                    }
                }
            }
            try {
                // read settings and check the tracking time window
                String ssnst = (String) Settings.getSettings().get("AUTO_TRACKING_ENABLED");

                String ssfst = (String) Settings.getSettings().get("SENDING_FREQUENCY");

                String assignmentRequestTimerString = (String) Settings.getSettings().get("ASSIGNMENT_CHECK_INTERVAL");

                String enableAsgst = (String) Settings.getSettings().get("ASSIGNMENT_ENABLED");
                Settings.getSettings().get("ENABLE_AUDIO");
                // check tracking enabled
                if (ssnst != null && ssnst.equals("1") && trackingEnabled) {
                    boolean inTimeWindow = false;
                    // Times are minutes since midnight, 0 to 1439; an equal start and end, or the
                    // full 0 to 1439 default, means tracking at any time.
                    int startTime = 0, endTime = 1439;
                    String st2 = (String) Settings.getSettings().get("TRACKING_START_TIME");
                    String et2 = (String) Settings.getSettings().get("TRACKING_END_TIME");
                    if (st2 != null) {
                        startTime = Integer.parseInt(st2);
                    }
                    if (et2 != null) {
                        endTime = Integer.parseInt(et2);
                    }
                    if (startTime == endTime || (startTime == 0 && endTime == 1439)) {
                        inTimeWindow = true;
                    } else if (startTime > endTime) {
                        Calendar now2 = Calendar.getInstance();
                        int hr2 = now2.get(Calendar.HOUR_OF_DAY);
                        int min2 = now2.get(Calendar.MINUTE);
                        int ntime2 = hr2 * 60 + min2;

                        if (endTime >= ntime2 || startTime <= ntime2) {
                            inTimeWindow = true;
                        }
                    } else {
                        Calendar now2 = Calendar.getInstance();
                        int hr2 = now2.get(Calendar.HOUR_OF_DAY);
                        int min2 = now2.get(Calendar.MINUTE);
                        int ntime2 = hr2 * 60 + min2;

                        // Both ends are inclusive: with 540 to 1020, 17:00 (1020) is inside and
                        // 17:01 is not.
                        if (startTime <= ntime2 && endTime >= ntime2) {
                            inTimeWindow = true;
                        }
                    }
                    if (inTimeWindow) {
                        if (tracker == null || (tracker != null && !tracker.isRunning())) {
                            String trackerFreqst = (String) Settings.getSettings().get("TRACKING_FREQUENCY");
                            // The tracker interval in minutes grows by one base interval for every
                            // 15 updates: a base of 2 with an update counter of 31 gives 31 / 15 =
                            // 2, so 2 + 2 * 2 = 6 minutes.
                            int reductionMinutes = 0, backoffPercent = 1;
                            int cnt = Settings.getUpdateCounter();
                            reductionMinutes = cnt / 15;
                            long minimumTrackerInterval = 2;
                            if (trackerFreqst != null) {
                                if (!trackerFreqst.equals("")) {
                                    minimumTrackerInterval = Integer.parseInt(trackerFreqst);
                                }
                            }
                            long trackerTaskRunMinimumInterval;

                            // simple back off after updates
                            trackerTaskRunMinimumInterval = (minimumTrackerInterval + backoffPercent * (minimumTrackerInterval * reductionMinutes));


                            long currTime = System.currentTimeMillis();
                            // The interval is in minutes and is converted to milliseconds.
                            // lastTrackTime moves only when a tracker is created, so passes inside
                            // the interval change nothing.
                            if (currTime - lastTrackTime >= trackerTaskRunMinimumInterval * 60 * 1000) {
                                tracker = new TrackerTask(this);
                                System.out.println("*** SyncService:run() trackerThread: " + tracker + " created");
                                lastTrackTime = currTime;
                            }
                        }
                    }
                }

                // A new SyncTask is made only when none exists or the previous one has finished,
                // even if newScheduleFlag is set.
                if (syncer == null || (syncer != null && !syncer.isRunning())) {
                    long minimumSenderInterval = 120 * 1000; //2 min
                    if (ssfst != null) {
                        if (!"".equals(ssfst)) {
                            // SENDING_FREQUENCY is in minutes, and the 60000L constant makes the
                            // product long, so 5 gives 300000 ms.
                            minimumSenderInterval = Integer.parseInt(ssfst) * 60000L;
                        }
                    }

                    long currTime = System.currentTimeMillis();
                    if ((currTime - lastSyncTime >= minimumSenderInterval) || newScheduleFlag == true) {
                        syncer = new SyncTask(app);
                        System.out.println("*** SyncService:run() syncerThread: " + syncer + " created");

                        lastSyncTime = currTime;
                        newScheduleFlag = false;
                        System.out.println("*** SyncServeice: Settings.getNewSchedule() " + Settings.isSchedulesChanged());
                    }
                }
                if (enableAsgst != null && enableAsgst.equals("1")) {
                    long minimumSenderInterval = 120 * 1000; //2 min
                    if (assignmentRequestTimerString != null) {
                        if (!"".equals(assignmentRequestTimerString)) {
                            minimumSenderInterval = Integer.parseInt(assignmentRequestTimerString) * 60000L;
                        }
                    }
                    long currTime = System.currentTimeMillis();
                    // Unlike the sync and tracker tests, this one is strict: exactly one interval
                    // elapsed is not enough.
                    if ((currTime - lastAssignTime) > minimumSenderInterval) {
                        Vector vecx = Settings.getAssignmentRequestNames();
                        app.sender.loginWithSession(vecx);
                        System.out.println("*** SyncService:run() syncerThread: " + syncer + " Syncing assignments");
                        lastAssignTime = currTime;
                    }
                    // The schedule-changed alert is checked only when assignments are enabled. It
                    // is shown with no timeout, the flag is reset first so the alert appears once,
                    // and the thread then sleeps 5 s.
                    if (Settings.isSchedulesChanged()) {
                        AlertType.INFO.playSound(app.getDisplay());
                        Settings.setSchedulesChanged(false);
                        Alert waitscr = new Alert("Alert!", "New Schedules recieved..", null, AlertType.INFO);
                        waitscr.setTimeout(Alert.FOREVER);
                        Display.getDisplay(app).setCurrent(waitscr);
                        Thread.sleep(5000);
                    }
                }
                String sleepMinutes = "";
                // sleepMinutes is always empty here, so each pass sleeps 60 s; the clamp keeps any
                // parsed value at one minute or more.
                int sleepSecs = 60; // 1 minute;
                if (!sleepMinutes.equals("")) {
                    sleepSecs = Integer.parseInt(sleepMinutes) * 60;
                }
                if (sleepSecs < 60) {
                    sleepSecs = 60;
                }
                System.out.println("### SyncTask:run() sleepSecs entered " + Thread.currentThread());
                try {
                    Thread.sleep(sleepSecs * 1000);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
                System.out.println("### SyncService:run() woken up after" + sleepSecs + "s");

            } catch (Throwable t) {
                // Any failure in the pass, such as a non-numeric setting, is printed and the loop
                // goes on. Because the sleep sits inside the try, a failure before it starts the
                // next pass at once.
                t.printStackTrace();
            }
        }
    }

    public ItemProvider getGps() {
        return gps;
    }

    static ItemProvider gpsOf(SyncService service) {
        return service.gps;
    }

    static int getBatteryLevel() {
        return batteryLevel;
    }
    private static boolean notifiedFlag;

    static boolean isNotified() {
        return notifiedFlag;
    }

    /**
     * Always sets the flag and returns true. The next pass then starts a SyncTask without waiting
     * for the send interval, provided none is running.
     */
    static boolean requestNewSchedule(boolean newSchedule) {
        newScheduleFlag = true;
        return true;
    }

    /**
     * Stores the notification flag read by isNotified and returns the value passed in.
     */
    static boolean setNotified(boolean notified) {
        notifiedFlag = notified;
        return notified;
    }
}
