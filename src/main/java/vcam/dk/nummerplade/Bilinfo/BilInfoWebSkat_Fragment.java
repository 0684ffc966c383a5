/*
 * Shows a vehicle's record from the motor register site in a WebView, filling and submitting the
 * site's search form with injected JavaScript and reading the result page back through a
 * JavaScript bridge. OnStart or Refresh resets three flags kept in shared preferences, and
 * onPageFinished moves forward on them: the first two finished pages get the form filled and
 * submitted, by chassis number when one is stored and otherwise by plate, and later pages are
 * restyled to fit the screen and their HTML is sent to showHTML. showHTML stores values under
 * plate-prefixed keys, which the next OnStart or Refresh reads back as Stelnummer and
 * TypeAnmeldelses. On the register's third tab it also picks the public or private dialog. Most
 * state is static so the static OnStart, Refresh and OffentligBilCheck can reach the views, which
 * means onCreateView must run before any of them.
 */
package vcam.dk.nummerplade.Bilinfo;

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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import vcam.dk.nummerplade.AdsHelper;
import vcam.dk.nummerplade.MainActivity;
import vcam.dk.nummerplade.R;
import vcam.dk.nummerplade.Skat.SkatAsyncTask;

/**
 * Receives the swipe gesture through onRefresh; each onCreateView overwrites the static views,
 * context and preferences that the static methods below use.
 */
public class BilInfoWebSkat_Fragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener{

    // Diverse del
    static String ActivUrl = "";
    // The page the WebView is loading (or a link to another site it follows), read by showHTML on
    // the bridge thread.
    static volatile String PageUrl = "";
    AlertDialog alert1;
    /**
     * Holds the plate read from the "NrPlate" preference by OnStart and Refresh; it prefixes every
     * per-vehicle preference key, such as plate+"BilInfo2".
     */
    static String      NrPlate;
    ProgressBar         progressBar = null;

    /**
     * Holds the CSS width string for the injected style: the screen width in density-independent
     * pixels minus 23, with a "px" suffix.
     */
    String width;
    int widthInt;
    float density;
    TextView ProgressTextWiew;
    /**
     * Shows the step counter: "1/2" while the search form loads, "2/2" once the form has been
     * submitted, and "1/1" on the result page.
     */
    static TextView ProgressTextWiewWebNr;

    private static Context mContext;

    private SwipeRefreshLayout mSwipeLayout;

    private ImageButton RefreshImageButton;
    private static LinearLayout mLinearLayoutMenu;

    static SharedPreferences    preferences;            //Init de preferences, som vi gemmer vores data i
    private static SkatAsyncTask       mSkatAsyncTask;      //Henter info fra DMR motor register

    private static WebView mWebView;
    static RelativeLayout ProgressLayout;
    /**
     * Set only by the answer in OffentligBilCheck, and null until that dialog is answered; true
     * makes showHTML report a private vehicle when the tab page lacks the public marker.
     */
    static Boolean CheckOffentligt;
    /**
     * Read from plate+"BilInfo2", the first value span that showHTML stores; "IngenInfo" means no
     * chassis number is known, so the search uses the plate instead.
     */
    static String Stelnummer;
    /**
     * Read from plate+"TypeAnmeldelses1"; while this or Stelnummer is "IngenInfo", showHTML parses
     * every dumped page.
     */
    static String TypeAnmeldelses;

