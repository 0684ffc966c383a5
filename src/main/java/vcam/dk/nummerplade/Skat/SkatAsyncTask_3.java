/*
 * Fetches one vehicle tab page from motorregister.skat.dk for a plate, trims it and caches it, as
 * step 3 in a chain of tasks where each one starts the next. onPreExecute reports progress "3/6",
 * doInBackground calls GetVisKoeretoej, and onPostExecute starts SkatAsyncTask_4 with the same
 * plate one second later. The request uses the cookie manager and execution value that
 * SkatAsyncTask_1 holds in static members, and it feeds new cookies back into that store. A page
 * already flagged under the plate plus "Skat_3" is read from the cache instead of being fetched.
 */
package vcam.dk.nummerplade.Skat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import vcam.dk.nummerplade.Bilinfo.BilInfoSkat_Fragment;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.R;

public class SkatAsyncTask_3 extends AsyncTask<String, Void, String> {
    /**
     * Static, so each new instance replaces the context seen by every instance of this class,
     * including one whose task is still running.
     */
    private static Context mContext;
    String NrPlate = "";
    String Selskab = "";
    String Status = "";
    String Oprettet = "";
    String AfgiftTekst = "";

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public SkatAsyncTask_3(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before the background fetch starts.
        BilInfoSkat_Fragment.UpdateProgress("3/6", 48);

    }

    @Override
    protected String doInBackground(String... params) {
        NrPlate = params[0];
        // The page returned here is discarded, so onPostExecute always receives null. The cached
        // copy is the only output.
        GetVisKoeretoej(NrPlate);
        return null;
    }


