/*
 * Fetches one record page for a given id in the background, wraps it in a page head, and hands it
 * to the web fragment and the overview fragment. onPreExecute reads the plate and shows the
 * overview's refresh indicator. doInBackground leaves its result in HtmlToLoad rather than
 * returning it, and onPostExecute reads that field. A page containing the "Bilbogsattest" marker
 * is cached under the plate key, so a later OnStart can reload it without fetching.
 */
package vcam.dk.nummerplade.Bilbogen;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import vcam.dk.nummerplade.Bilinfo.BilInfoOverblik_Fragment;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.GetExtDialogAsyncTask;
import vcam.dk.nummerplade.Skat.SkatAsyncTask_1;

public class SearcheBilbogsattest  extends AsyncTask<String, Void, String>{
	String HtmlToLoad;
	String NrPlate;
	private Context mContext;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	public SearcheBilbogsattest(Context context) 
	{
        mContext = context ;
		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		editor = preferences.edit();
	}
	
	
	@Override
	protected void onPreExecute() {
		//Start update gress bar
	    NrPlate=preferences.getString("NrPlate", "");
	    BilInfoOverblik_Fragment.showRefreshGaeld(true);
	}
	@Override
	protected String doInBackground(String... arg) {
		String HTML="URL fejl";
		// The id goes straight into the path, and xhtml=true is appended to the query.
		String URLString="https://www.tinglysning.dk/tinglysning/unsecrest/bil/uuid/" + arg[0] + "?xhtml=true";
		HTML=GetExtDialogAsyncTask.readInputStreamToString(URLString,mContext);

		HtmlToLoad=BuildHTML(HTML);
		return null;
	}
	@Override
	protected void onCancelled() {
		BilInfoOverblik_Fragment.showRefreshGaeld(false);

	}
	@Override
	protected void onPostExecute(String file_url) 
	{
		if(HtmlToLoad.contains("Bilbogsattest"))
		{
			// The full HTML goes to storage, while the preference only gets a non-empty marker.
			// That marker is what OnStart checks and what Refresh blanks.
			Default.SaveDate(mContext,NrPlate+"BilInfoHPBILBOGEN",HtmlToLoad);
			editor.putString(NrPlate+"BilInfoHPBILBOGEN", "Gemt");
		    editor.apply();
		}

		// The page is loaded and the debt summary updated even when the marker is missing, so
		// error pages are shown too.
		BilInfoWebBilBogen_Fragment_CopyFromBilinfo.LoadHP(HtmlToLoad);
		BilInfoOverblik_Fragment.showRefreshGaeld(false);
	    BilInfoOverblik_Fragment.UpdateGaeld(erDergaeld(HtmlToLoad));

	}
	
    String BuildHTML(String HTML)
    {
        // When the response contains the unavailability notice, it is replaced by a fixed message
        // formatted by SkatAsyncTask_1.ShowHtmlError.
        if(HTML.contains("ikke tilg\u00e6ngelig"))
        {
        	HTML="Den Digitale Tingbog er midlertidig ikke tilg\u00e6ngelig. For yderligere information se www.tinglysningsretten.dk";
        	HTML = SkatAsyncTask_1.ShowHtmlError(HTML,"");
        }
        else 
        {
			// Removes every whole run of 20 to 80 letters, digits or underscores. A 32-character
			// hex string disappears, while a hyphenated 8-4-4-4-12 id survives because no piece
			// reaches 20.
			HTML=HTML.replaceAll("\\b\\w{20,80}\\b","");
            HTML=HTML.replaceAll("model:","");

            // The linked stylesheets are relative and resolve against the asset base URL that
            // LoadHP uses.
            String HtmlHead="<html class=\"no-js\">";
            HtmlHead+="<head><meta charset=\"utf-8\">";
            HtmlHead+="<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge,chrome=1\">";
            HtmlHead+="<title>Tinglysning.dk</title>";
            HtmlHead+="<meta name=\"description\" content=\"\">";
            HtmlHead+="<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">";
            HtmlHead+="<link rel=\"stylesheet\" href=\"mtinglysning.css\">";
            HtmlHead+="<link rel=\"stylesheet\" href=\"tablesort.css\">";
            HtmlHead+="</head>";
            HtmlHead+="<body id=\"ng-app\" ng-app=\"mtinglysning\" ng-strict-di=\"\">";
            HtmlHead+="<div bind-html-compile=\"detaljeCtrl.presentation\">";

            HTML=HtmlHead+HTML;
            HTML+="<a href=\"https://www.tinglysning.dk/\">www.tinglysning.dk</a></div>";
            HTML+="</body></html>";
        }
        return HTML;
	}
    
    /**
     * Returns " -" if the page lacks the "Bilbogsattest" marker. Otherwise it reports whether
     * "Hovedstol:" appears: with it, debt is registered; without it, none is.
     */
    public static String erDergaeld(String html)
    {
        String GaeldTemp="";
        
        String erDerGaled=" -";
        if(html.contains("Bilbogsattest"))
        {
        	erDerGaled="Der er ikke registreret g\u00e6ld i bilen";
            if(html.contains("Hovedstol:"))
            {
            	try
            	{
    	        	GaeldTemp=html.substring(html.indexOf("Hovedstol:")+10);
    	        	GaeldTemp=GaeldTemp.substring(0,GaeldTemp.indexOf("<div class=\"row\">")).trim();
            	}
            	catch(IndexOutOfBoundsException Ex)
            	{}
            	if(GaeldTemp.contains("<div class=\"col-md-9\">"))
            	{
            		try
                	{
	            		GaeldTemp=GaeldTemp.substring(GaeldTemp.indexOf("<div class=\"col-md-9\">")+22);
	    	        	GaeldTemp=GaeldTemp.substring(0, GaeldTemp.indexOf("</div>")).trim();
            		}
            		catch(IndexOutOfBoundsException Ex)
                	{}
            	}
            	
            	erDerGaled="Der er registreret g\u00e6ld i bilen";

            }
        }
        
        return erDerGaled;
    }
}
