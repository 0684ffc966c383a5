/*
 * Builds a lien certificate page for the vehicle whose plate is stored under "NrPlate", then shows
 * it and a debt status in two fragments. onPreExecute reads the plate and chassis number from
 * default preferences. doInBackground either reuses a page stored earlier (marker "Gemt") or
 * fetches JSON from one of two sources, switching source on each fetch through the "LinkShift"
 * preference, and turns the JSON into HTML with BuildHTML. onPostExecute stores a built page and
 * passes it to the web fragment, and passes the result of erDergaeld to the overview fragment. The
 * page travels from the background step to the UI step through the static HtmlToLoad.
 */
package vcam.dk.nummerplade.Bilbogen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Bilinfo.BilInfoWebBilBogen_Fragment;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.GetExtDialogAsyncTask;

public class SearcheBilbogsattest_Net extends AsyncTask<String, Void, String> {

    /**
     * Filled in onPreExecute; the chassis number is read from a key prefixed with the plate, so
     * the plate must be read first.
     */
    String NrPlate,Stelnummer;
    /**
     * One editor is shared by doInBackground and onPostExecute, so each apply also commits any
     * pending edit made by the other step.
     */
    SharedPreferences.Editor editor;
    SharedPreferences preferences ;
    private Context mContext;
    /**
     * Static, so it is shared by every instance: each run overwrites it in doInBackground and
     * reads it back in onPostExecute, and the last page built stays here after the task ends.
     */
    public static String HtmlToLoad="";
    public SearcheBilbogsattest_Net(Context context) {
        mContext = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor=preferences.edit();
    }

