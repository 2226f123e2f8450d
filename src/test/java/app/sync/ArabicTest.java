package app.sync;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import stub.server.FieldServer;

public class ArabicTest {
    @Test
    public void aUserOfLocaleTwoSeesTheMenusInArabic() throws Exception {
        FieldServer server = new FieldServer(Phone.PORT, new File("stubs/server-data.json"));
        try {
            Phone.start();
            Phone.login("100", "amal", "4321");
            Phone.await("القائمة الرئيسية");
            String menu = Phone.text();
            assertTrue(menu, menu.endsWith(" ارسال البيانات للسيرفر\n Schedule\n النتيجة\n اخرى\n"));
            Phone.command("خروج");
            assertTrue(Phone.ended());
        } finally {
            server.stop();
        }
    }
}
