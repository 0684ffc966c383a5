/*
 * Shows a summary screen for the vehicle whose plate or VIN is stored under the NrPlate
 * preference. It fills inspection, Afgift, Forsikring, Gaeld, Leasing, technical and
 * service-interval sections from cached preferences and background tasks. onCreateView binds every
 * view to a static field. The static Update and showRefresh methods then write into those views,
 * so other classes can push results here without holding the fragment. Cached values live in
 * default SharedPreferences under keys made of the plate plus a suffix. UpdateInfo fills the
 * screen from that cache and starts tasks. UpdateInfoNow clears cached entries and starts fresh
 * fetches.
 */
package vcam.dk.nummerplade.Bilinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.analytics.FirebaseAnalytics;

import vcam.dk.nummerplade.AdsHelper;
import vcam.dk.nummerplade.AdsMediumRectangle;
import vcam.dk.nummerplade.Default;
import vcam.dk.nummerplade.HttpGetMyAsyncTask;
import vcam.dk.nummerplade.MainActivity;
import vcam.dk.nummerplade.NatvieAdHelper;
import vcam.dk.nummerplade.Skat.SkatAsyncTask_1;

public class BilInfoOverblik_Fragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Assigned in onCreateView. Every static method here reads it, so none of them may run before
     * the first onCreateView.
     */
    static SharedPreferences preferences;
    /**
     * Used only by UpdateInfoNow, which takes a new editor on each call.
     */
    static SharedPreferences.Editor editor;
    public static FirebaseAnalytics mFirebaseAnalytics;

    String Status = "";


    /**
     * Static so the remove link and the ad helpers can toggle visibility without the fragment
     * instance.
     */
    public static RelativeLayout RelativeLayoutAds;
    public static FrameLayout FrameLayoutAds;

    ProgressDialog dialog = null;
    ArrayAdapter<String> adapter = null;


    /**
     * The plate currently shown. UpdateInfo sets it from the NrPlate preference, and it prefixes
     * every per-plate key read in UpdateInfo and onCreateView.
     */
    static String Nrplade;

    public static HttpGetMyAsyncTask myTaskRapport;


    /**
     * Taken from MainActivity statics rather than from the fragment, so the static methods, which
     * have no instance, can start tasks, intents and dialogs.
     */
    private static Context mContext;
    private static Activity mActivity;

    /**
     * View references are static and overwritten on each onCreateView. The Update methods write
     * into the views created last, and fail with a null reference if none were created yet.
     */
    private static TextView textLastUpdate;
    private static TextView textMarke;
    private static TextView textModel;
    private static TextView textStel;
    private static TextView textReg;

    private static RelativeLayout rLayoutSynsrapporter;
    private static TextView TextSidsteSyn;
    private static TextView TextStatus;
    private static TextView TextKM;

    private static RelativeLayout rLayoutAfgift;
    private static TextView TextAfgift;
    private static RelativeLayout rLayoutAfgift_2;
    private static RelativeLayout rLayoutAfgift_3;
    private static TextView TextAfgiftSkatHP;

    private static RelativeLayout rLayoutForsikring;
    private static TextView TextSelskab;
    private static TextView TextForsikringStatus;
    private static TextView TextOprettet;

    private static RelativeLayout rLayoutGaeld;
    private static TextView TextGaeld;

    private static RelativeLayout rLayoutLeasing;
    private static TextView TextLeasing;

    private static TextView TextOil;
    private static TextView TextOilKapacitet;
    private static TextView TextServiceMax;
    private static TextView TextServiceNormal;

    private static TextView TextRegDato;
    private static TextView TextEffekt;
    private static TextView TextFuelUse;
    private static TextView TextCO2Use;
    private static TextView TextMedBremser;
    private static TextView TextUdenBremser;

    private static TextView TextAnsvar;

    /**
     * Per-section loading indicators, switched only through the showRefresh methods below.
     */
    static ProgressBar progressBarAfgift;
    static ProgressBar progressBarForsikring;
    static ProgressBar progressBarLeasing;
    static ProgressBar progressBarGaeld;
    static ProgressBar progressBarTeknisk;
    static ProgressBar progressBarServiceInterval;

    private static ListView listView;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Inflates the layout, binds every static view and wires the click handlers. It then loads
     * preferences and shows the ad rectangle. Unless AabenSkat is set, it fills the screen from
     * cache and checks the cache's age.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(vcam.dk.nummerplade.R.layout.main_overview, container, false);

        mContext = vcam.dk.nummerplade.MainActivity.mainContext;
        mActivity = vcam.dk.nummerplade.MainActivity.mainActivity;

        RelativeLayoutAds = view.findViewById(vcam.dk.nummerplade.R.id.RelativeLayoutAds);
        FrameLayoutAds = view.findViewById(vcam.dk.nummerplade.R.id.fl_adplaceholder);

        mSwipeLayout = view.findViewById(vcam.dk.nummerplade.R.id.swipelayout);
        mSwipeLayout.setOnRefreshListener(this);

        textLastUpdate = view.findViewById(vcam.dk.nummerplade.R.id.TextLastUpdate);
        textMarke = view.findViewById(vcam.dk.nummerplade.R.id.textViewMarke);
        textModel = view.findViewById(vcam.dk.nummerplade.R.id.textViewModel);
        textStel = view.findViewById(vcam.dk.nummerplade.R.id.textViewStel);
        textReg = view.findViewById(vcam.dk.nummerplade.R.id.textViewReg);

        rLayoutSynsrapporter = view.findViewById(vcam.dk.nummerplade.R.id.Synsrapport);
        // Tapping the inspection section switches MainActivity to tab index 1.
        rLayoutSynsrapporter.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainActivity.tabLayout.getTabAt(1).select();
            }
        });

        TextSidsteSyn = view.findViewById(vcam.dk.nummerplade.R.id.textViewSynsDato);
        TextKM = view.findViewById(vcam.dk.nummerplade.R.id.textViewKM);
        TextStatus = view.findViewById(vcam.dk.nummerplade.R.id.textViewStatus);

        rLayoutAfgift = view.findViewById(vcam.dk.nummerplade.R.id.Afgift);
        TextAfgift = view.findViewById(vcam.dk.nummerplade.R.id.textViewAfgift);
        rLayoutAfgift_2 = view.findViewById(vcam.dk.nummerplade.R.id.Relative_Afgift_2);
        rLayoutAfgift_3 = view.findViewById(vcam.dk.nummerplade.R.id.Relative_Afgift_3);
        TextAfgiftSkatHP = view.findViewById(vcam.dk.nummerplade.R.id.textViewAfgift_3_Åben_SKAT_HP);

        rLayoutForsikring = view.findViewById(vcam.dk.nummerplade.R.id.Forsikring);
        // LoadHP receives this section's argument before tab 2 is selected. The Leasing section
        // below does the same with a different argument.
        rLayoutForsikring.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BilInfoSkat_Fragment.LoadHP("4");
                MainActivity.tabLayout.getTabAt(2).select();
            }
        });

        TextSelskab = view.findViewById(vcam.dk.nummerplade.R.id.textViewSelskab);
        TextForsikringStatus = view.findViewById(vcam.dk.nummerplade.R.id.textViewForsikringStatus);
        TextOprettet = view.findViewById(vcam.dk.nummerplade.R.id.textViewOprettet);

        rLayoutGaeld = view.findViewById(vcam.dk.nummerplade.R.id.Gaeld);
        rLayoutGaeld.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainActivity.tabLayout.getTabAt(3).select();
            }
        });
        TextGaeld = view.findViewById(vcam.dk.nummerplade.R.id.textViewGaeld);
        // Both the Gaeld section and its text select tab 3, so a tap on either lands there.
        TextGaeld.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainActivity.tabLayout.getTabAt(3).select();
            }
        });

        rLayoutLeasing = view.findViewById(vcam.dk.nummerplade.R.id.Leasing);
        rLayoutLeasing.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                BilInfoSkat_Fragment.LoadHP("6");
                MainActivity.tabLayout.getTabAt(2).select();
            }
        });
        TextLeasing = view.findViewById(vcam.dk.nummerplade.R.id.textViewLeasing);
        // Unlike its section, the leasing text selects tab 2 without calling LoadHP first.
        TextLeasing.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                MainActivity.tabLayout.getTabAt(2).select();
            }
        });

        TextOil = view.findViewById(vcam.dk.nummerplade.R.id.textViewOil);
        TextOilKapacitet = view.findViewById(vcam.dk.nummerplade.R.id.textViewOilKapacitet);
        TextServiceMax = view.findViewById(vcam.dk.nummerplade.R.id.textViewServiceMax);
        TextServiceNormal = view.findViewById(vcam.dk.nummerplade.R.id.textViewServiceNormal);

        TextRegDato = view.findViewById(vcam.dk.nummerplade.R.id.textViewRegDato);
        TextEffekt = view.findViewById(vcam.dk.nummerplade.R.id.textViewEffekt);
        TextFuelUse = view.findViewById(vcam.dk.nummerplade.R.id.textViewFuelUse);
        TextCO2Use = view.findViewById(vcam.dk.nummerplade.R.id.textViewCo2Use);
        TextMedBremser = view.findViewById(vcam.dk.nummerplade.R.id.textViewMedBremser);
        TextUdenBremser = view.findViewById(vcam.dk.nummerplade.R.id.textViewUdenBremser);

        progressBarAfgift = view.findViewById(vcam.dk.nummerplade.R.id.progressBar_Afgift);
        progressBarForsikring = view.findViewById(vcam.dk.nummerplade.R.id.progressBar_Forsikring);
        progressBarLeasing = view.findViewById(vcam.dk.nummerplade.R.id.progressBar_Leasing);
        progressBarGaeld = view.findViewById(vcam.dk.nummerplade.R.id.progressBar_Gaeld);
        progressBarTeknisk = view.findViewById(vcam.dk.nummerplade.R.id.progressBar_Teknisk);
        progressBarServiceInterval = view.findViewById(vcam.dk.nummerplade.R.id.progressBar_ServiceInterval);
        TextAnsvar = view.findViewById(vcam.dk.nummerplade.R.id.textViewAnsvar);
        TextAnsvar.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Default.ShowLicensDialog(mContext);
            }
        });

        ImageView copyStel = view.findViewById(vcam.dk.nummerplade.R.id.imageButton_Copy_Stel);
        copyStel.setBackgroundResource(vcam.dk.nummerplade.R.drawable.button_clear);

        // The Stelnummer is read from preferences at click time, not from the view, so the copy
        // follows the current NrPlate even if the text view lags behind.
        copyStel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try{
                    // Honeycomb and newer use the content ClipboardManager with a labelled
                    // ClipData. Older releases fall back to the text-only clipboard service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The key is the NrPlate value plus BilInfo2. With nothing stored, the
                        // literal IngenInfo is copied and the toast still appears.
                        android.content.ClipData clip = android.content.ClipData.newPlainText("Stelnummer", preferences.getString(preferences.getString("NrPlate", "") + "BilInfo2", "IngenInfo"));
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(preferences.getString(preferences.getString("NrPlate", "") + "BilInfo2", "IngenInfo"));
                    }
                    Toast.makeText(mContext, "Stelnummer er kopieret" , Toast.LENGTH_SHORT).show();
                }catch (Exception e){
                    // copying is best effort; failures are ignored
                }

            }
        });

        // This must be assigned before UpdateInfo below, which reads it immediately. The handlers
        // above touch preferences only when tapped.
        preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);

        // The ad container is made visible before the load. The remove link below only hides it
        // again for this view.
        ShowAds_Rectangle();

        TextView textAd_Remove = view.findViewById(vcam.dk.nummerplade.R.id.textViewAd_Remove);
        textAd_Remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelativeLayoutAds.setVisibility(View.GONE);
            }
        });

        // With AabenSkat true, neither the cached fill nor the age check runs, so the views keep
        // their layout defaults.
        if (!preferences.getBoolean("AabenSkat", false)) {
            UpdateInfo();
            // UpdateInfo must run first because it sets Nrplade, which builds both date keys. 9999
            // is the default when no date was stored, and CheckDate treats it as missing.
            CheckDate(preferences.getInt(Nrplade + "BilInfoYearDay", 9999), preferences.getInt(Nrplade + "BilInfoYear", 9999), "BilInfoTrafik", mContext);
        }
        return view;
    }

    /**
     * Fills the identity and inspection fields from the per-plate cache and logs an analytics
     * event. It then starts SkatAsyncTask_1 and the second background task, each only when its
     * static Running flag is false.
     */
    public static void UpdateInfo() {

        Nrplade = preferences.getString("NrPlate", "");
        String StelNummer = preferences.getString(Nrplade + "BilInfo2", "IngenInfo");

        textLastUpdate.setText(preferences.getString(Nrplade + "BilInfo00", "IngenInfo"));
        textMarke.setText(preferences.getString(Nrplade + "BilInfo0", "IngenInfo"));
        textModel.setText(preferences.getString(Nrplade + "BilInfo1", "IngenInfo"));
        textStel.setText(StelNummer);

        textReg.setText(preferences.getString(Nrplade + "BilInfo3", "IngenInfo"));

        String synsInfo = preferences.getString(Nrplade + "BilInfoSyn", "");
        // Only the first comma-separated part is parsed. An empty stored string splits into one
        // empty part, so no inspection field changes, and the event is logged with an empty Km.
        String[] TempSyn = synsInfo.split(",");

        String KMStand = "";

        // Any failure while showing the inspection data skips the remaining fields
        try {
            // The date is the text after the 6-character marker, up to the next space. With no
            // later space, indexOf returns -1, substring throws, and a dash is shown.
            if (TempSyn[0].contains("Dato: ")) {
                String Dato = TempSyn[0].substring(TempSyn[0].indexOf("Dato: ") + 6);
                try {
                    Dato = Dato.substring(0, Dato.indexOf(" ")).trim();
                } catch (Exception e) {
                    Dato = "-";
                }
                TextSidsteSyn.setText(Dato);
            }

            // The status starts 3 characters after its marker and runs to the next newline. Omsyn
            // in it turns the text red; anything else makes it black.
            if (TempSyn[0].contains("-  ")) {
                String Status = TempSyn[0].substring(TempSyn[0].indexOf("-  ") + 3);
                try {
                    Status = Status.substring(0, Status.indexOf("\n")).trim();

                } catch (Exception e) {
                    Status = "-";
                }
                if (Status.contains("Omsyn")) {
                    TextStatus.setTextColor(Color.parseColor("#f76767"));
                } else {
                    TextStatus.setTextColor(Color.parseColor("#000000"));
                }
                TextStatus.setText(Status);
            }

            // Same pattern with a 10-character marker. For a part holding the marker, then 123456
            // and a newline, KMStand becomes 123456.
            if (TempSyn[0].contains("Km-stand: ")) {
                KMStand = TempSyn[0].substring(TempSyn[0].indexOf("Km-stand: ") + 10);
                try {
                    KMStand = KMStand.substring(0, KMStand.indexOf("\n")).trim();
                } catch (Exception e) {
                    KMStand = "-";
                }
                TextKM.setText(KMStand);
            }

            // Logged inside the outer try, so an exception while filling the fields above also
            // skips this event.
            Bundle params = new Bundle();
            params.putString("Marke", preferences.getString(Nrplade + "BilInfo0", "IngenInfo"));
            params.putString("Model", preferences.getString(Nrplade + "BilInfo1", "IngenInfo"));
            params.putString("Km", KMStand);
            mFirebaseAnalytics.logEvent("BilInfoOverblik", params);

        } catch (Exception e) {

        }

        // Without a stored Stelnummer, the plate itself is sent to SkatAsyncTask_1.
        String Stelnummer = StelNummer;

        if (Stelnummer.contains("IngenInfo")) {
            Stelnummer = Nrplade;
        }

        // The Running flag stops a second task starting while one is in flight. A skipped call is
        // not queued for later.
        if (!vcam.dk.nummerplade.Skat.SkatAsyncTask_1.SkatAsyncTask_1_Running) {
            SkatAsyncTask_1 SkatAsyncTask_1 = new SkatAsyncTask_1(mContext);
            SkatAsyncTask_1.execute(Stelnummer);
        }

        // This task always receives the plate, never the Stelnummer.
        if (!vcam.dk.nummerplade.Castrol.CastrolAsyncTask_1.CastrolAsyncTask_1_Running) {
            vcam.dk.nummerplade.Castrol.CastrolAsyncTask_1 CastrolAsyncTask_1 = new vcam.dk.nummerplade.Castrol.CastrolAsyncTask_1(mContext);
            CastrolAsyncTask_1.execute(Nrplade);
        }
    }

    /**
     * Reads the registration date, fuel use and CO2 values already shown and passes them to
     * FindAfgift.get. It has real input only after UpdateTeknisk has filled those views.
     */
    public static void UpdateAfgift(String Modelbetegnelse) {

        String ForstegangAnvendt = TextRegDato.getText().toString();
        String Brændstofforbrug = TextFuelUse.getText().toString();
        String CO2udledning = TextCO2Use.getText().toString();

        // The setting is stored as a string, so only the exact text true enables the estimate. An
        // absent key counts as true.
        if (preferences.getString("VisBeregnetAfgift", "true").equals("true")) {
            String Afgift = vcam.dk.nummerplade.FindAfgift.get(ForstegangAnvendt, Brændstofforbrug, CO2udledning);

            String Text = "";

            // An empty result shows an ellipsis and logs nothing. Otherwise the amount is logged
            // and wrapped, so 1234 becomes Ca. 1234 kr. / Halvårlig.
            if (Afgift.equals("")) {
                Text = "...";
            } else {
                Bundle params = new Bundle();
                params.putString("Afgift", Afgift);
                mFirebaseAnalytics.logEvent("BilInfoOverblik", params);
                Text = "Ca. " + Afgift + " kr. / Halvårlig";
            }

            TextAfgift.setText(Text);

            rLayoutAfgift_2.setVisibility(View.VISIBLE);
            rLayoutAfgift_3.setVisibility(View.VISIBLE);

            // The section, its text and the dedicated link all open the same page via ACTION_VIEW.
            // Each call replaces the three listeners rather than adding to them.
            rLayoutAfgift.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent freakingInternet = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://skat.dk/skat.aspx?oid=54460"));
                    mContext.startActivity(freakingInternet);
                }
            });

            TextAfgift.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent freakingInternet = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://skat.dk/skat.aspx?oid=54460"));
                    mContext.startActivity(freakingInternet);
                }
            });

            TextAfgiftSkatHP.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent freakingInternet = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://skat.dk/skat.aspx?oid=54460"));
                    mContext.startActivity(freakingInternet);
                }
            });

        } else {
            // With the estimate turned off, row 3 stays visible, row 2 is hidden, and this branch
            // sets no click listeners.
            rLayoutAfgift_3.setVisibility(View.VISIBLE);
            rLayoutAfgift_2.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the three insurance values as given and logs only Selskab under the shared event name.
     */
    public static void UpdateForsikring(String Selskab, String Status, String Oprettet) {

        TextSelskab.setText(Selskab);
        TextForsikringStatus.setText(Status);
        TextOprettet.setText(Oprettet);

        Bundle params = new Bundle();
        params.putString("Selskab", Selskab);
        mFirebaseAnalytics.logEvent("BilInfoOverblik", params);
    }

    public static void UpdateLeasing(String Leasing) {

        TextLeasing.setText(Leasing);
    }

    /**
     * Colors the text red when it contains the phrase er registreret and black otherwise, then
     * logs the raw text.
     */
    public static void UpdateGaeld(String Gaeld) {

        if (Gaeld.contains("er registreret")) {
            TextGaeld.setTextColor(Color.parseColor("#f76767"));
        } else {
            TextGaeld.setTextColor(Color.parseColor("#000000"));
        }
        TextGaeld.setText(Gaeld);

        Bundle params = new Bundle();
        params.putString("Gaeld", Gaeld);
        mFirebaseAnalytics.logEvent("BilInfoOverblik", params);
    }

    /**
     * Writes the technical values verbatim. UpdateAfgift later reads three of them back out of
     * these views, so the text format here feeds that estimate.
     */
    public static void UpdateTeknisk(String RegDato, String Effekt, String Brændstofforbrug, String CO2udledning, String Ladstmedbremser, String LadstUdenBremser) {

        TextRegDato.setText(RegDato);
        TextEffekt.setText(Effekt);
        TextFuelUse.setText(Brændstofforbrug);
        TextCO2Use.setText(CO2udledning);
        TextMedBremser.setText(Ladstmedbremser);
        TextUdenBremser.setText(LadstUdenBremser);
    }

    public static void UpdateServiceintervaller(String Oil,String OilKapacitet,String ServiceMax,String ServiceNormal) {

        TextOil.setText(Oil);
        TextOilKapacitet.setText(OilKapacitet);
        TextServiceMax.setText(ServiceMax);
        TextServiceNormal.setText(ServiceNormal);
    }

    /**
     * Compares a stored day-of-year and year with the current local time, and offers a refresh
     * once the data is at least 14 days old. If either stored value is 9999, it calls UpdateInfo
     * instead.
     */
    public static void CheckDate(int Daged, int Year, String Intent, Context context) {

        Time now = new Time(Time.getCurrentTimezone());
        now.setToNow();

        if (Daged != 9999 && Year != 9999) {
            // approximate age of the stored data in days
            int daytotal = ((now.year - Year) * 365) + (now.yearDay - Daged);

            // Every year counts as 365 days. For example, stored yearDay 350 and now yearDay 5 of
            // the next year gives 365 + (5 - 350) = 20, so the dialog names 20 days.
            if (daytotal >= 14) {

                UpdateOldContext(daytotal, Intent, context);
            }

        } else {
            UpdateInfo();
        }
    }

    /**
     * Asks whether to fetch fresh data, naming the age in days. Ja runs UpdateInfoNow before
     * closing; Nej only closes.
     */
    public static void UpdateOldContext(int Daged, final String Intent, final Context context) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Honeycomb and newer take the theme's alert icon attribute; older releases use the fixed
        // drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
        } else {
            builder.setIcon(android.R.drawable.ic_dialog_alert);
        }
        builder.setTitle("Information");
        builder.setMessage("Det er mere end " + Daged + " dag siden du sidst har opdateret disse oplysninger.\nHent friske oplysninger nu?")
                .setPositiveButton("Ja", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        BilInfoOverblik_Fragment.UpdateInfoNow();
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

    }

    /**
     * Clears three per-plate cache entries, sets TrafikSynInfoLog and resets ErrorLoad. It then
     * starts HttpGetMyAsyncTask on the inspection search and SkatAsyncTask_1, each only if not
     * already running.
     */
    public static void UpdateInfoNow() {

        String URL;

        editor = preferences.edit();

        String NrPlate = preferences.getString("NrPlate", "");
        String StelNummer = preferences.getString(NrPlate + "BilInfo2", "IngenInfo");

        // A value longer than nine characters is sent as a Vin query, anything else as Reg. A
        // 7-character plate uses Reg; a 17-character VIN uses Vin.
        if (NrPlate.length() > 9) {
            URL = "https://findsynsrapport.fstyr.dk/Sider/resultater.aspx?Vin=" + NrPlate;
        } else {
            URL = "https://findsynsrapport.fstyr.dk/Sider/resultater.aspx?Reg=" + NrPlate;
        }


        editor.putBoolean("TrafikSynInfoLog", true);
        editor.putString(NrPlate +"Skat_1", "");
        editor.putString(NrPlate +"BilInfoHPBILBOGEN", "");
        editor.putBoolean("ErrorLoad", false);
        editor.putString(NrPlate +"Castrol_1", "");
        // commit writes synchronously, so the cleared entries are stored before the tasks below
        // start.
        editor.commit();

        // Skipped when a fetch is already running, even though the cache has already been cleared
        // above.
        if (!HttpGetMyAsyncTask.HttpGetMyAsyncTask_Running) {
            HttpGetMyAsyncTask myTask = new HttpGetMyAsyncTask(mContext);
            myTask.execute(URL);
        }

        // StelNummer was read before the edits above, which leave its key untouched. It falls back
        // to the plate when missing.
        String Stelnummer = StelNummer;

        if (Stelnummer.contains("IngenInfo")) {
            Stelnummer = NrPlate;
        }


        if (!vcam.dk.nummerplade.Skat.SkatAsyncTask_1.SkatAsyncTask_1_Running) {
            SkatAsyncTask_1 SkatAsyncTask_1 = new SkatAsyncTask_1(mContext);
            SkatAsyncTask_1.execute(Stelnummer);
        }
    }

    private static void ShowNativeAds() {
        RelativeLayoutAds.setVisibility(View.VISIBLE);
        NatvieAdHelper.InitializeAdsSDK(mContext);
        NatvieAdHelper.refreshAd_OverSigt(mContext, mActivity, mActivity.getWindow().getDecorView().findViewById(android.R.id.content), RelativeLayoutAds, false);
    }

    /**
     * Shows the ad container and loads a medium rectangle into FrameLayoutAds, using the shared
     * AdsHelper view.
     */
    private static void ShowAds_Rectangle() {

        RelativeLayoutAds.setVisibility(View.VISIBLE);
        AdsMediumRectangle.load(true, mContext, mActivity, AdsHelper.mAdView, FrameLayoutAds, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    /**
     * The swipe indicator is cleared as soon as the fetches start, not when they finish.
     * Per-section progress bars are separate and driven through the showRefresh methods.
     */
    @Override
    public void onRefresh() {
        UpdateInfoNow();
        mSwipeLayout.setRefreshing(false);
    }

    /**
     * Each showRefresh method maps true to VISIBLE and false to GONE for one section's bar. A null
     * Boolean fails on unboxing.
     */
    public static void showRefreshAfgift(Boolean Show) {
        if (Show) {
            progressBarAfgift.setVisibility(View.VISIBLE);
        } else {
            progressBarAfgift.setVisibility(View.GONE);
        }
    }

    public static void showRefreshForsikring(Boolean Show) {
        if (Show) {
            progressBarForsikring.setVisibility(View.VISIBLE);
        } else {
            progressBarForsikring.setVisibility(View.GONE);
        }
    }

    public static void showRefreshLeasing(Boolean Show) {
        if (Show) {
            progressBarLeasing.setVisibility(View.VISIBLE);
        } else {
            progressBarLeasing.setVisibility(View.GONE);
        }
    }

    public static void showRefreshGaeld(Boolean Show) {
        if (Show) {
            progressBarGaeld.setVisibility(View.VISIBLE);
        } else {
            progressBarGaeld.setVisibility(View.GONE);
        }
    }

    public static void showRefreshTeknisk(Boolean Show) {
        if (Show) {
            progressBarTeknisk.setVisibility(View.VISIBLE);
        } else {
            progressBarTeknisk.setVisibility(View.GONE);
        }
    }

    /**
     * The service-interval bar follows the same mapping and, like the others, needs onCreateView
     * to have bound it first.
     */
    public static void showRefreshServiceInterval(Boolean Show) {
        if (Show) {
            progressBarServiceInterval.setVisibility(View.VISIBLE);
        } else {
            progressBarServiceInterval.setVisibility(View.GONE);
        }
    }

}
