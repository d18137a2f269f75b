// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package interstitial;

public abstract class InterstitialLoadCallback {
    public void onAdFailedToLoad(adsdk.LoadFailure failure) {
    }

    public void onAdLoaded(Interstitial ad) {
    }
}
