/*
 * Runs the launcher's plate search end to end in Robolectric against the SiteServer sites, then
 * checks what the search leaves behind: inspection values stored under keys made from the plate,
 * the plate appended to AutoList, and the MainActivity intent it starts. setUp gives every test
 * accepted terms and a launcher whose start-up work has finished. Each test types a plate and
 * presses search, and settle() then waits until background tasks and the main looper are idle
 * before the asserts run. inspectionRequests narrows the shared request log to the inspection
 * site, so the tests can compare request counts and exact request lines.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import stubsites.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SharedPreferences preferences;
    private BilInfoActivity activity;

    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
        activity = TestSupport.launcher();
    }

    /**
     * The log records requests to every site. Filtering on the inspection host lets other lookups
     * run without changing the counts these tests compare.
     */
    private static List<String> inspectionRequests() {
        return SiteServer.requestLog().stream()
                .filter(line -> line.contains(SiteServer.INSPECTION)).collect(Collectors.toList());
    }

    @Test
    public void searchingAPlateStoresItsInspectionsAndOpensMainActivity() {
        TestSupport.typeAndSearch(activity, "AB12345");
        TestSupport.settle();

        // Each key is the plate followed by a suffix. Suffixes 0, 2 and 3 hold the make, the
        // chassis number and the plate itself.
        assertEquals("VOLKSWAGEN", preferences.getString("AB12345BilInfo0", ""));
        assertEquals("WVWZZZAUZJW123456", preferences.getString("AB12345BilInfo2", ""));
        assertEquals("AB12345", preferences.getString("AB12345BilInfo3", ""));
        assertTrue(preferences.getString("AB12345BilInfoSyn", "").startsWith("Dato: "));
        // Each entry in AutoList ends with a comma, so a single search leaves exactly "AB12345,".
        assertEquals("AB12345,", preferences.getString("AutoList", ""));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void aRetryThatSucceedsAfterAFailedFirstReadCountsAsFound() {
        // The site is down for the first read; each answer waits 300 ms, so the site is back
        // before the second read is answered.
        SiteServer.setSiteDown(SiteServer.INSPECTION, true);
        SiteServer.setSiteSlow(SiteServer.INSPECTION, 300);
        // The watcher polls every 5 ms, for at most 20 s, until two inspection requests are
        // logged, and then brings the site back up. Because each answer is held for 300 ms, the
        // second request is logged while the site is still down but is answered after it is up.
        new Thread(() -> {
            long end = System.currentTimeMillis() + 20_000;
            while (inspectionRequests().size() < 2 && System.currentTimeMillis() < end) {
                LockSupport.parkNanos(5_000_000);
            }
            SiteServer.setSiteDown(SiteServer.INSPECTION, false);
        }).start();
        TestSupport.typeAndSearch(activity, "AB12345");
        TestSupport.settle();

        // Exactly two requests: the read that failed and the retry that succeeded. AabenSkat
        // staying false and MainActivity being started show the retry counted as found.
        assertEquals(2, inspectionRequests().size());
        assertTrue(preferences.getString("AB12345BilInfoSyn", "").startsWith("Dato: "));
        assertFalse(preferences.getBoolean("AabenSkat", false));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void oneCharacterShowsAdvarselAndSearchesNothing() {
        TestSupport.typeAndSearch(activity, "A");
        TestSupport.settle();

        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(warning.isShowing());
        assertEquals("Advarsel", shadowOf(warning).getTitle().toString());
        // An empty filtered log proves the one-character input never reached the inspection site.
        assertEquals(List.of(), inspectionRequests());
        assertEquals("", preferences.getString("AutoList", ""));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void unknownPlateIsAskedForOnceAndOpensMainActivityWithoutData() {
        TestSupport.typeAndSearch(activity, "ZZ99999");
        TestSupport.settle();

        // "Ingen resultater" is no-result, not a failed read: no retry, no error dialog.
        assertEquals(List.of("GET " + SiteServer.INSPECTION + " /Sider/resultater.aspx?Reg=ZZ99999"),
                inspectionRequests());
        // An unknown plate stores "IngenInfo" in place of its values. BilInfo00 must read two
        // digits, dash, two digits, dash, four digits and a space, followed by further text.
        assertEquals("IngenInfo", preferences.getString("ZZ99999BilInfo0", ""));
        assertEquals("IngenInfo", preferences.getString("ZZ99999BilInfo3", ""));
        assertTrue(preferences.getString("ZZ99999BilInfo00", "").matches("\\d\\d-\\d\\d-\\d{4} .*"));
        // The inspection summary stays empty because no inspection was found.
        assertEquals("", preferences.getString("ZZ99999BilInfoSyn", ""));
        // The last dialog is the lookup's progress dialog, closed: no message followed it.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
