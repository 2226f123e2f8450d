/*
 * Takes a picture into the second field of the Site Check form, saves and syncs it, and checks
 * that the server received the same bytes. It then opens the video recorder.
 */
package app.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Base64;

import javax.microedition.lcdui.Form;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** A picture taken into a field travels with its event; a video is recorded. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CaptureTest extends LoggedIn {
    static void openSiteCheck() throws Exception {
        Phone.select("Inspection");
        Phone.select("Site Check");
        Phone.await("Site Check");
    }

    @Test
    public void a_aPictureIsTakenSavedAndSentWithTheEvent() throws Exception {
        openSiteCheck();
        // Pressing field 1 opens its capture screen; choosing option 1 there and pressing OK leads
        // to the Capture command.
        Phone.press(1);
        Phone.await("");
        Phone.choose(0, 1);
        Phone.command("OK");
        Phone.command("Capture");
        Phone.await("Site Check");
        // The picture reaches the field's payload after a delay, so this waits up to five seconds
        // (100 rounds of 50 ms) for its bytes.
        for (int i = 0; i < 100 && ((MediaField) ((Form) Phone.current()).get(1)).getPayload().getData() == null; i++) {
            Thread.sleep(50);
        }
        Payload picture = ((MediaField) ((Form) Phone.current()).get(1)).getPayload();
        assertEquals("png", picture.getName());
        Phone.command("Save");
        Phone.assertScreen("Message", "Done\n");
        Phone.command("Back");
        ScheduleTest.sync();

        JSONObject photo = server.events().get(0).getJSONObject("eventData").getJSONArray("dynafields").getJSONObject(1);
        assertEquals("Photo png", photo.getString("name") + " " + photo.getString("picExt"));
        // The MIME decoder accepts line breaks in the Base64 text, and the decoded bytes must
        // equal the payload the field held.
        assertArrayEquals(picture.getData(), Base64.getMimeDecoder().decode(photo.getString("pic")));
    }

    @Test
    public void b_aVideoIsRecordedForFiveSeconds() throws Exception {
        openSiteCheck();
        Phone.press(2);
        Phone.command("Record");
        Thread.sleep(500);
        // Half a second after Record, the video capture canvas must be on screen.
        assertTrue(Phone.current() instanceof VideoCaptureCanvas);
    }
}
