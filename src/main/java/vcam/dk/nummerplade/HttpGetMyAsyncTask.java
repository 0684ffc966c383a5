/*
 * Downloads a vehicle-information page or an inspection-report page over HTTP on a background
 * thread, cuts fields out of the HTML by plain string search, and stores them in the default
 * SharedPreferences under keys that begin with the plate number. Preference flags set by callers
 * decide the path. "TrafikSynInfo" or "TrafikSynInfoLog" select TrafikSynInfo, and "TrafikInfoRap"
 * selects TrafikInfoRap in doInBackground; the same flags pick the result handling in
 * onPostExecute. Both parsers report through the shared field samlet, which holds "OK" or a status
 * text. A horizontal progress dialog is driven by a separate thread that raises the stored
 * "progressBarStatus" every 500 ms and posts to a Handler; if it reaches 100 while the dialog
 * still shows, the task held by BilInfoActivity or BilInfoTrafik_Fragment is cancelled as a
 * timeout. Results end in an alert dialog, a list of matching vehicles, a fragment refresh or a
 * fresh start of MainActivity.
 */
package vcam.dk.nummerplade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoTrafik_Fragment;

/**
 * Takes a URL and an optional plate number as String parameters; the returned String is samlet,
 * and onPostExecute reads that field directly instead of its parameter.
 */
public class HttpGetMyAsyncTask extends AsyncTask<String, Void, String> {
    /**
     * Created by UpdateDialog and read from three threads: the UI thread, the worker thread and
     * the progress thread, which uses its progress and isShowing state.
     */
    ProgressDialog dialog;
    /**
     * Bound to the looper of the thread that builds the task, so handleMessage can update the
     * dialog while the progress thread only posts empty messages.
     */
    Handler progressHandler;
    /**
     * Local copy of the stored "progressBarStatus"; the preference is the value every thread reads
     * and writes, and this field only caches the last read.
     */
    int progressBarStatus = 0;
    int progressBarStatusCount = 0;
    static HttpGetMyAsyncTask myTaskInfo;
    private Context mContext;
    /**
     * Plate number that prefixes every stored key, such as plate + "BilInfo4"; read from "NrPlate"
     * at construction and replaced by a second execute parameter when one is given.
     */
    private String Nrplade = "";
    /**
     * Scratch string shared by several parsing steps; it is overwritten before each use and
     * carries no meaning between them.
     */
    String temp = "";
    /**
     * Parse status: it stays "OK" unless a parsing step writes a status text into it, and each
     * parser copies it into samlet before returning.
     */
    String checkInfo = "OK";
    /**
     * Progress thread started by UpdateDialog only while this field is null; every dismissal path
     * interrupts it so its sleep ends.
     */
    Thread background = null;

    SharedPreferences.Editor editor;
    SharedPreferences preferences;
    /**
     * Static so that any instance can see it; onPreExecute sets it and onPostExecute or
     * onCancelled clears it, and DialogNrplateListView starts no new task while it is true.
     */
    public static boolean HttpGetMyAsyncTask_Running;

    /**
     * Kept in fields rather than locals so CloseConnection, called from the cancel listener, the
     * progress thread or a retry, can reach the request that readInputStreamToString has open.
     */
    HttpURLConnection connection = null;
    InputStream is = null;

