package app.sync;

/* Localized UI labels */

public final class UiLabels
{
	/**
	 * Each label is translated once, when the class is first loaded, using whatever language
	 * Messages.current holds at that moment.
	 */
	public static String backLabel = Messages.current.translate("Back");
    public static String captureLabel = Messages.current.translate("Capture");
    public static String saveLabel = Messages.current.translate("Save");
    public static String newLabel = Messages.current.translate("New");
    public static String exitLabel = Messages.current.translate("Exit");
    public static String loginLabel = Messages.current.translate("Login");
    public static String selectLabel = Messages.current.translate("Select");
    public static String cancelLabel = Messages.current.translate("Cancel");
    public static String connectLabel = Messages.current.translate("Connect");
    public static String recordLabel = Messages.current.translate("Record");
    public static String savePrintLabel = Messages.current.translate("Save&Print");
    public static String okLabel = Messages.current.translate("OK");
    public static String devicesLabel;
    public static String previewLabel;
    public static String submitLabel;

    static {
        Messages.current.translate("SET");
        Messages.current.translate("PTT");
        devicesLabel = Messages.current.translate("Devices");
        previewLabel = Messages.current.translate("Preview");
        submitLabel = Messages.current.translate("Submit");
    }
        

	/**
	 * Must be called after Messages.current changes, or the labels keep the old language. Preview
	 * and submit labels are not refreshed here, so they keep their load-time translation.
	 */
	protected static void reloadLabels()
	{
		backLabel = Messages.current.translate("Back");
        captureLabel = Messages.current.translate("Capture");
        saveLabel = Messages.current.translate("Save");
        newLabel = Messages.current.translate("New");
        exitLabel = Messages.current.translate("Exit");
        loginLabel = Messages.current.translate("Login");
        selectLabel = Messages.current.translate("Select");
        cancelLabel = Messages.current.translate("Cancel");
        connectLabel = Messages.current.translate("Connect");
        recordLabel = Messages.current.translate("Record");
        savePrintLabel = Messages.current.translate("Save&Print");
        okLabel = Messages.current.translate("OK");
        Messages.current.translate("SET");
        Messages.current.translate("PTT");
        devicesLabel = Messages.current.translate("Devices");
	}
	
}
