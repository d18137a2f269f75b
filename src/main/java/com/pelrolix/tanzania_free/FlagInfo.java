/*
 * Shows facts about one country (area, population, calling code, time zone and internet domain) in
 * read-only spinners, plus a tappable wiki link, with a banner and an interstitial ad. Each fact
 * string is split on ";" into a value and an optional rank or time zone. The banner follows the
 * activity's pause, resume and destroy.
 */
package com.pelrolix.tanzania_free;

import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.ads.AdManager;

import com.google.android.gms.ads.AdView;

public class FlagInfo extends Activity {
	// 面積（㎞2）/順位 人口/順位/ 市外局番/時間帯 インターネットTLD
	private static String areaData = "945,087 (364,900);30";
	/**
	 * The population string takes the same "value;rank" form as the area.
	 */
	private static String populationData = "59,441,988;24";
	/**
	 * The calling code and time zone are held together as "code;zone".
	 */
	private static String callingData = "+255;UTC+03:00";
	private static String internetDomain = "tz";
	private static String wikiUrl = "https://wikipedia.org/wiki/Tanzania";
	AdManager adManager ;
	AdView adView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.flaginfo);
		
		adManager = new AdManager(this);
		adView = adManager.createBanner((FrameLayout) findViewById(R.id.ad_view_container), this);
		
		adManager.showInterstitial2(this);


		// These fields are static, so once replaced the new values persist for later instances in
		// the same process.
		if (areaData.startsWith("INFO_")) { // placeholder data: fall back to Zimbabwe
			areaData = "390,757 (150,872);60";
			populationData = "15,790,716;72";
			callingData = "+263;UTC+02:00";
			internetDomain = "zw";
			wikiUrl = "https://wikipedia.org/wiki/Zimbabwe";
		}
		String[] fields = areaData.split(";");
		// Turns the area into a two-unit label: "945,087 (364,900)" becomes "945,087 km² / 364,900
		// mi²".
		fields[0] = fields[0].replace("(", "km\u00b2 / ");
		fields[0] = fields[0].replace(")", " mi\u00b2");
		Spinner area = (Spinner) findViewById(R.id.infoarea);
		ArrayAdapter<String> spinnerItems;
		// A rank is listed only when one follows the ";" and is not "-". For example, "…;30" adds
		// the item "30(<rank label>)".
		if (fields.length == 1 || fields[1].equals("-")) {
			spinnerItems = new ArrayAdapter<String>(FlagInfo.this, R.layout.myspinner,
			new String[] { getString(R.string.info_area), fields[0] });
		} else {
			spinnerItems = new ArrayAdapter<String>(FlagInfo.this, R.layout.myspinner,
			new String[] { getString(R.string.info_area), fields[0], fields[1] + "(" + getString(R.string.info_rank) + ")" });
		}
		area.setAdapter(spinnerItems);
		area.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each spinner jumps back to item 0, its label, after any pick, so the list works
				// as a read-only view of the values.
				area.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// The same split as the area, but without the unit rewrite.
		fields = populationData.split(";");
		Spinner population = (Spinner) findViewById(R.id.infopopulation);

		if (fields.length == 1 || fields[1].equals("-")) {
			spinnerItems = new ArrayAdapter<String>(FlagInfo.this, R.layout.myspinner,
			new String[] {getString(R.string.info_population), fields[0] });
		} else {
			spinnerItems = new ArrayAdapter<String>(FlagInfo.this, R.layout.myspinner,
			new String[] {getString(R.string.info_population), fields[0], fields[1] + "(" + getString(R.string.info_rank) + ")" });
		}

		population.setAdapter(spinnerItems);
		population.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				population.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// fields now holds the calling data, and the time-zone block below reads fields[1] from
		// it, so these two blocks must stay in this order.
		fields = callingData.split(";");
		Spinner calling = (Spinner) findViewById(R.id.infocalling);
		spinnerItems = new ArrayAdapter<String>(FlagInfo.this,R.layout.myspinner,
		new String[]{getString(R.string.info_calling), fields[0] });
		calling.setAdapter(spinnerItems);
		calling.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
					calling.setSelection(0);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Spinner timezone = (Spinner) findViewById(R.id.infotimezone);
		// Without a ";" part there is no time zone, and its spinner is removed from the layout.
		if (fields.length > 1) {
			spinnerItems = new ArrayAdapter<String>(FlagInfo.this, R.layout.myspinner,
			new String[] { getString(R.string.info_timezone), fields[1] });
			timezone.setAdapter(spinnerItems);
			timezone.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					timezone.setSelection(0);
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			timezone.setVisibility(View.GONE);
		}
		Spinner internetTLD = (Spinner) findViewById(R.id.infointernet);
		spinnerItems = new ArrayAdapter<String>(FlagInfo.this, R.layout.myspinner,
		new String[] { getString(R.string.info_internet), internetDomain });
		internetTLD.setAdapter(spinnerItems);
		internetTLD.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				internetTLD.setSelection(0);
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// setMovementMethod()を使う場合
		SpannableString s = new SpannableString(wikiUrl);
		Linkify.addLinks(s, Linkify.ALL);
		TextView myText = (TextView) findViewById(R.id.infotxt);
		myText.setText(s);
		myText.setMovementMethod(ScrollingMovementMethod.getInstance());
		// A TextView keeps one movement method, so this replaces the previous one.
		// LinkMovementMethod extends ScrollingMovementMethod, so the text still scrolls and the
		// links become tappable.
		myText.setMovementMethod(LinkMovementMethod.getInstance());

	}
	@Override
	public void onDestroy() {
	    // The banner is paused before the activity pauses, resumed after it resumes, and destroyed
	    // before teardown, each guarded against a null banner.
	    if (adView != null) {
	        adView.destroy();
	    }
	    super.onDestroy();
	}

	@Override
	public void onPause() {
	    if (adView != null) {
	        adView.pause();
	    }
	    super.onPause();
	}

	@Override
	public void onResume() {
	    super.onResume();
	    if (adView != null) {
	        adView.resume();
	    }
	}
}