    private static Activity mActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.mainweb_skat, container, false);

        // Context and activity come from statics on MainActivity, not from this fragment, so the
        // dialogs and the runOnUiThread calls use MainActivity's.
        mContext = MainActivity.mainContext;
        mActivity = MainActivity.mainActivity;

        mSwipeLayout = view.findViewById(R.id.swipelayout);
        mSwipeLayout.setOnRefreshListener(this);

        // Converts pixels to dp by dividing by density, then subtracts 23. For example, a screen
        // 1080 pixels wide at density 3.0 gives 360, then 337, so width becomes "337px".
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        density = getResources().getDisplayMetrics().density;
        widthInt = (int) (display.getWidth() / density);
        widthInt = widthInt - 23;
        width = widthInt + "px";

        ProgressLayout = view.findViewById(R.id.ProgressLayout);
        progressBar = view.findViewById(R.id.WebprogressBar);
        ProgressTextWiew = view.findViewById(R.id.WebProgess);
        ProgressTextWiewWebNr = view.findViewById(R.id.WebPageNr);

        //Init preferences til brugerens tilpasning af appen...
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);    //Init af indstillinger
        
        //Hvis brugeren har valgt...
        if (preferences.getString("LinkInfoReklameLoadOnPageShift","false").equals("true")) {
            //Reklamer vises fra web installeret nedenfor
            AdsHelper.InitAds(
                    true,
                    view.findViewById(R.id.adViewWeb),
                    preferences.getString("LinkInfoadUnitId", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"),
                    "SMART_BANNER",
                    preferences,
                    mContext
            );
        }else{
            //Reklamer vises fra web installeret nedenfor
            AdsHelper.InitAds(
                    false,
                    view.findViewById(R.id.adViewWeb),
                    preferences.getString("LinkInfoadUnitId", "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"),
                    "SMART_BANNER",
                    preferences,
                    mContext
            );
        }
        
        mLinearLayoutMenu = view.findViewById(R.id.LinearLayoutRefresh);
        RefreshImageButton = view.findViewById(R.id.imageButtonRefresh);
        // The button and the swipe gesture both run the same Refresh.
        RefreshImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Refresh();
            }
        });

        // Her laves selve web-field klar til brug
        mWebView = view.findViewById(R.id.webview);
        // JavaScript is required both for the injected form and style scripts and for the page to
        // call showHTML on the bridge registered as "HtmlViewer".
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(mContext), "HtmlViewer");

        //Hvordan skal webbrowseren opføre sig
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);           //Evne til at zoome aktiveres

        // setDisplayZoomControls exists only from API 11, so devices older than that keep the
        // on-screen zoom buttons.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            //Zoom-knapperne skjules
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);           //Sidder billedet hele skærmen
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);   //Scrollbaren lægges uden for indholdet
        // Every request sends this fixed mobile user agent instead of the device's own.
        mWebView.getSettings().setUserAgentString( "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30");   //Hvilken Android version skal loades ?
        // Images are neither fetched from the network nor loaded, so pages arrive without
        // pictures.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setLoadsImagesAutomatically(false);

        String cacheDirPath = mContext.getApplicationContext().getCacheDir().getAbsolutePath();

        //Webbrowseren får besked på at læse den lokale cache
        mWebView.getSettings().setAppCachePath( cacheDirPath );         //Sæt appens cache
        mWebView.getSettings().setAllowFileAccess(true);                //Tilladelse til at læse cache
        mWebView.getSettings().setAppCacheEnabled(true);                //Tilladelse til at læse cache
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);  //Cache anvendes efter standardreglerne

        //Hvilken klient skal siden vises i, og send den hen til trin finish URL
        mWebView.setWebViewClient(new HelloWebSkatViewClient());
        // Drives the bar and the percent text from 0 to 100 while a page loads; both sit in
        // ProgressLayout, which is visible from onPageStarted until onPageFinished.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                ProgressTextWiew.setText(progress+"%");
            }
        });

        // Runs only after every view and both WebView clients are set, because OnStart reaches
        // them through the static fields.
        OnStart();

        return view;
    }

    @Override
    public void onRefresh() {
        // Stops the swipe indicator at once; progress is shown instead by ProgressLayout, which
        // Refresh makes visible.
        Refresh();
        
        // Stop the refreshing indicator
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Recomputes width for the new screen size and reapplies the result-page style to the page in
     * place, without reloading it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //account for changes to screen resolution and create a new string to inject into the HTML script
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        widthInt = (int) (display.getWidth() / density);
        widthInt = widthInt - 23;
        width = widthInt + "px";

        // Use the tab-content style to account for changes to the screen resolution
        String style = "javascript: {" +
                "document.body.innerHTML = '<div class=\"tabNav\">'+ document.getElementsByClassName('tabNav')[0].innerHTML+'</div>';" +
                "document.body.style.minWidth ='300px';" +
                "document.getElementsByClassName('h-tab-content')[0].style.width='" +width+ "';" +
                "document.getElementsByClassName('h-tab-btns')[0].style.width='" +width+ "';" +
                "document.getElementsByClassName('h-tab-btns')[0].style.height='45px';" +
                "document.getElementsByTagName('ul')[0].style.display='inline';" +
                "};";

        // evaluateJavascript exists from API 19 (KitKat); earlier versions run the same script as
        // a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWebView.evaluateJavascript(style, null); // injects script into the DOM
        }
        else {
            mWebView.loadUrl(style);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //    NUMMERPLADEN TIL MENUEN
        MainActivity.SetMenu();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops any load before the WebView is destroyed along with the fragment.
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * Starts a new lookup. It starts SkatAsyncTask for the stored plate, then resets the three
     * flags so onPageFinished begins at the search form. When HTML for the plate is already stored
     * under plate+"BilInfoHPSKAT", both flags are set instead, so loading that HTML goes straight
     * to the result branch, where it is restyled and parsed without a new search.
     */
    public static void OnStart(){
        //Søg efter info om skatinfo
        mSkatAsyncTask = new SkatAsyncTask(mContext);
        mSkatAsyncTask.execute(preferences.getString("NrPlate",""));

        ProgressTextWiewWebNr.setText("1/2");

        NrPlate = preferences.getString("NrPlate","");
        Stelnummer = preferences.getString(NrPlate+"BilInfo2","IngenInfo");
        TypeAnmeldelses = preferences.getString(NrPlate+"TypeAnmeldelses1","IngenInfo");

        SharedPreferences.Editor editor = preferences.edit();       //Åbner op for at ændre i de sharedpreferences
        editor.putBoolean("FirstSiteLoaded", false);    //Denne bliver true efter vi har landet på DMR motor register sitet
        editor.putBoolean("SeconSiteLoaded", false);    //Denne bliver true efter vi har indtastet dataen på websitet
        editor.putBoolean("ErrorLoad",false);
        editor.apply();

        // The refresh menu is hidden here and becomes visible again only in onReceivedError.
        mLinearLayoutMenu.setVisibility(View.GONE);

        if (!preferences.getString(NrPlate+"BilInfoHPSKAT","").equals("")){
            editor.putBoolean("FirstSiteLoaded", true);
            editor.putBoolean("SeconSiteLoaded", true);
            editor.apply();

            // The base URL gives the stored page the register's host, so relative links in it
            // resolve against that site.
            mWebView.loadDataWithBaseURL("https://motorregister.skat.dk",preferences.getString(NrPlate+"BilInfoHPSKAT",""),"text/html","UTF-8","");
        }else{
            mWebView.loadUrl("https://motorregister.skat.dk/dmr-front/appmanager/skat/dmr?_nfpb=true&_nfpb=true&_pageLabel=vis_koeretoej_side&_nfls=false");
        }
    }

    /**
     * Forces a fresh search. It clears the stored page for the plate, so OnStart's cached branch
     * is skipped until the page is stored again, then resets the flags and reloads the search
     * form. Unlike OnStart, it does not start SkatAsyncTask and always goes to the network.
     */
    public static void Refresh(){
        NrPlate = preferences.getString("NrPlate","");
        Stelnummer = preferences.getString(NrPlate+"BilInfo2","IngenInfo");
        TypeAnmeldelses = preferences.getString(NrPlate+"TypeAnmeldelses1","IngenInfo");

        SharedPreferences.Editor editor = preferences.edit();       //Åbner op for at ændre i de sharedpreferences
        editor.putString(NrPlate+"BilInfoHPSKAT","");    //Allerede indlæst
        editor.putBoolean("FirstSiteLoaded",false);     //Indlæs igen
        editor.putBoolean("SeconSiteLoaded", false);
        editor.putBoolean("ErrorLoad",false);
        editor.apply();

        mWebView.loadUrl("https://motorregister.skat.dk/dmr-front/appmanager/skat/dmr?_nfpb=true&_nfpb=true&_pageLabel=vis_koeretoej_side&_nfls=false");

        ProgressTextWiewWebNr.setText("1/2");
        mLinearLayoutMenu.setVisibility(View.GONE);
        // Hides the WebView right away; onPageStarted and onPageFinished handle visibility from
        // here on.
        ProgressLayout.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    //Gør en værdi sikker at sætte ind i en JavaScript-streng med enkelte anførselstegn
    private static String escapeJs(String value) {
        // Backslashes must be doubled first. Replacing them after the quote would turn a'b into
        // a\'b and then a\\'b, which ends the string early. In this order, O'Neil\x becomes
        // O\'Neil\\x.
        return value.replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    /**
     * Shown on the UI thread from showHTML when the user asked for the check but the tab page
     * lacks the marker; any exception while building or showing the dialog is ignored, so nothing
     * appears.
     */
    private void PrivatBil()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
            builder.setIcon(R.drawable.ic_action_police_dark );
            builder.setTitle( "Ikke en politibil" );
            builder.setMessage( "Køretøjet tilhører højest sandsynligt en privat person." );
            builder.setPositiveButton( "OK",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick( DialogInterface dialog, int which )
                        {
                            dialog.cancel();
                        }
                    } );
            builder.create().show();
        }
        catch ( Exception e ){}
    }

    /**
     * Shown from showHTML whenever the tab page contains "SELVFORSIKRING", whether or not the user
     * asked for the check; exceptions are ignored as in PrivatBil.
     */
    private void OffentligBilFundet()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
            builder.setIcon(R.drawable.ic_action_police_dark );
            builder.setTitle( "Offentligt køretøj" );
            builder.setMessage( "Køretøjet er indregistreret hos det offentlige.\n\nDet kan være en;\n- Civil politibil\n- Politibil." );
            builder.setPositiveButton( "OK",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick( DialogInterface dialog, int which )
                        {
                            dialog.cancel();
                        }
                    } );
            builder.create().show();
        }
        catch ( Exception e ){}
    }

    /**
     * Asks the user whether to run the check. "Ja" loads the register's tab 3 page directly and
     * sets ActivUrl to the marker by hand, because loadUrl does not pass through
     * shouldOverrideUrlLoading. When that page finishes with SeconSiteLoaded set, its dump reaches
     * showHTML, which tests it. "Nej" only clears CheckOffentligt.
     */
    public static void OffentligBilCheck()
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
            builder.setIcon(R.drawable.ic_action_police_dark );
            builder.setTitle( "Politibil" );
            builder.setMessage( "Vil du tjekke om køretøjet er en politibil?" );
            builder.setPositiveButton( "Ja",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick( DialogInterface dialog, int which )
                        {
                            CheckOffentligt = true;
                            mWebView.loadUrl("https://motorregister.skat.dk/dmr-front/appmanager/skat/dmr?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=3&_pageLabel=vis_koeretoej_side");
                            ActivUrl = "koeretoejdmr_tabset_tab=3";
                            dialog.cancel();
                        }
                    } );
            builder.setNegativeButton( "Nej",
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick( DialogInterface dialog, int which )
                        {
                            CheckOffentligt = false;
                            dialog.cancel();
                        }
                    } );
            builder.create().show();
        }
        catch ( Exception e ){}
    }

    /**
     * Declared as an inner class, so its bridge method can reach the fragment's fields and its
     * dialog methods.
     */
    class MyJavaScriptInterface {
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            // Only the register's pages and the stored page loaded here (no network host) may use
            // the bridge, not a page of another site reached through a link.
            String host = Uri.parse(PageUrl).getHost();
            if (host != null && !host.equals("motorregister.skat.dk")) {
                return;
            }

            SharedPreferences.Editor editor = preferences.edit();
            // Counts down from 2, so the value spans are stored as BilInfo2, BilInfo1 and BilInfo0
            // in that order.
            int i = 2;
            
            try {
                // If CheckOffentligt is still null when it is unboxed below, the throw lands in
                // the empty catch, which ends only this check; the parsing after it still runs.
                if (ActivUrl.contains("koeretoejdmr_tabset_tab=3")) {
                    if (html.contains("SELVFORSIKRING")) {
                        //Det ER et offentligt Bil
                        CheckOffentligt = false;
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                OffentligBilFundet();
                            }
                        });
                    } else {
                        if (CheckOffentligt) {
                            // Cleared so that a later dump of the same page does not show the
                            // private dialog again.
                            CheckOffentligt = false;
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    PrivatBil();
                                }
                            });
                        }
                    }
                }
            }catch (Exception e){}

            
            //For at finde Stelnummer og Anmeldelsestype
            if (Stelnummer.equals("IngenInfo")||(TypeAnmeldelses.equals("IngenInfo"))){
                // Each pass finds the next <span class="value">, skips its 20 characters and takes
                // the text up to the next </span>. Writing stops once BilInfo0 holds a value,
                // because apply updates the in-memory preferences at once. With spans A, B, C, D
                // this gives BilInfo2=A, BilInfo1=B, BilInfo0=C, and D is not stored. If BilInfo0
                // was already set for the plate, nothing is written.
                if (html.contains("<span class=\"value\">")) {
                    int index;
                    int LastIndex = 0;
                    
                    try {
                        while (true)   {
                            LastIndex = html.indexOf("<span class=\"value\">",LastIndex);
                            if (LastIndex==-1){
                                break;
                            }
                            LastIndex += 20;
                            // With no closing tag, indexOf returns -1, substring throws
                            // IndexOutOfBoundsException, and the catch ends the scan.
                            index = html.indexOf("</span>",LastIndex);
                            if (preferences.getString(NrPlate+"BilInfo0","IngenInfo").equals("IngenInfo")){
                                //Vi gemmer den 2. og 1.
                                editor.putString(NrPlate+"BilInfo"+i, html.substring(LastIndex, index));
                                editor.apply();
                            }
                            LastIndex = index + 1;
                            --i;
                        }
                    } catch (IndexOutOfBoundsException ex) {}
                }

                // Stores the texts of the first two <span class=""> tags (15 characters each) as
                // TypeAnmeldelses0 and TypeAnmeldelses1, overwriting earlier values; any later
                // spans are ignored.
                if (html.contains("<span class=\"\">")) {
                    int index;
                    int LastIndex = 0;
                    i=0;
                    
                    try {
                        while (i<=1   ) {
                            LastIndex = html.indexOf("<span class=\"\">", LastIndex);
                            if (LastIndex == -1) {
                                break;
                            }
                            LastIndex += 15;
                            index = html.indexOf("</span>", LastIndex);
                            editor.putString(NrPlate + "TypeAnmeldelses" + i, html.substring(LastIndex, index));
                            editor.apply();
                            LastIndex = index + 1;
                            ++i;
                        }
                    }catch (IndexOutOfBoundsException ex){}
                }
            }
        }
    }

    /**
     * Runs the search as a sequence driven by the FirstSiteLoaded, SeconSiteLoaded and ErrorLoad
     * preferences. Because this state lives in shared preferences rather than in fields, every
     * client instance and every OnStart or Refresh call sees the same values.
     */
    private class HelloWebSkatViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Updated on every page start, so the bridge's host check follows the page that is
            // actually loading.
            PageUrl = url;
            //Hvis der er fejl i hentningen af sitet viser vi ikke Progress Baren
            if (!preferences.getBoolean("ErrorLoad",false)) {
                ProgressLayout.setVisibility(View.VISIBLE); //Vi viser blank hvidt field
                mWebView.setVisibility(View.GONE);
            } else {
                mWebView.setVisibility(View.VISIBLE);
                ProgressLayout.setVisibility(View.GONE);
            }
            return;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mWebView.setVisibility(View.VISIBLE);
            ProgressLayout.setVisibility(View.GONE);

            if (preferences.getBoolean("SeconSiteLoaded", false)) {
                String style = "javascript: {" +
                        "document.body.innerHTML = '<div class=\"tabNav\">'+ document.getElementsByClassName('tabNav')[0].innerHTML+'</div>';" +
                        "document.body.style.minWidth ='300px';" +
                        "document.getElementsByClassName('h-tab-content')[0].style.width='" +width+ "';" +
                        "document.getElementsByClassName('h-tab-btns')[0].style.width='" +width+ "';" +
                        "document.getElementsByClassName('h-tab-btns')[0].style.height='45px';" +
                        "document.getElementsByTagName('ul')[0].style.display='inline';" +
                        "};";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(style, null); // injects script into the DOM
                }
                else {
                    mWebView.loadUrl(style);
                }

                //Vi henter resultatet fra Skat
                mWebView.setVisibility(View.VISIBLE);
                ProgressLayout.setVisibility(View.GONE);

                ProgressTextWiewWebNr.setText("1/1");
                
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                     // Sends the inner HTML of the html element, wrapped in a <head> tag, to
                     // showHTML through the bridge.
                     mWebView.evaluateJavascript("javascript:window.HtmlViewer.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');",null);
                 }
                 else {
                     mWebView.loadUrl("javascript:window.HtmlViewer.showHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                 }


            } else if (preferences.getBoolean("FirstSiteLoaded", false)) {
                // Searches by chassis number (the stelnr radio) when one is stored and otherwise
                // by plate (regnr); escapeJs keeps a quote in either value from ending the
                // script's string.
                if (!Stelnummer.equals("IngenInfo")){
                    String style = "javascript: {" +
                            "document.getElementById('stelnr').checked = 'checked';" +
                            "document.getElementById('soegeord').value = '" + escapeJs(Stelnummer) + "';" +
                            "document.getElementById('searchForm').submit();" +
                            "DMR.WaitForLoad.on();" +
                            "};";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(style, null); // injects script into the DOM
                    }
                    else {
                        mWebView.loadUrl(style);
                    }
                }else{
                    String style = "javascript: {" +
                            "document.getElementById('regnr').checked = 'checked';" +
                            "document.getElementById('soegeord').value = '" + escapeJs(NrPlate) + "';" +
                            "document.getElementById('searchForm').submit();" +
                            "DMR.WaitForLoad.on();" +
                            "};";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(style, null); // injects script into the DOM
                    }
                    else {
                        mWebView.loadUrl(style);
                    }
                }

                // Vi har nu sat vores boolean !!!
                SharedPreferences.Editor editor = preferences.edit();
                // The flag is set only after the script is injected, so the page produced by this
                // submission takes the result branch.
                editor.putBoolean("SeconSiteLoaded", true);
                editor.apply();
                ProgressTextWiewWebNr.setText("2/2");
                return;
            }else{
                //Almindelig indtastning
                if (!Stelnummer.equals("IngenInfo")){
                    String style = "javascript: {" +
                            "document.getElementById('stelnr').checked = 'checked';" +
                            "document.getElementById('soegeord').value = '" + escapeJs(Stelnummer) + "';" +
                            "document.getElementById('searchForm').submit();" +
                            "DMR.WaitForLoad.on();" +
                            "};";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(style, null); // injects script into the DOM
                    }
                    else {
                        mWebView.loadUrl(style);
                    }
                }else{
                    String style = "javascript: {" +
                            "document.getElementById('regnr').checked = 'checked';" +
                            "document.getElementById('soegeord').value = '" + escapeJs(NrPlate) + "';" +
                            "document.getElementById('searchForm').submit();" +
                            "DMR.WaitForLoad.on();" +
                            "};";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript(style, null); // injects script into the DOM
                    }
                    else {
                        mWebView.loadUrl(style);
                    }
                }

                // Vi har nu sat vores boolean !!!
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("FirstSiteLoaded", true);
                editor.apply();
                ProgressTextWiewWebNr.setText("2/2");
                return;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Records every followed link in ActivUrl so showHTML can recognise the tab page;
            // returning true after view.loadUrl keeps the navigation inside this WebView.
            ActivUrl = url;
            // A page of another site is kept from the bridge from the moment its link is followed.
            if (!"motorregister.skat.dk".equals(Uri.parse(url).getHost())) {
                PageUrl = url;
            }
            view.loadUrl(url);

            return true;
        }

        /**
         * Sets ErrorLoad so onPageStarted keeps the WebView visible for the inline error page,
         * then shows the refresh menu; ErrorLoad stays set until OnStart or Refresh clears it.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Handle the error
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ErrorLoad",true);
            editor.apply();

            String ErrorPage="<html><head></head><body><center><H2>Fejl i hentningen!</H2></center><br><br> \ufffd Kontroller, at dit udstyr har signal- og dataforbindelse<br><br> \ufffd Genindlæs herefter websiden</body></html>";
            mWebView.loadDataWithBaseURL("http://nada", ErrorPage, "text/html", "utf8", "");

            mWebView.setVisibility(View.VISIBLE);
            ProgressLayout.setVisibility(View.GONE);
            mLinearLayoutMenu.setVisibility(View.VISIBLE);
        }
    }
}
