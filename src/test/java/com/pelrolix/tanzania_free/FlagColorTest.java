/*
 * Exercises the colouring game. Each flag layer starts as a grey swatch in a horizontal list,
 * three seek bars edit the selected layer's RGB, and the preview is loaded into a WebView as
 * base64 SVG. Helpers read a swatch's colour and pack the bars into one 0xRRGGBB value. Another
 * helper paints a layer by clicking its swatch and driving each bar's listener, and a last one
 * reads the score from the verify dialog. The test walks through the grey start, a repaint, the
 * change button, and a full restore that scores 100%.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FlagColorTest {
	FlagColor a;

	int layerColor(int i) {
		LinearLayout layers = a.findViewById(R.id.hscroll);
		// Masks off alpha so the colour compares against plain 24-bit RGB constants.
		return ((GradientDrawable) layers.getChildAt(i).getBackground()).getColor().getDefaultColor() & 0xffffff;
	}

	int bars() {
		// Red lands in bits 16-23, green in 8-15 and blue in 0-7, so bars at 0x12, 0x34 and 0x56
		// give 0x123456.
		return (((SeekBar) a.findViewById(R.id.colr)).getProgress() << 16)
				| (((SeekBar) a.findViewById(R.id.colg)).getProgress() << 8)
				| ((SeekBar) a.findViewById(R.id.colb)).getProgress();
	}

	/** Selects layer i and moves the bars to rgb as the user would. */
	void paint(int i, int rgb) {
		((LinearLayout) a.findViewById(R.id.hscroll)).getChildAt(i).performClick();
		int[] ids = { R.id.colr, R.id.colg, R.id.colb };
		for (int c = 0; c < 3; c++) {
			SeekBar bar = a.findViewById(ids[c]);
			// For c = 0, 1, 2 the shift is 16, 8, 0, which picks red, green and blue in turn.
			int v = (rgb >> (16 - 8 * c)) & 0xff;
			bar.setProgress(v);
			// The listener is called directly with fromUser true, as a drag would report it.
			Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, v, true);
		}
	}

	String verify() {
		a.findViewById(R.id.verify).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return Shadows.shadowOf(d).getMessage().toString();
	}

	@Test
	public void greyLayersRecolourChangeAndScore() {
		a = Robolectric.buildActivity(FlagColor.class,
				new Intent(RuntimeEnvironment.getApplication(), FlagColor.class)).setup().get();
		// flag.svg: green 1eb53a, yellow fcd116, black, blue 00a3dd -> greys 78, c8, 00, 79
		int[] orig = { 0x1eb53a, 0xfcd116, 0x000000, 0x00a3dd };
		int[] grey = { 0x787878, 0xc8c8c8, 0x000000, 0x797979 };
		assertEquals(4, ((LinearLayout) a.findViewById(R.id.hscroll)).getChildCount());
		for (int i = 0; i < 4; i++)
			assertEquals(grey[i], layerColor(i));
		// Before any swatch is clicked, the bars show the first layer's colour.
		assertEquals(grey[0], bars());
		// distances 71 + 79 + 0 + 87 = 237 -> 100 - 237/4 = 41
		assertTrue(verify().endsWith(": 41%"));

		paint(1, 0x123456);
		assertEquals(0x123456, layerColor(1));
		assertEquals(grey[0], layerColor(0));
		String html = new String(Base64.decode(
				Shadows.shadowOf((WebView) a.findViewById(R.id.flagwv)).getLastLoadData().data, Base64.DEFAULT));
		assertTrue(html.contains("fill=\"#123456\""));
		assertTrue(html.contains("width=\"100%\" viewBox=\"0 0 900 600\""));

		a.findViewById(R.id.change).performClick();
		int changed = 0;
		for (int i = 0; i < 4; i++)
			if (layerColor(i) != (i == 1 ? 0x123456 : grey[i]))
				changed++;
		// At least three of the four layers must now differ from their previous colours.
		assertTrue(changed >= 3);

		for (int i = 0; i < 4; i++)
			paint(i, orig[i]);
		// The bars follow the last painted layer, index 3.
		assertEquals(orig[3], bars());
		assertTrue(verify().endsWith(": 100%"));
	}
}
