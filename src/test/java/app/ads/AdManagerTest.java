/*
 * Runs AdManager under Robolectric. One test checks that a banner fills the ad container FlagInfo
 * creates and that a failed load reaches the status listener. The other checks that interstitials
 * stay off when ads are disabled or blocked by the id-hash gate. setUp resets the shared static
 * state before each test.
 */
package app.ads;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.FrameLayout;

import com.pelrolix.tanzania_free.FlagInfo;
import com.pelrolix.tanzania_free.R;
import com.pelrolix.tanzania_free.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.google.android.gms.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    @Before
    public void setUp() {
        // Clears state left by other tests, including any stored interstitial, so each test starts
        // the same way.
        Settings.pendingReload = false;
        new AdManager(null).clearInterstitial();
    }

    @Test
    public void bannerFillsFlagInfoContainerAndReportsFailure() {
        Activity info = Robolectric.buildActivity(FlagInfo.class).create().get();
        FrameLayout container = (FrameLayout) info.findViewById(R.id.ad_view_container);
        // FlagInfo's own onCreate has already put one AdView into the container.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0) instanceof AdView);

        final List<String> heard = new ArrayList<String>();
        AdManager manager = new AdManager(info, false);
        manager.listener = new AdStatusListener() {
            @Override
            public void onResult(int type, String code, boolean isSuccess) {
                heard.add(type + " " + code + " " + isSuccess);
            }
        };
        AdView banner = manager.createBanner(container, info);
        // createBanner replaces that view rather than adding a second one.
        assertEquals(1, container.getChildCount());
        assertSame(banner, container.getChildAt(0));
        // Running the main looper delivers the load result: type 1, the banner unit id, and false
        // for failure.
        ShadowLooper.idleMainLooper();
        assertEquals("[1 YOUR_BANNER_AD_UNIT_ID false]", heard.toString());
    }

    @Test
    public void interstitialRules() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A manager created with false refuses interstitials outright.
        assertFalse(new AdManager(activity, false).showInterstitial2(activity));
        // enabled, but the id-hash gate holds: nothing is loaded and no load starts
        AdManager manager = new AdManager(activity);
        assertFalse(manager.showInterstitialIfAllowed(activity, false));
        ShadowLooper.idleMainLooper();
        assertFalse(manager.isInterstitialLoaded());
    }
}
