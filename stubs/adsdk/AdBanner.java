// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdBanner extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private BannerSize adSize;
    private BannerListener listener;

    public AdBanner(Context context) {
        super(context);
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(BannerSize size) {
        adSize = size;
    }

    public void setAdListener(BannerListener l) {
        listener = l;
    }

    /** Reports a failed load to the listener, later on the main looper. */
    public void loadAd(AdQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdFailedToLoad(new LoadFailure(LoadFailure.NO_FILL));
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /** Drops a failure report still pending. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
