/*
 * Holds an index and its byte array, both set in the constructor and only read afterwards.
 */
package app.sync;

public final class ByteChunk
{
	private int index = -1;
	private byte[] data = null;

	public ByteChunk(int index, byte[] data)
	{
		this.index = index;
		this.data = data;
	}

	public final int getIndex()
	{
		return this.index;
	}

	public final byte[] getData()
	{
		return this.data;
	}
}
