/*
 * Downloads a car's spec page in the background, cuts out its image card and spec table, and hands
 * the joined HTML to CarFolioHttp.BuildHttp on the UI thread. doInBackground fetches urls[0] and
 * calls FindCarsSpecHP, which stores the result in HtmlToBeShow for onPostExecute.
 */
package vcam.dk.nummerplade.carfolio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import vcam.dk.nummerplade.GetExtDialogAsyncTask;

public class SearchCarSpec extends AsyncTask<String, Void, String>  {

    SharedPreferences preferences;
    private Context mContext;
    String HtmlToBeShow;

    public SearchCarSpec(Context c) {
        mContext = c;
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    @Override
    protected String doInBackground(String... urls) {
        String xmlString = GetExtDialogAsyncTask.readInputStreamToString(urls[0], mContext);
        FindCarsSpecHP(xmlString);

        return null;
    }

    @Override
    protected void onCancelled() {

    }

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(String result) {
        CarFolioHttp.BuildHttp(HtmlToBeShow);

    }

    void FindCarsSpecHP(String xmlString) {
        String Table="";

        if(xmlString.contains("<table class=\"table is-striped is-hoverable specstable\">")) {
            try{
                Table = xmlString.substring(xmlString.indexOf("<table class=\"table is-striped is-hoverable specstable\">"));
                // Starting at index 8 drops `<table c`, which the next line puts back. The cut
                // ends before "</table>", which is added once at the end.
                Table = Table.substring(8, Table.indexOf("</table>"));
                Table = "<table c" + Table;
            } catch (IndexOutOfBoundsException ignored) {}
        }

        if(xmlString.contains("<div class=\"ui card right attached\">")) {
            try{
                String startDiv = xmlString.substring(xmlString.indexOf("<div class=\"ui card right attached\">"));
                // The same step drops and restores `<div c`. The card ends at its first "</div>",
                // and relative image paths are made absolute.
                startDiv = startDiv.substring(6, startDiv.indexOf("</div>"));
                startDiv = startDiv.replace("/images", "http://www.carfolio.com/images");
                Table = "<div c" + startDiv + Table;
            } catch (IndexOutOfBoundsException ignored) {}
        }

        // With neither part found, the result is just "</table>".
        HtmlToBeShow = Table +"</table>";
    }
}
