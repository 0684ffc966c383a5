package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        preferences = TestSupport.setUp();
        TestSupport.acceptedTerms().edit().putBoolean("CheckBoxState", false).commit();
    }

    @Test
    public void searchingAPlateStoresItsInspectionsAndOpensMainActivity() {
        BilInfoActivity activity = Robolectric.buildActivity(BilInfoActivity.class).setup().get();
        TestSupport.settle();
        ((EditText) activity.findViewById(R.id.editTextPlate)).setText("AB12345");
        activity.findViewById(R.id.fab).performClick();
        TestSupport.settle();

        assertEquals("VOLKSWAGEN", preferences.getString("AB12345BilInfo0", ""));
        assertEquals("WVWZZZAUZJW123456", preferences.getString("AB12345BilInfo2", ""));
        assertEquals("AB12345", preferences.getString("AB12345BilInfo3", ""));
        assertTrue(preferences.getString("AB12345BilInfoSyn", "").startsWith("Dato: "));
        assertEquals("AB12345,", preferences.getString("AutoList", ""));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
