/*
 * Looks up a registration plate on the motor register site and caches each result page in default
 * SharedPreferences under the plate plus Skat_1 to Skat_6. On a fresh lookup, GetVehicleDetails
 * reads a form token and session cookies from the search page, posts the search, then reuses those
 * cookies to fetch five more tabs. On a cached lookup it reads the stored HTML instead. It parses
 * insurance fields from the Skat_4 page and the owner-tax text from the Skat_5 page into instance
 * fields on the background thread, and onPostExecute hands them to BilInfoOverblik_Fragment after
 * doInBackground has returned.
 */
package vcam.dk.nummerplade.Skat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoSkat_Fragment;
import vcam.dk.nummerplade.Default;

/**
 * Takes the plate as the first execute argument; the String result stays null because the output
 * travels through fields.
 */
public class SkatAsyncTask extends AsyncTask<String, Void, String> {

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Filled by GetVehicleDetails off the main thread and read in onPostExecute; each stays ""
     * until its page and marker are found, and only Selskab goes through UpdateCharactor.
     */
    String Selskab = "", Status = "", Oprettet = "", AfgiftTekst = "";
    /**
     * Static, so every instance shares the context passed to the most recently constructed task.
     */
    private static Context mContext;

    public SkatAsyncTask(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected String doInBackground(String... urls) {
        // Only urls[0] is used, and the marker string GetVehicleDetails returns is dropped;
        // onPostExecute reads the fields instead.
        GetVehicleDetails(urls[0]);

        return null;
    }

    // onPostExecute displays the results of the AsyncTask.
    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread with "1" before the fragment updates, whether or not the lookup
        // found a vehicle.
        BilInfoSkat_Fragment.LoadHP("1");

        // Update Overblik fragement
        BilInfoOverblik_Fragment.UpdateForsikring(Selskab, Status, Oprettet);
        BilInfoOverblik_Fragment.UpdateAfgift(AfgiftTekst);

    }

    @Override
    protected void onCancelled() {

    }

