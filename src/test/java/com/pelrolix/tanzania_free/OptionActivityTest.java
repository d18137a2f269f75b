/*
 * Covers the flag choice screen: the default button, and an own flag taken from the gallery either
 * as picked or through a 2:1 crop. pick feeds a gallery result back and answers the crop question.
 * assertFlag3D checks that each path ends by starting Flag3D, finishing the screen and leaving the
 * custom flag setting as expected. The flag file in the files dir is the common output checked
 * after each own-flag path.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;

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
public class OptionActivityTest {

	@Before
	public void noNatives() {
		com.badlogic.gdx.utils.GdxNativesLoader.disableNativesLoading = true;
	}

	private static void assertFlag3D(Activity a, boolean custom) {
		assertEquals(Flag3D.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(custom, FlagStartCreateTest.customFlag());
		assertTrue(a.isFinishing());
	}

	// the gallery hands back the picked image; answers the crop question
	private static void pick(Activity a, Uri image, int answer) {
		IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(image));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.customcrop), shadowOf(ask).getMessage().toString());
		ask.getButton(answer).performClick();
		// Runs work the button posts to the main looper before the caller checks its outcome.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void defaultOrOwnFlagWithAndWithoutCrop() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		File flag = new File(RuntimeEnvironment.getApplication().getFilesDir(), Settings.flagFileName);
		// A 300x400 portrait image, so both outputs below differ from its shape.
		Uri image = FlagStartCreateTest.ownImage(300, 400);

		Activity a = Robolectric.buildActivity(OptionActivity.class).setup().get();
		a.findViewById(R.id.dfbut).performClick();
		assertFlag3D(a, false);

		// no crop: the picked image becomes the flag as it is
		a = Robolectric.buildActivity(OptionActivity.class).setup().get();
		a.findViewById(R.id.cfbut).performClick();
		pick(a, image, AlertDialog.BUTTON_NEGATIVE);
		// Without a crop, the image is rescaled to 512x256 regardless of its 3:4 shape.
		FlagStartCreateTest.assertImage(flag.getPath(), 512, 256);
		assertFlag3D(a, true);

		// crop: asked through "create new", the cropper cuts 2:1 from the middle
		a = Robolectric.buildActivity(OptionActivity.class).setup().get();
		a.findViewById(R.id.cfbut).performClick();
		// Here the custom button goes through a dialog, and its create-new button leads on to the
		// gallery.
		ShadowDialog.getLatestDialog().findViewById(R.id.butcreatenew).performClick();
		pick(a, image, AlertDialog.BUTTON_POSITIVE);
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// Creating the crop screen from the request intent is enough for it to set a result, which
		// is read back through its shadow.
		Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).create().get();
		Intent result = shadowOf(cropper).getResultIntent();
		// A 2:1 cut from a 300-wide image is 300x150.
		FlagStartCreateTest.assertImage(UCrop.getOutput(result).getPath(), 300, 150);
		// Deleted so the check below proves the crop result writes the flag anew.
		flag.delete();
		shadowOf(a).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), result);
		FlagStartCreateTest.assertImage(flag.getPath(), 512, 256);
		assertFlag3D(a, true);
	}
}
