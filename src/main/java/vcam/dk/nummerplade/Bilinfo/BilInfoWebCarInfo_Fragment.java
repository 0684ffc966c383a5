/*
 * Shows car lookup and parts pages for the currently selected plate in an embedded WebView, next
 * to a scrollable info layout that it swaps with a progress overlay. The plate and vehicle data
 * come from default SharedPreferences, under keys built from the stored "NrPlate" value. Button
 * handlers either load a page in the WebView or open a link outside the app, and set flags that
 * HelloWebViewClient reads when a page finishes so it can scroll, inject a script or chain a
 * second request. Page scripts can pass HTML to MyJavaScriptInterface, which trims it and reloads
 * it through Refresh on the UI thread. The "ErrorLoad" preference is set on a load error and
 * cleared on create or refresh, and it keeps the progress overlay hidden while it is set.
 */
package vcam.dk.nummerplade.Bilinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import vcam.dk.nummerplade.AdsHelper;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.MainActivity;
import vcam.dk.nummerplade.R;
import vcam.dk.nummerplade.carfolio.CarFolioMainActivity;

public class BilInfoWebCarInfo_Fragment extends Fragment{

    View view;
    /**
     * Make and model joined by "%20", written just before CarFolioMainActivity is started so that
     * activity can read it statically.
     */
    public static String CarfolioCarmodel="";

    /* Contex of activitiy */
    private static Context mContext;
    /**
     * Taken from MainActivity's static fields rather than from this fragment's own attach, so they
     * are valid only once MainActivity has set them.
     */
    private static Activity mActivity;

    /**
     * Static, so the last created fragment's WebView is the one every handler, Refresh and
     * onDestroy act on.
     */
    static WebView mWebView;
    ProgressBar progressBar=null;
    /* View */
    TextView ProgressTextWiew,ProgressTextWiewWebNr;
    ScrollView PrisInfoLayout;
    RelativeLayout ProgressLayout;

    AlertDialog alert1;

    SharedPreferences preferences;
    String NrPlate;
    String RegNumber,Stelnummer,width;
    int widthInt;

    private ImageButton RefreshImageButton;
    private LinearLayout mLinearLayoutMenu;

    private Button
            BiltorvetButton,
            BilbasenButton,
            ThansenButton,
            ThansenButtonReservedele,
            AutodeleButton,
            CarfolioButton;

    /**
     * Flags set by the buttons and consumed in HelloWebViewClient; openUrlex marks the next page
     * start to be opened externally, and UrlOpen tells onPageFinished to fall back to the info
     * layout afterwards.
     */
    Boolean
            Biltorvet=false,
            Thansen=false,
            autoparts24=false,
            openUrlex=false,
            UrlOpen=false
            ;

    /**
     * X position of the last touch-down, reused by the touch listener to pin later events to the
     * same column.
     */
    float m_downX;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        View view;
        view = inflater.inflate(R.layout.mainweb_carinfo, container, false);

        mContext = MainActivity.mainContext;
        mActivity = MainActivity.mainActivity;

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        NrPlate = preferences.getString("NrPlate", "");
        // Uses the BilInfo3 entry when it holds a real value; an empty or absent entry (default
        // "IngenInfo") falls back to the bare plate, so RegNumber is never the placeholder.
        if(preferences.getString(NrPlate + "BilInfo3","IngenInfo").equals("") || preferences.getString(NrPlate + "BilInfo3","IngenInfo").equals("IngenInfo")) {
            RegNumber = preferences.getString("NrPlate", "");
        } else {
            RegNumber = preferences.getString(NrPlate + "BilInfo3","IngenInfo");
        }
        Stelnummer = preferences.getString(NrPlate + "BilInfo2","IngenInfo");

        // Clears the error flag so that the first page load shows the progress overlay again.
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FirstSiteLoaded", false);
        editor.putBoolean("ErrorLoad", false);
        editor.apply();

        ProgressLayout = view.findViewById(R.id.ProgressLayout);

        progressBar = view.findViewById(R.id.WebprogressBar);
        ProgressTextWiew = view.findViewById(R.id.WebProgess);
        ProgressTextWiewWebNr = view.findViewById(R.id.WebPageNr);
        // Fixed label; nothing in this class changes it after this.
        ProgressTextWiewWebNr.setText("1/2");

        PrisInfoLayout = view.findViewById(R.id.scrollViewPrisInfo);

