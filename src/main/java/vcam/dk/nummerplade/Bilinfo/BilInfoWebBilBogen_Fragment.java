/*
 * A screen that shows the HTML result of a vehicle-register search in a WebView and pulls details
 * out of that HTML. A tap on the start button, a swipe, the refresh button, or a stored "Gemt"
 * marker for the current plate starts a SearcheBilbogsattest_Net run, which receives the
 * fragment's context. LoadHP puts HTML into the WebView, and HelloBilBogWebViewClient switches
 * between the progress overlay, the page and an error page. After each page load on tab 3,
 * FindPerson reads the principal, debtor name and CPR from SearcheBilbogsattest_Net.HtmlToLoad and
 * shows a dialog. State is shared through static fields and SharedPreferences keys built from
 * NrPlate, so onCreateView must run before any static method here.
 */
package vcam.dk.nummerplade.Bilinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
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
import vcam.dk.nummerplade.Bilbogen.SearcheBilbogsattest_Net;
import vcam.dk.nummerplade.MainActivity;
import vcam.dk.nummerplade.R;

public class BilInfoWebBilBogen_Fragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener{
	
	/**
	 * Views, context and preferences are static so the static methods below can reach them without
	 * an instance; they are only assigned in onCreateView, and calling those methods earlier would
	 * hit null fields.
	 */
	private static WebView mWebView;
	private  SwipeRefreshLayout mSwipeLayout; 
	TextView ProgressTextWiew;
	static SharedPreferences preferences;
	/**
	 * Filled from the preference key NrPlate+"BilInfo2" (default "IngenInfo") by OnStart and after
	 * each page load, or from the text typed into DialogNoStel.
	 */
	static String Stelnummer;
	static String NrPlate;
	static RelativeLayout ProgressLayout;
	static TextView ProgressTextWiewWebNr;
	private RelativeLayout mLinearLayoutStartSearch;
	private Button StartSearchButton;
	private static LinearLayout mLinearLayoutMenu ;
	private ImageButton RefreshImageButton;
	AlertDialog alert1;
	private static Activity mActivity;
	ProgressBar progressBar = null;
	private static Context mContext;
	static Boolean SaveNewDay = false;
	
