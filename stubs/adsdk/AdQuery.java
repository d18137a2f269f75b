// Stand-in for the ad SDK used by app.ads.AdManager: no ad is ever served here.
package adsdk;

public class AdQuery {
    public static class Builder {
        public AdQuery build() {
            return new AdQuery();
        }
    }
}