    /**
     * Reads the plate once from "NrPlate". The handler takes the newest stored progress instead of
     * data from the message, so any thread can write the preference and then post an empty message
     * to have that value shown.
     */
    public HttpGetMyAsyncTask(Context context) {
        mContext = context;

        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        Nrplade = preferences.getString("NrPlate", "");

        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The dialog is still null if a message arrives before UpdateDialog has built it,
                // or if building it failed.
                if (dialog != null) {
                    progressBarStatus = preferences.getInt("progressBarStatus", 0);
                    dialog.setProgress(progressBarStatus);
                }
            }
        };
    }

    @Override
    protected void onPreExecute() {
        HttpGetMyAsyncTask_Running = true;

        if (preferences.getBoolean("TrafikSynInfo", false) || preferences.getBoolean("TrafikSynInfoLog", false)) {
            UpdateDialog("Information hentes...");
        }
        // When the info flags and the report flag are all set, this second call replaces the first
        // dialog, because UpdateDialog dismisses any dialog it finds.
        if (preferences.getBoolean("TrafikInfoRap", false)) {
            UpdateDialog("Synsrapport hentes...");
        }
    }


    /**
     * params[0] is the URL, and params[1], when present and not null, replaces the plate read in
     * the constructor. Both parsers can run in one call; samlet then holds the result of the one
     * that ran last.
     */
    @Override
    protected String doInBackground(String... params) {
        String UrlString = params[0];
        // With only one parameter, reading params[1] throws ArrayIndexOutOfBoundsException, which
        // is caught, so the stored plate stays in use.
        try {
            if (params[1] != null) {
                Nrplade = params[1];
            }
        } catch (Exception e) {
        }
        // The flags are read again here, on the worker thread, so a flag changed after
        // onPreExecute still selects the parser.
        if (preferences.getBoolean("TrafikSynInfo", false) || preferences.getBoolean("TrafikSynInfoLog", false)) {
            TrafikSynInfo(mContext, UrlString);
        }
        if (preferences.getBoolean("TrafikInfoRap", false)) {
            TrafikInfoRap(mContext, UrlString);
        }

        // A result of "Fejl" or one whose text holds "SocketTimeoutException" triggers a second
        // attempt. The stored progress is first set to 10 so the progress thread has room before
        // it reaches 100. "Fejl" also covers a non-200 reply, because that yields an empty
        // response. checkInfo is set back to "OK" first, so a successful attempt is not reported
        // with the failed one's status.
        if (samlet.equals("Fejl") || samlet.contains("SocketTimeoutException")) {
            CloseConnection();
            checkInfo = "OK";

            editor = preferences.edit();
            editor.putInt("progressBarStatus", 10);
            editor.commit();

            if (preferences.getBoolean("TrafikSynInfo", false) || preferences.getBoolean("TrafikSynInfoLog", false)) {
                TrafikSynInfo(mContext, UrlString);
            }
            if (preferences.getBoolean("TrafikInfoRap", false)) {
                TrafikInfoRap(mContext, UrlString);
            }
        }
        // A third and last attempt runs with the stored progress at 15. Example: the first two
        // downloads both give "Fejl", so the page is fetched three times, and samlet then holds
        // whatever the third attempt returns.
        if (samlet.equals("Fejl") || samlet.contains("SocketTimeoutException")) {
            CloseConnection();
            checkInfo = "OK";

            editor = preferences.edit();
            editor.putInt("progressBarStatus", 15);
            editor.commit();

            if (preferences.getBoolean("TrafikSynInfo", false) || preferences.getBoolean("TrafikSynInfoLog", false)) {
                TrafikSynInfo(mContext, UrlString);
            }
            if (preferences.getBoolean("TrafikInfoRap", false)) {
                TrafikInfoRap(mContext, UrlString);
            }
        }
        // The returned value is the same string onPostExecute later reads from samlet.
        return samlet;
    }

    @Override
    protected void onCancelled() {
        // Setting progress to 100 ends the progress thread's loop. Clearing the flags keeps a
        // later task from taking over this lookup; the timeout and report flags are read before
        // they are cleared, so a timed-out inspection report gets the report's timeout dialog.
        boolean TimeOut = preferences.getBoolean("TrafikSynInfoTimeout", false);
        boolean InfoRap = preferences.getBoolean("TrafikInfoRap", false);
        HttpGetMyAsyncTask_Running = false;
        editor = preferences.edit();
        editor.putInt("progressBarStatus", 100);
        editor.putBoolean("TrafikSynInfo", false);
        editor.putBoolean("TrafikInfoRap", false);
        editor.putBoolean("TrafikSynInfoTimeout", false);
        editor.commit();
        // Dismissal can throw if the window behind the dialog is gone, so the call is wrapped and
        // the exception ignored.
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        // Interrupting ends the progress thread's sleep, so it stops posting progress for a task
        // that has already ended.
        if (background != null) {
            try {
                background.interrupt();
            } catch (Exception e) {
            }
        }

        // Example: when a timeout is flagged and "TrafikInfoRap" was true, ErrorInfoLogTimeOut is
        // shown; when a timeout is flagged with neither a log nor a report flag, ErrorTimeOut is
        // shown, which offers to reopen MainActivity; when no timeout is flagged, the user
        // cancelled, so only a toast appears.
        if (TimeOut) {
            if (preferences.getBoolean("TrafikSynInfoLog", false) || InfoRap) {
                ErrorInfoLogTimeOut();
            } else {
                ErrorTimeOut();
            }
        } else {
            Toast.makeText(mContext, "Hentningen anulleret!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Fetches the default preferences again; this is the same shared file the constructor
        // opened.
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        if (background != null) {
            try {
                background.interrupt();
            } catch (Exception e) {
            }
        }
        // This local editor collects every write in the branches below, and the apply at the end
        // stores those still pending.
        SharedPreferences.Editor editor = preferences.edit();
        if (preferences.getBoolean("TrafikSynInfo", false) || preferences.getBoolean("TrafikSynInfoLog", false)) {
            editor.putInt("progressBarStatus", 100);

            // For a failed download in log mode, the timeout dialog is shown. Otherwise
            // "AabenSkat" is committed before MainActivity starts, so the activity can read it at
            // once.
            if (samlet.equals("Fejl") || samlet.contains("SocketTimeoutException")) {
                if (preferences.getBoolean("TrafikSynInfoLog", false)) {
                    ErrorInfoLogTimeOut();
                } else {
                    editor.putBoolean("AabenSkat", true);
                    editor.commit();
                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                }
            } else if (samlet.contains("host")) {
                NoNetwork(samlet.replace("trafikstyrelsen.", ""));

            } else if (samlet.equals("OK")) {
                Default.SaveDate(mContext, preferences);

                // The flag is cleared before the list appears, so a later "OK" on this instance is
                // not mistaken for another multi-vehicle result.
                if (flerebilerfundet) {
                    flerebilerfundet = false;

                    DialogNrplateListView(mContext, Flerebiler);
                } else {
                    if (preferences.getBoolean("TrafikSynInfoLog", false)) {
                        // Defaults to 1 so that if tabLayout is null or throws, neither fragment
                        // is refreshed.
                        int selectedTab = 1;
                        try {
                            selectedTab = MainActivity.tabLayout.getSelectedTabPosition();
                        } catch (Exception e) {
                        }
                        if (selectedTab == 0) {
                            BilInfoTrafik_Fragment.UpdateInfo();
                            BilInfoOverblik_Fragment.UpdateInfo();
                        }
                    } else {
                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                    }
                }
            } else {
                // Any other status text, such as "IngenResultater", the no-inspection message or a
                // parse status, stamps plate + "BilInfo00" with the current time in
                // day-month-year, 24-hour form.
                Calendar c = Calendar.getInstance();
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                String formattedDate = df.format(c.getTime());
                editor.putString(Nrplade + "BilInfo00", formattedDate);
                editor.apply();

                if (preferences.getBoolean("TrafikSynInfoLog", false)) {
                    ErrorInfoLog(Nrplade, samlet.replace("trafikstyrelsen.", ""));
                } else {
                    // Outside log mode, the no-inspection message is shown in a dialog only when
                    // plate + "BilInfo0" already holds data from an earlier fetch; otherwise
                    // MainActivity is started.
                    if (samlet.equals("Ingen syn's oplysninger fundet for dette køretøj.") &&
                            !preferences.getString(Nrplade + "BilInfo0", "IngenInfo").equals("IngenInfo")) {
                        ErrorInfoLog(Nrplade, samlet.replace("trafikstyrelsen.", ""));
                    } else {
                        mContext.startActivity(new Intent(mContext, MainActivity.class));
                    }
                }
            }
        } else if (preferences.getBoolean("TrafikInfoRap", false) || preferences.getBoolean("TrafikSynRapLog", false)) {
            editor.putInt("progressBarStatus", 100);

            // ChowInfoRapport(false) shows the fields just filled by TrafikInfoRap, not values
            // read back from preferences.
            if (samlet.equals("OK")) {
                editor.putBoolean("TrafikInfoRap", false);
                editor.apply();

                ChowInfoRapport(false);

            } else if (preferences.getBoolean("TrafikSynRapLog", false)) {
                editor.putBoolean("TrafikInfoRap", false);
                editor.apply();

                ErrorInfoRap(Nrplade, samlet.replace("trafikstyrelsen.", ""));
            } else {
                editor.putBoolean("TrafikInfoRap", false);
                editor.apply();

                ErrorInfoRapport(Nrplade);
            }
        }
        // The info and log flags are cleared on every path, so the next task does not inherit this
        // task's mode. "TrafikInfoRap" was already cleared inside the report branch when that
        // branch ran.
        editor.putBoolean("TrafikSynInfo", false);
        editor.putBoolean("TrafikSynInfoLog", false);
        editor.apply();

        HttpGetMyAsyncTask_Running = false;
    }

    /**
     * response holds the last downloaded page; samlet holds the result of the last parser run and
     * is what doInBackground tests and returns.
     */
    private String response = "";
    private String samlet;

    /**
     * Parses one of three page shapes: a list of several vehicles, a single vehicle with
     * label/value fields and an inspection table, or a page with neither. Each exit writes
     * checkInfo into samlet. If any other exception is thrown, the method falls through with
     * checkInfo unchanged.
     */
    public String TrafikSynInfo(Context context, String BilInfoUrl) {
        try {
            response = readInputStreamToString(BilInfoUrl);

            editor = preferences.edit();
            // 50 marks that the download has finished; from here the progress thread needs about
            // 50 more half-second ticks, about 25 s, to reach the timeout at 100.
            editor.putInt("progressBarStatus", 50);
            editor.apply();

            if (response.contains("Flere køretøjer fundet")) {
                // The search resumes from the end of the previous row, so each row is stored once,
                // in page order, under plate + "BilInfoFlere" + n.
                int tag = 0;
                int countBilInfoFlere = 0;
                try {
                    while (true) {
                        tag = response.indexOf("onclick=\"location.href", tag);
                        if (tag == -1) {
                            break;
                        }
                        // The offset skips only the first 12 of the marker's 22 characters, so
                        // each stored row starts with the marker's tail. The later searches look
                        // only for "=&quot;/" and "<td>", so that tail does not affect them.
                        int le = (tag + 12);
                        tag = response.indexOf("</tr>", le);

                        editor.putString(Nrplade + "BilInfoFlere" + countBilInfoFlere, response.substring(le, tag));
                        editor.apply();
                        countBilInfoFlere = countBilInfoFlere + 1;
                    }
                } catch (IndexOutOfBoundsException e) {
                    // A row marker with no later "</tr>" makes substring throw, and the whole
                    // multi-vehicle parse then returns this status instead of a list.
                    checkInfo = "IndexOutOf- SynRapFlere1";
                    samlet = checkInfo;
                    return samlet;
                }
                String str_dialog = "";
                // Each row's cell texts become lines of the form "- text", and each row ends with
                // a comma, because DialogNrplateListView splits on commas. Example: cells "X1" and
                // "Y2" give "- X1\n- Y2\n,".
                for (int i = 0; i != countBilInfoFlere; i++) {
                    String BilInfo = preferences.getString(Nrplade + "BilInfoFlere" + i, "IngenInfo");
                    try {
                        // "=&quot;/" is 8 characters long, so the link begins right after the
                        // slash and ends before the next ">". A row without the marker keeps no
                        // link under its index, and that list item later falls back to the site's
                        // base address.
                        if (BilInfo.contains("=&quot;/")) {
                            temp = BilInfo.substring(BilInfo.indexOf("=&quot;/") + 8);
                            String link = temp.substring(0, temp.indexOf(">")).trim();

                            editor.putString(Nrplade + "BilInfoFlereLink" + i, link);
                            editor.apply();
                        }

                    } catch (IndexOutOfBoundsException e) {
                    }
                    try {
                        int test = 0;
                        while (true) {
                            test = BilInfo.indexOf("<td>", test);
                            if (test == -1) {
                                break;
                            }
                            int start = (test + 4);
                            test = BilInfo.indexOf("</td>", start);

                            str_dialog = str_dialog + "- " + BilInfo.substring(start, test) + "\n";
                        }
                        // Flerebiler is a field and is not reset here, so text from an earlier
                        // call on this instance stays in front of the new rows.
                        Flerebiler = Flerebiler + str_dialog + ",";
                        str_dialog = "";
                    } catch (IndexOutOfBoundsException e) {
                    }
                }

                // onPostExecute reads this flag to show the vehicle list instead of opening
                // MainActivity.
                flerebilerfundet = true;
            } else if (response.contains("pairValue\">")) {
                int tag = 0;
                int countBilInfo = 0;
                try {
                    while (true) {
                        tag = response.indexOf("pairValue\">", tag);
                        if (tag == -1) {
                            break;
                        }
                        int start = (tag + 11);
                        tag = response.indexOf("</div>", start);
                        editor.putString(Nrplade + "BilInfo" + countBilInfo, response.substring(start, tag));
                        editor.apply();
                        countBilInfo = countBilInfo + 1;
                    }
                } catch (IndexOutOfBoundsException e) {
                    // After a malformed field, each of the keys 0 to 3 that is missing or already
                    // holds "IngenInfo" is written as "IngenInfo"; keys that already hold data
                    // keep it.
                    if (preferences.getString(Nrplade + "BilInfo" + "0", "IngenInfo").equals("IngenInfo")) {
                        editor.putString(Nrplade + "BilInfo" + "0", "IngenInfo");
                    }
                    if (preferences.getString(Nrplade + "BilInfo" + "1", "IngenInfo").equals("IngenInfo")) {
                        editor.putString(Nrplade + "BilInfo" + "1", "IngenInfo");
                    }
                    if (preferences.getString(Nrplade + "BilInfo" + "2", "IngenInfo").equals("IngenInfo")) {
                        editor.putString(Nrplade + "BilInfo" + "2", "IngenInfo");
                    }
                    if (preferences.getString(Nrplade + "BilInfo" + "3", "IngenInfo").equals("IngenInfo")) {
                        editor.putString(Nrplade + "BilInfo" + "3", "IngenInfo");
                    }
                    editor.apply();

                    checkInfo = "IndexOutOf- SynRap1";
                    samlet = checkInfo;
                    return samlet;
                }

                // The inspection table is read four cells at a time: date, result, odometer
                // reading and registration number. The counter runs from 1 to 4 and then back to
                // 1. Example: cells "d", "Godkendt", "k", "r" give "Dato: d  -
                // Godkendt\nKm-stand: k\nReg. nr:  r,".
                if (response.contains("<td>")) {
                    int tag1 = 0;
                    int countBilInfo1 = 1;
                    String str_dialog1 = "";
                    String str_dialog2 = "";
                    try {
                        while (true) {
                            tag1 = response.indexOf("<td>", tag1);
                            if (tag1 == -1) {
                                break;
                            }
                            int start = (tag1 + 4);
                            tag1 = response.indexOf("</td>", start);

                            if (countBilInfo1 == 1) {
                                str_dialog1 = "Dato: " + response.substring(start, tag1);
                            } else if (countBilInfo1 == 2) {
                                // The checks are case-sensitive and run in order: a cell
                                // containing "Godkendt" wins, and "Betinget" is tested only after
                                // that.
                                if (response.substring(start, tag1).contains("Godkendt")) {
                                    str_dialog1 = str_dialog1 + "  -  Godkendt\n";
                                } else if (response.substring(start, tag1).contains("Betinget")) {
                                    str_dialog1 = str_dialog1 + "  -  Betinget godkendt\n";
                                } else if (response.substring(start, tag1).contains("omsyn")) {
                                    str_dialog1 = str_dialog1 + "  -  Omsyn\n";
                                } else {
                                    str_dialog1 = str_dialog1 + "  -  \n";
                                }
                            } else if (countBilInfo1 == 3) {
                                str_dialog1 = str_dialog1 + "Km-stand: " + response.substring(start, tag1) + "\n";
                            }
                            if (countBilInfo1 == 4) {
                                str_dialog1 = str_dialog1 + "Reg. nr:  " + response.substring(start, tag1);
                                str_dialog2 = str_dialog2 + str_dialog1 + ",";

                                // The whole list built so far is stored again after each complete
                                // group. The final value therefore holds every full group, and
                                // cells left over from a group of fewer than four are not stored.
                                editor.putString(Nrplade + "BilInfoSyn", str_dialog2);
                                editor.apply();

                                str_dialog1 = "";
                                countBilInfo1 = 0;
                            }
                            countBilInfo1 = countBilInfo1 + 1;
                        }
                    } catch (IndexOutOfBoundsException e) {
                        checkInfo = "IndexOutOf- SynRap3";
                        samlet = checkInfo;
                        return samlet;
                    }

                    // Each report link runs from the path marker to the next "&quot" and is stored
                    // as plate + "BilInfoSynLink" + n, in page order.
                    if (response.contains("/Sider/synsrapport.aspx?Inspection")) {
                        int tag3 = 0;
                        int countBilInfoLink = 0;
                        try {
                            while (true) {
                                tag3 = response.indexOf("/Sider/synsrapport.aspx?Inspection", tag3);
                                if (tag3 == -1) {
                                    break;
                                }

                                int le = tag3;
                                tag3 = response.indexOf("&quot", tag3);

                                // Removing "amp;" turns each "&amp;" in the link into "&". The
                                // link is the text from the path up to the next "&quot".
                                String link = response.substring(le, tag3).replace("amp;", "");
                                editor.putString(Nrplade + "BilInfoSynLink" + countBilInfoLink, link);
                                editor.apply();

                                countBilInfoLink = countBilInfoLink + 1;
                            }
                        } catch (IndexOutOfBoundsException e) {
                            checkInfo = "IndexOutOf- SynRap5";
                            samlet = checkInfo;
                            return samlet;
                        }

                        // Report links found: keep the current status
                        editor.apply();
                        samlet = checkInfo;
                        return samlet;
                    }

                    // A table with no report links returns the no-inspection message, which
                    // onPostExecute treats as a status text rather than "OK".
                    checkInfo = "Ingen syn's oplysninger fundet for dette køretøj.";
                    samlet = checkInfo;
                    return samlet;

                } else {
                    // No table at all: the stored inspection list is emptied so an older list is
                    // not shown for this plate.
                    editor.putString(Nrplade + "BilInfoSyn", "");
                    editor.apply();

                    checkInfo = "Ingen syn's oplysninger fundet for dette køretøj.";
                    samlet = checkInfo;
                    return samlet;
                }
            } else {
                // A page with neither marker also covers an empty body from a non-200 reply and a
                // timeout text, since neither of those contains a marker.
                if (preferences.getString(Nrplade + "BilInfo" + "0", "IngenInfo").equals("IngenInfo")) {
                    editor.putString(Nrplade + "BilInfo" + "0", "IngenInfo");
                }
                if (preferences.getString(Nrplade + "BilInfo" + "1", "IngenInfo").equals("IngenInfo")) {
                    editor.putString(Nrplade + "BilInfo" + "1", "IngenInfo");
                }
                if (preferences.getString(Nrplade + "BilInfo" + "2", "IngenInfo").equals("IngenInfo")) {
                    editor.putString(Nrplade + "BilInfo" + "2", "IngenInfo");
                }
                if (preferences.getString(Nrplade + "BilInfo" + "3", "IngenInfo").equals("IngenInfo")) {
                    editor.putString(Nrplade + "BilInfo" + "3", "IngenInfo");
                }
                editor.apply();

                // "Ingen resultater" on the page yields "IngenResultater"; any other page yields
                // "Fejl", which makes doInBackground fetch the page again.
                if (response.contains("Ingen resultater")) {
                    checkInfo = "IngenResultater";
                    samlet = checkInfo;
                    return samlet;
                } else {
                    checkInfo = "Fejl";
                    samlet = checkInfo;
                    return samlet;
                }
            }
        } catch (Exception e) {
        }
        editor.apply();
        samlet = checkInfo;
        return samlet;
    }

    /**
     * Report fields, filled in page order by TrafikInfoRap or read back from plate + "BilInfo4" to
     * "BilInfo21" by ChowInfoRapport(true).
     */
    private String Virksomhed = "";
    private String CVR = "";
    private String Vej = "";
    private String By = "";
    private String Marke = "";
    private String Model = "";
    private String Koretojart = "";
    private String Regnr = "";
    private String Stelnr = "";
    private String KoretojsID = "";
    private String Synsart = "";
    private String Synstype = "";
    private String Synsdato = "";
    private String Sluttid = "";
    private String KMStand = "";
    private String SynsResultat = "";
    private String OmsynFrist = "";
    private String SynsFejl = "";

    /**
     * Reads an inspection report in three sections: the company name (key 4), the label/value
     * fields (keys 5 to 20) and the defect text (key 21). No section returns early, so a later
     * section still runs after an earlier one failed, and samlet holds the last status text set,
     * or "OK".
     */
    public String TrafikInfoRap(Context context, String BilInfoUrl) {
        int pos;
        try {
            response = readInputStreamToString(BilInfoUrl);

            editor = preferences.edit();
            editor.putInt("progressBarStatus", 50);
            editor.apply();

            // The company name is either the link text after the 16-character target marker, up to
            // "</a>", or the first value after the 18-character class marker, up to "</div>",
            // trimmed in both cases.
            if (response.contains("target=\"_blank\">")) {
                try {
                    pos = response.indexOf("target=\"_blank\">");
                    temp = response.substring(pos + 16);

                    pos = temp.indexOf("</a>");
                    temp = temp.substring(0, pos);
                    temp = temp.trim();
                    Virksomhed = temp;

                    editor.putString(Nrplade + "BilInfo" + "4", temp);
                    editor.apply();
                } catch (IndexOutOfBoundsException e) {
                    checkInfo = "IndexOutOf- SynRap6";
                }
            } else if (response.contains("class=\"pairValue\">")) {
                try {
                    pos = response.indexOf("class=\"pairValue\">");
                    temp = response.substring(pos + 18);

                    pos = temp.indexOf("</div>");
                    temp = temp.substring(0, pos);
                    temp = temp.trim();
                    Virksomhed = temp;

                    editor.putString(Nrplade + "BilInfo" + "4", temp);
                    editor.apply();
                } catch (IndexOutOfBoundsException e) {
                    checkInfo = "IndexOutOf- SynRap7";
                }
            } else {
                checkInfo = "IndexOutOf- SynRap8";
            }
            // Walks every value div, after its 23-character marker, with the counter starting at
            // key 5. The field is chosen by the counter value, from 5 for CVR up to 20 for
            // OmsynFrist; higher counts are stored as keys but set no field.
            if (response.contains("<div class=\"pairValue\">")) {

                String temp2 = "";
                int tag = 0;
                int countBilInfo1 = 5;
                try {
                    while (true) {
                        tag = response.indexOf("<div class=\"pairValue\">", tag);
                        if (tag == -1) {
                            break;
                        }
                        int le = (tag + 23);
                        tag = response.indexOf("</div>", le);

                        // A div holding the company link sets no new value and does not advance
                        // the counter, so the current temp2 is stored under the current key and
                        // the next div overwrites that key.
                        if (!response.substring(le, tag).contains("target=\"_blank\">")) {
                            // A value with "<br/>" is split. The first line goes to the current
                            // key; the counter is then set to 7, and the text after the
                            // 5-character "<br/>" goes to key 7. Example: at key 5, "A<br/>B"
                            // stores A as key 5 and B as key 7, and the next div uses key 8.
                            if (response.substring(le, tag).contains("<br/>")) {
                                String firstLine = response.substring(le, tag).substring(0, response.substring(le, tag).indexOf("<br/>"));
                                firstLine = firstLine.trim();

                                if (countBilInfo1 == 5) {
                                    CVR = firstLine;
                                } else if (countBilInfo1 == 6) {
                                    Vej = firstLine;
                                } else if (countBilInfo1 == 7) {
                                    By = firstLine;
                                } else if (countBilInfo1 == 8) {
                                    Marke = firstLine;
                                } else if (countBilInfo1 == 9) {
                                    Model = firstLine;
                                } else if (countBilInfo1 == 10) {
                                    Koretojart = firstLine;
                                } else if (countBilInfo1 == 11) {
                                    Regnr = firstLine;
                                } else if (countBilInfo1 == 12) {
                                    Stelnr = firstLine;
                                } else if (countBilInfo1 == 13) {
                                    KoretojsID = firstLine;
                                } else if (countBilInfo1 == 14) {
                                    Synsart = firstLine;
                                } else if (countBilInfo1 == 15) {
                                    Synstype = firstLine;
                                } else if (countBilInfo1 == 16) {
                                    Synsdato = firstLine;
                                } else if (countBilInfo1 == 17) {
                                    Sluttid = firstLine;
                                } else if (countBilInfo1 == 18) {
                                    KMStand = firstLine;
                                } else if (countBilInfo1 == 19) {
                                    SynsResultat = firstLine;
                                } else if (countBilInfo1 == 20) {
                                    OmsynFrist = firstLine;
                                }

                                editor.putString(Nrplade + "BilInfo" + countBilInfo1, firstLine);
                                editor.apply();

                                countBilInfo1 = 7;
                                temp2 = response.substring(le, tag).substring(response.substring(le, tag).indexOf("<br/>") + 5);
                            } else if (response.substring(le, tag).contains("omsyn")) {
                                temp2 = "Godkendes efter omsyn";
                            } else {
                                temp2 = response.substring(le, tag);
                            }
                        }
                        if (countBilInfo1 == 5) {
                            CVR = temp2;
                        } else if (countBilInfo1 == 6) {
                            Vej = temp2;
                        } else if (countBilInfo1 == 7) {
                            By = temp2;
                        } else if (countBilInfo1 == 8) {
                            Marke = temp2;
                        } else if (countBilInfo1 == 9) {
                            Model = temp2;
                        } else if (countBilInfo1 == 10) {
                            Koretojart = temp2;
                        } else if (countBilInfo1 == 11) {
                            Regnr = temp2;
                        } else if (countBilInfo1 == 12) {
                            Stelnr = temp2;
                        } else if (countBilInfo1 == 13) {
                            KoretojsID = temp2;
                        } else if (countBilInfo1 == 14) {
                            Synsart = temp2;
                        } else if (countBilInfo1 == 15) {
                            Synstype = temp2;
                        } else if (countBilInfo1 == 16) {
                            Synsdato = temp2;
                        } else if (countBilInfo1 == 17) {
                            Sluttid = temp2;
                        } else if (countBilInfo1 == 18) {
                            KMStand = temp2;
                        } else if (countBilInfo1 == 19) {
                            SynsResultat = temp2;
                        } else if (countBilInfo1 == 20) {
                            OmsynFrist = temp2;
                        }
                        editor.putString(Nrplade + "BilInfo" + countBilInfo1, temp2);
                        editor.apply();

                        // The test is repeated so that only divs without the company link advance
                        // the counter.
                        if (!response.substring(le, tag).contains("target=\"_blank\">")) {
                            countBilInfo1 = countBilInfo1 + 1;
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                    checkInfo = "IndexOutOf- SynRap9";
                }
            } else {
                checkInfo = "IndexOutOf- SynRap10";
            }

            // Each defect div, after its 25-character marker, is appended with a newline and three
            // spaces, and the growing text is stored again under key 21 each time. When there are
            // no defect divs, only the first error-list div is used, with its leading phrase
            // shortened.
            if (response.contains("<div class=\"information\">")) {
                int tag = 0;
                String str_dialog = "";
                try {
                    while (true) {
                        tag = response.indexOf("<div class=\"information\">", tag);
                        if (tag == -1) {
                            break;
                        }
                        int le = (tag + 25);
                        tag = response.indexOf("</div>", le);
                        str_dialog = str_dialog + response.substring(le, tag) + "\n" + "   ";
                        SynsFejl = str_dialog;

                        editor.putString(Nrplade + "BilInfo21", str_dialog);
                        editor.apply();
                    }

                } catch (IndexOutOfBoundsException e) {
                    checkInfo = "IndexOutOf- SynRap11";
                }
            } else if (response.contains("<div class=\"errorList\">")) {
                try {
                    pos = response.indexOf("<div class=\"errorList\">");
                    temp = response.substring(pos + 23);

                    pos = temp.indexOf("</div>");
                    temp = temp.substring(0, pos);
                    temp = temp.trim();
                    temp = temp.replace("Trafikstyrelsen har i", "I");
                    SynsFejl = temp;

                    editor.putString(Nrplade + "BilInfo" + "21", temp);
                    editor.apply();
                } catch (IndexOutOfBoundsException e) {
                    checkInfo = "IndexOutOf- SynRap12";
                }
            } else {
                checkInfo = "IndexOutOf- SynRap13";
            }
        } catch (Exception e) {
        }
        // samlet is set here even when the outer catch swallowed an exception, so callers always
        // get the last status text.
        samlet = checkInfo;
        return samlet;
    }

    /**
     * Replaces any open dialog with a new one showing msg, resets the stored progress to 0 and
     * starts the progress thread if this task has none. The cancel listener and the thread cancel
     * the task held by BilInfoActivity or BilInfoTrafik_Fragment, chosen by the flags, which may
     * be an instance other than this one.
     */
    public void UpdateDialog(String msg) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
        if (background != null) {
            try {
                background.interrupt();
            } catch (Exception e) {
            }
        }
        try {
            SharedPreferences.Editor editor = preferences.edit();
            // The progress thread and the handler both read this key, so resetting it makes the
            // new dialog start from zero.
            editor.putInt("progressBarStatus", 0);
            editor.apply();

            dialog = new ProgressDialog(mContext);
            // Touching outside the dialog does nothing; the back key still cancels it and fires
            // the listener below.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setMessage(msg);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            progressBarStatus = preferences.getInt("progressBarStatus", 0);
            dialog.setProgress(progressBarStatus);
            dialog.setMax(100);
            dialog.show();

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialogInterface) {
                    // The connection is closed first, so a blocked read ends sooner than its
                    // 35-second timeout.
                    CloseConnection();
                    if (preferences.getBoolean("TrafikSynInfo", false)) {
                        try {
                            BilInfoActivity.myTaskInfo.cancel(true);
                        } catch (Exception e) {
                        }
                    }
                    if (preferences.getBoolean("TrafikInfoRap", false)) {
                        try {
                            BilInfoTrafik_Fragment.myTaskRapport.cancel(true);
                        } catch (Exception e) {
                        }
                    }
                }
            });

            if (background == null) {
                background = new Thread(new Runnable() {
                    public void run() {
                        try {
                            // Each tick adds 1 to the stored value after 500 ms. Starting from 0,
                            // reaching 100 takes about 50 s. The loop tests the dialog's own
                            // progress, which changes only when the handler runs on the UI thread.
                            while (dialog.getProgress() < dialog.getMax()) {
                                Thread.sleep(500);
                                progressBarStatus = preferences.getInt("progressBarStatus", 0);
                                progressBarStatus = progressBarStatus + 1;

                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putInt("progressBarStatus", progressBarStatus);
                                editor.apply();

                                progressHandler.sendMessage(progressHandler.obtainMessage());
                            }
                            // Progress ran out while still showing: treat as timeout
                            if (dialog.isShowing()) {
                                SharedPreferences.Editor editor = preferences.edit();
                                // onCancelled reads this flag to show a timeout dialog instead of
                                // the cancel toast, and then clears it.
                                editor.putBoolean("TrafikSynInfoTimeout", true);
                                editor.apply();
                                CloseConnection();
                                if (preferences.getBoolean("TrafikSynInfo", false)) {
                                    try {
                                        BilInfoActivity.myTaskInfo.cancel(true);
                                    } catch (Exception e) {
                                    }
                                }
                                if (preferences.getBoolean("TrafikInfoRap", false)) {
                                    try {
                                        BilInfoTrafik_Fragment.myTaskRapport.cancel(true);
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (InterruptedException e) {
                        }
                    }
                });

                // Started only when no thread exists, so repeated calls on one instance do not add
                // more threads that raise the shared counter.
                background.start();
            }
        } catch (Exception e) {
            // If building or showing the dialog fails, background is set to null so a later call
            // can start a thread again.
            background = null;
        }
    }

    /**
     * Returns true for any text Float.parseFloat accepts, so decimals such as "3.5" or "1e3" also
     * pass, and returns false on NumberFormatException.
     */
    public boolean isIntNumber(String num) {
        try {
            float f;
            f = Float.parseFloat(num);
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * With showInfoLog true, all report fields are first reloaded from keys 4 to 21, with
     * "IngenInfo" for missing ones; with false, the values TrafikInfoRap just parsed are shown.
     * The fields are then copied into the dialog_synsinfo layout. Any exception, such as a missing
     * view, means no dialog appears.
     */
    public void ChowInfoRapport(Boolean showInfoLog) {
        try {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View vPaneRoot = inflater.inflate(R.layout.dialog_synsinfo, null);

            if (showInfoLog) {
                Virksomhed = preferences.getString(Nrplade + "BilInfo" + "4", "IngenInfo");
                CVR = preferences.getString(Nrplade + "BilInfo" + "5", "IngenInfo");
                Vej = preferences.getString(Nrplade + "BilInfo" + "6", "IngenInfo");
                By = preferences.getString(Nrplade + "BilInfo" + "7", "IngenInfo");
                Marke = preferences.getString(Nrplade + "BilInfo" + "8", "IngenInfo");
                Model = preferences.getString(Nrplade + "BilInfo" + "9", "IngenInfo");
                Koretojart = preferences.getString(Nrplade + "BilInfo" + "10", "IngenInfo");
                Regnr = preferences.getString(Nrplade + "BilInfo" + "11", "IngenInfo");
                Stelnr = preferences.getString(Nrplade + "BilInfo" + "12", "IngenInfo");
                KoretojsID = preferences.getString(Nrplade + "BilInfo" + "13", "IngenInfo");
                Synsart = preferences.getString(Nrplade + "BilInfo" + "14", "IngenInfo");
                Synstype = preferences.getString(Nrplade + "BilInfo" + "15", "IngenInfo");
                Synsdato = preferences.getString(Nrplade + "BilInfo" + "16", "IngenInfo");
                Sluttid = preferences.getString(Nrplade + "BilInfo" + "17", "IngenInfo");
                KMStand = preferences.getString(Nrplade + "BilInfo" + "18", "IngenInfo");
                SynsResultat = preferences.getString(Nrplade + "BilInfo" + "19", "IngenInfo");
                OmsynFrist = preferences.getString(Nrplade + "BilInfo" + "20", "IngenInfo");
                SynsFejl = preferences.getString(Nrplade + "BilInfo" + "21", "IngenInfo");
            }

            TextView dtextViewVirksomhed = vPaneRoot.findViewById(R.id.textViewVirksomhed);
            dtextViewVirksomhed.setText(Virksomhed);
            TextView dtextViewCVR = vPaneRoot.findViewById(R.id.textViewCVR);
            dtextViewCVR.setText(CVR);
            TextView dtextVievVej = vPaneRoot.findViewById(R.id.textVievVej);
            dtextVievVej.setText(Vej);
            TextView dtextViewBy = vPaneRoot.findViewById(R.id.textViewBy);
            dtextViewBy.setText(By);

            TextView dTextViewMarke = vPaneRoot.findViewById(R.id.TextViewMarke);
            dTextViewMarke.setText(Marke);
            TextView dTextViewModel = vPaneRoot.findViewById(R.id.TextViewModel);
            dTextViewModel.setText(Model);
            TextView dTextViewKoretojsart = vPaneRoot.findViewById(R.id.TextViewKoretojsart);
            dTextViewKoretojsart.setText(Koretojart);
            TextView dTextViewRegnr = vPaneRoot.findViewById(R.id.TextViewRegnr);
            dTextViewRegnr.setText(Regnr);
            TextView dTextViewStelnr = vPaneRoot.findViewById(R.id.TextViewStelnr);
            dTextViewStelnr.setText(Stelnr);
            TextView dTextViewKoretojsID = vPaneRoot.findViewById(R.id.TextViewKoretojsID);
            dTextViewKoretojsID.setText(KoretojsID);

            TextView dtextViewSynsart = vPaneRoot.findViewById(R.id.TextViewSynsart);
            dtextViewSynsart.setText(Synsart);
            TextView dTextViewSynstype = vPaneRoot.findViewById(R.id.TextViewSynstype);
            dTextViewSynstype.setText(Synstype);
            TextView dTextViewSynsdato = vPaneRoot.findViewById(R.id.TextViewSynsdato);
            dTextViewSynsdato.setText(Synsdato);
            TextView dTextViewSluttid = vPaneRoot.findViewById(R.id.TextViewSluttid);
            dTextViewSluttid.setText(Sluttid);
            TextView dTextViewKmStand = vPaneRoot.findViewById(R.id.TextViewKmStand);
            dTextViewKmStand.setText(KMStand);
            TextView dTextViewResultat = vPaneRoot.findViewById(R.id.TextViewResultat);
            dTextViewResultat.setText(SynsResultat);
            TextView dTextViewOmsyn = vPaneRoot.findViewById(R.id.TextViewOmsyn);
            dTextViewOmsyn.setText(OmsynFrist);
            TextView dTextViewFejlOversigt = vPaneRoot.findViewById(R.id.TextViewFejlOversigt);
            dTextViewFejlOversigt.setText(SynsFejl);

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("Synsrapport");
            builder.setView(vPaneRoot);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            builder.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows a dialog that cannot be cancelled, titled with the plate, saying the public database
     * cannot be reached; OK only closes it.
     */
    private void ErrorInfoRapport(String Nrplade) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(Nrplade);
            builder.setMessage("Der er i øjeblikket forbindelses problemer med den offentlige database.\n\n" +
                    "Kontroller, at dit udstyr har signal- og dataforbindelse\n\n" +
                    "Prøv igen senere.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the timeout text from resources; "Ja" commits "AabenSkat" before MainActivity starts,
     * so the activity sees the flag at once, and "Nej" only closes the dialog.
     */
    private void ErrorTimeOut() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("Intet svar");
            builder.setMessage(Html.fromHtml(mContext.getString(R.string.app_ErrorTimeOut)))
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("AabenSkat", true);
                            editor.commit();

                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the log-mode timeout text; on OK the overview fragment is refreshed when the first tab
     * is selected, so it shows what was stored before.
     */
    private void ErrorInfoLogTimeOut() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("Intet svar");
            builder.setMessage(Html.fromHtml(mContext.getString(R.string.app_ErrorLogTimeOut)))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (MainActivity.tabLayout.getSelectedTabPosition() == 0) {
                                BilInfoOverblik_Fragment.UpdateInfo();
                            }

                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
        }
    }

    /**
     * On "Ja", the third tab is selected when the first tab is showing. Otherwise, or when
     * tabLayout throws, "AabenSkat" is committed and MainActivity is started.
     */
    private void ErrorInfo(String Nrplade) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(Nrplade);
            builder.setMessage(Html.fromHtml(mContext.getString(R.string.app_ErrorInfo)))
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                if (MainActivity.tabLayout.getSelectedTabPosition() == 0) {
                                    MainActivity.tabLayout.getTabAt(2).select();
                                } else {
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putBoolean("AabenSkat", true);
                                    editor.commit();

                                    mContext.startActivity(new Intent(mContext, MainActivity.class));
                                }
                            } catch (Exception e) {
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("AabenSkat", true);
                                editor.commit();

                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                            }
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows error_msg titled with the plate. On OK, MainActivity is started only when tabLayout is
     * null or MainActivity.NainActivityRunning is false.
     */
    private void ErrorInfoLog(String Nrplade, String error_msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(Nrplade);
            builder.setMessage(error_msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            if (MainActivity.tabLayout != null && MainActivity.NainActivityRunning) {
                                if (MainActivity.tabLayout.getSelectedTabPosition() != 0) {
                                    MainActivity.tabLayout.getSelectedTabPosition();
                                }
                            } else {
                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                            }
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception e) {
        }
    }

    /**
     * Flerebiler holds one comma-ended entry per vehicle row, built by TrafikSynInfo;
     * flerebilerfundet tells onPostExecute to show that list.
     */
    String Flerebiler = "";
    Boolean flerebilerfundet = false;

    private void NoNetwork(String error_msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The theme's alert icon attribute is set from API level 11 up; older versions get a
            // fixed system info icon.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder.setIconAttribute(android.R.attr.alertDialogIcon);
            } else {
                builder.setIcon(android.R.drawable.ic_menu_info_details);
            }
            builder.setTitle("Fejl i hentningen!");
            builder.setMessage("- Kontroller, at dit udstyr har signal- og dataforbindelse" + "\n- Prøv herefter igen " + "\n\n" + error_msg)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Like NoNetwork, but it cannot be cancelled; "Ja" refreshes the overview when the first tab
     * is selected and otherwise starts MainActivity.
     */
    private void NoNetworkWithInfoSaved(String error_msg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle("Fejl i hentningen!");
            builder.setMessage("- Kontroller, at dit udstyr har signal- og dataforbindelse" + "\n- Prøv herefter igen " + "\n\n" + error_msg)
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (MainActivity.tabLayout.getSelectedTabPosition() == 0) {
                                BilInfoOverblik_Fragment.UpdateInfo();
                            } else {
                                mContext.startActivity(new Intent(mContext, MainActivity.class));
                            }
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    /**
     * Shows the failure text with a question; "Ja" opens the report stored earlier through
     * ChowInfoRapport(true).
     */
    private void ErrorInfoRap(String Nrplade, String str_dialog) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setCancelable(false);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(Nrplade);
            builder.setMessage(str_dialog + "\n\n" + "Åben tidligere gemte oplysninger?")
                    .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ChowInfoRapport(true);
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Nej", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
        }
    }

    public void DialogNrplateListView(Context mContext, String msg) {
        // String.split drops trailing empty strings, so "a,b," gives two items, and item index
        // "which" matches the n in plate + "BilInfoFlereLink" + n.
        String[] items = msg.split(",");

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(android.R.drawable.ic_menu_info_details);
        builder.setTitle("Flere køretøjer fundet");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = "https://findsynsrapport.fstyr.dk/" +
                        preferences.getString(Nrplade + "BilInfoFlereLink" + which, "");
                // The stored link keeps HTML entities. "&amp;" and "&quot;" are decoded, and then
                // all quote characters are removed.
                url = url.replace("&amp;", "&").replace("&quot;", "\"").replace("\"", "");

                // The flag is committed, not applied, before the new task runs, so its
                // onPreExecute and doInBackground read it and choose TrafikSynInfo.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("TrafikSynInfo", true);
                editor.commit();
                // Only the URL is passed, so the new task uses the plate stored under "NrPlate".
                if (!HttpGetMyAsyncTask_Running) {
                    BilInfoActivity.myTaskInfo = new HttpGetMyAsyncTask(mContext);
                    BilInfoActivity.myTaskInfo.execute(url);
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns the body of a 200 reply with its lines joined and no line breaks, an empty string
     * for any other status, the exception text for a timeout, or a resource message plus the
     * exception message for other failures.
     */
    private String readInputStreamToString(String BilInfoUrl) {
        String result = "";
        StringBuffer sb = new StringBuffer();
        is = null;
        try {
            URL url = new URL(BilInfoUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setConnectTimeout(35000);         //Timeout=35s
            connection.setReadTimeout(35000);            //Timeout=35s
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // if response code = 200 ok
                is = new BufferedInputStream(connection.getInputStream());

                // Read the BufferedInputStream
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));

                String inputLine;
                // readLine strips each line ending, so markers that span two lines in the page are
                // joined directly; the parsers search this joined text.
                while ((inputLine = br.readLine()) != null) {
                    sb.append(inputLine);
                }
                result = sb.toString();
            } else {
                // if response code = 400, 404, 500 etc
                CloseConnection();
            }
        } catch (IOException e) {
            // Concatenating with "" gives the exception's class name and message, so a timeout
            // result contains "SocketTimeoutException".
            if (("" + e).contains("SocketTimeoutException")) {
                result = "" + e;
            } else {
                result = mContext.getString(R.string.HttpGetError3) + e.getMessage();
            }
        } catch (Exception e) {
            result = mContext.getString(R.string.HttpGetError4) + e.getMessage();
        } finally {
            // connection can be null if the URL or openConnection failed; the exception from
            // disconnecting it is caught and ignored.
            try {
                connection.disconnect();
            } catch (Exception ignore) {
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignore) {
                }
            }
        }
        return result;
    }

    /**
     * Disconnects the open request and closes its stream. The null checks let it be called before
     * any request or after one has finished.
     */
    private void CloseConnection() {
        try {
            wait(500);
        } catch (Exception ignore) {
        }
        try {
            if (connection != null)
                connection.disconnect();
        } catch (Exception ignore) {
        }
        if (is != null) {
            try {
                is.close();
            } catch (IOException ignore) {
            }
        }
    }
}
