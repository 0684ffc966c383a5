/*
 * Shows a vehicle type approval search page in a WebView and drives it by script. onCreate may set
 * up a banner, reads the current plate and its stored values from the preferences, and resets the
 * step flags "1SiteLoaded" to "3SiteLoaded" and "ErrorLoad". It then configures the WebView and
 * loads the search page. HelloWebViewClient clicks the search button when the first page finishes
 * and sets "1SiteLoaded", so later page loads don't submit again. On a load error it shows a local
 * error page and a refresh bar, and the refresh button starts again at step 1/3.
 */
package vcam.dk.nummerplade;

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
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BilInfoWebTrafikType extends Activity
{
    /**
     * Set in onCreate and passed to AdsHelper as the context for the banner.
     */
    private static Context mContext;
    RelativeLayout ProgressLayout;
    TextView ProgressTextWiew;
    TextView ProgressTextWiewWebNr;
    ProgressBar progressBar = null;
    WebView mWebView;
    String NrPlate;
    String Stelnummer;
    String TypeAnmeldelses;
    SharedPreferences preferences;
    private LinearLayout mLinearLayoutMenu;
    private ImageButton RefreshImageButton;
    AlertDialog alertDialog;
    String width;
    int widthInt;
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mainweb_skat);
        mContext = this;

        ProgressLayout = findViewById(R.id.ProgressLayout);


        progressBar = findViewById(R.id.WebprogressBar);
        ProgressTextWiew = findViewById(R.id.WebProgess);

        ProgressTextWiewWebNr = findViewById(R.id.WebPageNr);
        ProgressTextWiewWebNr.setText("1/3");

        preferences =  PreferenceManager.getDefaultSharedPreferences(this);

        // Ads are only touched when "LinkInfoReklameLoadOnPageShift" is "true"; otherwise the ad
        // holder stays as the layout defines it.
        if (preferences.getString("LinkInfoReklameLoadOnPageShift","false").equals("true"))
        {
            // Ads show when "LinkInfoReklame" is "true" or "Speedingtrue" and the "TimeLastClick"
            // deadline that AdsHelper sets after a banner opens has passed. A missing
            // "LinkInfoReklame" counts as on through the first default. A missing deadline reads
            // 0, which the current time always exceeds.
            if ((preferences.getString("LinkInfoReklame","true").equals("true") || preferences.getString("LinkInfoReklame","").equals("Speedingtrue")) && preferences.getLong("TimeLastClick", 0) < System.currentTimeMillis())
            {

                AdsHelper.InitAds(true,findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "SMART_BANNER", preferences, mContext);

            } else
            {
                // With false, InitAds only empties the ad holder.
                AdsHelper.InitAds(false,findViewById(R.id.adViewWeb), preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "SMART_BANNER", preferences, mContext);
            }
        }



        // The current plate prefixes the keys of the other two values. For plate "AB12345" the
        // keys are "AB12345BilInfo2" and "AB12345TypeAnmeldelses1"; with no plate stored they are
        // just "BilInfo2" and "TypeAnmeldelses1", and either value defaults to "IngenInfo".
        NrPlate = preferences.getString("NrPlate", "");
        Stelnummer = preferences.getString(NrPlate + "BilInfo2", "IngenInfo");
        TypeAnmeldelses = preferences.getString(NrPlate + "TypeAnmeldelses1", "IngenInfo");


        // The flags are reset before the first load so that onPageFinished treats the first
        // finished page as the search form; commit stores them at once.
        SharedPreferences.Editor editor2 = preferences.edit();
        editor2.putBoolean("1SiteLoaded", false);
        editor2.putBoolean("2SiteLoaded", false);
        editor2.putBoolean("3SiteLoaded", false);
        editor2.putBoolean("ErrorLoad", false);
        editor2.commit();

        mLinearLayoutMenu = findViewById(R.id.LinearLayoutRefresh);
        // The refresh bar stays hidden until onReceivedError shows it.
        mLinearLayoutMenu.setVisibility(View.GONE);
        RefreshImageButton = findViewById(R.id.imageButtonRefresh);
        RefreshImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Refresh repeats the onCreate steps: it rereads the plate values, resets the step
                // flags and reloads the search page from step 1/3.
                NrPlate = preferences.getString("NrPlate", "");
                Stelnummer = preferences.getString(NrPlate + "BilInfo2", "IngenInfo");
                TypeAnmeldelses = preferences.getString(NrPlate + "TypeAnmeldelses1", "IngenInfo");


                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("1SiteLoaded", false);
                editor.putBoolean("2SiteLoaded", false);
                editor.putBoolean("3SiteLoaded", false);
                editor.putBoolean("ErrorLoad", false);
                editor.commit();

                mWebView.loadUrl("https://www.trafikstyrelsen.dk/da/syn-og-k%C3%B8ret%C3%B8jer/typegodkendelser/find-typegodkendelse.aspx");

                ProgressTextWiewWebNr.setText("1/3");

                mLinearLayoutMenu.setVisibility(View.GONE);
                // Shows the progress panel again; the next onPageFinished hides it.
                ProgressLayout.setVisibility(View.VISIBLE);
            }
        });


        mWebView = findViewById(R.id.webview);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden; the check guards the
        // API level that added setDisplayZoomControls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // A fixed mobile user agent means the site sees the same browser on every device.
        String newUA = "Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
        mWebView.getSettings().setUserAgentString(newUA);
        // Images are neither fetched from the network nor loaded; markup and scripts still load.
        mWebView.getSettings().setBlockNetworkImage(true);
        mWebView.getSettings().setLoadsImagesAutomatically(false);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(appCachePath);
        mWebView.getSettings().setAllowFileAccess(false);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.loadUrl("https://www.trafikstyrelsen.dk/da/syn-og-k%C3%B8ret%C3%B8jer/typegodkendelser/find-typegodkendelse.aspx");

        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress)
            {
                // Progress runs from 0 to 100 and is shown both on the bar and as text, e.g. 45
                // gives "45%".
                progressBar.setProgress(progress);
                ProgressTextWiew.setText(progress + "%");
            }
        });

        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to another app through ACTION_VIEW with the file's URL;
                // startActivity throws ActivityNotFoundException if no app can open it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                startActivity(i);
            }
        });

        mWebView.setVisibility(View.VISIBLE);
        // The screen starts with the WebView shown and the progress panel hidden; only the refresh
        // button shows the panel again.
        ProgressLayout.setVisibility(View.GONE);
    }

    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
    // Back key closes the screen when the WebView has history.
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack())
        {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the current load before clearing the page and destroying the WebView; destroy must
        // come last, since the WebView can't be used after it.
        mWebView.stopLoading();
        // remove previous page
        mWebView.loadData("", "text/html", "utf-8");
        mWebView.reload();
        mWebView.removeAllViews();
        mWebView.destroy();
    }
    private class HelloWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            boolean ErrorLoad = preferences.getBoolean("ErrorLoad", false);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Takes away the progress that the refresh button shows.
            ProgressLayout.setVisibility(View.GONE);
            SharedPreferences.Editor editor = preferences.edit();


            // Submit the type approval search form, only on the first page; the results page
            // still carries the form.
            if (!preferences.getBoolean("1SiteLoaded", false)) {
                // Clicks the search button by its element id. The navigation this triggers calls
                // onPageFinished again, but the flag set next makes that call skip the click.
                mWebView.loadUrl("javascript:(function(){document.getElementById('FstyrTypegodkendSearch1_btnSeekByTypegodkend').click();})()");
                editor.putBoolean("1SiteLoaded", true);
                editor.commit();
                ProgressTextWiewWebNr.setText("2/3");
            }
        }


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link opens inside this WebView rather than in a browser; returning true tells
            // WebView the app has handled the URL.
            view.loadUrl(url);
            return true;
        }


        /**
         * Sets "ErrorLoad", replaces the page with a local error message and shows the refresh bar
         * so the user can restart the steps.
         */
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("ErrorLoad", true);
            editor.commit();

            // The page is built from this string and nothing is fetched; the base URL only gives
            // the inline HTML an origin.
            mWebView.loadDataWithBaseURL("http://nada", "<html><head></head><body><center><H2>Fejl i hentningen!</H2></center><br><br> \ufffd Kontroller, at dit udstyr har signal- og dataforbindelse<br><br> \ufffd Genindlæs herefter websiden</body></html>", "text/html", "utf8", "");
            mWebView.setVisibility(View.VISIBLE);
            ProgressLayout.setVisibility(View.GONE);
            mLinearLayoutMenu.setVisibility(View.VISIBLE);
        }
    }
}
