/*
 * Checks the app-list preference screen: one preference per entry in the package name array,
 * titled in order, each with a 128-pixel icon. Clicking the second entry opens a store dialog that
 * names the app. Its positive button starts a view intent for that app's store page, built from
 * the matching AppList code. A second test, at 80 dpi with native graphics, checks that icons
 * needing no scaling keep a usable bitmap.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import ads.AppList;

@RunWith(RobolectricTestRunner.class)
public class FlagListPrefTest {
	@Test
	@SuppressWarnings("deprecation")
	public void onePreferencePerAppAndStoreDialog() {
		FlagListPref a = Robolectric.buildActivity(FlagListPref.class,
				new Intent(RuntimeEnvironment.getApplication(), FlagListPref.class)).setup().get();
		String[] titles = a.getResources().getStringArray(R.array.pkg_name);
		PreferenceGroup root = (PreferenceGroup) a.findPreference("flaglistpref");
		assertEquals(titles.length, root.getPreferenceCount());
		for (int i = 0; i < titles.length; i++) {
			Preference p = root.getPreference(i);
			assertEquals(titles[i], p.getTitle());
			// Intrinsic width is in pixels at the test density, and every icon ends up 128 wide.
			assertEquals(128, p.getIcon().getIntrinsicWidth());
		}
		Preference p = root.getPreference(1);
		// The click listener is invoked directly rather than through a view click.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(Shadows.shadowOf(d).getMessage().toString().endsWith("[" + titles[1] + "]"));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs any work the button posted before the started activity is read.
		ShadowLooper.idleMainLooper();
		Intent view = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The store address uses the code at the same index as the clicked title.
		assertEquals("market://details?id=com.pelrolix." + AppList.codes[1] + "_free", view.getDataString());
	}

	// at this density the 64 px assets already have the 128 dp icon size, so the scaler keeps them
	@Test
	@Config(qualifiers = "80dpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@SuppressWarnings("deprecation")
	public void iconsAtTheirOwnSizeStayDrawable() {
		FlagListPref a = Robolectric.buildActivity(FlagListPref.class).setup().get();
		Preference p = ((PreferenceGroup) a.findPreference("flaglistpref")).getPreference(0);
		// The icon's bitmap must not be recycled when no scaling was needed.
		assertFalse(((BitmapDrawable) p.getIcon()).getBitmap().isRecycled());
	}
}
