/*
 * Each test opens the result screen for a plate, taps the Gæld tab and its search button, and lets
 * delayed posts run. It then reads the certificate WebView, the Tjek tab's debt line and the
 * request log. With LinkShift starting at 1, the first fetch asks the first source and leaves
 * LinkShift at 2; a refresh asks the second source and leaves it at 3. Both sources must give the
 * same certificate, the debt dialog must appear only when there is debt, and a failed fetch must
 * not be kept.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vcam.dk.nummerplade.TestSupport.openMainActivityWithDelayedPosts;
import static vcam.dk.nummerplade.TestSupport.page;
import static vcam.dk.nummerplade.TestSupport.settleWithDelayedPosts;
import static vcam.dk.nummerplade.TestSupport.tapTab;
import static vcam.dk.nummerplade.TestSupport.view;
import static vcam.dk.nummerplade.TestSupport.webView;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.LocalDate;
import java.time.Period;

import stubsites.SiteServer;
import vcam.dk.nummerplade.Bilinfo.BilInfoWebBilBogen_Fragment;

/**
 * The Gæld tab builds the debt certificate (SearcheBilbogsattest_Net) from the source that
 * pref LinkShift picks (1 platesearch, 2 tjekbil), shows it, and reports it on the Tjek tab.
 */
@RunWith(RobolectricTestRunner.class)
public class GaeldTabTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
        // Starting at 1 makes the first fetch go to the first source.
        preferences.edit().putInt("LinkShift", 1).commit();
    }

    @Test
    public void certificateWithDebtFromBothSourcesAndTheDebtDialog() {
        MainActivity main = fetchCertificate("CD23456");

        // The first source is asked by chassis number only, not by plate.
        assertTrue(log().contains("GET data3.platesearch.example /bilbogen2.php?stelnr=TMBJJ7NE8K0123456"));
        ShadowWebView.LoadDataWithBaseURL shown = webView(main, BilInfoWebBilBogen_Fragment.class).getLastLoadDataWithBaseURL();
        // The certificate is loaded as HTML with the asset folder as its base URL.
        assertEquals("file:///android_asset/", shown.baseUrl);
        assertDebtCertificate(shown.data);
        assertEquals("Der er registreret gæld i bilen", gaeldLine(main));
        assertEquals(2, preferences.getInt("LinkShift", 0));

        // The page has loaded while the Gæld tab is selected: the dialog shows the certificate.
        pageFinished(main);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hæftelser fundet", shadowOf(dialog).getTitle().toString());
        String message = shadowOf(dialog).getMessage().toString();
        // Debtor born 20-12-1985 (201285-XXXX); taking June for the month would add a year from
        // 20 June to 19 December.
        int age = Period.between(LocalDate.of(1985, 12, 20), LocalDate.now()).getYears();
        assertTrue(message, message.contains("Hovedstol:\n125.000 DKK") && message.contains("Navn:\nSøren Østergaard")
                && message.contains("Alder: " + age + " år"));

        // Cleared so the log holds only the refresh's requests.
        SiteServer.clearRequestLog();
        // With LinkShift at 2, the refresh asks the second source, by chassis number and plate.
        shadowOf(main).clickMenuItem(R.id.Refresh);
        settleWithDelayedPosts();
        assertTrue(log().contains("GET www.tjekbil.dk /api/v2/tinglysning?chassisNumber=TMBJJ7NE8K0123456&registrationNumber=CD23456"));
        assertDebtCertificate(page(main, BilInfoWebBilBogen_Fragment.class));
        assertEquals("Der er registreret gæld i bilen", gaeldLine(main));
        assertEquals(3, preferences.getInt("LinkShift", 0));
        // Lets delayed posts left by the refresh run before the test ends.
        settleWithDelayedPosts();
    }

    @Test
    public void certificateWithoutDebtFromBothSourcesShowsNoDialog() {
        MainActivity main = fetchCertificate("AB12345");

        assertTrue(log().contains("GET data3.platesearch.example /bilbogen2.php?stelnr=WVWZZZAUZJW123456"));
        assertNoDebtCertificate(page(main, BilInfoWebBilBogen_Fragment.class));
        assertEquals("Der er ikke registreret gæld i bilen", gaeldLine(main));
        pageFinished(main);
        // Other dialogs may have shown along the way, so every one is checked; none may be the
        // debt dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertNotEquals("Hæftelser fundet", String.valueOf(shadowOf(shown).getTitle()));
        }

        shadowOf(main).clickMenuItem(R.id.Refresh);
        settleWithDelayedPosts();
        assertTrue(log().contains("GET www.tjekbil.dk /api/v2/tinglysning?chassisNumber=WVWZZZAUZJW123456&registrationNumber=AB12345"));
        assertNoDebtCertificate(page(main, BilInfoWebBilBogen_Fragment.class));
        assertEquals("Der er ikke registreret gæld i bilen", gaeldLine(main));
        settleWithDelayedPosts();
    }

    @Test
    public void aFailedFetchIsNeitherShownNorKeptAsNoDebtAndTheNextVisitFetchesAgain() {
        // With the first source down, the first fetch gets nothing to show.
        SiteServer.setSiteDown("data3.platesearch.example", true);
        MainActivity main = fetchCertificate("CD23456");
        // A failed fetch must not mark the plate's certificate as stored.
        assertNotEquals("Gemt", preferences.getString("CD23456BilInfoHPBILBOGEN", ""));
        // The debt line shows " -" instead of claiming there is no debt.
        assertEquals(" -", gaeldLine(main));

        SiteServer.clearRequestLog();
        // A second visit fetches again instead of using a stored result, and this time the request
        // goes to the second source.
        main = fetchCertificate("CD23456");
        assertTrue(log().contains("GET www.tjekbil.dk /api/v2/tinglysning?chassisNumber=TMBJJ7NE8K0123456&registrationNumber=CD23456"));
        assertDebtCertificate(page(main, BilInfoWebBilBogen_Fragment.class));
        assertEquals("Der er registreret gæld i bilen", gaeldLine(main));
        settleWithDelayedPosts();
    }

    /** Searches the plate, taps the Gæld tab and its search button, and waits for the certificate. */
    private static MainActivity fetchCertificate(String plate) {
        MainActivity main = openMainActivityWithDelayedPosts(plate);
        tapTab(3);
        view(main, BilInfoWebBilBogen_Fragment.class, R.id.StartSearchButton).performClick();
        // Runs delayed posts as well, since the certificate is only shown after them.
        settleWithDelayedPosts();
        return main;
    }

    /** The Gæld tab's WebView has finished loading the certificate. */
    private static void pageFinished(MainActivity main) {
        WebView web = view(main, BilInfoWebBilBogen_Fragment.class, R.id.webview);
        // Robolectric does not load pages, so the page-finished callback is called by hand; the
        // debt dialog only comes after it.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
    }

    private static void assertDebtCertificate(String html) {
        for (String part : new String[]{"Bilbogsattest", "TMBJJ7NE8K0123456", "Hovedstol:", "125.000 DKK",
                "Kreditorer:", "Nordea Finans Danmark A/S", "Søren Østergaard", "201285-XXXX"}) {
            assertTrue(part, html.contains(part));
        }
    }

    private static void assertNoDebtCertificate(String html) {
        // A no-debt certificate still names the vehicle and carries the no-messages line, but has
        // no principal field.
        assertTrue(html.contains("Bilbogsattest") && html.contains("WVWZZZAUZJW123456")
                && html.contains("Der findes ingen meddelelser på køretøjet") && !html.contains("Hovedstol:"));
    }

    private static String gaeldLine(MainActivity main) {
        return ((TextView) main.findViewById(R.id.textViewGaeld)).getText().toString();
    }

    private static String log() {
        // Joined with line breaks so that contains can match one whole logged request.
        return String.join("\n", SiteServer.requestLog());
    }
}
