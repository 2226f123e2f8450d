/*
 * Checks the bytes the printer classes send, using a local ServerSocket that stands in for the
 * printer. The socket thread records each connection as one session. A test gets those sessions
 * with sessions(count), which polls until that many exist and then returns a copy. JUnit builds a
 * new instance for each test, so each test gets its own port and thread, and the @After method
 * closes them.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

/** The frames the printers send, over a socket port to a recording printer. */
public class PrinterTest implements Runnable {
    private final ServerSocket socket;
    private final List<byte[]> sessions = new ArrayList<byte[]>();
    /**
     * This value is written back for every received chunk that ends in 0x04. A test changes it
     * before printing to make the printer refuse.
     */
    private int status = 0x80;

    public PrinterTest() throws Exception {
        // Port 0 asks the system for any free port, and port() reads it back.
        socket = new ServerSocket(0);
        new Thread(this).start();
    }

    /** Records each connection's bytes; answers each frame ending in 0x04 with the status. */
    public void run() {
        try {
            while (true) {
                Socket connection = socket.accept();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[4096];
                    // Reading stops at end of stream, when read returns -1, so each session is
                    // everything one connection sent until it closed.
                    for (int n; (n = in.read(buffer)) > 0;) {
                        bytes.write(buffer, 0, n);
                        // The status is only sent when 0x04 is the last byte of the chunk just
                        // read.
                        if (buffer[n - 1] == 4) {
                            connection.getOutputStream().write(status);
                        }
                    }
                } catch (IOException e) {
                    // the printer side closed first
                }
                // The list is shared with the test thread, so it is changed only under its own
                // lock.
                synchronized (sessions) {
                    sessions.add(bytes.toByteArray());
                }
            }
        } catch (IOException e) {
            // closed
        }
    }

    @After
    public void close() throws Exception {
        // Closing the socket makes accept throw, which ends the recording thread.
        socket.close();
    }

    PortConnection port() {
        return new PortConnection("socket://127.0.0.1:" + socket.getLocalPort());
    }

    List<byte[]> sessions(int count) throws InterruptedException {
        // Waits up to 100 times 50 ms for at least count sessions, but may return fewer. The tests
        // then check the count themselves.
        for (int i = 0; i < 100 && sessions.size() < count; i++) {
            Thread.sleep(50);
        }
        synchronized (sessions) {
            return new ArrayList<byte[]>(sessions);
        }
    }

    @Test
    public void receiptFramesPadTo24ColumnsAndEndWithTheirChecksum() throws Exception {
        new ReceiptPrinter(port()).print("Paid 25.00");
        List<byte[]> frames = sessions(3);
        assertEquals(3, frames.size());
        for (int f = 0; f < 2; f++) {
            byte[] frame = frames.get(f);
            assertEquals("7e b2 f0", hex(frame, 0, 3));
            int xor = 0x42;
            int text = 0;
            // The XOR starts from 0x42 and runs from offset 3 up to the first 0x04. It also counts
            // the printable bytes, 0x20 to 0x7e, which must fill whole 24-column lines.
            for (int i = 3; i < frame.length - 2 && frame[i] != 4; i++) {
                xor ^= frame[i] & 0xff;
                text += (frame[i] & 0xff) >= 0x20 && (frame[i] & 0xff) <= 0x7e ? 1 : 0;
            }
            assertEquals(0, text % 24);
            int end = frame.length - 2;
            // Finds the last 0x04. The byte after it must equal the running XOR with that 0x04
            // folded in.
            while (frame[end] != 4) {
                end--;
            }
            assertEquals(xor ^ 4, frame[end + 1] & 0xff);
        }
        assertEquals("7e b3 04 b7 04", hex(frames.get(2), 0, 5));
    }

    @Test
    public void anInvoicePrinterStatusOtherThan80StopsThePrint() throws Exception {
        // Any status other than the default 0x80 should stop the print with an exception.
        status = 0x81;
        try {
            new InvoicePrinter(port()).print("Total 25.00");
            fail("printed on a refused frame");
        } catch (RuntimeException e) {
            // ffffff81 is 0x81 sign-extended to 32 bits and written in hex.
            assertEquals("ffffff81", e.getMessage());
        }
        // Exactly one session was recorded, so the printer opened no further connection after the
        // refusal.
        assertEquals("the port is closed", 1, sessions(1).size());
    }

    @Test
    public void aLongReceiptIsSentIn8000CharacterPages() throws Exception {
        StringBuffer data = new StringBuffer();
        for (int i = 0; i < 300; i++) {
            data.append("line ").append(i).append('\n');
        }
        new ReceiptPrinter3(port()).print(data.toString());
        List<byte[]> pages = sessions(3);
        assertEquals(3, pages.size());
        assertEquals("1b 40", hex(pages.get(0), 0, 2));
        // The first page is the two prefix bytes, 8000 bytes of data and one more byte.
        assertEquals(2 + 8000 + 1, pages.get(0).length);
        assertEquals("1b 40", hex(pages.get(1), 0, 2));
        assertEquals("0a 04", hex(pages.get(2), 0, 2));
    }

    static String hex(byte[] bytes, int from, int to) {
        StringBuffer text = new StringBuffer();
        for (int i = from; i < to; i++) {
            // OR-ing with 0x100 always gives three hex digits, so dropping the first keeps a
            // leading zero: byte 0x04 gives 104, which becomes 04.
            text.append(i > from ? " " : "").append(Integer.toHexString(0x100 | bytes[i] & 0xff).substring(1));
        }
        return text.toString();
    }
}