    /**
     * Returns the Forsikring and Afgift markers, or null when the search request fails or reports
     * no vehicle. Tabs fetched with fresh cookies are stored before parsing, so a later call with
     * the same plate reads them from preferences.
     */
    public String GetVehicleDetails(String NrPlade) {
        String html = "";
        // Holds only the Forsikring and Afgift markers, not the page HTML
        String Result = "";
        Map<String, String> cookies = null;

        // If the search page is already cached, no request is made here and cookies stays null, so
        // the tabs below that need the session are not fetched.
        String HTML_Tab = preferences.getString(NrPlade + "Skat_1", "");
        if (!HTML_Tab.equals("")) {
            html = preferences.getString(NrPlade + "Skat_1", "IngenInfo");
        } else {
            try {
                // The initial GET supplies the session cookies and the hidden dmrFormToken that
                // the POST below must send back; each request here waits at most 20000 ms.
                Connection.Response loginForm = Jsoup.connect("https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej").timeout(20000).execute();
                cookies = loginForm.cookies();

                Document LoginPage = loginForm.parse();

                Element Token_Element = LoginPage.select("input[name=dmrFormToken]").first();
                String TokenNumber = Token_Element.attr("value");

                // Posts the search form to the same address, searching by registration number for
                // NrPlade; the token and cookies tie it to the session opened above.
                Connection connection2 = Jsoup.connect("https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej");

                connection2.cookies(cookies); // Response needs cookies
                connection2.method(Connection.Method.POST);

                connection2.timeout(20000);

                connection2.data("dmrFormToken", TokenNumber);
                connection2.data("kerne_vis_koeretoejwlw-radio_button_group_key:{actionForm.soegekriterie}", "REGISTRERINGSNUMMER");
                connection2.data("kerne_vis_koeretoej{actionForm.soegeord}", NrPlade);
                connection2.data("kerne_vis_koeretoejactionOverride:search", "Søg");

                Document VehicleDetails = connection2.execute().parse();
                VehicleDetails.select("div").first();

                html = VehicleDetails.html();
                // This strips the tab-button bar from the page. If either marker is absent, FindAll
                // returns "" or a sentinel the page does not hold, and replace changes nothing.
                String S1 = FindAll(html, "<div class=\"h-tab-btns\">", "<div class=\"h-tab-content\">");
                html = html.replace(S1, "");


            } catch (IOException e) {
                // A failed search stores nothing and fetches no tab, so Skat_1 still reads as
                // uncached next time.
                html = "";
                return null;
            }
        }

        // The no-vehicle text returns null before anything is stored, so such a plate is searched
        // online again on every call.
        if (html.contains("Ingen køretøjer fundet")) {
            return null;
        } else {
            // Writes Skat_1 only on the first successful search; commit writes synchronously, and
            // this runs off the main thread.
            if (preferences.getString(NrPlade + "Skat_1", "").equals("")) {
                editor.putString(NrPlade + "Skat_1", html);
                editor.commit();
            }

            // Each tab block below follows one pattern: fetch only when its key is empty and this
            // call opened a session, strip the tab buttons, then store the page. An IOException in
            // one tab is swallowed, so the remaining tabs still run.
            try {
                HTML_Tab = preferences.getString(NrPlade + "Skat_2", "");
                if (HTML_Tab.equals("") && cookies != null) {
                    // Tab index 1 of the session's vehicle view; the later blocks change only
                    // dmr_tabset_tab, 2 to 5, and store under Skat_3 to Skat_6.
                    Connection connection2 = Jsoup.connect("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=1&_pageLabel=vis_koeretoej_side");

                    connection2.cookies(cookies); // Response needs cookies
                    connection2.timeout(20000);

                    Document VehicleDetails = connection2.execute().parse();

                    html = VehicleDetails.html();
                    String S1 = FindAll(html, "<div class=\"h-tab-btns\">", "<div class=\"h-tab-content\">");
                    html = html.replace(S1, "");

                    editor.putString(NrPlade + "Skat_2", html);
                    editor.commit();
                }
            } catch (IOException e) {

            }

            try {
                HTML_Tab = preferences.getString(NrPlade + "Skat_3", "");
                if (HTML_Tab.equals("") && cookies != null) {
                    Connection connection3 = Jsoup.connect("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=2&_pageLabel=vis_koeretoej_side");

                    connection3.cookies(cookies); // Response needs cookies
                    connection3.timeout(20000);

                    Document VehicleDetails = connection3.execute().parse();

                    html = VehicleDetails.html();
                    String S1 = FindAll(html, "<div class=\"h-tab-btns\">", "<div class=\"h-tab-content\">");
                    html = html.replace(S1, "");

                    editor.putString(NrPlade + "Skat_3", html);
                    editor.commit();
                }
            } catch (IOException e) {

            }

            try {
                HTML_Tab = preferences.getString(NrPlade + "Skat_4", "");
                if (HTML_Tab.equals("") && cookies != null) {
                    Connection connection4 = Jsoup.connect("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=3&_pageLabel=vis_koeretoej_side");

                    connection4.cookies(cookies); // Response needs cookies
                    connection4.timeout(20000);

                    Document VehicleDetails = connection4.execute().parse();

                    html = VehicleDetails.html();
                    String S1 = FindAll(html, "<div class=\"h-tab-btns\">", "<div class=\"h-tab-content\">");
                    html = html.replace(S1, "");

                    editor.putString(NrPlade + "Skat_4", html);
                    editor.commit();
                } else {
                    // Without a fetch the stored page is read; if none exists, the default
                    // "IngenInfo" holds no labels, so the three insurance fields come out as "".
                    html = preferences.getString(NrPlade + "Skat_4", "IngenInfo");
                }

                // Forsikring
                Selskab = Find(html, "<span class=\"key\">Selskab:</span>", "</div>");
                // The first step took the text from the label to the end of its div; this narrows
                // it to the value span, so a div holding <span class="value">X</span> yields X.
                Selskab = Find(Selskab, "<span class=\"value\">", "</span>");
                // replace drops each pair of spaces, so four spaces vanish while three leave one.
                Selskab = Selskab.replace("  ", "");
                Selskab = UpdateCharactor(Selskab);

                Status = Find(html, "<span class=\"key\">Status:</span>", "</div>");
                Status = Find(Status, "<span class=\"value\">", "</span>");
                Status = Status.replace("  ", "");

                Oprettet = Find(html, "<span class=\"key\">Oprettet:</span>", "</div>");
                Oprettet = Find(Oprettet, "<span class=\"value\">", "</span>");
                Oprettet = Oprettet.replace("  ", "");

                // Default.InfoSplit separates the values inside the markers in the order Selskab,
                // Status, Oprettet.
                Result = "%%Forsikring_Start%%" + Selskab + Default.InfoSplit + Status + Default.InfoSplit + Oprettet + "%%Forsikring_Slut%%";
            } catch (IOException e) {
                // Reached only when the tab-3 fetch fails; no Forsikring block is added and the
                // three fields keep their earlier values.
                Result = "";
            }

            try {
                HTML_Tab = preferences.getString(NrPlade + "Skat_5", "");
                if (HTML_Tab.equals("") && cookies != null) {
                    Connection connection5 = Jsoup.connect("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=4&_pageLabel=vis_koeretoej_side");

                    connection5.cookies(cookies); // Response needs cookies
                    connection5.timeout(20000);

                    Document VehicleDetails = connection5.execute().parse();

                    html = VehicleDetails.html();
                    String S1 = FindAll(html, "<div class=\"h-tab-btns\">", "<div class=\"h-tab-content\">");
                    html = html.replace(S1, "");

                    editor.putString(NrPlade + "Skat_5", html);
                    editor.commit();
                } else {
                    html = preferences.getString(NrPlade + "Skat_5", "IngenInfo");
                }

                // Afgift Block Find - Første blok med text
                String Afgift_Block = Find(html, "Ejerafgift</span></td>", "</tr>");

                // Only the first Ejerafgift row up to its </tr> is read. With no such row, each
                // part is "", AfgiftTekst becomes " / ", and the digit check below turns it into
                // "Bilen er afmeldt".
                String Afgift_Periode = UpdateCharactor(Find(Afgift_Block, "<td class=\" \"><span>", "</span>").replace("  ", ""));
                String Afgift_Beloeb= Find(Afgift_Block, "<td class=\" tableCellRightAlign\"><span>", "</span>").replace("  ", "");
                AfgiftTekst = Afgift_Beloeb + " / " + Afgift_Periode;

                // Any amount without a digit other than 0 counts as deregistered, including "" and
                // "-".
                if(!Afgift_Beloeb.matches(".*[1-9].*"))
                    AfgiftTekst = "Bilen er afmeldt";

                Log.d("Afgift", AfgiftTekst);

                // Appended after any Forsikring block, so Result may hold both blocks, only this
                // one, or neither.
                Result += "%%Afgift_Start%%" + AfgiftTekst + "%%Afgift_Slut%%";

            } catch (IOException e) {

            }

            try {
                // This last tab is only fetched and stored; nothing is parsed from it here.
                HTML_Tab = preferences.getString(NrPlade + "Skat_6", "");
                if (HTML_Tab.equals("") && cookies != null) {
                    Connection connection6 = Jsoup.connect("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FvisKoeretoej%2FselectTab&kerne_vis_koeretoejdmr_tabset_tab=5&_pageLabel=vis_koeretoej_side");

                    connection6.cookies(cookies); // Response needs cookies
                    connection6.timeout(20000);

                    Document VehicleDetails = connection6.execute().parse();

                    html = VehicleDetails.html();
                    String S1 = FindAll(html, "<div class=\"h-tab-btns\">", "<div class=\"h-tab-content\">");
                    html = html.replace(S1, "");

                    editor.putString(NrPlade + "Skat_6", html);
                    editor.commit();
                } else {
                    html = preferences.getString(NrPlade + "Skat_6", "IngenInfo");
                }

            } catch (IOException e) {

            }
        }

        // On this path Result is never null; it is "" when both parse blocks failed.
        return Result;
    }

