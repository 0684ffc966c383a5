/*
 * Runs a model search and turns its result into a list. onCreate reads the stored CarModel and
 * starts SearchCar on the search URL. LoadCarsInToList later splits the returned texts into rows
 * and keeps the links. Tapping a row starts SearchCarSpec on the matching link. The views, the
 * context and the links are static, so static methods reach the screen through them, and each
 * onCreate replaces them.
 */
package vcam.dk.nummerplade.carfolio;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import vcam.dk.nummerplade.Bilinfo.BilInfoWebCarInfo_Fragment;
import vcam.dk.nummerplade.R;

/**
 * Model lookup: searches carfolio for the make and model in CarModel (already "Make%20Model"),
 * lists the cars SearchCar finds, and shows the spec page of the one picked (SearchCarSpec, then
 * CarFolioHttp.BuildHttp).
 */
public class CarFolioMainActivity extends AppCompatActivity {

    static final String CarfolioHttp = "https://www.carfolio.com";
    /**
     * Shown by LoadCarsInToList in the count line; onCreate resets it to "0" so that a previous
     * search's count is never shown.
     */
    public static String NumbersOfCarsFound = "0";
    static Context mContext;
    static ListView listViewCars;
    static TextView textViewCarsFound;
    static WebView webViewCarSpec;
    /**
     * Starts empty, so a tap before the results arrive finds no link; entries match list rows by
     * index.
     */
    private static String[] CarsHttpLinks = new String[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carfolio);
        mContext = this;

        textViewCarsFound = findViewById(R.id.textViewCarsFound);
        listViewCars = findViewById(R.id.listViewCars);
        webViewCarSpec = findViewById(R.id.webViewCarSpec);

        listViewCars.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check skips rows that have no link, for instance when more names than
                // links came back.
                if (position < CarsHttpLinks.length) {
                    String Link = CarsHttpLinks[position];
                    // The search page gives links relative to the site.
                    if (Link.startsWith("/")) {
                        Link = CarfolioHttp + Link;
                    }
                    new SearchCarSpec(mContext).execute(Link);
                }
            }
        });

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The fragment's CarfolioCarmodel is used only when no CarModel has been stored.
        String CarModel = preferences.getString("CarModel", BilInfoWebCarInfo_Fragment.CarfolioCarmodel);
        NumbersOfCarsFound = "0";
        textViewCarsFound.setText(CarModel.replace("%20", " "));
        // CarModel goes into the URL as it is, so it must already be encoded: "LADA%20NIVA"
        // requests /search/?terms=LADA%20NIVA, and the count line shows "LADA NIVA".
        new SearchCar(this).execute(CarfolioHttp + "/search/?terms=" + CarModel);
    }

    /**
     * Each list holds entries that end with "%%!!%%"; all three are null when no car was found.
     */
    public static void LoadCarsInToList(String CarsNameList, String CarsSpecInfo, String CarsHttpLink) {
        // String.split drops trailing empty strings, so "A%%!!%%B%%!!%%" gives two names, not
        // three.
        String[] Names = CarsNameList == null ? new String[0] : CarsNameList.split("%%!!%%");
        String[] Specs = CarsSpecInfo == null ? new String[0] : CarsSpecInfo.split("%%!!%%");
        CarsHttpLinks = CarsHttpLink == null ? new String[0] : CarsHttpLink.split("%%!!%%");

        List<String> Rows = new ArrayList<>();
        for (int i = 0; i < Names.length; i++) {
            // Each row is a name, a line break, then the spec at the same index. A name with no
            // matching spec is shown alone, and specs beyond the names are dropped.
            Rows.add(i < Specs.length ? Names[i].trim() + "\n" + Specs[i].trim() : Names[i].trim());
        }
        // The count comes from NumbersOfCarsFound, not from the number of rows built here.
        textViewCarsFound.setText(NumbersOfCarsFound + " biler fundet");
        listViewCars.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, Rows));
    }
}
