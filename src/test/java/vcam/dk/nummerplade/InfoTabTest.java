/*
 * Robolectric test that opens the result screen for plate AB12345, selects its fifth tab (index 4)
 * and presses every button of the info fragment. Some buttons load a page into the fragment's
 * WebView, which the shadow records as its last loaded URL. Others start a browser intent, which
 * is read from the activity's queue of started activities, so the checks must follow click order.
 * The Carfolio button starts CarFolioMainActivity and leaves the car model both in preferences and
 * in a static field of the fragment.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import vcam.dk.nummerplade.Bilinfo.BilInfoWebCarInfo_Fragment;
import vcam.dk.nummerplade.carfolio.CarFolioMainActivity;

@RunWith(RobolectricTestRunner.class)
public class InfoTabTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Keeps the preferences returned here so the test can read back what the Carfolio button
        // stores.
        preferences = TestSupport.setUpWithAcceptedTerms();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void buttonsOpenTheSitesForThePlateAndTheModel() {
        MainActivity activity = TestSupport.openMainActivity("AB12345");
        // tabLayout is static, so the tab is selected through the class; settling lets the pager
        // create the fragment before its view is looked up.
        MainActivity.tabLayout.getTabAt(4).select();
        TestSupport.settle();
        View info = TestSupport.fragmentView(activity, BilInfoWebCarInfo_Fragment.class);
        WebView web = info.findViewById(R.id.webview);
        ShadowWebView shadowWeb = shadowOf(web);
        ShadowActivity shadowActivity = shadowOf(activity);

        info.findViewById(R.id.ButtonBiltorvet).performClick();
        assertEquals("https://www.biltorvet.dk/nummerpladeopslag/AB12345", shadowWeb.getLastLoadedUrl());
        info.findViewById(R.id.ButtonThansen).performClick();
        assertEquals("https://www.thansen.dk/bil/autoreservedele/n360195032/?regnr=AB12345", shadowWeb.getLastLoadedUrl());

        // Autodele: the shop's front page, then its plate search, which is handed to the browser.
        info.findViewById(R.id.buttonAutodele).performClick();
        assertEquals("https://www.autoparts24.dk/", shadowWeb.getLastLoadedUrl());
        // The shadow WebView only records URLs and runs no callbacks itself, so the finished front
        // page is reported by hand; that report is what makes the fragment load the plate search.
        shadowWeb.getWebViewClient().onPageFinished(web, "https://www.autoparts24.dk/");
        String search = "https://www.autoparts24.dk/ajax/searchLicensePlate.php?license-plate=AB12345";
        assertEquals(search, shadowWeb.getLastLoadedUrl());
        // Reporting that the search page starts is what makes the fragment hand it to a browser
        // intent instead of the WebView.
        shadowWeb.getWebViewClient().onPageStarted(web, search, null);
        assertBrowser(search, shadowActivity.getNextStartedActivity());

        info.findViewById(R.id.ButtonBilbasen).performClick();
        // The model VOLKSWAGEN GOLF goes into the query with its space encoded as %20.
        assertBrowser("https://bilbasen.dk/brugt/bil/?free=VOLKSWAGEN%20GOLF", shadowActivity.getNextStartedActivity());
        info.findViewById(R.id.ButtonThansenReservedele).performClick();
        assertBrowser("https://www.thansen.dk/bil/autoreservedele/n360195032/?regnr=AB12345", shadowActivity.getNextStartedActivity());

        info.findViewById(R.id.ButtonCarfolio).performClick();
        Intent carfolio = shadowActivity.getNextStartedActivity();
        assertEquals(CarFolioMainActivity.class.getName(), carfolio.getComponent().getClassName());
        // The model is stored with the same %20 encoding used in the query above.
        assertEquals("VOLKSWAGEN%20GOLF", preferences.getString("CarModel", ""));
        assertEquals("VOLKSWAGEN%20GOLF", BilInfoWebCarInfo_Fragment.CarfolioCarmodel);
    }

    /**
     * Checks for an ACTION_VIEW intent whose data string is exactly the given URL; a null intent
     * fails at getAction with a NullPointerException.
     */
    private static void assertBrowser(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
