package vcam.dk.nummerplade;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Loads a medium rectangle ad into its holder, or empties the holder when ads are off; like
 * AdsAdaptiveBanners, the caller's AdView variable is not changed.
 */
public class AdsMediumRectangle
{
    public static void load(Boolean Global, Context mContext, Activity mActivity, AdView mAdView, FrameLayout AdHolderlayout, String adUnitId)
    {
        AdHolderlayout.removeAllViews();
        if (Global && BilInfoActivity.GlobalShowAds == true)
        {
            mAdView = new AdView(mContext);
            mAdView.setAdUnitId(adUnitId);
            mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            AdHolderlayout.addView(mAdView);
            mAdView.loadAd(new AdRequest.Builder().build());
        }
    }
}
