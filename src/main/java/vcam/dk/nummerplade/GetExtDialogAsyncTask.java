/*
 * Fetches a text page from a URL on a background thread, extracts tagged settings from it, saves
 * them in the default shared preferences and may then show a modal info dialog. doInBackground
 * calls GetInfoToDialog, which reads the page with readInputStreamToString and pulls each value
 * out with Find. The fields it sets are then read on the UI thread by onPostExecute and the
 * dialog's button handlers. The fields start with defaults, and any tag missing from the page
 * falls back to the default passed to Find. The stored "LinkInfoNr" is written only when the
 * dialog's OK button is pressed, not during the save in GetInfoToDialog.
 */
package vcam.dk.nummerplade;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The Context given to the constructor is used for the dialog and for starting the link intent;
 * when LinkInfoOnOff is "slut" the button handlers cast it to Activity, so it must be one in that
 * case.
 */
public class GetExtDialogAsyncTask extends AsyncTask<String, Void, String> {
    private Context mContext;
    private Boolean Debug = false;
    private String response = "";
    String LinkInfoOnOff = "";
    String LinkInfoTitle = "";
    String LinkInfoMsg = "";
    String LinkInfoMarketLink = "";
    /**
     * Kept as text and compared as an int against the stored "LinkInfoNr" in onPostExecute.
     */
    String LinkInfoNr = "0";
    String LinkInfoReklame = "true";
    String LinkInfoadUnitId = "ca-app-pub-0000000000000000/0000000000";
    String LinkInfoReklameBig = "true";
    String LinkInfoadUnitIdBig = "ca-app-pub-0000000000000000/1111111111";
    String LinkInfoReklameBigBreakeCount = "4";
    String LinkInfoReklameDismissTime = "";
    String LinkInfoReklameLoadOnPageShift = "false";
    String LinkInfoAnalytics = "";
    String SkatHPLink = "1";
    String Tutela = "false";
    String TutelaDialog = "false";
    String Cellrebel = "false";
    String ReklameFri = "false";
    String ReklameFriKode = "#F1111";
    String VisBeregnetAfgift = "true";
    SharedPreferences preferences;

    @Override
    protected void onPreExecute() {
    }

    // This is done in a background thread
    @Override
    protected String doInBackground(String... urls) {
        // Only the first argument is used; executing with no arguments throws
        // ArrayIndexOutOfBoundsException here.
        String urldisplay = urls[0];
        GetInfoToDialog(mContext, urldisplay);

        // The result is not used: onPostExecute reads the fields set by GetInfoToDialog instead.
        return null;
    }

    // Runs on the UI thread after the background work
    @Override
    protected void onPostExecute(String result) {
        // An "on" message shows only while the server number is above the stored one, so it
        // appears once per number. "slut" and "opdater" show on every run as long as a market link
        // is given. A number that is not a whole number shows no "on" message.
        boolean nyInfo = false;
        try {
            // Example: server number "3" and stored "2" gives 3 > 2, so the dialog shows; after OK
            // stores "3", the next run gives 3 > 3, which is false.
            nyInfo = LinkInfoOnOff.equals("on") && Integer.parseInt(LinkInfoNr) > Integer.parseInt(preferences.getString("LinkInfoNr", "0"));
        } catch (NumberFormatException e) {
        }
        if( nyInfo ||
                (LinkInfoOnOff.contains("slut") && !LinkInfoMarketLink.equals("")) ||
                (LinkInfoOnOff.contains("opdater")  && !LinkInfoMarketLink.equals(""))
                ){
            DialogMessage(mContext, LinkInfoTitle, LinkInfoMsg, LinkInfoMarketLink);
        }
    }

    @Override
    protected void onCancelled() {
    }