	@Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	            Bundle savedInstanceState) {
	    	View view = inflater.inflate(R.layout.mainweb_bilbogen, container,false);
	    	
	    	// The context and activity come from MainActivity's static fields rather than from
	    	// this fragment, so dialogs and searches stay usable from static methods.
	    	mContext=MainActivity.mainContext;
	    	mActivity=MainActivity.mainActivity;
	    	mSwipeLayout = view.findViewById(R.id.swipelayout);
	    	mSwipeLayout.setOnRefreshListener(this);
	    	
	        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
	        
	        // Ads are set up only when "LinkInfoReklameLoadOnPageShift" is "true". The first
	        // argument is true only if "LinkInfoReklame" is "true" or "Speedingtrue" and the
	        // stored TimeLastClick lies in the past.
	        if(preferences.getString("LinkInfoReklameLoadOnPageShift", "false").equals("true")){
				if(((preferences.getString("LinkInfoReklame", "true").equals("true")) || (preferences.getString("LinkInfoReklame", "").equals("Speedingtrue")))&&
						(preferences.getLong("TimeLastClick",0) < System.currentTimeMillis())){
					AdsHelper.InitAds(true,view.findViewById(R.id.adViewWeb),preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"),"SMART_BANNER",preferences,mContext);
				}else{
					AdsHelper.InitAds(false,view.findViewById(R.id.adViewWeb),preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"),"SMART_BANNER",preferences,mContext);
				}
			}
	        
	        NrPlate = preferences.getString("NrPlate", "");
	        mLinearLayoutStartSearch = view.findViewById(R.id.StartSearch);
	    	StartSearchButton =view.findViewById(R.id.StartSearchButton);
	    	StartSearchButton.setOnClickListener(new View.OnClickListener() {
	      		@Override
		    	public void onClick(View view) {
	      			// The start panel is hidden before the search begins, so it does not stay
	      			// under the progress overlay.
	      			mLinearLayoutStartSearch.setVisibility(View.GONE);
	      			StartNewSearche(mContext);
	                
		    	}
		     }); 
	    	
	    	 ProgressLayout=  view.findViewById(R.id.ProgressLayout);
	    	 progressBar = view.findViewById(R.id.WebprogressBar);
	         ProgressTextWiew  = view.findViewById(R.id.WebProgess);
	    	 ProgressTextWiewWebNr = view.findViewById(R.id.WebPageNr);
	         // The overlay stays hidden until onPageStarted shows it for a real load.
	         ProgressLayout.setVisibility(View.GONE);
	         
	         mLinearLayoutMenu = view.findViewById(R.id.LinearLayoutRefresh);
	         
	        	RefreshImageButton =view.findViewById(R.id.imageButtonRefresh);
	        	RefreshImageButton.setOnClickListener(new View.OnClickListener() {
	             @Override
	         	 public void onClick(View view) {
	  			   Refresh();
	            }
	        });
	    	
	    	mWebView= view.findViewById(R.id.webview);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.setBackgroundColor(Color.TRANSPARENT);
			mWebView.requestFocusFromTouch();
			mWebView.getSettings().setLoadsImagesAutomatically(true);
			mWebView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
			mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
			mWebView.getSettings().setBuiltInZoomControls(true);
			// setDisplayZoomControls exists only from Honeycomb onward; pinch zoom stays on while
			// the on-screen zoom buttons are hidden.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				mWebView.getSettings().setDisplayZoomControls(false);
			}
			mWebView.setWebViewClient(new HelloBilBogWebViewClient());
			// Maps load progress 0–100 onto the bar and a percent label, e.g. 42 shows "42%".
			mWebView.setWebChromeClient(new WebChromeClient() {
				    public void onProgressChanged(WebView view, int progress) 
					    {
					        progressBar.setProgress(progress);
					        ProgressTextWiew.setText(progress+"%");
					    }
				});
		
		// With the marker "Gemt" stored for this plate, the search restarts at once; otherwise it
		// waits for the start button.
		if(preferences.getString(NrPlate+"BilInfoHPBILBOGEN", "").equals("Gemt")){
			StartNewSearche(mContext);
		}
	    	
	        return view;
	   }
	
	@Override
	public void onRefresh() {
		Refresh();
		// The swipe spinner is stopped immediately because progress is shown by ProgressLayout
		// instead.
		mSwipeLayout.setRefreshing(false);
	}
	
	 @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	// Loading is stopped and child views removed before destroy, so no page callbacks run
	    	// on a destroyed WebView.
	    	mWebView.stopLoading(); 
	        mWebView.removeAllViews();
	        mWebView.destroy();
	    }
	 
	 public void onResume()
	    {
	    	super.onResume();
	    	MainActivity.SetMenu();
	    }
	
	 /**
	  * Asks for a Stelnummer when none was found. The icon depends on the SDK level, and the text
	  * view and input are stacked in a scrollable vertical layout.
	  */
	 public static void DialogNoStel() {

		  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		  		  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					   builder.setIcon(R.drawable.ic_account_box);
					}else{
					  builder.setIcon(android.R.drawable.ic_dialog_alert);
					}
		        
		        builder.setTitle("Stelnummer ikke fundet!");
		        	
		        TextView tv = new TextView(mContext);
		        tv.setText("Indtast stelnummeret manuelt:");
		        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		        tv.setLayoutParams(lparams);
		        
		        
				final EditText input = new EditText(mContext);
		        
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT);
		        input.setLayoutParams(params);

		        ScrollView scv = new ScrollView(mContext);
		        scv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		        scv.setFillViewport(true);
		        scv.setVerticalScrollBarEnabled(true);
		        LinearLayout linearlayout = new LinearLayout(mContext);
		        linearlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		        linearlayout.setOrientation(LinearLayout.VERTICAL);
		        linearlayout.addView(tv);
				linearlayout.addView(input);
				scv.addView(linearlayout);
				builder.setView(scv);
				
		        
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        // The typed value only replaces the static Stelnummer; it is not written
				        // to preferences, so OnStart or the next page load overwrites it from
				        // NrPlate+"BilInfo2".
				        Stelnummer = input.getText().toString();
				        dialog.cancel();
				    }
				});

		        builder.setNegativeButton("Cancel",
		            new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                
		            }
		        });
		        
		        Dialog d = builder.create();
		        Window w = d.getWindow();
		        // Requests the soft keyboard as soon as the dialog opens, so typing can start
		        // right away.
		        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		        d.show();
		  
		}
	 
	 /**
	  * Shows the parsed principal, name and age in a dialog. Any exception while building or
	  * showing it is caught, and then no dialog appears.
	  */
	 private static void PersonFundet(String Hovedstol,String Navn,String CPR,String Alder) {
		 try{
		  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		  builder.setIcon(R.drawable.ic_account_box);
		  builder.setTitle("Hæftelser fundet");
		  
		  	// The CPR argument does not appear in the message; only the age FindPerson derived
		  	// from it does.
		  	builder.setMessage("Hovedstol:\n"+Hovedstol+"\n\nSørg for at sælger får slettet denne gæld, inden du køber bilen.\n\nNavn:\n"+Navn+"\n\nAlder: "+Alder+" år");
			        
			        
		        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        dialog.cancel();
				    }
				});
				Dialog d = builder.create();
		        d.show();
		    }catch(Exception e){
		  }
		}
	 
	 /**
	  * Clears the ErrorLoad flag so the next onPageStarted shows the progress overlay again,
	  * reloads NrPlate and Stelnummer from preferences, and hides the refresh menu.
	  */
	 public static void OnStart(){
		 SharedPreferences.Editor editor = preferences.edit();
		 editor.putBoolean("ErrorLoad", false);
		 editor.apply();
		 
		 NrPlate = preferences.getString("NrPlate", "");
		 Stelnummer = preferences.getString(NrPlate+"BilInfo2", "IngenInfo");
		 ProgressTextWiewWebNr.setText("1/1");
		 mLinearLayoutMenu.setVisibility(View.GONE);
	 }
	 
	 /**
	  * Clearing the "Gemt" marker and ErrorLoad before the new search means a failed earlier load
	  * does not suppress the overlay.
	  */
	 public static void Refresh(){
			
			  	SharedPreferences.Editor editor = preferences.edit();
				editor.putString(NrPlate+"BilInfoHPBILBOGEN", "");
				editor.putBoolean("ErrorLoad", false);
				editor.apply(); 
				SaveNewDay=true;
				BilInfoWebBilBogen_Fragment.StartNewSearche(mContext);
 	}

	 /**
	  * Pulls up to three fields from the page HTML by cutting between text markers. Each field
	  * keeps its asterisk placeholder when its label is missing, and a failed cut is caught so
	  * later fields are still tried.
	  */
	 public static void FindPerson(String HP){
		String Hovedstol="****";
		String HovedstolHTMLSearche="***.*** DKK";
		String SaveString = "";
		if(HP.contains("Hovedstol:")){
			try{
				SaveString = HP.substring(HP.indexOf("Hovedstol:")+10);
			}catch(IndexOutOfBoundsException e){
			}
			try{
				// Without a "</div>" after the label, substring(0,-1) throws and the principal
				// falls back to "***.*** DKK".
				SaveString = SaveString.substring(0,SaveString.indexOf("</div>")).trim();
			}catch(IndexOutOfBoundsException e){
				Hovedstol=HovedstolHTMLSearche;
			}
			
		 // The amount is the text after the inline-block style marker up to and including the
		 // first "DKK", e.g. " 150.000 DKK</div>" gives "150.000 DKK".
		 if(SaveString.contains("display:inline-block;\">")){
			 try{
				 SaveString = SaveString.substring(SaveString.indexOf("display:inline-block;\">")+"display:inline-block;\">".length());
					HovedstolHTMLSearche=SaveString.substring(0,SaveString.indexOf("DKK")+3);
					
					HovedstolHTMLSearche=HovedstolHTMLSearche.trim();
					
					Hovedstol=HovedstolHTMLSearche;
				}catch(IndexOutOfBoundsException e){
					Hovedstol=HovedstolHTMLSearche;
				}	
			}
		}
		 
		 String Navn="****";
		 // The name is searched only between "Debitorer:" and "Cpr-nr"; if "Cpr-nr" is missing,
		 // the cut is caught and the whole rest of the page is searched.
		 if(HP.contains("Debitorer:")){
			 SaveString = HP.substring(HP.indexOf("Debitorer:")+10);
			  
			 try{
			  SaveString = SaveString.substring(0,SaveString.indexOf("Cpr-nr")).trim();
			 }catch(IndexOutOfBoundsException e){}
			 
			 if(SaveString.contains("style=\"display:inline-block;\">")){
			 try{
				 SaveString = SaveString.substring(SaveString.indexOf("style=\"display:inline-block;\">")+"style=\"display:inline-block;\">".length());
					  
					  Navn=SaveString.substring(0,SaveString.indexOf("</div>")).trim();
						  
				}catch(IndexOutOfBoundsException e){
			 
				}
			}
		}
		  
		String CPR ="******-****";
		 // The CPR is searched up to the next linefeed div, then taken from after the style marker
		 // to "</div>".
		 if(HP.contains("Cpr-nr.:")){
			 SaveString = HP.substring(HP.indexOf("Cpr-nr.:")+8);
			  
			 try{
			  SaveString = SaveString.substring(0,SaveString.indexOf("<div class=\"linefeed\">")).trim();
			 }catch(IndexOutOfBoundsException e){}
			 
			 if(SaveString.contains("style=\"display:inline-block;\">")){
			 try{
				 SaveString = SaveString.substring(SaveString.indexOf("style=\"display:inline-block;\">")+"style=\"display:inline-block;\">".length());
					  
					 CPR=SaveString.substring(0,SaveString.indexOf("</div>")).trim();
						  
				}catch(IndexOutOfBoundsException e){
			 
				}
			}
		}
		 
		 String Alder="**";
		 String Date = "";
		 // The age is computed only when a real CPR was read and a "-" appears after at least two
		 // characters.
		 if((!CPR.equals("******-****"))&&(CPR.indexOf("-")>1)&&(CPR.length()>3)){
			// Only the part before the first "-" is used. For "010285" the day is "01", the month
			// "02" and the year is "85". A CPR too short for that gives no age.
			Date=CPR.substring(0,CPR.indexOf("-")).trim();
		 
			  	String day = Date.substring(0,2);     
			 	String month = CPR.substring(2,4);     
			 	String year = Date.substring(Date.length()-2);      
			 	
			 	if(isIntNumber(year)){
				 	
				 	// A non-numeric month or day falls back to 6, so a readable year still yields
				 	// an age.
				 	int Month=6;
				 	if(isIntNumber(month)){
					 	Month=Integer.parseInt(month);
				 	}
				 	
				 	int Day=6;
				 	if(isIntNumber(day)){
					 	Day=Integer.parseInt(day);
				 	}
				 		
				 	
				 	int birthDay=Day;     
				 	int birthMonth=Month;   
				 	int birthYear=Integer.parseInt(year);     
			       
				 	
			        Calendar d = Calendar.getInstance();
			        
			        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
			        String CurrentYear = dateFormat.format(d.getTime());
			        int currentyear =Integer.parseInt(CurrentYear);
			        
			        CurrentYear = "" + currentyear;
			        // Only the last two digits of the current year are kept, to compare with the
			        // two-digit birth year.
			        int currentYear=Integer.parseInt(CurrentYear.substring(CurrentYear.length()-2));    
			        
			        // A birth year above the current two-digit year is placed in the 1900s,
			        // otherwise in the 2000s; when the year ends in 24, "85" gives 1985 and "10"
			        // gives 2010.
			        if(birthYear > currentYear){
			        	birthYear = 1900+birthYear;
			        } else{
			        	birthYear = 2000+birthYear;
			        }
			        	
				 	d = Calendar.getInstance();
				 	d.clear();
		            // Calendar months are zero-based
		            d.set(birthYear, birthMonth - 1, birthDay);
		           
		     
		            // Counts whole years by adding one year to the birth date until it passes
		            // today. Starting at -1, the first pass counts the birth date itself; on a
		            // 30th birthday the loop runs 31 times, giving 30, and one day earlier it
		            // gives 29.
		            int age = -1;
		            Calendar dob = (Calendar) d.clone();
		            Calendar today = Calendar.getInstance();
		             
		            while (!dob.after(today)) {
		                age++;
		                dob.add(Calendar.YEAR, 1);
		            }
		            Alder=""+age;
			 	}
		 }
		 
		 // The dialog is skipped only when neither a name nor a CPR was found; a principal alone
		 // shows nothing.
		 if(Navn.equals("****")&&CPR.equals("******-****")){
		 }else{
			 PersonFundet(Hovedstol,Navn,CPR,Alder);			 
		 }
	 }
	 /**
	  * Tests whether the text parses as a float; the callers then read it with Integer.parseInt.
	  */
	 public static boolean isIntNumber(String num) {
		    try {
		        Float.parseFloat(num);
		    } catch (NumberFormatException nfe) {
		        return false;
		    }
		    return true;
		}
	 
	 private class HelloBilBogWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) { 
				// When ErrorLoad is set, the error page loaded by onReceivedError does not bring
				// the progress overlay back over itself.
				if(!preferences.getBoolean("ErrorLoad", false)){
			
			mLinearLayoutStartSearch.setVisibility(View.GONE);
			ProgressLayout.setVisibility(View.VISIBLE);
			mWebView.setVisibility(View.GONE);
				}
		}  
	      
		@Override
		public void onPageFinished(WebView view, String url) {
			
			mWebView.setVisibility(View.VISIBLE);
			ProgressLayout.setVisibility(View.GONE);
			
			// Parsing runs only while the tab at position 3 is selected, and it reads the HTML
			// kept by SearcheBilbogsattest_Net, not the WebView.
			if(MainActivity.tabLayout.getSelectedTabPosition()==3){
				FindPerson(SearcheBilbogsattest_Net.HtmlToLoad);
			}
			
			// One second after the page finishes, the plate and Stelnummer are read again from
			// preferences on the main thread.
			Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {
                	   NrPlate = preferences.getString("NrPlate", "");
              		 	Stelnummer= preferences.getString(NrPlate+"BilInfo2", "IngenInfo");
                   }
             }, 1000);
	   	}
		
		@Override
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The flag is stored before the error page loads, because that load fires
				// onPageStarted again.
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean("ErrorLoad", true);
				editor.apply(); 
	        	String SaveHtmlCar = "<html><head></head><body>" +
	                    "<center><H2>Fejl i hentningen!</H2></center><br>" +
	                    "<br> \ufffd Kontroller, at dit udstyr har signal- og dataforbindelse" +
	                    "<br><br> \ufffd Genindl\ufffds herefter websiden</body></html>";
	        	// Shows a local error page and the refresh menu, so the user can start Refresh
	        	// from there.
	        	mWebView.loadDataWithBaseURL("http://nada", SaveHtmlCar, "text/html", "utf8", "");
	        	mWebView.setVisibility(View.VISIBLE);
				ProgressLayout.setVisibility(View.GONE);
				mLinearLayoutMenu.setVisibility(View.VISIBLE);
	        }
		
		@Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false keeps link navigation inside this WebView.
			return false;
	    }
	}
	 
	 /**
	  * A new SearcheBilbogsattest_Net is created on every call, so each search or refresh runs on
	  * its own object.
	  */
	 public static void StartNewSearche(Context c){
		 new SearcheBilbogsattest_Net(c).execute();
	 }
	 public static void LoadHP(String HP){
			 // The asset base URL lets relative links in the HTML resolve to the app's asset
			 // files.
			 mWebView.loadDataWithBaseURL("file:///android_asset/", HP, "text/html", "utf-8", null);
	  }
	 
	  /**
	   * showHTML is marked with JavascriptInterface, so page scripts can call it once an instance
	   * is added to a WebView.
	   */
	  class MyJavaScriptInterface
	    {
	        @SuppressWarnings("unused")
			private Context ctx;

	        MyJavaScriptInterface(Context ctx) {
	            this.ctx = ctx;
	        }

	       @JavascriptInterface
	        public void showHTML(String html) {
	        }
	    }
}
