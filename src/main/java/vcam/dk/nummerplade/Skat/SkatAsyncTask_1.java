/*
 * Looks up one vehicle in the SKAT motor register as a background task and caches the returned
 * HTML page per plate. onPreExecute blanks the overview fields, and doInBackground calls
 * GetVisKoeretoej. That method either reads the cached page or runs two requests in order: a GET
 * of the search page that gathers cookies, an execution value and a hidden form token, then a POST
 * of the search that reuses all three. Every failure is stored as an HTML page whose head carries
 * the phrase "Ingen oplysninger fundet på SKAT motorregister", and onPostExecute tests for that
 * phrase to either stop or start SkatAsyncTask_2. Cookies, execution, the first registration date
 * and the running flags are static, so every instance shares them.
 */
package vcam.dk.nummerplade.Skat;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoSkat_Fragment;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.R;

/**
 * The result travels in the GetVisKoeretoej field rather than in the String result, since
 * doInBackground returns null.
 */
public class SkatAsyncTask_1 extends AsyncTask<String, Integer, String> {

    /**
     * Static, so each new instance replaces the context used by every instance, including the one
     * passed on to SkatAsyncTask_2.
     */
    private static Context mContext;

    /**
     * Plate read from preferences in onPreExecute; it keys the cache and the Skat_1 to Skat_6
     * entries. The searched text comes from the execute argument, so the two may differ, for
     * example a chassis number searched under the current plate's key.
     */
    String NrPlate = "";
    /**
     * Holds the latest vehicle page or error page; it is set on the background thread and read in
     * onPostExecute.
     */
    String GetVisKoeretoej = "";
    String NrPlateStell = "";
    /**
     * Hidden form token cut from the step-one page and posted back as dmrFormToken; it stays empty
     * when the page has no hidden input.
     */
    String SearcheKey = "";
    String AfgiftTekst = "";

    /**
     * Header whose values are parsed into msCookieManager after each successful request.
     */
    static final String COOKIES_HEADER = "Set-Cookie";

    // Page stored when the motor register cannot be reached
    private static final String MotorRegisterUtilgængelig = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"da\" lang=\"da\">" +
            "  <head><meta " + "Ingen oplysninger fundet på SKAT motorregister" + " >" +
            "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
            "    <title>DMR utilgængelig</title>" +
            "  <script language=\"javascript\" src=\"/support/ga.js\"></script></head>" +
            "  <body style=\"font-family: Verdana, sans-serif;\">" +
            "      <h1>Motorregisteret er utilgængeligt i øjeblikket.</h1>" +
            "      <p>Motorregistret er ikke tilgængeligt i øjeblikket. Dette kan skyldes et servicevindue eller driftsproblemer. Vi arbejder på at få åbnet Motorregistret igen.</p>" +
            "      <p>Hvis du bliver her på siden, viderestilles du automatisk til Motorregistret når vi er oppe igen.</p>" +
            "      <p>Du kan se årsag og status her: <a href=\"http://www.skat.dk/SKAT.aspx?oId=13532&vId=0\">Status</a></p>" +
            "  <p><a href=\"http://skat.dk/\">SKAT Forside</a></p>" +
            "    </div>" +
            "  </body>" +
            "</html>";

    /**
     * This heading is used for every failed request of either step, not only for timeouts.
     */
    private static final String SKATTimeOut = "Forbindelses timeout til SKAT motorregister";

