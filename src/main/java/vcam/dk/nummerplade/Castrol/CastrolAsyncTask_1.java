/*
 * Fetches an engine-oil recommendation for one number plate from a remote oil-selector service and
 * shows oil type, oil volume and two service intervals in BilInfoOverblik_Fragment. onPreExecute
 * blanks the fragment's fields and reads the plate prefix. doInBackground runs GetVisKoeretoej on
 * the worker thread, and onPostExecute pushes the parsed fields back, judging success only by
 * whether the field GetVisKoeretoej contains "Ingen oplysninger". GetVisKoeretoej chains three
 * HTTP requests that share one static cookie store: a GET of the search page, a POST that turns
 * the plate into a vehicle id, and a POST that fetches the recommendation for that id. findInfo
 * then cuts the four values out of the raw response text with Find, and results or error texts are
 * stored under NrPlate+"Castrol_1" both through Default.SaveDate and in the default
 * SharedPreferences.
 */
package vcam.dk.nummerplade.Castrol;

import android.content.Context;
import android.content.SharedPreferences;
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
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.R;

/**
 * The String parameter is the plate sent to the service and no progress is published in this
 * class. doInBackground returns null, so onPostExecute reads the instance fields instead of its
 * argument.
 */
public class CastrolAsyncTask_1 extends AsyncTask <String, Integer, String> {
    /**
     * Static, so any code can see whether an instance is between onPreExecute and one of its end
     * callbacks; it is set true in onPreExecute and false in both onPostExecute and onCancelled.
     */
    public static boolean CastrolAsyncTask_1_Running = false;

    String NrPlate = "";
    String GetVisKoeretoej = "";
    String NrPlateStell = "";

    static final String COOKIES_HEADER = "Set-Cookie";
    /**
     * Static, so cookies gathered by one run are still sent by later instances of this task.
     */
    public static CookieManager msCookieManager = new CookieManager();
    String SearcheKey = "";

    SharedPreferences preferences;
    SharedPreferences.Editor editor;
    /**
     * Static, so constructing a new instance replaces the context that GetVisKoeretoej uses for
     * Default.SaveDate/ReadDate and string resources.
     */
    private static Context mContext;

    /**
     * Filled by findInfo on the worker thread and read by onPostExecute; findInfo sets "-" where a
     * value is missing or fails its check.
     */
    String Oil = "";
    String OilVolumen = "";
    String MaxInterval = "";
    String NormalInterval = "";

    /**
     * The context's default SharedPreferences hold both the plate prefix read in onPreExecute and
     * the per-plate result key.
     */
    public CastrolAsyncTask_1(Context ctx){
        mContext = ctx;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        editor = preferences.edit();
    }

    /**
     * Runs on the UI thread before doInBackground; NrPlate must be read here because
     * doInBackground and GetVisKoeretoej use it as the key prefix.
     */
    protected void onPreExecute() {
        CastrolAsyncTask_1_Running = true;
        NrPlate = preferences.getString("NrPlate","");
        BilInfoOverblik_Fragment.showRefreshServiceInterval(true);
        BilInfoOverblik_Fragment.UpdateServiceintervaller(" -", " -", " -", " -");
    }

    /**
     * The error paths in GetVisKoeretoej all leave text containing "Ingen oplysninger", which
     * shows dashes; any other text means findInfo has run and its fields are shown.
     */
    protected void onPostExecute(final String result) {
        CastrolAsyncTask_1_Running = false;
        BilInfoOverblik_Fragment.showRefreshServiceInterval(false);
        if (GetVisKoeretoej.contains("Ingen oplysninger")){
            BilInfoOverblik_Fragment.UpdateServiceintervaller(" -", " -", " -", " -");
        }else {
            BilInfoOverblik_Fragment.UpdateServiceintervaller(Oil, OilVolumen, MaxInterval, NormalInterval);
        }
    }

