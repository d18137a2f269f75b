// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads) used by app.ads.AdManager: no ad is ever served here.
package com.google.android.gms.ads;

public class LoadAdError {
    private final int code;

    public LoadAdError(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
