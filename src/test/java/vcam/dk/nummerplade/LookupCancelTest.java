/*
 * Robolectric tests of a lookup or inspection report whose answer from the inspection site is
 * delayed. SiteServer.setSiteSlow delays that site, so the app's progress dialog is still showing.
 * Each test then either presses Back on the progress dialog or jumps the progress count close to
 * its end through the progressBarStatus preference. It checks the resulting toast or timeout
 * dialog and that no result screen is started. setUp opens the launcher with terms accepted before
 * every test.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.Html;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubsites.SiteServer;
import vcam.dk.nummerplade.Bilinfo.BilInfoTrafik_Fragment;

/**
 * A lookup or inspection report that is still waiting for the inspection site: Back, and running
 * out of time.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupCancelTest {

    private SharedPreferences preferences;
    private BilInfoActivity activity;

    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
        // Each test starts from the launcher screen.
        activity = TestSupport.launcher();
    }

    @Test
    public void backOnTheProgressOfALookupPickedInTheChooserCancelsIt() {
        // This 17-character entry leads to a chooser dialog instead of a direct search; item 1 of
        // it is picked below.
        TestSupport.typeAndSearch(activity, "VNKKG96310A123456");
        TestSupport.settle();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The site answers after 1 s, so the lookup is still running when Back is pressed.
        SiteServer.setSiteSlow(SiteServer.INSPECTION, 1000);
        shadowOf(chooser).clickOnItem(1);
        // After the pick, the latest dialog is the lookup's progress dialog.
        ProgressDialog progress = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(progress.isShowing());

        // Back goes to the progress dialog itself, not to the activity.
        progress.onBackPressed();
        TestSupport.settle();

        assertEquals("Hentningen anulleret!", ShadowToast.getTextOfLatestToast());
        // A cancelled lookup opens no result screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLookupThatRunsOutOfTimeShowsTheTimeoutDialog() {
        // The site answers after 4 s, well after the progress bar runs out below.
        SiteServer.setSiteSlow(SiteServer.INSPECTION, 4000);
        TestSupport.typeAndSearch(activity, "AB12345");
        // Right after the search only the progress dialog is up, since the site has not answered.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        // Skip all but the last tick of the ~50 s the progress bar counts before it gives up.
        preferences.edit().putInt("progressBarStatus", 99).commit();
        TestSupport.settle();

        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Intet svar", String.valueOf(shadowOf(timeout).getTitle()));
        assertTrue(timeout.isShowing());
        // A timeout is reported only through the dialog, with no toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anInspectionReportThatRunsOutOfTimeShowsTheReportTimeoutDialog() {
        MainActivity main = TestSupport.openMainActivity("AB12345");
        // Tab 1 is Syn, which holds BilInfoTrafik_Fragment.
        MainActivity.tabLayout.getTabAt(1).select();
        TestSupport.settle();
        SiteServer.setSiteSlow(SiteServer.INSPECTION, 4000);
        ListView list = TestSupport.view(main, BilInfoTrafik_Fragment.class, R.id.list);
        // Clicking the list's second row asks the delayed site for the inspection report.
        shadowOf(list).performItemClick(1);
        // As in the lookup test, 99 leaves a single tick before the timeout.
        preferences.edit().putInt("progressBarStatus", 99).commit();
        TestSupport.settle();

        AlertDialog timeout = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(timeout.isShowing());
        // The expected message is the HTML string resource rendered to plain text, as the dialog
        // shows it.
        assertEquals(Html.fromHtml(main.getString(R.string.app_ErrorLogTimeOut)).toString(),
                String.valueOf(shadowOf(timeout).getMessage()));
        assertEquals("OK", timeout.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        timeout.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK only closes the dialog and starts nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