    @Override
    protected void onCancelled() {
        // Cancellation only clears the flag and hides the indicator; the fields keep the " -" set
        // in onPreExecute.
        CastrolAsyncTask_1_Running = false;
        BilInfoOverblik_Fragment.showRefreshServiceInterval(false);
    }

    @Override
    protected String doInBackground(String... params) {
        // commit writes synchronously and updates the in-memory preferences, so the check at the
        // top of GetVisKoeretoej reads this empty value in the same run.
        editor.putString(NrPlate+"Castrol_1", "");
        editor.commit();
        // The plate sent to the service comes from params[0], while the storage key prefix is
        // NrPlate read in onPreExecute.
        NrPlateStell = params[0]; // hent nummerplade input....
        GetVisKoeretoej(NrPlateStell);
        return null;
    }

    /**
     * Returns the final value of GetVisKoeretoej, either raw response text or an "Ingen
     * oplysninger" message, and leaves the same text in the field for onPostExecute. An early
     * return in any step skips the later steps, and each step's finally block disconnects and
     * closes the stream.
     */
    public String GetVisKoeretoej(String nrPlateStell) {
        HttpURLConnection urlConnection = null;
        InputStream in = null;

        // The one buffer is shared by all three requests and emptied before each later response
        // is read, so every search runs over that response alone.
        StringBuffer stringBuilder = new StringBuffer();

        // Queries the service when Default.ReadDate's text contains "FileNotFound", the preference
        // is empty, or it holds an earlier error text; otherwise the stored response is parsed
        // again without network access.
        if (Default.ReadDate(mContext, NrPlate+"Castrol_1").contains("FileNotFound") || preferences.getString(NrPlate+"Castrol_1","").equals("") || preferences.getString(NrPlate+"Castrol_1","").contains("Ingen oplysninger")) {
            try {

                String url = "https://applications.castrol.com/oilselector/da_da/c/search";

                URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri.openConnection();

                urlConnection.setReadTimeout(10000);

                // Step one is a plain GET of the search page, used for the cookies it sets; its
                // body is read into the buffer but not searched.
                urlConnection.connect();

                int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    List<String> cookiesHeader = urlConnection.getHeaderFields().get(COOKIES_HEADER);
                    if (cookiesHeader != null) {
                        for (String cookie : cookiesHeader) {
                            // HttpCookie.parse can return several cookies for one header, but only
                            // the first is kept; the null URI stores it without associating it
                            // with a URI.
                            msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    }
                    InputStream inputStream = urlConnection.getInputStream();

                    // read the inputStream
                    in = new BufferedInputStream(inputStream);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line;

                    // readLine drops line breaks, so the lines are joined with no newline between
                    // them and the searches rely only on markers within the text.
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    GetVisKoeretoej = stringBuilder.toString();
                } else {
                    // A non-200 answer saves an error text but does not return, so step two still
                    // runs and overwrites GetVisKoeretoej.
                    urlConnection.disconnect();
                    this.GetVisKoeretoej = "Ingen oplysninger - HTTP error";
                    Default.SaveDate(mContext, NrPlate+"Castrol_1",this.GetVisKoeretoej);
                    editor.putString(NrPlate + "Castrol_1", this.GetVisKoeretoej).apply();
                }
            } catch (IOException e) {
                // Network errors in step one save a timeout message in both stores and return
                // before steps two and three.
                if ((""+e).contains("SocketTimeoutException")){
                    GetVisKoeretoej = "Ingen oplysninger - Forbindelses timeout";
                    Default.SaveDate(mContext, NrPlate+"Castrol_1",GetVisKoeretoej);
                    editor.putString(NrPlate + "Castrol_1", GetVisKoeretoej).apply();
                }else {
                    GetVisKoeretoej = "Ingen oplysninger - Forbindelses timeout";
                    Default.SaveDate(mContext, NrPlate + "Castrol_1", GetVisKoeretoej);
                    editor.putString(NrPlate + "Castrol_1", GetVisKoeretoej).apply();
                }
                return GetVisKoeretoej;
            } catch (Exception ex) {
                GetVisKoeretoej = "Ingen oplysninger - Forbindelses timeout";
                Default.SaveDate(mContext, NrPlate + "Castrol_1", GetVisKoeretoej);
                editor.putString(NrPlate + "Castrol_1", GetVisKoeretoej).apply();
                return GetVisKoeretoej;
            } finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                    }
                }
            }

            // Look up the vehicle id used as search key for the recommendation
            try {
                // Step two puts the plate in the query string, and its response is scanned for the
                // vehicle id.
                String url = "https://applications.castrol.com/oilselector/rest/license/getLicensePlate?categoryID=1&countryISO3=DNK&databaseCode=DAN_RETAIL&languageISO3=DAN&licensePlate=" + nrPlateStell;

                URL uri = new URL(url);
                urlConnection = (HttpURLConnection) uri.openConnection();

                if (msCookieManager.getCookieStore().getCookies().size() > 0) {
                    // All stored cookies go out as one Cookie header joined by ";"; with an empty
                    // store no header is set.
                    urlConnection.setRequestProperty("Cookie", TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
                }

                urlConnection.setReadTimeout(10000);

                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // The stream is opened and closed without writing, so the POST has an empty body;
                // setDoOutput(true) is what allows getOutputStream.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();

                int statusCode = urlConnection.getResponseCode();
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    List<String> cookiesHeader = urlConnection.getHeaderFields().get(COOKIES_HEADER);
                    if (cookiesHeader != null) {
                        for (String cookie : cookiesHeader) {
                            msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                        }
                    }
                    InputStream inputStream = urlConnection.getInputStream();

                    // read the inputStream
                    in = new BufferedInputStream(inputStream);

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                    String line;

                    stringBuilder.setLength(0);
                    while ((line = reader.readLine()) != null) {
                        stringBuilder.append(line);
                    }

                    GetVisKoeretoej = stringBuilder.toString();

                    // The search key is the text between the first "id":" and the next quote, e.g.
                    // {"id":"ab12","n":1} gives ab12.
                    if (GetVisKoeretoej.contains("\"id\":\"")) {
                        SearcheKey = Find(GetVisKoeretoej, "\"id\":\"", "\"");
                    } else {
                        // With no id in the answer, SearcheKey keeps its empty initial value, so
                        // step three is skipped and "Ingen oplysninger fundet" is returned.
                        GetVisKoeretoej = "Ingen oplysninger fundet";
                        Default.SaveDate(mContext, NrPlate + "Castrol_1", GetVisKoeretoej);
                        editor.putString(NrPlate + "Castrol_1", GetVisKoeretoej).apply();
                    }
                } else {
                    // A non-200 answer here clears the text and falls through without setting
                    // SearcheKey, so the method ends in the "Ingen oplysninger fundet" branch.
                    urlConnection.disconnect();
                    GetVisKoeretoej = "";
                }
            } catch (IOException e) {
                // Failures in step two return without saving anything, so the preference stays
                // empty; like step three, the result carries "Ingen oplysninger" for the dashes.
                if ((""+e).contains("SocketTimeoutException")){
                    return GetVisKoeretoej = "Ingen oplysninger" + e;
                }
                return GetVisKoeretoej = "Ingen oplysninger " + mContext.getString(R.string.HttpGetError3) + e.getMessage();
            } catch (Exception ex) {
                return GetVisKoeretoej = "Ingen oplysninger " + mContext.getString(R.string.HttpGetError4) + ex.getMessage();
            } finally {
                if (urlConnection != null) {
                    try {
                        urlConnection.disconnect();
                    } catch (Exception e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (final IOException e) {
                    }
                }
            }

            if (SearcheKey != "") {
                try {
                    // Step three sends the id from step two as the type parameter; its body is the
                    // recommendation text that findInfo parses and that is stored for later runs.
                    String url = "https://applications.castrol.com/oilselector/rest/recommendation/getRecommendationUsingDatabaseCode?databaseCode=DAN_RETAIL&languageISO3=DAN&type=" + SearcheKey;

                    URL uri = new URL(url);
                    urlConnection = (HttpURLConnection) uri.openConnection();

                    if (msCookieManager.getCookieStore().getCookies().size() > 0) {
                        urlConnection.setRequestProperty("Cookie", TextUtils.join(";", msCookieManager.getCookieStore().getCookies()));
                    }

                    urlConnection.setReadTimeout(10000);

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoInput(true);
                    urlConnection.setDoOutput(true);

                    OutputStream os = urlConnection.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(
                            new OutputStreamWriter(os, "UTF-8"));
                    writer.flush();
                    writer.close();
                    os.close();

                    urlConnection.connect();

                    int statusCode = urlConnection.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        List<String> cookiesHeader = urlConnection.getHeaderFields().get(COOKIES_HEADER);
                        if (cookiesHeader != null) {
                            for (String cookie : cookiesHeader) {
                                msCookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
                            }
                        }
                        InputStream inputStream = urlConnection.getInputStream();

                        // read the inputStream
                        in = new BufferedInputStream(inputStream);

                        BufferedReader reader = new BufferedReader(new InputStreamReader(in));

                        String line;

                        stringBuilder.setLength(0);
                        while ((line = reader.readLine()) != null) {
                            stringBuilder.append(line);
                        }

                        GetVisKoeretoej = stringBuilder.toString();

                        // Parses the fresh response into the four fields shown by onPostExecute;
                        // the raw text, not the fields, is what gets stored.
                        findInfo(GetVisKoeretoej);

                        Default.SaveDate(mContext, NrPlate + "Castrol_1", GetVisKoeretoej);
                        // Once a recommendation is saved, the preference holds "Gemt" and the file
                        // holds its text, so the test above can pick the cached branch next
                        // time instead of querying again.
                        editor.putString(NrPlate + "Castrol_1", "Gemt").commit();
                    } else {
                        urlConnection.disconnect();
                        // Returns before this step saves anything, so the stores keep whatever
                        // earlier steps or doInBackground left there.
                        return GetVisKoeretoej = "Ingen oplysninger";
                    }
                } catch (IOException e) {
                    if ((""+e).contains("SocketTimeoutException")){
                        return GetVisKoeretoej = "Ingen oplysninger" + e;
                    }
                    return GetVisKoeretoej = "Ingen oplysninger " + mContext.getString(R.string.HttpGetError3) + e.getMessage();
                } catch (Exception ex) {
                    return GetVisKoeretoej = "Ingen oplysninger " + mContext.getString(R.string.HttpGetError4) + ex.getMessage();
                } finally {
                    if (urlConnection != null) {
                        try {
                            urlConnection.disconnect();
                        } catch (Exception e) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (final IOException e) {
                        }
                    }
                }
            }else {
                // Reached when step two found no id or answered with a non-200 status.
                return GetVisKoeretoej = "Ingen oplysninger fundet";
            }
            return GetVisKoeretoej;
        }else {
            // Reads the stored response text and runs the same parser used for a fresh answer.
            GetVisKoeretoej = Default.ReadDate(mContext, NrPlate+"Castrol_1");

            findInfo(GetVisKoeretoej);
        }

        return GetVisKoeretoej;
    }

    /**
     * Each value is found by plain text search, not JSON parsing: a labelled segment is cut out
     * first, then a smaller piece inside it, and a value failing its check becomes "-".
     */
    void findInfo(String gvk){
        String extractreset = "";

        if (gvk.contains("W-")) {
            extractreset = Find(gvk, "name\":\"Castrol", ",");

            // For ..."name":"Castrol Abc 5W-30 X",... the first Find gives Abc 5W-30 X" (trimmed,
            // up to the comma), and this one takes the text between its first two spaces, 5W-30.
            // If the text has "W-" but no name":"Castrol, extractreset is "" and Oil becomes "".
            Oil = Find(extractreset, " ", " ");
        } else {
            Oil = "-";
        }

        // When the second word is Start, as in Castrol Abc Start 5W-30 X, Oil is taken from after
        // "Start " instead, giving 5W-30.
        if (Oil.contains("Start")) {
            if (extractreset.contains("W-")) {
                Oil = Find(extractreset, "Start ", " ");
            } else {
                Oil = "-";
            }
        }

        //Olievolumen
        if (gvk.contains("Kapacitet")) {
            // Takes the text after "Kapacitet" up to the next quote, e.g. Kapacitet 4,3 liter"
            // gives 4,3 liter.
            OilVolumen = Find(gvk, "Kapacitet", "\"");

            // Values without "liter", or starting with the digit 1 (such as 1,5 liter or 12
            // liter), are replaced by "-".
            if (!OilVolumen.contains("liter") || OilVolumen.startsWith("1")) {
                OilVolumen = "-";
            }
        } else {
            OilVolumen = "-";
        }

        //Maks. int
        if (gvk.contains("\"name\":\"Forlænget")) {
            // The segment runs from the "Forlænget" name to the next }}, so Skift is searched only
            // inside that block; e.g. Skift 30.000 km / 24 mdr" gives 30.000 km / 24 mdr, kept
            // because it contains "/".
            extractreset = Find(gvk, "\"name\":\"Forlænget", "}},");
            MaxInterval = Find(extractreset, "Skift", "\"");
            if (!MaxInterval.contains("/")) {
                MaxInterval = "-";
            }
        } else {
            MaxInterval = "-";
        }

        //Normal inter.
        if (gvk.contains("\"name\":\"Normal")) {
            // Same pattern for the "Normal" block; a missing }}, makes the segment "-", Skift is
            // then not found, and the interval becomes "-".
            extractreset = Find(gvk, "\"name\":\"Normal", "}},");
            NormalInterval = Find(extractreset, "Skift", "\"");
            if (!NormalInterval.contains("/")) {
                NormalInterval = "-";
            }
        } else {
            NormalInterval = "-";
        }
    }

    /**
     * Returns the trimmed text between the first start and the first end after it, e.g.
     * Find("a=[x]", "[", "]") gives x. It gives "" when start is absent and "-" when end is
     * absent, because indexOf then returns -1 and substring throws.
     */
    public String Find(String fullLine, String start, String end) {
        if (fullLine.contains(start)) {
            String returnVal = "-";
            try {
                int idx = fullLine.indexOf(start);
                String extractreset = fullLine.substring(idx + start.length());

                idx = extractreset.indexOf(end);
                return extractreset.substring(0, idx).trim();
            } catch (Exception ex) {

            }
            return returnVal;
        } else {
            return "";
        }
    }
    /**
     * Like Find, but the result keeps the start marker and end is searched from the marker's first
     * character, e.g. Find_NoLength("a[x]b", "[", "]") gives [x; an end that occurs at the
     * marker's first character gives "".
     */
    public String Find_NoLength(String fullLine, String start, String end) {
        if (fullLine.contains(start)) {
            String returnVal = "-";
            try {
                int idx = fullLine.indexOf(start);
                String extractreset = fullLine.substring(idx);

                idx = extractreset.indexOf(end);
                return extractreset.substring(0, idx).trim();
            } catch (Exception ex) {

            }
            return returnVal;
        } else {
            return "";
        }
    }
    /**
     * Keeps the start marker and drops end.length() characters before the end marker, e.g.
     * FindAll("a[xy]b", "[", "]") gives [x. When end is missing or that cut index would be
     * negative, substring throws and the fixed error marker string is returned.
     */
    public String FindAll(String fullLine, String start, String end) {
        if (fullLine.contains(start)) {
            String returnVal = "%%JEFF%%ERROR%%";
            try {
                int idx = fullLine.indexOf(start);
                String extractreset = fullLine.substring(idx);

                idx = extractreset.indexOf(end);
                return extractreset.substring(0, idx-end.length()).trim();
            } catch (Exception ex) {

            }
            return returnVal;
        } else {
            return "";
        }
    }

}
