/*
 * Searches a chassis number that matches two vehicles. Checks that the launcher then shows a
 * chooser listing both instead of opening the results. Picking one must fetch its inspection data
 * by chassis number and plate, store it under the searched chassis number, and open MainActivity.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubsites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    private static final String VIN = "VNKKG96310A123456";

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
    }

    @Test
    public void chassisNumberOfTwoVehiclesShowsChooserAndPickFetchesThatVehicle() {
        BilInfoActivity activity = TestSupport.launcher();
        TestSupport.typeAndSearch(activity, VIN);
        TestSupport.settle();

        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(chooser.isShowing());
        assertEquals("Flere køretøjer fundet", shadowOf(chooser).getTitle().toString());
        assertArrayEquals(new CharSequence[]{
                "- TOYOTA\n- YARIS\n- EF34567\n- 02-09-2016\n",
                "- TOYOTA\n- YARIS\n- GH45678\n- 02-09-2016\n"}, shadowOf(chooser).getItems());
        // No result screen opens while the chooser is waiting for a pick.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Cleared so that the first logged request is the one the pick triggers.
        SiteServer.clearRequestLog();
        // Index 1 is the second item, plate GH45678, which the first request must carry.
        shadowOf(chooser).clickOnItem(1);
        TestSupport.settle();

        assertEquals("GET " + SiteServer.INSPECTION + " /Sider/resultater.aspx?Vin=" + VIN + "&Reg=GH45678",
                SiteServer.requestLog().get(0));
        // The chosen vehicle is stored under the searched chassis number.
        assertEquals("GH45678", preferences.getString(VIN + "BilInfo3", ""));
        // The stored inspection text must start with the date line of the picked vehicle's record.
        assertTrue(preferences.getString(VIN + "BilInfoSyn", "").startsWith("Dato: 28-08-2024"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
