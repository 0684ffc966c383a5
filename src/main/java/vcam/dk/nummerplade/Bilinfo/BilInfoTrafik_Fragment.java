/*
 * Shows vehicle details and a list of inspections for the plate stored under "NrPlate" in the
 * default shared preferences, reading each value from a key made of the plate followed by a fixed
 * suffix. onCreateView binds the views and the preferences to static fields, so the static methods
 * UpdateInfo, CheckDate and UpdateInfoNow only work after a view has been created. UpdateInfoNow,
 * the refresh gesture and taps on list rows write flags to preferences and then start an
 * HttpGetMyAsyncTask, unless one is already running. CheckDate chooses between fetching at once
 * and asking the user once the stored data is 14 or more days old.
 */
package vcam.dk.nummerplade.Bilinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener;

import vcam.dk.listview.CustomListViewAdapter;
import vcam.dk.nummerplade.AdsHelper;
import vcam.dk.nummerplade.HttpGetMyAsyncTask;
import vcam.dk.nummerplade.MainActivity;
import vcam.dk.nummerplade.R;

public class BilInfoTrafik_Fragment extends Fragment implements OnRefreshListener {

	ProgressDialog dialog = null;
	ArrayAdapter<String> adapter = null;
	String Status = "";
	/**
	 * Shared by every static method here; it stays null until onCreateView assigns it, so calling
	 * a static method before that throws a NullPointerException.
	 */
	static SharedPreferences preferences;
	static Editor editor;
	/**
	 * Set on each UpdateInfo call, and read later by the row click listener, so a click uses the
	 * plate from the most recent UpdateInfo.
	 */
	static String Nrplade;
	private static TextView textMarke = null;
	private static TextView textModel = null;
	private static TextView textStel = null;
	private static TextView textReg = null;
	private static TextView textLastUpdate = null;

	private SwipeRefreshLayout mSwipeLayout;

	private static ListView listView = null;

