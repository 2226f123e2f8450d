/*
 * Camera stand-in (a device): a JSR-135 player for "capture://" locators whose viewfinder shows
 * nothing, whose snapshot is a blank placeholder image and whose recording writes the frames it
 * gets, each a placeholder image, into the stream setRecordStream names. See README.md.
 */
package stub.camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;
import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;
import javax.microedition.media.control.VideoControl;

public final class CameraPlayer implements Player, VideoControl, RecordControl {
    private final String locator;
    private int state = UNREALIZED;
    private OutputStream recordStream;
    private long recordStart = -1;

    public CameraPlayer(String locator) {
        this.locator = locator;
    }

    public void realize() {
        state = REALIZED;
    }

    public void prefetch() {
        state = PREFETCHED;
    }

    public void start() {
        state = STARTED;
    }

    public void stop() {
        state = PREFETCHED;
    }

    public void deallocate() {
        state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long now) {
        return 0;
    }

    public long getMediaTime() {
        return TIME_UNKNOWN;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        return TIME_UNKNOWN;
    }

    /**
     * Returns the locator, where a JSR-135 player returns its media's content type.
     */
    public String getContentType() {
        return locator;
    }

    public void setLoopCount(int count) {
    }

    public void addPlayerListener(PlayerListener listener) {
    }

    public void removePlayerListener(PlayerListener listener) {
    }

    public Control[] getControls() {
        return new Control[] {this};
    }

    public Control getControl(String type) {
        return type.endsWith("VideoControl") || type.endsWith("RecordControl") ? this : null;
    }

    public Object initDisplayMode(int mode, Object arg) {
        return null;
    }

    public void setDisplayFullScreen(boolean fullScreenMode) {
    }

    public void setVisible(boolean visible) {
    }

    /**
     * Ignores imageType and returns a black 160x120 PNG, unlike a JSR-135 camera, which returns a
     * captured frame.
     */
    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state == CLOSED) {
            throw new MediaException("camera closed");
        }
        return frame();
    }

    public void setRecordStream(OutputStream stream) {
        recordStream = stream;
    }

    public void startRecord() {
        recordStart = System.currentTimeMillis();
    }

    /**
     * Writes one frame for every second recorded, at least one.
     */
    public void commit() throws IOException {
        if (recordStart < 0) {
            throw new IllegalStateException("not recording");
        }
        // The stream gets PNG images back to back rather than recorded media, one per whole second
        // elapsed: 2.7 s gives 2, 0.4 s gives 1.
        long frames = Math.max(1, (System.currentTimeMillis() - recordStart) / 1000);
        for (long i = 0; i < frames; i++) {
            recordStream.write(frame());
        }
        recordStream.flush();
        recordStart = -1;
    }

    private static byte[] frame() {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage());
        }
        return png.toByteArray();
    }
}
