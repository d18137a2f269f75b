// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AdsSdk {
    /** Initialisation completes at once; the listener hears it on the main looper. */
    public static void initialize(Context context, final adinit.InitCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitComplete(new adinit.InitStatus());
            }
        });
    }
}
