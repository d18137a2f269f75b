// Stand-in for the image picker library's image provider choice (read by ImagePickerActivity).
package com.github.drjacky.imagepicker.constant;

public enum ImageProvider {
    BOTH,
    GALLERY
}
