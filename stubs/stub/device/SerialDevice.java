/*
 * Stand-in for the Bluetooth printer and barcode scanner (a device): one emulated BlueCove device
 * (stack "emulator", EmuServer running) offering a serial-port service, UUID 0x1101. It records
 * the bytes each connection sends, answers a frame ending in 0x04 with the status byte 0x80 (what
 * an invoice printer replies), and sends each code it is given, ending in '\r', to every open
 * connection. See README.md.
 *
 *   java -Dbluecove.stack=emulator stub.device.SerialDevice   (codes to scan on standard input)
 */
package stub.device;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

import com.intel.bluetooth.MicroeditionConnector;

public final class SerialDevice implements Runnable {
    private final List<OutputStream> open = new ArrayList<OutputStream>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private StreamConnectionNotifier service;

    public static void main(String[] args) throws IOException {
        SerialDevice device = new SerialDevice();
        new Thread(device).start();
        BufferedReader codes = new BufferedReader(new InputStreamReader(System.in));
        for (String code; (code = codes.readLine()) != null;) {
            device.scan(code);
        }
    }

    /** Offers the service and serves its connections; run on the device's own Bluetooth stack. */
    public void run() {
        try {
            LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
            service = (StreamConnectionNotifier) MicroeditionConnector.open(
                    "btspp://localhost:0000110100001000800000805F9B34FB;name=SerialPort");
            System.out.println("SerialDevice: " + LocalDevice.getLocalDevice().getBluetoothAddress() + " ready");
            while (true) {
                final StreamConnection connection = service.acceptAndOpen();
                new Thread() {
                    public void run() {
                        serve(connection);
                    }
                }.start();
            }
        } catch (IOException e) {
            System.out.println("SerialDevice: " + e);
        }
    }

    private void serve(StreamConnection connection) {
        OutputStream out = null;
        try {
            InputStream in = connection.openInputStream();
            out = connection.openOutputStream();
            synchronized (this) {
                open.add(out);
            }
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0;) {
                synchronized (this) {
                    received.write(buffer, 0, n);
                }
                System.out.println("SerialDevice received: " + new String(buffer, 0, n, "ISO-8859-1"));
                if (buffer[n - 1] == 0x04) {
                    out.write(0x80);
                    out.flush();
                }
            }
        } catch (IOException e) {
            System.out.println("SerialDevice: connection closed " + e);
        } finally {
            synchronized (this) {
                open.remove(out);
            }
        }
    }

    /** Sends a scanned code to every open connection. */
    public synchronized void scan(String code) throws IOException {
        for (OutputStream out : open) {
            out.write((code + "\r").getBytes("ISO-8859-1"));
            out.flush();
        }
    }

    /** All the bytes received so far, as ISO-8859-1 text. */
    public synchronized String received() throws IOException {
        return received.toString("ISO-8859-1");
    }

    public void close() throws IOException {
        service.close();
    }
}
