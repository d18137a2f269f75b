/*
 * Drives the paging picker, which is filled either from an asset folder or from string resources
 * named in the intent. Helpers open the screen, read arrow visibility, find the page on screen and
 * press back, which is expected to finish with RESULT_OK and the chosen item in the selected
 * extra. The tests walk the pages with the arrow buttons and check that each arrow hides at its
 * own end of the list.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImagePickerActivityTest {
	ImagePickerActivity a;

	ImagePickerActivity open(Intent i) {
		i.setClass(RuntimeEnvironment.getApplication(), ImagePickerActivity.class);
		return a = Robolectric.buildActivity(ImagePickerActivity.class, i).setup().get();
	}

	int shown(int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The page now shown, found by its 1-based counter. */
	View page() {
		// The pager keeps neighbouring pages as children too, so the current one is picked by its
		// counter text: item 0 of 4 pages reads 1 / 4.
		ViewPager vp = a.findViewById(R.id.viewPager);
		String idx = (vp.getCurrentItem() + 1) + " / " + vp.getAdapter().getCount();
		for (int c = 0; c < vp.getChildCount(); c++)
			if (txt(vp.getChildAt(c), R.id.pageIdx).equals(idx))
				return vp.getChildAt(c);
		// Null when no child carries that counter.
		return null;
	}

	String txt(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	String back() {
		a.onBackPressed();
		ShadowActivity s = Shadows.shadowOf(a);
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		return s.getResultIntent().getStringExtra("selected");
	}

	@Test
	public void imagePagesWithNoneArrowsAndBack() throws Exception {
		String[] files = RuntimeEnvironment.getApplication().getAssets().list("bgimage");
		// The none extra adds a None page in front of the asset pages, hence one page more than
		// there are files.
		open(new Intent().putExtra("title", "bg").putExtra("path", "bgimage")
				.putExtra("selected", "").putExtra("none", true));
		ViewPager vp = a.findViewById(R.id.viewPager);
		assertEquals(files.length + 1, vp.getAdapter().getCount());
		assertEquals(View.GONE, shown(R.id.pagePrev));
		assertEquals("None", txt(page(), R.id.pageName));
		// square assets give a square placeholder
		Bitmap none = ((BitmapDrawable) ((ImageView) page().findViewById(R.id.imageView)).getDrawable()).getBitmap();
		assertEquals(128, none.getWidth());
		assertEquals(128, none.getHeight());
		// One click per asset moves from the None page at index 0 to the last asset at index
		// files.length.
		for (int i = 0; i < files.length; i++)
			a.findViewById(R.id.pageNext).performClick();
		assertEquals(files.length, vp.getCurrentItem());
		assertEquals(View.GONE, shown(R.id.pageNext));
		assertEquals(View.VISIBLE, shown(R.id.pagePrev));
		// "bg_2_dusk.png" is shown without its prefix and extension
		assertEquals("2 dusk", txt(page(), R.id.pageName));
		vp.setCurrentItem(1); // a swipe back
		assertEquals(View.VISIBLE, shown(R.id.pageNext));
		assertEquals(View.VISIBLE, shown(R.id.pagePrev));
		// Page 1 is the first asset, so leaving from there selects its file name in full.
		assertEquals("bg_1_blue.png", back());
	}

	@Test
	public void textPagesStartAtSelected() {
		// Names and resource ids are parallel arrays; selected names the page to start on, here
		// the last of two, so the next arrow is hidden.
		open(new Intent().putExtra("res", new int[] { R.string.info_area, R.string.info_calling })
				.putExtra("item", new String[] { "area", "calling" }).putExtra("selected", "calling"));
		assertEquals(View.GONE, shown(R.id.pageNext));
		assertEquals("Calling code", txt(page(), R.id.txtView));
		a.findViewById(R.id.pagePrev).performClick();
		assertEquals(View.GONE, shown(R.id.pagePrev));
		assertEquals(View.VISIBLE, shown(R.id.pageNext));
		assertEquals("area", back());
	}
}
