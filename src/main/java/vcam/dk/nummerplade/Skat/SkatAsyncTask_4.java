/*
 * Step 4 of the chained Skat tasks fetches a vehicle tab page for a plate, or reads its cached
 * copy, and extracts the Selskab, Status and Oprettet values shown by BilInfoOverblik_Fragment.
 * doInBackground runs GetVisKoeretoej, which fills those three fields as a side effect.
 * onPostExecute, on the main thread, hides the refresh indicator, passes the fields to
 * UpdateForsikring and starts SkatAsyncTask_5 one second later. Like step 3, it relies on the
 * cookie manager and execution value held statically by SkatAsyncTask_1. It caches the trimmed
 * page under the plate plus "Skat_4".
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

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.R;

public class SkatAsyncTask_4 extends AsyncTask<String, Void, String> {
    /**
     * Static, so the context of the most recently constructed instance is used by all of them.
     */
    private static Context mContext;
    String NrPlate = "";
    String Selskab = "";
    String Status = "";
    String Oprettet = "";
    String AfgiftTekst = "";

    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public SkatAsyncTask_4(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected String doInBackground(String... params) {
        NrPlate = params[0];
        GetVisKoeretoej(NrPlate);
        return null;

    }


    @Override
    protected void onPostExecute(String result) {
        // Hidden first, so the indicator clears even when the values are empty or hold an error.
        BilInfoOverblik_Fragment.showRefreshForsikring(false);
        // Runs on the main thread after doInBackground, so the fields hold the parsed values, or
        // a failed fetch's error in Selskab. A missing label gives "", a value with no closing tag
        // gives "-".
        BilInfoOverblik_Fragment.UpdateForsikring(Selskab,Status,Oprettet);


        // The chain goes on even after a failed fetch, because the error travels in Selskab.
        new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {

            new SkatAsyncTask_5(mContext).execute(NrPlate);

        }
    }, 1000); // end Handler

    }

    @Override
    protected void onCancelled() {
        // Only the indicator is reset. The fields are not passed on, and since onPostExecute is
        // skipped, SkatAsyncTask_5 never starts.
        BilInfoOverblik_Fragment.showRefreshForsikring(false);
    }

    final static String COOKIES_HEADER = "Set-Cookie";

    public String GetVisKoeretoej(String NrPlate)
    {
        String html = "";
        StringBuffer result = new StringBuffer();

        // Uses the same cache rule as step 3. Both the fetched and the cached path end in the
        // parsing below.
        if(preferences.getString( NrPlate + "Skat_4", "").equals(""))
        {

        URL url = null;
        HttpURLConnection client = null;
        BufferedInputStream in = null;
        try {
            url = new URL("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=3&_pageLabel=vis_koeretoej_side");
            // Uses the same URL switch as step 3, but for tab 3, and the flow URL carries "s4" and
            // page index 3.
            if(preferences.getString("SkatHPLink","").equals("1"))
            {
                url = new URL("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=3&_pageLabel=vis_koeretoej_side");
            }
            else if(preferences.getString("SkatHPLink","").equals("2"))
            {
                url = new URL("https://motorregister.skat.dk/dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/nested/visKoeretoej/selectTab.do?dmr_tabset_tab=3");
            }
            else
            {
                url = new URL("https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=" + SkatAsyncTask_1.execution + "s4&_eventId=customPage&_pageIndex=3");
            }

            client = (HttpURLConnection) url.openConnection();

            //Add cookies
            if (SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies().size() > 0) {
                // Shares the cookie store with the other steps, so cookies set by earlier replies
                // go with this request.
                client.setRequestProperty("Cookie", TextUtils.join(";", SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies()));
            }

            client.setReadTimeout(10000);

            client.connect();

            // A non-200 reply caches nothing and leaves html "", so all three fields come out
            // "".
            if (client.getResponseCode() != HttpURLConnection.HTTP_OK) {
                client.disconnect();
            } else {

                //Get Cookies and add them into the cookie manager
                Map<String, List<String>> headerFields = client.getHeaderFields();
                List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        // Cookies from this reply join the shared store that SkatAsyncTask_5 and
                        // later steps send.
                        SkatAsyncTask_1.msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }

                in = new BufferedInputStream(client.getInputStream());
                BufferedReader rd = new BufferedReader(new InputStreamReader(in));
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }

                html = result.toString();


                // Applies the same trimming as step 3 before caching. The parsing below searches
                // the trimmed page.
                String TabHeader = FindAll(html, "<div class=\"h-tab-", "<div class='h-tab-content'>");
                html = html.replace(TabHeader, "");

                String BottomButtons = FindAll(html, "<div class=\"h-tab-btns-bottom\">", "</div>");
                html = html.replace(BottomButtons, "");


                //Gem værdierne
                Default.SaveDate(mContext, NrPlate + "Skat_4", html);

                // The flag is set only after SaveDate returns, so a save that throws leaves the
                // page uncached.
                editor.putString(NrPlate + "Skat_4", "Gemt");
                editor.apply();
            }

        } catch (IOException e1) {
            // The error is shown as the company, in place of the insurance values.
            if((e1 + "").contains("SocketTimeoutException"))
            {
                Selskab = e1.toString();
            }
            else
            {

                Selskab = mContext.getString(R.string.HttpGetError3) + e1.getMessage();
            }
            // The early return skips the parsing below, so Selskab keeps the error text while
            // Status and Oprettet stay "". The finally block still closes the connection first.
            return html;

        } catch (Exception e) {
            Selskab = mContext.getString(R.string.HttpGetError4) + e.getMessage();
            return html;
        } finally {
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
            html = Default.ReadDate(mContext, NrPlate + "Skat_4");
        }

        // Parses in two passes. The first takes what follows the Selskab key label up to the next
        // "</div>". The second takes the text after the value span up to the first "</span>".
        // Example: '<span class="key">Selskab:</span><span class="value"><span
        // id="lblSelskab">ABC</span></span></div>' gives '<span id="lblSelskab">ABC', and removing
        // the span tag leaves "ABC". A "-" from the first pass contains no value span, so the
        // second pass turns it into "".
        Selskab = Find(html,"<span class=\"key\">Selskab:</span>", "</div>");
        Selskab = Find(Selskab,"<span class=\"value\">", "</span>");
        // Removes each pair of spaces, scanning left to right, so an odd run leaves one space. For
        // example, five spaces become one.
        Selskab = Selskab.replace("  ","");
        Selskab = Selskab.replace("<span id=\"lblSelskab\">","");
        // Only Selskab has its Danish letter entities decoded. Status and Oprettet keep any
        // entities as sent.
        Selskab = UpdateCharactor(Selskab);

        // Status and Oprettet go through the same two passes. Each removes its own label span,
        // lblStatus or lblbevisdato.
        Status = Find(html,"<span class=\"key\">Status:</span>", "</div>");
        Status = Find(Status,"<span class=\"value\">", "</span>");
        Status = Status.replace("  ","");
        Status = Status.replace("<span id=\"lblStatus\">","");

        Oprettet = Find(html,"<span class=\"key\">Oprettet:</span>", "</div>");
        Oprettet = Find(Oprettet,"<span class=\"value\">", "</span>");
        Oprettet = Oprettet.replace("  ","");
        Oprettet = Oprettet.replace("<span id=\"lblbevisdato\">","");

        // Packs the page and the three values between the %%Forsikring_Start%% and
        // %%Forsikring_Slut%% markers, separated by Default.InfoSplit. doInBackground ignores this
        // string, because the fields carry the results.
        return html + "%%Forsikring_Start%%" + Selskab + Default.InfoSplit + Status + Default.InfoSplit + Oprettet + "%%Forsikring_Slut%%";
    }


    /**
     * Returns the trimmed text strictly between the first Find1 and the next Find2. It returns ""
     * without Find1, and "-" when no Find2 follows it.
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
     * Returns the span from the first Find1, which is kept, up to the next Find2, which is
     * dropped. It returns "" without Find1, and "%%JEFF%%ERROR%%" when no Find2 follows.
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
     * Decodes entities for Æ, æ, Ø, ø, Å and å only. Here it is applied only to Selskab.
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
