/*
 * Fetches the vehicle register page with tab index 5 for a plate, or reads it from local storage
 * after an earlier successful fetch, and extracts the leasing period into Leasing. doInBackground
 * runs GetVisKoeretoej, and onPostExecute hides the leasing refresh indicator and shows Leasing.
 * SkatAsyncTask_5 starts this task, and like it this task sends the cookies from SkatAsyncTask_1's
 * cookie manager, uses its execution value and stores new cookies back into it.
 */
package vcam.dk.nummerplade.Skat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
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

public class SkatAsyncTask_6 extends AsyncTask<String, Void, String> {

    /**
     * Static and shared by all instances; each constructor call overwrites it.
     */
    private static Context mContext;

    SharedPreferences preferences;
    SharedPreferences.Editor editor;


    String NrPlate = "";
    /**
     * Ends up as the leasing period, the not-leased text or an error message, and is the only
     * value onPostExecute shows.
     */
    String Leasing = "";


    public SkatAsyncTask_6(Context c) {
        mContext = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {

    }


    @Override
    protected String doInBackground(String... params) {
        NrPlate = params[0];
        // The returned page is discarded; only Leasing carries the outcome.
        GetVisKoeretoej(NrPlate);
        return null;
    }


    @Override
    protected void onCancelled() {
    }


    @Override
    protected void onPostExecute(String result) {
        BilInfoOverblik_Fragment.showRefreshLeasing(false);
        BilInfoOverblik_Fragment.UpdateLeasing(Leasing);
    }




    static final String COOKIES_HEADER = "Set-Cookie";

    /**
     * Same fetch, storage and cookie steps as in SkatAsyncTask_5, under key plate + "Skat_6" and
     * with "s6" and page index 5. On a failed request Leasing gets an error text and "" returns
     * before the lookup, so the not-leased text never replaces an error.
     */
    public String GetVisKoeretoej(String NrPl) {
        String URL;
        String ResultatTekst = "";

        // Hent kerne data og gem den
        if (preferences.getString(NrPl + "Skat_6", "").equals("")){

            BufferedInputStream bis = null;
            URL url = null;
            HttpURLConnection urlConnection = null;

            try {
                URL = "https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=5&_pageLabel=vis_koeretoej_side";
                url = new URL(URL);

                // SkatHPLink "1" or "2" picks a fixed tab-5 address; any other value uses
                // SkatAsyncTask_1.execution.
                if (preferences.getString("SkatHPLink", "").equals("1"))
                {
                    URL = "https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=5&_pageLabel=vis_koeretoej_side";
                    url = new URL(URL);
                }
                else if (preferences.getString("SkatHPLink", "").equals("2"))
                {
                    URL = "https://motorregister.skat.dk/dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/nested/visKoeretoej/selectTab.do?dmr_tabset_tab=5";
                    url = new URL(URL);
                }
                else
                {
                    URL = "https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=" + SkatAsyncTask_1.execution + "s6&_eventId=customPage&_pageIndex=5";
                    url = new URL(URL);
                }

                urlConnection = (HttpURLConnection) url.openConnection();

                // All stored cookies are joined by ";" into one header; an empty store sends none.
                if (SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies().size() > 0) {
                    urlConnection.setRequestProperty("Cookie", TextUtils.join(";", SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies()));
                }

                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                int status = urlConnection.getResponseCode();

                // Ved fejlstatus gemmes intet, og fejlen vises i stedet for resultatet
                if (status != HttpURLConnection.HTTP_OK) {urlConnection.disconnect(); Leasing = mContext.getString(R.string.HttpGetError3) + status; return ResultatTekst;}

                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        // Only the first cookie from each parsed header value is stored, with no
                        // URI.
                        SkatAsyncTask_1.msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                    }
                }

                bis = new BufferedInputStream(urlConnection.getInputStream());
                StringBuffer buffer = new StringBuffer();

                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(bis));
                    String line;

                    // Linjerne samles uden linjeskift
                    while ((line = r.readLine()) != null) {
                        buffer.append(line);
                    }

                    ResultatTekst = buffer.toString();
                    // Cuts the tab header and bottom button blocks; a missing start marker makes
                    // FindAll return "" and the replace a no-op.
                    ResultatTekst = ResultatTekst.replace(FindAll(ResultatTekst, "<div class=\"h-tab-", "<div class='h-tab-content'>"), "");
                    ResultatTekst = ResultatTekst.replace(FindAll(ResultatTekst, "<div class=\"h-tab-btns-bottom\">", "</div>"), "");

                    // Stored before the flag is set, and only after a full read, so failures are
                    // fetched again next run.
                    Default.SaveDate(mContext, NrPl + "Skat_6", ResultatTekst);
                    editor.putString(NrPl + "Skat_6", "Gemt");
                    editor.apply();

                } catch (IOException e) {
                    // A read error is reported like any other failed request below.
                    throw e;
                }

            } catch (IOException e) {

                // A timeout shows the exception text, other I/O errors HttpGetError3 plus the
                // message.
                if (("" + e).contains("SocketTimeoutException")) {
                    ResultatTekst = "";
                    Leasing = e.toString();
                } else {
                    ResultatTekst = "";
                    Leasing = mContext.getString(R.string.HttpGetError3) + e.getMessage();
                }
                return ResultatTekst;

            } catch (Exception e) {
                Leasing = mContext.getString(R.string.HttpGetError4) + e.getMessage();
                return ResultatTekst;
            } finally {
                // Runs on every exit from the try, early returns included.
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                    }
                }
                if (bis != null) {
                    try {
                        bis.close();
                    } catch (IOException e) {
                    }
                }
            }


        }
        else
        {
            ResultatTekst = Default.ReadDate(mContext, NrPl + "Skat_6");
        }


        // Takes the text between the label and the next closing span, which still holds the value
        // span's opening tag; the replaces strip it. Example: "Leasingperiode:</span>\t<span
        // class="value">A til B</span>" gives "A til B". A missing label gives "" and a missing
        // closing span "-", both of which become the not-leased text below.
        Leasing = Find(ResultatTekst, "Leasingperiode:</span>", "</span>");

        Leasing = Leasing.replace("  ", "");
        Leasing = Leasing.replace("\t", "");
        Leasing = Leasing.replace("<span class=\"value\">", "");
        Leasing = Leasing.replace("<span id=\"lblPeriode\">", "");

        // Uden en periode ("... til ...") er køretøjet ikke leaset
        if (!Leasing.contains("til"))
            Leasing = "Køretøjet er ikke leaset";


        // Unlike SkatAsyncTask_5, the page is returned without appended markers.
        return ResultatTekst;


    }

    /**
     * "" when Find1 is missing, "-" when Find2 does not follow it, otherwise the trimmed text
     * between them.
     */
    public String Find(String Text, String Find1, String Find2) {
        String Return = "";
        if (Text.contains(Find1)) {
            Return = "-";
            try {
                String Text2 = Text.substring(Text.indexOf(Find1) + Find1.length());
                Return = Text2.substring(0, Text2.indexOf(Find2));
                Return = Return.trim();
            } catch (Exception e) {
            }
        }
        return Return;
    }



    /**
     * Returns the text from Find1 up to, not including, Find2, for use with replace; "" if Find1
     * is absent, the fixed marker string if Find2 never follows.
     */
    public String FindAll(String ResultatTekst, String Find1, String Find2)
    {
        String Return = "";
        if (ResultatTekst.contains(Find1))
        {
            Return = "%%JEFF%%ERROR%%";
            try
            {
                String Text2 = ResultatTekst.substring(ResultatTekst.indexOf(Find1));
                Return = Text2.substring(0, Text2.indexOf(Find2));
                Return = Return.trim();
            }
            catch (Exception e)
            {
            }
        }
        return Return;
    }




    /**
     * Replaces the six Danish letter entities with their letters, e.g. "&aring;" becomes "å";
     * other entities stay as they are.
     */
    public String UpdateCharactor(String XMLSplit)
    {
        XMLSplit = XMLSplit.replace("&AElig;", "Æ");
        XMLSplit = XMLSplit.replace("&aelig;", "æ");
        XMLSplit = XMLSplit.replace("&Oslash;", "Ø");
        XMLSplit = XMLSplit.replace("&oslash;", "ø");
        XMLSplit = XMLSplit.replace("&Aring;", "Å");
        XMLSplit = XMLSplit.replace("&aring;", "å");
        return XMLSplit;
    }



}
