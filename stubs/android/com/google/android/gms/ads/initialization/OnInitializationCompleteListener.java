/* Stand-in for Google Mobile Ads, which no registry serves: it shows no ad and serves no purchase. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
