// Stand-in for the image picker library's activity: opens the system image picker and
// hands the picked image's Uri back as this activity's result data.
package com.github.drjacky.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.github.drjacky.imagepicker.constant.ImageProvider;

public class ImagePickerActivity extends Activity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent extras = getIntent();
        ImageProvider source = (ImageProvider) extras.getSerializableExtra("extra.image_provider");
        String[] mimeTypes = extras.getStringArrayExtra("extra.mime_types");
        // Any provider other than GALLERY, including BOTH, opens the content chooser here, unlike
        // the library, which offers a choice of camera or gallery for BOTH.
        Intent pick = new Intent(source == ImageProvider.GALLERY ? Intent.ACTION_PICK : Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        if (mimeTypes != null && mimeTypes.length > 0) {
            pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        startActivityForResult(pick, PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            setResult(RESULT_OK, new Intent().setData(data.getData()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
