package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/**
 * Helpers of the Tjek, SKAT and Gæld tab tests: a real search that opens MainActivity, waiting
 * for the task chains (whose steps are posted with a delay), and the views of one tab.
 */
final class RegisterTestSupport {

    private RegisterTestSupport() {
    }

    /** Searches the plate on the launcher like a user and opens the MainActivity it starts. */
    static MainActivity searchAndOpen(String plate) {
        return open(search(plate));
    }

    /** Searches the plate on the launcher like a user; gives the MainActivity intent it starts. */
    static Intent search(String plate) {
        TestSupport.acceptedTerms().edit().putBoolean("CheckBoxState", false).commit();
        BilInfoActivity launcher = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        settle();
        ((EditText) launcher.findViewById(R.id.editTextPlate)).setText(plate);
        launcher.findViewById(R.id.fab).performClick();
        settle();
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        return started;
    }

    static MainActivity open(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /** TestSupport.settle, and also runs the main looper's delayed posts until none is left. */
    static void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 200; i++) {
            TestSupport.settle();
            Duration next = looper.getNextScheduledTaskTime();
            if (next.isZero()) {
                return;
            }
            looper.idleFor(Duration.ofMillis(Math.max(1, next.toMillis() - SystemClock.uptimeMillis())));
        }
    }

    /** Taps the tab's own view in the tab strip. */
    static void tapTab(int position) {
        ViewGroup strip = (ViewGroup) MainActivity.tabLayout.getChildAt(0);
        strip.getChildAt(position).performClick();
        settle();
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    static View view(MainActivity activity, Class<? extends Fragment> tab, int id) {
        return fragment(activity, tab).getView().findViewById(id);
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
