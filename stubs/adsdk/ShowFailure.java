// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adsdk;

public class ShowFailure {
    /** The ad is not ready to show. */
    public static final int NOT_READY = 1;
    private final int code;

    public ShowFailure(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
