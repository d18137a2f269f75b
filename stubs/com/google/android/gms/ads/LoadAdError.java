// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads) used by app.ads.AdManager: no ad is ever served here.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code);
    }
}
