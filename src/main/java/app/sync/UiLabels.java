/*
 * Holds the translated labels as public mutable statics. Each label is set when the class loads
 * and overwritten by reloadLabels, and both paths pass the same English keys to
 * Localizer.INSTANCE.translate. Callers read the fields directly, so they see whatever language
 * the latest load or reload used.
 */
package app.sync;

/* Localized UI labels */

public final class UiLabels
{
	/**
	 * Each label is translated once, when the class is first loaded, using whatever language
	 * Localizer.INSTANCE holds at that moment.
	 */
	public static String backLabel = Localizer.INSTANCE.translate("Back");
    public static String captureLabel = Localizer.INSTANCE.translate("Capture");
    public static String saveLabel = Localizer.INSTANCE.translate("Save");
    public static String newLabel = Localizer.INSTANCE.translate("New");
    public static String exitLabel = Localizer.INSTANCE.translate("Exit");
    public static String loginLabel = Localizer.INSTANCE.translate("Login");
    public static String selectLabel = Localizer.INSTANCE.translate("Select");
    public static String cancelLabel = Localizer.INSTANCE.translate("Cancel");
    public static String connectLabel = Localizer.INSTANCE.translate("Connect");
    public static String recordLabel = Localizer.INSTANCE.translate("Record");
    public static String savePrintLabel = Localizer.INSTANCE.translate("Save&Print");
    public static String okLabel = Localizer.INSTANCE.translate("OK");
    /**
     * These three are assigned in the static block, which Java runs after the field initializers
     * above in textual order, so every label comes from the same Localizer state.
     */
    public static String devicesLabel;
    public static String previewLabel;
    public static String submitLabel;

    static {
        Localizer.INSTANCE.translate("SET");
        Localizer.INSTANCE.translate("PTT");
        devicesLabel = Localizer.INSTANCE.translate("Devices");
        previewLabel = Localizer.INSTANCE.translate("Preview");
        submitLabel = Localizer.INSTANCE.translate("Submit");
    }
        

	/**
	 * Must be called after Localizer.INSTANCE changes, or the labels keep the old language.
	 */
	protected static void reloadLabels()
	{
		// Repeats the class-load keys one by one, so any label added to the fields or the static
		// block must also be added here, or it will not follow a language change. Being protected
		// in a final class, this method can only be called from the app.sync package.
		backLabel = Localizer.INSTANCE.translate("Back");
        captureLabel = Localizer.INSTANCE.translate("Capture");
        saveLabel = Localizer.INSTANCE.translate("Save");
        newLabel = Localizer.INSTANCE.translate("New");
        exitLabel = Localizer.INSTANCE.translate("Exit");
        loginLabel = Localizer.INSTANCE.translate("Login");
        selectLabel = Localizer.INSTANCE.translate("Select");
        cancelLabel = Localizer.INSTANCE.translate("Cancel");
        connectLabel = Localizer.INSTANCE.translate("Connect");
        recordLabel = Localizer.INSTANCE.translate("Record");
        savePrintLabel = Localizer.INSTANCE.translate("Save&Print");
        okLabel = Localizer.INSTANCE.translate("OK");
        Localizer.INSTANCE.translate("SET");
        Localizer.INSTANCE.translate("PTT");
        devicesLabel = Localizer.INSTANCE.translate("Devices");
        previewLabel = Localizer.INSTANCE.translate("Preview");
        submitLabel = Localizer.INSTANCE.translate("Submit");
	}
	
}