	private static Context mContext = null;
	private static Activity mActivity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mainsyn, container, false);
		// The context and activity come from MainActivity's static fields, not from this
		// fragment's host, and are kept in static fields for the static methods.
		mContext = MainActivity.mainContext;
		mActivity = MainActivity.mainActivity;
		mSwipeLayout = rootView.findViewById(R.id.swipelayout);
		mSwipeLayout.setOnRefreshListener(this);
		textMarke = rootView.findViewById(R.id.textViewMarke);
		textModel = rootView.findViewById(R.id.textViewModel);
		textStel = rootView.findViewById(R.id.textViewStel);
		textReg = rootView.findViewById(R.id.textViewReg);
		textLastUpdate = rootView.findViewById(R.id.TextLastUpdate);
		listView = rootView.findViewById(R.id.list);

		ImageView imageView = rootView
				.findViewById(R.id.imageButton_Copy_Stel);

		imageView.setBackgroundResource(R.drawable.button_clear);

		// Copies the chassis number of the current plate to the clipboard
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Newer API levels use the content ClipboardManager with a ClipData, and older
					// ones fall back to the text ClipboardManager.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						// The chassis number is stored under plate plus "BilInfo2": for plate
						// "AB12345" the key is "AB12345BilInfo2", and "IngenInfo" is copied if
						// nothing is stored.
						android.content.ClipData clip = android.content.ClipData
								.newPlainText("Stelnummer",
										preferences.getString(preferences
												.getString("NrPlate", "")
												+ "BilInfo2", "IngenInfo"));
						clipboard.setPrimaryClip(clip);
					} else {
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext
								.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard
								.setText(preferences.getString(preferences
										.getString("NrPlate", "")
										+ "BilInfo2", "IngenInfo"));
					}
					// The toast is inside the try, so it appears only when the copy did not throw.
					Toast.makeText(mContext, "Stelnummer er kopieret",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}

			}

		});

		preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

		// The banner loads only when this flag is the string "true". InitAds gets true only when
		// LinkInfoReklame is "true" or "Speedingtrue" and TimeLastClick is earlier than now, and
		// false in every other case.
		if (preferences.getString("LinkInfoReklameLoadOnPageShift", "false")
				.equals("true")) {
			if (preferences.getString("LinkInfoReklame", "true").equals("true")
					|| preferences.getString("LinkInfoReklame", "").equals(
							"Speedingtrue")) {
				if (preferences.getLong("TimeLastClick", 0) < System
						.currentTimeMillis()) {
					AdsHelper.InitAds(
							true,
							rootView
									.findViewById(R.id.adViewWeb),
							preferences
									.getString("LinkInfoadUnitId",
											"ca-app-pub-0000000000000000/0000000000"),
							"SMART_BANNER", preferences, mContext);
				} else {
					AdsHelper.InitAds(
							false,
							rootView
									.findViewById(R.id.adViewWeb),
							preferences
									.getString("LinkInfoadUnitId",
											"ca-app-pub-0000000000000000/0000000000"),
							"SMART_BANNER", preferences, mContext);
				}

			} else {
				AdsHelper.InitAds(
						false,
						rootView.findViewById(R.id.adViewWeb),
						preferences
								.getString("LinkInfoadUnitId",
										"ca-app-pub-0000000000000000/0000000000"),
						"SMART_BANNER", preferences, mContext);
			}

		}

		// The panel starts visible only while ShowInfoText is true, its default; tapping a row
		// with a report link sets it to false.
		if (preferences.getBoolean("ShowInfoText", true)) {
			RelativeLayout InfoText = rootView
					.findViewById(R.id.InfoText);
			InfoText.setVisibility(View.VISIBLE);
		}

		// When AabenSkat is true, the stored values are not filled in and the views keep their
		// layout defaults.
		if (!preferences.getBoolean("AabenSkat", false))
			UpdateInfo();
		return rootView;
	}

	/**
	 * Fills the text fields from the keys plate+"BilInfo00", +"BilInfo0" to +"BilInfo3", showing
	 * "IngenInfo" for any missing key.
	 */
	public static void UpdateInfo() {
		Nrplade = preferences.getString("NrPlate", "");
		textLastUpdate.setText(preferences.getString(Nrplade + "BilInfo00",
				"IngenInfo"));
		textMarke.setText(preferences.getString(Nrplade + "BilInfo0",
				"IngenInfo"));
		textModel.setText(preferences.getString(Nrplade + "BilInfo1",
				"IngenInfo"));
		textStel.setText(preferences
				.getString(Nrplade + "BilInfo2", "IngenInfo"));
		textReg.setText(preferences.getString(Nrplade + "BilInfo3", "IngenInfo"));

		// An empty or missing list value splits into one empty string, so the list then shows a
		// single row.
		final String[] synItems = preferences.getString(Nrplade + "BilInfoSyn",
				"").split(",");
		CustomListViewAdapter myAdaptor = new CustomListViewAdapter(mContext,
				R.layout.list_item, synItems);
		listView.setAdapter(myAdaptor);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each row's link is keyed by its position: row 2 of plate "AB12345" reads
				// "AB12345BilInfoSynLink2". The value is appended to the host, so it is stored as
				// a path.
				String urlToSyn = preferences.getString(Nrplade
						+ "BilInfoSynLink" + position, "");

				if (!urlToSyn.equals("")) {
					// The flags are written with apply() before the request starts.
					editor = preferences.edit();
					editor.putBoolean("TrafikInfoRap", true);
					editor.putBoolean("TrafikSynInfo", false);
					editor.putBoolean("ShowInfoText", false);
					editor.apply();
					// If a task is already running, the tap starts nothing.
					if (!HttpGetMyAsyncTask.HttpGetMyAsyncTask_Running) {
						myTaskRapport = new HttpGetMyAsyncTask(mContext);
						myTaskRapport
								.execute("https://findsynsrapport.fstyr.dk"
										+ preferences.getString(Nrplade
												+ "BilInfoSynLink" + position, ""));
					}
				}
			}

		});
		myAdaptor.notifyDataSetChanged();
	}

	public static HttpGetMyAsyncTask myTaskRapport;

	/**
	 * 9999 in either argument means there is no update date, and a fetch starts at once. Otherwise
	 * each year counts as 365 days: last update on yearDay 350 of the previous year and today
	 * yearDay 5 gives (5-350)+365 = 20, which is 14 or more, so the dialog is shown. Fewer than 14
	 * days does nothing.
	 */
	public static void CheckDate(int LastUpdateYearDay, int LastUpdateYear,
			String LastSearch, final Context context) {
		Time today = new Time(Time.getCurrentTimezone());
		today.setToNow();
		if (LastUpdateYearDay != 9999 && LastUpdateYear != 9999) {
			int TotalYearCheck = (today.year - LastUpdateYear) * 365;
			int nrOfDays = (today.yearDay - LastUpdateYearDay) + TotalYearCheck;

			if (nrOfDays >= 14) {
				UpdateOldContext(nrOfDays, LastSearch, context);
			}
		} else {
			UpdateInfoNow();
		}
	}

	/**
	 * Builds the dialog on the given context, not on mContext. "Ja" runs UpdateInfoNow before
	 * closing, and "Nej" only closes.
	 */
	public static void UpdateOldContext(int nrOfDays, String LastSearch,
			final Context context) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			alertDialogBuilder
					.setIconAttribute(android.R.attr.alertDialogIcon);
		} else {
			alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
		}
		alertDialogBuilder.setTitle("Information");
		// set dialog message
		alertDialogBuilder
				.setMessage(
						"Det er mere end "
								+ nrOfDays
								+ " dag siden du sidst har opdateret disse oplysninger.\nHent friske oplysninger nu?")
				.setPositiveButton("Ja", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, fetch fresh info
						// and close the dialog box
						UpdateInfoNow();
						dialog.cancel();
					}
				})
				.setNegativeButton("Nej", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// if this button is clicked, just
						// close
						// the dialog box and do nothing
						dialog.cancel();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it

		alertDialog.show();
	}

	/**
	 * For example, "AB12345" has 7 characters and is sent as Reg=, while a 17-character chassis
	 * number is sent as Vin=.
	 */
	public static void UpdateInfoNow() {
		String NrPlade = preferences.getString("NrPlate", "");

		// Values longer than 9 characters are looked up as chassis numbers (VIN)
		String request = "https://findsynsrapport.fstyr.dk/Sider/resultater.aspx?Reg=";
		// The first lookup uses Reg=, and Vin= replaces it here.
		if (NrPlade.length() > 9) {
			request = "https://findsynsrapport.fstyr.dk/Sider/resultater.aspx?Vin=";
		}

		request = request + preferences.getString("NrPlate", "");

		editor = preferences.edit();
		// The flag is written before the task starts and stays set even when no task starts.
		editor.putBoolean("TrafikSynInfoLog", true);
		editor.apply();
		// Only one request runs at a time; a call made while one is running is dropped.
		if (!HttpGetMyAsyncTask.HttpGetMyAsyncTask_Running) {
			new HttpGetMyAsyncTask(mContext).execute(request);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onRefresh() {
		// The spinner is turned off right after the request is started, not when the response
		// arrives.
		UpdateInfoNow();
		mSwipeLayout.setRefreshing(false);
	}

}
