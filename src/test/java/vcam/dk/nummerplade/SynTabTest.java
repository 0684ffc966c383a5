/*
 * Tests the Syn tab (BilInfoTrafik_Fragment). setUp searches AB12345 on the launcher, opens the
 * MainActivity the search starts, and selects tab 1. One test taps an inspection row and checks
 * the single report request and the fields of the report dialog. The other removes the cached
 * inspection summary and checks that Refresh fetches the results page again. text reads a TextView
 * inside a dialog by its id.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubsites.SiteServer;
import vcam.dk.nummerplade.Bilinfo.BilInfoTrafik_Fragment;

@RunWith(RobolectricTestRunner.class)
public class SynTabTest {

    private SharedPreferences preferences;
    private MainActivity main;

    /** Searches AB12345 on the launcher and opens the MainActivity it starts, on the Syn tab. */
    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
        main = TestSupport.openMainActivity("AB12345");
        // Selecting tab 1 and settling lets the tab's work finish before any test looks at its
        // list.
        MainActivity.tabLayout.getTabAt(1).select();
        TestSupport.settle();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingAnInspectionShowsItsReport() {
        ListView list = TestSupport.view(main, BilInfoTrafik_Fragment.class, R.id.list);
        // AB12345 has two inspections, and row 1 is the older one.
        assertEquals(2, list.getAdapter().getCount());
        // The log is cleared first, so get(0) is the request made by the tap.
        SiteServer.clearRequestLog();
        shadowOf(list).performItemClick(1);
        TestSupport.settle();

        // Row 1 is the older inspection (10-03-2022 at Dekra), fetched from its own link.
        assertEquals("GET " + SiteServer.INSPECTION
                        + " /Sider/synsrapport.aspx?Inspection=AB12345-20220310&Vin=WVWZZZAUZJW123456",
                SiteServer.requestLog().get(0));
        AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(report.isShowing());
        assertEquals("Synsrapport", shadowOf(report).getTitle().toString());
        assertEquals("Dekra Bilsyn A/S", text(report, R.id.textViewVirksomhed));
        assertEquals("29604258", text(report, R.id.textViewCVR));
        assertEquals("Vejlevej 121", text(report, R.id.textVievVej));
        assertEquals("7000 Fredericia", text(report, R.id.textViewBy));
        assertEquals("AB12345", text(report, R.id.TextViewRegnr));
        assertEquals("10-03-2022", text(report, R.id.TextViewSynsdato));
        assertEquals("61.500", text(report, R.id.TextViewKmStand));
        assertEquals("Betinget godkendt", text(report, R.id.TextViewResultat));
        assertTrue(text(report, R.id.TextViewFejlOversigt).startsWith("Lys: Nummerpladelygte virker ikke"));
    }

    @Test
    public void refreshOnSynTabRunsTheLookupAgain() {
        // Removing the cached summary makes the stored value show whether the refresh really wrote
        // it again.
        preferences.edit().remove("AB12345BilInfoSyn").commit();
        SiteServer.clearRequestLog();
        shadowOf(main).clickMenuItem(R.id.Refresh);
        TestSupport.settle();

        // The refresh's first request must be the results page for the plate, and the summary must
        // come back beginning with "Dato: ".
        assertEquals("GET " + SiteServer.INSPECTION + " /Sider/resultater.aspx?Reg=AB12345",
                SiteServer.requestLog().get(0));
        assertTrue(preferences.getString("AB12345BilInfoSyn", "").startsWith("Dato: 12-03-2024"));
    }
}
