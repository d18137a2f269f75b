/*
 * Opens the country facts screen and joins each spinner's adapter items with "|" to check the
 * facts it lists. Selecting a non-header item must snap the spinner back to position 0. The info
 * text must carry a link span. The system property switches to real spinner selection before each
 * test and is cleared afterwards.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.*;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlagInfoTest {
	FlagInfo a;

	String items(int id) {
		SpinnerAdapter ad = ((Spinner) a.findViewById(id)).getAdapter();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ad.getCount(); i++)
			s.append(i == 0 ? "" : "|").append(ad.getItem(i));
		return s.toString();
	}

	// Robolectric's own spinner shadow calls the listener on every setSelection, even to the
	// same item, which the snap-back listeners would turn into endless recursion.
	@Before
	public void realSpinner() {
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
	}

	@After
	public void shadowSpinner() {
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	@Test
	public void spinnersHoldTheFacts() {
		a = Robolectric.buildActivity(FlagInfo.class,
				new Intent(RuntimeEnvironment.getApplication(), FlagInfo.class)).setup().get();
		assertEquals("Area|945,087 km\u00b2 / 364,900 mi\u00b2|30(rank)", items(R.id.infoarea));
		assertEquals("Population|59,441,988|24(rank)", items(R.id.infopopulation));
		assertEquals("Calling code|+255", items(R.id.infocalling));
		assertEquals("Time zone|UTC+03:00", items(R.id.infotimezone));
		assertEquals("Internet TLD|tz", items(R.id.infointernet));
		Spinner area = a.findViewById(R.id.infoarea);
		// Picking the rank row must snap back to the header row once queued work has run.
		area.setSelection(2);
		// The selection listener runs from the main looper, so the looper is idled before
		// checking.
		ShadowLooper.idleMainLooper();
		assertEquals(0, area.getSelectedItemPosition());
		TextView t = a.findViewById(R.id.infotxt);
		assertEquals("https://wikipedia.org/wiki/Tanzania", t.getText().toString());
		// The text is a Spanned, and its first URL span targets the same address it shows.
		URLSpan[] links = ((Spanned) t.getText()).getSpans(0, t.length(), URLSpan.class);
		assertEquals("https://wikipedia.org/wiki/Tanzania", links[0].getURL());
	}
}
