/*
 * Holds three public label strings translated through Localizer when the class loads; reloadLabels
 * translates and assigns them again.
 */
package app.sync;

public final class LabelStrings {

	public static String accountIdLabel = Localizer.INSTANCE.translate("Account Id");
	    public static String loginIdLabel = Localizer.INSTANCE.translate("Login Id");
	    public static String passwordLabel = Localizer.INSTANCE.translate("Password");

	    /**
	     * Repeats the initializer texts, so a new label must be added in both places to follow a
	     * change of translation.
	     */
	    protected static void reloadLabels() {
	        accountIdLabel = Localizer.INSTANCE.translate("Account Id");
		    loginIdLabel = Localizer.INSTANCE.translate("Login Id");
		    passwordLabel = Localizer.INSTANCE.translate("Password");
	    }

}
