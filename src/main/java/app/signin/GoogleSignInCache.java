/*
 * Reads the signed-in Google account stored in a private shared-preferences file. getInstance
 * builds one process-wide instance from the application context, lazily and under a static lock,
 * and each preference read takes a per-instance lock. getDefaultAccount first reads the id of the
 * default account, then reads the serialized account stored under a key built from that id.
 */
package app.signin;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.util.Preconditions;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

public class GoogleSignInCache {
    private static GoogleSignInCache instance;
    private static final Lock staticLock = new ReentrantLock();
    private final Lock lock = new ReentrantLock();
    private final SharedPreferences prefs;

    GoogleSignInCache(Context context) {
        this.prefs = context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE);
    }

    public static GoogleSignInCache getInstance(Context context) {
        Preconditions.checkNotNull(context);
        staticLock.lock();
        try {
            if (instance == null) {
                // Only the application context is kept, so the singleton holds no activity; later
                // calls ignore the context they pass.
                instance = new GoogleSignInCache(context.getApplicationContext());
            }
            return instance;
        } finally {
            staticLock.unlock();
        }
    }

    /**
     * Joins the two parts with a colon, so googleSignInAccount and 42 give googleSignInAccount:42.
     * A null source becomes the text null.
     */
    private static final String buildKey(String dataKey, String source) {
        return new StringBuilder(dataKey.length() + 1 + String.valueOf(source).length())
                .append(dataKey).append(":").append(source).toString();
    }

    /**
     * Returns null when no default id is stored, when the id is empty, when its account entry is
     * missing, or when that entry fails to parse.
     */
    public GoogleSignInAccount getDefaultAccount() {
        String defaultAccount = getString("defaultGoogleSignInAccount");
        GoogleSignInAccount account = null;
        if (!TextUtils.isEmpty(defaultAccount)) {
            String stringAccount = getString(buildKey("googleSignInAccount", defaultAccount));
            if (stringAccount != null) {
                try {
                    account = GoogleSignInAccount.zab(stringAccount);
                } catch (JSONException e) {
                    // an unparsable stored account is treated as absent
                }
            }
        }
        return account;
    }

    protected final String getString(String key) {
        this.lock.lock();
        try {
            return this.prefs.getString(key, null);
        } finally {
            this.lock.unlock();
        }
    }
}
