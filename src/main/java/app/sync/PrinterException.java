/*
 * Checked exception that carries only a message text and nothing else.
 */
package app.sync;

public final class PrinterException extends Exception
{
	public PrinterException(String message) { super(message); }
}
