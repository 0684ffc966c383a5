/*
 * Hosts the main vehicle-lookup screen: the user enters a plate or chassis number, either by hand
 * or through an external scanner app, and a search is started. Searches, a history of earlier
 * plates, saved private plates, ad-free codes and dialog counters all live in the default
 * SharedPreferences, which other screens read afterwards. A search stores the lookup address and
 * plate in preferences, then either starts HttpGetMyAsyncTask or opens MainActivity. A side drawer
 * lists the plate history from the AutoList preference and is rebuilt by UpdateLog each time it
 * opens. Banner and rectangle ads are reloaded on lifecycle, drawer and typing events.
 */
package vcam.dk.nummerplade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URL;
import java.util.StringTokenizer;

import vcam.dk.listview.CustomListViewAdapterLog;
import vcam.dk.listview.SwipeDismissListViewTouchListener;
import vcam.dk.nummerplade.carfolio.CarFolioMainActivity;

/**
 * Static fields such as mContext, mActivity, listView and Menu are overwritten by each onCreate,
 * so they refer to the most recently created instance and are shared by the inner listeners and
 * helper calls below.
 */
public class BilInfoActivity extends AppCompatActivity {

    /**
     * app_version holds the package versionName, for example "3.1.4"; several places strip its
     * dots and parse it as an int, so it must consist of digits and dots.
     */
    String CopyRight, Webadresse, app_version;
    String Status = "";
    private TextView TextVievEller, TextVievStelNr;
    private ImageView Clear_editTextPlan, Camera_Searche_Image, ImageViewEdit;
    AlertDialog alert1;
    SharedPreferences.Editor editor1;
    SharedPreferences preferences;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private static Context mContext;
    private static Activity mActivity;
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static View actionBarView;
    private static FrameLayout adContainerViewList;
    private static FrameLayout adContainerViewTop;
    private static ListView listView;
    private static Menu Menu;
    private CheckBox CheckBoxNumber;
    private AutoCompleteTextView editTextPlan;
    private EditText editText_numberPlate_1, editText_numberPlate_2;
    /**
     * TasterBogstaver and TasterTal record which keyboard the quick-entry mode last switched to,
     * so the search field watcher switches each way only once per plate.
     */
    private Boolean TasterBogstaver = false, TasterTal = false, TopAdIsShowing = false;
    /**
     * The edit-mode flag, read and changed by the anonymous listeners below through its one
     * element.
     */
    final Boolean[] EditNumberplate = {false};
    static Boolean Pro = false, VisBigReklame = false;
    public static Boolean isGooglePlayServicesAvailable = true;
    CustomListViewAdapterLog adapterLog;
    static String NummerPladeScanApp = "vcam.dk.nummerplade.nummerpladescan";
    /**
     * Holds the last started lookup task; StartSoegning only creates a new one while
     * HttpGetMyAsyncTask_Running is false, so two lookups never run at once.
     */
    static HttpGetMyAsyncTask myTaskInfo = null;
    static Boolean IsDrawerOpen = false;
    static AdView mAdView;
    public static Boolean GlobalShowAds = true;
    String[] NrPlatsArray;
    private int RateCount;
    /**
     * Remote banner and link addresses; HttpGetter falls back to the same host when the downloaded
     * text lacks a banner tag.
     */
    private static String URLReklame = "http://www.banner-host.example", Banner1ImageLink = "http://www.banner-host.example/Images/banner1.png", Banner2ImageLink = "http://www.banner-host.example/Images/banner2.png", LinkTXT = "http://www.banner-host.example/Images/BilInfoReklameLinks.txt", LinkTXTDialog = "";

