/*
 * Tests the SKAT tab of MainActivity, which shows six motor-register pages that the SkatAsyncTask
 * chain caches per plate; the preference plate + "Skat_" + step reads "Gemt" once a step has saved
 * its page. Each test opens MainActivity through a real launcher search with
 * settleWithDelayedPosts, so every delayed step of the chain runs. The tests then check the cached
 * pages, the HTML handed to the tab's WebView, the SiteServer request log, or views the chain
 * fills. Some tests rerun a single step against a register that is slowed or down to check what
 * the tab shows on failure.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vcam.dk.nummerplade.TestSupport.openMainActivityWithDelayedPosts;
import static vcam.dk.nummerplade.TestSupport.page;
import static vcam.dk.nummerplade.TestSupport.settleWithDelayedPosts;
import static vcam.dk.nummerplade.TestSupport.tapTab;
import static vcam.dk.nummerplade.TestSupport.view;
import static vcam.dk.nummerplade.TestSupport.webView;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;

import stubsites.SiteServer;
import vcam.dk.nummerplade.Bilinfo.BilInfoSkat_Fragment;
import vcam.dk.nummerplade.Skat.SkatAsyncTask_5;
import vcam.dk.nummerplade.Skat.SkatAsyncTask_6;

/** The SKAT tab, fed by the six-step motor-register chain SkatAsyncTask_1…_6. */
@RunWith(RobolectricTestRunner.class)
public class SkatTabTest {

