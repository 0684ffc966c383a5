/*
 * Runs the app by hand in Robolectric. It starts the launcher, accepts the terms dialog if one
 * shows, and searches the plate from the system property "plate", defaulting to AB12345. If the
 * search starts no activity, it prints the last dialog's title and message, or "No result." when
 * there is no dialog. Otherwise it opens MainActivity from the started intent, waits for its
 * delayed posts, and prints the text of every shown TextView under the pager.
 */
package vcam.dk.nummerplade;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in Robolectric and does the host's part: accepts the terms, types the plate given
 * as -Dplate=..., presses search and prints what the screen then shows. Left out of the default
 * test run; README: mvn test -Dtest=StartApp -Dplate=AB12345
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        TestSupport.setUp();
        BilInfoActivity launcher = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // setUp alone does not mark the terms as accepted, so the terms dialog can show on start.
        // The positive button accepts it.
        if (terms != null && terms.isShowing()) {
            terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        TestSupport.settle();
        TestSupport.typeAndSearch(launcher, System.getProperty("plate", "AB12345"));
        TestSupport.settle();

        Intent next = shadowOf(launcher).getNextStartedActivity();
        // With no started activity, the search ended at a dialog or at nothing at all.
        if (next == null) {
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            System.out.println(dialog == null ? "No result." : shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            return;
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TestSupport.settleWithDelayedPosts();
        print(main.findViewById(R.id.pager));
    }

    /**
     * A depth-first walk that prints each shown, non-empty TextView on one line, with its newlines
     * replaced by " | ". A ViewGroup that is not shown is skipped together with all its children.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText().toString().replace("\n", " | "));
        }
        if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
