/*
 * Builds the 3D flag activity with native library loading turned off, then checks its overlay menu
 * and anthem button through real view clicks. The wallpaper's frozen and pendingReset flags are
 * static, so setUp resets them before each activity is built. That way every test starts unfrozen
 * with no pending reset. A tap is simulated as a down and an up event on the game view, followed
 * by a one-second idle of the main looper.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import app.ads.FlagWallpaper;

import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Flag3DTest {
	Flag3D a;

	@Before
	public void setUp() {
		// Skipping native loading lets the activity's setup run on the plain test JVM.
		GdxNativesLoader.disableNativesLoading = true;
		FlagWallpaper.frozen = false;
		FlagWallpaper.pendingReset = 0;
		a = Robolectric.buildActivity(Flag3D.class).setup().get();
	}

	private void tap() {
		// The game view is the only child of its container, as the first test asserts.
		View game = ((FrameLayout) a.findViewById(R.id.game_view_container)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// Both events share one down time and the up comes 50 ms later, so the pair reads as a
		// short tap.
		game.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		game.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// a single tap is confirmed once the double-tap time has passed
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	@Test
	public void tapOpensMenuWhoseButtonsWork() {
		assertEquals(1, ((FrameLayout) a.findViewById(R.id.game_view_container)).getChildCount());
		View wind = a.findViewById(R.id.wind), letgo = a.findViewById(R.id.letgo);
		assertEquals(View.GONE, wind.getVisibility());
		tap();
		assertEquals(View.VISIBLE, wind.getVisibility());
		wind.performClick();
		// The wind button sets the static frozen flag that the wallpaper reads.
		assertTrue(FlagWallpaper.frozen);
		letgo.performClick();
		// Each let-go press adds one to pendingReset rather than setting it, so two presses give
		// 2.
		assertEquals(1, FlagWallpaper.pendingReset);
		letgo.performClick();
		assertEquals(2, FlagWallpaper.pendingReset);
	}

	@Test
	public void anthemOpensSettingsUntilASongIsSaved() throws Exception {
		a.deleteFile(Settings.songFileName);
		a.findViewById(R.id.anthem).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.class.getName(), next.getComponent().getClassName());
		// The extra is checked as the string "1", not as a boolean or an int.
		assertEquals("1", next.getStringExtra("autoopen"));
		File song = new File(a.getFilesDir(), "anthem.mp3");
		new FileOutputStream(song).close();
		FileOutputStream out = a.openFileOutput(Settings.songFileName, 0);
		out.write(song.getPath().getBytes());
		out.close();
		a.findViewById(R.id.anthem).performClick();
		// Once a song path is saved, the same button starts the background music service instead
		// of Settings.
		assertEquals(BGService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
	}
}
