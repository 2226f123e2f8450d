package app.sync;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;

/**
 * Starts its own search thread in the constructor; callers block in waitForSearch until
 * serviceSearchCompleted clears running, or until the search cannot be started.
 */
public final class BluetoothServiceSearch implements Runnable,DiscoveryListener {
  
  private RemoteDevice remoteDevice = null;
  private volatile boolean running = true;
  private ServiceRecord[] services = null;
  
  public BluetoothServiceSearch(RemoteDevice remoteDevice) {
    running = true;
    this.remoteDevice = remoteDevice;
    Thread thread = new Thread(this);
    thread.start();
  }
  
  /**
   * Returns an empty array rather than null when no services were reported, so callers can loop
   * without a null check.
   */
  public final ServiceRecord[] getServices() {
    if(services == null) {
      return new ServiceRecord[0];
    }
    return services;
  }
  
  /**
   * Busy-waits with yield until the search completes or could not be started.
   */
  public final void waitForSearch() {
    while(running) {
      Thread.yield();
    }
  }
  
  public final void run() {
    try {
      LocalDevice localDevice = LocalDevice.getLocalDevice();
      DiscoveryAgent agent = localDevice.getDiscoveryAgent();
      // 0x1101 is the Serial Port profile
      agent.searchServices(null, new UUID[] {new UUID (0x1101)}, remoteDevice, this);
    }
    catch (BluetoothStateException bluetoothstateexception) {
      System.out.println("BTServices.run: " + bluetoothstateexception);
      running = false;
    }
  }
  
  public final void deviceDiscovered(RemoteDevice remotedevice, DeviceClass deviceclass) {
  }

  /**
   * Keeps only the last batch; a later servicesDiscovered call replaces earlier records.
   */
  public final void servicesDiscovered(int transId,ServiceRecord[] records) {
    services = records;
  }
  
  public final void inquiryCompleted(int i) {
  }
  
  public final void serviceSearchCompleted(int transID, int respCode) {
    running = false;
  }
}
