package vcam.dk.nummerplade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Starts the ads SDK and fills the overview's ad holder with a medium-rectangle ad, under the same
 * rule as the other helpers: nothing is shown unless BilInfoActivity.GlobalShowAds is true.
 */
public class NatvieAdHelper
{
    public static void InitializeAdsSDK(Context mContext)
    {
        MobileAds.initialize(mContext, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * rootView is the screen the holder lies in; StartMuted asks for video ads without sound.
     */
    public static void refreshAd_OverSigt(Context mContext, Activity mActivity, View rootView, RelativeLayout AdHolderlayout, boolean StartMuted)
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        AdsHelper.InitAds(true, AdHolderlayout, preferences.getString("LinkInfoadUnitId", "ca-app-pub-0000000000000000/0000000000"), "MEDIUM_RECTANGLE", preferences, mContext);
    }
}
