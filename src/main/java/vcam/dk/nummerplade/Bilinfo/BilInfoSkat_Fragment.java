/*
 * Shows a vehicle's records from the SKAT motor register in a WebView, using per-plate pages read
 * through Default.ReadDate under keys NrPlate+"Skat_1" to NrPlate+"Skat_6". onCreateView binds the
 * views into static fields, configures the WebView and then calls OnStart, which reads the plate
 * from preferences and starts SkatAsyncTask_1 unless one is already running; Refresh first blanks
 * the six stored pages. After each page load the WebView client trims the page to its tab
 * navigation and passes the page's HTML to the JavaScript bridge. The bridge's showHTML stores
 * vehicle values, answers the police-car check started by OffentligBilCheck and slides the
 * floating buttons in or out. Most state is static, so the static entry points work only after
 * onCreateView has filled those fields.
 */
package vcam.dk.nummerplade.Bilinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import vcam.dk.nummerplade.AdsHelper;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.MainActivity;
import vcam.dk.nummerplade.R;
import vcam.dk.nummerplade.Skat.SkatAsyncTask_1;

/**
 * Implements OnRefreshListener so that a swipe-down runs the same Refresh as the refresh button.
 */
public class BilInfoSkat_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    public static Boolean RefreshManuelSkat = false;

    private SwipeRefreshLayout mSwipeLayout;
    /**
     * Copied from MainActivity's static fields in onCreateView; the static methods and the bridge
     * thread use them for dialogs, preference reads and runOnUiThread.
     */
    private static Context mContext;
    private static Activity mActivity;
    private ImageButton RefreshImageButton;
    static SharedPreferences preferences;
    /**
     * A new task is created each time OnStart or Refresh finds SkatAsyncTask_1_Running false;
     * while a task is still running, neither method starts a second one.
     */
    private static SkatAsyncTask_1 mSkatAsyncTask_1 = null;
    private static LinearLayout mLinearLayoutMenu;
    float density;
    static ProgressBar progressBar = null;
    static TextView ProgressTextWiew;
    AlertDialog alert1;
    private static ObservableWebView mWebView;
    static RelativeLayout ProgressLayout;
    static TextView ProgressTextWiewWebNr;
    /**
     * Set true by the Ja button of OffentligBilCheck, and set false by Nej or once showHTML has
     * answered; it stays null until one of these happens.
     */
    static Boolean CheckOffentligt;
    String width;
    int widthInt;
    /**
     * The current plate, read in OnStart; it prefixes every per-vehicle preference key, e.g.
     * NrPlate+"BilInfo2" or NrPlate+"Skat_4".
     */
    static String NrPlate;
    /**
     * Holds NrPlate+"BilInfo2", or "IngenInfo" when that key is absent; showHTML collects values
     * from a page only while this is "IngenInfo", and the field is refreshed only by OnStart.
     */
    static String Stelnummer;
    static String TypeAnmeldelses;
    /**
     * Holds the last URL followed through a link, or the tab marker set by OffentligBilCheck;
     * showHTML looks in it for the insurance tab parameter.
     */
    static String ActivUrl = "";
    // The page the WebView is loading (or a link to another site it follows), read by showHTML on
    // the bridge thread.
    static volatile String PageUrl = "";
    /**
     * The slide-down listener makes the button row VISIBLE when its animation ends, and the
     * slide-up listener makes it INVISIBLE, so the row's visibility changes only after an
     * animation finishes.
     */
    private static Animation mSlideDownAnimation, mSlideUpAnimation;
    private static LinearLayout LinearLayoutFloatingActionButton;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "DefaultLocale"})
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View rod = inflater.inflate(R.layout.mainweb_skat, container, false);

        mContext = MainActivity.mainContext;
        mActivity = MainActivity.mainActivity;
        mSwipeLayout = rod.findViewById(R.id.swipelayout);
        mSwipeLayout.setOnRefreshListener(this);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        density = metrics.density;
        // Converts the display width from pixels to dp and subtracts 23. For example, 1080 px at
        // density 3.0 gives 360, then 337, so width is "337px".
        widthInt = (int) (display.getWidth() / density);
        widthInt = widthInt - 23;
        width = widthInt + "px";

        ProgressLayout = rod.findViewById(R.id.ProgressLayout);
        progressBar = rod.findViewById(R.id.WebprogressBar);
        ProgressTextWiew = rod.findViewById(R.id.WebProgess);
        ProgressTextWiewWebNr = rod.findViewById(R.id.WebPageNr);

        preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);

        // Both branches make the same call; only the first argument differs, and it is true only
        // when the stored string is exactly "true".
        if (preferences.getString("LinkInfoReklameLoadOnPageShift", "false").equals("true")) {
            AdsHelper.InitAds(true, rod.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "SMART_BANNER", preferences, mContext);
        } else {
            AdsHelper.InitAds(false, rod.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "SMART_BANNER", preferences, mContext);
        }

        LinearLayoutFloatingActionButton = rod.findViewById(R.id.LinearLayoutFloatingActionButton);

        mSlideDownAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
        mSlideUpAnimation = AnimationUtils.loadAnimation(mContext, R.anim.slide_up);

        mSlideDownAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LinearLayoutFloatingActionButton.setVisibility(LinearLayout.VISIBLE);
            }
        });

        mSlideUpAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                LinearLayoutFloatingActionButton.setVisibility(LinearLayout.INVISIBLE);
            }
        });

        FloatingActionButton Koretoj = rod.findViewById(R.id.Koretoj);
        Koretoj.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Each floating button loads one stored page into the WebView, using the
                // register's address as base URL so that relative links and resources resolve
                // against the register rather than the local data.
                mWebView.loadDataWithBaseURL("https://motorregister.skat.dk", Default.ReadDate(mContext, NrPlate + "Skat_1"), "text/html", "UTF-8", "");
            }
        });

        FloatingActionButton Tekniske = rod.findViewById(R.id.Tekniske);
        Tekniske.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mWebView.loadDataWithBaseURL("https://motorregister.skat.dk", Default.ReadDate(mContext, NrPlate + "Skat_2"), "text/html", "UTF-8", "");
            }
        });

        FloatingActionButton Syn = rod.findViewById(R.id.Syn);
        Syn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mWebView.loadDataWithBaseURL("https://motorregister.skat.dk", Default.ReadDate(mContext, NrPlate + "Skat_3"), "text/html", "UTF-8", "");
            }
        });

        FloatingActionButton Forsikring = rod.findViewById(R.id.Forsikring);
        Forsikring.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mWebView.loadDataWithBaseURL("https://motorregister.skat.dk", Default.ReadDate(mContext, NrPlate + "Skat_4"), "text/html", "UTF-8", "");
            }
        });

        FloatingActionButton Afgift = rod.findViewById(R.id.Afgift);
        Afgift.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mWebView.loadDataWithBaseURL("https://motorregister.skat.dk", Default.ReadDate(mContext, NrPlate + "Skat_5"), "text/html", "UTF-8", "");
            }
        });

        FloatingActionButton Tilladelser = rod.findViewById(R.id.Tilladelser);
        Tilladelser.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mWebView.loadDataWithBaseURL("https://motorregister.skat.dk", Default.ReadDate(mContext, NrPlate + "Skat_6"), "text/html", "UTF-8", "");
            }
        });

        mLinearLayoutMenu = rod.findViewById(R.id.LinearLayoutRefresh); //<--parent menu layout
        RefreshImageButton = rod.findViewById(R.id.imageButtonRefresh);
        RefreshImageButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Refresh();
            }
        });

        mWebView = rod.findViewById(R.id.webview);
        // JavaScript must be on for both injected scripts: the tab-navigation trim and the call
        // that sends the page back through the bridge.
        mWebView.getSettings().setJavaScriptEnabled(true); // enable javascript
        // The name "HtmlViewer" must match the window.HtmlViewer.showHTML call that onPageFinished
        // injects.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(mContext), "HtmlViewer");
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");

        // Network images are neither fetched nor loaded automatically, so only the text of the
        // register pages is downloaded.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setLoadsImagesAutomatically(false);

        String appCachePath = mContext.getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new HelloWebSkatViewClient());
        // Forwards WebView load progress to the same bar and percent label that UpdateProgress
        // sets.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                ProgressTextWiew.setText(progress + "%");
            }
        });

        // Called last because OnStart writes to ProgressTextWiewWebNr and mLinearLayoutMenu, which
        // must already be bound above.
        OnStart();

        return rod;
    }

    public void onRefresh() {
        Refresh();
        // The swipe spinner is stopped at once because Refresh shows its own progress layout while
        // the fetch runs in the background.
        mSwipeLayout.setRefreshing(false);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Display display = mActivity.getWindowManager().getDefaultDisplay();
        // Repeats the width calculation from onCreateView with the new display size after a
        // rotation.
        widthInt = (int) (display.getWidth() / density);
        widthInt = widthInt - 23;
        width = widthInt + "px";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Runs the same trim script as onPageFinished on the current page again, since the
            // page is not reloaded on a configuration change.
            mWebView.evaluateJavascript("javascript: {" +
                    "document.body.innerHTML = '<div class=\"tabNav\">'+ document.getElementsByClassName('tabNav')[0].innerHTML+'</div>';" +
                    "document.body.style.minWidth ='300px';" +
                    "document.getElementsByClassName('line cols1')[0].style.visibility='hidden';" +
                    "document.getElementsByTagName('ul')[0].style.display='inline';" +
                    "};", null);
        } else {
            mWebView.loadUrl("javascript: {" +
                    "document.body.innerHTML = '<div class=\"tabNav\">'+ document.getElementsByClassName('tabNav')[0].innerHTML+'</div>';" +
                    "document.body.style.minWidth ='300px';" +
                    "document.getElementsByClassName('line cols1')[0].style.visibility='hidden';" +
                    "document.getElementsByTagName('ul')[0].style.display='inline';" +
                    "};");
        }
    }

    public void onResume() {
        super.onResume();
        // Lets MainActivity adjust its menu each time this fragment comes back to the front.
        MainActivity.SetMenu();
    }

    public void onDestroy() {
        super.onDestroy();
        // Loading is stopped and child views are removed before destroy releases the WebView.
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    private class HelloWebSkatViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before any bridge call for this page, so showHTML judges the page that is
            // actually loading.
            PageUrl = url;

            // The progress layout stays until onPageFinished, unless a load error is shown.
            if (!preferences.getBoolean("ErrorLoad", false)) {
                ProgressLayout.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.GONE);
            } else {
                mWebView.setVisibility(View.VISIBLE);
                ProgressLayout.setVisibility(View.GONE);
            }
        }

        public void onPageFinished(WebView view, String url) {
            // The WebView is shown and the progress layout hidden both before and after the trim
            // script, so the page stays visible whichever branch runs.
            mWebView.setVisibility(View.VISIBLE);
            ProgressLayout.setVisibility(View.GONE);

            // Reduce the page to its tab navigation
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Keeps only the first tabNav element's content, sets a 300px minimum width, hides
                // the first "line cols1" block and shows the first ul inline; evaluateJavascript
                // is used from KitKat on, javascript: URLs on older versions.
                mWebView.evaluateJavascript("javascript: {" +
                        "document.body.innerHTML = '<div class=\"tabNav\">'+ document.getElementsByClassName('tabNav')[0].innerHTML+'</div>';" +
                        "document.body.style.minWidth ='300px';" +
                        "document.getElementsByClassName('line cols1')[0].style.visibility='hidden';" +
                        "document.getElementsByTagName('ul')[0].style.display='inline';" +
                        "};", null);
            } else {
                mWebView.loadUrl("javascript: {" +
                        "document.body.innerHTML = '<div class=\"tabNav\">'+ document.getElementsByClassName('tabNav')[0].innerHTML+'</div>';" +
                        "document.body.style.minWidth ='300px';" +
                        "document.getElementsByClassName('line cols1')[0].style.visibility='hidden';" +
                        "document.getElementsByTagName('ul')[0].style.display='inline';" +
                        "};");
            }

            mWebView.setVisibility(View.VISIBLE);
            ProgressLayout.setVisibility(View.GONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Sends the whole html element's inner HTML, wrapped in a head tag, to showHTML;
                // the call runs after the trim script, so showHTML receives the trimmed page.
                mWebView.evaluateJavascript("javascript:window.HtmlViewer.showHTML('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');", null);
            } else {
                mWebView.loadUrl("javascript:window.HtmlViewer.showHTML('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            // Scrolls back to the top so that each newly loaded page starts at its top.
            mWebView.scrollTo(0, 0);
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Records every followed link, including links within the register, so that showHTML
            // can tell which tab was opened.
            ActivUrl = url;
            // A page of another site is kept from the bridge from the moment its link is followed.
            if (!"motorregister.skat.dk".equals(Uri.parse(url).getHost())) {
                PageUrl = url;
            }
            // The URL is loaded in this same WebView and true is returned, so links never leave
            // for an external browser.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The flag is stored before the error page is loaded, so onPageStarted for that page
            // shows the WebView instead of the progress layout.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ErrorLoad", true);
            editor.apply();

            mWebView.loadDataWithBaseURL("http://nada", "<html><head></head><body><center><H2>Fejl i hentningen!" +
                    "</H2></center>" +
                    "<br><br> \ufffd Kontroller, at dit udstyr har signal- og dataforbindelse<br><br>" +
                    " \ufffd Genindl\u00e6s herefter websiden" +
                    "</body></html>", "text/html", "utf8", "");

            mWebView.setVisibility(View.VISIBLE);
            ProgressLayout.setVisibility(View.GONE);
            // Shows the refresh button row, which OnStart and Refresh hide, so the user can retry
            // after an error.
            mLinearLayoutMenu.setVisibility(View.VISIBLE);
        }
    }

    public static void OnStart() {

        // Re-reads the plate on every call, so a plate changed elsewhere in preferences is used
        // here.
        NrPlate = preferences.getString("NrPlate", "");
        Stelnummer = preferences.getString(NrPlate + "BilInfo2", "IngenInfo");						// Stelnummer
        String NrOrStellNr = NrPlate;

        // The fetch is started with the stored BilInfo2 value when it exists, otherwise with the
        // plate. Example: with BilInfo2 absent, the default "IngenInfo" matches and the plate is
        // passed.
        if (preferences.getString(NrPlate + "BilInfo2", "IngenInfo").contains("IngenInfo"))
            NrOrStellNr = NrPlate;
        else
            NrOrStellNr = preferences.getString(NrPlate + "BilInfo2", "IngenInfo");

        if (!SkatAsyncTask_1.SkatAsyncTask_1_Running) {
            mSkatAsyncTask_1 = new SkatAsyncTask_1(mContext);
            mSkatAsyncTask_1.execute(NrOrStellNr);
        }

        // Starts the page counter at "1/2"; UpdateProgress replaces it as the fetch advances.
        ProgressTextWiewWebNr.setText("1/2");
        SharedPreferences.Editor editor = preferences.edit();
        // Clears any earlier load error so that the next onPageStarted shows the progress layout
        // again.
        editor.putBoolean("ErrorLoad", false);
        editor.apply();
        mLinearLayoutMenu.setVisibility(View.GONE);
    }

    public static void Refresh() {
        SharedPreferences.Editor editor = preferences.edit();
        // Blanks the six stored pages for the current plate before a new fetch; the ErrorLoad
        // reset follows the same rule as in OnStart.
        editor.putString(NrPlate + "Skat_1", "");
        editor.putString(NrPlate + "Skat_2", "");
        editor.putString(NrPlate + "Skat_3", "");
        editor.putString(NrPlate + "Skat_4", "");
        editor.putString(NrPlate + "Skat_5", "");
        editor.putString(NrPlate + "Skat_6", "");
        editor.putBoolean("ErrorLoad", false);
        editor.apply();
        mLinearLayoutMenu.setVisibility(View.GONE);

        // Puts the progress layout in place of the WebView straight away, before the fetch starts.
        ProgressLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
        String NrOrStellNr = NrPlate;

        if (preferences.getString(NrPlate + "BilInfo2", "IngenInfo").contains("IngenInfo"))
            NrOrStellNr = NrPlate;
        else
            NrOrStellNr = preferences.getString(NrPlate + "BilInfo2", "IngenInfo");

        if (!SkatAsyncTask_1.SkatAsyncTask_1_Running) {
            mSkatAsyncTask_1 = new SkatAsyncTask_1(mContext);
            mSkatAsyncTask_1.execute(NrOrStellNr);
        }
    }

    public static void LoadHP(String HP) {
        // The stored Skat_1 string is checked for the register's "no information found" text, and
        // if present that string is shown as is.
        String html = preferences.getString(NrPlate + "Skat_1", "");

        if (!html.contains("Ingen oplysninger fundet på SKAT motorregister")) {
            // Checks run in the order 1, 4, 5, 6 using contains, so "14" selects Skat_1. Any other
            // value, such as "2", leaves html as the stored Skat_1 string.
            if (HP.contains("1"))
                html = Default.ReadDate(mContext, NrPlate + "Skat_1");
            else if (HP.contains("4"))
                html = Default.ReadDate(mContext, NrPlate + "Skat_4");
            else if (HP.contains("5"))
                html = Default.ReadDate(mContext, NrPlate + "Skat_5");
            else if (HP.contains("6"))
                html = Default.ReadDate(mContext, NrPlate + "Skat_6");
        }

        // Loaded with the register's address as base URL, like the floating buttons.
        mWebView.loadDataWithBaseURL("https://motorregister.skat.dk", html, "text/html", "UTF-8", "");
    }

    /**
     * Its methods are called on the WebView's bridge thread, not the UI thread, so all UI work in
     * showHTML goes through runOnUiThread.
     */
    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {

            // Only the register's pages and the cached pages loaded here (no network host) may use
            // the bridge, not a page of another site reached through a link.
            String host = Uri.parse(PageUrl).getHost();
            if (host != null && !host.equals("motorregister.skat.dk")) {
                return;
            }

            // One editor is used for every value written by the scan below.
            SharedPreferences.Editor editor = preferences.edit();

            int i = 0;

            try {
                // The police-car check reacts only on the insurance tab, detected from the URL
                // parameter tab=3 or from the marker that OffentligBilCheck sets.
                if (ActivUrl.contains("koeretoejdmr_tabset_tab=3")) { // Forsikringer
                    if (html.contains("SELVFORSIKRING")) {
                        // A page with SELVFORSIKRING shows the public-vehicle dialog whether or
                        // not a check was requested; CheckOffentligt is cleared so that a later
                        // page does not answer again.
                        CheckOffentligt = false;
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                OffentligBilFundet();
                            }
                        });
                    } else if (CheckOffentligt) {
                        CheckOffentligt = false;
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                PrivatBil();
                            }
                        });
                    }
                }
            } catch (Exception ex) {
            }

            if (Stelnummer.equals("IngenInfo")) {
                if (html.contains("<span class=\"value\">")) {
                    // Store the value spans as BilInfo2, BilInfo1, ... in page order
                    int y = 2;
                    try {
                        while (true) {
                            int Start = html.indexOf("<span class=\"value\">", i);
                            if (Start == -1) {
                                break;
                            }
                            // 20 is the length of the opening span tag, so Start points at the
                            // first character of the value.
                            Start = Start + 20;
                            int Stop = html.indexOf("</span>", Start);

                            // Writes happen only while BilInfo0 is still unset, and apply updates
                            // the in-memory preferences at once. Example: values A, B, C, D are
                            // stored as BilInfo2=A, BilInfo1=B and BilInfo0=C, and D is skipped.
                            if (preferences.getString(NrPlate + "BilInfo0", "IngenInfo").equals("IngenInfo"))
                            {
                                editor.putString(NrPlate + "BilInfo" + y, html.substring(Start, Stop));
                                editor.apply();
                            }

                            // The next search starts just past this value's closing tag. A missing
                            // closing tag makes substring throw, which ends the scan through the
                            // catch below.
                            i = Stop + 1;
                            y--;
                        }
                    } catch (IndexOutOfBoundsException ex) {
                    }
                }

                // The floating buttons are toggled only inside this branch, on the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The button row slides in when the page contains the text "Vis køretøj"
                        // and slides out when it does not.
                        if (html.contains("Vis køretøj")) {
                            showActionBar();
                        } else {
                            hideActionBar();
                        }
                    }
                });
            }
        }
    }

    private void PrivatBil() {
        try {
            // Runs on the UI thread through runOnUiThread in showHTML; any exception while
            // building or showing the dialog is swallowed.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(R.drawable.ic_action_police_dark);
            builder.setTitle("Ikke en politibil");
            builder.setMessage("Køretøjet tilhører højest sandsynligt en privat person.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    private void OffentligBilFundet() {
        try {
            // Built the same way as PrivatBil, with a message that names the public vehicle types.
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(R.drawable.ic_action_police_dark);
            builder.setTitle("Offentligt køretøj");
            builder.setMessage("Køretøjet er indregistreret hos det offentlige.\n\nDet kan være en;\n- Civil politibil\n- Politibil.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    /**
     * Asks whether to run the check. Ja arms CheckOffentligt and loads the stored insurance page,
     * so that the bridge call after that page loads decides which dialog appears.
     */
    public static void OffentligBilCheck() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(R.drawable.ic_action_police_dark);
            builder.setTitle("Politibil");
            builder.setMessage("Vil du tjekke om køretøjet er en politibil?")
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CheckOffentligt = true;
                            mWebView.loadDataWithBaseURL("https://motorregister.skat.dk", Default.ReadDate(mContext, NrPlate + "Skat_4"), "text/html", "UTF-8", "");
                            // Sets the marker that the tab check in showHTML looks for, since a
                            // page loaded from stored data carries no tab parameter of its own.
                            ActivUrl = "koeretoejdmr_tabset_tab=3";
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            CheckOffentligt = false;
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception ex) {
        }
    }

    public static void hideActionBar() {
        // The row is animated out only while it is on screen; the slide-up listener then makes it
        // INVISIBLE.
        if (LinearLayoutFloatingActionButton.isShown()) {
            LinearLayoutFloatingActionButton.bringToFront();
            LinearLayoutFloatingActionButton.startAnimation(mSlideUpAnimation);
        }
    }

    public static void showActionBar() {
        // The row is animated in only while it is not on screen; bringToFront keeps it above the
        // WebView during the slide.
        if (!LinearLayoutFloatingActionButton.isShown()) {
            LinearLayoutFloatingActionButton.bringToFront();
            LinearLayoutFloatingActionButton.startAnimation(mSlideDownAnimation);
        }
    }

    /**
     * Sets the page counter text exactly as given, e.g. "2/2", along with the bar and the percent
     * label, which shows 40 as "40%".
     */
    public static void UpdateProgress(String Nr, int Progress) {
        if (ProgressTextWiewWebNr != null || progressBar != null || ProgressTextWiew != null) {
            ProgressTextWiewWebNr.setText(Nr);
            progressBar.setProgress(Progress);
            ProgressTextWiew.setText(Progress + "%");
        }
    }

}
