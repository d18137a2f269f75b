// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Interstitial {
    private adsdk.FullScreenCallback callback;

    private Interstitial() {
    }

    /** Reports a failed load to the callback, later on the main looper. */
    public static void load(Context context, String adUnitId, adsdk.AdQuery query, final InterstitialLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(new adsdk.LoadFailure(adsdk.LoadFailure.NO_FILL));
            }
        });
    }

    public void setFullScreenCallback(adsdk.FullScreenCallback callback) {
        this.callback = callback;
    }

    /** Nothing to show: the callback hears the failure. */
    public void show(Activity activity) {
        if (callback != null) {
            callback.onAdFailedToShowFullScreenContent(new adsdk.ShowFailure(adsdk.ShowFailure.NOT_READY));
        }
    }
}
