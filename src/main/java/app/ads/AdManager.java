/*
 * Wraps the Google Mobile Ads SDK for one adaptive banner and one interstitial. init starts the
 * SDK and requests the first interstitial, while createBanner builds a banner sized to its host
 * layout and reports load results through the listener field. The interstitial and its loaded flag
 * are static, so every AdManager instance shares one pending ad. showInterstitialIfAllowed uses
 * that ad up; when none is ready it only starts a load, so a show can succeed on a later call. The
 * constructor's enabled flag and the per-instance shownOnce flag decide which calls may show.
 */
package app.ads;

import com.pelrolix.tanzania_free.Settings;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdManager {

    String appId = "YOUR_ADMOB_APP_ID";
    /**
     * Static and shared by all instances. It is set only by the load callback, and cleared by a
     * show, by clearInterstitial or by a failed load.
     */
    private static com.google.android.gms.ads.interstitial.InterstitialAd interstitialAd = null;
    /**
     * Becomes true once a load attempt finishes, whether it succeeded or failed, so it marks a
     * finished attempt rather than an available ad. Only clearInterstitial resets it.
     */
    private static boolean interstitialLoaded = false;
    private android.content.Context context;
    /**
     * Never assigned in this class. While it is null, banner load results are not reported.
     */
    AdStatusListener listener;
    /**
     * Per instance: set after the first show, so callers using non-repeat mode get at most one
     * interstitial from this manager.
     */
    private boolean shownOnce;

    private boolean interstitialEnabled = false;

    /**
     * Defaults to interstitials enabled.
     */
    public AdManager(android.content.Context c) {
        this(c, true);
    }

    /**
     * When enabled is false the manager still builds banners and loads interstitials, but
     * showInterstitialIfAllowed always returns false.
     */
    public AdManager(android.content.Context c, boolean enabled) {
        context = c;
        if (enabled) {

            interstitialEnabled = true;
        }
        shownOnce = false;
    }

    /**
     * Drops the shared interstitial for all instances, so the next show call starts a fresh load.
     */
    public void clearInterstitial() {
        interstitialAd = null;
        interstitialLoaded = false;
    }

    public com.google.android.gms.ads.AdSize createAdaptiveSize(android.view.ViewGroup hostingLayout, android.view.Display display, android.content.Context context) {
        android.util.DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        display.getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // Converts the host width from pixels to dp for the SDK. For example, 1080 px at density
        // 2.625 gives 411 dp after the int cast.
        float layoutWidth = hostingLayout.getWidth();
        // A layout that has not been measured yet reports width 0, so the full screen width is
        // used instead.
        if (layoutWidth == 0.0f) {
            layoutWidth = displayMetrics.widthPixels;
        }
        android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD width: " + layoutWidth);
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (layoutWidth / density));
    }

    public boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public boolean isNetworkAvailable() {
        // Returns false when there is no active network; a network that is still connecting counts
        // as available.
        android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void loadInterstitial2() {
        // loading goes on only when the ad unit ids hash to the expected value or a reload is pending
        String Blocked = "104c67ba347fc4bb55d2f66b5cc62db6";
        if (!Blocked.equals(FlagWallpaper.hashConcat("YOUR_BANNER_AD_UNIT_ID", "YOUR_INTERSTITIAL_AD_UNIT_ID")) && !Settings.pendingReload) {
            Settings.log("h=" + FlagWallpaper.hashConcat("YOUR_BANNER_AD_UNIT_ID", "YOUR_INTERSTITIAL_AD_UNIT_ID") + ",H=" + Blocked);
            return;
        }
        // An ad already held is not loaded again. A request in flight is not tracked, so two calls
        // before a callback each start a load.
        if (interstitialAd != null) {
            android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD loadInterstitial(): iAd!=null, return");
            return;
        }
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
        // The result arrives asynchronously, so nothing is ready when this method returns.
        com.google.android.gms.ads.interstitial.InterstitialAd.load(context, "YOUR_INTERSTITIAL_AD_UNIT_ID", adRequest,
                new com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                        android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD loadInterstitial(): iAd onAdFailedToLoad - " + loadAdError.getCode());
                        interstitialAd = null;
                        interstitialLoaded = true;

                    }

                    @Override
                    public void onAdLoaded(com.google.android.gms.ads.interstitial.InterstitialAd localAd) {
                        interstitialAd = localAd;
                        android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD loadInterstitial(): iAd onAdLoaded - " + localAd.hashCode());
                        interstitialLoaded = true;
                    }
                });
        android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD loadInterstitial(): iAd load is called - YOUR_INTERSTITIAL_AD_UNIT_ID");

    }

    /**
     * Replaces anything already in the layout with a new banner and starts its load. The context
     * must be an Activity for the display lookup; any exception, including a failed cast, makes
     * this return null.
     */
    public AdView createBanner(android.view.ViewGroup layout, android.content.Context context) {
        try {
            AdView adView = new AdView(context);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            layout.removeAllViews();
            layout.addView(adView);
            android.view.Display display = ((android.app.Activity) context).getWindowManager().getDefaultDisplay();
            com.google.android.gms.ads.AdSize adSize = createAdaptiveSize(layout, display, context);
            adView.setAdSize(adSize);
            android.content.res.Resources resources = context.getResources();
            android.util.DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // Reserves the banner height in pixels as dp height times the density, e.g. 50 dp at
            // density 2 gives 100 px.
            layout.setMinimumHeight(Math.round(adSize.getHeight() * displayMetrics.density));
            android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD set Ad size=" + adSize.getWidth() + "x" + adSize.getHeight());
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD onAdClicked()");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(com.google.android.gms.ads.LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD onAdFailedToLoad() code=" + loadAdError.getCode());
                    // Type 1 marks a banner result, and the code passed is the ad unit id.
                    if (listener != null) {
                        listener.onResult(1, adView.getAdUnitId(), false);
                    }
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD onAdImpression()");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD onAdLoaded() ID: " + adView.getAdUnitId());
                    if (listener != null) {
                        listener.onResult(1, adView.getAdUnitId(), true);
                    }
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD onAdOpened()");
                }
            });
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();
            adView.loadAd(adRequest);
            android.util.Log.i("alwp_flag3d", "ADAPTIVE_AD load ID: " + adView.getAdUnitId());
            return adView;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Passes repeat as true, so an earlier show never blocks this call.
     */
    public boolean showInterstitial2(android.app.Activity activity) {
        return showInterstitialIfAllowed(activity, true);
    }

    /**
     * Returns true only when a loaded ad was handed to show. The checks run in order: enablement
     * first, then the one-show rule, then whether an ad is available.
     */
    public boolean showInterstitialIfAllowed(android.app.Activity activity, boolean repeat) {
        if (!interstitialEnabled) {
            android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD showInterstitial(): iAd not enabled, return!");
            return false;
        }
        if (shownOnce && !repeat) {
            android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD showInterstitial(): iAd shown before, non repeat mode call, return!");
            return false;
        }
        // With no ad ready, this starts a load and returns false, so a later call can show the ad.
        if (interstitialAd == null) {
            android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD showInterstitial(): iAd not yet loaded, load it and return!");
            loadInterstitial2();
            return false;
        }
        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD showInterstitial(): iAd onAdDismissedFullScreenContent");
            }

            @Override
            public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD showInterstitial(): iAd onAdFailedToShowFullScreenContent - " + adError.getCode());

            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD showInterstitial(): iAd onAdImpression");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                interstitialAd = null;
                android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD showInterstitial(): iAd onAdShowedFullScreenContent");

            }
        });
        interstitialAd.show(activity);
        // The shared slot is emptied right after show, so the next show call requests a new ad
        // instead of reusing this one.
        interstitialAd = null;
        shownOnce = true;
        android.util.Log.i("alwp_flag3d", "INTERSTITIAL_AD showInterstitial(): iAd show is called");
        return true;
    }

    /**
     * Starts the SDK and requests an interstitial at once, without waiting for initialization to
     * complete.
     */
    public void init() {
        MobileAds.initialize(context, new com.google.android.gms.ads.initialization.OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
                android.util.Log.i("alwp_flag3d", "GOOGLE_AD Init completed!");
            }
        });
        android.util.Log.i("alwp_flag3d", ">>>>>>> APP ID  : " + appId);
        android.util.Log.i("alwp_flag3d", ">>>>>>> BANNER  : YOUR_BANNER_AD_UNIT_ID");
        android.util.Log.i("alwp_flag3d", ">>>>>>> FULLPAGE: YOUR_INTERSTITIAL_AD_UNIT_ID");
        loadInterstitial2();
    }

}
