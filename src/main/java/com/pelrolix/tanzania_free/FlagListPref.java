/*
 * Lists other country flag apps as preference rows, each with a 128 dp icon taken from the app's
 * assets. A tap opens a dialog that can send the user to the store page for that country's app.
 * Titles come from a string array and codes from AppList.codes, paired by index. A banner and an
 * interstitial ad are shown, and the banner follows the activity lifecycle.
 */
package com.pelrolix.tanzania_free;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.ads.AdManager;
import ads.AppList;

import com.google.android.gms.ads.AdView;

import java.io.InputStream;

public class FlagListPref extends PreferenceActivity {
	private AdView adView;
	AdManager adManager;

	/**
	 * Returns null if the asset cannot be opened or decoded. RGB_565 uses 2 bytes per pixel and
	 * keeps no alpha.
	 */
	public static Bitmap loadAssetBitmap(Context context, String filePath) {
		Bitmap bitmap = null;
		InputStream istr = null;

		try {
			AssetManager manager = context.getAssets();
			istr = manager.open(filePath);
		} catch (Exception e) {
			return null;
		}

		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			// A decoding exception is swallowed and leaves bitmap null; the stream is always
			// closed afterwards.
			bitmap = BitmapFactory.decodeStream(istr, null, opts);
		} catch (Exception e) {
		} finally {
			try {
				istr.close();
			} catch (Exception e) {
			}
		}

		return bitmap;
	}

	private void showDownloadDialog(String domain, final String url) {
		// The message ends with the app title in brackets. OK opens the URL with ACTION_VIEW;
		// cancel only closes the dialog.
		AlertDialog downloadDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.downloadwarn2) + " [" + domain + "]")
		.setTitle(R.string.download).setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Settings.log("Open Play store: " + url);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		downloadDialog.show();
	}

	private float dpToPixels(float dp) {
		// For example, 128 dp at density 2.0 gives 256 px.
		return dp * getResources().getDisplayMetrics().density;
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.flaglistpref);
		setContentView(R.layout.moreflag);

		TextView myTitle = (TextView) findViewById(R.id.title);
		myTitle.setSelected(true);

		PreferenceScreen root = (PreferenceScreen) findPreference("flaglistpref");

		final String[] titles = getResources().getStringArray(R.array.pkg_name);
		float size = dpToPixels(128);
		// The loop runs over the titles, so AppList.codes needs at least as many entries, and each
		// code needs an asset at morelist/country/<code>.png.
		for (int i = 0; i < titles.length; i++) {
			Preference pref = new Preference(this);
			pref.setTitle(titles[i]);
			String iconPath = "morelist/country/" + AppList.codes[i] + ".png";
			Bitmap bitmap = loadAssetBitmap(this, iconPath);
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) size, (int) size, true);
			Drawable icon = new BitmapDrawable(scaled);
			pref.setIcon(icon);
			// The scaler hands back the same bitmap when it already has the target size.
			if (scaled != bitmap) bitmap.recycle();

			final String code = AppList.codes[i];
			final String title = titles[i];

			pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					/* get package name */
					String packageName = getPackageName();
					// Swaps the last package segment for the code: com.pelrolix.tanzania_free
					// becomes com.pelrolix.<code>_free.
					String codePackage = packageName.substring(0, packageName.lastIndexOf(".")) + "." + code;
					String freePackage = codePackage + "_free";
					showDownloadDialog(title, "market://details?id=" + freePackage);
					// Returning false leaves the click unconsumed, so default preference handling
					// still runs.
					return false;
				}
			});
			root.addPreference(pref);
		}
		adManager = new AdManager(this);
		adView = adManager.createBanner((FrameLayout) findViewById(R.id.ad_view_container), this);
		adManager.showInterstitial2(this);

	}

	@Override
	protected void onDestroy() {
	    // The banner is paused before the activity pauses, resumed after it resumes, and destroyed
	    // before teardown, each guarded against null.
	    if (adView != null) {
	        adView.destroy();
	    }
	    super.onDestroy();
	}

	@Override
	protected void onPause() {
	    if (adView != null) {
	        adView.pause();
	    }
	    super.onPause();
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    if (adView != null) {
	        adView.resume();
	    }
	}
}
