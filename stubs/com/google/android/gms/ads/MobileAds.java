// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads) used by app.ads.AdManager: no ad is ever served here.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MobileAds {
    /** Initialisation completes at once; the listener hears it on the main looper. */
    public static void initialize(Context context, final com.google.android.gms.ads.initialization.OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationComplete(new com.google.android.gms.ads.initialization.InitializationStatus());
            }
        });
    }
}
