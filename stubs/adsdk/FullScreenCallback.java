// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adsdk;

public abstract class FullScreenCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(ShowFailure failure) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
