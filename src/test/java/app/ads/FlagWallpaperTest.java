/*
 * Drives FlagWallpaper on the JVM with gdx natives turned off. Touch and acceleration tests check
 * which options let flings, double taps, a second finger and shakes change the sway, freeze the
 * flag or start the anthem service. The other tests check that every background effect lists and
 * parses for both orientations, and that the quote image is drawn one line per call. FlagWallpaper
 * and Settings keep these values in static fields that persist across tests, so setUp resets them
 * before each one.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.pelrolix.tanzania_free.BGService;
import com.pelrolix.tanzania_free.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FlagWallpaperTest {
	Application app;
	FlagWallpaper game;
	long t;

	@Before
	public void setUp() {
		// Lets the constructor run without loading native gdx libraries.
		GdxNativesLoader.disableNativesLoading = true;
		app = RuntimeEnvironment.getApplication();
		Settings.fingerOption = Settings.shakeOption = Settings.musicOn = false;
		Settings.windCtrlOption = Settings.windCtrlOption2 = false;
		FlagWallpaper.frozen = false;
		FlagWallpaper.swayX = FlagWallpaper.swayY = 0.0f;
		game = new FlagWallpaper(app);
		t = SystemClock.uptimeMillis();
	}

	private void touch(int action, long at, float x, float y) {
		// Each event shares down time t and happens at offset at ms after it.
		game.onTouch(MotionEvent.obtain(t, t + at, action, x, y, 0));
	}

	private void fling(int dx) {
		for (int i = 0; i < 4; i++)
			touch(i == 0 ? MotionEvent.ACTION_DOWN : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, i * 10, 400 + i * dx, 500);
	}

	private void doubleTap() {
		// Two taps 150 ms apart at the same point.
		touch(MotionEvent.ACTION_DOWN, 0, 200, 200);
		touch(MotionEvent.ACTION_UP, 50, 200, 200);
		touch(MotionEvent.ACTION_DOWN, 150, 200, 200);
		touch(MotionEvent.ACTION_UP, 200, 200, 200);
	}

	@Test
	public void flingSwaysOnlyWithTheFingerOption() {
		fling(200);
		assertEquals(0.0f, FlagWallpaper.swayX, 0.0f);
		Settings.fingerOption = true;
		// Moving t a second ahead keeps new gestures from joining the previous ones.
		t += 1000;
		fling(200);
		// a rightward fling of thousands of pixels a second gives a push of about one or more
		assertTrue(FlagWallpaper.swayX > 0.5f);
		assertEquals(0.0f, FlagWallpaper.swayY, 0.0f);
	}

	@Test
	public void doubleTapFreezesOrStartsTheAnthem() {
		doubleTap();
		assertFalse(FlagWallpaper.frozen);
		Settings.windCtrlOption = true;
		t += 1000;
		doubleTap();
		assertTrue(FlagWallpaper.frozen);
		t += 1000;
		doubleTap();
		assertFalse(FlagWallpaper.frozen);
		// A freeze made through the wind control starts no service.
		assertNull(shadowOf(app).getNextStartedService());
		// music takes the double tap over from the wind control
		Settings.musicOn = true;
		t += 1000;
		doubleTap();
		assertFalse(FlagWallpaper.frozen);
		assertEquals(BGService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// a second finger going down does the same with its own option
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		pp[1].id = 1;
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// ACTION_POINTER_DOWN | 1 << 8 puts pointer index 1 in the action's index bits, so the
		// second of the two pointers is the one going down.
		MotionEvent two = MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
		Settings.musicOn = Settings.windCtrlOption = false;
		Settings.windCtrlOption2 = true;
		game.onTouch(two);
		assertTrue(FlagWallpaper.frozen);
	}

	@Test
	public void shakeSwaysAboveNoiseWithTheShakeOption() {
		// The option is off, so even a strong shake changes nothing.
		game.onAcceleration(8.0f);
		assertEquals(0.0f, FlagWallpaper.swayX, 0.0f);
		Settings.shakeOption = true;
		// With the option on, 1.5 counts as noise.
		game.onAcceleration(1.5f);
		assertEquals(0.0f, FlagWallpaper.swayX, 0.0f);
		game.onAcceleration(8.0f);
		// The result equals Settings.swayLimit, which is 2.0.
		assertEquals(2.0f, FlagWallpaper.swayX, 0.0f);
	}

	@Test
	public void backgroundEffectsAreListedAndParse() throws Exception {
		// A null key does a full load, which fills bgEffectNames from the assets.
		Settings.loadPreferences(app.getSharedPreferences("alwp_flag3d.15092021", 0), app, null);
		assertTrue(Settings.bgEffectNames.length > 0);
		// a device lists the effect folders; Robolectric lists the files below them ("Drift/dot.png")
		Set<String> names = new TreeSet<>();
		for (String entry : Settings.bgEffectNames)
			names.add(entry.split("/")[0]);
		for (String name : names) {
			List<String> folder = Arrays.asList(app.getAssets().list("bgeffect/" + name));
			// portrait and landscape, as loadParticleEffects picks them
			for (String file : new String[] {"effect.txt", "effectland.txt"}) {
				ParticleEffect effect = new ParticleEffect();
				// Reads straight from the source tree on disk, since the test has no gdx file
				// backend.
				effect.loadEmitters(new FileHandle(new File("src/main/assets/bgeffect/" + name, file)));
				assertTrue(effect.getEmitters().size > 0);
				for (ParticleEmitter emitter : effect.getEmitters())
					assertTrue(emitter.getImagePath(), folder.contains(new File(emitter.getImagePath()).getName()));
			}
		}
	}

	@Test
	public void quoteImageHoldsOneLinePerCall() throws Exception {
		Settings.textContent = "First line\nSecond line";
		Settings.textFlag = false;
		FlagWallpaper.lineIndex = 0;
		ShadowLog.clear();
		File png = new File(app.getFilesDir(), "quote.png");
		png.delete();
		FlagWallpaper.generateQuoteImage(app);
		// The image is 512 wide, which equals Settings.mediumTextureSize.
		assertEquals(512, BitmapFactory.decodeFile(png.getPath()).getWidth());
		assertEquals(2, FlagWallpaper.lineCount);
		assertEquals(1, FlagWallpaper.lineIndex);
		FlagWallpaper.generateQuoteImage(app);
		// After two calls on two lines, the index wraps back to 0.
		assertEquals(0, FlagWallpaper.lineIndex);
		String drawn = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("alwp_flag3d"))
			if (item.msg.startsWith("//// txt: ")) drawn += item.msg.substring(10) + "|";
		assertEquals("First line\n|Second line|", drawn);
	}
}
