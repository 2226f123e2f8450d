/*
 * Keeps its own copy of a byte array, so later changes to the source array don't show.
 */
package app.sync;

public final class ByteData {

    private byte[] bytes;

    public ByteData( byte[] s_ ) {
        this( s_, 0, s_.length );
    }

    private ByteData( byte[] s_, int off_, int len_ ) {
        bytes = new byte[ len_ ];
        System.arraycopy( s_, 0, bytes, 0, len_ );
    }
}
