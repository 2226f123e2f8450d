package app.sync;

/**
 * Implemented by types that can report their data size.
 */
public interface Sized
{

	/**
	 * Returns the size of the data.
	 */
	int getSize();
	
}
