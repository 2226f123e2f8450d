package app.sync;

/**
 * Shows the "saving image" message of a capture controller.
 */
final class ImageSaveTask implements Runnable {

    private final CaptureController outer;

    ImageSaveTask(CaptureController outer) {
        this.outer = outer;
    }

    /**
     * Shows the wait message through the controller's message display.
     */
    public void run() {
        CaptureController.getMessages(outer).renderWait("Camera", "Please Wait, Saving Image...");
    }
}
