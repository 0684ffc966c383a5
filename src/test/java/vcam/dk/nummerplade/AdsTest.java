/*
 * Checks under Robolectric which ad holders get a banner: on the launcher, on the result screen's
 * tabs and in the overview fragment, both normally and inside a stored ad-free period. Also checks
 * that the full-screen ad comes at the configured search count. Each test starts from preferences
 * with the terms accepted. tearDown lets pending work finish and turns GlobalShowAds back on,
 * because the static flag would otherwise carry into the next test.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubsites.SiteServer;
import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoTrafik_Fragment;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUpWithAcceptedTerms();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
        BilInfoActivity.GlobalShowAds = true;
    }

    /** "ad" when the holder's only child is a banner, "" when it is empty. */
    private static String holder(View view) {
        // Fails the test if the holder has more than one child or a child that is not an AdView,
        // so a leftover view cannot pass as an ad.
        ViewGroup group = (ViewGroup) view;
        if (group.getChildCount() == 0) {
            return "";
        }
        assertEquals(1, group.getChildCount());
        assertTrue(group.getChildAt(0) instanceof AdView);
        return "ad";
    }

    /** Launcher banners (medium rectangle, top banner after a touch), then the tab screen's. */
    private String adsOnTheScreens() {
        // The remote config, fetched while the launcher starts, stores ReklameFri "false": it is
        // held back until onCreate has read the ad-free period.
        CountDownLatch hold = new CountDownLatch(1);
        // The task blocks on the latch. AsyncTask.execute runs tasks one at a time, so the config
        // fetch the launcher queues waits behind it.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... nothing) {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                return null;
            }
        }.execute();
        // setup() runs the launcher up to onResume while the fetch is still held back.
        BilInfoActivity launcher = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        hold.countDown();
        // Lets the released fetch and the ad loads it starts finish before the holders are read.
        TestSupport.settle();
        String rectangle = holder(launcher.findViewById(R.id.fl_adplaceholder));
        EditText plate = launcher.findViewById(R.id.editTextPlate);
        long now = SystemClock.uptimeMillis();
        // A down on the plate field is what leads the launcher to fill its top banner holder.
        plate.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        TestSupport.settle();
        String top = holder(launcher.findViewById(R.id.ad_view_containerTop));

        MainActivity main = TestSupport.search(launcher, "AB12345");
        // Joined as rectangle,top,tabs,overview: "ad,,ad,ad" would mean only the top banner was
        // missing.
        return rectangle + "," + top + "," + holder(main.findViewById(R.id.ad_view_containerTabs))
                + "," + holder(TestSupport.view(main, BilInfoOverblik_Fragment.class, R.id.fl_adplaceholder));
    }

    @Test
    public void screensLoadTheirBanners() {
        assertEquals("ad,ad,ad,ad", adsOnTheScreens());
    }

    @Test
    public void noAdsLoadWithinAnAdFreePeriod() {
        // An end time 3,600,000 ms (one hour) ahead, together with ReklameFri "true", puts an
        // ad-free period in force; every holder must stay empty and the static flag must be off.
        preferences.edit().putLong("KodeAdsfree_Time", System.currentTimeMillis() + 3_600_000)
                .putString("ReklameFri", "true").commit();
        assertEquals(",,,", adsOnTheScreens());
        assertFalse(BilInfoActivity.GlobalShowAds);
    }

    @Test
    public void interstitialShowsAtTheNthSearch() {
        // With a break count of 2, VisBigReklameCount reads 1 after the first search and 0 after
        // the second, the search at which the ad shows.
        SiteServer.setConfig("LinkInfoReklameBig", "true");
        SiteServer.setConfig("LinkInfoReklameBigBreakeCount", "2");
        BilInfoActivity launcher = TestSupport.launcher();

        MainActivity first = TestSupport.search(launcher, "AB12345");
        assertEquals(1, preferences.getInt("VisBigReklameCount", -1));
        assertTrue(BilInfoActivity.VisBigReklame);
        // Holds the first screen's make view; it is read again after the second search.
        TextView synMake = TestSupport.view(first, BilInfoTrafik_Fragment.class, R.id.textViewMarke);
        assertEquals("VOLKSWAGEN", synMake.getText().toString());

        first.onBackPressed();
        TestSupport.search(launcher, "CD23456");
        assertEquals(0, preferences.getInt("VisBigReklameCount", -1));
        assertFalse(BilInfoActivity.VisBigReklame);
        // The stand-in's ad is dismissed as soon as it shows; AdsHelper's callback then refreshes
        // the Syn tab, whose views are still those of the first screen at that moment.
        assertEquals("SKODA", synMake.getText().toString());
    }
}
