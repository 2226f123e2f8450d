/*
 * Holds the localized menu and action labels as public static strings, each filled by
 * Localizer.INSTANCE.translate when the class is first initialized. reloadLabels, which
 * DelegatingHolder.initLabels calls along with the other label classes, assigns every field again
 * with the same keys. Code that reads a field after a language change gets the new text, while a
 * string copied out earlier keeps the old one.
 */
package app.sync;

public final class ActionLabels
{
  
     public static String aboutLabel = Localizer.INSTANCE.translate("About");
    public static String syncToServerLabel = Localizer.INSTANCE.translate("Sync to Server");
    public static String preferencesLabel =  Localizer.INSTANCE.translate("Preferences");
    public static String viewLogLabel = Localizer.INSTANCE.translate("View Log");
    public static String connectionCheckLabel = Localizer.INSTANCE.translate("Connection Check");
    public static String moreLabel = Localizer.INSTANCE.translate("More...");
    public static String connectToBluetoothLabel = Localizer.INSTANCE.translate("Connect to Bluetooth");
    public static String scheduleLabel =  Localizer.INSTANCE.translate("Schedule");
    static {
        Localizer.INSTANCE.translate("Invoice Printing");
    }
    public static String errorLogLabel = Localizer.INSTANCE.translate("Error log");
    public static String helpLabel = Localizer.INSTANCE.translate("Help");
   
   /**
    * Reassigns the labels under the current language.
    */
   protected static void reloadLabels() {
        
       // Each key here must match the one in that field's initializer, or the label would change
       // wording after the first reload even with the language unchanged.
       aboutLabel = Localizer.INSTANCE.translate("About");
       syncToServerLabel = Localizer.INSTANCE.translate("Sync to Server");
       preferencesLabel =  Localizer.INSTANCE.translate("Preferences");
       viewLogLabel = Localizer.INSTANCE.translate("View Log");
       connectionCheckLabel = Localizer.INSTANCE.translate("Connection Check");
       moreLabel = Localizer.INSTANCE.translate("More...");
       connectToBluetoothLabel = Localizer.INSTANCE.translate("Connect to Bluetooth");
       scheduleLabel =  Localizer.INSTANCE.translate("Schedule");
       Localizer.INSTANCE.translate("Invoice Printing");
       errorLogLabel = Localizer.INSTANCE.translate("Error log");
       helpLabel = Localizer.INSTANCE.translate("Help");
   }
}
