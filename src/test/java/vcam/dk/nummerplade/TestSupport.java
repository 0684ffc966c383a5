package vcam.dk.nummerplade;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubsites.SiteServer;

/**
 * Test helpers: starts the stand-in sites, runs AsyncTasks one at a time on a background thread
 * (like AsyncTask's serial executor) and waits until the app has no work left.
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
}
