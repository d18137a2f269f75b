/*
 * Covers the start screen's loading, menu, terms dialog, privacy link and wallpaper button.
 * Loading progresses across threads, so the tests poll up to 150 times, sleeping 100 ms and idling
 * the main looper each round, until the expected state appears. texts walks a view tree
 * depth-first and collects every TextView's text, one per line, so dialog contents can be
 * searched. One test destroys the activity mid-load while offline, to check that a late finish
 * opens no menu.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlagStartTest {

    private static String texts(View v) {
        // A TextView ends the walk on its branch; other views add text only if they are groups.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void loadingOpensMenuTermsAndPrivacy() throws Exception {
        FlagStart a = Robolectric.buildActivity(FlagStart.class).setup().get();
        FrameLayout ads = a.findViewById(R.id.ad_view_container);
        // The ad banner is the only child of its container.
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof com.google.android.gms.ads.AdView);
        // Stops early once the menu shows; 150 rounds of 100 ms cap the wait at about 15 seconds.
        for (int i = 0; i < 150 && a.findViewById(R.id.menu).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("100%", ((TextView) a.findViewById(R.id.loading)).getText().toString());
        // When loading ends, the intro box is hidden and all six menu buttons are shown.
        assertEquals(View.GONE, a.findViewById(R.id.introbox).getVisibility());
        for (int id : new int[] {R.id.but_allflag, R.id.but_flagcolor, R.id.but_app, R.id.but_create, R.id.but_wall, R.id.but_setting})
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        // first launch of this version: the terms are copied from the asset and shown
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertTrue(texts(terms.getWindow().getDecorView()).contains("This app is provided as is"));
        // The copied terms are kept in app storage under a versioned file name.
        assertTrue(a.getFileStreamPath("1.0.tou.txt").exists());
        terms.dismiss();
        // the terms link shows them again, now from the cached copy
        a.findViewById(R.id.terms).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Banner ads may be shown"));

        a.findViewById(R.id.privacy).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // Only the scheme of the privacy address is checked.
        assertEquals("https", web.getData().getScheme());
    }

    @Test
    public void leavingDuringLoadingOpensNoMenu() throws Exception {
        // offline, the loading ends after 16 steps
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        // destroyed right after onCreate starts the loading, before any task of the main looper runs
        ActivityController<FlagStart> c = Robolectric.buildActivity(FlagStart.class).create().destroy();
        TextView loading = c.get().findViewById(R.id.loading);
        // Waits for the last step's text, then waits a little longer for any task that the end of
        // loading posts.
        for (int i = 0; i < 150 && !"16%".contentEquals(loading.getText()); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        // The destroyed activity must not reveal the menu when loading finishes.
        assertNotEquals(View.VISIBLE, c.get().findViewById(R.id.menu).getVisibility());
    }

    @Test
    public void wallpaperButtonNamesServiceOrFallsBack() {
        FlagStart a = Robolectric.buildActivity(FlagStart.class).setup().get();
        a.findViewById(R.id.but_wall).performClick();
        Intent set = shadowOf(a).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, set.getAction());
        ComponentName c = set.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        // The intent names the live wallpaper service directly.
        assertEquals(new ComponentName(a, LWPService2.class), c);

        // no activity can handle it: the fallback alert points the user to the chooser
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.but_wall).performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        assertTrue(texts(alert.getWindow().getDecorView()).contains(a.getString(R.string.setlwphelp)));
    }
}
