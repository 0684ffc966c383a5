/*
 * Hosts a five-tab pager of vehicle-info pages for the plate stored under the "NrPlate"
 * preference, and wires tab selection to static calls on the page fragments. Selecting a tab moves
 * the pager, and swiping the pager selects the tab. Each tab selection updates TabNumberActiv and
 * some one-shot load flags, then calls SetMenu to match the toolbar menu to the current tab. Much
 * state is held in static fields so static helpers such as SetMenu and SetNote can reach it. Those
 * fields are only valid after onCreate and onCreateOptionsMenu have run. The class also drives
 * banner and interstitial ads and keeps a running flag in step with the lifecycle.
 */
package vcam.dk.nummerplade;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoSkat_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoTrafik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoWebBilBogen_Fragment;
import vcam.dk.nummerplade.Skat.SkatAsyncTask_1;

public class MainActivity extends AppCompatActivity {


    /**
     * Holds a name for the selected page, such as "BilInfoTrafik" for position 1. onCreate resets
     * it to empty, and it stays empty until a tab selection fires.
     */
    public static String TabNumberActiv = "";
    public static Context mainContext;
    public static AppCompatActivity mainActivity;

    /**
     * Set true in onCreate and onResume, and false in onPause and onDestroy. It is a static flag
     * that holds the last lifecycle state of whichever instance ran last.
     */
    public static Boolean NainActivityRunning = false;
    /**
     * One-shot flags, one per tab position 0 to 4. The first selection of a tab sets its flag, and
     * later selections skip the guarded work. Only the flags for positions 0 and 3 guard any work.
     */
    private boolean tab12 = false;
    private boolean tab22 = false;
    private boolean tab32 = false;
    private boolean tab42 = false;
    private boolean tab52 = false;
    private String NrPlate = "";
    static SharedPreferences preferences;
    private static FirebaseAnalytics mFirebaseAnalytics;
    public static TabLayout tabLayout;
    /**
     * Stays null until onCreateOptionsMenu runs, and SetMenu does nothing while it is null.
     */
    private static Menu Menu;
    static AdView mAdView;
    private static FrameLayout adContainerViewTabs;
    public static InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tabs);
        mainContext = this;
        mainActivity = this;
        // Set before any other step because the tab listener, SetMenu and the ad code all read
        // this shared instance.
        preferences = PreferenceManager.getDefaultSharedPreferences(mainContext);
        NainActivityRunning = true;


        TabNumberActiv = "";

        Toolbar toolbar = findViewById(R.id.tool_bar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            ActionBar supportActionBar = getSupportActionBar();
            if(supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mainContext);

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        //Opret Reklame
        AdsHelper.InitBigAds(mainContext, preferences.getString("LinkInfoadUnitIdBig","ca-app-pub-0000000000000000/1111111111"));
        // Cached here, but the tab listener and the Note action read "NrPlate" from preferences
        // again each time.
        NrPlate = preferences.getString("NrPlate", "");


        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("Tjek"));
        tabLayout.addTab(tabLayout.newTab().setText("Syn"));
        tabLayout.addTab(tabLayout.newTab().setText("SKAT"));
        tabLayout.addTab(tabLayout.newTab().setText("Gæld"));
        tabLayout.addTab(tabLayout.newTab().setText("Info"));



        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        final ViewPager viewPager = findViewById(R.id.pager);
        // The adapter gets the tab count, so the pager has as many pages as there are tabs added
        // above.
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // With this listener and the tab listener below, swiping and tapping keep the pager and
        // the tabs in step both ways.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Leaving the first tab clears the "TrafikSynRapLog" preference.
                if(tab.getPosition() != 0){
                    //Fjern TjekLogging...
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("TrafikSynRapLog", false);
                    editor.apply();
                }

                if (tab.getPosition() == 0) {
                    TabNumberActiv = "BilInfoOverblik";
                    if (!tab12) {
                        tab12 = true;
                        //Test dato der hentes!
                        BilInfoOverblik_Fragment.UpdateInfo();

                        // Reads the stored day and year for the current plate from the keys
                        // plate+"BilInfoYearDay" and plate+"BilInfoYear". If a key is absent, 9999
                        // is passed.
                        BilInfoOverblik_Fragment.CheckDate(
                                preferences.getInt(preferences.getString("NrPlate", "") + "BilInfoYearDay", 9999),
                                preferences.getInt(preferences.getString("NrPlate", "") + "BilInfoYear", 9999),
                                "BilInfoTrafik", mainContext);
                    }
                } else if (tab.getPosition() == 1) {
                    TabNumberActiv = "BilInfoTrafik";
                    if (!tab22) {
                        tab22 = true;
                    }
                }  else if (tab.getPosition() == 2) {
                    TabNumberActiv = "BilInfoWebSkat";
                    // The SKAT page shows or hides its own action bar depending on
                    // SkatAsyncTask_1.SkatStatusHP each time the tab is selected, not only the
                    // first time.
                    if(SkatAsyncTask_1.SkatStatusHP){
                        BilInfoSkat_Fragment.showActionBar();
                    }else{
                        BilInfoSkat_Fragment.hideActionBar();
                    }
                    if (!tab32) {
                        tab32 = true;
                    }
                } else if (tab.getPosition() == 3) {
                    TabNumberActiv = "BilInfoWebBilBogen";
                    if (!tab42) {
                        tab42 = true;
                        BilInfoWebBilBogen_Fragment.OnStart();
                    }
                } else if (tab.getPosition() == 4) {
                    TabNumberActiv = "BilInfoWebBiltorvet";
                    if (!tab52) {
                        tab52 = true;
                    }
                }

                // Runs after the position checks, so the menu always reflects the tab just
                // selected.
                SetMenu();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // With a limit equal to the tab count (5), the pager keeps every other page alive. The
        // pages are not destroyed when they go off screen.
        viewPager.setOffscreenPageLimit(tabLayout.getTabCount());

        // Opening straight into SKAT skips marking the first two tabs as already loaded
        if (preferences.getBoolean("AabenSkat", false)) {
            // The flag is cleared at once, so it takes effect only for this one launch. Because
            // tab12 stays false, the first later selection of the first tab runs UpdateInfo and
            // CheckDate.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("AabenSkat", false);
            editor.apply();
        } else {
            // On a normal launch, marking both flags means selecting the first tab never triggers
            // UpdateInfo or CheckDate from this listener.
            tab12 = true;
            tab22 = true;
        }


        //REKLAMER
        if(BilInfoActivity.GlobalShowAds){
            // Gather the ad view container.
            adContainerViewTabs = findViewById(R.id.ad_view_containerTabs);

            // Load a banner ad.
            adContainerViewTabs.post(new Runnable() {
                @Override
                public void run() {
                    // post defers the banner load to the container's message queue instead of
                    // running it during onCreate.
                    AdsAdaptiveBanners.loadBanner(true, mainContext, mainActivity, mAdView, adContainerViewTabs, "ca-app-pub-0000000000000000/2222222222");
                }
            });

            // The interstitial is shown only when the threshold string parses to a number at or
            // below the stored "VisBigReklameCount". For example, with the default "4", a count of
            // 3 shows nothing and a count of 4 shows the ad and resets the count to 0. A threshold
            // that is not numeric makes Integer.parseInt throw NumberFormatException.
            if(BilInfoActivity.VisBigReklame){

                //Vis BigAds
                if(preferences.getString("LinkInfoReklameBig","true").equals("true")) {
                    //Vis hver x gang
                    if (Integer.parseInt(preferences.getString("LinkInfoReklameBigBreakeCount", "4")) <=
                            preferences.getInt("VisBigReklameCount", 0)
                    ) {
                        // Cleared before the ad is shown, so a later onCreate does not show it
                        // again until something sets VisBigReklame back to true.
                        BilInfoActivity.VisBigReklame = false;
                        //reset
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("VisBigReklameCount", 0);
                        editor.apply();
                        //vis
                        AdsHelper.ShowBigAds(mainActivity);
                    }
                }
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_activity, menu);
        // Stored statically so SetMenu can change item visibility later from the tab listener.
        Menu = menu;
        SetMenu();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up button finishes the activity. The switch and the super call below still run for
        // the same item.
        if (item.getItemId() == android.R.id.home)
            finish();


        switch (item.getItemId()) {
            case R.id.CheckCar:

                // The public car check runs only while the SKAT tab (position 2) is selected, and
                // does nothing on other tabs.
                if (tabLayout.getSelectedTabPosition() == 2) {
                    BilInfoSkat_Fragment.OffentligBilCheck();
                }
                break;

            case R.id.Refresh:
                // Each page has its own refresh entry point, chosen by the selected position.
                // Position 4 has none, so Refresh does nothing there.
                if (tabLayout.getSelectedTabPosition() == 0) {
                    BilInfoOverblik_Fragment.UpdateInfoNow();
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    BilInfoTrafik_Fragment.UpdateInfoNow();
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    BilInfoSkat_Fragment.Refresh();
                } else if (tabLayout.getSelectedTabPosition() == 3) {
                    BilInfoWebBilBogen_Fragment.Refresh();
                }
                break;
            case R.id.Note:
                SetNote(preferences.getString("NrPlate", ""), mainContext, preferences);
                break;

        }


        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This method reloads the banner after a configuration change. It does not check
        // BilInfoActivity.GlobalShowAds the way onCreate does.
        super.onConfigurationChanged(newConfig);
        // Gather the ad view container.
        adContainerViewTabs = findViewById(R.id.ad_view_containerTabs);

        // Load a banner ad.
        adContainerViewTabs.post(new Runnable() {
            @Override
            public void run() {
                AdsAdaptiveBanners.loadBanner(true, mainContext, mainActivity, mAdView, adContainerViewTabs, "ca-app-pub-0000000000000000/2222222222");
            }
        });
    }

    @Override
    public void onPause() {

        NainActivityRunning = false;

        // The lifecycle methods pause, resume and destroy AdsHelper.mAdView, which is a different
        // field from this class's mAdView that is passed to loadBanner.
        if (AdsHelper.mAdView != null) {
            AdsHelper.mAdView.pause();
        }


        super.onPause();

    }


    @Override
    public void onResume() {
        super.onResume();
        NainActivityRunning = true;
        if (AdsHelper.mAdView != null) {
            AdsHelper.mAdView.resume();
        }
    }

    @Override
    public void onBackPressed() {

        // Back first returns to the first tab. Only a back press while the first tab is selected
        // leaves the activity.
        if (tabLayout.getSelectedTabPosition() != 0) {
            tabLayout.getTabAt(0).select();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {

        NainActivityRunning = false;

        if (AdsHelper.mAdView != null) {
            AdsHelper.mAdView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }


    /**
     * Opens a modal note editor for one plate and saves the text under the key plate+"BilNote". It
     * uses the static mFirebaseAnalytics, so onCreate must have run before it is called.
     */
    public static void SetNote(String Nrplade, Context context, SharedPreferences preferences) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // setCancelable(false) means only the two buttons close the dialog. Back or an outside tap
        // does not.
        builder.setCancelable(false);
        builder.setIcon(R.drawable.ic_content_edit_light);
        builder.setTitle(Nrplade);
        final EditText input = new EditText(context);
        final LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lparams);
        input.setHint("Skriv dine notater her.");
        if (!input.getText().equals("")) {
            // Pre-fills the field with the note already saved for this plate, or with empty text
            // if none exists.
            input.setText(preferences.getString(Nrplade + "BilNote", ""));
        }

        LinearLayout ll = new LinearLayout(context);
        ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(input);
        builder.setView(ll);

        builder.setPositiveButton("Gem", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read when the button is pressed, so edits made in the dialog are the
                // ones that get logged and saved.
                String Message = input.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putString("Nummerplade", Nrplade);
                bundle.putString("Text", Message);
                // Sends the plate and the full note text as an analytics event before the text is
                // stored locally.
                mFirebaseAnalytics.logEvent("NoteToCar", bundle);

                SharedPreferences.Editor editor = preferences.edit();
                // Saving empty text stores an empty string. It does not remove the key.
                editor.putString(Nrplade + "BilNote", Message);
                editor.apply();


            }
        });
        builder.setNegativeButton("Anuller", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }


    /**
     * Sets the visibility of menu items 0, 1 and 2 from the selected tab position. The menu must
     * have at least three items. Item 0 is the only item shown on the SKAT tab, and item 2 is
     * hidden on position 4.
     */
    public static void SetMenu() {

        if (tabLayout.getSelectedTabPosition() == 0 && Menu != null) {
            //Overblik
            Menu.getItem(0).setVisible(false);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(true);
        } else if (tabLayout.getSelectedTabPosition() == 1 && Menu != null) {
            Menu.getItem(0).setVisible(false);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(true);

        } else if (tabLayout.getSelectedTabPosition() == 2 && Menu != null) {
            //Skat
            {
                // The value chosen here from "HiddenMenu" is overwritten right after, so on tab 2
                // all three items end up visible.
                if (preferences.getBoolean("HiddenMenu", false)) {
                    Menu.getItem(0).setVisible(true);
                } else {
                    Menu.getItem(0).setVisible(false);
                }
            }
            Menu.getItem(0).setVisible(true);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(true);
        } else if (tabLayout.getSelectedTabPosition() == 3 && Menu != null) {
            //BilBogen
            Menu.getItem(0).setVisible(false);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(true);

        } else if (tabLayout.getSelectedTabPosition() == 4 && Menu != null) {
            Menu.getItem(0).setVisible(false);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(false);
        }else if (tabLayout.getSelectedTabPosition() == 5 && Menu != null) {
            Menu.getItem(0).setVisible(false);
            Menu.getItem(1).setVisible(true);
            Menu.getItem(2).setVisible(false);
        }



    }
}
