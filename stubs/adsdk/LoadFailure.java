// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adsdk;

public class LoadFailure {
    /** No ad to serve. */
    public static final int NO_FILL = 3;
    private final int code;

    public LoadFailure(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
