/*
 * Robolectric test that drives FileListActivity only through its list, clicking entries by label.
 * It first puts a fonts folder holding a .TTF file and a text file under external storage, and
 * seeds the app-private font list file with one path. It then checks four things: '..' heads the
 * list and leads back up, folders show with a trailing slash, clicking a text file leaves the
 * activity open, and picking the font finishes the activity after adding the font's absolute path
 * to that list file.
 */
package com.samadhi.filelist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.widget.ListAdapter;

import com.pelrolix.tanzania_free.FontSelectActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileListActivityTest {

    /**
     * Finds the first adapter row whose item equals the label and clicks it by position; the test
     * fails with an AssertionError if no row matches.
     */
    private static void click(FileListActivity a, String name) {
        ListAdapter ad = a.getListAdapter();
        for (int i = 0; i < ad.getCount(); i++)
            if (name.equals(ad.getItem(i))) {
                // No row view is passed, and the position doubles as the id.
                a.getListView().performItemClick(null, i, i);
                return;
            }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void browsesIntoFolderAndAppendsPickedFont() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        File dir = new File(root, "fonts");
        dir.mkdirs();
        File font = new File(dir, "Nice.TTF");
        font.createNewFile();
        new File(dir, "readme.txt").createNewFile();
        // Mode 0 is Context.MODE_PRIVATE, which replaces any earlier content, so the file starts
        // with exactly one line.
        FileOutputStream out = c.openFileOutput(FontSelectActivity.fontExtraFile, 0);
        out.write("/old/Old.ttf\n".getBytes());
        out.close();

        FileListActivity a = Robolectric.buildActivity(FileListActivity.class).setup().get();
        assertEquals("..", a.getListAdapter().getItem(0));
        click(a, "fonts/");
        // The three rows are '..', Nice.TTF and readme.txt.
        assertEquals(3, a.getListAdapter().getCount());
        click(a, "readme.txt");
        assertFalse(a.isFinishing());
        click(a, "..");
        assertEquals(root.getAbsolutePath(), a.getTitle().toString());
        click(a, "fonts/");
        click(a, "Nice.TTF");
        assertTrue(a.isFinishing());
        // The old line is kept and the new path is appended after it, also ending in a newline.
        assertEquals("/old/Old.ttf\n" + font.getAbsolutePath() + "\n",
                new String(Files.readAllBytes(c.getFileStreamPath(FontSelectActivity.fontExtraFile).toPath())));
    }
}