    @Override
    protected void onPostExecute(String result) {

        // The Handler is built in onPostExecute on the main thread, so the next task is started
        // from that thread. The chain goes on even when the fetch failed. A cancelled task skips
        // onPostExecute, so SkatAsyncTask_4 never starts.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                new SkatAsyncTask_4(mContext).execute(NrPlate);

            }
        }, 1000); // end Handler

    }

    @Override
    protected void onCancelled() {
    }

    final static String COOKIES_HEADER = "Set-Cookie";

    public String GetVisKoeretoej(String NrPlate)
    {
        String html = "";
        StringBuffer result = new StringBuffer();
        // An empty preference means there is no cached copy. Any other value, which is "Gemt" as
        // written below, sends the method to the stored page. A failed fetch never writes the
        // flag, so the next run tries the network again.
        if(preferences.getString( NrPlate + "Skat_3", "").equals(""))
        {

            URL url = null;
            HttpURLConnection client = null;
            BufferedInputStream in = null;
            try {
                url = new URL("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=2&_pageLabel=vis_koeretoej_side");
                // SkatHPLink picks the URL form: "1" keeps the default portal URL, "2" uses
                // selectTab.do, and any other value, including unset, builds a URL from
                // SkatAsyncTask_1.execution with "s3" appended.
                if(preferences.getString("SkatHPLink","").equals("1"))
                {
                    url = new URL("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=2&_pageLabel=vis_koeretoej_side");
                }
                else if(preferences.getString("SkatHPLink","").equals("2"))
                {
                    url = new URL("https://motorregister.skat.dk/dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/nested/visKoeretoej/selectTab.do?dmr_tabset_tab=2");
                }
                else
                {
                    url = new URL("https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=" + SkatAsyncTask_1.execution + "s3&_eventId=customPage&_pageIndex=2");
                }

                client = (HttpURLConnection) url.openConnection();

                //Add cookies
                if (SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies().size() > 0) {
                    // Sends every stored cookie in its toString form, joined with ";". When the
                    // store is empty the header is left out.
                    client.setRequestProperty("Cookie", TextUtils.join(";", SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies()));
                }

                // Sets a ten-second limit per read. A stalled reply raises SocketTimeoutException,
                // which is caught below as an IOException.
                client.setReadTimeout(10000);

                client.connect();

                if (client.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    client.disconnect();
                } else {

                    //Get Cookies and add them into the cookie manager
                    Map<String, List<String>> headerFields = client.getHeaderFields();
                    List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

                    if (cookiesHeader != null) {
                        for (String cookie : cookiesHeader) {
                            // Only the first cookie parsed from each Set-Cookie header is kept. It
                            // is stored with no URI, so later tasks in the chain send it as well.
                            SkatAsyncTask_1.msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    }

                    in = new BufferedInputStream(client.getInputStream());
                    BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                    String line;
                    // readLine drops the line breaks, so html holds the whole body as one line.
                    while ((line = rd.readLine()) != null) {
                        result.append(line);
                    }

                    html = result.toString();


                    // Removes everything from the first tab-header div up to, but not including,
                    // the tab content div. When the header is absent, FindAll returns "", and
                    // replacing "" with "" leaves html unchanged.
                    String TabHeader = FindAll(html, "<div class=\"h-tab-", "<div class='h-tab-content'>");
                    html = html.replace(TabHeader, "");

                    // Cuts the bottom-button div up to its first "</div>", and that closing tag
                    // stays in html. If no "</div>" follows, the target is FindAll's error marker,
                    // so nothing is removed.
                    String BottomButtons = FindAll(html, "<div class=\"h-tab-btns-bottom\">", "</div>");
                    html = html.replace(BottomButtons, "");


                    //Gem værdierne
                    Default.SaveDate(mContext, NrPlate + "Skat_3", html);

                    // If SaveDate throws, the catch below skips this line and no flag is set.
                    editor.putString(NrPlate + "Skat_3", "Gemt");
                    editor.apply();
                }

            } catch (IOException e1) {
                if((e1 + "").contains("SocketTimeoutException"))
                {
                    String error = e1.toString();
                }
                else
                {

                    String error = mContext.getString(R.string.HttpGetError3);
                    String message = e1.getMessage();
                }

            } catch (Exception e) {
                String error = mContext.getString(R.string.HttpGetError4);
                String message = e.getMessage();
            } finally {
                // Runs on every path, including after the non-200 disconnect above. Failures while
                // closing are ignored.
                if (client != null) {
                    try {
                        client.disconnect();
                    } catch (Exception ex) {
                    }
                }

                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
            }
        }
        else
        {
            // On the cached path the stored page is returned with no request and no cookie update.
            html = Default.ReadDate(mContext, NrPlate + "Skat_3");
        }

        return html;
    }

    /**
     * Returns the trimmed text between the first Find1 and the next Find2 after it, with both
     * markers excluded. It returns "" if Find1 is absent, and "-" if no Find2 follows, because
     * substring then gets end -1 and throws. Example: "a<b> X </b>" with "<b>" and "</b>" gives "
     * X ", trimmed to "X".
     */
    public String Find(String Value, String Find1, String Find2)
    {
        String result = "";
        if(Value.contains(Find1))
        {

            result = "-";
            try{
                String removeStart = Value.substring(Value.indexOf(Find1) + Find1.length());
                String removeEnd = removeStart.substring(0, removeStart.indexOf(Find2)).trim();
                result = removeEnd;
            } catch (Exception e) {
                result = "-";
            }
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * Like Find, but the result keeps Find1: it runs from the first Find1 up to, not including,
     * the next Find2. It returns "" without Find1. When no Find2 follows, the exception is
     * swallowed and "%%JEFF%%ERROR%%" is returned. Example: "x<p>ab</p>" with "<p>" and "</p>"
     * gives "<p>ab".
     */
    public String FindAll(String Value, String Find1, String Find2)
    {
        String result  = "";

        if(Value.contains(Find1))
        {
            result = "%%JEFF%%ERROR%%";

            try{
                String removeStart = Value.substring(Value.indexOf(Find1));
                String removeEnd = removeStart.substring(0, removeStart.indexOf(Find2)).trim();
                result = removeEnd;
            } catch (Exception e) {
            }
        }
        else
        {
            result = "";
        }
        return result;
    }

    /**
     * Decodes only the named entities for upper and lower case Æ, Ø and Å. All other entities are
     * left unchanged.
     */
    public String UpdateCharactor(String Value) {
        Value = Value.replace("&AElig;", "Æ");
        Value = Value.replace("&aelig;", "æ");

        Value = Value.replace("&Oslash;", "Ø");
        Value = Value.replace("&oslash;", "ø");

        Value = Value.replace("&Aring;", "Å");
        Value = Value.replace("&aring;", "å");
        return Value;
    }
}
