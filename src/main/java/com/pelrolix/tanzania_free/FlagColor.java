/*
 * Lets the user recolour a flag drawing. The first eight colour attributes in the SVG asset become
 * numbered layers. Each layer starts as a grey version of its colour and is changed with RGB
 * sliders or the randomise button, then scored against the asset's colours. onCreate must run
 * loadSvg, initOriginalColors, createLayerButtons and updateLayerSelection in that order, because
 * each one fills arrays that the next reads. layerHexColors is the shared current state;
 * applyColors writes it into a copy of svgHtml each time the WebView reloads.
 */
package com.pelrolix.tanzania_free;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import app.ads.AdManager;

import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FlagColor extends Activity {
	// UI
	private WebView flagWebView;
	SeekBar redSeekBar, greenSeekBar, blueSeekBar;
	LinearLayout colorContainer;
	// color
	List<String> layerColors; // original colors
	/**
	 * Index i in these arrays, in layerColors and in layerButtons always refers to the same layer,
	 * the one written into the markup as placeholder FCOLi.
	 */
	String[] originalHexColors, layerHexColors; // changed colors

	Button[] layerButtons; // Layer buttons
	/**
	 * Index of the layer the sliders edit; it starts at 0, so at least one layer must exist before
	 * updateLayerSelection runs.
	 */
	int selectedLayer;

	// SVG data
	String svgHtml;
	Random random = new Random();

	// ads
	AdManager adManager;
	AdView adView;

	/**
	 * Returns the mean absolute difference of the three channels, from 0 to 255; for example
	 * "ff0000" against "000000" gives (255+0+0)/3 = 85.
	 */
	private int colorDistance(String color1, String color2) {
		// color1,color2 have 'rrggbb' hex format
		int cr1 = Integer.parseInt(color1, 16);
		int cr2 = Integer.parseInt(color2, 16);

		int delta = Math.abs(((cr1 >> 16) & 0xff) - ((cr2 >> 16) & 0xff))
				+ Math.abs(((cr1 >> 8) & 0xff) - ((cr2 >> 8) & 0xff))
				+ (Math.abs(((cr1) & 0xff) - (cr2 & 0xff)));
		delta /= 3;

		return delta;
	}

	/**
	 * Gives every layer a random colour. updateLayerSelection then repaints the buttons with the
	 * selection outline and moves the sliders to the selected layer's new colour.
	 */
	private void resetColors() {
		for (int i = 0; i < layerHexColors.length; i++) {
			layerHexColors[i] = randomHex();
			layerButtons[i]
					.setBackgroundColor(0xff000000 | Integer.parseInt(
							layerHexColors[i], 16));
		}
		updateLayerSelection();
	}

	/**
	 * Returns the asset wrapped in html and body tags, with colour attributes replaced by FCOLn
	 * placeholders, or null if reading or parsing throws. Lines are joined without newlines.
	 */
	private String loadSvg() {
		try {
			StringBuilder buf = new StringBuilder();
			InputStream svg = getAssets().open("flag.svg");
			BufferedReader in = new BufferedReader(new InputStreamReader(svg));

			String line = null;
			while ((line = in.readLine()) != null) {
				buf.append(line);
			}
			in.close();

			// limit colored layers and original colors
			String src = buf.toString();
			Pattern p = Pattern
					.compile("(fill|stroke|stop-color|flood-color|lighting-color)=\"#[0-9a-fA-F]+\"");
			Matcher m = p.matcher(src);
			StringBuffer sb = new StringBuffer();
			layerColors = new ArrayList<String>();
			int count = 0;
			// Only attributes holding a quoted '#' hex value match; named colours and url
			// references are left in the markup untouched.
			while (m.find()) {
				String attribute = m.group();
				int s = attribute.indexOf("#");
				int e = attribute.indexOf("\"", s);
				String keyword = attribute.substring(0, attribute.indexOf("="));
				String color = attribute.substring(s + 1, e);
				// Expands shorthand by doubling each digit, so "f0a" becomes "ff00aa"; any other
				// length is kept as is.
				if (color.length() == 3) { // rgb format convert to rrggbb
					// format
					color = color.substring(0, 1) + color.substring(0, 1)
							+ color.substring(1, 2) + color.substring(1, 2)
							+ color.substring(2, 3) + color.substring(2, 3);
				}
				layerColors.add(color);

				// The placeholder is written without quotes; applyColors adds the quotes and '#'
				// when it substitutes a colour.
				m.appendReplacement(sb, keyword + "=" + "FCOL" + count);
				count++;
				// After the eighth match the loop stops, and appendTail copies every later colour
				// attribute unchanged, so there are never more than eight layers.
				if (count == 8)
					break;
			}
			m.appendTail(sb);
			layerHexColors = new String[layerColors.size()];
			originalHexColors = new String[layerColors.size()];
			Log.d("SVG", "TOTAL LAYER=" + layerHexColors.length);
			// svg size replace
			src = sb.toString();
			int w = 0, h = 0;
			p = Pattern.compile("(width|height)=\"[0-9]+\"");
			m = p.matcher(src);
			// Takes the first positive integer width and height found and stops once both are
			// known; either one stays 0 if it is never matched.
			while (m.find()) {
				String attribute = m.group();
				Log.d("SVG", "find WH: " + attribute);
				if (attribute.startsWith("width"))
					w = Integer.parseInt(attribute.substring(
							attribute.indexOf("\"") + 1, attribute.length() - 1));
				if (attribute.startsWith("height"))
					h = Integer.parseInt(attribute.substring(
							attribute.indexOf("\"") + 1, attribute.length() - 1));
				if (w > 0 && h > 0)
					break;
			}
			// The first width becomes 100% so the drawing fills the WebView. The first height is
			// dropped, or replaced with a viewBox built from the sizes found when the markup has
			// none, which keeps the aspect ratio.
			src = src.replaceFirst("width=\".*?\"", "width=\"100%\"");
			src = src
					.replaceFirst(
							"height=\".*?\"",
							src.indexOf("viewBox") < 0 ? ("viewBox=\"0 0 " + w
									+ " " + h + "\"") : "");
			return "<html><body>" + src + "</body></html>";
		} catch (Exception e) {
			Log.d("SVG", e.toString());
			return null;
		}
	}

	/**
	 * nextInt(0x1000000) gives 0 to 0xffffff, and %06x zero-pads it, so 0xab becomes "0000ab".
	 */
	private String randomHex() {
		return String.format("%06x", random.nextInt(0x1000000));
	}

	/**
	 * Layers start as grey versions of the asset's colours. The verify score still compares
	 * against the colours in layerColors.
	 */
	private void initOriginalColors() {
		for (int i = 0; i < layerHexColors.length; i++) {
			layerHexColors[i] = originalHexColors[i] = toGrayscaleHex(layerColors
					.get(i));
		}
	}

	private void createLayerButtons() {
		colorContainer.removeAllViews();
		layerButtons = new Button[layerColors.size()];
		for (int i = 0; i < layerColors.size(); i++) {
			layerButtons[i] = new Button(this);
			layerButtons[i].setText((i + 1) + "");
			layerButtons[i].setShadowLayer(5, 0, 0, 0xffffffff);
			layerButtons[i].setTextColor(0xff000000);
			layerButtons[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The layer index is read back from the button label "1".."8" set above, minus
					// one.
					FlagColor.this.selectedLayer = Integer
							.parseInt(((Button) v).getText().toString()) - 1;
					updateLayerSelection();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 5, 0);
			colorContainer.addView(layerButtons[i], lp);
		}
	}

	private void updateLayerSelection() {
		int idx = selectedLayer;

		// updae layer buttons
		for (int i = 0; i < layerHexColors.length; i++) {
			GradientDrawable g = new GradientDrawable();
			g.setShape(GradientDrawable.RECTANGLE);
			// The 0xff000000 mask makes the colour opaque; without it the parsed six-digit value
			// would have zero alpha.
			g.setColor(0xff000000 | Integer.parseInt(layerHexColors[i], 16));
			if (i == idx)
				g.setStroke(5, 0xffffff00, 5, 5);
			else
				g.setStroke(0, 0xffffffff, 5, 5);
			layerButtons[i].setBackground(g);
		}

		// update seekbar
		int rgb = Integer.parseInt(layerHexColors[idx], 16);
		// setProgress here is not from the user, so the slider listeners ignore it and the colour
		// is not written back.
		redSeekBar.setProgress((rgb >> 16) & 0xff);
		greenSeekBar.setProgress((rgb >> 8) & 0xff);
		blueSeekBar.setProgress((rgb) & 0xff);
	}

	/**
	 * Each FCOLi occurs once in svgHtml, so replaceFirst fills every placeholder; with at most
	 * eight layers, FCOL1 never overlaps a longer number.
	 */
	private String applyColors(String src) {
		for (int i = 0; i < layerHexColors.length; i++) {
			String quotedColor = "\"#" + layerHexColors[i] + "\"";
			src = src.replaceFirst("FCOL" + i, quotedColor);
		}
		return src;
	}

	/**
	 * Weighted sum of the channels, each term truncated. Pure red "ff0000" gives 76, which is
	 * 0x4c, so the result is "4c4c4c"; white gives 76+150+29 = 255.
	 */
	private String toGrayscaleHex(String hex) {
		int color = Integer.parseInt(hex, 16);
		int r = ((color >> 16) & 0xff);
		int g = ((color >> 8) & 0xff);
		int b = (color & 0xff);

		// Calculate grayscale value based on RGB values
		int grayscale = (int) (r * 0.299f) + (int) (g * 0.589f) + (int) (b * 0.114f);

		// Convert the grayscale value to hexadecimal format
		String grayscaleHex = Integer.toHexString(grayscale);
		// Pads values below 16 to two digits so the result always has six.
		if (grayscaleHex.length() < 2) {
			grayscaleHex = "0" + grayscaleHex;
		}

		// Repeat the grayscale hexadecimal string to form the full hex color
		return grayscaleHex + grayscaleHex + grayscaleHex;
	}

	/**
	 * Rebuilds the selected layer's colour from the three 0–255 sliders, outlines its button as
	 * selected, and re-renders the whole drawing.
	 */
	private void onSeekBarColorChanged() {
		int idx = selectedLayer;
		int rgb = (redSeekBar.getProgress() << 16)
				+ (greenSeekBar.getProgress() << 8) + (blueSeekBar.getProgress());
		layerHexColors[idx] = String.format("%06x", rgb);

		// update button and change image
		GradientDrawable g = new GradientDrawable();
		g.setShape(GradientDrawable.RECTANGLE);
		g.setColor(0xff000000 | Integer.parseInt(layerHexColors[idx], 16));
		g.setStroke(5, 0xffffff00, 5, 5);
		layerButtons[idx].setBackground(g);

		// update image
		loadHtml(applyColors(svgHtml));
	}

	private void loadHtml(String src) {
		// Clears the page before loading the new markup.
		flagWebView.loadUrl("about:blank");
 		try {
            // Base64 encoding keeps characters such as '#' in the colour values and '%' in the
            // width from being read as URL syntax by loadData. An encoding failure is silently
            // ignored.
            String encodedHtml = Base64.encodeToString(src.getBytes("UTF-8"), Base64.DEFAULT);
 			 flagWebView.loadData(encodedHtml, "text/html; charset=utf-8", "base64");
 		} catch (Exception e) {
		};

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setContentView(R.layout.flagcolor);

		// find UI
		colorContainer = (LinearLayout) findViewById(R.id.hscroll);
		flagWebView = (WebView) findViewById(R.id.flagwv);
        WebSettings webSettings = flagWebView.getSettings();
 		 webSettings.setBuiltInZoomControls(true);
		redSeekBar = (SeekBar) findViewById(R.id.colr);
		greenSeekBar = (SeekBar) findViewById(R.id.colg);
		blueSeekBar = (SeekBar) findViewById(R.id.colb);
		redSeekBar.getProgressDrawable().setColorFilter(0xffff0000,
				PorterDuff.Mode.SRC_IN);
		redSeekBar.getThumb().setColorFilter(0xffff0000,
				PorterDuff.Mode.SRC_IN);
		greenSeekBar.getProgressDrawable().setColorFilter(0xff00ff00,
				PorterDuff.Mode.SRC_IN);
		greenSeekBar.getThumb().setColorFilter(0xff00ff00,
				PorterDuff.Mode.SRC_IN);
		blueSeekBar.getProgressDrawable().setColorFilter(0xff0000ff,
				PorterDuff.Mode.SRC_IN);
		blueSeekBar.getThumb().setColorFilter(0xff0000ff,
				PorterDuff.Mode.SRC_IN);

		// seekbar event
		redSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only user drags count. This stops updateLayerSelection's own setProgress
						// calls from rewriting the layer colour.
						if (fromUser)
							onSeekBarColorChanged();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		greenSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser)
							onSeekBarColorChanged();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});
		blueSeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (fromUser)
							onSeekBarColorChanged();
					}

					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					public void onStopTrackingTouch(SeekBar seekBar) {
					}
				});

		// load SVG content
		svgHtml = loadSvg();
		// loadSvg has already sized layerHexColors and filled layerColors, which this step and
		// createLayerButtons read.
		initOriginalColors();
		createLayerButtons();
		updateLayerSelection();

		// svgHtml keeps its placeholders; only the copy returned by applyColors is shown, so later
		// colour changes can reuse it.
		loadHtml(applyColors(svgHtml));

		// Change button
		Button btn = (Button) findViewById(R.id.change);
		btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetColors();
				loadHtml(applyColors(svgHtml));
			}
		});

		// Calculation
		Button btnVerify = (Button) findViewById(R.id.verify);
		btnVerify.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int sum = 0;
				for (int i = 0; i < layerHexColors.length; i++) {
					int diff = colorDistance(layerHexColors[i],
							layerColors.get(i));
					Log.d("SVG",
							"new: "
									+ Integer.parseInt(layerHexColors[i], 16)
									+ ", org: "
									+ Integer.parseInt(layerColors.get(i), 16)
									+ ", diff: " + diff);
					sum += diff;
				}
				// Each layer's distance counts a quarter point against 100, and the score is
				// clamped at 0; two layers each 40 away give 100 - 80/4 = 80.
				int score = 100 - sum / 4;
				if (score < 0)
					score = 0;
				Settings.showAppAlert(FlagColor.this, getString(R.string.color_check)+": " + score
						+ "%", null, true, false);
			}
		});

		// setup ads
		// Banner ad
        adManager = new AdManager(this); 
        adView = adManager.createBanner((FrameLayout) findViewById(R.id.ad_view_container), this); 
        adManager.showInterstitial2(this);
 
	}

	  @Override
	  protected void onDestroy() { 
	   // The banner may be null if setup failed, so every lifecycle hook checks before forwarding
	   // destroy, pause or resume.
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
