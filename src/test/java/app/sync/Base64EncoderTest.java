/*
 * Checks Base64Encoder against java.util.Base64 for lengths 3, 4 and 5, which leave 0, 1 and 2
 * bytes after the last full three-byte group and so cover both padding cases.
 */
package app.sync;

import static org.junit.Assert.assertEquals;

import java.util.Base64;

import org.junit.Test;

public class Base64EncoderTest {
    @Test
    public void zeroOneAndTwoLeftoverBytesArePadded() {
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', (byte) 0xff};
        for (int length = 3; length <= 5; length++) {
            byte[] part = new byte[length];
            System.arraycopy(bytes, 0, part, 0, length);
            assertEquals(Base64.getEncoder().encodeToString(part), Base64Encoder.encodeBase64(part));
        }
    }
}