        BiltorvetButton = view.findViewById(R.id.ButtonBiltorvet);
        BiltorvetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoparts24 = false;
                Biltorvet = true;
                Thansen = false;
                // The flag makes onPageFinished scroll this page to the top; it stays set until
                // another button clears it, so later pages also jump to the top.
                mWebView.loadUrl("https://www.biltorvet.dk/nummerpladeopslag/" + RegNumber);
                ProgressLayout.setVisibility(View.VISIBLE);
                PrisInfoLayout.setVisibility(View.GONE);
            }
        });

        BilbasenButton = view.findViewById(R.id.ButtonBilbasen);
        BilbasenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String FinalUrl;
                int TrimEnd;
                // Keeps only the first word of make and model, e.g. "Toyota Corolla 1.6" with
                // model "Corolla Verso" gives "Toyota" and "Corolla", so the query is
                // free=Toyota%20Corolla.
                String Makedata = preferences.getString(NrPlate + "BilInfo0", "IngenInfo");
                if (Makedata.contains(" ")) {
                    TrimEnd = Makedata.indexOf(" ");
                    Makedata = Makedata.substring(0, TrimEnd).trim();
                }

                String Modeldata = preferences.getString(NrPlate + "BilInfo1", "IngenInfo");
                if (Modeldata.contains(" ")) {
                    TrimEnd = Modeldata.indexOf(" ");
                    Modeldata = Modeldata.substring(0, TrimEnd).trim();
                }

                // When the make slot holds a body type or the missing-data default instead of a
                // brand, only the model is searched.
                if (Makedata.equals("IngenInfo") || Makedata.equals("Personbil") || Makedata.equals("Varebil")) {
                    FinalUrl = "https://bilbasen.dk/brugt/bil/?free=" + Modeldata;
                } else {
                    FinalUrl = "https://bilbasen.dk/brugt/bil/?free=" + Makedata + "%20" + Modeldata;
                }

                // Opened through the system's ACTION_VIEW handler, not the WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(FinalUrl));
                mContext.startActivity(intent);
            }
        });

        ThansenButton = view.findViewById(R.id.ButtonThansen);
        ThansenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoparts24 = false;
                Biltorvet = false;
                // After this page finishes, onPageFinished injects a script once to fill the plate
                // field, then clears the flag.
                Thansen = true;
                mWebView.loadUrl("https://www.thansen.dk/bil/autoreservedele/n360195032/?regnr=" + RegNumber);
                ProgressLayout.setVisibility(View.VISIBLE);
                PrisInfoLayout.setVisibility(View.GONE);
            }
        });

        ThansenButtonReservedele = view.findViewById(R.id.ButtonThansenReservedele);
        ThansenButtonReservedele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoparts24 = false;
                Biltorvet = false;
                // All flags are cleared so a page already loading in the WebView gets no extra
                // handling.
                Thansen = false;
                Default.openUrlExternal(mContext, "https://www.thansen.dk/bil/autoreservedele/n360195032/?regnr=" + RegNumber);
            }
        });

        CarfolioButton = view.findViewById(R.id.ButtonCarfolio);
        CarfolioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same first-word trimming as the Bilbasen button; the result is both saved under
                // "CarModel" and kept in the static field.
                String Makedata = preferences.getString(NrPlate + "BilInfo0", "IngenInfo");
                if (Makedata.contains(" ")) {
                    int TrimEnd = Makedata.indexOf(" ");
                    Makedata = Makedata.substring(0, TrimEnd).trim();
                }
                String Modeldata = preferences.getString(NrPlate + "BilInfo1", "IngenInfo");
                if (Modeldata.contains(" ")) {
                    int TrimEnd = Modeldata.indexOf(" ");
                    Modeldata = Modeldata.substring(0, TrimEnd).trim();
                }

                final SharedPreferences.Editor editor = preferences.edit();
                editor.putString("CarModel", Makedata + "%20" + Modeldata);
                editor.apply();

                CarfolioCarmodel=Makedata + "%20" + Modeldata;
                Intent intent =new Intent(mContext, CarFolioMainActivity.class);
                startActivity(intent);
            }
        });

        AutodeleButton = view.findViewById(R.id.buttonAutodele);
        AutodeleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Biltorvet = false;
                Thansen = false;
                // Loads the homepage first; onPageFinished then requests the plate search and
                // marks that request to be opened externally.
                autoparts24 = true;
                mWebView.loadUrl("https://www.autoparts24.dk/");
                ProgressLayout.setVisibility(View.VISIBLE);
                PrisInfoLayout.setVisibility(View.GONE);
            }
        });

        /* Google Add */
        if (preferences.getString("LinkInfoReklameLoadOnPageShift", "false").equals("true")) {
            // Real ads are requested only when the stored switch is on and the last-click time
            // lies in the past; otherwise InitAds still runs, with false.
            if ((preferences.getString("LinkInfoReklame", "true").equals("true") || preferences.getString("LinkInfoReklame", "").equals("Speedingtrue")) && preferences.getLong("TimeLastClick", 0) < System.currentTimeMillis()) {
                AdsHelper.InitAds(true, view.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "SMART_BANNER", preferences, mContext);
            } else {
                AdsHelper.InitAds(false, view.findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "SMART_BANNER", preferences, mContext);
            }
        }

        // The refresh bar stays hidden until a page finishes or fails.
        mLinearLayoutMenu=view.findViewById(R.id.LinearLayoutRefresh);
        mLinearLayoutMenu.setVisibility(View.GONE);

        RefreshImageButton =view.findViewById(R.id.imageButtonRefresh);
        RefreshImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the plate and frame number but not RegNumber, so the buttons keep using
                // the number read in onCreateView.
                NrPlate = preferences.getString("NrPlate", "");
                Stelnummer = preferences.getString(NrPlate + "BilInfo2","IngenInfo");

                final SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("FirstSiteLoaded", false);
                editor.putBoolean("ErrorLoad", false);
                editor.apply();

                // Returns the screen to the info layout without reloading anything.
                mLinearLayoutMenu.setVisibility(View.GONE);
                ProgressLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                PrisInfoLayout.setVisibility(View.VISIBLE);
            }
        });

        mWebView = view.findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Exposes MyJavaScriptInterface to page scripts under the name "HtmlViewer"; it needs
        // JavaScript enabled on the previous line.
        mWebView.addJavascriptInterface(new MyJavaScriptInterface(mContext), "HtmlViewer");
        mWebView.getSettings().setDomStorageEnabled(true);

        mWebView.getSettings().setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            mWebView.getSettings().setDisplayZoomControls(false);
        }

        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // A desktop user agent string, so sites tend to serve their desktop layout.
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/20 Safari/537.17");
        mWebView.getSettings().setBlockNetworkImage(false);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        String appcachePath = mActivity.getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appcachePath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebView.setHorizontalScrollBarEnabled(false);

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Move, up and cancel events get the X of the touch-down, so drags scroll only
                // vertically; returning false lets the WebView still handle every event.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        m_downX = event.getX();
                        break;
                    }
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_MOVE:
                    {
                        event.setLocation(m_downX, event.getY());
                        break;
                    }
                }

                return false;
            }
        });

        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                // newProgress runs from 0 to 100, and 45 is shown as "45%".
                progressBar.setProgress(newProgress);
                ProgressTextWiew.setText(newProgress + "%");
            }
        });
        return view;


    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and frees the shared static WebView; a later fragment builds a new one in
        // onCreateView.
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Called on every resume so MainActivity can adjust its menu for this screen.
        MainActivity.SetMenu();
    }

    /**
     * Its methods are called from page JavaScript on a WebView thread, not the UI thread, which is
     * why results go through Refresh.
     */
    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void Thansen(String html)
        {

            String StartText = "";

            // Any index failure in this slicing, including a missing "<script" after the marker,
            // leaves StartText empty instead of throwing.
            if (html.contains("<div class=\"selected-carinfo\">")) {
                try {
                    StartText = html.substring(html.indexOf("<div class=\"selected-carinfo\">"));
                    StartText = StartText.substring(-7, StartText.indexOf("<script"));
                    StartText = StartText.trim();
                } catch (IndexOutOfBoundsException AIOBE) {
                    StartText = "";
                }
            }

            String SpecText ="";
            if (html.contains("<div class=\"car-info col-md-12\">")) {
                try {
                    SpecText = html.substring(html.indexOf("<div class=\"car-info col-md-12\">"));
                    // Keeps the text from the car-info div up to, but not including, the first
                    // "</table>" after it; if that tag is missing, indexOf returns -1 and the
                    // catch leaves SpecText empty.
                    SpecText = SpecText.substring(0, SpecText.indexOf("</table>"));
                    SpecText = SpecText.trim();
                } catch (IndexOutOfBoundsException AIOBE) {
                    SpecText = "";
                }
            }

            html = html.replace("<table class=\"carspecs table table-bordered table-striped table-condensed table-responsive\">", "<table id=\"t01\" class=\"carspecs table table-bordered table-striped table-condensed table-responsive\">");

            final String URLClean;
            // With no spec block found, the sentinel string tells Refresh to reload the search
            // page instead of showing HTML.
            if (SpecText.equals("")) {
                URLClean = "Load Thansen HP";
            }else {
                // Wraps the extracted fragments in a minimal page with full-width bordered tables
                // and striped rows for id t01.
                URLClean = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                        "<html><head><meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" /><style>" +
                        "table {width:100%;}" +
                        "table, th, td {border: 1px solid black;border-collapse: collapse;}" +
                        "th, td {padding: 5px;text-align: left;}" +
                        "table#t01 tr:nth-child(even) {background-color: #eee;}table#t01 tr:nth-child(odd) {background-color:#fff;}" +
                        "</style><head><body>" +
                        StartText +
                        SpecText +
                        "</body></html>";
            }

            Refresh(URLClean);
        }
    }

    private void Refresh(final String content)
    {
        // Posted to the WebView's thread because WebView methods must run on the UI thread, while
        // this is called from the JavaScript bridge.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                if(content.equals("Load Thansen HP")) {
                    mWebView.loadUrl("https://www.thansen.dk/bil/autoreservedele/n360195032/?regnr=" + RegNumber);
                }else if (isThansenPage(mWebView.getUrl())) {
                    mWebView.loadData(content, "text/html; charset=utf-8", "UTF-8");
                }
            }
        });
    }

    private static boolean isThansenPage(String url)
    {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null
                && (host.equalsIgnoreCase("thansen.dk") || host.toLowerCase().endsWith(".thansen.dk"));
    }

    private class HelloWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {

            // After a load error the overlay stays hidden, including for the error page itself,
            // until ErrorLoad is cleared.
            if(!preferences.getBoolean("ErrorLoad", false)){
                ProgressLayout.setVisibility(View.VISIBLE);
                PrisInfoLayout.setVisibility(View.GONE);
            }

            // Hands the URL to the external opener the first time a page starts after openUrlex is
            // set; the WebView still goes on loading it.
            if(openUrlex) {
                openUrlex = false;
                UrlOpen =true;
                Default.openUrlExternal(mContext,url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url){

            // After an external hand-off the WebView is hidden and the info layout returns;
            // otherwise the loaded page and refresh bar are shown.
            if(UrlOpen) {
                UrlOpen = false;
                mLinearLayoutMenu.setVisibility(View.GONE);
                ProgressLayout.setVisibility(View.GONE);
                mWebView.setVisibility(View.GONE);
                PrisInfoLayout.setVisibility(View.VISIBLE);
            }else {
                ProgressLayout.setVisibility(View.GONE);
                mLinearLayoutMenu.setVisibility(View.VISIBLE);
                mWebView.setVisibility(View.VISIBLE);
            }

            // The flag is cleared before the second load, so the homepage-then-search chain runs
            // only once per button press.
            if(autoparts24 ) {
                autoparts24 = false;
                mWebView.loadUrl("https://www.autoparts24.dk/ajax/searchLicensePlate.php?license-plate=" + RegNumber);
                openUrlex =true;
            }
            if(Biltorvet) {
                view.scrollTo(0, 0);
            }
            if(Thansen) {
                Thansen = false;
                // Fills the first element named "licenseplate" with RegNumber; it runs only once
                // because the flag is cleared above.
                final String ThansenJS= "javascript: {"
                                        + "document.getElementsByName('licenseplate')"
                                        + "[0]."
                                        + "value = '"+RegNumber+"';"
                                        + "document.getElementsByClassName('Button Button--search').submit();"
                                        + "};";
                // evaluateJavascript exists from KitKat on; older versions run the script as a
                // javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    mWebView.evaluateJavascript(ThansenJS,null);
                } else {
                    mWebView.loadUrl(ThansenJS);
                }
            }
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Every link is loaded inside this WebView instead of an outside browser, so
            // onPageStarted and onPageFinished see each navigation.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Setting ErrorLoad keeps onPageStarted from covering the error page with the progress
            // overlay.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ErrorLoad",true);
            editor.apply();
            String html = "<html><head></head><body><center><H2>Fejl i hentningen!</H2></center><br><br> - Kontroller, at dit udstyr har signal- og dataforbindelse<br><br> - Genindlæs herefter websiden</body></html>";
            // Loads a local message page; the refresh bar is shown so the user can go back to the
            // info layout.
            mWebView.loadDataWithBaseURL("http://nada", html, "text/html", "utf8", "");
            mWebView.setVisibility(View.VISIBLE);
            ProgressLayout.setVisibility(View.GONE);
            mLinearLayoutMenu.setVisibility(View.VISIBLE);
        }
    }

}
