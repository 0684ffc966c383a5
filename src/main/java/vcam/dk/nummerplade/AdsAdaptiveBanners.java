package vcam.dk.nummerplade;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.FrameLayout;

/**
 * Builds an adaptive banner whose width follows its holder, or the screen width when the holder
 * has no size yet.
 */
public class AdsAdaptiveBanners
{

    /**
     * Reassigning mAdView does not reach the caller, whose AdView variable stays unchanged. When
     * ads are off, the holder is emptied instead.
     */
    public static void loadBanner(Boolean Global, Context mContext, Activity mActivity, com.google.android.gms.ads.AdView mAdView, FrameLayout AdHolderlayout, String adUnitId)
    {
        if (Global && BilInfoActivity.GlobalShowAds == true)
        {
            mAdView = new com.google.android.gms.ads.AdView(mContext);
            mAdView.setAdUnitId(adUnitId);
            // The holder ends up with only the new banner as its child.
            AdHolderlayout.removeAllViews();
            AdHolderlayout.addView(mAdView);

            mAdView.setAdSize(getAdSize(mContext, mActivity, AdHolderlayout));



            // Create an ad request.
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .build();

            // Start loading the ad in the background.
            mAdView.loadAd(adRequest);
        }
        else
        {
            AdHolderlayout.removeAllViews();
        }
    }

    private static com.google.android.gms.ads.AdSize getAdSize(Context mContext, Activity mActivity, FrameLayout AdHolderlayout) {
        // Determine the screen width to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density  = outMetrics.density;

        // getWidth() is 0 until the holder has been laid out.
        float adWidthPixels = AdHolderlayout.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp. For example, 1080 px at density 2.75 gives 392 dp, because the
        // cast truncates.
        int adWidth = (int) (adWidthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }
}
