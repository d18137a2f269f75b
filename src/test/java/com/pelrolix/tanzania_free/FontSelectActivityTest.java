/*
 * Checks the font picker screen end to end: a font list file and a user font file are prepared,
 * the screen is opened for one preference key, and its rows are compared by label and typeface
 * against the expected order of user, asset and system fonts. A click then moves the single check
 * mark, and closing the screen writes the checked font into the shared preferences set under that
 * key. A second pass shows that closing without drawing any row leaves an existing choice
 * untouched.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckedTextView;
import android.widget.ListView;

import app.ads.TypefaceCache;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FontSelectActivityTest {

    @Test
    public void listsUserAssetSystemFontsAndSavesOneChecked() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File user = new File(c.getFilesDir(), "My_Font.ttf");
        user.createNewFile();
        // Each line of the list file is one font path; the second path names no existing file, and
        // the expected count of six shows it is left out.
        FileOutputStream out = c.openFileOutput(FontSelectActivity.fontExtraFile, 0);
        out.write((user.getPath() + "\n/gone/Old.ttf\n").getBytes());
        out.close();
        // Cleared so no earlier choice decides which row starts checked.
        c.getSharedPreferences("alwp_flag3d.15092021", 0).edit().clear().commit();

        ActivityController<FontSelectActivity> ctl = Robolectric.buildActivity(FontSelectActivity.class,
                new Intent().putExtra("PREF_KEY", "keytextfont")).setup();
        FontSelectActivity a = ctl.get();
        ListView l = a.getListView();
        // A label drops the folder and extension and turns underscores into spaces, so My_Font.ttf
        // shows as My Font.
        String[] names = {"My Font", "Big Sans", "Default", "Serif", "Default Italic", "Serif Italic"};
        String[] fonts = {user.getPath(), "ft/Big_Sans.ttf", "SYSB_default", "SYSB_serif", "SYSI_default", "SYSI_serif"};
        assertEquals(names.length, l.getAdapter().getCount());
        CheckedTextView[] rows = new CheckedTextView[names.length];
        for (int i = 0; i < names.length; i++) {
            rows[i] = (CheckedTextView) l.getAdapter().getView(i, null, l);
            assertEquals(names[i], rows[i].getText().toString());
            assertEquals(TypefaceCache.getTypeface(a, fonts[i]), rows[i].getTypeface());
        }
        assertTrue(l.isItemChecked(2));

        l.performItemClick(rows[1], 1, 1);
        for (int i = 0; i < names.length; i++) assertEquals(i == 1, l.isItemChecked(i));

        ctl.pause().stop().destroy();
        // The asset font is stored by file name alone, without its ft/ folder.
        assertEquals(Collections.singleton("Big_Sans.ttf"), c.getSharedPreferences("alwp_flag3d.15092021", 0)
                .getStringSet("keytextfont", null));

        // a saved font whose row is never drawn stays saved when the screen closes untouched
        c.getSharedPreferences("alwp_flag3d.15092021", 0).edit()
                .putStringSet("keytextfont", Collections.singleton("SYSI_serif")).commit();
        Robolectric.buildActivity(FontSelectActivity.class, new Intent().putExtra("PREF_KEY", "keytextfont"))
                .setup().pause().stop().destroy();
        assertEquals(Collections.singleton("SYSI_serif"), c.getSharedPreferences("alwp_flag3d.15092021", 0)
                .getStringSet("keytextfont", null));
    }
}
