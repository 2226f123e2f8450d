/*
 * Supplies a primary and a secondary LocationRecord, and can be reset.
 */
package app.sync;

public interface ItemProvider
{
  public abstract void reset();
  public abstract LocationRecord getPrimary();
  public abstract LocationRecord getSecondary();
}
