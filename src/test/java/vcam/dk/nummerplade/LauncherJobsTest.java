/*
 * Robolectric tests of BilInfoActivity, the launcher, each starting from accepted terms and ending
 * by settling pending work. The helpers press dialog buttons and settle, type one character at a
 * time, and take the class name of the next started activity. The drawer tests write the history
 * into preferences before launching. The list they check is built from those stored values, not
 * from lookups. Each test then checks the preference keys the activity writes, the dialogs it
 * shows or the intents it starts.
 */
package vcam.dk.nummerplade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher BilInfoActivity (quick entry, history drawer, private plates, scanner, info). */
@RunWith(RobolectricTestRunner.class)
public class LauncherJobsTest {

    private SharedPreferences preferences;

    @Before
    public void setUp() {
        // Shared by each test to read what the activity writes.
        preferences = TestSupport.setUpWithAcceptedTerms();
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    private static AlertDialog latestDialog() {
        // Takes the most recent dialog Robolectric has seen; the cast throws ClassCastException if
        // that dialog is not an AlertDialog.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Settling after the click runs whatever the button posts, so the next assertion sees its
        // effect.
        dialog.getButton(button).performClick();
        TestSupport.settle();
    }

    private static void type(EditText field, String text) {
        // Appending each character on its own fires one text change per character, as typing
        // would, so code that acts at a given length (seven here) sees each step; a single setText
        // would jump straight to the full text.
        for (char c : text.toCharArray()) {
            field.append(String.valueOf(c));
        }
    }

    private static String startedActivity(Activity activity) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started; getNextStartedActivity also takes the intent off
        // the queue, so each call sees the next one.
        return started == null ? null : started.getComponent().getClassName();
    }

    // The quick entry checkbox asks "Auto søgning?"; Nej types without searching, Ja searches at 7 characters.
    @Test
    public void quickEntryAsksForAutoSearchAndSearchesAtSevenCharacters() {
        BilInfoActivity activity = TestSupport.launcher();
        EditText plate = activity.findViewById(R.id.editTextPlate);
        View checkBox = activity.findViewById(R.id.checkBox1);

        // The first click checks the box and raises the question, answered here with Nej.
        checkBox.performClick();
        assertEquals("Auto søgning?", shadowOf(latestDialog()).getTitle().toString());
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(preferences.getBoolean("CheckBoxState", false));
        assertFalse(preferences.getBoolean("AutoSoeg", true));
        type(plate, "AB12345");
        TestSupport.settle();
        assertEquals("AB12345", plate.getText().toString());
        // With auto search off no lookup ran, so no brand is stored under the plate's BilInfo0
        // key.
        assertEquals("", preferences.getString("AB12345BilInfo0", ""));

        plate.setText("");
        // Two clicks uncheck and then check the box again, which brings the question up anew for
        // Ja.
        checkBox.performClick();
        checkBox.performClick();
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(preferences.getBoolean("AutoSoeg", false));
        type(plate, "AB12345");
        TestSupport.settle();
        // After the search at seven characters the field is cleared, the plate is kept as NrPlate
        // and the brand from the lookup is stored under AB12345BilInfo0.
        assertEquals("", plate.getText().toString());
        assertEquals("AB12345", preferences.getString("NrPlate", ""));
        assertEquals("VOLKSWAGEN", preferences.getString("AB12345BilInfo0", ""));
        assertEquals(MainActivity.class.getName(), startedActivity(activity));
    }