    /**
     * Builds the whole screen in one pass: it reads the version and edition, loads ad-free state
     * from preferences, wires the drawer, private-plate fields, quick-entry checkbox and search
     * field, then decides which start-up dialog to show and updates the launch counters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        int currentApiVersion = Build.VERSION.SDK_INT;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        mContext = this;
        mActivity = this;
        final Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        try {
            // If the package lookup fails, app_version stays null; the version-based dialog checks
            // further down depend on this value.
            app_version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException ignored) {
        }

        CopyRight = Default.CopyRight(mContext);

        // The edition is chosen by package name: the Pro package sets Pro and adds "Pro" to the
        // remote dialog file name, so the file name becomes the resource prefix plus optional
        // "Pro", the version and ".php".
        if (mContext.getPackageName().equals("vcam.dk.nummerpladePro")) {
            LinkTXTDialog = getString(R.string.Txt_LinkTXTDialog) + "Pro" + app_version + ".php";
            Pro = true;
        } else {
            LinkTXTDialog = getString(R.string.Txt_LinkTXTDialog) + app_version + ".php";
            Pro = false;
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // The remote dialog text is fetched in the background on every launch, using the edition-
        // and version-specific file name built above.
        new GetExtDialogAsyncTask(mContext).execute(LinkTXTDialog);

        listView = findViewById(R.id.list);

        NatvieAdHelper.InitializeAdsSDK(mContext);
        //
        if (System.currentTimeMillis() < preferences.getLong("TutelaAdsfree_Time", 0)) {
            // Reached only while the current time is before the stored TutelaAdsfree_Time; ads are
            // then turned off only if the Tutela flag is the string "true".
            if (preferences.getString("Tutela", "false").equals("true")) {
                GlobalShowAds = false;
            } else {
                GlobalShowAds = true;
            }
        } else {
            GlobalShowAds = true;
        }
        //
        if (System.currentTimeMillis() < preferences.getLong("KodeAdsfree_Time", 0)) {
            // Same rule for the code-based ad-free period: KodeAdsfree_Time is written by the
            // ad-free code dialog in StartSoegning as a moment one year ahead, and ReklameFri must
            // be "true".
            if (preferences.getString("ReklameFri", "false").equals("true")) {
                GlobalShowAds = false;
            } else {
                GlobalShowAds = true;
            }
        } else {
            GlobalShowAds = true;
        }
        //
        TextVievEller = findViewById(R.id.textView3);
        // Both labels are hidden while quick entry is on and shown when it is off; the checkbox
        // listener keeps them in step with this start state.
        TextVievStelNr = findViewById(R.id.textView4);

        CheckBoxNumber = findViewById(R.id.checkBox1);
        // CheckBoxState defaults to true, so quick entry starts switched on for a new install.
        CheckBoxNumber.setChecked(preferences.getBoolean("CheckBoxState", true));
        if (CheckBoxNumber.isChecked()) {
            TextVievEller.setVisibility(View.GONE);
            TextVievStelNr.setVisibility(View.GONE);
        } else {
            TextVievEller.setVisibility(View.VISIBLE);
            TextVievStelNr.setVisibility(View.VISIBLE);
        }


        // Devices below API 14 get custom checkbox drawables; newer ones keep the theme look.
        if (currentApiVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            CheckBoxNumber.setBackgroundResource(R.drawable.checkboxbackground);
            CheckBoxNumber.setButtonDrawable(R.drawable.checkbox);
        }

        // The drawer holds the plate history and the private-plate fields, so its open and close
        // events drive log refresh, ad loading and leaving edit mode.
        mDrawerLayout = findViewById(R.id.drawer_layout);
        // Listen for Drawer Open/Close

        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name) {
            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                // Closing the drawer leaves private-plate edit mode: both fields are disabled with
                // TYPE_NULL input, the icon returns to edit, and CheckPrivatNumberplate saves the
                // fields and sets the second row's visibility.
                IsDrawerOpen = false;
                ShowAds(true);
                //
                if (EditNumberplate[0]) {
                    EditNumberplate[0] = false;
                    editText_numberPlate_1.setEnabled(false);
                    editText_numberPlate_1.setInputType(InputType.TYPE_NULL);
                    editText_numberPlate_2.setEnabled(false);
                    editText_numberPlate_2.setInputType(InputType.TYPE_NULL);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ImageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_edit, BilInfoActivity.this.getApplicationContext().getTheme()));
                    } else {
                        ImageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_edit));
                    }
                    CheckPrivatNumberplate(EditNumberplate[0]);
                }
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                // Opening rebuilds the history list from preferences each time, so entries added
                // or removed by searches, swipes or the clear dialog appear here.
                IsDrawerOpen = true;
                ShowAds(true);
                UpdateLog();
                // * Hide Keyboard When Open Drawer
                try {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editTextPlan.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception ignored) {
                }
                // */
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // The custom action bar view is inflated without a parent, so its layout params come from
        // setCustomView.
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        // ** Creating action bar view
        actionBarView = getLayoutInflater().inflate(R.layout.actionbar, null);
        // Set the custom view
        getSupportActionBar().setCustomView(actionBarView);
        //
        // *
        final ImageView buttonClearAll = findViewById(R.id.imageViewClearAll);
        // The clear-all button only asks for confirmation; the actual removal happens in
        // DialogClearLog's positive button.
        buttonClearAll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogClearLog();
            }
        });
        // */
        // *
        final ImageView buttonInfo = findViewById(R.id.imageViewInfo);
        buttonInfo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                DialogInfo();
            }
        });
        // */

        ImageViewEdit = findViewById(R.id.imageViewEdit);

        // The two private plates are stored under PrivateNumberPlate_1 and PrivateNumberPlate_2
        // and restored before the text watcher is added further down, so restoring them does not
        // switch the screen into edit mode.
        editText_numberPlate_1 = findViewById(R.id.editText_numberPlate_1);
        editText_numberPlate_2 = findViewById(R.id.editText_numberPlate_2);

        editText_numberPlate_1.setText (preferences.getString("PrivateNumberPlate_1", ""));
        editText_numberPlate_2.setText (preferences.getString("PrivateNumberPlate_2", ""));
        //
        // * Set Numberplate Visibility
        if (!String.valueOf(editText_numberPlate_1.getText()).equals("")) {
            // A non-empty stored plate starts read-only; TYPE_NULL stops the keyboard from opening
            // on it.
            editText_numberPlate_1.setEnabled(false);
            editText_numberPlate_1.setInputType(InputType.TYPE_NULL);
        }
        //
        if (!String.valueOf(editText_numberPlate_2.getText()).equals("")) {
            findViewById(R.id.Numberplate_2).setVisibility(View.VISIBLE);
            // The second row stays hidden unless a second plate is stored or text is typed in the
            // first field.
            editText_numberPlate_2.setEnabled(false);
            editText_numberPlate_2.setInputType(InputType.TYPE_NULL);
        }
        // */
        // * EditNumberplate
        findViewById(R.id.imageViewEdit).setOnClickListener(new OnClickListener() {

            // Toggles edit mode: when editing, the same button saves, locks both fields and shows
            // the edit icon; otherwise it unlocks both fields with capital letters, focuses the
            // first, opens the keyboard and shows the save icon. CheckPrivatNumberplate runs after
            // either branch.
            @Override
            public void onClick(View v) {

                // Edit mode is on, so this click means save.
                if (EditNumberplate[0]) {
                    EditNumberplate[0] = false;
                    editText_numberPlate_1.setEnabled(false);
                    editText_numberPlate_1.setInputType(InputType.TYPE_NULL);
                    editText_numberPlate_2.setEnabled(false);
                    editText_numberPlate_2.setInputType(InputType.TYPE_NULL);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ImageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_edit, BilInfoActivity.this.getApplicationContext().getTheme()));
                    } else {
                        ImageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_edit));
                    }
                } else {
                    // Edit mode is off, so this click starts editing.
                    EditNumberplate[0] = true;
                    editText_numberPlate_1.setEnabled(true);
                    editText_numberPlate_1.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    editText_numberPlate_2.setEnabled(true);
                    editText_numberPlate_2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    editText_numberPlate_1.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editText_numberPlate_1, InputMethodManager.SHOW_IMPLICIT);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ImageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_save, BilInfoActivity.this.getApplicationContext().getTheme()));
                    } else {
                        ImageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_save));
                    }
                }
                //
                CheckPrivatNumberplate(EditNumberplate[0]);
            }
        });
        // */
        editText_numberPlate_1.addTextChangedListener(new TextWatcher() {

            // Only afterTextChanged is used; the other two callbacks are required by TextWatcher.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text in the first plate field shows the second row and puts the screen into
                // edit mode with the save icon, so the next button click or drawer close saves;
                // emptying the field hides the second row again.
                if (s.length() >= 1) {
                    findViewById(R.id.Numberplate_2).setVisibility(View.VISIBLE);

                    EditNumberplate[0] = true;
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        ImageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_save, BilInfoActivity.this.getApplicationContext().getTheme()));
                    } else {
                        ImageViewEdit.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_save));
                    }
                } else {
                    findViewById(R.id.Numberplate_2).setVisibility(View.INVISIBLE);
                }
            }
        });
        // *
        findViewById(R.id.Numberplate_1_search).setOnClickListener(new OnClickListener() {

            // Copies the first private plate into the search field, which runs the search field's
            // watcher, then closes the drawer; ignored while editing so half-typed text is never
            // searched.
            @Override
            public void onClick(View v) {
                // With quick entry and auto search on, a seven-character plate copied here starts
                // a search at once through the watcher.
                if (!EditNumberplate[0]) {
                    editTextPlan.setText(editText_numberPlate_1.getText());
                    //
                    DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                }
            }
        });
        // */
        // *
        findViewById(R.id.Numberplate_2_search).setOnClickListener(new OnClickListener() {

            // Same as the first plate button, using the second private plate.
            @Override
            public void onClick(View v) {
                if (!EditNumberplate[0]) {
                    editTextPlan.setText(editText_numberPlate_2.getText());
                    //
                    DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
                    if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                    }
                }
            }
        });
        // */

        // * Check Hurtig indtastning af nummerplade
        CheckBoxNumber.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Stores the checkbox state. Turning quick entry on hides the two labels and asks
            // whether to search automatically; turning it off also clears AutoSoeg and returns the
            // search field to plain capital-letter text.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferences.Editor editor = preferences.edit();
                // The branch reads the view's own checked state rather than the isChecked
                // argument; both give the same value inside this callback.
                if (CheckBoxNumber.isChecked()) {
                    editor.putBoolean("CheckBoxState", true);
                    TextVievEller.setVisibility(View.GONE);
                    TextVievStelNr.setVisibility(View.GONE);
                    DialogInfoHurtigTast();
                } else {
                    // Auto search only makes sense with quick entry, so it is cleared here and
                    // only set again through DialogInfoHurtigTast.
                    editor.putBoolean("AutoSoeg", false);
                    editor.putBoolean("CheckBoxState", false);
                    TextVievEller.setVisibility(View.VISIBLE);
                    TextVievStelNr.setVisibility(View.VISIBLE);
                    editTextPlan.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                }
                editor.apply();
            }
        });
        // */
        Clear_editTextPlan = findViewById(R.id.imageButton_Clear_editText);
        // The clear and camera buttons share one spot: the search field watcher shows clear while
        // there is text and camera while it is empty.
        Clear_editTextPlan.setBackgroundResource(R.drawable.button_clear);
        Clear_editTextPlan.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                editTextPlan.setText("");
            }
        });

        // Starts the external scanner app, or offers to install it when it is not found.
        Camera_Searche_Image = findViewById(R.id.imageButton_Camera);
        Camera_Searche_Image.setBackgroundResource(R.drawable.button_clear);
        Camera_Searche_Image.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StartCam();
            }
        });

        // clearFocus keeps the field from taking focus, and with it the keyboard, when the screen
        // opens.
        editTextPlan =  findViewById(R.id.editTextPlate);
        editTextPlan.clearFocus();

        // The first touch on the search field loads the top banner; ShowTopAd(false) resets
        // TopAdIsShowing, so a later touch loads it again. Returning false lets the field handle
        // the touch as usual.
        editTextPlan.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The flag stops a new banner load on every touch while one is already shown.
                if (!TopAdIsShowing) {
                    ShowTopAd(true);
                    TopAdIsShowing = true;
                }
                return false;
            }
        });

        // Enter on a key-down starts a search; returning true consumes the key so no newline or
        // second search follows from it.
        editTextPlan.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // Perform action on key press
                    StartSoegning();
                    return true;
                }
                return false;
            }
        });

        // The later setInputType call replaces this one, so the field starts with the letter
        // keyboard.
        editTextPlan.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        //
        editTextPlan.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        // Switches the clear and camera buttons on text presence and, in quick-entry mode, drives
        // the keyboard switching and the automatic search.
        editTextPlan.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //
            }

            @Override
            public void afterTextChanged(Editable s) {

                // length is reused below after the input type changes, so the cursor can be put
                // back at the end of the text.
                int length = s.length();
                if (length >= 1) {
                    Clear_editTextPlan.setVisibility(View.VISIBLE);
                    Camera_Searche_Image.setVisibility(View.GONE);
                } else {
                    Clear_editTextPlan.setVisibility(View.GONE);
                    Camera_Searche_Image.setVisibility(View.VISIBLE);
                }
                //
                if (CheckBoxNumber.isChecked()) {
                    // * Skift til bogstaver når der trykkes den første gang.
                    if (s.length() <= 1 && !TasterBogstaver) {
                        // Quick-entry trace: typing "A" (length 1) selects the letter keyboard and
                        // sets TasterBogstaver; "AB" (length 2, TasterTal false) selects the phone
                        // keypad; lengths 3 to 6 change nothing; "AB12345" (length 7) hides the
                        // keyboard and may search. StartSoegning empties the field, length 0 with
                        // TasterBogstaver false, so letters are selected again for the next plate.
                        try {
                            editTextPlan.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                            TasterBogstaver = true;
                            TasterTal = false;
                            length = editTextPlan.length();
                            editTextPlan.setSelection(length);
                        } catch (Exception e) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("CheckBoxState", false);
                            editor.apply();
                        }
                        // *
                    } else if (s.length() == 7) {
                        // The length-7 test comes before the length-2 test, so a complete
                        // seven-character plate never switches the keyboard again.
                        try {
                            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(editTextPlan.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("CheckBoxState", false);
                            editor.apply();
                        }
                        //
                        if (preferences.getBoolean("AutoSoeg", true)) {
                            //
                            StartSoegning();
                        }
                        // */
                        // * Skift til tal efter den anden bogstav
                    } else if (s.length() >= 2 && !TasterTal) {
                        // Changing the input type can move the cursor, so the selection is set
                        // back to the end of the text.
                        try {
                            editTextPlan.setInputType(InputType.TYPE_CLASS_PHONE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                            TasterBogstaver = false;
                            TasterTal = true;
                            length = editTextPlan.length();
                            editTextPlan.setSelection(length);
                        } catch (Exception e) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("CheckBoxState", false);
                            editor.apply();
                        }
                    }
                    // */
                }
            }
        });
        // */
        FloatingActionButton fb = findViewById(R.id.fab);
        // The floating button starts the same search as Enter and quick-entry auto search.
        fb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                StartSoegning();
            }
        });
        //
        if (preferences.getInt("RunOne", 0) == 0) {
            // RunOne is 0 until the terms dialog is accepted. After that, the change log is shown
            // once per version while OldLogChange, the version with its dots removed (for example
            // 314 for "3.1.4"), is higher than the stored value and the ShowLog string is "true".
            DialogFirstrun();
        } else if (preferences.getInt("OldLogChange", 0) < Integer.parseInt(app_version.replace(".", "")) && getString(R.string.ShowLog).equals("true")) {
            DialogRunChange();
        }
        //
        // * Auto Rate

        RateCount = preferences.getInt("RateCount", 0);
        // Counts launches after the terms are accepted until the user rates or declines: launches
        // one to four store 1 to 4, the fifth resets the count to 0 and shows the rating dialog,
        // so it returns every fifth launch. commit writes at once.
        if (!preferences.getBoolean("RateDone", false) && preferences.getInt("RunOne", 0) != 0) {
            RateCount = RateCount + 1;
            // RateDone, set by either rating choice in DialogBedomNow, stops this counter for
            // good.
            if (RateCount >= 5) {
                RateCount = 0;
                Default.DialogBedoemNowV2(mContext, mActivity);
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("RateCount", RateCount);
            editor.commit();
        }
        // */
        // *
        if (!preferences.getBoolean("Tutela_Dialog_Done", false) && preferences.getInt("RunOne", 0) == 1) {
            // TutelaCount goes 1, 0, 1, 0 on successive launches while Tutela_Dialog_Done is false
            // and RunOne is exactly 1.
            int UpDown = preferences.getInt("TutelaCount", 0);
            //
            UpDown = UpDown + 1;
            //
            if (UpDown >= 2) {
                UpDown = 0;
                preferences.getString("TutelaDialog", "false").equals("true");
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("TutelaCount", UpDown);
            editor.commit();
        }
        // */
        AutoCompleteTextView textView = findViewById(R.id.editTextPlate);
        // The dropdown suggestions come from the comma-separated AutoList history, newest first;
        // onResume rebuilds the adapter so plates searched elsewhere appear.
        String[] list = preferences.getString("AutoList", "").split(",");
        // Select List Adapter
        ArrayAdapter<String> Adapterlist = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
        textView.setAdapter(Adapterlist);
        // prevent keyboard from popping up.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Hides any keyboard opened while the views were set up, so the screen opens without it.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editTextPlan.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        //
        editTextPlan.clearFocus();
        // */
        // * Cellrebel
        isGooglePlayServicesAvailable = Default.isGooglePlayServicesAvailable(mContext);
        // Play Services availability is cached in the public static flag before the Cellrebel
        // check and is read again in onResume.
        if (preferences.getString("Cellrebel", "false").equals("true")) {
            try {
                isGooglePlayServicesAvailable.booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //
        }
        // */

    }

    // * Dialog Private Numberplate
    public void CheckPrivatNumberplate(Boolean NumberplateEdit) {
        // * Private Numberplate
        SharedPreferences.Editor editor = preferences.edit();
        // Saves both private plates on every call, whether leaving or entering edit mode; commit
        // writes at once.
        editor.putString("PrivateNumberPlate_1", String.valueOf(editText_numberPlate_1.getText()));
        editor.putString("PrivateNumberPlate_2", String.valueOf(editText_numberPlate_2.getText()));
        editor.commit();

        // The view is looked up again before its text is read; it is the same view found in
        // onCreate.
        editText_numberPlate_2 = findViewById(R.id.editText_numberPlate_2);
        // Row two is hidden only when its field is empty and editing has ended; in edit mode an
        // empty second row stays visible so a plate can be typed into it.
        if (String.valueOf(editText_numberPlate_2.getText()).equals("")) {
            if (!NumberplateEdit) {
                findViewById(R.id.Numberplate_2).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.Numberplate_2).setVisibility(View.VISIBLE);
            }
        } else {
            findViewById(R.id.Numberplate_2).setVisibility(View.VISIBLE);
        }
        // */
    }
    // */

    // * onCreateOptionsMenuBilInfo
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bilinfo_activity, menu);
        // The menu is kept in a static field so the item handler and onPrepareOptionsMenu can
        // change item visibility; both assume at least three items.
        Menu = menu;
        return true;
    }

    /**
     * Every selection returns true, so the activity reports all items as handled, including any
     * not listed here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Opens the separate model-lookup screen.
            case R.id.MenuCheckModel:
                Intent carfolio = new Intent(this, CarFolioMainActivity.class);
                startActivity(carfolio);
                break;
            // Cancel shows the first item again and hides the second and third.
            case R.id.MenuCancel:
                if (Menu != null) {
                    Menu.getItem(0).setVisible(true);
                    Menu.getItem(1).setVisible(false);
                    Menu.getItem(2).setVisible(false);
                }

                break;
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to be shown, so the second and third items are always
        // hidden at that point.
        if (Menu != null) {
            Menu.getItem(1).setVisible(false);
            Menu.getItem(2).setVisible(false);
        }
        return true;
    }
    // */

    @Override
    public void onPause() {
        // The shared banner view is paused while the screen is in the background and destroyed in
        // onDestroy.
        if (AdsHelper.mAdView != null) {
            AdsHelper.mAdView.pause();
        }

        //
        if (preferences.getBoolean("CamSet_AutoSoeg", false) && preferences.getBoolean("CamSearcheFinish", false)) {
            // * Restore AutoSoeg
            SharedPreferences.Editor editor = preferences.edit();
            // Undoes what StartCam changed, but only after a scan has returned a result: quick
            // entry and auto search are switched back on in preferences and both camera flags are
            // cleared. The checkbox view itself reads CheckBoxState again only in the next
            // onCreate.
            editor.putBoolean("CheckBoxState", true);
            editor.putBoolean("AutoSoeg", true);
            editor.putBoolean("CamSet_AutoSoeg", false);
            editor.putBoolean("CamSearcheFinish", false);
            editor.apply();
            //
        }
        // */
        if (preferences.getString("Cellrebel", "false").equals("true")) {
            try {
                isGooglePlayServicesAvailable.booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //
        }
        //
        super.onPause();
    }

    @Override
    public void onResume() {
        // The history may have grown in another screen, so the suggestion adapter is rebuilt from
        // AutoList on every resume.
        super.onResume();
        AutoCompleteTextView textView = findViewById(R.id.editTextPlate);
        // split drops trailing empty strings, so the trailing comma that StartSoegning leaves
        // after the last plate adds no empty suggestion.
        String[] list = preferences.getString("AutoList", "").split(",");
        // Select List Adapter
        ArrayAdapter<String> Adapterlist = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, list);
        textView.setAdapter(Adapterlist);
        //
        ShowAds(false);
        // *
        if (preferences.getBoolean("Tutela_Dialog_Show", false)) {
            // Tutela_Dialog_Show is a one-shot flag that is cleared on the first resume after it
            // is set.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("Tutela_Dialog_Show", false);
            editor.commit();
        }
        if (preferences.getString("Tutela", "false").equals("true")) {
            try {
                if (isGooglePlayServicesAvailable) {
                    getApplicationContext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //

        }
        if (preferences.getString("Cellrebel", "false").equals("true")) {
            try {
                isGooglePlayServicesAvailable.booleanValue();
            } catch (Exception e) {
                e.printStackTrace();
            }
            //
        }
        //
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The ads are reloaded for the new screen size, and the drawer toggle is told of the
        // change so its icon follows the new configuration.
        super.onConfigurationChanged(newConfig);
        ShowAds(false);
        mDrawerToggle.onConfigurationChanged(newConfig);
        //
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; it only leaves the screen when the drawer is already
        // closed.
        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
        //
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Destroys the shared banner view so it stops loading before the activity goes away.
        if (AdsHelper.mAdView != null) {
            AdsHelper.mAdView.destroy();
        }
        super.onDestroy();
    }


    // * StartSoegning
    private void StartSoegning() {
        // *
        SharedPreferences.Editor editor = preferences.edit();
        // removeSpaces removes every space, so "AB 12 345" becomes "AB12345"; the length tests
        // below still count the raw text, spaces included.
        String NrPlate = removeSpaces(editTextPlan.getText().toString());
        // Typing the stored ad-free code while ReklameFri is "true" shows the ad-free dialog
        // instead of searching, and the field is then not cleared.
        if (editTextPlan.getText().toString().equals(preferences.getString("ReklameFriKode", "#F11111")) && preferences.getString("ReklameFri", "false").equals("true")) {
            // * Firebase Google Analytics
            if (preferences.getString("LinkInfoAnalytics", "false").equals("true")) {
                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
                    Bundle bundle = new Bundle();
                    bundle.putString("ReklameFriKode", "Yes");
                    mFirebaseAnalytics.logEvent("ReklameFriKode", bundle);
                } catch (Exception e) {
                    //
                }
            }
            // */
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // alert dialog
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
            } else {
                builder.setIcon(android.R.drawable.ic_dialog_alert);
            }
            builder.setTitle("Reklame fri");
            builder.setMessage("Genstart appen så skulle alle reklamer gerne være slukket.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The period is one year ahead in milliseconds: 1000*60*60*24 =
                            // 86,400,000 fits in an int, and multiplying by 365.0 moves to double,
                            // giving 31,536,000,000 ms without int overflow before the cast to
                            // long. onCreate compares this value with the clock on the next
                            // launch.
                            editor.putLong("KodeAdsfree_Time", (long) (System.currentTimeMillis() + (1000 * 60 * 60 * 24 * 365.0)));
                            editor.commit();
                            GlobalShowAds = false;
                        }
                    });
            builder.create().show();
            //
        } else {
            // A single character is too short for a search and leads to the warning dialog.
            if (editTextPlan.length() > 1) {
                // *
                String AutoList = preferences.getString("AutoList", "");
                //
                if (!("," + AutoList).contains("," + UpperCase(removeSpaces(editTextPlan.getText().toString())) + ",")) {
                    // New plates are put at the front with a trailing comma, so AutoList reads
                    // like "CD67890,AB12345," with the newest first.
                    editor.putString("AutoList", UpperCase(NrPlate + ",") + AutoList);
                }
                // */
                if (editTextPlan.length() > 9) {
                    // More than nine characters is taken as a chassis number and sent as the Vin
                    // query parameter; shorter text, such as a seven-character plate, goes as Reg.
                    // Both the address and the plate are saved for the next screen.
                    Webadresse = "https://findsynsrapport.fstyr.dk/Sider/resultater.aspx?Vin=" + removeSpaces(NrPlate);
                    editor.putString("selection", Webadresse);
                    editor.putString("NrPlate", NrPlate);
                } else {
                    // Plate branch; the same address is saved under selection as in the chassis
                    // branch.
                    Webadresse = "https://findsynsrapport.fstyr.dk/Sider/resultater.aspx?Reg=" + removeSpaces(NrPlate);
                    editor.putString("selection", Webadresse);
                    editor.putString("NrPlate", NrPlate);
                }
                // *
                if (preferences.getString("LinkInfoAnalytics", "false").equals("true")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("StartSoegningen", NrPlate);
                    mFirebaseAnalytics.logEvent("StartSoegningen", bundle);
                }
                // */
                VisBigReklame = true;
                // Each search adds one to VisBigReklameCount and sets the static VisBigReklame
                // flag; both are read outside this class.
                editor.putInt("VisBigReklameCount", preferences.getInt("VisBigReklameCount", 0) + 1);
                editor.putBoolean("TrafikSynInfo", true);
                editor.apply();
                //
                if (!("," + AutoList).contains("," + UpperCase(NrPlate) + ",") || preferences.getInt(UpperCase(NrPlate) + "BilInfoYearDay", 9999) == 9999) {
                    // A lookup is fetched when the plate was not in the history read before this
                    // save, or when no <PLATE>BilInfoYearDay value is stored (default 9999);
                    // otherwise MainActivity opens at once with the NrPlate and selection just
                    // saved.
                    if (!HttpGetMyAsyncTask.HttpGetMyAsyncTask_Running) {
                        myTaskInfo = new HttpGetMyAsyncTask(mContext);
                        myTaskInfo.execute(Webadresse, NrPlate);
                    }
                } else {
                    // Already-known plates skip the network call.
                    Intent MainActivity = new Intent(this, MainActivity.class);
                    startActivity(MainActivity);
                }
                //
            } else { //
                // Reached when the field holds zero or one character.
                DialogValidPlate();
            }
            //
            editTextPlan.setText("");
            // Clearing the field runs its watcher again, so in quick-entry mode the keyboard goes
            // back to letters for the next plate.
            editTextPlan.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
            //
            // *
            if (preferences.getBoolean("BannerChift", false)) {
                // BannerChift flips on every search that passes the ad-free check, whether or not
                // the plate was long enough.
                editor.putBoolean("BannerChift", false);
                editor.apply();
            } else {
                editor.putBoolean("BannerChift", true);
                editor.apply();
            }
            // */
        }
    }
    // */
    // * HttpGetter
    private class HttpGetter extends AsyncTask<String, Void, Void> {

        /**
         * Reads a text file from the given address and takes the values between "<LinkBanner1>" or
         * "<LinkBanner2>" and the next "<end>", both tags being 13 characters long. For
         * "<LinkBanner1> X <end>" the trimmed value is "X". A missing tag or end marker gives the
         * default host; a failed download leaves both values empty. Both are then saved to
         * preferences.
         */
        @Override
        protected Void doInBackground(String... urls) {
            String Content, Banner1 = "", Banner2 = "";
            //
            try {
                // Any exception from the download skips the parsing, so the empty starting values
                // are what gets saved.
                Content = GetExtDialogAsyncTask.readInputStreamToString(urls[0], mContext);

                if (Content.contains("<LinkBanner1>")) {
                    try {

                        // indexOf finds the first tag, so a repeated tag only uses its first
                        // value.
                        String Part = Content.substring(Content.indexOf("<LinkBanner1>") + 13);
                        Banner1 = Part.substring(0, Part.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        Banner1 = "http://www.banner-host.example";
                    }
                } else {
                    Banner1 = "http://www.banner-host.example";
                }
                //
                if (Content.contains("<LinkBanner2>")) {
                    try {

                        String Part = Content.substring(Content.indexOf("<LinkBanner2>") + 13);
                        Banner2 = Part.substring(0, Part.indexOf("<end>")).trim();
                    } catch (IndexOutOfBoundsException ignored) {
                        Banner2 = "http://www.banner-host.example";
                    }
                } else {
                    Banner2 = "http://www.banner-host.example";
                }
                //
            } catch (Exception ignored) {
                //
            }

            // Runs on the background thread; apply queues the write and does not block.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("Banner1", Banner1);
            editor.putString("Banner2", Banner2);
            editor.apply();
            return null;
        }
    }
    // */
    // *
    private void DialogValidPlate() {
        // Shown when the search field holds one character or less.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // alert dialog
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setTitle("Advarsel");
        builder.setMessage("Der er i søgefeltet ikke indtastet et gyldigt nummer!\n\nIndtast et gyldigt nummer og prøv igen")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }
    // */
    // * Dialog Info
    private void DialogInfo() {
        // Any failure while building or showing the dialog is ignored, so no dialog appears.
        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View layout = inflater.inflate(R.layout.dialog_info, null);
            //
            final TextView editText_ap_Description = layout.findViewById(R.id.textViewAppVersion);
            editText_ap_Description.setText(app_version);

            final TextView TextCopyRight = layout.findViewById(R.id.textCopyRight);
            // * Set HTML Text
            TextCopyRight.setText(Html.fromHtml(CopyRight));
            // */
            // Set dialog message
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
            // alert dialog
            alertDialogBuilder.setIcon(R.mipmap.ic_launcher); // * set icon
            alertDialogBuilder.setTitle(getString(R.string.app_name));
            alertDialogBuilder.setView(layout);
            alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }).setNeutralButton("Licens", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Default.ShowLicensDialog(mContext);
                            dialog.cancel();
                        }
                    }).setNegativeButton("Kontakt", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{BilInfoActivity.this.getString(R.string.dev_email), ""});
                    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, BilInfoActivity.this.getString(R.string.app_name));

                    sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            "\n" + "AndroidSDK: " + Build.VERSION.SDK_INT + "\n" +
                                    "AndroidVersion: " + Build.VERSION.RELEASE + "\n" +
                                    "Model: " + Build.MODEL + "\n" +
                                    "Display: " + Build.DISPLAY + "\n" +
                                    "Version: " + app_version + "\n\n");

                    sendIntent.setType("text/plain");

                    startActivity(Intent.createChooser(sendIntent, "Vælg dit mail program..."));
                    dialog.cancel();
                }
            });

            AlertDialog alert = alertDialogBuilder.create();
            alert.show();
            //
            TextView textViewCT = alert.findViewById(R.id.textCopyRight);
            textViewCT.setMovementMethod(LinkMovementMethod.getInstance());
            //
        } catch (Exception ignored) {

        }
        //
    }
    // */
    // * AutoSoeg
    private void DialogInfoHurtigTast() {
        // Asks whether quick entry should also search on its own; either answer stores AutoSoeg,
        // which the search field watcher reads when the text reaches seven characters.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // alert dialog
        builder.setIcon(android.R.drawable.ic_menu_help);
        builder.setTitle("Auto søgning?");
        builder.setMessage("Hurtig indtastning af nummerplader er nu slået til.\n- Dit tastatur skifter automatisk fra bogstaver til tal.\n- ønsker du at starte søgningen, så snart nummerpladen er indtastet?")
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // * Enable AutoSoeg
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("AutoSoeg", true);
                        editor.apply();
                        //
                        dialog.cancel();
                    }
                }).setNegativeButton("Nej", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // * Disable AutoSoeg
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("AutoSoeg", false);
                editor.apply();
                //
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    // */
    // * RUNCHANGE
    private void DialogRunChange() {
        // The version is stored before the dialog is shown, so the change log appears once per
        // version even if the dialog is dismissed without a button.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("OldLogChange", Integer.parseInt(app_version.replace(".", "")));
        editor.apply();
        //
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // alert dialog
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setTitle("Hvad er Nyt!");
        builder.setMessage(R.string.log).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).setNegativeButton("Bedøm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                DialogBedomNow();
            }
        });
        builder.create().show();
        //
    }
    // */
    // * FIRSTRUN
    private void DialogFirstrun() {
        // Set dialog message
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // The terms dialog can't be dismissed by back or outside touch; the user must accept, open
        // the ads settings or exit.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setIcon(R.drawable.ic_verified_user);
        alertDialogBuilder.setTitle("Betingelser !");
        alertDialogBuilder.setMessage(Html.fromHtml(getString(R.string.app_Info_Accept) +
                        getString(R.string.app_Info) + getString(R.string.Dialog_law_ads_Message) + CopyRight))
                .setPositiveButton("Accepter", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        SharedPreferences.Editor editor = preferences.edit();
                        // Accepting sets RunOne so this dialog never returns, and records the
                        // current version so the change log isn't also shown for the version just
                        // installed.
                        editor.putInt("RunOne", 1);
                        editor.putInt("OldLogChange", Integer.parseInt(app_version.replace(".", "")));
                        editor.apply();
                        //
                        dialog.cancel();
                    }
                }).setNeutralButton("Ads", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Opens the system ads privacy settings if an activity handles that action, then
                // closes this screen either way; RunOne stays 0, so the terms dialog appears again
                // on the next launch.
                Intent intent = new Intent("com.google.android.gms.settings.ADS_PRIVACY");
                try {
                    mContext.startActivity(intent);
                } catch (Exception ex) {
                }
                finish();
                dialog.cancel();
                //
            }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
                dialog.cancel();
            }
        });
        alert1 = alertDialogBuilder.create();
        alert1.show();
        //
        TextView textViewCT = alert1.findViewById(android.R.id.message);
        // The message view exists only after show; without LinkMovementMethod the HTML links in
        // the terms would not respond to taps.
        textViewCT.setMovementMethod(LinkMovementMethod.getInstance());
        //
    }
    // */
    // * RATE DIALOG
    private void DialogBedomNow() {

        // Reached from the change-log dialog. Rate now and No thanks both set RateDone, which
        // stops the launch counter in onCreate; Later changes nothing, so the counter keeps
        // prompting.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setIcon(android.R.drawable.btn_star_big_on);
        builder.setTitle(getString(R.string.Dialog_Rate_Title) + " " + getString(R.string.app_name));
        builder.setMessage(getString(R.string.Dialog_Rate_Message))
                .setPositiveButton(getString(R.string.Dialog_Rate_RateNow), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        SharedPreferences.Editor editor = preferences.edit();
                        // RateDone is stored before the store is opened, so it is set even when no
                        // store app can be started.
                        editor.putBoolean("RateDone", true);
                        editor.apply();

                        // A market URI for this package; without an app that handles it,
                        // ActivityNotFoundException shows a toast instead.
                        Uri uri = Uri.parse("market://details?id=" + mContext.getPackageName());
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            mContext.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "Error Launch Google Play", Toast.LENGTH_LONG).show();
                        }
                        dialog.cancel();
                    }
                }).setNeutralButton(getString(R.string.Dialog_Rate_Later), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).setNegativeButton(getString(R.string.Dialog_Rate_NoThanks), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("RateDone", true);
                editor.apply();
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    // */
    // * removeSpaces
    public String removeSpaces(String s) {
        // Space is the only delimiter and delimiters are not returned, so every space is dropped
        // and other characters are kept, for example "AB 12 345" becomes "AB12345".
        StringTokenizer st = new StringTokenizer(s, " ", false);
        String t = "";
        while (st.hasMoreElements()) t += st.nextElement();
        return t;
    }
    // */
    // * UpperCase
    public String UpperCase(String str) {
        // Turns every character to upper case one at a time, for example "ab12," becomes "AB12,".
        // indexOf("", pos) returns pos, so pos goes 0, 1, 2 and the loop ends at the last
        // character. The first step reads character 0, so callers pass non-empty text.
        StringBuilder builder = new StringBuilder(str);
        int pos = 0;
        do {
            // Each step replaces a one-character range with its upper-case form.
            builder.replace(pos, pos + 1, builder.substring(pos, pos + 1).toUpperCase());
            // The empty string is always found at pos itself, so this adds exactly one.
            pos = builder.indexOf("", pos) + 1;
        } while (pos > 0 && pos < builder.length());
        return builder.toString();
    }
    // */
    // * appInstalledOrNot
    private boolean appInstalledOrNot(String uri) {
        // Returns true when the package manager knows the given package name and false on
        // NameNotFoundException; StartCam uses it to choose between launching the scanner and
        // offering its install.
        PackageManager pm = getPackageManager();
        boolean app_installed ;
        try {
            // Only whether this call throws matters; the returned info is not used.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        }
        catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }
    // */
    // * UpdateLogBilInfo
    public void UpdateLog () {
        // * Load Nrplates

        // Each history plate becomes one row string: "%%REGstart%%" plate "%%REGslut%%", then the
        // stored <plate>BilInfo0 and <plate>BilInfo1 values wrapped in the MARKE and MODEL
        // markers, with "IngenInfo" when a value is missing. Rows are joined with "%%!!%%" and
        // split again into NrPlatsArray for CustomListViewAdapterLog.
        String[] list = preferences.getString("AutoList", "").isEmpty() ? new String[0] : preferences.getString("AutoList", "").split(",");
        String updateString = "";

        // * listView
        int o;
        for ( o = 0; o < list.length; o++) {
            updateString = updateString + "%%REGstart%%" + list[o] + "%%REGslut%%" +
                    "%%MARKEStart%%" + preferences.getString(list[o] + "BilInfo0", "IngenInfo") + "%%MARKESlut%%" +
                    "%%MODELstart%%" + preferences.getString(list[o] + "BilInfo1", "IngenInfo") + "%%MODELlut%%%%!!%%";
        }
        // * Save AutoListList
        SharedPreferences.Editor editor = preferences.edit();
        // The row count is stored for the clear-log dialog, which shows it in its question.
        editor.putInt("AutoListLogCount", o);
        editor.apply();
        //
        // * Set Update List
        NrPlatsArray = updateString.isEmpty() ? new String[0] : updateString.split("%%!!%%");
        //
        adapterLog = new CustomListViewAdapterLog(mContext, R.layout.list_item_log, NrPlatsArray);
        // A new adapter and new click and swipe listeners are set on every call, replacing the
        // previous ones.
        listView.setAdapter(adapterLog);
        // * Set ListItem OnclickListener
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //
                DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                }
                // */

                //
                String NrPlate = "";
                // The plate is cut from between "%%REGstart%%" and "%%REGslut%%". If the markers
                // are missing or malformed, NrPlate stays empty and MainActivity still opens.
                if (parent.getItemAtPosition(position).toString().contains("%%REGstart%%")) {
                    try {
                        String Bil1 = parent.getItemAtPosition(position).toString();
                        int index = Bil1.indexOf("%%REGstart%%");
                        // The start marker "%%REGstart%%" has 12 characters, so the plate starts
                        // 12 characters after the marker.
                        int length = 12; // "%%REGstart%%".length();
                        NrPlate = Bil1.substring(index + length);
                        NrPlate = NrPlate.substring(0, NrPlate.indexOf("%%REGslut%%")).trim();
                    } catch (Exception ignored) {
                    }
                }
                //
                VisBigReklame = true;
                // A tap counts like a search: VisBigReklameCount goes up, and MainActivity shows
                // the saved plate without a new lookup.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("VisBigReklameCount", preferences.getInt("VisBigReklameCount", 0) + 1);
                editor.putString("NrPlate", NrPlate);
                editor.apply();
                //
                Intent MainActivity = new Intent(mContext, MainActivity.class);
                startActivity(MainActivity);
                // */
            }
        });
        // */
        // * Creating a TouchListener to make items in listView dismissable
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        listView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                // Every row can be swiped away.
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                // Positions arrive highest first. Each pass rebuilds the adapter
                                // from the shortened history, and removing higher rows first
                                // leaves the lower positions still pointing at the right rows.
                                for (int position : reverseSortedPositions) {
                                    // * Remove Nummerplade fra Lista og Log igennem NrPlate
                                    String NrPlate = "";
                                    if (adapterLog.getItem(position).toString().contains("%%REGstart%%")) {
                                        try {
                                            String Bil1 = adapterLog.getItem(position).toString();
                                            int index = Bil1.indexOf("%%REGstart%%");
                                            int length = 12; // "%%REGstart%%".length();
                                            NrPlate = Bil1.substring(index + length);
                                            NrPlate = NrPlate.substring(0, NrPlate.indexOf("%%REGslut%%")).trim();
                                        } catch (Exception ignored) {
                                            NrPlate = "";
                                        }
                                    }
                                    // Removes the whole entry "plate," from the comma-separated
                                    // history, not the tail of a longer plate. An unreadable row
                                    // gives an empty plate, and only an empty entry is then removed.
                                    String AutoList = ("," + preferences.getString("AutoList", "")).replace("," + NrPlate + ",", ",").substring(1);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("AutoList", AutoList);
                                    editor.apply();
                                    // * Load Nrplates
                                    String[] list = AutoList.isEmpty() ? new String[0] : AutoList.split(",");
                                    String updateString = "";
                                    // * listView Replace ListNumbers
                                    int o;

                                    for ( o = 0; o < list.length; o++) {
                                        updateString = updateString + "%%REGstart%%" + list[o] + "%%REGslut%%" +
                                                "%%MARKEStart%%" + preferences.getString(list[o] + "BilInfo0", "IngenInfo") + "%%MARKESlut%%" +
                                                "%%MODELstart%%" + preferences.getString(list[o] + "BilInfo1", "IngenInfo") + "%%MODELlut%%%%!!%%";
                                    }
                                    // * Save AutoListList
                                    editor.putInt("AutoListLogCount", o);
                                    editor.apply();
                                    // The scroll position is saved before the adapter is swapped
                                    // and restored after, so the list doesn't jump back to the top
                                    // after a swipe.
                                    Parcelable state = listView.onSaveInstanceState();
                                    // * Set Update List
                                    NrPlatsArray = updateString.isEmpty() ? new String[0] : updateString.split("%%!!%%");
                                    //
                                    adapterLog = new CustomListViewAdapterLog(mContext, R.layout.list_item_log, NrPlatsArray);
                                    // *
                                    listView.setAdapter(adapterLog);
                                    // Restoring must follow setAdapter, because setting an adapter
                                    // resets the list position.
                                    listView.onRestoreInstanceState(state);
                                    // *
                                    //
                                    adapterLog.notifyDataSetChanged();
                                }
                            }

                        });
        // */
        // Setting this touch listener to the ListView
        listView.setOnTouchListener(touchListener);
        // The swipe listener handles touches on the list while the click listener above handles
        // taps.
        adapterLog.notifyDataSetChanged();
    }
    // */
    // * Dialog Clear Log
    private void DialogClearLog() {
        // Clears the whole history after confirmation. The drawer is closed first and is rebuilt
        // by UpdateLog only when it opens again, so the cleared list is never left on screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // alert dialog
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setTitle("Slet log");
        builder.setMessage("Er du sikker på du vil slette din log af " + preferences.getInt("AutoListLogCount", 0) + " nummerplader?" +
                "\n\nØnsker du kun at slette én enkelt nummerplade SWIP til højre i listen på den nummerplade du ønsker at slette.")
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
                        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                            mDrawerLayout.closeDrawer(GravityCompat.START);
                        }
                        // * Remove AutoList and AutoListLog
                        SharedPreferences.Editor editor = preferences.edit();
                        // Emptying AutoList also empties the search suggestions once onResume
                        // rebuilds them; the per-plate BilInfo values are left in place.
                        editor.putString("AutoListLog", "");
                        editor.putString("AutoList", "");
                        editor.putInt("AutoListLogCount", 0);
                        editor.apply();

                        dialog.cancel();
                    }
                }).setNegativeButton("Anuller", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    // */
    // * showBanner
    private void ShowAds(Boolean List) {

        //
        // * AdMob Ads
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            // Nothing waits for initialization; the banner loads below are posted without waiting
            // for this callback.
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        //
        ShowTopAd(false);
        //
        // *
        if(List) {
            // With List true, the list-area banner loads with true while the drawer is open and
            // with false while it is closed; ShowTopAd(false) has already run above either way.
            if (IsDrawerOpen) {
                adContainerViewList = findViewById(R.id.ad_view_containerList);
                // The load runs as a Runnable posted to the container's queue, so it happens after
                // the current UI pass instead of inside this call.
                adContainerViewList.post(new Runnable() {
                    @Override
                    public void run() {
                        AdsAdaptiveBanners.loadBanner(true, mContext, mActivity, mAdView, adContainerViewList , "ca-app-pub-0000000000000000/0000000000");
                    }
                });
                //
                ShowTopAd(false);
            } else {
                adContainerViewList = findViewById(R.id.ad_view_containerList);
                adContainerViewList.post(new Runnable() {
                    @Override
                    public void run() {
                        AdsAdaptiveBanners.loadBanner(false, mContext, mActivity, mAdView, adContainerViewList , "ca-app-pub-0000000000000000/0000000000");
                    }
                });
            }
        }
        // */
    }

    private void ShowTopAd(Boolean TopAd) {
        // true loads only the top banner. false also resets TopAdIsShowing, loads the medium
        // rectangle into fl_adplaceholder, and loads the top banner with false as its first
        // argument.
        if(TopAd) {
            adContainerViewTop = findViewById(R.id.ad_view_containerTop);
            adContainerViewTop.post(new Runnable() {
                @Override
                public void run() {
                    AdsAdaptiveBanners.loadBanner(true, mContext, mActivity, mAdView, adContainerViewTop , "ca-app-pub-0000000000000000/0000000000");
                }
            });
        } else {
            // Resetting the flag lets the next touch on the search field load the top banner
            // again.
            TopAdIsShowing = false;
            // The medium rectangle and both banners are passed the same static mAdView reference.
            AdsMediumRectangle.load(true, mContext, mActivity, mAdView, findViewById(R.id.fl_adplaceholder), "ca-app-pub-0000000000000000/1111111111");
            adContainerViewTop = findViewById(R.id.ad_view_containerTop);
            adContainerViewTop.post(new Runnable() {
                @Override
                public void run() {
                    AdsAdaptiveBanners.loadBanner(false, mContext, mActivity, mAdView, adContainerViewTop, "ca-app-pub-0000000000000000/0000000000");
                }
            });
        }
    }

    // */
    // * StartCam
    private void StartCam() {
        // The scanner is a separate app, launched through its package name and its MainActivity
        // class name.
        String URI = NummerPladeScanApp;
        //
        if (appInstalledOrNot(URI)) {
            // * CheckBox Number Plate Scanner Autostart
            if (preferences.getBoolean("CheckBoxState", true)) {
                // * Disable AutoSoeg
                SharedPreferences.Editor editor = preferences.edit();
                // Quick entry and auto search are turned off so a scanned plate is put in the
                // field without keyboard switching or an automatic search. CamSet_AutoSoeg records
                // this, so onPause can switch both back on after the scan. Unchecking also runs
                // the checkbox listener, which writes the same two values.
                CheckBoxNumber.setChecked(false);
                editor.putBoolean("CheckBoxState", false);
                editor.putBoolean("AutoSoeg", false);
                editor.putBoolean("CamSet_AutoSoeg", true);
                editor.putBoolean("CamSearcheFinish", false);
                editor.apply();
                //
            }
            // *
            try {
                Intent sendIntent = new Intent();
                sendIntent.setClassName(URI, URI + ".MainActivity");
                // Request code 100 ties the scanner's answer to onActivityResult; any launch
                // failure is ignored.
                startActivityForResult(sendIntent, 100);
            } catch (Exception ignored) {
            }
            // */
        } else {
            DialogInstallPlateScan();
        }
    }
    // */
    // * onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //
        if (resultCode == RESULT_OK && requestCode == 100) {
            //
            SharedPreferences.Editor editor = preferences.edit();
            // Only a RESULT_OK answer to request 100 marks the scan as done, which makes
            // onPause restore quick entry and auto search.
            editor.putBoolean("CamSearcheFinish", true);
            editor.apply();
            // * Set Result
            String Result = data.getStringExtra("Result");

            // A result containing "Null" means no plate was read and a centered toast is shown;
            // any other text goes into the search field and runs its watcher.
            if (Result.contains("Null")) {
                Toast toast = Toast.makeText(getApplicationContext(), "Det var ikke muligt at registrere nummerpladen.", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                //
            } else {
                //
                editTextPlan.setText(Result);
                //
            }
            //
        }
        //
    }
    // */
    // *
    // Dialog Install PlateScan
    private void DialogInstallPlateScan() {
        // Offers the store page of the scanner package; a missing store app shows a toast instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // alert dialog
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setTitle("BilInfo Kamera");
        builder.setMessage("Det ser ud til du ikke har installeret det nødvendige modul (BilInfo Kamera), ønsker du at installere det nu?")
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The flags open the store in a new task without keeping it in the back
                        // stack.
                        Uri uri = Uri.parse("market://details?id=" + NummerPladeScanApp);
                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        goToMarket.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        try {
                            mContext.startActivity(goToMarket);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(mContext, "Error Launch Google Play", Toast.LENGTH_LONG).show();
                        }
                        dialog.cancel();
                    }
                }).setNegativeButton("Anuller", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    //*
    // * BannerImage
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * The target view is held from construction until onPostExecute sets the image on it.
         */
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        /**
         * Downloads and decodes an image on the background thread. Any failure is printed and
         * leaves null, and decodeStream also returns null for data it can't decode.
         */
        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                java.io.InputStream in = new URL(urldisplay).openStream();
                // Decodes the whole stream into one bitmap at full size.
                mIcon11 = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the main thread; a null result clears the image in the view.
            bmImage.setImageBitmap(result);
        }
    }
    // */


}
