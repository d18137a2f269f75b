/*
 * Builds the Intent that starts the library's image picker activity, with the chosen options
 * carried as extras. create returns a fresh Builder through the Companion singleton; chain the
 * option setters, then call build. Options never set are sent as their defaults: zero crop ratio
 * and size limits, false flags, a null output format, both image sources and no MIME types.
 */
package app.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.github.drjacky.imagepicker.ImagePickerActivity;
import com.github.drjacky.imagepicker.constant.ImageProvider;

public class ImagePicker {

  public static final Companion Companion = new Companion();

  public ImagePicker() {
  }

  public static final Builder create(Activity activity) {
    return Companion.create(activity);
  }

  public static final class Companion {
    private Companion() {}

    public final Builder create(Activity activity) {
      return new Builder(activity);
    }
  }

  public static final class Builder {
    private float cropX;
    private float cropY;
    private boolean crop;
    private boolean cropOval;

    private boolean cropFreeStyle;

    private final Activity activity;
    private Bitmap.CompressFormat outputFormat;
    private boolean multiple;

    private int maxWidth;
    private int maxHeight;
    private boolean keepRatio;
    private ImageProvider imageProvider;
    private String[] mimeTypes;
    /**
     * Defaults to ImageProvider.BOTH and an empty MIME type array, so neither extra is ever null.
     */
    public Builder(Activity activity) {
      this.activity = activity;
      this.imageProvider = ImageProvider.BOTH;
      this.mimeTypes = new String[0];
    }

    /**
     * Every option is written on each build, including unset ones. The string keys are the names
     * under which the receiving activity gets each value.
     */
    private final Bundle buildExtras() {
      Bundle extras = new Bundle();
      extras.putSerializable("extra.image_provider", imageProvider);
      extras.putStringArray("extra.mime_types", mimeTypes);
      extras.putBoolean("extra.crop_oval", cropOval);
      extras.putBoolean("extra.crop_free_style", cropFreeStyle);
      extras.putBoolean("extra.crop", crop);
      extras.putBoolean("extra.multiple", multiple);
      extras.putFloat("extra.crop_x", this.cropX);
      extras.putFloat("extra.crop_y", this.cropY);
      extras.putSerializable("extra.output_format", outputFormat);
      extras.putInt("extra.max_width", maxWidth);
      extras.putInt("extra.max_height", maxHeight);
      extras.putBoolean("extra.keep_ratio", keepRatio);
      return extras;
    }

    public final Intent build() {
      Intent intent = new Intent(activity, ImagePickerActivity.class);
      intent.putExtras(buildExtras());
      return intent;
    }

    public final Builder enableCrop() {
      crop = true;
      return this;
    }

    public final Builder enableFreeStyleCrop() {
      cropFreeStyle = true;
      return this;
    }

    /**
     * Restricts the source to the gallery; the default is BOTH.
     */
    public final Builder galleryOnly() {
      imageProvider = ImageProvider.GALLERY;
      return this;
    }

    /**
     * Zero limits and a false keepRatio are sent when this is never called.
     */
    public final Builder setMaxSize(int maxWidth, int maxHeight, boolean keepRatio) {
      this.maxWidth = maxWidth;
      this.maxHeight = maxHeight;
      this.keepRatio = keepRatio;
      return this;
    }
  }
}
