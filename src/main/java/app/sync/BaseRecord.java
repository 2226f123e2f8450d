/*
 * Empty base type; the protected constructor allows creation only through subclasses or from this
 * package.
 */
package app.sync;

public class BaseRecord {

    protected BaseRecord() {
    }
}
