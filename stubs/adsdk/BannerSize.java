// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adsdk;

import android.content.Context;

public class BannerSize {
    private final int width;
    private final int height;

    BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Full width in dp; 90 dp high on tablet widths (728 dp and more), else 50 dp. */
    public static BannerSize adaptive(Context context, int widthDp) {
        return new BannerSize(widthDp, widthDp >= 728 ? 90 : 50);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
