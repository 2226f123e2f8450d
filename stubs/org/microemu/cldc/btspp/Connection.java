/*
 * Stand-in: MicroEmulator opens a protocol through org.microemu.cldc.<protocol>.Connection and has
 * none for btspp. This one hands the URL to BlueCove. See README.md.
 */
package org.microemu.cldc.btspp;

import java.io.IOException;

import org.microemu.cldc.ClosedConnection;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ClosedConnection {
    public javax.microedition.io.Connection open(String name) throws IOException {
        return MicroeditionConnector.open(name);
    }

    public void close() throws IOException {
    }
}
