/*
 * Drives the phone against a stub server for a user whose menus appear in Arabic. It logs in,
 * saves a Pickup event, syncs it and exits, checking the localized texts along the way.
 */
package app.sync;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import stub.server.FieldServer;

public class ArabicTest {
    @Test
    public void aUserOfLocaleTwoSeesTheMenusInArabic() throws Exception {
        // The stub server answers from the JSON file, and the finally block stops it even when a
        // step fails.
        FieldServer server = new FieldServer(Phone.PORT, new File("stubs/server-data.json"));
        try {
            Phone.start();
            Phone.login("100", "amal", "4321");
            Phone.await("القائمة الرئيسية");
            String menu = Phone.text();
            // The expected menu text keeps the Schedule entry untranslated among the Arabic ones.
            assertTrue(menu, menu.endsWith(" ارسال البيانات للسيرفر\n Schedule\n النتيجة\n اخرى\n"));
            Phone.select("Delivery");
            Phone.select("Pickup");
            Phone.command(UiLabels.saveLabel);
            Phone.await(MenuTitles.messageTitle);
            Phone.command(UiLabels.backLabel);
            Phone.select(ActionLabels.syncToServerLabel);
            // The expected message is built through the Localizer, so it matches whatever the
            // translation table holds.
            Phone.assertScreen(MenuTitles.syncToServerTitle, Localizer.INSTANCE.translate("Data Sync Successful") + "\n"
                    + Localizer.INSTANCE.translate("Success") + ": 1 " + Localizer.INSTANCE.translate("Record synced with server.") + "\n");
            Phone.command(UiLabels.okLabel);
            Phone.command(UiLabels.backLabel);
            Phone.await("القائمة الرئيسية");
            Phone.command("خروج");
            // The localized exit command must end the MIDlet.
            assertTrue(Phone.ended());
        } finally {
            server.stop();
        }
    }
}
