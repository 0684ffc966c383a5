/*
 * Shows the stored or freshly fetched debt record for the current plate in a WebView, and pops up
 * a dialog with any debtor details parsed from it. OnStart picks one of three paths: it loads
 * cached HTML through LoadHP, asks for a frame number with DialogNoStel, or starts a search with
 * StartNewSearche. Finished pages pass through HelloBilBogWebViewClient, which swaps the progress
 * layout for the page, records the day of a fresh fetch and, on the active tab, runs FindPerson
 * over the stored HTML. All views and settings live in static fields so that static entry points
 * called from tasks can reach them, which means onCreateView must run before any of them.
 */
package vcam.dk.nummerplade.Bilbogen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import vcam.dk.nummerplade.AdsHelper;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.MainActivity;
import vcam.dk.nummerplade.R;

public class BilInfoWebBilBogen_Fragment_CopyFromBilinfo extends Fragment  implements SwipeRefreshLayout.OnRefreshListener  {

	ProgressBar progressBar = null;
	TextView ProgressTextWiew;
	/**
	 * Static so that the static OnStart and Refresh can reset it to "1/1".
	 */
	static TextView ProgressTextWiewWebNr;

	private ImageButton RefreshImageButton;

	/**
	 * Shared with the static methods and the WebViewClient; the ErrorLoad flag and the per-plate
	 * cache marker are read and written through it.
	 */
	static SharedPreferences preferences;

	static RelativeLayout ProgressLayout;
	private SwipeRefreshLayout mSwipeLayout;
	private static WebView mWebView;
	private static Context mContext;
	private static Activity mActivity;
	
	/**
	 * Set to true by OnStart and Refresh just before a new search; onPageFinished clears it after
	 * the first page finishes, so only that page records the fetch day.
	 */
	static Boolean SaveNewDay=false;
	
	/**
	 * Read from preferences in OnStart; it is the prefix of every per-plate key this class uses.
	 */
	static String NrPlate;
	/**
	 * Loaded in OnStart, overwritten by the OK button of DialogNoStel, and reused by Refresh for
	 * the next search.
	 */
	static String Stelnummer;
	
