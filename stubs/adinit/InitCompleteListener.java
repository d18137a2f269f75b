// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adinit;

public interface InitCompleteListener {
    void onInitComplete(InitStatus status);
}
