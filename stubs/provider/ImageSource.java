// Stand-in for the image picker library's image source choice (read by ImagePickerActivity).
package provider;

public enum ImageSource {
    BOTH,
    GALLERY
}
