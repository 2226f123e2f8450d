/*
 * Holds localized screen titles as public static strings, each set by Localizer.INSTANCE.translate
 * when the class is initialized, in the order they appear. reloadTitles is called from
 * DelegatingHolder.initLabels together with the other label classes, and it assigns every field
 * again under the current language. Code that fetches a field after the reload sees the new title.
 * A title already handed to a screen or copied elsewhere keeps the old text.
 */
package app.sync;

public final class MenuTitles { public static String mainMenuTitle = Localizer.INSTANCE.translate("Main Menu");
     public static String loginFormTitle = Localizer.INSTANCE.translate("Login Form");
     public static String  mySheduleTitle = Localizer.INSTANCE.translate("My Schedule");
     public static String  moreTitle = Localizer.INSTANCE.translate("More");
     public static String  aboutTitle = Localizer.INSTANCE.translate("About"); 
     public static String  syncToServerTitle = Localizer.INSTANCE.translate("Sync to Server");
     static {
         Localizer.INSTANCE.translate("Preferences");
     }
     public static String prevSentDataTitle = Localizer.INSTANCE.translate("Prev Sent Data");
     public static String errorTitle = Localizer.INSTANCE.translate("Error");
     public static String messageTitle = Localizer.INSTANCE.translate("Message");
     public static String searchResultsTitle = Localizer.INSTANCE.translate("Search Results");
     public static String previewTitle = Localizer.INSTANCE.translate("Preview");
     public static String detailsOfScheduleTitle = Localizer.INSTANCE.translate("Details Of Schedule");
     public static String invoiceFormTitle = Localizer.INSTANCE.translate("Invoice Form");
     public static String invoiceListTitle = Localizer.INSTANCE.translate("Invoice List");
     public static String invoiceTitle = Localizer.INSTANCE.translate("Invoice");
     public static String queryResultTitle = Localizer.INSTANCE.translate("Query Result");
     public static String unlockApplicationTitle = Localizer.INSTANCE.translate("Unlock Application");
     static {
         Localizer.INSTANCE.translate("Image");
     }
     public static String scheduleMenuTitle = Localizer.INSTANCE.translate("Schedule Menu");
     public static String responseFormTitle = Localizer.INSTANCE.translate("Response form");
     /**
      * Some keys carry a leading space, as this one does; translate receives the key exactly as
      * written, so the reload must pass the identical string.
      */
     public static String viewErrorLogTitle = Localizer.INSTANCE.translate(" View Error log");
     public static String connectionCheckTitle = Localizer.INSTANCE.translate("Connection Check");
     public static String helpNotesTitle = Localizer.INSTANCE.translate(" Help Notes");
     public static String failureFormTitle = Localizer.INSTANCE.translate(" Failure form");
     
     /**
      * Reassigns titles under the current language.
      */
     protected static void  reloadTitles()
{
    
         // Being protected in a final class, this method can be called only from within app.sync.
         // Each key matches the key in its field's initializer, so a reload under an unchanged
         // language yields the same titles. A new title must be added both to the fields and here,
         // or it keeps its startup language after a switch.
         mainMenuTitle = Localizer.INSTANCE.translate("Main Menu");
         loginFormTitle = Localizer.INSTANCE.translate("Login Form");
         mySheduleTitle = Localizer.INSTANCE.translate("My Schedule");
         moreTitle = Localizer.INSTANCE.translate("More");
         aboutTitle = Localizer.INSTANCE.translate("About"); 
         syncToServerTitle = Localizer.INSTANCE.translate("Sync to Server");
         Localizer.INSTANCE.translate("Preferences");
         prevSentDataTitle = Localizer.INSTANCE.translate("Prev Sent Data");
         errorTitle = Localizer.INSTANCE.translate("Error");
         messageTitle = Localizer.INSTANCE.translate("Message");
         searchResultsTitle = Localizer.INSTANCE.translate("Search Results");
         previewTitle = Localizer.INSTANCE.translate("Preview");
         invoiceFormTitle = Localizer.INSTANCE.translate("Invoice Form");
         invoiceListTitle = Localizer.INSTANCE.translate("Invoice List");
         invoiceTitle = Localizer.INSTANCE.translate("Invoice");
         // Assigned in a different order from the field declarations; each assignment stands
         // alone, so the order has no effect.
         detailsOfScheduleTitle = Localizer.INSTANCE.translate("Details Of Schedule");
         queryResultTitle = Localizer.INSTANCE.translate("Query Result");
         unlockApplicationTitle = Localizer.INSTANCE.translate("Unlock Application");
         Localizer.INSTANCE.translate("Image");
         scheduleMenuTitle = Localizer.INSTANCE.translate("Schedule Menu");
         responseFormTitle = Localizer.INSTANCE.translate("Response form");
         viewErrorLogTitle = Localizer.INSTANCE.translate(" View Error log");
         connectionCheckTitle = Localizer.INSTANCE.translate("Connection Check");
         helpNotesTitle = Localizer.INSTANCE.translate(" Help Notes");
         failureFormTitle = Localizer.INSTANCE.translate(" Failure form");
}

}