    /**
     * Shared cookie store. Cookies from both steps are added under a null URI, and every stored
     * cookie is sent with each step-two POST, including cookies left by earlier runs.
     */
    public static CookieManager msCookieManager = new CookieManager();
    /**
     * First registration date cut from the vehicle page at the end of GetVisKoeretoej; runs that
     * return early on an error leave the previous value in place.
     */
    public static String FoersteRegDato = "";
    /**
     * Flow id cut from the step-one URL. The default link layout appends "s1" to it in the
     * step-two URL, so a URL holding execution=e1s1 gives "e1", and step two sends execution=e1s1.
     */
    public static String execution = "";
    /**
     * True from onPreExecute until onPostExecute or onCancelled runs.
     */
    public static boolean SkatAsyncTask_1_Running = false;
    /**
     * False only after a finished run whose page held the error phrase; a cancel or a success sets
     * it to true.
     */
    public static boolean SkatStatusHP = true;
    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    public SkatAsyncTask_1(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Every cache write goes through this editor with apply, which stores the values
        // asynchronously.
        editor = preferences.edit();
    }

    //------------------------------------------------------------------------------------------------------------------------------------------------------------
    protected void onPreExecute() {

        SkatAsyncTask_1_Running = true;

        // Read on the UI thread before the background work, so GetVisKoeretoej uses this value for
        // every cache key.
        NrPlate = preferences.getString("NrPlate", "");

        // Spinners and placeholder dashes for insurance and tax are shown while the lookup runs;
        // only the failure branch of onPostExecute switches them off again.
        BilInfoOverblik_Fragment.showRefreshForsikring(true);
        BilInfoOverblik_Fragment.UpdateForsikring(" -", " -", " -");
        BilInfoOverblik_Fragment.showRefreshAfgift(true);
        BilInfoOverblik_Fragment.UpdateAfgift(" -");

        // Starts the progress display at phase 1/2, 30 percent.
        BilInfoSkat_Fragment.UpdateProgress("1/2", 30);
    }

    @Override
    protected String doInBackground(String... params) {

        // The search text: a plate, or a chassis number when it is longer than nine characters.
        NrPlateStell = params[0];

        GetVisKoeretoej(NrPlateStell);

        return null;
    } //doInBackground

    //------------------------------------------------------------------------------------------------------------------------------------------------------------

    protected void onCancelled() {

        // AsyncTask does not call onPostExecute after a cancel, so the flags are reset here and
        // SkatAsyncTask_2 is not started.
        SkatAsyncTask_1_Running = false;
        SkatStatusHP = true;
    }

    protected void onPostExecute(String result) {

        SkatAsyncTask_1_Running = false;

        // Called on both outcomes, before the phrase test, with whatever page the background step
        // left.
        BilInfoSkat_Fragment.LoadHP("1");


        // Every error page built in this class contains the phrase, so any failure, not only a
        // not-found result, ends the chain here.
        if (GetVisKoeretoej.contains("Ingen oplysninger fundet på SKAT motorregister")) {

            BilInfoSkat_Fragment.hideActionBar();

            SkatStatusHP = false;

            BilInfoOverblik_Fragment.showRefreshForsikring(false);
            BilInfoOverblik_Fragment.UpdateForsikring(" -", " -", " -");
            BilInfoOverblik_Fragment.showRefreshAfgift(false);
            BilInfoOverblik_Fragment.UpdateAfgift(" -");
        } else {

            SkatStatusHP = true;
            // Chained only after a page without the error phrase; it gets the preference plate,
            // not the searched text.
            new SkatAsyncTask_2(mContext).execute(NrPlate);
        }

    }

    protected void onProgressUpdate(Integer... progress) {


        // The values 45, 75 and 95 are published. Anything up to 50 maps to phase 1/2, so 45 shows
        // 1/2 while 75 and 95 show 2/2.
        String Fase = "";
        if (progress[0] <= 50) {
            Fase = "1/2";

        } else {
            Fase = "2/2";

        }
        // Any exception from the fragment update is ignored, so a failed display update does not
        // end the task.
        try {
            BilInfoSkat_Fragment.UpdateProgress(Fase, progress[0]);
        } catch (Exception e) {

        }

    }


