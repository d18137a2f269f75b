/*
 * Process-wide cache that creates each typeface once per key string and returns the same object
 * afterwards. A key starting with SYS names a system family, a key starting with a slash names a
 * file, and any other key names an asset path.
 */
package app.ads;

import java.util.Hashtable;

public class TypefaceCache {

    private static final Hashtable<String, android.graphics.Typeface> cache = new Hashtable<String,android.graphics.Typeface>();

    public static android.graphics.Typeface getTypeface(android.content.Context context, String assetPath) {
        // The whole check-and-create step runs under the table's lock, so each key is built at
        // most once even with concurrent callers.
        synchronized (cache) {
            if (!cache.containsKey(assetPath)) {
                // The fourth character picks the style: B gives bold and anything else gives bold
                // italic. The family name starts at the sixth character, so SYSB_serif gives bold
                // serif.
                if (assetPath.startsWith("SYS")) {
                    int style = android.graphics.Typeface.BOLD_ITALIC;
                    if (assetPath.charAt(3) == 'B') {
                        style = android.graphics.Typeface.BOLD;
                    }
                    android.graphics.Typeface t = android.graphics.Typeface.create(assetPath.substring(5), style);
                    cache.put(assetPath, t);
                } else if (!assetPath.startsWith("/")) {
                    try {
                        android.graphics.Typeface typeface = android.graphics.Typeface.createFromAsset(context.getAssets(),
                                assetPath);
                        cache.put(assetPath, typeface);
                    } catch (Exception e) {
                        // Failures are not cached, so a later call with the same key tries again.
                        return null;
                    }
                } else {
                    try {
                        android.graphics.Typeface typeface = android.graphics.Typeface.createFromFile(assetPath);
                        cache.put(assetPath, typeface);
                    } catch (Exception e) {
                        return null;
                    }
                }
            }
            return cache.get(assetPath);
        }
    }
}
