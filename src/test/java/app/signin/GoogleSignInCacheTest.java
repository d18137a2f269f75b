/*
 * Checks that GoogleSignInCache finds the default account through the stored preferences: null
 * before anything is stored, the account after the id and its JSON are written, and null again
 * once that JSON no longer parses.
 */
package app.signin;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInCacheTest {
    // One method: the cache is a process singleton holding the first application's preferences.
    @Test
    public void defaultAccountReadFromStoredPreferences() {
        Application app = RuntimeEnvironment.getApplication();
        // The same preference file the cache reads, so writes here are visible through cache.
        SharedPreferences prefs = app.getSharedPreferences("com.google.android.gms.signin", 0);
        GoogleSignInCache cache = GoogleSignInCache.getInstance(app);
        assertNull(cache.getDefaultAccount());

        // The default id points to an entry keyed "googleSignInAccount:" plus that id, which holds
        // the account as JSON.
        prefs.edit().putString("defaultGoogleSignInAccount", "42")
                .putString("googleSignInAccount:42", "{\"id\":\"42\",\"email\":\"a@b.c\",\"expirationTime\":\"0\",\"grantedScopes\":[],\"obfuscatedIdentifier\":\"x\"}").commit();
        assertEquals("42 a@b.c", cache.getDefaultAccount().getId() + " " + cache.getDefaultAccount().getEmail());

        // Unparseable JSON returns null rather than throwing.
        prefs.edit().putString("googleSignInAccount:42", "not json").commit();
        assertNull(cache.getDefaultAccount());
    }
}
