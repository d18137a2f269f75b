// Stand-in for the uCrop library's crop screen: centre-crops the source image to the asked
// aspect ratio, writes it to the destination file Uri and returns that Uri.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.InputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The crop happens at once with no user input, unlike uCrop's screen, where the user
        // adjusts the crop before confirming. The toolbar colour from UCrop.Options is never read.
        Intent request = getIntent();
        Uri source = request.getParcelableExtra(UCrop.EXTRA_INPUT_URI);
        Uri destination = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        float ratioX = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = request.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        try {
            Bitmap src;
            InputStream in = getContentResolver().openInputStream(source);
            try {
                src = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            int w = src.getWidth();
            int h = src.getHeight();
            if (ratioX > 0 && ratioY > 0) {
                // the largest centred area with the asked ratio
                if (w * ratioY > h * ratioX) {
                    w = Math.round(h * ratioX / ratioY);
                } else {
                    h = Math.round(w * ratioY / ratioX);
                }
            }
            Bitmap cropped = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
            FileOutputStream out = new FileOutputStream(destination.getPath());
            try {
                cropped.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        } catch (Exception e) {
            // On failure this gives RESULT_CANCELED with no error attached, whereas uCrop returns
            // UCrop.RESULT_ERROR with an error that UCrop.getError reads.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
