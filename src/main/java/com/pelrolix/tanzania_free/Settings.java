/*
 * Settings is the preference screen for the wallpaper and also the shared store of its settings.
 * onCreate binds the screen to PREFS and sends three preferences to pickers, and onActivityResult
 * writes each pick back into PREFS. loadPreferences turns those stored strings, booleans and sets
 * into the static fields, which the wallpaper classes read directly. The remaining static helpers
 * do shared work: decoding and scaling bitmaps, building the cached flag texture, resolving the
 * chosen font, tracking the battery through one application-wide receiver, reading the saved song
 * path and showing simple alerts.
 */
package com.pelrolix.tanzania_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;

import app.ads.FlagWallpaper;
import app.ads.TypefaceCache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * The wallpaper's preference screen on "alwp_flag3d.15092021", and the state every other class
 * reads: loadPreferences copies the preferences into the static fields below.
 */
public class Settings extends PreferenceActivity {

	/**
	 * The preference file shared by this screen, loadFlagTexture and loadTypeface; these must all
	 * use the same name, or the screen writes one file while the helpers read another.
	 */
	static final String PREFS = "alwp_flag3d.15092021";
	/**
	 * Request codes that tell the three picker results apart in onActivityResult.
	 */
	static final int PICK_BG = 1, PICK_TEXT = 2, PICK_PHOTO = 3;
	// The quote presets offered in the text pager.
	static final int[] QUOTES = {R.string.quote1, R.string.quote2, R.string.quote3, R.string.quote4};

	public static final Random random = new Random();

	// cloth grid (columns x rows), constraint passes, time step and portrait mass
	public static final int clothColumns = 20;
	public static final int clothRows = 15;
	public static final int clothIterations = 15;
	public static final float clothTimeStep = 0.5f;
	public static final float portraitClothMass = 2.0f;
	public static final float swayLimit = 2.0f;
	public static final float offsetStep = 0.25f;
	public static final int scrollSpeed = 10;
	public static final int mediumTextureSize = 512;
	public static final int smallTextureSize = 256;

	/**
	 * flagFileName is the custom flag that loadFlagTexture prefers, and drawFlagFileName is the
	 * overlay that saveFlagTexture stretches over the flag; both live in the app's files dir.
	 */
	public static final String flagFileName = "flag_custom.jpg";
	public static final String tempFlagFileName = "flag_temp";
	public static final String drawFlagFileName = "flag_draw.png";
	/**
	 * readSongName reads this file from the files dir and returns its first line.
	 */
	public static final String songFileName = "song.txt";
	/**
	 * The default font name in loadTypeface; because it starts with "SYS", it is passed on without
	 * the "ft/" prefix.
	 */
	public static final String textFontFile = "SYSB_default";
	public static String flagPath;
	public static String tempFlagPath;
	public static String quotePath;
	/**
	 * These start empty and are filled from the asset folders by loadPreferences; a failed listing
	 * keeps whatever was there before.
	 */
	public static String[] bgImageNames = new String[0];
	public static String[] bgEffectNames = new String[0];
	public static String selectedBgEffect = "-";
	public static int bgEffectCount = 1;
	public static boolean pendingReload = false;
	/**
	 * Written by the battery receiver; batteryLevel stays 1.0 until the first battery broadcast
	 * arrives.
	 */
	public static boolean isCharging;
	public static float batteryLevel = 1.0f;

