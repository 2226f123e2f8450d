package app.sync;

/**
 * Takes a picture for a media field: the camera is chosen, then its viewfinder is shown.
 */
public final class CaptureController {
    private final MediaField field;

    public CaptureController(MediaField field) {
        this.field = field;
    }

    public void start(boolean picture, Container form) {
        // Whatever the arguments, a start always shows the camera choice for this field on its
        // display.
        new CameraChooser(field.getDisplay(), field).start();
    }

    static UiScreenManager getMessages(CaptureController controller) {
        return controller.field.getHost();
    }
}
