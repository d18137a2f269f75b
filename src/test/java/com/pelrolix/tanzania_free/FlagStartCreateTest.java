/*
 * Follows the create-your-own-flag flow from the start screen through the help dialog, the image
 * picker library and the system gallery, then back. ownImage writes a solid blue PNG into the
 * cache dir and returns its file URI as the gallery's pick. assertImage decodes the saved flag,
 * checks its size, and checks that its centre pixel is still blue. The results are passed along by
 * hand: the picker activity is built from the launch intent and its gallery request is answered.
 * The picker's result code and intent then go back to the start activity. Once a flag file exists,
 * the create button shows a choice dialog instead.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.github.drjacky.imagepicker.ImagePickerActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FlagStartCreateTest {

	@Before
	public void noNatives() {
		// Lets the start screen run without the native libraries.
		com.badlogic.gdx.utils.GdxNativesLoader.disableNativesLoading = true;
	}

	// an image of the user's own, written where a gallery would hand it out from
	static Uri ownImage(int w, int h) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File f = new File(app.getCacheDir(), "picked.png");
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless and ignores the quality value, so the blue is stored exactly.
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return Uri.fromFile(f);
	}

	// an image of that size, its middle still the picked blue
	static void assertImage(String path, int w, int h) {
		Bitmap b = BitmapFactory.decodeFile(path);
		assertEquals(w, b.getWidth());
		assertEquals(h, b.getHeight());
		int c = b.getPixel(w / 2, h / 2);
		// Blue is checked as high and red as low rather than as one exact colour, leaving room for
		// resampling.
		assertTrue(Color.blue(c) > 200 && Color.red(c) < 50);
	}

	static boolean customFlag() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("alwp_flag3d.15092021", Context.MODE_PRIVATE)
				.getBoolean("keyflagcustom", false);
	}

	@Test
	public void createButtonMakesPickedImageTheFlag() throws Exception {
		File flag = new File(RuntimeEnvironment.getApplication().getFilesDir(), Settings.flagFileName);
		// With no flag file, the create button shows the help dialog rather than the choice
		// dialog.
		flag.delete();
		FlagStart a = Robolectric.buildActivity(FlagStart.class).setup().get();
		a.findViewById(R.id.but_create).performClick();
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.makeflaghelp), shadowOf(help).getMessage().toString());
		help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// the library picker runs the system gallery and hands its pick back
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The start activity tells the picker's result apart by request code 100.
		assertEquals(100, pick.requestCode);
		Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, pick.intent).create().get();
		Intent gallery = shadowOf(picker).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(ownImage(800, 600)));
		// Still false, because nothing is saved until the start activity receives the picker's
		// result.
		assertFalse(customFlag());
		shadowOf(a).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// An 800x600 pick is saved as a 512x256 flag.
		assertImage(flag.getPath(), 512, 256);
		assertEquals(Flag3D.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The preference flips only once the image has been saved.
		assertTrue(customFlag());

		// with a flag file the choice dialog shows it: create new picks again, use current starts Flag3D
		a.findViewById(R.id.but_create).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		// The choice dialog's preview holds the saved flag.
		assertNotNull(((ImageView) choice.findViewById(R.id.preview)).getDrawable());
		choice.findViewById(R.id.butcreatenew).performClick();
		assertEquals(ImagePickerActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		a.findViewById(R.id.but_create).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.butusecurrent).performClick();
		assertEquals(Flag3D.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
