// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads) used by app.ads.AdManager: no ad is ever served here.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private com.google.android.gms.ads.FullScreenContentCallback callback;

    private InterstitialAd() {
    }

    /** Reports a failed load to the callback, later on the main looper. */
    public static void load(Context context, String adUnitId, com.google.android.gms.ads.AdRequest adRequest, final InterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new com.google.android.gms.ads.LoadAdError(com.google.android.gms.ads.AdRequest.ERROR_CODE_NO_FILL));
            }
        });
    }

    public void setFullScreenContentCallback(com.google.android.gms.ads.FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** Nothing to show: the callback hears the failure. */
    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdFailedToShowFullScreenContent(new com.google.android.gms.ads.AdError(com.google.android.gms.ads.AdError.NOT_READY));
        }
    }
}