    /**
     * Returns the vehicle page or an error page and leaves the same text in GetVisKoeretoej; the
     * early returns skip the date extraction at the end.
     */
    public String GetVisKoeretoej(String SearchNrPlade) {

        // The buffer is cleared before the search result is read, so the text holds only the
        // page of the request just made.
        StringBuffer buffer = new StringBuffer();

        // Fetches only when no cached file is found, the preference is empty, or the preference
        // holds an error page. A successful fetch leaves "Gemt" there, which sends later calls to
        // the file read in the else branch.
        if (Default.ReadDate(mContext, NrPlate + "Skat_1").contains("FileNotFound") || (preferences.getString(NrPlate + "Skat_1", "").equals("")) || (preferences.getString(NrPlate + "Skat_1", "").contains("Ingen oplysninger fundet på SKAT motorregister"))) {

            // These per-plate entries are emptied whenever a fresh fetch starts.
            editor.putString(NrPlate + "Skat_2", "");
            editor.putString(NrPlate + "Skat_3", "");
            editor.putString(NrPlate + "Skat_4", "");
            editor.putString(NrPlate + "Skat_5", "");
            editor.putString(NrPlate + "Skat_6", "");
            editor.apply();

            HttpURLConnection conn = null;
            InputStream is = null;
            try {

                URL urlMotor = new URL("https://motorregister.skat.dk/dmr-front/appmanager/skat/dmr?_nfpb=true&_nfpb=true&_pageLabel=vis_koeretoej_side&_nfls=false");
                // SkatHPLink picks one of three URL layouts, and step two branches on the same
                // value, so the search page and the search post use a matching pair. Any value
                // other than "1" or "2" selects the last layout.
                if (preferences.getString("SkatHPLink", "").equals("1")) {
                    urlMotor = new URL("https://motorregister.skat.dk/dmr-front/appmanager/skat/dmr?_nfpb=true&_nfpb=true&_pageLabel=vis_koeretoej_side&_nfls=false");
                } else if (preferences.getString("SkatHPLink", "").equals("2")) {
                    urlMotor = new URL("https://motorregister.skat.dk/dmr-kerne/dk/skat/dmr/front/portlets/koeretoejdetaljer/visKoeretoej/VisKoeretoejController.jpf");
                } else {
                    urlMotor = new URL("https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej");
                }

                conn = (HttpURLConnection) urlMotor.openConnection();
                // Only a 10 second read timeout is set for this GET.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.connect();
                // A failed step one returns here, so no search is posted without execution and
                // form token values.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    conn.disconnect();
                    GetVisKoeretoej = MotorRegisterUtilgængelig;

                    Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);
                    editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                    editor.apply();
                    return GetVisKoeretoej;

                } else {

                    // Each Set-Cookie value is parsed, and only the first cookie of the parsed
                    // list is kept.
                    List<String> cookies = conn.getHeaderFields().get(COOKIES_HEADER);

                    if (cookies != null) {
                        for (String cookie : cookies) {
                            msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    }

                    is = new BufferedInputStream(conn.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String inputLine;
                    while ((inputLine = br.readLine()) != null) {

                        buffer.append(inputLine);
                    }

                    // Example: a connection URL ending in execution=e1s1 gives "e1", the text up
                    // to the first "s". With no execution= in the URL the value is empty.
                    execution = "" + conn.getURL();
                    execution = Find(execution, "execution=", "s");


                    GetVisKoeretoej = buffer.toString();


                    publishProgress(45);

                    // The value of the first hidden input in the page is taken as the form token;
                    // without one the token is empty.
                    SearcheKey = Find(GetVisKoeretoej, "<input type=\"hidden\" value=\"", "\"");

                    // The search form text marks a usable page. The page is stored in the file,
                    // while the preference gets only the marker "Gemt".
                    if (GetVisKoeretoej.contains("Fremsøg køretøj")) {
                        Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);

                        editor.putString(NrPlate + "Skat_1", "Gemt");
                        editor.apply();

                    } else if (GetVisKoeretoej.contains("Motorregisteret er utilgængeligt i øjeblikket")) {

                        // A page that itself reports the register as down is replaced by the fixed
                        // unavailable page, whose phrase makes the next call fetch again; the
                        // search is still posted below.
                        GetVisKoeretoej = MotorRegisterUtilgængelig;

                        Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);
                        editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                        editor.apply();
                    }
                }
            } catch (IOException e2) {
                // Both branches build the same error page from the exception message.
                if (("" + e2).contains("SocketTimeoutException")) {

                    GetVisKoeretoej = ShowHtmlError(SKATTimeOut, e2.getMessage());
                    Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);

                    editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                    editor.apply();
                } else {
                    GetVisKoeretoej = ShowHtmlError(SKATTimeOut, e2.getMessage());
                    Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);

