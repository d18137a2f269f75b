// Stand-in for the precondition helper used by app.signin.GoogleSignInCache.
package checks;

public class Checks {
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
