// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adsdk;

public abstract class BannerListener {
    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadFailure failure) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