    private static LinearLayout mLinearLayoutMenu;

    
    AlertDialog alert1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.mainweb_bilbogen, container, false);

		
	    mContext=MainActivity.mainContext;
	    mActivity=MainActivity.mainActivity;
	    
	    
		mSwipeLayout = rootView.findViewById(R.id.swipelayout);
		mSwipeLayout.setOnRefreshListener(this);
	    
	    preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	    
	    
	    // Ads are set up only when this flag is "true". They are shown when LinkInfoReklame allows
	    // them and TimeLastClick lies in the past; otherwise InitAds is called with false.
	    if(preferences.getString("LinkInfoReklameLoadOnPageShift", "false").equals("true"))
	    {
			if((preferences.getString("LinkInfoReklame", "true").equals("true") || 
					preferences.getString("LinkInfoReklame", "").equals("Speedingtrue")) 
					&& preferences.getLong("TimeLastClick",0)<System.currentTimeMillis())
			{
		    	// The ad unit id comes from preferences, and the zero-filled id is only the
		    	// default when none is stored.
		    	AdsHelper.InitAds(true, rootView.findViewById(R.id.adViewWeb)
		    			, preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000")
		    			, "SMART_BANNER",preferences, mContext);
			}
	    else
	    	AdsHelper.InitAds(false, rootView.findViewById(R.id.adViewWeb)
	    		, preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000")
	    		, "SMART_BANNER",preferences, mContext);				
	    }

		// The views found here back the static fields the static methods use, so a later
		// onCreateView redirects them to its own views.
		ProgressLayout=rootView.findViewById(R.id.ProgressLayout);
		
		progressBar = rootView.findViewById(R.id.WebprogressBar);
		ProgressTextWiew=rootView.findViewById(R.id.WebProgess);

		ProgressTextWiewWebNr=rootView.findViewById(R.id.WebPageNr);

		mLinearLayoutMenu=rootView.findViewById(R.id.LinearLayoutRefresh);

		// Both the button and the swipe gesture lead to the same static Refresh.
		RefreshImageButton= rootView.findViewById(R.id.imageButtonRefresh);
		RefreshImageButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				Refresh();
			}
			  
		  });

		//Laver WebView i skejl
		mWebView = rootView.findViewById(R.id.webview);

		WebSettings webSettings = mWebView.getSettings();
		// JavaScript is enabled and zoom is built in. The zoom buttons are hidden on Honeycomb and
		// later, where the setter exists.
		webSettings.setJavaScriptEnabled(true);

		webSettings.setBuiltInZoomControls(true);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			webSettings.setDisplayZoomControls(false);
		
		webSettings.setLoadWithOverviewMode(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		String Android ="Mozilla/5.0 (Linux; U; Android 4.0.2; en-us; Galaxy Nexus Build/ICL53F) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";
		// Every page is requested with this fixed mobile browser user agent, whatever the device.
		webSettings.setUserAgentString(Android);
		
		
		// Images are neither fetched from the network nor loaded automatically, so pages show text
		// only.
		webSettings.setBlockNetworkImage(true);
		webSettings.setLoadsImagesAutomatically(false);
	    
		//gemmer noget i cache
	    String DatabasePath = mActivity.getApplicationContext().getCacheDir().getAbsolutePath();
	    // The app cache is placed in the app's cache directory and file access is allowed.
	    webSettings.setAppCachePath(DatabasePath);
	    webSettings.setAllowFileAccess(true);
	    webSettings.setAppCacheEnabled(true);
	
	    
	    
	    mWebView.setWebViewClient(new HelloBilBogWebViewClient());
		// Keeps the progress bar and its percent label in step with loading; a progress of 42
		// shows "42%".
		mWebView.setWebChromeClient(new WebChromeClient() 
		{
			@Override
			public void onProgressChanged(WebView view, int progress) 
			{
				    progressBar.setProgress(progress);
				        ProgressTextWiew.setText(""+progress+"%");
			}
		});

		return rootView;
	}
	
	/**
	 * Refresh shows its own progress layout, so the swipe spinner is stopped right away.
	 */
	@Override
	public void onRefresh() {
		Refresh();
		mSwipeLayout.setRefreshing(false);
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Loading is stopped and child views removed before destroy so no page keeps running
	    // afterwards.
	    mWebView.stopLoading();
	    mWebView.removeAllViews();
	    mWebView.destroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	    MainActivity.SetMenu();
	}


  
  
  
  /**
   * Asks for the frame number when none is stored for the plate. OK saves the typed text into
   * Stelnummer and searches with it. Cancel searches with the current Stelnummer, which may still
   * be the "IngenInfo" placeholder from OnStart.
   */
  static public void DialogNoStel()
  {
      final EditText input = new EditText(mContext);  
	 
	  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
	  // The account icon is used only on Honeycomb and later; older versions get the system alert
	  // icon.
	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    builder.setIcon(R.drawable.ic_account_box);
	  else
	    builder.setIcon(android.R.drawable.ic_dialog_alert);
	  builder.setTitle("Stelnummer ikke fundet!");
		    
	    TextView TextWiewRigthStel=new TextView(mContext);
	    TextWiewRigthStel.setText("Indtast stelnummeret manuelt:");
		LinearLayout.LayoutParams LayoutParamsNewAfgHele=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		TextWiewRigthStel.setLayoutParams(LayoutParamsNewAfgHele);
		
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT); 
        input.setLayoutParams(lp);   
        
        // The label and the input are stacked in a vertical layout inside a ScrollView, so the
        // dialog can still scroll when the keyboard takes up space.
        ScrollView scrollView = new ScrollView(mContext);
        LinearLayout.LayoutParams ScrollParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(ScrollParams);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(true);
	    
	    LinearLayout mLinearLayoutAlartDi = new LinearLayout(mContext);
        LinearLayout.LayoutParams LayoutParamsScroll=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mLinearLayoutAlartDi.setLayoutParams(LayoutParamsScroll);
        
        mLinearLayoutAlartDi.setOrientation(LinearLayout.VERTICAL);
	    
        mLinearLayoutAlartDi.addView(TextWiewRigthStel);
        mLinearLayoutAlartDi.addView(input);

        scrollView.addView(mLinearLayoutAlartDi);
        builder.setView(scrollView);
      
	    builder.setPositiveButton("OK",
	      new DialogInterface.OnClickListener() {
	       public void onClick(DialogInterface dialog, int which) {
	    	    Stelnummer=input.getText().toString();
				StartNewSearche(Stelnummer,mContext);
		    		// OK cancels the dialog itself. The Cancel button's dismissal is left to the
		    		// dialog's default handling.
		    		dialog.cancel();
	       }
	      });
	    
	    builder.setNegativeButton("Cancel",
	  	      new DialogInterface.OnClickListener() {
	  	       public void onClick(DialogInterface dialog, int which) {
          			StartNewSearche(Stelnummer,mContext);
	  	       }
	  	      });
	    
	    AlertDialog alert1 = builder.create();
	    // Requests a visible soft keyboard so the user can type at once.
	    alert1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	    alert1.show();
  }

  

    /**
     * Shows the principal, name and age found by FindPerson in one dismissable dialog. Any
     * exception from building or showing it is swallowed, so a failure shows nothing.
     */
    private static void PersonFundet(String Hovedstol, String Name, String CPR, String Alder)
    {
        try
        {
			AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
			builder2.setIcon(R.drawable.ic_account_box);
	
			builder2.setTitle("H\u00e6ftelser fundet");
			builder2.setMessage("Hovedstol:\n"+ Hovedstol+
					"\n\nS\u00f8rg for at s\u00e6lger f\u00e5r slettet denne g\u00e6ld, inden du k\u00f8ber bilen."
					+"\n\nNavn:\n"+ Name
					+"\n\nAlder: "+ Alder +" \u00e5r")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                    dialog.cancel();
			           }
			       });
					AlertDialog alert11 = builder2.create();
					alert11.show();
        }
        catch (Exception e1) 
        {}
    }

    /**
     * Called each time the page should be shown. It clears ErrorLoad first so onPageStarted will
     * show the progress layout again. A non-empty BilInfoHPBILBOGEN marker means the HTML was
     * saved earlier and it is read back instead of fetched. With no stored frame number the user
     * is asked for one. Otherwise a fresh search runs and SaveNewDay is set.
     */
    public static void OnStart()
    {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("ErrorLoad", false);
	    editor.apply();
	    
		NrPlate = preferences.getString("NrPlate", "");
		Stelnummer = preferences.getString(NrPlate+"BilInfo2", "IngenInfo");

		ProgressTextWiewWebNr.setText("1/1");			
	    mLinearLayoutMenu.setVisibility(View.GONE);

		if(!preferences.getString(NrPlate+"BilInfoHPBILBOGEN", "").equals(""))
			LoadHP(Default.ReadDate(mContext,
					NrPlate+"BilInfoHPBILBOGEN"));
		else if(Stelnummer.equals("IngenInfo"))
			DialogNoStel();
		else{
			SaveNewDay=true;
			StartNewSearche(Stelnummer,mContext);
		}
    }
    

    /**
     * Blanking the cache marker makes the next OnStart fetch again instead of using the stored
     * copy. The progress layout is then shown in place of the WebView until a page finishes.
     */
    public static void Refresh()
    {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(NrPlate+"BilInfoHPBILBOGEN","");
		editor.putBoolean("ErrorLoad", false);
	    editor.apply();
	    
	    SaveNewDay=true;
		StartNewSearche(Stelnummer,mContext);
		ProgressTextWiewWebNr.setText("1/1");			
	    mLinearLayoutMenu.setVisibility(View.GONE);
	    ProgressLayout.setVisibility(View.VISIBLE);
	    mWebView.setVisibility(View.GONE);
    }

    /**
     * Pulls the principal, debtor name and CPR value out of the stored HTML by string search. Each
     * value lies after its label, inside the first col-md-9 div, up to the next closing div.
     * Labels are skipped by their lengths: 10 for "Hovedstol:" and "Debitorer:", 8 for "Cpr-nr.:"
     * and 22 for the col-md-9 opening tag. A missing end marker throws
     * StringIndexOutOfBoundsException, which is caught, and the masked placeholder stays.
     */
    public static void FindPerson(String html)
    {

    	String Hovedstol="***.*** DKK";
    	
    	String GaeldTemp="";
        // No label gives "****". If the label is present but has no row marker after it, the
        // fallback is "***.*** DKK". If the value div is missing, the fallback is "****".
        if(html.contains("Hovedstol:"))
        {
        	String HovedstolDefault;
        	try
        	{
	        	GaeldTemp=html.substring(html.indexOf("Hovedstol:")+10);
	        	GaeldTemp=GaeldTemp.substring(0,GaeldTemp.indexOf("<div class=\"row\">")).trim();
	        	
	        	HovedstolDefault="****";
        	}
        	catch(IndexOutOfBoundsException Ex)
        	{
        		HovedstolDefault="***.*** DKK";
        	}
        	if(GaeldTemp.contains("<div class=\"col-md-9\">"))
        	{
        		try
            	{
	        		GaeldTemp=GaeldTemp.substring(GaeldTemp.indexOf("<div class=\"col-md-9\">")+22);
		        	Hovedstol=GaeldTemp.substring(0, GaeldTemp.indexOf("</div>")).trim();
        		}
        		catch(IndexOutOfBoundsException Ex)
            	{}
        	}
        	else
        		Hovedstol=HovedstolDefault;
        }
        else
        	Hovedstol="****";
        
    	String Name="****";
    	GaeldTemp="";
        if(html.contains("Debitorer:"))
        {
        	try
            {
	        	GaeldTemp=html.substring(html.indexOf("Debitorer:")+10);
	        	// If the CPR label is missing here, GaeldTemp keeps the whole rest of the page
	        	// after the label, so the first col-md-9 div anywhere after it becomes the name.
	        	GaeldTemp=GaeldTemp.substring(0,GaeldTemp.indexOf("<div class=\"col-md-3\">Cpr-nr.:</div>")).trim();
    		}
    		catch(IndexOutOfBoundsException Ex)
        	{}
        	if(GaeldTemp.contains("<div class=\"col-md-9\">"))
        	{
        		try
            	{
	        		GaeldTemp=GaeldTemp.substring(GaeldTemp.indexOf("<div class=\"col-md-9\">")+22);
		        	Name=GaeldTemp.substring(0, GaeldTemp.indexOf("</div>")).trim();
        		}
        		catch(IndexOutOfBoundsException Ex)
            	{Name="****";}
        	}
        	else
        		Name="****";
        }
            	
    	String CPR="******-****";
    	GaeldTemp="";
        if(html.contains("Cpr-nr.:"))
        {
        	try
            {
	        	GaeldTemp=html.substring(html.indexOf("Cpr-nr.:")+8);
	        	GaeldTemp=GaeldTemp.substring(0,GaeldTemp.indexOf("<div class=\"linefeed\">")).trim();
    		}
    		catch(IndexOutOfBoundsException Ex)
        	{}
        	if(GaeldTemp.contains("<div class=\"col-md-9\">"))
        	{
        		try
            	{
	        		GaeldTemp=GaeldTemp.substring(GaeldTemp.indexOf("<div class=\"col-md-9\">")+22);
		        	CPR=GaeldTemp.substring(0, GaeldTemp.indexOf("</div>")).trim();
        		}
        		catch(IndexOutOfBoundsException Ex)
            	{CPR="******-****";}
        	}
        	else
        		CPR="******-****";
        }
        
    	String Alder="**";
        if(!CPR.equals("******-****") && CPR.indexOf("-")>1 && CPR.length()>3)
        {
            // Expects the CPR in DDMMYY-XXXX form: "010190-1234" gives day "01", month "01" and
            // year "90". A value too short for that, or with no dash after two characters, gives
            // no age.
            String CPR1=CPR.substring(0,CPR.indexOf("-")).trim();
            
            // The existing checks ensure a dash at index 2 or later and at least 4 characters, so
            // both fixed two-character slices stay in range.
            String BirthDay= CPR.substring(0,2);
            String BirthMont= CPR.substring(2,4);
            String BirthYear=CPR1.substring(CPR1.length()-2);

            boolean ErTal=isIntNumber(BirthYear);
            if(ErTal)
            {
            	// If the month or day is not numeric, it falls back to 6.
            	int BirthMonthNr=6;
            	
            	boolean MonthNr=isIntNumber(BirthMont);
            	if(MonthNr)
            		BirthMonthNr=Integer.parseInt(BirthMont)-1; // Calendar months are zero-based
            	
            	int BirthDayNr=6;
            	boolean DayNr=isIntNumber(BirthDay);
            	if(DayNr)
            		BirthDayNr=Integer.parseInt(BirthDay);

            	int BirthYearNr=Integer.parseInt(BirthYear);
            	
            	
            	Calendar Date1=Calendar.getInstance();
                // Only the last two digits of the four-digit current year are compared with the
                // two-digit birth year.
                SimpleDateFormat s = new SimpleDateFormat("yyyy");
                String currentTime1=""+Integer.parseInt(s.format(Date1.getTime()));
            	
                // two-digit years above the current one belong to the 1900s
                if(BirthYearNr>Integer.parseInt(currentTime1.substring(currentTime1.length()-2)))
                	BirthYearNr=1900+BirthYearNr;
            	else
            		BirthYearNr=2000+BirthYearNr;
            	
            	Calendar Date=Calendar.getInstance();
            	Date.clear();
            	Date.set(BirthYearNr,BirthMonthNr,BirthDayNr);

            	Calendar today1=Calendar.getInstance();
                // Counts whole years. It steps a copy of the birth date forward one year at a time
                // while it is not after today, starting from -1. If today is exactly ten years
                // after the birth date, the tenth step is still not after today and the eleventh
                // is, so the result is 10. One day earlier, the result is 9.
                Calendar clone = (java.util.Calendar)Date.clone();
                int years = -1;
                while (!clone.after(today1)) {
                    clone.add(Calendar.YEAR, 1);
                    years++;
                }
                
                Alder=""+years;
            }        	
        }

        // The dialog appears only when a name or a CPR value was found. A principal alone is not
        // enough.
        if(!Name.equals("****") || !CPR.equals("******-****"))
        	PersonFundet(Hovedstol, Name, CPR, Alder);
    }
    
    /**
     * Returns whether Float.parseFloat accepts the text. So "1.5" and "-3" pass, while "" and "ab"
     * fail.
     */
    public static boolean isIntNumber(String num)
    {
   	 	try
   	 	{
   	        Float.parseFloat(num);
   	    } catch(NumberFormatException nfe) {
   	        return false;
   	    }
   	    // only got here if we didn't return false
   	    return true;
   	}

	/**
	 * Each call creates and runs a new task instance, because an AsyncTask can run only once.
	 */
	public static void StartNewSearche(String Stelnummer, Context context)
	{
		SearcheStelnummer UploadJob=new SearcheStelnummer(context);
		UploadJob.execute(Stelnummer);

	}
	
  /**
   * Fetches the record page for the given id in a background task, which then loads it here
   * through LoadHP.
   */
  public static void GetBilbogsattest(String Stelnummer, Context context)
  {
	  SearcheBilbogsattest UploadJob=new SearcheBilbogsattest(context);
	  UploadJob.execute(Stelnummer);
  }
  
  public static void LoadHP(String html)
  {
	  // The asset base URL lets the relative stylesheet links added by
	  // SearcheBilbogsattest.BuildHTML resolve to files bundled with the app.
	  mWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
  }

  
  class MyJavaScriptInterface
	{
		private Context ctx;

		MyJavaScriptInterface(Context ctx)
		{
		    this.ctx=ctx;
		}

		@JavascriptInterface
		public void showHTML(String html)
		{
		}

	}
  
    private class HelloBilBogWebViewClient extends WebViewClient {
    	  
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
        	// Once onReceivedError has set ErrorLoad, loading its error page does not bring the
        	// progress layout back over it.
        	if(!preferences.getBoolean("ErrorLoad", false))
        	{
        		ProgressLayout.setVisibility(View.VISIBLE);
    			mWebView.setVisibility(View.GONE);
        	}
        }
        
	    @Override
	    public void onPageFinished(WebView view, String url) 
	    {
	    	// Stores the year and day of year per plate, only for the first page that finishes
	    	// after a fresh search.
	    	if(SaveNewDay)
			{
				SharedPreferences.Editor editor = preferences.edit();
				Time now = new Time(Time.getCurrentTimezone());
				now.setToNow();
				int Year=now.year;
				int Day=now.yearDay;
				editor.putInt(NrPlate+"BilBogenYearDay",Day);
				editor.putInt(NrPlate+"BilBogenYear", Year);
				editor.apply();
				SaveNewDay=false;
			}
	    	
			// The page is then parsed only while this tab is active. It reads the copy saved to
			// storage, not the WebView's contents, so with no saved copy it parses whatever
			// ReadDate returns.
			mWebView.setVisibility(View.VISIBLE);
	    	ProgressLayout.setVisibility(View.GONE);
	    	if (MainActivity.TabNumberActiv.contains("BilInfoWebBilBogen"))
				FindPerson(Default.ReadDate(mContext,NrPlate+"BilInfoHPBILBOGEN"));
	    }
	    
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
        	// Links to this domain open in an external app through ACTION_VIEW. Returning false
        	// lets the WebView load any other link itself.
        	if (url != null && url.startsWith("https://www.tinglysning.dk")) 
        	{
        		view.getContext().startActivity(
        				new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        		return true;
        	} else {
        		return false;
        	}
        }
      
      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{

	    	// The flag is saved before the error page loads, so the onPageStarted that this load
	    	// triggers keeps the error page visible.
	    	SharedPreferences.Editor editor = preferences.edit();
	    	editor.putBoolean("ErrorLoad",true);
	        editor.apply();
	    	
			mWebView.loadDataWithBaseURL("http://nada","<html><head></head>" +
					"<body><center><H2>Fejl i hentningen!</H2></center><br><br> \ufffd" +
					" Kontroller, at dit udstyr har signal- og dataforbindelse<br><br>" +
					" \ufffd Genindl\ufffds herefter websiden</body></html>","text/html", "utf8","");
			mWebView.setVisibility(View.VISIBLE);
	    	ProgressLayout.setVisibility(View.GONE);
            // The refresh menu is shown only on error, and OnStart and Refresh hide it again.
            mLinearLayoutMenu.setVisibility(View.VISIBLE);
		}
    }
  
}
