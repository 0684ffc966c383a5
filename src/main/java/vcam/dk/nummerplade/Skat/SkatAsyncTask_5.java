/*
 * Fetches the vehicle register page with tab index 4 for a plate, or reads it back from local
 * storage after an earlier successful fetch, and pulls the tax sum and tax value out of the HTML
 * into AfgiftTekst. onPreExecute shows the tax refresh indicator and doInBackground runs
 * GetVisKoeretoej. onPostExecute hides the indicator, shows AfgiftTekst and one second later
 * starts SkatAsyncTask_6 for the same plate. Requests reuse the cookie manager and execution value
 * held in SkatAsyncTask_1 and add new cookies back into that store. Find and FindAll cut text
 * between two markers; UpdateCharactor decodes Danish letter entities.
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

public class SkatAsyncTask_5 extends AsyncTask<String, Void, String> {

    /**
     * Static, so all instances share one context and each constructor call replaces it;
     * onPostExecute hands it on to SkatAsyncTask_6.
     */
    private static Context mContext;
    String NrPlate = "";
    String Selskab = "";
    String Status = "";
    String Oprettet = "";
    /**
     * The only outcome that reaches the UI: the parsed "Sum / tax" text, one of two fallback
     * texts, or an error message set on a failed request.
     */
    String AfgiftTekst = "";

    SharedPreferences preferences;
    /**
     * Taken once in the constructor; GetVisKoeretoej uses it to mark a plate's page as saved.
     */
    SharedPreferences.Editor editor;


    public SkatAsyncTask_5(Context c) {
        mContext = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
    }



    @Override
    protected void onPreExecute() {
        BilInfoOverblik_Fragment.showRefreshAfgift(true);}


    @Override
    protected String doInBackground(String... params) {
        // Only the first argument, the plate, is read; it is kept in NrPlate so onPostExecute can
        // pass it to the next task.
        NrPlate = params[0];
        // The returned string is discarded; AfgiftTekst carries the outcome to onPostExecute.
        GetVisKoeretoej(NrPlate);
        return null;
    }


    @Override
    protected void onCancelled() {
        // Hides the indicator on cancellation, since AsyncTask does not call onPostExecute for a
        // cancelled task.
        BilInfoOverblik_Fragment.showRefreshAfgift(false);
    }


    @Override
    protected void onPostExecute(String result) {
        BilInfoOverblik_Fragment.showRefreshAfgift(false);
        BilInfoOverblik_Fragment.UpdateAfgift(AfgiftTekst);
        // The Handler is created in onPostExecute, which runs on the main thread, so the delayed
        // start also runs there, 1000 ms after the tax text is shown.
        new Handler().postDelayed(new Runnable() {
            public void run() {

                SkatAsyncTask_6 s6 = new SkatAsyncTask_6(mContext);
                s6.execute(NrPlate);

            }
        }, 1000);
    }




    /**
     * Header whose values are parsed into cookies and added to the shared cookie store in
     * SkatAsyncTask_1.
     */
    static final String COOKIES_HEADER = "Set-Cookie";

    /**
     * Returns the page text with the tax text appended between markers, or "" after a failed
     * request. A non-empty preference under plate + "Skat_5" means the page was saved before, so
     * it is read from storage instead of fetched.
     */
    public String GetVisKoeretoej(String NrPl) {
        String URL;
        String ResultatTekst = "";

        // Hent kerne data og gem den
        if (preferences.getString(NrPl + "Skat_5", "").equals("")){

            BufferedInputStream bis = null;
            URL url = null;
            HttpURLConnection urlConnection = null;

            try {

                URL = "https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=4&_pageLabel=vis_koeretoej_side";
                url = new URL(URL);


                // SkatHPLink "1" or "2" picks a fixed tab-4 address; any other value, including
                // unset, builds the address from SkatAsyncTask_1.execution with "s5" appended.
                if (preferences.getString("SkatHPLink", "").equals("1"))
                {
                    URL = "https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=4&_pageLabel=vis_koeretoej_side";
                    url = new URL(URL);
                }
                else if (preferences.getString("SkatHPLink", "").equals("2"))
                {
                    URL = "https://motorregister.skat.dk/dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/nested/visKoeretoej/selectTab.do?dmr_tabset_tab=4";
                    url = new URL(URL);
                }
                else
                {
                    URL = "https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=" + SkatAsyncTask_1.execution + "s5&_eventId=customPage&_pageIndex=4";
                    url = new URL(URL);
                }

                urlConnection = (HttpURLConnection) url.openConnection();

                // All stored cookies go out in one Cookie header joined by ";"; with an empty
                // store no header is set.
                if (SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies().size() > 0) {
                    urlConnection.setRequestProperty("Cookie", TextUtils.join(";", SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies()));
                }

                // A read that stalls for 10 seconds throws SocketTimeoutException, handled in the
                // IOException branch below.
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();

                int status = urlConnection.getResponseCode();

                // Ved fejlstatus gemmes intet, og fejlen vises i stedet for resultatet
                if (status != HttpURLConnection.HTTP_OK) {urlConnection.disconnect(); AfgiftTekst = mContext.getString(R.string.HttpGetError3) + status; return ResultatTekst;}

                Map<String, List<String>> headerFields = urlConnection.getHeaderFields();
                List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

                if (cookiesHeader != null) {
                    for (String cookie : cookiesHeader) {
                        // HttpCookie.parse returns a list, and only its first cookie is kept per
                        // header value; a null URI adds it without tying it to a host.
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
                    // FindAll yields the text from the first "<div class="h-tab-" up to, not
                    // including, the content div with single quotes, so the tab header block is
                    // cut and the content div stays. If the start marker is absent FindAll gives
                    // "", and replacing "" with "" leaves the text unchanged.
                    ResultatTekst = ResultatTekst.replace(FindAll(ResultatTekst, "<div class=\"h-tab-", "<div class='h-tab-content'>"), "");
                    // Removes the bottom button block up to its first closing div; that closing
                    // tag itself stays in the text.
                    ResultatTekst = ResultatTekst.replace(FindAll(ResultatTekst, "<div class=\"h-tab-btns-bottom\">", "</div>"), "");

                    // Only a fully read page reaches these lines, so after any failure nothing is
                    // flagged and the next run fetches again.
                    Default.SaveDate(mContext, NrPl + "Skat_5", ResultatTekst);
                    editor.putString(NrPl + "Skat_5", "Gemt");
                    editor.apply();

                } catch (IOException e) {
                    // A read error is reported like any other failed request below.
                    throw e;
                }

            } catch (IOException e) {

                // A timeout shows the exception's own text, class name included; other I/O errors
                // show HttpGetError3 plus the message. Both return "" before any parsing.
                if (("" + e).contains("SocketTimeoutException")) {
                    ResultatTekst = "";
                    AfgiftTekst = e.toString();
                } else {
                    ResultatTekst = "";
                    AfgiftTekst = mContext.getString(R.string.HttpGetError3) + e.getMessage();
                }
                return ResultatTekst;

            } catch (Exception e) {
                // Covers other failures such as a Set-Cookie value that HttpCookie.parse rejects.
                AfgiftTekst = mContext.getString(R.string.HttpGetError4) + e.getMessage();
                return ResultatTekst;
            } finally {
                // Runs on every exit from the try, including the early returns, so connection and
                // stream are released either way.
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
            ResultatTekst = Default.ReadDate(mContext, NrPl + "Skat_5");
        }


        // Find Ejerafgift
        String Ejerafgift = Find(Find(ResultatTekst, "Ejerafgift</span></td>", "</tr>"), "<td class=\" \"><span>", "</span>");

        // Hvis ikke der er ejerafgift, så kig efter udligningsafgift
        if (Ejerafgift.equals(""))
            Ejerafgift = Find(Find(ResultatTekst, "udligningsafgift</span></td>", "</tr>"), "<td class=\" \"><span>", "</span>");

        // Hvis der heller ikke er udligningsafgift, kig efter vægtafgift
        if (Ejerafgift.equals(""))
            Ejerafgift = Find(Find(ResultatTekst, "Vægtafgift</span></td>", "</tr>"), "<td class=\" \"><span>", "</span>");


        // Opdater til dk text
        Ejerafgift = UpdateCharactor(Ejerafgift.replace("  ", ""));

        // Find det endelige beloeb
        String Sum = Find(Find(ResultatTekst, "Sum", "</tr>" ), "<td class=\" tableCellRightAlign\"><span>", "</span>").replace("  ", "");


        // Hvis der ikke er nogen sum, så tag beløbet fra den første højrestillede celle
        if (Sum.equals(""))
            Sum = Find(Find(ResultatTekst, "<td class=\" tableCellRightAlign\"" , "</a>" ), "<span>", "</span>").replace("  ", "");


        // Find returns "" when a label is missing but "-" when the label is found and the closing
        // marker is not, so a "-" ends the tax fallback chain above. Example: Sum "1.234,00" gives
        // "1.234,00 / " followed by the tax value.
        AfgiftTekst = Sum + " / " + Ejerafgift;

        // Only a Sum with a digit other than 0 counts as an amount, e.g. "850,00" or "1.234,00".
        // Otherwise, a page with "Periodiske afgifter" and a non-empty Sum reads as deregistered.
        // Anything else shows " -".
        if (!Sum.matches(".*[1-9].*"))
        {
            // Sum "-", from a Sum row without a closing span, has no digit either and lands here
            // too.
            if (ResultatTekst.contains("Periodiske afgifter") && !Sum.equals(""))
                AfgiftTekst = "Bilen er afmeldt";
            else
                AfgiftTekst = " -";
        }


        // The markers let a caller split the tax text from the page; the stored page was saved
        // earlier and has no markers.
        ResultatTekst = ResultatTekst + "%%Afgift_Start%%" + AfgiftTekst + "%%Afgift_Slut%%";


        return ResultatTekst;
    }

    /**
     * Returns the trimmed text between the first Find1 and the next Find2 after it: "" when Find1
     * is absent, "-" when Find2 does not follow, since indexOf gives -1 and substring(0, -1)
     * throws. Example: Find("<b> 5 </b>", "<b>", "</b>") gives "5".
     */
    public String Find(String Text, String Find1, String Find2)
    {
        String Return = "";
        if (Text.contains(Find1))
        {
            Return = "-";
            try
            {
                String Text2 = Text.substring(Text.indexOf(Find1) + Find1.length());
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
     * Unlike Find, the result starts with Find1 itself and ends just before Find2, so it can be
     * passed to replace. It returns "" when Find1 is absent and the fixed marker string when Find2
     * never follows; trimming keeps it a substring of the text.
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
     * Decodes only these six entities, e.g. "V&aelig;gt" becomes "Vægt". Other entities stay as
     * they are.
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