	// wind
	public static float forceRight = 1.0f;
	public static float forceUp = 0.5f;
	public static float forceIn = 5.0f;
	public static float windyOption = 0.3f;
	/**
	 * Stored inverted under keydampfactorinv, so a stored "100" gives 0.01 here.
	 */
	public static float dampFactor = 0.01f;
	// flag
	public static float flagScale = 1.0f;
	public static float heightOffset = 5.0f;
	public static boolean pinCorner;
	public static boolean flagTilt;
	public static int animationOption;
	// touch and sensors
	public static boolean fingerOption;
	public static boolean shakeOption;
	public static boolean blowOption;
	public static boolean batteryOption;
	public static boolean windCtrlOption = true;
	public static boolean windCtrlOption2;
	public static boolean musicOn;
	public static boolean raiseEnabled = true;
	public static boolean changeBackground;
	public static boolean changeEffect;
	// background
	public static String selectedBackground = "";
	public static boolean backgroundPanorama;
	public static boolean customBackground;
	public static String bgPath;
	// light
	public static boolean lightOption = true;
	public static float[] lightRgb = {1.0f, 1.0f, 1.0f};
	public static float lightBright = 0.5f;
	// text
	public static boolean textShow = true;
	public static String textContent = "";
	public static float textSize = 0.25f;
	public static float textTime = 5000.0f;
	public static float textPosition = 0.2f;
	public static float textTrans = 0.0f;
	public static float[] textColor = {1.0f, 1.0f, 1.0f};
	public static float[] textShadowColor = {0.0f, 0.0f, 0.0f};
	public static boolean textOutline;
	public static boolean textFlag;
	// other
	public static boolean notificationOption;
	public static boolean languageOption = true;
	// keyhide: "0" background, "1" effects, "2" text, "3" flag
	private static Set<String> hiddenLayers = new HashSet<String>();
	/**
	 * Null while no receiver is registered; registerBatteryReceiver uses this to avoid registering
	 * twice or unregistering nothing.
	 */
	private static BroadcastReceiver batteryReceiver;

