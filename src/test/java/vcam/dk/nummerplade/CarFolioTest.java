/*
 * Follows the two routes into the model screen under Robolectric. One is the button on the last
 * result tab, whose started intent is replayed to build CarFolioMainActivity. The other is the
 * launcher's menu item, with CarModel stored in advance. The first test checks the three listed
 * cars and the spec table shown after picking one. The second checks the search request sent and
 * the empty list for a model with no cars.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubsites.SiteServer;
import vcam.dk.nummerplade.Bilinfo.BilInfoWebCarInfo_Fragment;
import vcam.dk.nummerplade.carfolio.CarFolioMainActivity;

@RunWith(RobolectricTestRunner.class)
public class CarFolioTest {

    @Before
    public void setUp() {
        TestSupport.setUpWithAcceptedTerms();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void carfolioButtonListsTheModelsCarsAndPickingOneShowsItsSpecs() {
        MainActivity main = TestSupport.openMainActivity("AB12345");
        // Index 4 is the last tab, whose fragment holds the model-search button.
        MainActivity.tabLayout.getTabAt(4).select();
        TestSupport.settle();
        TestSupport.view(main, BilInfoWebCarInfo_Fragment.class, R.id.ButtonCarfolio).performClick();
        // Robolectric records started intents rather than launching them, so the activity is built
        // from the recorded intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        CarFolioMainActivity activity = Robolectric.buildActivity(CarFolioMainActivity.class, intent).setup().get();
        TestSupport.settle();

        assertEquals("3 biler fundet", ((TextView) activity.findViewById(R.id.textViewCarsFound)).getText().toString());
        ListView list = activity.findViewById(R.id.listViewCars);
        ListAdapter cars = list.getAdapter();
        assertEquals(3, cars.getCount());
        String[] names = {"2017 Volkswagen Golf 1.4 TSI", "2018 Volkswagen Golf 1.5 TSI Evo", "2020 Volkswagen Golf GTI"};
        for (int i = 0; i < 3; i++) {
            // Only the first line of each row is the name; the spec follows the line break.
            assertEquals(names[i], cars.getItem(i).toString().split("\n")[0]);
        }

        // The second row is picked, so the table checked below must be that car's and not the
        // first car's.
        shadowOf(list).performItemClick(1);
        TestSupport.settle();
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webViewCarSpec))
                .getLastLoadDataWithBaseURL();
        assertEquals("https://www.carfolio.com", page.baseUrl);
        assertTrue(page.data, page.data.contains("<table class=\"table is-striped is-hoverable specstable\">"));
        assertTrue(page.data, page.data.contains("<th>Model</th><td>Golf 1.5 TSI Evo</td>"));
        // The shown HTML is just the spec table cut from the page, ending at its closing tag.
        assertTrue(page.data, page.data.endsWith("</table>"));
    }

    @Test
    public void checkModelMenuOpensTheModelScreenWhichShowsNoCarsForAnUnknownModel() {
        // Stored already encoded; the request checked below must carry it unchanged.
        TestSupport.prefs().edit().putString("CarModel", "LADA%20NIVA").commit();
        BilInfoActivity launcher = TestSupport.launcher();
        shadowOf(launcher).clickMenuItem(R.id.MenuCheckModel);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(CarFolioMainActivity.class.getName(), intent.getComponent().getClassName());

        CarFolioMainActivity activity = Robolectric.buildActivity(CarFolioMainActivity.class, intent).setup().get();
        TestSupport.settle();
        assertTrue(SiteServer.requestLog().contains("GET www.carfolio.com /search/?terms=LADA%20NIVA"));
        assertEquals("0 biler fundet", ((TextView) activity.findViewById(R.id.textViewCarsFound)).getText().toString());
        // A search with no cars still sets an adapter, one with no rows.
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewCars)).getAdapter().getCount());
    }
}
