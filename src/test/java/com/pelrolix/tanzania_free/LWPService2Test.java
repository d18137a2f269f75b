/*
 * Tests the live wallpaper service and its engine against the shared preferences file. setUp
 * resets the static Settings and service flags, since they outlive a single test, and then creates
 * the service. Once an engine is created the defaults are in the file, and later edits reach the
 * static fields. startEngine gives an engine what it needs to build the scene; the second test
 * follows it through being shown, touched and hidden, checking the notification, the tip toast,
 * the services started and stopped, and the battery receiver.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import app.ads.FlagWallpaper;

import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class LWPService2Test {
	LWPService2 service;
	SharedPreferences sp;

	@Before
	public void setUp() {
		// Keeps libGDX from loading its native libraries while the scene classes run under the
		// test runtime.
		GdxNativesLoader.disableNativesLoading = true;
		Settings.forceRight = 0.0f;
		Settings.notificationOption = false;
		Settings.blowOption = false;
		LWPService2.preferencesChanged = false;
		LWPService2.tipShown = false;
		service = Robolectric.buildService(LWPService2.class).create().get();
		sp = service.getSharedPreferences("alwp_flag3d.15092021", 0);
	}

	// The system gives an engine its connection before onCreate; here it gets an empty one
	// (not a preview), then the surface that builds the scene.
	private WallpaperService.Engine startEngine() throws Exception {
		WallpaperService.Engine engine = service.onCreateEngine();
		Field f = WallpaperService.Engine.class.getDeclaredField("mIWallpaperEngine");
		Field uf = Unsafe.class.getDeclaredField("theUnsafe");
		uf.setAccessible(true);
		f.setAccessible(true);
		// allocateInstance makes the connection object without running any constructor, so all its
		// fields keep their default values.
		f.set(engine, ((Unsafe) uf.get(null)).allocateInstance(f.getType()));
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		return engine;
	}

	@Test
	public void engineLoadsDefaultsAndReloadsChanges() throws Exception {
		WallpaperService.Engine engine = service.onCreateEngine();
		assertTrue(engine instanceof LWPService2.GameWallpaperEngine);
		// Once an engine exists, the default string is in the file and the float field matches it.
		assertEquals("1.0", sp.getString("keyforceright", null));
		assertEquals(1.0f, Settings.forceRight, 0.0f);
		sp.edit().putString("keyforceright", "2.5").commit();
		assertEquals(2.5f, Settings.forceRight, 0.0f);
		// The same edit both updates the field and raises this flag.
		assertTrue(LWPService2.preferencesChanged);
		sp.edit().putBoolean("keynotification", true).commit();
		assertTrue(Settings.notificationOption);
	}

	@Test
	public void visibilityPostsNotificationTipAndBlowService() throws Exception {
		sp.edit().putBoolean("keynotification", true).putBoolean("keyblow", true).commit();
		WallpaperService.Engine engine = startEngine();
		assertNotNull(service.game);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		engine.onVisibilityChanged(true);
		Notification n = shadowOf(nm).getNotification(1);
		assertNotNull(n);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(Settings.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("noti", 0));
		assertEquals(service.getString(R.string.tips), ShadowToast.getTextOfLatestToast());
		// keyblow is on, so becoming visible also starts the blow detection service.
		assertEquals(BOService.class.getName(), shadowOf(service).getNextStartedService().getComponent().getClassName());
		// touches reach the scene: a double tap stops the wind
		long t = SystemClock.uptimeMillis();
		// Down and up events 60 ms apart alternate at one point, making two quick taps.
		for (int i = 0; i < 4; i++)
			engine.onTouchEvent(MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 50, 50, 0));
		assertTrue(FlagWallpaper.frozen);
		engine.onVisibilityChanged(false);
		// Hiding cancels notification 1 again.
		assertNull(shadowOf(nm).getNotification(1));
		// hiding stops the anthem, then the blow detection
		assertEquals(BGService.class.getName(), shadowOf(service).getNextStoppedService().getComponent().getClassName());
		assertEquals(BOService.class.getName(), shadowOf(service).getNextStoppedService().getComponent().getClassName());
		// with the option off, showing it again keeps the scene running (its battery receiver stays)
		sp.edit().putBoolean("keynotification", false).commit();
		// Registered up front so the check below shows that becoming visible with the option off
		// does not remove it.
		Settings.registerBatteryReceiver(service, true);
		engine.onVisibilityChanged(true);
		assertTrue(shadowOf(service.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
		// Unregistered so the receiver does not carry into later tests.
		Settings.registerBatteryReceiver(service, false);
	}
}