	public static void log(String s) {
		Log.i("alwp_flag3d", s);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before addPreferencesFromResource, so the inflated preferences read and write
		// PREFS instead of the default preference file.
		getPreferenceManager().setSharedPreferencesName(PREFS);
		addPreferencesFromResource(R.xml.flagpref);
		// One listener serves keybg, keytextpreset and keybgpath and branches on the clicked key;
		// it returns true to mark the click as handled.
		OnPreferenceClickListener picker = new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference p) {
				SharedPreferences sp = getPreferenceManager().getSharedPreferences();
				Intent it = new Intent(Settings.this, ImagePickerActivity.class);
				it.putExtra("title", p.getTitle().toString());
				// Opens ImagePickerActivity on the bgimage asset folder, passing the current
				// choice and a "none" option.
				if ("keybg".equals(p.getKey())) {
					it.putExtra("path", "bgimage");
					it.putExtra("selected", sp.getString("keybg", ""));
					it.putExtra("none", true);
					startActivityForResult(it, PICK_BG);
				} else if ("keytextpreset".equals(p.getKey())) {
					// Pages are named by their string resource names; the current text selects
					// its page when it is one of the presets.
					String[] names = new String[QUOTES.length];
					String current = sp.getString("keytext", "");
					String selected = null;
					for (int i = 0; i < QUOTES.length; i++) {
						names[i] = getResources().getResourceEntryName(QUOTES[i]);
						// With selected still null, the first preset becomes the fallback; a later
						// preset whose text equals the current text replaces it. If current is the
						// text of quote3, the result is names[2]; if no preset matches, it is
						// names[0].
						if (selected == null || getString(QUOTES[i]).equals(current))
							selected = names[i];
					}
					it.putExtra("res", QUOTES);
					it.putExtra("item", names);
					it.putExtra("selected", selected);
					startActivityForResult(it, PICK_TEXT);
				} else {
					it = new Intent(Intent.ACTION_PICK);
					it.setType("image/*");
					startActivityForResult(it, PICK_PHOTO);
				}
				return true;
			}
		};
		findPreference("keybg").setOnPreferenceClickListener(picker);
		findPreference("keytextpreset").setOnPreferenceClickListener(picker);
		findPreference("keybgpath").setOnPreferenceClickListener(picker);
		// Flag3D's anthem button opens this screen with "autoopen" when no song is chosen yet;
		// a recreated screen (the phone turned) does not open the chooser again.
		if (savedInstanceState == null && getIntent().hasExtra("autoopen")) {
			startActivity(new Intent(this, SetMusic.class));
		}
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or one with no data, leaves every preference unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		CheckBoxPreference custom = (CheckBoxPreference) findPreference("keycustombg");
		if (requestCode == PICK_BG) {
			getPreferenceManager().getSharedPreferences().edit()
				.putString("keybg", data.getStringExtra("selected")).commit();
			// Picking an asset background turns the custom photo off; setChecked also stores
			// keycustombg.
			custom.setChecked(false);
		} else if (requestCode == PICK_TEXT) {
			String selected = data.getStringExtra("selected");
			for (int id : QUOTES) {
				// Maps the returned entry name back to its resource; setText stores the quote
				// under keytext and refreshes the preference.
				if (getResources().getResourceEntryName(id).equals(selected)) {
					((EditTextPreference) findPreference("keytext")).setText(getString(id));
				}
			}
		} else if (requestCode == PICK_PHOTO) {
			try {
				// A new name each time, so the changed path makes the wallpaper reload it.
				String name = "custombg" + System.currentTimeMillis();
				// The copy runs first, so if it throws, the old keybgpath and its file are both
				// left in place.
				copyUriToFile(this, data.getData(), name);
				SharedPreferences sp = getPreferenceManager().getSharedPreferences();
				// Deletes the previously copied photo before the new path replaces it in
				// keybgpath.
				new File(sp.getString("keybgpath", "")).delete();
				sp.edit().putString("keybgpath", new File(getFilesDir(), name).getAbsolutePath()).commit();
				custom.setChecked(true);
			} catch (Exception e) {
				log("custom background copy failed: " + e);
			}
		}
	}

	/**
	 * Numbers are stored as strings. A missing, empty or non-numeric value returns def, while "
	 * 2.5 " parses to 2.5 after trim.
	 */
	private static float getFloat(SharedPreferences sp, String key, float def) {
		try {
			return Float.parseFloat(sp.getString(key, "").trim());
		} catch (Exception e) {
			return def;
		}
	}

	// "#rrggbb" into r, g, b from 0 to 1; a bad value keeps the old colour
	private static void getColor(SharedPreferences sp, String key, float[] rgb) {
		try {
			// Color.parseColor throws on bad input, which the empty catch swallows; "#ff8000"
			// gives 1.0, about 0.502 and 0.0.
			int c = Color.parseColor(sp.getString(key, ""));
			rgb[0] = Color.red(c) / 255.0f;
			rgb[1] = Color.green(c) / 255.0f;
			rgb[2] = Color.blue(c) / 255.0f;
		} catch (Exception e) {
		}
	}

	/**
	 * Copies the preferences into the fields. A force key (FlagWallpaper.getForceKeys) re-reads
	 * only the wind; any other key, or null, re-reads everything.
	 */
	public static void loadPreferences(SharedPreferences sp, Context context, String key) {
		// The wind fields are read before the force-key check, so both a partial reload and a full
		// reload refresh them.
		forceRight = getFloat(sp, "keyforceright", forceRight);
		forceUp = getFloat(sp, "keyforceup", forceUp);
		forceIn = getFloat(sp, "keyforcein", forceIn);
		windyOption = getFloat(sp, "keywindyoption", windyOption);
		// The default passed in is 1/dampFactor, so a missing key round-trips to the current
		// value: 1/(1/0.01) is 0.01.
		dampFactor = 1.0f / getFloat(sp, "keydampfactorinv", 1.0f / dampFactor);
		if (!FlagWallpaper.isNotForceKey(key)) {
			return;
		}
		flagScale = getFloat(sp, "keyflagscale", flagScale);
		heightOffset = getFloat(sp, "keyheight", heightOffset);
		pinCorner = sp.getBoolean("keypincorner", pinCorner);
		flagTilt = sp.getBoolean("keytilt", flagTilt);
		// keyanim is stored as text, parsed as a float and truncated, so "2" gives 2.
		animationOption = (int) getFloat(sp, "keyanim", animationOption);
		fingerOption = sp.getBoolean("keyfinger", fingerOption);
		shakeOption = sp.getBoolean("keyshake", shakeOption);
		blowOption = sp.getBoolean("keyblow", blowOption);
		batteryOption = sp.getBoolean("keybattery", batteryOption);
		windCtrlOption = sp.getBoolean("keywindctrl", windCtrlOption);
		windCtrlOption2 = sp.getBoolean("keywindctrl2", windCtrlOption2);
		musicOn = sp.getBoolean("keymusic", musicOn);
		raiseEnabled = sp.getBoolean("keyraise", raiseEnabled);
		changeBackground = sp.getBoolean("keychangebg", changeBackground);
		changeEffect = sp.getBoolean("keychangeeffect", changeEffect);
		selectedBackground = sp.getString("keybg", selectedBackground);
		backgroundPanorama = sp.getBoolean("keypanorama", backgroundPanorama);
		customBackground = sp.getBoolean("keycustombg", customBackground);
		bgPath = sp.getString("keybgpath", bgPath);
		lightOption = sp.getBoolean("keylight", lightOption);
		getColor(sp, "keylightcolor", lightRgb);
		lightBright = getFloat(sp, "keylightbright", lightBright);
		textShow = sp.getBoolean("keytextshow", textShow);
		textContent = sp.getString("keytext", textContent);
		textSize = getFloat(sp, "keytextsize", textSize);
		textTime = getFloat(sp, "keytexttime", textTime);
		textPosition = getFloat(sp, "keytextpos", textPosition);
		textTrans = getFloat(sp, "keytexttrans", textTrans);
		getColor(sp, "keytextcolor", textColor);
		getColor(sp, "keytextshadow", textShadowColor);
		textOutline = sp.getBoolean("keytextoutline", textOutline);
		textFlag = sp.getBoolean("keytextflag", textFlag);
		// Copies the set that preferences return, so later edits to hiddenLayers never touch that
		// set.
		hiddenLayers = new HashSet<String>(sp.getStringSet("keyhide", new HashSet<String>()));
		notificationOption = sp.getBoolean("keynotification", notificationOption);
		languageOption = sp.getBoolean("keylanguage", languageOption);
		quotePath = context.getFilesDir().getAbsolutePath() + "/quote";
		try {
			// If the bgimage listing succeeds but the bgeffect listing throws, only bgImageNames
			// changes.
			bgImageNames = context.getAssets().list("bgimage");
			bgEffectNames = context.getAssets().list("bgeffect");
		} catch (Exception e) {
			log("asset list failed: " + e);
		}
	}

	// layer i (0 background, 1 effects, 2 text, 3 flag) is hidden
	public static boolean isEffectActive(int i) {
		// keyhide stores its layers as strings, so the index is turned into "0" to "3" before the
		// lookup.
		return hiddenLayers.contains(String.valueOf(i));
	}

	/**
	 * Takes height before width but passes them to createScaledBitmap as width, height; the final
	 * true turns on filtering.
	 */
	public static Bitmap scaleBitmap(Bitmap b, int height, int width) {
		return Bitmap.createScaledBitmap(b, width, height, true);
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least the
	 * requested size.
	 */
	public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// This first pass reads only the image size into outWidth and outHeight, without decoding
		// any pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// For a 4000x3000 file with a requested 1080x720: 2000 and 1500 fit, so sample becomes 2;
		// then 1000 is below 1080, so decoding gives 2000x1500. An image already smaller than
		// requested keeps a sample of 1.
		while (opts.outWidth / (sample * 2) >= reqWidth && opts.outHeight / (sample * 2) >= reqHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	// copies the content at uri into the files dir under name
	public static void copyUriToFile(Context context, Uri uri, String name) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(uri);
		// MODE_PRIVATE replaces any file of the same name.
		OutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE);
		try {
			byte[] buf = new byte[8192];
			int len;
			// Copies in 8 KB chunks until read reports no more bytes.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static Bitmap loadFileBitmap(Context context, String name) {
		return BitmapFactory.decodeFile(new File(context.getFilesDir(), name).getAbsolutePath());
	}

	public static int packColor(float r, float g, float b, float alpha) {
		// Maps each 0..1 channel to 0..255 with rounding, so 0.5 becomes 128 because
		// Math.round(127.5) is 128.
		return Color.argb(Math.round(alpha * 255), Math.round(r * 255), Math.round(g * 255), Math.round(b * 255));
	}

	public static String getFlagTexturePath() {
		return "flag.png";
	}

	public static String getFlagCacheName(Context context) {
		return "flag_cache.png";
	}

	// the custom flag file when keyflagcustom is set and it exists, else the asset flag
	public static Bitmap loadFlagTexture(Context context) {
		File f = new File(context.getFilesDir(), flagFileName);
		Bitmap b = null;
		// The custom flag is used only when keyflagcustom is on and the file exists; otherwise the
		// asset flag is used.
		if (context.getSharedPreferences(PREFS, 0).getBoolean("keyflagcustom", false) && f.exists()) {
			b = BitmapFactory.decodeFile(f.getAbsolutePath());
		}
		// A custom file that fails to decode leaves b null, so the asset flag is used in that case
		// too.
		return b != null ? b : FlagListPref.loadAssetBitmap(context, getFlagTexturePath());
	}

	/**
	 * Writes the flag with the drawing (drawFlagFileName, stretched to the flag) laid over it as
	 * the PNG that FlagWallpaper loads. Without force an existing file is kept.
	 */
	public static void saveFlagTexture(Context context, boolean force) {
		String name = getFlagCacheName(context);
		// Without force, an existing cache file is kept unchanged; callers pass true after the
		// flag or the drawing changes.
		if (!force && new File(context.getFilesDir(), name).exists()) {
			return;
		}
		FileOutputStream fos = null;
		try {
			// A mutable ARGB_8888 copy is made because Canvas can draw only into a mutable bitmap.
			Bitmap flag = loadFlagTexture(context).copy(Bitmap.Config.ARGB_8888, true);
			if (new File(context.getFilesDir(), drawFlagFileName).exists()) {
				Bitmap drawing = loadFileBitmap(context, drawFlagFileName);
				// The null source rect takes the whole drawing, and the destination rect stretches
				// it over the full flag.
				new Canvas(flag).drawBitmap(drawing, null, new Rect(0, 0, flag.getWidth(), flag.getHeight()), null);
			}
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			flag.compress(Bitmap.CompressFormat.PNG, 100, fos);
		} catch (Exception e) {
			log("flag texture not saved: " + e);
		} finally {
			try { fos.close(); } catch (Exception e) {}
		}
	}

	// the chosen font (keytextfont), resolved as FontSelectActivity shows it
	public static Typeface loadTypeface(Context context) {
		Set<String> fonts = context.getSharedPreferences(PREFS, 0).getStringSet("keytextfont", null);
		// Only the first entry of the set is used; a missing or empty set falls back to
		// textFontFile.
		String font = fonts == null || fonts.isEmpty() ? textFontFile : fonts.iterator().next();
		// Names starting with "SYS" and absolute paths, such as those FileListActivity appends,
		// are used as given; "Roboto.ttf" becomes "ft/Roboto.ttf".
		if (!font.startsWith("SYS") && !font.startsWith("/")) {
			font = "ft/" + font;
		}
		Typeface tf = TypefaceCache.getTypeface(context, font);
		// When the cache has no typeface for the name, the default typeface is returned instead of
		// null.
		return tf != null ? tf : Typeface.DEFAULT;
	}

	public static boolean hasPermission(Context context, String name) {
		// Takes the short name, so "RECORD_AUDIO" is checked as "android.permission.RECORD_AUDIO".
		return context.checkCallingOrSelfPermission("android.permission." + name) == PackageManager.PERMISSION_GRANTED;
	}

	// one receiver for the whole app keeps batteryLevel (0..1) and isCharging current
	public static void registerBatteryReceiver(Context context, boolean on) {
		// Registering on the application context lets the receiver outlive whichever activity or
		// service turned it on.
		Context app = context.getApplicationContext();
		if (on && batteryReceiver == null) {
			batteryReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context c, Intent intent) {
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					// A broadcast without level or scale keeps the previous batteryLevel; level 45
					// at scale 100 gives 0.45.
					if (level >= 0 && scale > 0) {
						batteryLevel = level / (float) scale;
					}
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					// A full battery also counts as charging.
					isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
						|| status == BatteryManager.BATTERY_STATUS_FULL;
				}
			};
			// Battery-changed is a sticky broadcast, so the current state arrives soon after
			// registering.
			app.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		} else if (!on && batteryReceiver != null) {
			app.unregisterReceiver(batteryReceiver);
			batteryReceiver = null;
		}
	}

	// the song path SetMusic saved, or null when there is none
	public static String readSongName(Context context) {
		BufferedReader in = null;
		try {
			in = new BufferedReader(new InputStreamReader(context.openFileInput(songFileName)));
			// Only the first line is returned; a missing or unreadable file returns null.
			return in.readLine();
		} catch (Exception e) {
			return null;
		} finally {
			try { in.close(); } catch (Exception e) {}
		}
	}

	/**
	 * With ok set, the OK button starts intent when it is not null; with cancel set, Cancel only
	 * closes the dialog.
	 */
	public static void showAppAlert(final Activity activity, String message, final Intent intent, boolean ok, boolean cancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message);
		if (ok) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (intent != null) {
						activity.startActivity(intent);
					}
				}
			});
		}
		if (cancel) {
			builder.setNegativeButton(android.R.string.cancel, null);
		}
		builder.show();
	}
}
