/*
 * Tests the drawing pad, whose DrawView keeps private ink and cache bitmaps and canvases, read
 * here by reflection. On each change the view replays its stroke history onto the ink canvas.
 * Legacy graphics only records paths on a canvas, so redrawn collects the top edge of every path
 * drawn during an action, showing which strokes were replayed and in what order. A stroke is a
 * horizontal line at a given height, made of down, move and up events. The tests cover undo and
 * redo with greyed buttons, eraser paint, clear, the colour wheel, the 23-stroke undo limit and
 * the PNG save.
 */
package com.pelrolix.tanzania_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmap;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowLooper;

// Robolectric's legacy graphics keeps no pixels: a canvas records the strokes drawn on it.
@RunWith(RobolectricTestRunner.class)
public class FlagDrawTest {
	FlagDraw pad;
	FlagDraw.DrawView view;

	@Before
	public void open() {
		pad = Robolectric.buildActivity(FlagDraw.class).setup().get();
		// Runs posted layout work so the draw view is in place before it is looked up.
		ShadowLooper.idleMainLooper();
		// The draw view is the first child of the draw root.
		view = (FlagDraw.DrawView) ((LinearLayout) pad.findViewById(R.id.drawroot)).getChildAt(0);
	}

	private Object field(String name) throws Exception {
		Field f = FlagDraw.DrawView.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(view);
	}

	// Legacy Bitmap.createBitmap(src) hands back src itself, so here the cache layer is the ink
	// layer and each redraw doubles its text description: keep that short.
	private void shorten() throws Exception {
		((ShadowBitmap) Shadow.extract(field("drawnBitmap"))).setDescription("");
	}

	private void touch(int action, float x, float y) throws Exception {
		// Any event can trigger a redraw, so the description is trimmed before each one.
		shorten();
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	private void stroke(int y) throws Exception {
		touch(MotionEvent.ACTION_DOWN, 10, y);
		touch(MotionEvent.ACTION_MOVE, 60, y);
		touch(MotionEvent.ACTION_UP, 60, y);
	}

	// the strokes (by their height) that the ink layer is redrawn with while an action runs
	interface Action {
		void run() throws Exception;
	}

	private String redrawn(Action action) throws Exception {
		ShadowLegacyCanvas ink = Shadow.extract(field("drawnCanvas"));
		// Clears earlier records so only paths drawn during the action are counted.
		ink.resetCanvasHistory();
		action.run();
		String ys = "";
		for (int i = 0; i < ink.getPathPaintHistoryCount(); i++) {
			RectF r = new RectF();
			ink.getDrawnPath(i).computeBounds(r, true);
			// Strokes are horizontal, so a path's top equals the y it was drawn at and identifies
			// the stroke.
			ys += (int) r.top + " ";
		}
		return ys.trim();
	}

	private void click(int id) throws Exception {
		shorten();
		pad.findViewById(id).performClick();
	}

	private boolean greyed(int id) {
		// A button counts as disabled when it carries a colour filter.
		return ((ImageView) pad.findViewById(id)).getColorFilter() != null;
	}

	@Test
	public void strokesUndoRedoClearAndEraser() throws Exception {
		assertTrue(greyed(R.id.but_undo));
		stroke(10);
		// drawn live while moving, then the layer is redrawn from both strokes
		assertEquals("20 10 20", redrawn(() -> stroke(20)));
		assertFalse(greyed(R.id.but_undo));
		// Undo replays only the remaining stroke at 10.
		assertEquals("10", redrawn(() -> click(R.id.but_undo)));
		assertFalse(greyed(R.id.but_redo));
		assertEquals("10 20", redrawn(() -> click(R.id.but_redo)));
		assertTrue(greyed(R.id.but_redo));

		// eraser strokes are replayed over the ink with a clearing paint
		click(R.id.but_mode);
		stroke(30);
		ShadowLegacyCanvas ink = Shadow.extract(field("drawnCanvas"));
		int n = ink.getPathPaintHistoryCount();
		// The second-to-last path is the ink stroke at 20, with no transfer mode. The last is the
		// eraser stroke at 30, with a PorterDuff mode.
		assertNull(ink.getDrawnPathPaint(n - 2).getXfermode());
		assertTrue(ink.getDrawnPathPaint(n - 1).getXfermode() instanceof PorterDuffXfermode);

		click(R.id.but_clear);
		assertTrue(greyed(R.id.but_undo));
		// After clear only the new stroke exists: it is drawn once live and once on redraw.
		assertEquals("40 40", redrawn(() -> stroke(40)));

		// a colour picked on the wheel (its white centre) and confirmed paints the next stroke
		click(R.id.but_mode);
		click(R.id.but_color);
		ShadowLooper.idleMainLooper();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The wheel is the first child of the first child of the dialog's custom area.
		View wheel = ((ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(0);
		// Using width/2 on both axes hits the centre of a square wheel.
		float c = wheel.getWidth() / 2f;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, c, c, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, c, c, 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		stroke(50);
		// The earliest path recorded since the last reset, from the strokes at 40, has the default
		// red. The newest stroke uses the picked white.
		assertEquals(Color.RED, ink.getDrawnPathPaint(0).getColor());
		assertEquals(Color.WHITE, ink.getDrawnPathPaint(ink.getPathPaintHistoryCount() - 1).getColor());
	}

	@Test
	public void onlyTwentyThreeStrokesCanBeUndone() throws Exception {
		for (int i = 1; i <= 24; i++) {
			// Heights run from 10 to 240, one per stroke.
			stroke(10 * i);
		}
		// the first stroke is flattened into the cache layer
		ShadowLegacyCanvas cache = Shadow.extract(field("cacheCanvas"));
		// With 24 strokes and room for 23 in history, only the first stroke, at 10, is drawn into
		// the cache.
		assertEquals(1, cache.getPathPaintHistoryCount());
		RectF r = new RectF();
		cache.getDrawnPath(0).computeBounds(r, true);
		assertEquals(10, (int) r.top);
		for (int i = 0; i < 22; i++) {
			click(R.id.but_undo);
		}
		// The 23rd undo removes the last undoable stroke, so nothing is replayed and the first
		// stroke survives only in the cache.
		assertEquals("", redrawn(() -> click(R.id.but_undo)));
		assertTrue(greyed(R.id.but_undo));
	}

	@Test
	public void saveWritesPngOfTextureSize() throws Exception {
		stroke(10);
		click(R.id.but_save);
		File png = new File(pad.getFilesDir(), Settings.drawFlagFileName);
		// Bytes 1 to 3 of a PNG header spell "PNG".
		assertEquals("PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "US-ASCII"));
		Bitmap saved = BitmapFactory.decodeFile(png.getPath());
		Bitmap flag = Settings.loadFlagTexture(pad);
		// The saved image takes the flag texture's size.
		assertEquals(flag.getWidth(), saved.getWidth());
		assertEquals(flag.getHeight(), saved.getHeight());
		// Saving also finishes the pad activity.
		assertTrue(pad.isFinishing());
	}
}