    public GetExtDialogAsyncTask(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public String GetInfoToDialog(Context context, String url) {
        try {

            // Failures come back as error text rather than null, so they contain no tags and every
            // Find below returns its default.
            response = readInputStreamToString(url, context);
            if (response != null) {
                // Each value is the trimmed text between its tag and the first "<end>" after that
                // tag.
                LinkInfoOnOff = Find(response, "<LinkInfoOnOff>", "<end>", "off"); //on=Info/opdater/slut off=ikke info

                LinkInfoTitle = Find(response, "<LinkInfoTitle>", "<end>", "");
                LinkInfoMsg = Find(response, "<LinkInfoMsg>", "<end>", "");
                LinkInfoMarketLink = Find(response, "<LinkInfoMarketLink>", "<end>", "");

                LinkInfoNr = Find(response, "<LinkInfoNr>", "<end>", "0");
                LinkInfoReklame = Find(response, "<LinkInfoReklame>", "<end>", "true");
                LinkInfoadUnitId =  Find(response, "<LinkInfoadUnitId>", "<end>", "ca-app-pub-0000000000000000/0000000000");
                LinkInfoReklameBig = Find(response, "<LinkInfoReklameBig>", "<end>", "true");
                LinkInfoadUnitIdBig =  Find(response, "<LinkInfoadUnitIdBig>", "<end>", "ca-app-pub-0000000000000000/1111111111");
                LinkInfoReklameBigBreakeCount = Find(response, "<LinkInfoReklameBigBreakeCount>", "<end>", "4");
                LinkInfoReklameDismissTime = Find(response, "<LinkInfoReklameDismissTime>", "<end>", "6");
                LinkInfoReklameLoadOnPageShift = Find(response, "<LinkInfoReklameLoadOnPageShift>", "<end>", "false");

                LinkInfoAnalytics = Find(response, "<LinkInfoAnalytics>", "<end>", "true");
                SkatHPLink = Find(response, "<SkatHPLink>", "<end>", "1");

                Tutela = Find(response, "<Tutela>", "<end>", "false");
                TutelaDialog = Find(response, "<TutelaDialog>", "<end>", "false");
                Cellrebel = Find(response, "<Cellrebel>", "<end>", "false");

                ReklameFri = Find(response, "<ReklameFri>", "<end>", "false");
                ReklameFriKode = Find(response, "<ReklameFriKode>", "<end>", "#F1111");

                VisBeregnetAfgift  = Find(response, "<VisBeregnetAfgift>", "<end>", "false");
            }
            //Gem variable
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LinkInfo", LinkInfoOnOff);
            editor.putString("LinkInfoTitle", LinkInfoTitle);
            editor.putString("LinkInfoMsg", LinkInfoMsg);
            editor.putString("LinkInfoMarketLink", LinkInfoMarketLink);

            editor.putString("LinkInfoReklame", LinkInfoReklame);
            editor.putString("LinkInfoadUnitId", LinkInfoadUnitId);
            editor.putString("LinkInfoReklameBig", LinkInfoReklameBig);
            editor.putString("LinkInfoadUnitIdBig", LinkInfoadUnitIdBig);
            editor.putString("LinkInfoReklameBigBreakeCount", LinkInfoReklameBigBreakeCount);
            editor.putString("LinkInfoReklameDismissTime", LinkInfoReklameDismissTime);
            editor.putString("LinkInfoReklameLoadOnPageShift", LinkInfoReklameLoadOnPageShift);

            editor.putString("LinkInfoAnalytics", LinkInfoAnalytics);

            editor.putString("SkatHPLink", SkatHPLink);

            editor.putString("Tutela", Tutela);
            editor.putString("TutelaDialog", TutelaDialog);

            editor.putString("Cellrebel", Cellrebel);

            editor.putString("ReklameFri", ReklameFri);
            editor.putString("ReklameFriKode", ReklameFriKode);
            editor.putString("VisBeregnetAfgift", VisBeregnetAfgift);

            // commit writes synchronously, which is acceptable here because this runs on the
            // background thread.
            editor.commit();

        } catch (Exception e) {
        }

        // doInBackground ignores this return value.
        return LinkInfoOnOff;
    }

    /**
     * Example: tekst "<A> 5 <end>" with "<A>" and "<end>" gives rest " 5 <end>", cut before
     * "<end>" and trimmed to "5". If the end marker is missing after the tag, indexOf returns -1,
     * substring throws, and the replacer is returned. Only the first occurrence of the start tag
     * is used.
     */
    public static String Find(String tekst, String soegetekst1, String soegetekst2, String replacer) {
        String nytekst = replacer;
        if (tekst.contains(soegetekst1)) {
            try {
                String rest = tekst.substring(tekst.indexOf(soegetekst1) + soegetekst1.length());
                nytekst = rest.substring(0, rest.indexOf(soegetekst2)).trim();
            } catch (Exception e) {
                //Ignore
            }
        }
        return nytekst;
    }

    /**
     * The dialog is not cancelable, so only the two buttons below can close it.
     */
    private void DialogMessage(final Context context, String Title, String Message, final String MarkLink) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_menu_info_details);

