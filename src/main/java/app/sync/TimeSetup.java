/*
 * BaseRecord subtype whose constructor takes a Sized value and stores nothing.
 */
package app.sync;

public final class TimeSetup extends BaseRecord {

   public TimeSetup(Sized size) {
   }
}
