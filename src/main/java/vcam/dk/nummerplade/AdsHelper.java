/*
 * Creates banner and interstitial ads with the Mobile Ads SDK and hands them to the app's screens
 * through static fields. InitAds turns a size name into an AdSize. If both its flag and the
 * app-wide BilInfoActivity.GlobalShowAds are true, it puts a new banner into the given layout and
 * starts loading; otherwise it only empties the layout. Opening a banner writes a "TimeLastClick"
 * deadline to the preferences, which BilInfoWebTrafikType checks against the clock before asking
 * for ads again. InitBigAds must finish loading before ShowBigAds can show anything, because the
 * loaded interstitial reaches ShowBigAds only through MainActivity.mInterstitialAd.
 */
package vcam.dk.nummerplade;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import vcam.dk.nummerplade.Bilinfo.BilInfoTrafik_Fragment;

public class AdsHelper extends AdListener
{
    /**
     * Holds the most recently created banner; each InitAds call with ads enabled replaces it.
     */
    public static com.google.android.gms.ads.AdView mAdView;
    public static void InitAds(Boolean Global, final RelativeLayout AdHolderlayout, String adUnitId, String AnnonceSize, final SharedPreferences preferences, Context mContext)
    {
        // Any name other than the three matched below, including "BANNER" or a misspelling, falls
        // through to the standard BANNER size. AnnonceSize must not be null, since equals is
        // called on it.
        AdSize adSize = AdSize.SMART_BANNER;

        if (AnnonceSize.equals("SMART_BANNER"))
        {
            adSize = AdSize.SMART_BANNER;
        }
        else if (AnnonceSize.equals("LARGE_BANNER"))
        {
            adSize = AdSize.LARGE_BANNER;
        }
        else if (AnnonceSize.equals("MEDIUM_RECTANGLE"))
        {
            adSize = AdSize.MEDIUM_RECTANGLE;
        }
        else
        {
            adSize = AdSize.BANNER;
        }

        // Both switches must be on; if either is off, the holder is still cleared so no earlier
        // banner stays on screen.
        if (Global && BilInfoActivity.GlobalShowAds == true)
        {
            mAdView = new com.google.android.gms.ads.AdView(mContext);
            mAdView.setAdUnitId(adUnitId);
            mAdView.setAdSize(adSize);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            AdHolderlayout.addView(mAdView, params);
            // Clearing drops any earlier banner along with the one just added, so the banner ends
            // up as the holder's only child, added without the MATCH_PARENT/WRAP_CONTENT params.
            AdHolderlayout.removeAllViews();
            AdHolderlayout.addView(mAdView);

            AdRequest adRequest = new AdRequest.Builder().build();
            // Add our ad listener
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                }

                public void onAdOpened() {

                    // Hide ads for the configured number of minutes after a click
                    int TidAtVises = (Integer.parseInt(preferences.getString("LinkInfoReklameDismissTime", "6"))) * 60 * 1000;

                    // With the default setting "6", TidAtVises is 6 * 60 * 1000 = 360000 ms, so
                    // the stored deadline is now plus six minutes. A non-numeric setting makes
                    // parseInt throw here.
                    long Tid_Lastad = System.currentTimeMillis() + TidAtVises;
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("TimeLastClick", Tid_Lastad);
                    // commit writes synchronously, so the deadline is stored before any screen
                    // reads it next.
                    editor.commit();

                    // Removes the banner at once; the stored deadline keeps it away on later
                    // screens until that time passes.
                    AdHolderlayout.removeAllViews();


                }

                @Override
                public void onAdClosed() {
                }

            });

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        }
        else
        {
            AdHolderlayout.removeAllViews();
        }
    }

    public static void InitBigAds(Context mContext, String adUnitId)
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading runs in the background; MainActivity.mInterstitialAd keeps its previous value
        // until onAdLoaded runs, and a failed load leaves it unchanged.
        InterstitialAd.load(mContext, adUnitId, adRequest, new InterstitialAdLoadCallback() {

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd)
            {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                MainActivity.mInterstitialAd = interstitialAd;
                // The dismiss callback goes on the ad just loaded, the one ShowBigAds shows.
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                    public void onAdDismissedFullScreenContent() {
                        // Refreshes the traffic info only when the first tab is selected; any
                        // exception thrown there is swallowed, so closing the ad cannot crash the
                        // app.
                        try {
                            // Called when fullscreen content is dismissed
                            if (MainActivity.tabLayout.getSelectedTabPosition() == 0) {
                                BilInfoTrafik_Fragment.UpdateInfo();
                            }
                        } catch (Exception e) {

                        }
                    }

                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // Called when fullscreen content failed to show
                    }

                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError)
            {
            }
        });
    }

    public static void ShowBigAds(Activity mActivity)
    {
        // Does nothing when no interstitial has been loaded yet or when ads are switched off
        // globally.
        if (MainActivity.mInterstitialAd != null && BilInfoActivity.GlobalShowAds == true)
        {
            MainActivity.mInterstitialAd.show(mActivity);
        }
    }
}
