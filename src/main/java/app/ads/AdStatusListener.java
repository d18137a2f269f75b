/*
 * Callback through which AdManager reports a banner load result: type 1, the ad unit id, and
 * whether it succeeded.
 */
package app.ads;

public interface AdStatusListener{

      void onResult(int type, String code, boolean isSuccess);
 }
