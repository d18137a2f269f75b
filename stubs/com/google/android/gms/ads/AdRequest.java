// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads) used by app.ads.AdManager: no ad is ever served here.
package com.google.android.gms.ads;

public class AdRequest {
    /** No ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
