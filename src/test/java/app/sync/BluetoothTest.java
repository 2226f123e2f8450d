/*
 * Starts the BlueCove emulator in a separate process and runs a stub serial device on its own
 * emulated stack. Through the phone's menus it then connects to that device, scans codes into a
 * form field and prints a saved event on it. Test b relies on the connection made in test a.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.intel.bluetooth.BlueCoveImpl;
import com.intel.bluetooth.EmulatorTestsHelper;

import stub.device.SerialDevice;

/** Connect to the Bluetooth scanner and printer, scan into a field, save and print. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest extends LoggedIn {
    static SerialDevice device = new SerialDevice();
    static Process emulator;

    @BeforeClass
    public static void startBluetooth() throws Exception {
        // the emulator server in its own process, as the README runs it
        emulator = new ProcessBuilder("java", "-cp", System.getProperty("java.class.path"),
                "com.intel.bluetooth.emu.EmuServer").inheritIO().start();
        // Each thread gets its own Bluetooth stack, and that stack is set to the emulator.
        BlueCoveImpl.useThreadLocalBluetoothStack();
        BlueCoveImpl.setConfigProperty("bluecove.stack", "emulator");
        Object phone = null;
        // Polls up to 100 times, 100 ms apart, ignoring failures until the emulator process hands
        // out a stack id.
        for (int i = 0; i < 100 && phone == null; i++, Thread.sleep(100)) {
            try {
                phone = BlueCoveImpl.getThreadBluetoothStackID();
            } catch (Exception notYet) {
            }
        }
        // the phone's own device: the stack of every thread that has none
        BlueCoveImpl.setDefaultThreadBluetoothStackID(phone);
        // The stub device runs on a second emulated stack, so the phone can find it in a device
        // search.
        EmulatorTestsHelper.runNewEmulatorStack(device);
    }

    @AfterClass
    public static void stopBluetooth() {
        // Ends the emulator process started in the class setup.
        emulator.destroy();
    }

    @Test(timeout = 60000)
    public void a_scannedCodesLandInTheScannerFieldAndANoReadIsRefused() throws Exception {
        Phone.select("More...");
        Phone.select("Connect to Bluetooth");
        Phone.await("Search Results");
        // The found device is listed with an empty label.
        Phone.select("");
        Phone.assertScreen("Connect to Bluetooth", "Device Connected\n");
        Phone.command("Back");
        Phone.select("Delivery");
        Phone.select("Pickup");
        Phone.await("Pickup");
        device.scan("4006381333931");
        // NR is sent between two real codes; the saved value leaves it out and joins the other two
        // with a comma.
        device.scan("NR");
        device.scan("5901234123457");
        // Gives the scanner's reader thread a second to deliver the lines before saving.
        Thread.sleep(1000);
        Phone.command("Save");
        Phone.assertScreen("Message", "Done\n");
        SyncData data = new SyncData();
        SyncData.deserialize(((ByteChunk) EventTest.storedEvents().elementAt(0)).getData(), data);
        // Index 7 is the form's eighth field, which is the scanner field.
        assertEquals("4006381333931,5901234123457", data.getPayload().getDynaFields().getItems()[7].getValue());
    }

    @Test(timeout = 60000)
    public void b_saveAndPrintPrintsTheEventsFieldsOnTheDevice() throws Exception {
        Phone.command("Back");
        Phone.select("Delivery");
        Phone.select("Pickup");
        Phone.await("Pickup");
        Phone.type(0, "ACME");
        Phone.command("Save&Print");
        Phone.assertScreen("Message", "Done\n");
        // received returns what the device got over the serial link. The printout holds the
        // workflow and event names, then each field as name: value.
        String printed = device.received();
        assertTrue(printed, printed.indexOf("\n Delivery\nPickup\nCustomer: ACME\nPhone: \nPayment: Cash\n") != -1);
    }
}
