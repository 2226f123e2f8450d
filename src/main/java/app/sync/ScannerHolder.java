package app.sync;

/**
 * Reads the codes a Bluetooth scanner sends, one line each, and hands them to the scanner field
 * that has focus.
 */
public final class ScannerHolder implements Runnable {

    public static ScannerHolder scanner = null;

    private final PrinterConnection connection;
    private ScannerField field = null;
    private Thread reader = null;
    private volatile boolean enabled = false;

    private ScannerHolder(PrinterConnection connection) {
        this.connection = connection;
    }

    /**
     * Opens the connection; a port that cannot be opened leaves no scanner.
     */
    public static void setScanner(PrinterConnection connection) throws DataException {
        connection.open();
        scanner = new ScannerHolder(connection);
    }

    /**
     * Starts reading, once; a disabled reader reads again.
     */
    public synchronized void start() {
        enabled = true;
        if (reader == null) {
            reader = new Thread(this);
            reader.start();
        }
    }

    public synchronized void setField(ScannerField field) {
        this.field = field;
    }

    public synchronized void clearField() {
        field = null;
    }

    /**
     * Codes that arrive while disabled are read and dropped.
     */
    public void disable() {
        enabled = false;
    }

    public void run() {
        try {
            String line;
            while ((line = connection.readLine()) != null) {
                ScannerField target;
                synchronized (this) {
                    target = enabled ? field : null;
                }
                if (target != null) {
                    target.appendData(line.trim());
                }
            }
        } catch (DataException e) {
            System.out.println("ScannerHolder.run(): " + e.getMessage());
        }
        if (scanner == this) {
            scanner = null;
        }
    }
}
