/*
 * Drives the launcher under Robolectric from preferences without RunOne. On first run it shows the
 * terms dialog: accepting stores RunOne and the change-log value, while exiting finishes the
 * activity and stores nothing. The change-log dialog shows when the stored OldLogChange differs
 * from the current value, and not on the next launch.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Opening the app (terms dialog on first run, change log once per version). */
@RunWith(RobolectricTestRunner.class)
public class BilInfoActivityTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Unlike the other test classes, this leaves the terms unaccepted, so the first launch
        // opens the terms dialog.
        preferences = TestSupport.setUp();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void firstRunShowsTermsAndAcceptStoresRunOne() {
        TestSupport.launcher();
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertEquals(1, preferences.getInt("RunOne", 0));
        // Accepting stores the same value the change log leaves behind, so a launch right after
        // accepting skips the change log.
        assertEquals(814297, preferences.getInt("OldLogChange", 0));
    }

    @Test
    public void exitOnTheTermsFinishesTheApp() {
        BilInfoActivity activity = TestSupport.launcher();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.settle();
        assertTrue(activity.isFinishing());
        // RunOne stays 0, so the next launch asks for the terms again.
        assertEquals(0, preferences.getInt("RunOne", 0));
    }

    @Test
    public void changeLogShowsOncePerVersion() {
        // A stored value different from the current one makes this launch count as a new version.
        preferences.edit().putInt("RunOne", 1).putInt("OldLogChange", 814296).commit();
        TestSupport.launcher();
        AlertDialog log = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Hvad er Nyt!", shadowOf(log).getTitle().toString());
        // The new value is stored as soon as the dialog shows, before any button is pressed.
        assertEquals(814297, preferences.getInt("OldLogChange", 0));
        log.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        TestSupport.launcher();
        // Only the first launch's dialog has been shown; the second launch adds none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
