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

    @BeforeClass
    public static void startBluetooth() throws Exception {
        EmulatorTestsHelper.startInProcessServer();
        // the phone's own device: the stack of every thread that has none
        EmulatorTestsHelper.useThreadLocalEmulator();
        BlueCoveImpl.setDefaultThreadBluetoothStackID(BlueCoveImpl.getThreadBluetoothStackID());
        EmulatorTestsHelper.runNewEmulatorStack(device);
    }

    @AfterClass
    public static void stopBluetooth() {
        EmulatorTestsHelper.stopInProcessServer();
    }

    @Test
    public void a_scannedCodesLandInTheScannerFieldAndANoReadIsRefused() throws Exception {
        Phone.select("More...");
        Phone.select("Connect to Bluetooth");
        Phone.await("Search Results");
        Phone.select("");
        Phone.assertScreen("Connect to Bluetooth", "Device Connected\n");
        Phone.command("Back");
        Phone.select("Delivery");
        Phone.select("Pickup");
        Phone.await("Pickup");
        device.scan("4006381333931");
        device.scan("NR");
        device.scan("5901234123457");
        Thread.sleep(1000);
        Phone.command("Save");
        Phone.assertScreen("Message", "Done\n");
        SyncData data = new SyncData();
        SyncData.deserialize(((ByteChunk) EventTest.storedEvents().elementAt(0)).getData(), data);
        assertEquals("4006381333931,5901234123457", data.getPayload().getDynaFields().getItems()[7].getValue());
    }

    @Test
    public void b_saveAndPrintPrintsTheEventsFieldsOnTheDevice() throws Exception {
        Phone.command("Back");
        Phone.select("Delivery");
        Phone.select("Pickup");
        Phone.await("Pickup");
        Phone.type(0, "ACME");
        Phone.command("Save&Print");
        Phone.assertScreen("Message", "Done\n");
        String printed = device.received();
        assertTrue(printed, printed.indexOf("\n Delivery\nPickup\nCustomer: ACME\nPhone: \nPayment: Cash\n") != -1);
    }
}
