package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubsites.SiteServer;

/**
 * Test helpers: starts the stand-in sites, runs AsyncTasks one at a time on a background thread
 * (like AsyncTask's serial executor) and waits until the app has no work left; a real search on
 * the launcher that opens MainActivity, and the views of one tab.
 */
final class TestSupport {

    private static final AtomicInteger running = new AtomicInteger();
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    private TestSupport() {
    }

    /** Call first in each test (from @Before). */
    static SharedPreferences setUp() {
        SiteServer.start();
        SiteServer.reset();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        return prefs();
    }

    /** setUp(), for an installed app whose terms were accepted and whose quick entry (CheckBoxState) is off. */
    static SharedPreferences setUpWithAcceptedTerms() {
        setUp();
        acceptedTerms().edit().putBoolean("CheckBoxState", false).commit();
        return prefs();
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Prefs of an installed app whose terms were accepted for this version. */
    static SharedPreferences acceptedTerms() {
        SharedPreferences preferences = prefs();
        preferences.edit().putInt("RunOne", 1).putInt("OldLogChange", 814297).commit();
        return preferences;
    }

    /** Runs the main looper until no AsyncTask is running and nothing is left to do. */
    static void settle() {
        long end = System.currentTimeMillis() + 90_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (running.get() == 0) {
                    return;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("background work did not finish");
    }

    /**
     * settle(), and also runs the main looper's delayed posts until none is left: for the task
     * chains of the register tabs, whose steps are posted with a delay.
     */
    static void settleWithDelayedPosts() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200; i++) {
            settle();
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero()) {
                return;
            }
            looper.idleFor(Duration.ofMillis(Math.max(1, next.toMillis() - SystemClock.uptimeMillis())));
        }
    }

    /** Starts the launcher BilInfoActivity and lets its start-up work finish. */
    static BilInfoActivity launcher() {
        return launcher(TestSupport::settle);
    }

    private static BilInfoActivity launcher(Runnable settle) {
        BilInfoActivity launcher = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        settle.run();
        return launcher;
    }

    /** Types the text into the launcher's search field and presses search, without waiting. */
    static void typeAndSearch(BilInfoActivity launcher, String text) {
        ((EditText) launcher.findViewById(R.id.editTextPlate)).setText(text);
        launcher.findViewById(R.id.fab).performClick();
    }

    /** Searches the plate on the launcher like a user and opens the MainActivity the search starts. */
    static MainActivity search(BilInfoActivity launcher, String plate) {
        return open(searchForMainActivityIntent(launcher, plate, TestSupport::settle), TestSupport::settle);
    }

    /** Starts the launcher, searches the plate and opens the MainActivity the search starts. */
    static MainActivity openMainActivity(String plate) {
        return search(launcher(), plate);
    }

    /** openMainActivity(plate), waiting with settleWithDelayedPosts() at each step. */
    static MainActivity openMainActivityWithDelayedPosts(String plate) {
        return openWithDelayedPosts(searchWithDelayedPosts(plate));
    }

    /**
     * Starts the launcher and searches the plate, waiting with settleWithDelayedPosts(); gives the
     * MainActivity intent the search starts.
     */
    static Intent searchWithDelayedPosts(String plate) {
        Runnable settle = TestSupport::settleWithDelayedPosts;
        return searchForMainActivityIntent(launcher(settle), plate, settle);
    }

    /** Opens the MainActivity of that intent and waits with settleWithDelayedPosts(). */
    static MainActivity openWithDelayedPosts(Intent intent) {
        return open(intent, TestSupport::settleWithDelayedPosts);
    }

    /** Searches the plate on the launcher; gives the MainActivity intent the search starts. */
    private static Intent searchForMainActivityIntent(BilInfoActivity launcher, String plate, Runnable settle) {
        typeAndSearch(launcher, plate);
        settle.run();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    private static MainActivity open(Intent intent, Runnable settle) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle.run();
        return main;
    }

    /** Taps the tab's own view in the tab strip and waits with settleWithDelayedPosts(). */
    static void tapTab(int position) {
        ViewGroup strip = (ViewGroup) MainActivity.tabLayout.getChildAt(0);
        strip.getChildAt(position).performClick();
        settleWithDelayedPosts();
    }

    /** The view of the tab fragment of that type. */
    static View fragmentView(MainActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The view with that id in the tab fragment of that type. */
    static <T extends View> T view(MainActivity activity, Class<? extends Fragment> tab, int id) {
        return fragmentView(activity, tab).findViewById(id);
    }

    static ShadowWebView webView(MainActivity activity, Class<? extends Fragment> tab) {
        return shadowOf((WebView) view(activity, tab, R.id.webview));
    }

    /** The HTML the tab's WebView was last given. */
    static String page(MainActivity activity, Class<? extends Fragment> tab) {
        ShadowWebView.LoadDataWithBaseURL last = webView(activity, tab).getLastLoadDataWithBaseURL();
        return last == null ? "" : last.data;
    }
}
