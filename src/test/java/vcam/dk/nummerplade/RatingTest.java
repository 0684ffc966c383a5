/*
 * Robolectric tests of the rating dialog at launch, with RateCount stored as 4 before the start.
 * rate launches the app and checks that the dialog resets RateCount to 0. It sets the stars and
 * checks that the positive button's label depends on them. It then presses that button and checks
 * RateDone is now true. Two stars lead to a feedback mail chooser, five to the app's store page.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUp();
        // RateCount is written before launch, so the launch in rate sees it at 4.
        TestSupport.acceptedTerms().edit().putInt("RateCount", 4).commit();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    /** Launches the app for the fifth time, gives the stars and presses the positive button. */
    private BilInfoActivity rate(int stars, String button) {
        BilInfoActivity activity = TestSupport.launcher();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Hvad synes du om appen?", shadowOf(dialog).getTitle().toString());
        // Showing the dialog resets RateCount to 0, while RateDone stays false until a button is
        // pressed.
        assertEquals(0, preferences.getInt("RateCount", -1));
        assertFalse(preferences.getBoolean("RateDone", false));
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(stars);
        assertEquals(button, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.settle();
        assertTrue(preferences.getBoolean("RateDone", false));
        return activity;
    }

    @Test
    public void fewStarsStartTheFeedbackMail() {
        BilInfoActivity activity = rate(2, "Send feedback");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with "mailto:" data limits the chooser to mail apps.
        assertEquals("mailto:", mail.getDataString());
        assertArrayEquals(new String[]{"bilinfo@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback - Bil Info", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void manyStarsAskForAReviewAndFallBackToTheStore() {
        BilInfoActivity activity = rate(5, "Bedøm nu");
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=vcam.dk.nummerplade", store.getDataString());
    }
}
