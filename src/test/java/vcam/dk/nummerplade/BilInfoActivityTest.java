package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BilInfoActivityTest {

    @Test
    public void firstRunShowsTermsAndAcceptStoresRunOne() {
        BilInfoActivity activity = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        AlertDialog terms = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("RunOne", 0));
    }
}
