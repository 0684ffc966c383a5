/*
 * Tests the Tjek overview tab, which is filled from the motor-register chain and an oil lookup.
 * Each test opens MainActivity through a launcher search with settleWithDelayedPosts, so every
 * delayed step runs first. The tests check the register values, the tax estimate and the oil data,
 * an error left by a step 2 that times out, what the oil cache holds, a remote config value that
 * hides the computed tax, the taps that copy the chassis number or switch tabs, and the update
 * question on data 14 days old. text reads a TextView by id, and assertNoUpdateQuestion fails if
 * any shown dialog is titled "Information".
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static vcam.dk.nummerplade.TestSupport.openMainActivityWithDelayedPosts;
import static vcam.dk.nummerplade.TestSupport.openWithDelayedPosts;
import static vcam.dk.nummerplade.TestSupport.page;
import static vcam.dk.nummerplade.TestSupport.searchWithDelayedPosts;
import static vcam.dk.nummerplade.TestSupport.settleWithDelayedPosts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stubsites.SiteServer;
import vcam.dk.nummerplade.Bilinfo.BilInfoSkat_Fragment;
import vcam.dk.nummerplade.Skat.SkatAsyncTask_2;

/** The Tjek tab (BilInfoOverblik_Fragment) filled from the motor register and Castrol. */
@RunWith(RobolectricTestRunner.class)
public class TjekTabTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
    }

    @Test
    public void tjekTabShowsRegisterValuesTaxEstimateAndOil() {
        MainActivity main = openMainActivityWithDelayedPosts("CD23456");

        assertEquals("SKODA", text(main, R.id.textViewMarke));
        assertEquals("TMBJJ7NE8K0123456", text(main, R.id.textViewStel));
        assertEquals("Alm. Brand Forsikring A/S", text(main, R.id.textViewSelskab));
        assertEquals("Aktiv", text(main, R.id.textViewForsikringStatus));
        assertEquals("01-07-2022", text(main, R.id.textViewOprettet));
        assertEquals("01-07-2022 til 30-06-2026", text(main, R.id.textViewLeasing));
        assertEquals("20-06-2019", text(main, R.id.textViewRegDato));
        assertEquals("110.0 kW ~ 147 hk", text(main, R.id.textViewEffekt));
        assertEquals("24,4 km/l - Diesel", text(main, R.id.textViewFuelUse));
        assertEquals("106 g/km", text(main, R.id.textViewCo2Use));
        assertEquals("1.800 kg", text(main, R.id.textViewMedBremser));
        assertEquals("740 kg", text(main, R.id.textViewUdenBremser));
        // The estimate is FindAfgift's for the register's date, fuel line and CO2 (its brackets
        // are checked in FindAfgiftTest).
        assertEquals("Ca. " + FindAfgift.get("20-06-2019", "24,4 km/l - Diesel", "106 g/km") + " kr. / Halvårlig",
                text(main, R.id.textViewAfgift));
        assertEquals(View.VISIBLE, main.findViewById(R.id.Relative_Afgift_2).getVisibility());
        assertEquals("5W-30", text(main, R.id.textViewOil));
        assertEquals("4,6 liter", text(main, R.id.textViewOilKapacitet));
        assertEquals("30.000 km / 24 mdr", text(main, R.id.textViewServiceMax));
        assertEquals("15.000 km / 12 mdr", text(main, R.id.textViewServiceNormal));
        // Data fetched just now: no update question.
        assertNoUpdateQuestion();
        settleWithDelayedPosts();
    }

    @Test
    public void technicalPageThatTimesOutShowsItsErrorAndAnUnknownTax() {
        MainActivity main = openMainActivityWithDelayedPosts("AB12345");
        // With both the register and step 2's cached page present, AB12345's estimate reads "Ca.
        // 794 kr. / Halvårlig".
        assertEquals("Ca. 794 kr. / Halvårlig", text(main, R.id.textViewAfgift));

        // Step 2 once more, with a register that answers after the 10 s read timeout; the chain
        // then runs on from the cached pages.
        preferences.edit().putString("AB12345Skat_2", "").commit();
        SiteServer.setSiteSlow(SiteServer.MOTOR_REGISTER, 11000);
        new SkatAsyncTask_2(main).execute("AB12345");
        settleWithDelayedPosts();
        assertTrue(text(main, R.id.textViewEffekt), text(main, R.id.textViewEffekt).contains("SocketTimeoutException"));
        assertEquals("Ca. N/A kr. / Halvårlig", text(main, R.id.textViewAfgift));
    }

    @Test
    public void oilCacheHoldsTheRecommendationAlone() {
        MainActivity main = openMainActivityWithDelayedPosts("CD23456");
        // Not the search page and plate lookup that come before the recommendation.
        assertTrue(Default.ReadDate(main, "CD23456Castrol_1").startsWith("{\"type\":\"T"));
        settleWithDelayedPosts();
    }

    @Test
    public void remoteConfigCanHideTheComputedTax() {
        // The config value is set before MainActivity opens. Relative_Afgift_2 must then be GONE
        // while Relative_Afgift_3 stays visible.
        SiteServer.setConfig("VisBeregnetAfgift", "false");
        MainActivity main = openMainActivityWithDelayedPosts("CD23456");

        assertEquals(View.GONE, main.findViewById(R.id.Relative_Afgift_2).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.Relative_Afgift_3).getVisibility());
        settleWithDelayedPosts();
    }

    @Test
    public void tapsCopyTheChassisNumberAndOpenTheMatchingTabs() {
        MainActivity main = openMainActivityWithDelayedPosts("CD23456");

        main.findViewById(R.id.imageButton_Copy_Stel).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("TMBJJ7NE8K0123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Stelnummer er kopieret", ShadowToast.getTextOfLatestToast());

        // Leasing selects tab 2 and shows the Skat_6 page, and Forsikring shows the Skat_4 page.
        // Gaeld selects tab 3 and Synsrapport selects tab 1.
        main.findViewById(R.id.Leasing).performClick();
        settleWithDelayedPosts();
        assertEquals(2, MainActivity.tabLayout.getSelectedTabPosition());
        String leasing = page(main, BilInfoSkat_Fragment.class);
        assertEquals(Default.ReadDate(main, "CD23456Skat_6"), leasing);
        assertTrue(leasing.contains("01-07-2022 til 30-06-2026"));

        main.findViewById(R.id.Forsikring).performClick();
        settleWithDelayedPosts();
        assertEquals(Default.ReadDate(main, "CD23456Skat_4"), page(main, BilInfoSkat_Fragment.class));

        main.findViewById(R.id.Gaeld).performClick();
        settleWithDelayedPosts();
        assertEquals(3, MainActivity.tabLayout.getSelectedTabPosition());
        main.findViewById(R.id.Synsrapport).performClick();
        settleWithDelayedPosts();
        assertEquals(1, MainActivity.tabLayout.getSelectedTabPosition());
    }

    @Test
    public void dataFourteenDaysOldAsksForAnUpdateAndJaFetchesAgain() {
        Intent intent = searchWithDelayedPosts("CD23456");
        // The default 9999 makes a missing day-of-year easy to spot. Each later
        // openWithDelayedPosts builds a new MainActivity from the same intent.
        int fetchedOn = preferences.getInt("CD23456BilInfoYearDay", 9999);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Idling the main looper moves the clock forward. After 13 days there is no question;
        // after one more day, 14 in total, the "Information" question appears.
        looper.idleFor(Duration.ofDays(13));
        openWithDelayedPosts(intent);
        assertNoUpdateQuestion();
        looper.idleFor(Duration.ofDays(1));
        MainActivity main = openWithDelayedPosts(intent);

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Information", shadowOf(ask).getTitle().toString());
        assertTrue(shadowOf(ask).getMessage().toString().startsWith("Det er mere end 14 dag siden"));
        SiteServer.clearRequestLog();
        // The positive button fetches everything again: the log shows the inspection GET and the
        // register POST. The stored day then moves on by 14, so a fetch saved on day 100 now reads
        // 114.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settleWithDelayedPosts();

        String log = String.join("\n", SiteServer.requestLog());
        assertTrue(log, log.contains("GET findsynsrapport.fstyr.dk /Sider/resultater.aspx?Reg=CD23456"));
        assertTrue(log, log.contains("POST motorregister.skat.dk"));
        assertEquals(fetchedOn + 14, preferences.getInt("CD23456BilInfoYearDay", 0));
        assertEquals("Alm. Brand Forsikring A/S", text(main, R.id.textViewSelskab));
        settleWithDelayedPosts();
    }

    private static void assertNoUpdateQuestion() {
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // String.valueOf turns a missing title into "null", so a dialog without a title does
            // not fail the comparison.
            assertNotEquals("Information", String.valueOf(shadowOf(shown).getTitle()));
        }
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }
}
