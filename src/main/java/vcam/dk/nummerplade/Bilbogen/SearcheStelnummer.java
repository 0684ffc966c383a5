/*
 * Looks up a vehicle in the land registry by the chassis number given as the first argument to
 * execute, takes the first "uuid" value from the response and passes it to GetBilbogsattest on the
 * UI thread. Before the fetch it shows the overview's refresh indicator and resets its debt text
 * to " -".
 */
package vcam.dk.nummerplade.Bilbogen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.GetExtDialogAsyncTask;

public class SearcheStelnummer extends AsyncTask<String, Void, String> {
    SharedPreferences preferences ;
    private Context mContext;
    /**
     * Stays null when the response has no "uuid" key, and becomes "off" when the key has no
     * closing quote; either value is still passed on.
     */
    String UUID;
    public SearcheStelnummer(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    protected void onPreExecute() {
        //gæld forsvinder, mens Gæld findes
        BilInfoOverblik_Fragment.showRefreshGaeld(true);
        BilInfoOverblik_Fragment.UpdateGaeld(" -");
    }
    @Override
    protected String doInBackground(String... data) {
        {
            // Requires at least one argument; data[0] is placed unencoded in the query.
            String CachSearchHer="https://www.tinglysning.dk/tinglysning/unsecrest/soegbil?stelnr="+data[0];
            String SearchResult= GetExtDialogAsyncTask.readInputStreamToString(CachSearchHer,mContext);
            //=========Søg uuid i html searcResult
            FindUuid(SearchResult);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        BilInfoWebBilBogen_Fragment_CopyFromBilinfo.GetBilbogsattest(UUID,mContext);

    }

    @Override
    protected void onCancelled() {
    }


    void FindUuid(String source){
        if (source.contains("\"uuid\":\"")){
            try{
                String temp = source.substring(source.indexOf("\"uuid\":\"")+  "\"uuid\":\"".length());
                // For {"uuid":"ab12"} this gives "ab12". A missing closing quote makes indexOf
                // return -1, so subSequence throws and the catch sets "off".
                UUID=(String) temp.subSequence(0, temp.indexOf("\""));
                UUID=UUID.trim();
            } catch(IndexOutOfBoundsException e) {
                UUID = "off";
            }
        }
    }

}
