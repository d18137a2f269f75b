/*
 * Tests the music chooser against a content provider defined here and registered under the media
 * authority. Store serves the static rows, sorted by the column named first in the sort order and
 * projected to the requested columns. The tests check list order and labels for two sort choices,
 * the confirm and tip dialogs that save the picked path, and the empty-store dialog that restarts
 * the screen.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetMusicTest {

    /**
     * Column order of every row in rows; query looks columns up here by name.
     */
    static final List<String> COLS = Arrays.asList("_id", "_data", "_display_name", "duration", "date_modified");
    /**
     * Static so the provider instance, which the test never holds, sees what each test puts in.
     */
    static List<Object[]> rows = new ArrayList<Object[]>();

    /** The media store: rows sorted by the first word of the sort order, "DESC" reversing it. */
    public static class Store extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] proj, String sel, String[] args, String order) {
            // Only the first word of order is used: date_modified DESC picks column index 4.
            final int c = COLS.indexOf(order.split(" ")[0]);
            List<Object[]> sorted = new ArrayList<Object[]>(rows);
            // Values are compared through their own compareTo, Long for the numbers and String for
            // the paths and names.
            sorted.sort((x, y) -> ((Comparable) x[c]).compareTo(y[c]));
            if (order.endsWith(" DESC")) java.util.Collections.reverse(sorted);
            MatrixCursor m = new MatrixCursor(proj);
            for (Object[] r : sorted) {
                Object[] o = new Object[proj.length];
                // Each requested column is copied by name, so any projection order works.
                for (int i = 0; i < proj.length; i++) o[i] = r[COLS.indexOf(proj[i])];
                m.addRow(o);
            }
            return m;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private SetMusic start(Intent it) {
        // Registered anew on each start, under the authority media.
        Robolectric.setupContentProvider(Store.class, "media");
        return Robolectric.buildActivity(SetMusic.class, it).setup().get();
    }

    private static String row(SetMusic a, int i) {
        ListView l = a.findViewById(android.R.id.list);
        // getView with no recycled view builds the row, whose text1 holds the label.
        return ((TextView) l.getAdapter().getView(i, null, l).findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void listsSortedAndConfirmedPickSavesPath() throws Exception {
        rows.clear();
        rows.add(new Object[] {1L, "/m/b.mp3", "b.mp3", 185000L, 100L});
        rows.add(new Object[] {2L, "/m/a.mp3", "a.mp3", 61000L, 50L});
        rows.add(new Object[] {3L, "/m/c.mp3", "c.mp3", 5000L, 200L});
        // Durations are milliseconds shown as minutes and seconds: 61000 is 1:01, 185000 is 3:05,
        // 5000 is 0:05.
        SetMusic a = start(new Intent().putExtra("sortby", 1));
        assertEquals("a.mp3 - 1:01", row(a, 0));
        assertEquals("b.mp3 - 3:05", row(a, 1));
        assertEquals("c.mp3 - 0:05", row(a, 2));
        assertEquals(View.GONE, a.findViewById(R.id.noaudio).getVisibility());

        // sortby 0 lists c, b, a, the reverse of both their ids and their modified times.
        a = start(new Intent().putExtra("sortby", 0));
        assertEquals("c.mp3 - 0:05", row(a, 0));
        assertEquals("a.mp3 - 1:01", row(a, 2));

        ListView l = a.findViewById(android.R.id.list);
        // Position 1 in that order is b.mp3, whose path the confirm question ends with.
        l.performItemClick(null, 1, 1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().endsWith("/m/b.mp3?"));
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        File song = a.getFileStreamPath(Settings.songFileName);
        // The song file holds the bare path, with no line break.
        assertEquals("/m/b.mp3", new String(Files.readAllBytes(song.toPath())));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.musicplaytip), shadowOf(tip).getMessage().toString());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void emptyStoreShowsFindMusicDialog() {
        rows.clear();
        SetMusic a = start(new Intent());
        assertEquals(View.GONE, a.findViewById(android.R.id.list).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noaudio).getVisibility());
        AlertDialog find = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(find.isShowing());
        assertEquals(a.getString(R.string.findmusictitle), shadowOf(find).getTitle().toString());
        // OK restarts the screen without the dialog
        find.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the restart the OK button posts before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent again = shadowOf(a).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("hidepopup", false));
        // Cleared so a dialog from the first screen cannot satisfy the check below.
        ShadowAlertDialog.reset();
        start(again);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
