/*
 * Checked exception that carries only a message.
 */
package app.sync;

final class DataException extends Exception
{
	public DataException(String message) { super(message); }
}
