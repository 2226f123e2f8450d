package app.sync;

/**
 * Supplies one int value.
 */
public interface ClockHost {
    /**
     * Its meaning and unit are left to each implementation.
     */
    int getValue();
}