    @Override
    protected void onPreExecute() {
        NrPlate = preferences.getString("NrPlate", "");
        Stelnummer = preferences.getString(NrPlate + "BilInfo2", "");
    }
    /**
     * Returns null; the page is handed over through HtmlToLoad instead of the result parameter.
     */
    @Override
    protected String doInBackground(String... data) {


        //=====Hvis HTML tjek har kørt til ende og Bildata er gemt=======//
        if (preferences.getString(NrPlate + "BilInfoHPBILBOGEN", "").equals("Gemt")) {
            HtmlToLoad = Default.ReadDate(mContext, NrPlate + "BilInfoHPBILBOGEN");
        }
        else {
            // An unset "LinkShift" counts as 1. Values rotate 1 → 2 → 3 → 1, so a fresh install
            // fetches from the first source, then the second, then the first again. Two fetches in
            // three use the first source.
            if (preferences.getInt("LinkShift", 1) ==1) {
                String adress1="https://data3.platesearch.example/bilbogen2.php?stelnr="+Stelnummer;
                String html=GetExtDialogAsyncTask.readInputStreamToString(adress1,mContext);
                // Mode 1 selects the parser for the first source's field names. Only a JSON answer
                // is built into a certificate; a failed fetch ("" or error text) is shown as it is,
                // so it is neither stored below nor reported as no debt.
                HtmlToLoad=html.trim().startsWith("{")?BuildHTML(html,1):html;

                //Skift til tjekbil.dk næste gang
                editor.putInt("LinkShift",2);
            }
            else  if (preferences.getInt("LinkShift", 1) ==2) {

                //==========(tjekbil.dk)===========//
                String adress1="https://www.tjekbil.dk/api/v2/tinglysning?chassisNumber="+Stelnummer+"&registrationNumber="+NrPlate;
                String html=GetExtDialogAsyncTask.readInputStreamToString(adress1,mContext);
                // Mode 2 selects the parser for the second source, which holds names in Kreditorer
                // and Debitorer arrays.
                HtmlToLoad=html.trim().startsWith("{")?BuildHTML(html,2):html;
                editor.putInt("LinkShift",3);
            }
            else {
                // Any value other than 1 or 2 lands here and resets the rotation to 1.
                String adress1="https://data3.platesearch.example/bilbogen2.php?stelnr="+Stelnummer;
                String html=GetExtDialogAsyncTask.readInputStreamToString(adress1,mContext);
                HtmlToLoad=html.trim().startsWith("{")?BuildHTML(html,1):html;
                editor.putInt("LinkShift",1);
            }
            // Only reached on the fetch path, so reading a stored page does not move the rotation.
            editor.apply();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        //medsende indhold til WebView
        if (HtmlToLoad.contains("Bilbogsattest"))
        {
            // Only pages containing the "Bilbogsattest" heading, i.e. built from a source's
            // answer, are stored. The page is written before the marker is set, because a reader
            // that sees "Gemt" loads the page from the same key.
            Default.SaveDate(mContext,NrPlate + "BilInfoHPBILBOGEN", HtmlToLoad);
            editor.putString(NrPlate + "BilInfoHPBILBOGEN","Gemt");
            editor.apply();
        }

        // Both calls receive the same page. The status text comes from erDergaeld, so a failed
        // fetch shows its raw text and a status of " -".
        BilInfoWebBilBogen_Fragment.LoadHP(HtmlToLoad);
        BilInfoOverblik_Fragment.UpdateGaeld(erDergaeld(HtmlToLoad));

    }

    @Override
    protected void onCancelled() {
    }
    /**
     * With i == 1 the fields are read as flat strings; any other i reads them from nested arrays.
     * An amount containing "DKK" selects the debt layout, and anything else selects the no-debt
     * layout. Both layouts carry the "Bilbogsattest" heading that onPostExecute and erDergaeld
     * test for.
     */
    String BuildHTML(String source,int i){
        String Html="";
        String Haeftelse="";
        String Gaeld="";
        String NavnK="";
        String NavnD="";
        String CprD="";
        String Udskrevet="";
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
        // The print time is the moment the page is built, not the time of the record.
        Udskrevet = sdf.format(new Date());
        //=====første api========
        if (i==1){
            // Find gives "" when a key is absent and "-" when the key is present but its closing
            // quote is missing, so neither value contains "DKK".
            Haeftelse=Find(source,"\"haeftelse\":\"","\"");
            CprD=Find(source,"cpr\":\"","\"");
            Gaeld=Find(source,"hovedstol\":\"","\"");
            NavnK=Find(source,"kreditorer\":\"","\"");
            NavnD=Find(source,"debitorer\":\"","\"");
            String error=Find(source,"result_head\":\"","\"");
            // When the head text reports a registered lien but hovedstol has no "DKK" (for example
            // "" or "-"), Gaeld becomes "DKK" so the debt layout is still chosen, showing "DKK" as
            // the amount.
            if (error.contains("Der er registreret tinglyst"))
            {
                if (!Gaeld.contains("DKK")){Gaeld="DKK";}
            }
        }
        else{
            //=====Anden api========
            Gaeld=Find(source,"\"HovedStol\":\"","\"");
            // The text between the opening array marker and the first "}]" after it is searched
            // for "Navn", so only the first creditor's name is taken. An absent array gives "" and
            // hides the creditor block.
            String DataK=Find(source,"\"Kreditorer\":[{","}]");
            NavnK=Find(DataK,"\"Navn\":\"","\"");

            // CprD comes from the first debtor's FoedselsDato field in this mode.
            String DataD=Find(source,"\"Debitorer\":[{","}]");
            NavnD=Find(DataD,"\"Navn\":\"","\"");
            CprD=Find(DataD,"\"FoedselsDato\":\"","\"");
        }

        // Find returns raw JSON text, so the escape sequences for the six Danish letters stay as
        // literal backslash sequences; only these six are turned into characters, and any other
        // escape stays as written.
        if (NavnK.contains("\\u00c5"))  {NavnK=NavnK.replace("\\u00c5", "Å");}
        if (NavnK.contains("\\u00e5"))  {NavnK=NavnK.replace("\\u00e5", "å");}
        if (NavnK.contains("\\u00d8"))  {NavnK=NavnK.replace("\\u00d8", "Ø");}
        if (NavnK.contains("\\u00f8"))  {NavnK=NavnK.replace("\\u00f8", "ø");}
        if (NavnK.contains("\\u00c6"))  {NavnK=NavnK.replace("\\u00c6", "Æ");}
        if (NavnK.contains("\\u00e6"))  {NavnK=NavnK.replace("\\u00e6", "æ");}



        if (NavnD.contains("\\u00c5"))  {NavnD=NavnD.replace("\\u00c5", "Å");}
        if (NavnD.contains("\\u00e5"))  {NavnD=NavnD.replace("\\u00e5", "å");}
        if (NavnD.contains("\\u00d8"))  {NavnD=NavnD.replace("\\u00d8", "Ø");}
        if (NavnD.contains("\\u00f8"))  {NavnD=NavnD.replace("\\u00f8", "ø");}
        if (NavnD.contains("\\u00c6"))  {NavnD=NavnD.replace("\\u00c6", "Æ");}
        if (NavnD.contains("\\u00e6"))  {NavnD=NavnD.replace("\\u00e6", "æ");}

        // Encoding after the letter replacement escapes markup characters in the names before they
        // are placed in the page; Gaeld is encoded where it is inserted.
        NavnK=TextUtils.htmlEncode(NavnK);
        NavnD=TextUtils.htmlEncode(NavnD);
        CprD=TextUtils.htmlEncode(CprD);


        //_________ hvis der er gæld_________//
        if (Gaeld.contains("DKK")){
            Html="<html class=\"no-js\"><head><meta charset=\"utf-8\">";
            Html=Html+"<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">";
            Html=Html+"<title>Tinglysning.dk</title>";
            Html=Html+"<meta name=\"description\" content=\"\">";
            Html=Html+"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";
            Html=Html+"<link rel=\"stylesheet\" href=\"mtinglysning.css\">";
            Html=Html+"<link rel=\"stylesheet\" href=\"tablesort.css\">";
            Html=Html+"</head>";
            // The chassis number is read again from preferences, and the value under
            // plate+"BilInfo0" is shown as the make.
            Html=Html+"<div bind-html-compile=\"detaljeCtrl.presentation\">\n" +
                    "  <div class=\"row tingMainTitleContainer\">\n" +
                    "    <center><h1 style=\"color:#880c17;\"><div class=\"col-md-12 tingMainHeadTitle\">Bilbogsattest</div></h1></center>\n" +
                    "  </div>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-3\" style=\"user-select:none;\">Udskrevet:</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">"+Udskrevet+"</div>\n" +
                    "  </div>\n" +
                    "  <div class=\"linefeed\">&nbsp;</div>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-3\" style=\"user-select:none;\">Stelnummer:</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">"+TextUtils.htmlEncode(preferences.getString(NrPlate + "BilInfo2", ""))+"</div>\n" +
                    "  </div>\n" +
                    "  <div class=\"linefeed\">&nbsp;</div>\n" +
                    "  <h4 class=\"header\">Oplysninger fra motorregister (DMR):</h4>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-3\" style=\"user-select:none;\">Mærke:</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">"+TextUtils.htmlEncode(preferences.getString(NrPlate + "BilInfo0", ""))+"</div>\n" +
                    "  </div>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-3\" style=\"user-select:none;\">Registreringsnummer:</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">"+TextUtils.htmlEncode(NrPlate)+"</div>\n" +
                    "  </div>\n" +
                    "  <h4 class=\"header\">Hvis ingen oplysninger, findes køretøjet ikke i DMR</h4>\n" +
                    "  <div class=\"row\">\n" +
                    "  </div>\n" +
                    "  <div class=\"linefeed\">&nbsp;</div>\n" +
                    "</div>";
            // The "Hovedstol:" label exists only in this layout, and erDergaeld uses it to report
            // debt.
            Html=Html+  "<div class=\"summarisk-panel show\">\n" +
                    "    <div class=\"row\">\n" +
                    "      <center><h3 style=\"color:#880c17;\"><div class=\"col-md-12 subheader\">Hæftelser</div></h3></center>\n" +
                    "    </div>\n" +
                    "    <div class=\"row\">\n" +
                    "      <h4>Hovedstol:</h4>\n" +
                    "      <div class=\"col-md-9\" style=\"display:inline-block;\">"+TextUtils.htmlEncode(Gaeld)+"</div>\n" +
                    "    </div>\n" +
                    "";
            // The creditor block is left out when no name was found; the debtor block below is
            // always written, even if empty.
            if (!NavnK.equals("")){

                Html=Html+  "    <h4>Kreditorer:</h4>\n" +
                        "    <div class=\"row\">" +
                        "      <div class=\"col-md-3\" style=\"user-select:none;\">Navn:</div>\n" +
                        "      <div class=\"col-md-9\" style=\"display:inline-block;\">"+NavnK+"</div>\n" +
                        "    </div>\n" +
                        "    <div class=\"linefeed\">&nbsp;</div>\n" +
                        "";
            }



            Html=Html+  "    <h4>Debitorer:</h4>\n" +
                    "    <div class=\"row\">" +
                    "      <div class=\"col-md-3\" style=\"user-select:none;\">Navn:</div>\n" +
                    "      <div class=\"col-md-9\" style=\"display:inline-block;\">"+NavnD+"</div>\n" +
                    "    </div>\n" +
                    "    <div class=\"row\">\n" +
                    "      <div class=\"col-md-3\" style=\"user-select:none;\">Cpr-nr.:</div>\n" +
                    "      <div class=\"col-md-9\" style=\"display:inline-block;\">"+CprD+"</div>\n" +
                    "    </div>\n" +
                    "\n" +
                    "    <div class=\"linefeed\">&nbsp;</div>\n" +
                    "    <div class=\"row\">\n" +
                    "      <div class=\"col-md-3\" style=\"user-select:none;\">&nbsp;</div>\n" +
                    "      <div class=\"col-md-9\" style=\"display:inline-block;\">\n" +
                    "        <div>Tillægstekst:</div>\n" +
                    "        <div>Advarsel: Køretøjet i anmeldelsen kan være pantsat efter de før 1/6 1993 gældende regler.</div>\n" +
                    "      </div>\n" +
                    "    </div>\n" +
                    "    <div class=\"linefeed\">&nbsp;</div>\n" +
                    "  </div>";


            Html=Html+"<a href=\"https://www.tinglysning.dk/\">www.tinglysning.dk</a>";

            Html=Html+"</div>";
            Html=Html+"</body></html>";
        }
        else
        {
            //_________ hvis der IKKE er gæld_________//
            Html="<html class=\"no-js\"><head><meta charset=\"utf-8\">";
            Html=Html+"<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">";
            Html=Html+"<title>Tinglysning.dk</title>";
            Html=Html+"<meta name=\"description\" content=\"\">";
            Html=Html+"<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";
            Html=Html+"<link rel=\"stylesheet\" href=\"mtinglysning.css\">";
            Html=Html+"<link rel=\"stylesheet\" href=\"tablesort.css\">";
            Html=Html+"</head>";
            Html=Html+"<div bind-html-compile=\"detaljeCtrl.presentation\">\n" +
                    "  <div class=\"row tingMainTitleContainer\">\n" +
                    "    <center><h1 style=\"color:#880c17;\"><div class=\"col-md-12 tingMainHeadTitle\">Bilbogsattest</div></h1></center>\n" +
                    "  </div>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-3\" style=\"user-select:none;\">Udskrevet:</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">"+Udskrevet+"</div>\n" +
                    "  </div>\n" +
                    "  <div class=\"linefeed\">&nbsp;</div>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-3\" style=\"user-select:none;\">Stelnummer:</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">"+TextUtils.htmlEncode(preferences.getString(NrPlate + "BilInfo2", ""))+"</div>\n" +
                    "  </div>\n" +
                    "  <div class=\"linefeed\">&nbsp;</div>\n" +
                    "  <h4 class=\"header\">Oplysninger fra motorregister (DMR):</h4>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-3\" style=\"user-select:none;\">Mærke:</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">"+TextUtils.htmlEncode(preferences.getString(NrPlate + "BilInfo0", ""))+"</div>\n" +
                    "  </div>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-3\" style=\"user-select:none;\">Registreringsnummer:</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">"+TextUtils.htmlEncode(NrPlate)+"</div>\n" +
                    "  </div>\n" +
                    "  <h4 class=\"header\">Hvis ingen oplysninger, findes køretøjet ikke i DMR</h4>\n" +
                    "  <div class=\"row\">\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">Køretøjet kan være pantsat som tilbehør efter de før 1. juni 1993 gældende regler</div>\n" +
                    "    <div class=\"col-md-9\" style=\"display:inline-block;\">Der findes ingen meddelelser på køretøjet</div>\n" +
                    "  </div>\n" +
                    "</div>";
            // The no-debt page has no "Hovedstol:" label, so erDergaeld reports no debt for it.
            Html=Html+"<a href=\"https://www.tinglysning.dk/\">www.tinglysning.dk</a>";

            Html=Html+"</div>";
            Html=Html+"</body></html>";
        }
        //========Tracking gæld===========//
        Bundle bundle = new Bundle();
        bundle.putString("Gaeld",Gaeld);
        BilInfoOverblik_Fragment.mFirebaseAnalytics.logEvent("SearchBilbog", bundle);

        return Html;

    }


    /**
     * Returns " -" when the page lacks the "Bilbogsattest" heading (such as a failed fetch's
     * text). Otherwise it returns the debt message if "Hovedstol:" appears and the no-debt message
     * if not. The status is chosen by the label's presence alone.
     */
    public static String erDergaeld(String Tingbog){
        String Status=" -";
        if (Tingbog.contains("Bilbogsattest")){
            String Hovedstol="" ;
            if (Tingbog.contains("Hovedstol:")){
                try {
                    // Takes the text after the label up to the next row div. If there is none,
                    // indexOf gives -1 and subSequence throws, which is caught, leaving the whole
                    // untrimmed remainder in Hovedstol.
                    Hovedstol=Tingbog.substring(Tingbog.indexOf("Hovedstol:")+  "Hovedstol:".length());
                    Hovedstol=(String) Hovedstol.subSequence(0, Hovedstol.indexOf("<div class=\"row\">"));
                    Hovedstol =Hovedstol.trim();
                } catch(IndexOutOfBoundsException e)
                {}
                try {
                    // Narrows to the text of a plain col-md-9 div when one is present, with the
                    // same catch for a missing closing tag.
                    if (Hovedstol.contains("<div class=\"col-md-9\">")){
                        String temp=Hovedstol.substring(Hovedstol.indexOf("<div class=\"col-md-9\">")+  "<div class=\"col-md-9\">".length());
                        Hovedstol =(String) temp.subSequence(0, temp.indexOf("</div>"));
                        Hovedstol =Hovedstol.trim();
                    }
                } catch(IndexOutOfBoundsException e)
                {}
                Status="Der er registreret gæld i bilen";
            }
            else
            {Status="Der er ikke registreret gæld i bilen";}
        }
        return Status;
    }

    /**
     * Returns "" when SearchFor is absent, "-" when it is present but End never follows, and
     * otherwise the trimmed text between the first SearchFor and the next End. Example: for
     * {"hovedstol":"50.000 DKK"}, the start marker hovedstol":" and End " give "50.000 DKK". A
     * value that contains an escaped quote is cut at that quote.
     */
    public String Find(String Source,String SearchFor,String End){
        String Return="";
        if (Source.contains(SearchFor)){
            Return="-";
            try {
                String Subbet = Source.substring(Source.indexOf(SearchFor) + SearchFor.length());
                Return = (String) Subbet.subSequence(0, Subbet.indexOf(End));
                Return = Return.trim();

            } catch (Exception e) {}
        }
        return Return;
    }

}
