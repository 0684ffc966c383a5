/*
 * Robolectric tests of MainActivity, the result screen, opened for plate AB12345. They check the
 * five tabs, the toolbar items each tab shows, Back from a later tab, and the note stored for each
 * plate. MainActivity keeps its TabLayout and the name of the active tab in static fields, which
 * the tests read directly. shown turns the menu state into a three-character string.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import vcam.dk.nummerplade.Bilinfo.BilInfoWebBilBogen_Fragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    private static Menu menu(MainActivity activity) {
        // The items live on the toolbar, so the menu is read from there.
        return ((Toolbar) activity.findViewById(R.id.tool_bar)).getMenu();
    }

    /** Visibility of CheckCar, Refresh and Note, e.g. "-++". */
    private static String shown(Menu menu) {
        // Gives + for a visible item and - for a hidden one, in the order CheckCar, Refresh, Note.
        return (menu.findItem(R.id.CheckCar).isVisible() ? "+" : "-")
                + (menu.findItem(R.id.Refresh).isVisible() ? "+" : "-")
                + (menu.findItem(R.id.Note).isVisible() ? "+" : "-");
    }

    @Test
    public void tabsSetTheirMenuAndBackReturnsToTheFirstTab() {
        MainActivity activity = TestSupport.openMainActivity("AB12345");
        Menu menu = menu(activity);
        ViewPager pager = activity.findViewById(R.id.pager);
        String[] names = {"Tjek", "Syn", "SKAT", "Gæld", "Info"};
        assertEquals(5, MainActivity.tabLayout.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], MainActivity.tabLayout.getTabAt(i).getText().toString());
        }
        // Tab 0 hides CheckCar and shows Refresh and Note.
        assertEquals("-++", shown(menu));

        // The entry at i - 1 belongs to tab i; for example tab 2 (SKAT) must set BilInfoWebSkat
        // and show all three items, "+++".
        String[] active = {"BilInfoTrafik", "BilInfoWebSkat", "BilInfoWebBilBogen", "BilInfoWebBiltorvet"};
        String[] menus = {"-++", "+++", "-++", "-+-"};
        for (int i = 1; i < 5; i++) {
            MainActivity.tabLayout.getTabAt(i).select();
            TestSupport.settle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(active[i - 1], MainActivity.TabNumberActiv);
            assertEquals("tab " + i, menus[i - 1], shown(menu));
            // The default of true makes the check fail if the key is missing, so it must be stored
            // as false on every tab.
            assertFalse(preferences.getBoolean("TrafikSynRapLog", true));
            if (i == 3) {
                // First visit of Gæld: BilInfoWebBilBogen_Fragment.OnStart.
                View bilbogen = TestSupport.fragmentView(activity, BilInfoWebBilBogen_Fragment.class);
                // On its first visit the Gæld page shows the counter "1/1" and hides its refresh
                // row.
                assertEquals("1/1", ((TextView) bilbogen.findViewById(R.id.WebPageNr)).getText().toString());
                assertEquals(View.GONE, bilbogen.findViewById(R.id.LinearLayoutRefresh).getVisibility());
            }
        }

        // From tab 4 the first Back returns to tab 0 and its menu without finishing; a second
        // Back, now on tab 0, finishes the activity.
        activity.onBackPressed();
        TestSupport.settle();
        assertEquals(0, MainActivity.tabLayout.getSelectedTabPosition());
        assertEquals("BilInfoOverblik", MainActivity.TabNumberActiv);
        assertEquals("-++", shown(menu));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noteIsSavedPerPlateAndShownAgain() {
        MainActivity activity = TestSupport.openMainActivity("AB12345");
        // performIdentifierAction runs the Note item as a tap would.
        menu(activity).performIdentifierAction(R.id.Note, 0);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("AB12345", shadowOf(dialog).getTitle().toString());
        // The dialog's view is a LinearLayout whose first child is the note field.
        EditText input = (EditText) ((LinearLayout) shadowOf(dialog).getView()).getChildAt(0);
        input.setText("Ny tandrem 2023");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        // The note is stored under the plate followed by "BilNote", so each plate keeps its own
        // note.
        assertEquals("Ny tandrem 2023", preferences.getString("AB12345BilNote", ""));

        menu(activity).performIdentifierAction(R.id.Note, 0);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText shownNote = (EditText) ((LinearLayout) shadowOf(again).getView()).getChildAt(0);
        // Reopening fills the field with the stored note.
        assertEquals("Ny tandrem 2023", shownNote.getText().toString());
    }
}