    private static ListView openDrawerWithHistory() {
        // History is a comma-terminated list, newest first; each plate has its brand under
        // BilInfo0 and its model under BilInfo1, which a row shows joined by a space.
        TestSupport.prefs().edit().putString("AutoList", "CD23456,AB12345,")
                .putString("CD23456BilInfo0", "SKODA").putString("CD23456BilInfo1", "OCTAVIA")
                .putString("AB12345BilInfo0", "VOLKSWAGEN").putString("AB12345BilInfo1", "GOLF")
                // ad-free, so the stand-in banner (a plain View that fills its holder) leaves the list room
                .putString("ReklameFri", "true").putLong("KodeAdsfree_Time", System.currentTimeMillis() + 86_400_000L).commit();
        // The history must be in preferences before launch, since the drawer list is built from
        // it.
        BilInfoActivity activity = TestSupport.launcher();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false); // the slide animation needs drawing, which Robolectric skips
        TestSupport.settle();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        return activity.findViewById(R.id.list);
    }

    private static String row(ListView list, int position) {
        // getChildAt counts visible rows, which match adapter positions here because both rows are
        // on screen from the top.
        View row = list.getChildAt(position);
        // Gives the row as "brand model|plate", for example "SKODA OCTAVIA|CD23456".
        return ((TextView) row.findViewById(R.id.textview_list_bil)).getText() + "|"
                + ((TextView) row.findViewById(R.id.textview_list_reg)).getText();
    }

    // Opening the drawer lists brand, model and plate of each history plate; a tap opens that plate.
    @Test
    public void historyDrawerListsPlatesAndTapOpensOne() {
        ListView list = openDrawerWithHistory();
        assertEquals(2, list.getChildCount());
        assertEquals("SKODA OCTAVIA|CD23456", row(list, 0));
        assertEquals("VOLKSWAGEN GOLF|AB12345", row(list, 1));

        // Passing the row view, position 1 and its item id acts as a tap on the second row,
        // AB12345.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        TestSupport.settle();
        assertEquals("AB12345", preferences.getString("NrPlate", ""));
        // The list's context is the launcher activity, whose started intents are checked.
        assertEquals(MainActivity.class.getName(), startedActivity((Activity) list.getContext()));
    }

    private static void swipe(ListView list, int position, float toX) {
        View row = list.getChildAt(position);
        // Vertical centre of the row in list coordinates, so every event lands on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // One gesture of four events sharing one down time: down at x 10, move to half the target,
        // move to the target, up there; for a target of 400 the x values are 10, 200, 400, 400.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, (int) toX / 2},
                {MotionEvent.ACTION_MOVE, (int) toX}, {MotionEvent.ACTION_UP, (int) toX}}) {
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), step[0], step[1], y, 0);
            list.dispatchTouchEvent(event);
            // Each event goes back to the pool once the list has handled it.
            event.recycle();
        }
        TestSupport.settle();
    }

    // A swipe of less than half the list's width keeps the row; a swipe far right removes that plate.
    @Test
    public void swipingARowFarRightRemovesThatPlate() {
        ListView list = openDrawerWithHistory();
        // 0.4 of the width is under half, so the row springs back to translation 0 and AutoList
        // stays as seeded.
        swipe(list, 0, list.getWidth() * 0.4f);
        assertEquals("CD23456,AB12345,", preferences.getString("AutoList", ""));
        assertEquals(0f, list.getChildAt(0).getTranslationX(), 0f);

        // Width minus 5 is past half, so the first row, CD23456, leaves both AutoList and the
        // adapter.
        swipe(list, 0, list.getWidth() - 5);
        assertEquals("AB12345,", preferences.getString("AutoList", ""));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(null, startedActivity((Activity) list.getContext())); // a swipe is no tap
    }

    // The clear-all button asks "Slet log" with the number of plates; Ja empties the history.
    @Test
    public void clearAllEmptiesTheHistory() {
        ListView list = openDrawerWithHistory();
        ((View) list.getParent()).findViewById(R.id.imageViewClearAll).performClick();
        AlertDialog dialog = latestDialog();
        assertEquals("Slet log", shadowOf(dialog).getTitle().toString());
        // The message counts the two seeded plates.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(" 2 nummerplader"));
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // The default "x" tells an emptied value apart from a missing key.
        assertEquals("", preferences.getString("AutoList", "x"));
    }

    // Edit and save the two private plates; their search buttons copy them into the search field.
    @Test
    public void privatePlatesAreSavedAndSearchButtonsFillTheSearchField() {
        BilInfoActivity activity = TestSupport.launcher();
        // The edit icon toggles: the first click opens the two plate fields for typing, the second
        // saves them and disables the fields.
        activity.findViewById(R.id.imageViewEdit).performClick();
        type(activity.findViewById(R.id.editText_numberPlate_1), "AB12345");
        type(activity.findViewById(R.id.editText_numberPlate_2), "CD23456");
        activity.findViewById(R.id.imageViewEdit).performClick();
        assertEquals("AB12345", preferences.getString("PrivateNumberPlate_1", ""));
        assertEquals("CD23456", preferences.getString("PrivateNumberPlate_2", ""));
        assertFalse(activity.findViewById(R.id.editText_numberPlate_1).isEnabled());

        TextView plate = activity.findViewById(R.id.editTextPlate);
        activity.findViewById(R.id.Numberplate_1_search).performClick();
        assertEquals("AB12345", plate.getText().toString());
        activity.findViewById(R.id.Numberplate_2_search).performClick();
        assertEquals("CD23456", plate.getText().toString());
    }

    // Without the scanner app the camera button offers its install.
    @Test
    public void cameraWithoutScannerOffersItsInstall() {
        BilInfoActivity activity = TestSupport.launcher();
        activity.findViewById(R.id.imageButton_Camera).performClick();
        assertEquals("BilInfo Kamera", shadowOf(latestDialog()).getTitle().toString());
        // Only the install dialog appears; no activity is started for result.
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());
    }

    // With the scanner app installed it is started for result 100; its plate fills the field, "Null" gives a toast.
    @Test
    public void scannerResultFillsTheFieldOrShowsAToast() {
        PackageInfo scanner = new PackageInfo();
        // Registering a package under the scanner's name is what makes the launcher treat the
        // scanner as installed.
        scanner.packageName = "vcam.dk.nummerplade.nummerpladescan";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(scanner);
        // With the quick entry box checked, starting the scan also stores CamSet_AutoSoeg as true.
        preferences.edit().putBoolean("CheckBoxState", true).commit();
        BilInfoActivity activity = TestSupport.launcher();

        activity.findViewById(R.id.imageButton_Camera).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(100, scan.requestCode);
        assertEquals("vcam.dk.nummerplade.nummerpladescan.MainActivity", scan.intent.getComponent().getClassName());
        assertTrue(preferences.getBoolean("CamSet_AutoSoeg", false));
        // receiveResult hands the reply to the activity as if the scanner had finished; its
        // "Result" extra carries the plate.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("Result", "AB12345"));
        TestSupport.settle();
        assertEquals("AB12345", ((TextView) activity.findViewById(R.id.editTextPlate)).getText().toString());
        assertTrue(preferences.getBoolean("CamSearcheFinish", false));

        activity.findViewById(R.id.imageButton_Camera).performClick();
        scan = shadowOf(activity).getNextStartedActivityForResult();
        // The text "Null" as the result stands for no plate found and leads to the toast instead
        // of filling the field.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("Result", "Null"));
        assertEquals("Det var ikke muligt at registrere nummerpladen.", ShadowToast.getTextOfLatestToast());
    }

    // The info dialog shows version and copyright; Licens opens the licence, Kontakt a mail chooser.
    @Test
    public void infoDialogShowsVersionAndOffersLicenceAndContact() {
        BilInfoActivity activity = TestSupport.launcher();
        activity.findViewById(R.id.imageViewInfo).performClick();
        AlertDialog info = latestDialog();
        assertEquals("0814297", ((TextView) info.findViewById(R.id.textViewAppVersion)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.textCopyRight)).getText().toString().startsWith("Copyright ©"));
        // The neutral button, Licens, opens the licence dialog.
        press(info, DialogInterface.BUTTON_NEUTRAL);
        assertEquals("Licens - Vilkår", shadowOf(latestDialog()).getTitle().toString());

        activity.findViewById(R.id.imageViewInfo).performClick();
        // The negative button, Kontakt, starts the mail chooser.
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT; its first recipient
        // must be the dev_email string resource.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(activity.getString(R.string.dev_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
