/*
 * Robolectric tests of the info message shown at launch from remote config served by SiteServer.
 * The stored LinkInfoNr is 3 before each launch. A message appears only when LinkInfoOnOff is "on"
 * and the served number is larger, as 4 against 3; pressing OK then stores the served number. An
 * "off" switch, an equal number, an empty number and a non-numeric number all show nothing. The
 * config is still read and stored in each of those cases.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubsites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUp();
        // The number of the last message seen, compared with the served one.
        TestSupport.acceptedTerms().edit().putString("LinkInfoNr", "3").commit();
        SiteServer.setConfig("LinkInfoTitle", "Ny version");
        SiteServer.setConfig("LinkInfoMsg", "Opdater BilInfo nu.");
    }

    private AlertDialog launch() {
        // Reset first so a launch that shows nothing returns null instead of a dialog from an
        // earlier launch.
        ShadowAlertDialog.reset();
        TestSupport.launcher();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void onWithANewerNumberShowsTheMessageAndOkStoresTheNumber() {
        SiteServer.setConfig("LinkInfoOnOff", "on");
        SiteServer.setConfig("LinkInfoNr", "4");

        AlertDialog message = launch();
        assertTrue(message.isShowing());
        assertEquals("Ny version", shadowOf(message).getTitle().toString());
        assertEquals("Opdater BilInfo nu.", shadowOf(message).getMessage().toString());
        // While the message shows, the stored number stays 3; only OK writes 4.
        assertEquals("3", preferences.getString("LinkInfoNr", ""));
        message.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dismissal posted by the click before checking the dialog.
        ShadowLooper.idleMainLooper();
        assertFalse(message.isShowing());
        assertEquals("4", preferences.getString("LinkInfoNr", ""));
    }

    @Test
    public void offOrAnAlreadySeenNumberShowsNoMessage() {
        SiteServer.setConfig("LinkInfoOnOff", "off");
        SiteServer.setConfig("LinkInfoNr", "4");
        assertNull(launch());
        assertEquals("Ny version", preferences.getString("LinkInfoTitle", "")); // config was read

        SiteServer.setConfig("LinkInfoOnOff", "on");
        SiteServer.setConfig("LinkInfoNr", "3");
        // The served 3 equals the stored 3, so nothing shows even though the switch is on.
        assertNull(launch());
        // The switch value is stored under the key LinkInfo.
        assertEquals("on", preferences.getString("LinkInfo", ""));
    }

    @Test
    public void onWithAnEmptyOrNonNumericNumberStartsWithoutAMessage() {
        SiteServer.setConfig("LinkInfoOnOff", "on");
        SiteServer.setConfig("LinkInfoNr", "");
        // An empty number shows no message, while the config is still stored.
        assertNull(launch());
        assertEquals("Ny version", preferences.getString("LinkInfoTitle", "")); // config was read

        SiteServer.setConfig("LinkInfoNr", "fire");
        // A word instead of digits is not taken as a number and shows no message.
        assertNull(launch());
    }
}
