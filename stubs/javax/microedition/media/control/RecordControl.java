/*
 * Stand-in for the JSR-135 record control, which MicroEmulator does not have: only the members the
 * application calls. See README.md.
 */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    void startRecord();

    void commit() throws IOException;
}
