// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads) used by app.ads.AdManager: no ad is ever served here.
package com.google.android.gms.ads.interstitial;

public abstract class InterstitialAdLoadCallback {
    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError adError) {
    }

    public void onAdLoaded(InterstitialAd ad) {
    }
}