    /**
     * The marker text of the register's not-found page. The tests look for it both in the Skat_1
     * preference and in the WebView page.
     */
    private static final String NOT_FOUND = "Ingen oplysninger fundet på SKAT motorregister";

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
    }

    @Test
    public void chainCachesTheSixRegisterPagesShownByTheSkatTabAndItsButtons() {
        MainActivity main = openMainActivityWithDelayedPosts("AB12345");

        // All six steps must have marked their preference "Gemt". The message "Skat_" + i names
        // the step that did not.
        for (int i = 1; i <= 6; i++) {
            assertEquals("Skat_" + i, "Gemt", preferences.getString("AB12345Skat_" + i, ""));
        }
        ShadowWebView.LoadDataWithBaseURL shown = webView(main, BilInfoSkat_Fragment.class).getLastLoadDataWithBaseURL();
        // The page is loaded with the register's base URL, and its data must be exactly step 1's
        // cached page.
        assertEquals("https://motorregister.skat.dk", shown.baseUrl);
        assertEquals(cached(main, 1), shown.data);
        assertTrue(shown.data.contains("EF-Type-godkendelsenr") && shown.data.contains("WVWZZZAUZJW123456"));

        tapTab(2);
        // Button i shows the cached page of step i + 1, and content[i] is a marker taken from that
        // page. For example, buttons[1] (Tekniske) must show step 2's page, which contains
        // "Drivkraft:".
        int[] buttons = {R.id.Koretoj, R.id.Tekniske, R.id.Syn, R.id.Forsikring, R.id.Afgift, R.id.Tilladelser};
        String[] content = {"Første registrerings&shy;dato:", "Drivkraft:", "12-03-2024", "Tryg Forsikring A/S",
                "Ejerafgift", "ingen leasingoplysninger"};
        for (int i = 0; i < 6; i++) {
            view(main, BilInfoSkat_Fragment.class, buttons[i]).performClick();
            String html = page(main, BilInfoSkat_Fragment.class);
            assertEquals(cached(main, i + 1), html);
            assertTrue(content[i], html.contains(content[i]));
        }
        // Runs any steps still posted with a delay before the test ends.
        settleWithDelayedPosts();
    }

    @Test
    public void skatMenuChecksForAPoliceCarAndRefreshFetchesTheRegisterAgain() throws Exception {
        MainActivity main = openMainActivityWithDelayedPosts("AB12345");
        tapTab(2);

        // The CheckCar menu item asks a "Politibil" question. Confirming it loads step 4's cached
        // page into the tab.
        shadowOf(main).clickMenuItem(R.id.CheckCar);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Politibil", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleWithDelayedPosts();
        String insurance = page(main, BilInfoSkat_Fragment.class);
        assertEquals(cached(main, 4), insurance);
        // The loaded page hands its HTML back through the "HtmlViewer" JavaScript interface.
        Object viewer = webView(main, BilInfoSkat_Fragment.class).getJavascriptInterface("HtmlViewer");
        Method showHtml = viewer.getClass().getDeclaredMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        showHtml.invoke(viewer, "<head>" + insurance + "</head>");
        assertEquals("Ikke en politibil", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The log is cleared first, so the asserts below see only the requests made by the
        // refresh.
        SiteServer.clearRequestLog();
        shadowOf(main).clickMenuItem(R.id.Refresh);
        // A removed key would return the default "x". Reading "" therefore proves the refresh
        // writes an empty Skat_6 at once, before any background work runs.
        assertEquals("", preferences.getString("AB12345Skat_6", "x"));
        settleWithDelayedPosts();
        String log = String.join("\n", SiteServer.requestLog());
        // The refresh reruns the whole chain: the search is posted again, a request with
        // _pageIndex=5 reaches the later pages, Skat_6 is saved again, and the tab returns to page
        // 1.
        assertTrue(log, log.contains("POST motorregister.skat.dk /dmr-kerne/koeretoejdetaljer/visKoeretoej?execution="));
        assertTrue(log, log.contains("_pageIndex=5"));
        assertEquals("Gemt", preferences.getString("AB12345Skat_6", ""));
        assertEquals(cached(main, 1), page(main, BilInfoSkat_Fragment.class));
        settleWithDelayedPosts();
    }

    @Test
    public void unknownPlateStopsTheChainOnTheNotFoundPage() {
        MainActivity main = openMainActivityWithDelayedPosts("ZZ99999");

        assertTrue(preferences.getString("ZZ99999Skat_1", "").contains(NOT_FOUND));
        assertTrue(page(main, BilInfoSkat_Fragment.class).contains(NOT_FOUND));
        // No request carries _pageIndex and Skat_2 stays empty, so the chain stopped after step 1.
        // The insurer field shows " -".
        assertFalse(String.join("\n", SiteServer.requestLog()).contains("_pageIndex"));
        assertEquals("", preferences.getString("ZZ99999Skat_2", ""));
        assertEquals(" -", ((TextView) main.findViewById(R.id.textViewSelskab)).getText().toString());
        settleWithDelayedPosts();
    }

    @Test
    public void buttonBarFollowsTheScrollAndThePageHandedBackByTheBridgeThread() throws Exception {
        MainActivity main = openMainActivityWithDelayedPosts("ZZ99999");
        tapTab(2);
        View web = view(main, BilInfoSkat_Fragment.class, R.id.webview);
        View bar = view(main, BilInfoSkat_Fragment.class, R.id.LinearLayoutFloatingActionButton);

        // Each scrollAndWait lets the bar's slide finish. The bar is visible at height 10 and at
        // 0, and invisible at 300. The second round shows it switches both ways more than once.
        scrollAndWait(web, 10);
        assertEquals(View.VISIBLE, bar.getVisibility());
        scrollAndWait(web, 300);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        scrollAndWait(web, 0);
        assertEquals(View.VISIBLE, bar.getVisibility());
        scrollAndWait(web, 300);
        assertEquals(View.INVISIBLE, bar.getVisibility());

        // The not-found page, handed back as the WebView does: on a thread of its own.
        scrollAndWait(web, 0);
        Object viewer = webView(main, BilInfoSkat_Fragment.class).getJavascriptInterface("HtmlViewer");
        Method showHtml = viewer.getClass().getDeclaredMethod("showHTML", String.class);
        showHtml.setAccessible(true);
        String notFound = "<head>" + page(main, BilInfoSkat_Fragment.class) + "</head>";
        // showHTML runs on a thread of its own. The test joins that thread, then idles the main
        // looper for 1 s so that anything the call posted has run before the bar is checked.
        Thread bridge = new Thread(() -> {
            try {
                showHtml.invoke(viewer, notFound);
            } catch (ReflectiveOperationException e) {
                // the bar stays as it is
            }
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, bar.getVisibility());
        settleWithDelayedPosts();
    }

    @Test
    public void failedSearchStopsTheChainOnTheRegisterErrorPage() throws Exception {
        // The register answers step one, then is down by the time it answers the search.
        SiteServer.setSiteSlow(SiteServer.MOTOR_REGISTER, 1000);
        // The watcher polls the log every 2 ms for the first POST to the register and then takes
        // the site down. With every answer held for 1000 ms, that POST is answered after the site
        // is already down.
        Thread down = new Thread(() -> {
            try {
                while (!String.join("\n", SiteServer.requestLog()).contains("POST " + SiteServer.MOTOR_REGISTER)) {
                    Thread.sleep(2);
                }
                SiteServer.setSiteDown(SiteServer.MOTOR_REGISTER, true);
            } catch (InterruptedException e) {
                // no search was posted
            }
        });
        // As a daemon the watcher cannot keep the JVM alive. The interrupt after the search ends
        // it if no POST was ever logged.
        down.setDaemon(true);
        down.start();
        MainActivity main = openMainActivityWithDelayedPosts("AB12345");
        down.interrupt();

        assertTrue(preferences.getString("AB12345Skat_1", "").contains(NOT_FOUND));
        assertTrue(page(main, BilInfoSkat_Fragment.class).contains("Motorregisteret er utilgængeligt"));
        assertFalse(String.join("\n", SiteServer.requestLog()).contains("_pageIndex"));
        settleWithDelayedPosts();
    }

    @Test
    public void leasingFetchThatTimesOutShowsTheErrorNotNotLeased() {
        MainActivity main = openMainActivityWithDelayedPosts("CD23456");
        TextView leasing = main.findViewById(R.id.textViewLeasing);
        assertEquals("01-07-2022 til 30-06-2026", leasing.getText().toString());

        // Step 6 once more, with a register that answers after the 10 s read timeout.
        preferences.edit().putString("CD23456Skat_6", "").commit();
        SiteServer.setSiteSlow(SiteServer.MOTOR_REGISTER, 11000);
        new SkatAsyncTask_6(main).execute("CD23456");
        settleWithDelayedPosts();
        assertTrue(leasing.getText().toString(), leasing.getText().toString().contains("SocketTimeoutException"));
    }

    @Test
    public void taxSumBelowAThousandKronerKeepsItsAmount() {
        MainActivity main = openMainActivityWithDelayedPosts("AB12345");
        String taxes = cached(main, 5);
        assertTrue(taxes.contains("1.170,00"));
        // Rewrites the cached step 5 page so its sum is "870,00", which has no thousands dot, and
        // then reads it back through GetVisKoeretoej.
        Default.SaveDate(main, "AB12345Skat_5", taxes.replace("1.170,00", "870,00"));

        String read = new SkatAsyncTask_5(main).GetVisKoeretoej("AB12345");
        // The amount and its period must end the result, between the %%Afgift_Start%% and
        // %%Afgift_Slut%% markers.
        assertTrue(read, read.endsWith("%%Afgift_Start%%870,00 / 01-01-2025 - 30-06-2025%%Afgift_Slut%%"));
        settleWithDelayedPosts();
    }

    /** Scrolls the WebView to that height and lets the button bar's slide finish. */
    private static void scrollAndWait(View web, int y) {
        web.scrollTo(0, y);
        // Idling the main looper for one second lets the bar's slide animation finish before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The cached page of step 1…6 for the plate on screen. */
    private static String cached(MainActivity main, int step) {
        // The NrPlate preference names the plate on screen, so for AB12345 and step 4 the key read
        // is "AB12345Skat_4".
        return Default.ReadDate(main, TestSupport.prefs().getString("NrPlate", "") + "Skat_" + step);
    }
}
