/*
 * Starts the app as a user would and reports what appears. It resolves the package's launcher
 * activity, falling back to FlagStart when nothing resolves, builds it visible, then waits for the
 * menu and its animations. It prints the title and every visible text, renders the window into a
 * bitmap, counts the colours on a sampled grid and writes the picture as a PNG, printing size,
 * colour count and file size.
 */
package com.pelrolix.tanzania_free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.badlogic.gdx.utils.GdxNativesLoader;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Not a unit test (name does not match surefire's patterns): run by AppLauncher to "start" the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchScreen {
    @Test
    public void launch() throws Exception {
        GdxNativesLoader.disableNativesLoading = true;
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> ris = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        String cls = ris.isEmpty() ? FlagStart.class.getName() : ris.get(0).activityInfo.name;
        System.out.println("Launching " + cls);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(cls);
        Activity a = Robolectric.buildActivity(c, main).setup().visible().get();
        // FlagStart's loading thread opens the menu after a few seconds; then let the menu animations end.
        for (int i = 0; i < 150 && a.findViewById(R.id.menu).getVisibility() != View.VISIBLE; i++) {
            // Up to 150 rounds of 100 ms, about 15 seconds; after each sleep the posted
            // main-thread work is run.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        View root = a.getWindow().getDecorView();
        System.out.println("Title: " + a.getTitle());
        dump(root, "");
        // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid out
        // still yields a 1x1 image.
        int w = Math.max(1, root.getWidth()), h = Math.max(1, root.getHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        Set<Integer> colors = new HashSet<>();
        // Samples every second pixel in each direction, a quarter of the image; a 1080x1920 screen
        // gives a 540 by 960 grid.
        for (int y = 0; y < h; y += 2) for (int x = 0; x < w; x += 2) colors.add(bmp.getPixel(x, y));
        // The screen.png system property overrides the output path.
        File out = new File(System.getProperty("screen.png", "target/screen.png"));
        try (FileOutputStream o = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        System.out.println("Screen " + w + "x" + h + ", distinct colours sampled: " + colors.size()
                + ", PNG written to " + out.getAbsolutePath() + " (" + out.length() + " bytes)");
    }

    /**
     * An invisible view returns at once, so nothing beneath a hidden group is printed; each level
     * of depth adds two spaces of indent.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