        builder.setCancelable(false);
        builder.setTitle(Title);
        builder
                .setMessage(Message)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences.Editor editor = preferences.edit();
                                // Storing the number on OK stops the "on" message for that number
                                // on later runs; Exit does not store it, so the same message
                                // appears again next time.
                                editor.putString("LinkInfoNr", LinkInfoNr);
                                editor.apply();
                                // With an empty link OK only closes the dialog; otherwise the link
                                // opens in a VIEW intent and, for "slut", the activity is also
                                // finished.
                                if (!MarkLink.equals("")) {
                                    Intent i = new Intent(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(MarkLink));
                                    context.startActivity(i);
                                    if(LinkInfoOnOff.equals("slut"))
                                        ((Activity) context).finish();
                                }
                                dialog.cancel();
                            }
                        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Only "slut" finishes the activity on Exit; other modes just close the dialog.
                if(LinkInfoOnOff.equals("slut"))
                    ((Activity) context).finish();
            }
        });

        AlertDialog alert1 = builder.create();
        alert1.show();
    }


    /**
     * Check til om Værdien er et valid nummer
     */
    public boolean isIntNumber(String num) {
        try {
            Float.parseFloat(num);
            return true;
        } catch (NumberFormatException nfe) {
        }
        return false;
    }

    /**
     * Performs a GET with a 10 second read timeout. On HTTP 200 it returns the body; any other
     * status returns an empty string. A read timeout returns the exception text, and other
     * failures return a resource message followed by the exception message.
     */
    public static String readInputStreamToString(String pathname, Context c) {
            String resultOnWeb = "";
            StringBuffer sb = new StringBuffer();
            BufferedInputStream httpStream = null;
            HttpURLConnection con=null;
            try
            {
                URL url = new URL(pathname);
                con = (HttpURLConnection) url.openConnection();
                con.setReadTimeout(10000 /*milliseconds*/);
                con.connect();//Her starter den HTTP get
                int statusCode = con.getResponseCode();

                if (statusCode == HttpURLConnection.HTTP_OK) {
                    httpStream = new BufferedInputStream(con.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpStream));
                    String inputString;

                    // readLine strips line breaks and the lines are joined with nothing between
                    // them, so "<A>\n5\n<end>" becomes "<A>5<end>", which Find still parses.
                    while ((inputString = reader.readLine()) != null)
                        sb.append(inputString);

                    resultOnWeb = sb.toString();
                }
                else con.disconnect();
            }
            catch (IOException httpException)
            {
                // Matches on the exception's toString text, which starts with its class name, so a
                // SocketTimeoutException is returned as its own text without the resource prefix.
                if((""+httpException).contains("SocketTimeoutException"))
                    resultOnWeb = ""+httpException;
                else {
                    resultOnWeb = c.getString(R.string.HttpGetError3) + httpException.getMessage();
                }
            }
            catch (Exception e)
            {
                resultOnWeb = c.getString(R.string.HttpGetError4) + e.getMessage();
            }
            finally
            {
                // Koden i finally bliver kørt til sidst
                try{
                    // If the URL constructor threw, con is still null; the resulting exception is
                    // caught here so the stream close below still runs.
                    con.disconnect();
                }
                catch (Exception e)
                {}

                if (null != httpStream) {
                    try {
                        httpStream.close();
                    } catch (IOException e) {
                    }
                }

            }//finally
            return resultOnWeb;
    }
}