    /**
     * Returns the trimmed text between the first Until and the next ParseUntil after it. It returns
     * "" if Until is absent and "-" if ParseUntil does not follow. Example: Find("<a>x</a>", "<a>",
     * "</a>") gives "x".
     */
    public String Find(String Find, String Until, final String ParseUntil) {
        String Parsed = "";
        if (Find.contains(Until)) {
            Parsed = "-";
            try {
                // The search for ParseUntil starts after Until ends, so identical start and end
                // markers find the next copy. When ParseUntil is missing, indexOf gives -1,
                // substring throws, and the preset "-" stands.
                String Rest = Find.substring(Find.indexOf(Until) + Until.length());
                Parsed = Rest.substring(0, Rest.indexOf(ParseUntil)).trim();

            } catch (Exception e) {

            }
        }
        return Parsed;
    }

    /**
     * The result starts at the Until marker and stops just before ParseUntil. Example:
     * FindAll("ABcdEF", "AB", "EF") gives "ABcd". A missing ParseUntil gives "%%ALEX%%ERROR%%".
     */
    public String FindAll(String Find, String Until, final String ParseUntil) {
        String Parsed = "";
        if (Find.contains(Until)) {
            Parsed = "%%ALEX%%ERROR%%";
            try {
                // Unlike Find, Until stays in the result. Callers pass the result to
                // String.replace, and because it is trimmed, any whitespace just before ParseUntil
                // stays in the page.
                String Rest = Find.substring(Find.indexOf(Until));
                Parsed = Rest.substring(0, Rest.indexOf(ParseUntil)).trim();

            } catch (Exception e) {

            }
        }
        return Parsed;
    }

    /**
     * Replaces only the six named entities for Æ, Ø and Å in both cases and leaves other entities
     * as they are, so "S&oslash;" becomes "Sø".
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
}