                    editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                    editor.apply();
                }
                return GetVisKoeretoej;
            } catch (Exception e3) {
                // Unlike the other failures, this one updates only the preference, not the file;
                // the phrase in the preference still makes the next call fetch.
                GetVisKoeretoej = ShowHtmlError(SKATTimeOut, e3.getMessage());

                editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                editor.apply();
                return GetVisKoeretoej;
            } finally {
                try {
                    // conn is null if creating the URL or connection failed, and the catch
                    // swallows that case.
                    conn.disconnect();
                } catch (Exception e3) {
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e2) {
                    }
                }
            }

            // Reached only after a step-one response of 200, since every failure above returns.
            // conn and is are reused for step two.
            publishProgress(75);

            try {

                URL urlMotor = new URL("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FfremsoegKoeretoej%2Fsearch&_pageLabel=vis_koeretoej_side");
                if (preferences.getString("SkatHPLink", "").equals("1")) {
                    urlMotor = new URL("https://motorregister.skat.dk/dmr-front/dmr.portal?_nfpb=true&_windowLabel=kerne_vis_koeretoej&kerne_vis_koeretoej_actionOverride=%2Fdk%2Fskat%2Fdmr%2Ffront%2Fportlets%2Fkoeretoej%2Fnested%2FfremsoegKoeretoej%2Fsearch&_pageLabel=vis_koeretoej_side");
                } else if (preferences.getString("SkatHPLink", "").equals("2")) {
                    urlMotor = new URL("https://motorregister.skat.dk/dmr-kerne/dk/skat/dmr/front/portlets/koeretoej/nested/fremsoegKoeretoej/search.do");
                } else {
                    urlMotor = new URL("https://motorregister.skat.dk/dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=" + execution + "s1&_eventId=search");
                }


                conn = (HttpURLConnection) urlMotor.openConnection();

                // Every cookie in the shared store is joined with ";" into one Cookie header. It
                // has to be set before the body is written, because writing opens the connection.
                if (msCookieManager.getCookieStore().getCookies().size() > 0) {

                    conn.setRequestProperty("Cookie",
                            TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
                }

                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                // Example: "AB12345" has 7 characters and is searched as a registration number,
                // while a 17-character chassis number is searched as STELNUMMER.
                String SearchWord = "REGISTRERINGSNUMMER";
                if (SearchNrPlade.length() > 9) {
                    SearchWord = "STELNUMMER";
                }

                Uri.Builder builder = new Uri.Builder();

                // The field names differ per layout, but each post carries the token, the search
                // word and the search text; the default layout also repeats the execution URL as a
                // field name.
                if (preferences.getString("SkatHPLink", "").equals("1")) {
                    builder = new Uri.Builder()
                            .appendQueryParameter("dmrFormToken", SearcheKey)
                            .appendQueryParameter("kerne_vis_koeretoejwlw-radio_button_group_key:{actionForm.soegekriterie}", SearchWord)
                            .appendQueryParameter("kerne_vis_koeretoej{actionForm.soegeord}", SearchNrPlade)
                            .appendQueryParameter("kerne_vis_koeretoejactionOverride:search", "Søg");
                } else if (preferences.getString("SkatHPLink", "").equals("2")) {
                    builder = new Uri.Builder()
                            .appendQueryParameter("dmrFormToken", SearcheKey)
                            .appendQueryParameter("wlw-radio_button_group_key:{actionForm.soegekriterie}", SearchWord)
                            .appendQueryParameter("{actionForm.soegeord}", SearchNrPlade)
                            .appendQueryParameter("actionOverride:search", "Søg");
                } else {
                    builder = new Uri.Builder()
                            .appendQueryParameter("dmrFormToken", SearcheKey)
                            .appendQueryParameter("soegekriterie", SearchWord)
                            .appendQueryParameter("soegeord", SearchNrPlade)
                            .appendQueryParameter("/dmr-kerne/koeretoejdetaljer/visKoeretoej?execution=" + execution + "s1&_eventId=search", "Søg");
                }


                // The encoded query string is written as the form body, so the parameters travel
                // in the POST body rather than in the URL.
                String query = builder.build().getEncodedQuery();

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(query);
                writer.flush();
                writer.close();
                os.close();

                conn.connect();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

                    List<String> cookies = conn.getHeaderFields().get(COOKIES_HEADER);
                    if (cookies != null) {
                        for (String cookie : cookies) {
                            msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    }

                    is = new BufferedInputStream(conn.getInputStream());
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String inputLine;
                    // The step-one page is still in the buffer, so it is emptied before the result
                    // is read.
                    buffer.setLength(0);
                    while ((inputLine = br.readLine()) != null) {

                        buffer.append(inputLine);
                    }

                    GetVisKoeretoej = buffer.toString();
                    publishProgress(95);

                    // Cuts from the first "<div class="h-tab-" up to the content div and deletes
                    // every occurrence of that text. When the start marker is missing the cut is
                    // empty and replace leaves the page unchanged; when the end marker is missing,
                    // everything from the start marker on is removed.
                    String Gem = FindAll(GetVisKoeretoej, "<div class=\"h-tab-", "<div class='h-tab-content'>");
                    GetVisKoeretoej = GetVisKoeretoej.replace(Gem, "");

                    // Same removal for the bottom tab button block, up to its first closing div.
                    Gem = FindAll(GetVisKoeretoej, "<div class=\"h-tab-btns-bottom\">", "</div>");

                    GetVisKoeretoej = GetVisKoeretoej.replace(Gem, "");


                    // A page with the type approval label counts as a found vehicle. Anything else
                    // becomes the not-found error page, which also makes the next call fetch
                    // again.
                    if (GetVisKoeretoej.contains("EF-Type-godkendelsenr")) {
                        Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);

                        editor.putString(NrPlate + "Skat_1", "Gemt");
                        editor.apply();

                    } else {

                        GetVisKoeretoej = ShowHtmlError("Ingen oplysninger fundet på SKAT motorregister", "");
                        Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);
                        editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                        editor.apply();
                    }

                } else {
                    conn.disconnect();

                    // Cached as in step one, replacing the search page step one saved, so the
                    // chain stops and the next run fetches again.
                    GetVisKoeretoej = MotorRegisterUtilgængelig;
                    Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);
                    editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                    editor.apply();
                }


            } catch (IOException e) {
                // These error pages carry the error phrase and are cached as in step one, so
                // onPostExecute stops the chain.
                if (("" + e).contains("SocketTimeoutException")) {
                    // A timeout shows the whole exception text; other I/O errors show a localized
                    // prefix plus the message.
                    GetVisKoeretoej = ShowHtmlError(SKATTimeOut, "" + e);
                } else {
                    GetVisKoeretoej = ShowHtmlError(SKATTimeOut, mContext.getString(R.string.HttpGetError3) + e.getMessage());
                }
                Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);
                editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                editor.apply();
                return GetVisKoeretoej;
            } catch (Exception e) {
                // Failures that are not I/O errors get a different localized prefix and are cached
                // the same way.
                GetVisKoeretoej = ShowHtmlError(SKATTimeOut, mContext.getString(R.string.HttpGetError4) + e.getMessage());
                Default.SaveDate(mContext, NrPlate + "Skat_1", GetVisKoeretoej);
                editor.putString(NrPlate + "Skat_1", GetVisKoeretoej);
                editor.apply();
                return GetVisKoeretoej;
            } finally {
                // Close Stream and disconnect HTTPS connection.
                try {
                    conn.disconnect();
                } catch (Exception e) {
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }

            }

        } else {
            // Cached path: the page comes from the file and no request is made.
            GetVisKoeretoej = Default.ReadDate(mContext, NrPlate + "Skat_1");
        }


        // Two cuts are made: first the div after the label, then the text of its value span. If
        // the label is missing, both cuts return an empty string.
        FoersteRegDato = Find(GetVisKoeretoej, "Første registrerings&shy;dato:", "</div>");
        FoersteRegDato = Find(FoersteRegDato, "value\">", "</span>");

        return GetVisKoeretoej;
    }


    /**
     * Returns the trimmed text between the first StartStreng and the next SlutStreng after it, or
     * "" when StartStreng is absent. When SlutStreng is missing, the substring call throws and the
     * untrimmed remainder after StartStreng is returned. Example: Find("x=ab;c", "x=", ";") gives
     * "ab".
     */
    public String Find(String soegestreng, String StartStreng, String SlutStreng) {

        String Retur = "";

        if (soegestreng.contains(StartStreng)) {
            Retur = "-";
            try {
                Retur = soegestreng.substring(soegestreng.indexOf(StartStreng) + StartStreng.length());
                Retur = Retur.substring(0, Retur.indexOf(SlutStreng)).trim();
            } catch (Exception e) {
            }
        }

        return Retur;
    }

    /**
     * Works like Find, but the cut keeps StartStreng at its front. It returns "" when StartStreng
     * is absent and the untrimmed tail from StartStreng when SlutStreng is missing. Example:
     * FindAll("a<b>c<d>", "<b>", "<d>") gives "<b>c".
     */
    public String FindAll(String soegestreng, String StartStreng, String SlutStreng) {

        String Retur = "";

        if (soegestreng.contains(StartStreng)) {
            Retur = "%%ALEX%%ERROR%%";
            try {
                Retur = soegestreng.substring(soegestreng.indexOf(StartStreng));
                Retur = Retur.substring(0, Retur.indexOf(SlutStreng)).trim();

            } catch (Exception e) {
            }
        }
        return Retur;
    }

    /**
     * Turns the six named entities for Æ, Ø and Å, upper and lower case, into those letters; other
     * entities stay as they are.
     */
    public String UpdateCharactor(String Text) {

        Text = Text.replace("&AElig;", "Æ");
        Text = Text.replace("&aelig;", "æ");
        Text = Text.replace("&Oslash;", "Ø");
        Text = Text.replace("&oslash;", "ø");
        Text = Text.replace("&Aring;", "Å");
        Text = Text.replace("&aring;", "å");

        return Text;
    }

    /**
     * Heading and Text are inserted as raw HTML. The fixed phrase in the head is what
     * onPostExecute and the cache check look for, whatever the heading says.
     */
    public static String ShowHtmlError(String Heading, String Text) {

        return "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"da\" lang=\"da\">" +
                "  <head><meta " + "Ingen oplysninger fundet på SKAT motorregister" + " >" +
                "    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">" +
                "    <title>DMR utilgængelig</title>" +
                "  <script language=\"javascript\" src=\"/support/ga.js\"></script></head>" +
                "  <body style=\"font-family: Verdana, sans-serif;\">" +
                "      <h1>" + Heading + "</h1><br><br>" +
                Text +
                "    </div>" +
                "  </body>" +
                "</html>";

    }


}
