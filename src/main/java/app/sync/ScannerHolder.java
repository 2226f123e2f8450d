package app.sync;

/**
 * The Bluetooth scanner: reads the codes it sends, one line each, and hands them to the scanner
 * field that has focus. The link is held only while a form with a scanner field is used, so the
 * same serial port is free for printing when a form command is given.
 */
public final class ScannerHolder implements Runnable {

    /**
     * One shared instance, null until setScanner succeeds.
     */
    public static ScannerHolder scanner = null;

    private final PrinterConnection connection;
    /**
     * True from the start because setScanner opens the connection before it builds the holder.
     */
    private boolean opened = true;
    private Thread reader = null;
    private ScannerField field = null;

    private ScannerHolder(PrinterConnection connection) {
        this.connection = connection;
    }

    /**
     * Opens the connection; a port that cannot be opened leaves the scanner as it was.
     */
    public static void setScanner(PrinterConnection connection) throws DataException {
        // Opening first means a failure throws before the shared scanner is replaced.
        connection.open();
        scanner = new ScannerHolder(connection);
    }

    /**
     * Starts reading, opening the link again when it was closed.
     */
    public synchronized void start() {
        // At most one reader thread; starting again while one is reading does nothing.
        if (reader != null) {
            return;
        }
        try {
            if (!opened) {
                connection.open();
                opened = true;
            }
            reader = new Thread(this);
            reader.start();
        } catch (DataException e) {
            System.out.println("ScannerHolder.start(): " + e.getMessage());
        }
    }

    public synchronized void setField(ScannerField field) {
        this.field = field;
    }

    public synchronized void clearField() {
        field = null;
    }

    /**
     * Stops reading and closes the link, which ends a read in progress.
     */
    public void disable() {
        Thread stopped;
        // Clearing reader under the lock makes the loop test in run fail, so the old thread stops
        // after its current read.
        synchronized (this) {
            stopped = reader;
            reader = null;
            if (!opened) {
                return;
            }
            opened = false;
        }
        try {
            // Close and join happen outside the lock: the reader takes the monitor after each
            // line, and holding it here while joining would stall both threads.
            connection.close();
            if (stopped != null) {
                // Waits at most a second; a reader still blocked after that is not waited for.
                stopped.join(1000);
            }
        } catch (Exception e) {
            System.out.println("ScannerHolder.disable(): " + e.getMessage());
        }
    }

    public void run() {
        Thread self = Thread.currentThread();
        try {
            while (reader == self) {
                String line = connection.readLine().trim();
                ScannerField target;
                synchronized (this) {
                    // Checked again under the lock, so a line read after disable never reaches the
                    // field.
                    target = reader == self ? field : null;
                }
                // Blank lines, and lines read while no field has focus, are dropped.
                if (target != null && line.length() > 0) {
                    target.appendData(line);
                }
            }
        } catch (DataException e) {
            System.out.println("ScannerHolder.run(): " + e.getMessage());
        }
    }
}
