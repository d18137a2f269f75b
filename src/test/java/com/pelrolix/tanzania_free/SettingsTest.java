/*
 * Tests the Settings preference screen and the static helpers and fields it shares with the
 * wallpaper service. Each test reads or writes the same shared preferences file, and
 * restoreDefaults clears it, re-applies the defaults from R.xml.flagpref and reloads the static
 * fields, so no test inherits another's values. The tests reach the screen from the start screen,
 * follow preference changes into the fields, and hand picker results back to the screen. They also
 * pin down the bitmap, colour, flag texture, song file and battery helpers with worked sizes and
 * values.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BatteryManager;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Application app;
    SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        com.badlogic.gdx.utils.GdxNativesLoader.disableNativesLoading = true;
        app = RuntimeEnvironment.getApplication();
        sp = app.getSharedPreferences("alwp_flag3d.15092021", 0);
    }

    @After
    public void restoreDefaults() {
        // the fields are static: leave the screen's defaults for whatever runs next
        sp.edit().clear().commit();
        // The final true re-reads the defaults even if they were applied before; loadPreferences
        // then copies them into the static fields.
        PreferenceManager.setDefaultValues(app, "alwp_flag3d.15092021", 0, R.xml.flagpref, true);
        Settings.loadPreferences(sp, app, null);
        LWPService2.preferencesChanged = false;
    }

    /**
     * PNG is lossless, so the quality of 100 has no effect and decoding returns the same pixels.
     */
    private static void save(Bitmap b, File f) throws Exception {
        FileOutputStream o = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, o);
        o.close();
    }

    /**
     * Calls the click listener directly rather than through a view, and returns the intent the
     * handler started for a result.
     */
    private Intent click(Activity a, String key) {
        Preference p = ((Settings) a).findPreference(key);
        p.getOnPreferenceClickListener().onPreferenceClick(p);
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    @Test
    public void opensFromStartScreenAndReachesItsScreens() {
        FlagStart start = Robolectric.buildActivity(FlagStart.class).setup().get();
        start.findViewById(R.id.but_setting).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Settings.class.getName(), next.getComponent().getClassName());
        // Built from the exact intent the start screen sent, extras included.
        Settings s = Robolectric.buildActivity(Settings.class, next).setup().get();
        // FlagStart seeded the defaults of the same screen
        assertEquals("1.0", s.findPreference("keyforceright").getSharedPreferences().getString("keyforceright", null));
        assertTrue(sp.getBoolean("keylanguage", false));
        PreferenceScreen screen = s.getPreferenceScreen();
        Set<String> opened = new HashSet<>();
        Intent font = null;
        // Each clicked row starts one activity, taken off the shadow's queue right away so the
        // next click reads its own.
        for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
            Object item = screen.getRootAdapter().getItem(i);
            if (item instanceof Preference && ((Preference) item).getIntent() != null) {
                // Only the position is supplied; it selects the same row just read from the root
                // adapter.
                screen.onItemClick(null, null, i, i);
                Intent it = shadowOf(s).getNextStartedActivity();
                opened.add(it.getComponent().getClassName());
                // The font row is told apart by its PREF_KEY extra.
                if (it.hasExtra("PREF_KEY")) font = it;
            }
        }
        for (Class<?> c : new Class<?>[] {OptionActivity.class, FlagDraw.class, SetMusic.class, FontSelectActivity.class, FlagListPref.class})
            assertTrue(c.getName(), opened.contains(c.getName()));
        assertEquals(FontSelectActivity.class.getName(), font.getComponent().getClassName());
        assertEquals("keytextfont", font.getStringExtra("PREF_KEY"));
    }

    @Test
    public void changedPreferenceReachesFieldsAndForceKeyOnlyWind() {
        // After the engine is created, edits to the file reach the static fields, as the checks
        // below expect.
        LWPService2 service = Robolectric.buildService(LWPService2.class).create().get();
        service.onCreateEngine();
        assertEquals(5.0f, Settings.heightOffset, 0);
        sp.edit().putString("keytextsize", "0.5").putBoolean("keyshake", true).putString("keylightcolor", "#ff8000")
            .putString("keyanim", "2").putStringSet("keyhide", Collections.singleton("3")).commit();
        assertEquals(0.5f, Settings.textSize, 0);
        assertTrue(Settings.shakeOption);
        assertEquals(2, Settings.animationOption);
        // #ff8000 splits into ff, 80 and 00, each divided by 255: 1, 128/255 and 0.
        assertArrayEquals(new float[] {1f, 128 / 255f, 0f}, Settings.lightRgb, 1e-6f);
        assertTrue(Settings.isEffectActive(3));
        assertFalse(Settings.isEffectActive(0));
        assertEquals(app.getFilesDir().getAbsolutePath() + "/quote", Settings.quotePath);
        assertTrue(Arrays.asList(Settings.bgImageNames).contains("bg_1_blue.png"));
        assertTrue(LWPService2.preferencesChanged);
        // a force key re-reads the wind only; bad input keeps the old value
        Settings.textSize = 9f;
        sp.edit().putString("keydampfactorinv", "20").putString("keyforceup", "x").commit();
        // keydampfactorinv stores the inverse: 20 gives 1/20 = 0.05.
        assertEquals(0.05f, Settings.dampFactor, 1e-6f);
        // x is not a number, so forceUp stays at the 0.5 it already had.
        assertEquals(0.5f, Settings.forceUp, 0);
        assertEquals(9f, Settings.textSize, 0);
        service.onDestroy();
    }

    @Test
    public void autoopenStartsSetMusic() {
        // Only created, and with no autoopen extra nothing is started.
        Settings plain = Robolectric.buildActivity(Settings.class).create().get();
        assertNull(shadowOf(plain).getNextStartedActivity());
        Intent it = new Intent(app, Settings.class).putExtra("autoopen", "1");
        ActivityController<Settings> c = Robolectric.buildActivity(Settings.class, it).setup();
        assertEquals(SetMusic.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        // turning the phone recreates the screen: no second chooser
        c.recreate();
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void pickedBackgroundPhotoAndTextAreStored() throws Exception {
        Settings s = Robolectric.buildActivity(Settings.class).setup().get();
        // a gallery photo is copied into the files dir and turns the own background on
        File photo = new File(app.getCacheDir(), "photo.jpg");
        // Five known bytes, so the copy can be compared byte for byte.
        Files.write(photo.toPath(), "photo".getBytes());
        Intent pick = click(s, "keybgpath");
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A file URI is returned as the gallery's answer.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File copy = new File(sp.getString("keybgpath", null));
        assertEquals(app.getFilesDir(), copy.getParentFile());
        assertEquals("photo", new String(Files.readAllBytes(copy.toPath())));
        assertTrue(sp.getBoolean("keycustombg", false));

        // a built-in picture picked in the pager replaces it
        Intent req = click(s, "keybg");
        assertEquals("bgimage", req.getStringExtra("path"));
        // The picker runs on the screen's own request, then its result goes back to the screen as
        // the gallery's did.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, req).setup().get();
        picker.findViewById(R.id.pageNext).performClick();
        picker.onBackPressed();
        ShadowActivity result = shadowOf(picker);
        shadowOf(s).receiveResult(req, result.getResultCode(), result.getResultIntent());
        // One step forward from where the picker opens lands on the first asset, whose file name
        // is stored.
        assertEquals(app.getAssets().list("bgimage")[0], sp.getString("keybg", null));
        assertFalse(sp.getBoolean("keycustombg", true));

        // a saying picked by name stores its text
        Intent text = click(s, "keytextpreset");
        // names and res are parallel, so the name at index 2 maps to the string resource at index
        // 2.
        String[] names = text.getStringArrayExtra("item");
        int[] res = text.getIntArrayExtra("res");
        assertEquals(res.length, names.length);
        shadowOf(s).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("selected", names[2]));
        // The stored value is the resource text, not the name.
        assertEquals(app.getString(res[2]), sp.getString("keytext", null));
    }

    @Test
    public void bitmapRules() throws Exception {
        // height first, then width
        Bitmap scaled = Settings.scaleBitmap(Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888), 10, 30);
        // A 100x40 source comes out 30 wide and 10 high; its 5:2 ratio is not kept.
        assertEquals(30, scaled.getWidth());
        assertEquals(10, scaled.getHeight());
        // the largest power of two that keeps both sides at least the request
        File f = new File(app.getFilesDir(), "big.png");
        save(Bitmap.createBitmap(1024, 600, Bitmap.Config.ARGB_8888), f);
        // For 1024x600 and a request of 256x128 the sample size is 4, giving 256x150; 8 would give
        // 128x75, below the request.
        Bitmap quarter = Settings.decodeSampledBitmap(f.getPath(), 256, 128);
        assertEquals(256, quarter.getWidth());
        assertEquals(150, quarter.getHeight());
        // 512x300 allows a factor of 2 but not 4, since 4 would leave 256 wide.
        assertEquals(512, Settings.decodeSampledBitmap(f.getPath(), 512, 300).getWidth());
        // A request wider than the image leaves the factor at 1, full size.
        assertEquals(1024, Settings.decodeSampledBitmap(f.getPath(), 2000, 100).getWidth());
        // Channels are passed as r, g, b, a and packed as alpha, red, green, blue bytes.
        assertEquals(0xFFFF0000, Settings.packColor(1f, 0f, 0f, 1f));
        // 0.5 times 255 is 127.5 and comes out as 0x80, while 1 gives 0xFF.
        assertEquals(0x800080FF, Settings.packColor(0f, 0.5f, 1f, 0.5f));
    }

    // legacy graphics keep no pixels of a drawBitmap: record what is laid over what
    @Implements(Canvas.class)
    public static class OverlayCanvas extends ShadowLegacyCanvas {
        /**
         * Each call appends source size, then destination size, as in 200x100>64x32 followed by a
         * space.
         */
        static String drawn = "";
        @Implementation
        protected void drawBitmap(Bitmap b, Rect src, Rect dst, Paint p) {
            drawn += b.getWidth() + "x" + b.getHeight() + ">" + dst.width() + "x" + dst.height() + " ";
        }
    }

    @Test
    @Config(shadows = OverlayCanvas.class)
    public void saveFlagTextureWithAndWithoutDrawing() throws Exception {
        // The texture cache is the file decoded after each call.
        File cache = new File(app.getFilesDir(), Settings.getFlagCacheName(app));
        Bitmap asset = FlagListPref.loadAssetBitmap(app, Settings.getFlagTexturePath());
        Bitmap own = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        own.eraseColor(Color.BLUE);
        // The own flag is a plain blue 64x32 picture, so its size and colour are easy to find in
        // the cache.
        save(own, new File(app.getFilesDir(), Settings.flagFileName));
        // no drawing and no custom choice: the asset flag
        Settings.saveFlagTexture(app, true);
        Bitmap c = BitmapFactory.decodeFile(cache.getPath());
        assertEquals(asset.getWidth(), c.getWidth());
        assertEquals(asset.getPixel(1, 1), c.getPixel(1, 1));
        assertEquals("", OverlayCanvas.drawn);
        // own flag chosen, a larger drawing is stretched over it
        sp.edit().putBoolean("keyflagcustom", true).commit();
        // A fully transparent 200x100 drawing, larger than the flag it is laid over.
        save(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), new File(app.getFilesDir(), Settings.drawFlagFileName));
        Settings.saveFlagTexture(app, true);
        c = BitmapFactory.decodeFile(cache.getPath());
        assertEquals(64, c.getWidth());
        assertEquals(32, c.getHeight());
        // Blue survives because the drawing is transparent and the shadow only records the call.
        assertEquals(Color.BLUE, c.getPixel(5, 5));
        // The drawing is scaled from 200x100 onto the flag's 64x32.
        assertEquals("200x100>64x32 ", OverlayCanvas.drawn);
        // without force an existing cache is kept
        cache.setLastModified(1000);
        // The cache time was set to 1000 just above, so any rewrite would change it.
        Settings.saveFlagTexture(app, false);
        assertEquals(1000, cache.lastModified());
    }

    @Test
    public void readSongName() throws Exception {
        // Null while no song file exists.
        assertNull(Settings.readSongName(app));
        OutputStreamWriter out = new OutputStreamWriter(app.openFileOutput(Settings.songFileName, 0));
        out.write("/sdcard/Music/anthem.mp3");
        out.close();
        assertEquals("/sdcard/Music/anthem.mp3", Settings.readSongName(app));
    }

    private void battery(int level, int scale, int status) {
        // Level and scale are sent separately; the stored fraction is level over scale.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
            .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status));
        // Delivers the broadcast, which stays queued on the main looper until then.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void batteryReceiverKeepsLevelAndCharging() throws Exception {
        java.lang.reflect.Field r = Settings.class.getDeclaredField("batteryReceiver");
        r.setAccessible(true);
        r.set(null, null); // a receiver of an earlier test's application
        // A second registration while one is held adds nothing.
        Settings.registerBatteryReceiver(app, true);
        Settings.registerBatteryReceiver(app, true);
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)).size());
        // 30 of a 200 scale is 0.15, and the charging status sets isCharging.
        battery(30, 200, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals(0.15f, Settings.batteryLevel, 1e-6f);
        assertTrue(Settings.isCharging);
        battery(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(0.5f, Settings.batteryLevel, 1e-6f);
        assertFalse(Settings.isCharging);
        Settings.registerBatteryReceiver(app, false);
        // After unregistering, this broadcast is not received, and the last level of 0.5 remains.
        battery(10, 100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals(0.5f, Settings.batteryLevel, 1e-6f);
    }
}
