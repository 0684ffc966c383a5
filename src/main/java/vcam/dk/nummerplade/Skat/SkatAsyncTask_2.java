/*
 * Loads a vehicle page for a plate through the cookie store and execution value kept by
 * SkatAsyncTask_1, and extracts brake weights, fuel, CO2 and power into fields. GetVisKoeretoej
 * picks one of three URLs from the SkatHPLink preference. It saves the page through
 * Default.SaveDate, stores a "Gemt" marker under the plate plus Skat_2, and reads the page back
 * through Default.ReadDate on later calls. The task callbacks toggle the refresh indicator, pass
 * the fields to UpdateTeknisk, and one second later start SkatAsyncTask_3 with the same plate, so
 * the tasks run as a chain.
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

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.R;

public class SkatAsyncTask_2 extends AsyncTask<String, Void, String> {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Set on the background thread and read in onPostExecute; NrPlate is kept so the delayed
     * follow-up task gets the same plate, and EffektHp also carries a fetch error message.
     */
    String NrPlate =  "", UdenBremser = "", MedBremser = "", Fuel = "", Co2 = "", Drivkraft = "", EffektHp = "";
    /**
     * Static, so every instance shares the latest context; the delayed runnable and the error
     * strings both read it.
     */
    private static Context mContext;

    public SkatAsyncTask_2(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {
        BilInfoOverblik_Fragment.showRefreshTeknisk(true);
    }

    @Override
    protected String doInBackground(String... urls) {
        NrPlate = urls[0];
        GetVisKoeretoej(NrPlate);

        return null;
    }

    // onPostExecute displays the results of the AsyncTask.
    @Override
    protected void onPostExecute(String result) {
        BilInfoOverblik_Fragment.showRefreshTeknisk(false);
        // FoersteRegDato is read from SkatAsyncTask_1's static state, not from this task's fetch.
        BilInfoOverblik_Fragment.UpdateTeknisk(SkatAsyncTask_1.FoersteRegDato, EffektHp, Fuel, Co2, MedBremser, UdenBremser);

        // The Handler is created in onPostExecute on the main thread, so the follow-up task starts
        // from the main thread 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SkatAsyncTask_3 Skat3_asyncTask = new SkatAsyncTask_3(mContext);
                Skat3_asyncTask.execute(NrPlate);
            }
        }, 1000);

    }

    @Override
    protected void onCancelled() {
    }

    public String GetVisKoeretoej(String NrPlade) {
        StringBuffer buffer_string = new StringBuffer(); //input buuffered
        String responseStr = "";
        String html = "";
        HttpURLConnection urlConn = null;
        BufferedInputStream in = null;

        URL url = null;
        // Any non-empty Skat_2 value skips the network and reads the page through
        // Default.ReadDate.
        html = preferences.getString(NrPlade + "Skat_2", "");
        if (html.equals("")) {
            try {
                url = new URL("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=1&_pageLabel=vis_koeretoej_side");

                // SkatHPLink "1" and "2" select fixed tab URLs; any other value, including unset,
                // builds the URL from SkatAsyncTask_1.execution followed by "s2".
                url = preferences.getString("SkatHPLink","").equals("1") ? new URL("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=1&_pageLabel=vis_koeretoej_side")
                : preferences.getString("SkatHPLink","").equals("2") ? new URL("https://motorregister.skat.dk/dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/nested/visKoeretoej/selectTab.do?dmr_tabset_tab=1")
                        : new URL("https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=" + SkatAsyncTask_1.execution + "s2&_eventId=customPage&_pageIndex=1");

                    urlConn = (HttpURLConnection) url.openConnection();

                    // Sends every cookie in the shared store joined by ';'; with an empty store no
                    // Cookie header is set.
                    if (SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies().size() > 0)
                        //While joining the Cookies, use ',' or ';' as needed. Most of the servers are using ';'
                        urlConn.setRequestProperty("Cookie", TextUtils.join(";", SkatAsyncTask_1.msCookieManager.getCookieStore().getCookies()));

                    urlConn.setReadTimeout(10000);
                    urlConn.connect();

                    // A non-200 status stores nothing and leaves html "", so the parsing below
                    // runs on an empty page, and Co2, for example, becomes " g/km".
                    if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        urlConn.disconnect();
                        html = "";
                    } else {
                        // The first cookie of each Set-Cookie header is added back to the shared
                        // store, so later requests that read the store send it.
                        List<String> cookies = urlConn.getHeaderFields().get(COOKIES_HEADER);

                        if(cookies != null) {
                            for(String cookie: cookies) {
                                SkatAsyncTask_1.msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                            }
                        }

                        in = new BufferedInputStream(urlConn.getInputStream());

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                        String line;
                        // readLine drops the line breaks, so the stored page is one joined line
                        // and every marker must match that joined text.
                        while ((line = reader.readLine()) != null) {
                            buffer_string.append(line);
                        }

                        html = buffer_string.toString();

                        // Cuts from the first h-tab- div up to the content div; if either marker
                        // is absent, the replace leaves the page unchanged.
                        String S1 = FindAll(html, "<div class=\"h-tab-", "<div class='h-tab-content'>");
                        html = html.replace(S1,"");

                        // Removes the bottom button div up to its first </div>, which FindAll
                        // excludes, so that closing tag stays in the page.
                        html = html.replace(FindAll(html, "<div class=\"h-tab-btns-bottom\">", "</div>"), "");


                        // The HTML goes to Default.SaveDate while the preference holds only
                        // "Gemt", which the non-empty check above then finds; apply writes in the
                        // background.
                        Default.SaveDate(mContext, NrPlade + "Skat_2", html);
                        editor.putString(NrPlade + "Skat_2", "Gemt");
                        editor.apply();
                    }
            } catch (IOException e) {
                if(("" + e).contains("SocketTimeoutException")) {
                    // Show error reason
                    responseStr = "" + e.toString();
                } else {
                    responseStr = mContext.getString(R.string.HttpGetError3) + e.getMessage();
                }
                // The error is shown in place of the power, the first value of this tab.
                EffektHp = responseStr;
                // Returning here skips the parsing below, which would otherwise overwrite the
                // error in EffektHp with values from an empty page.
                return html;
            } catch (Exception e) {
                responseStr = mContext.getString(R.string.HttpGetError4) + e.getMessage();
                EffektHp = responseStr;
                return html;
            } finally {
                // Each cleanup step is wrapped on its own, so a null connection or a close failure
                // is ignored and the other step still runs.
                try { urlConn.disconnect(); } catch(Exception e) {   }
                try { if (in != null) in.close(); } catch (IOException e) { }
            }
        }
        else
            html = Default.ReadDate(mContext, NrPlade + "Skat_2");

        // Each value is read in two steps: the text from its label to the next line div, then the
        // span with an empty class, with the unit taken from the valUnit span. A value of "1500"
        // with unit "kg" gives "1500 kg", and a missing label gives " ".
        MedBremser = Find(html, "Med bremser:", "<div class=\"line\"");
        MedBremser = Find(MedBremser, "<span class=\"\">", "</span>");
        String EnhedMedBremser = Find(Find(html, "Med bremser:", "<div class=\"line\""), "<span class=\"valUnit\">", "</span>");
        MedBremser += " " + EnhedMedBremser;

        UdenBremser = Find(html, "Uden bremser:", "<div class=\"line\"");
        UdenBremser = Find(UdenBremser, "<span class=\"\">", "</span>");
        String EnhedUdenBremser = Find(Find(html, "Uden bremser:", "<div class=\"line\""), "<span class=\"valUnit\">", "</span>");
        UdenBremser += " " + EnhedUdenBremser;

        // Drivkraft appears only inside Fuel, after " - ".
        Drivkraft = "" + Find(Find(html, "Drivkraft:", "<div class=\"line\""), "<span class=\"\">", "</span>");

        Fuel = Find(html, "Samlet beregnet brændstofforbrug:", "<div class=\"line\"");
        String BrændstofforbrugUdgave = Find(Fuel, "<span class=\"\">", "</span>");
        String EnhedBrændstofforbrugUdgave = Find(Fuel, "<span class=\"valUnit\">", "</span>");
        Fuel = BrændstofforbrugUdgave + " " + EnhedBrændstofforbrugUdgave + " - " + Drivkraft;

        String EffektKW = Find(html, "Største effekt:", "<div class=\"line\"");
        String KW_Udgave = Find(EffektKW, "<span class=\"\">", "</span>");
        String EnhedKW_Udgave = Find(EffektKW, "<span class=\"valUnit\">", "</span>");

        Co2 = Find(html, "Samlet beregnet CO2-udslip:", "<div class=\"line\"");
        Co2 = Find(Co2, "<span class=\"\">", "</span>");
        Co2 += " g/km";

        // A "-" means either the value itself is a dash or the label had no following line div; in
        // both cases no horsepower is computed.
        boolean KwSamlet = KW_Udgave.contains("-");
        if(!KwSamlet) {
            KW_Udgave = Default.removeNonDigits(KW_Udgave);
            String HkUdgave = "";
            try {
                // Multiplies kW by 1.34102209 and truncates, so a digit string of 100 gives
                // 134.102209, shown as 134. A parse failure leaves HkUdgave as "", and the text
                // ends in " ~  hk".
                HkUdgave = "" + (int)(Float.parseFloat(KW_Udgave) * 1.34102209);
            } catch (Exception e) {

            }

            EffektHp = KW_Udgave + " " + EnhedKW_Udgave + " ~ " + HkUdgave + " hk";
        } else {
            EffektHp = "-";
        }

        return html;
    }

    /**
     * Returns the trimmed text after Until up to the next ParseUntil: "" when Until is absent, and
     * "-" when ParseUntil never follows because substring throws on -1.
     */
    public String Find(String Find, String Until, final String ParseUntil) {
        String Parsed = "";
        if(Find.contains(Until)) {
            Parsed = "-";
            try {
                String Rest = Find.substring(Find.indexOf(Until) + Until.length());
                Parsed = Rest.substring(0, Rest.indexOf(ParseUntil)).trim();

            } catch (Exception e) {

            }
        }
        return Parsed;
    }

    /**
     * Like SkatAsyncTask.FindAll, this keeps the text up to ParseUntil. A missing ParseUntil
     * returns the sentinel.
     */
    public String FindAll(String Find, String Until, final String ParseUntil) {
        String Parsed = "";
        if(Find.contains(Until)) {
            Parsed = "%%BENT%%ERROR%%";
            try {
                String Rest = Find.substring(Find.indexOf(Until));
                Parsed = Rest.substring(0, Rest.indexOf(ParseUntil)).trim();

            } catch (Exception e) {

            }
        }
        return Parsed;
    }

    /**
     * Replaces the six Æ, Ø and Å entities in both cases; any other entity passes through
     * unchanged.
     */
    public String UpdateCharactor(String CharactorBroken) {
        CharactorBroken = CharactorBroken.replace("&AElig;", "Æ");
        CharactorBroken = CharactorBroken.replace("&aelig;", "æ");

        CharactorBroken = CharactorBroken.replace("&Oslash;", "Ø");
        CharactorBroken = CharactorBroken.replace("&oslash;", "ø");

        CharactorBroken = CharactorBroken.replace("&Aring;", "Å");
        CharactorBroken = CharactorBroken.replace("&aring;", "å");

        return CharactorBroken;
    }

    /**
     * Response header whose values are parsed into the shared cookie store.
     */
    static final String COOKIES_HEADER = "Set-Cookie";
}
