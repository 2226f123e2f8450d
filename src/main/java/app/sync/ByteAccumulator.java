/*
 * Collects bytes into one array by reallocation: every append builds a new array sized old length
 * plus the added count and copies both parts in, so getData stays null until something is
 * appended.
 */
package app.sync;

public final class ByteAccumulator
{
  private byte[] data = null;
  private static byte[] zeroByte = { 0 };

  public final byte[] getData()
  {
    return this.data;
  }

  public final void append(byte value)
  {
    byte[] single = new byte[1];
    single[0] = value;
    appendBytes(single, 1);
  }

  public final void append(byte[] bytes)
  {
    // Null or empty arrays are ignored.
    if ((bytes != null) && (bytes.length != 0))
      appendBytes(bytes, bytes.length);
  }

  private void appendBytes(byte[] bytes, int count)
  {
    int oldLength = (this.data == null) ? 0 : this.data.length;
    byte[] combined = new byte[oldLength + count];
    if (oldLength > 0)
      System.arraycopy(this.data, 0, combined, 0, oldLength);
    System.arraycopy(bytes, 0, combined, oldLength, count);
    this.data = combined;
  }
}
