/*
 * Runs a full-screen landscape drawing pad where the user paints over the flag texture and saves
 * the result as a PNG in app-private storage. Touch events reach the inner DrawView, which builds
 * a path, draws it live into its own transparent bitmap, and on finger-up stores the path with a
 * copy of the shared brushPaint so the bitmap can be rebuilt for undo and redo. The activity owns
 * the brush, the scale factors, the background texture and the toolbar buttons, and the view reads
 * all of them directly. DrawView.setup must run, posted after layout, before any drawing, because
 * the paths and canvases are created there.
 */
package com.pelrolix.tanzania_free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.MaskFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import java.io.FileOutputStream;
import java.util.ArrayList;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

public class FlagDraw extends Activity{
	/**
	 * Drawing surface whose user strokes live in a separate transparent bitmap layered over the
	 * scaled background, so eraser strokes clear only the user's paint and reveal the flag
	 * beneath.
	 */
	public class DrawView extends View {
		/**
		 * strokePaths and strokePaints are parallel lists in which index i pairs a path with the
		 * paint it was drawn with, and every add and remove touches both lists.
		 */
		private ArrayList<Path>	strokePaths = new ArrayList<Path>();
		/**
		 * Redo stacks: the last element is the most recently undone stroke.
		 */
		private ArrayList<Path>	undonePaths = new ArrayList<Path>();
		private ArrayList<Paint>	strokePaints = new ArrayList<Paint>();
		private ArrayList<Paint>	undonePaints = new ArrayList<Paint>();
		/**
		 * Holds strokes pushed out of the undo history; these are drawn first on every redraw and
		 * can no longer be undone.
		 */
		private Bitmap cacheBitmap;
		private Canvas cacheCanvas;
		/**
		 * Composed user layer at view size, rebuilt by redraw from the cache plus the history.
		 */
		private Bitmap drawnBitmap;
		private Canvas drawnCanvas;
		private Matrix scaleMatrix;
		private Paint bitmapPaint;
		private Path currentPath;
		private float lastX;
		private float lastY;
		/**
		 * Stays false until setup has created the bitmaps, so onDraw draws nothing before then.
		 */
		private boolean ready=false;
		public DrawView(Context context) {
			super(context);
		}

		private void beginStroke(float x, float y) {
			// Starting a new stroke discards the redo history.
			undonePaths.clear();
			undonePaints.clear();
			currentPath.reset();
			currentPath.moveTo(x, y);
			lastX = x;
			lastY = y;
		}
		public void clear(){
			drawnBitmap.eraseColor(Color.TRANSPARENT);
			cacheBitmap.eraseColor(Color.TRANSPARENT);
			strokePaths.clear();
			strokePaints.clear();
			undonePaths.clear();
			undonePaints.clear();
			updateButtonStates();
			invalidate();
		}
		private void extendStroke(float x, float y) {
			float dx = Math.abs(x - lastX);
			float dy = Math.abs(y - lastY);
			// Moves shorter than 4 px on both axes are ignored, which smooths jitter. For example,
			// with the last point at (10,10), a move to (20,14) gives dx=10 and adds a curve with
			// control point (10,10) ending at the midpoint (15,12).
			if (dx >= 4f || dy >= 4f) {
				currentPath.quadTo(lastX, lastY, (x + lastX) / 2f, (y + lastY) / 2f);
				lastX = x;
				lastY = y;
				// The growing path is drawn straight onto the layer so the stroke shows while the
				// finger moves; finishStroke replaces this with a clean redraw.
				drawnCanvas.drawPath(currentPath, brushPaint);
			}
		}

		private void finishStroke() {
			// Extends the path from the last midpoint to the last accepted point, so the stroke
			// reaches where the finger was last tracked.
			currentPath.lineTo(lastX, lastY);
			strokePaths.add(currentPath);
			// The brush is copied so that later changes to color, width, eraser mode or emboss do
			// not alter strokes already stored.
			strokePaints.add(new Paint(brushPaint));
			// A fresh Path is created instead of resetting, because the old object is now held in
			// strokePaths.
			currentPath = new Path();
			Settings.log("Undo step=" + strokePaints.size());
			Settings.log("Redo step=" + undonePaints.size());
			// The history holds at most 23 strokes: adding the 24th moves the first into the cache
			// and removes it from both lists.
			int maxsteps = 23;
			// the oldest stroke is flattened into the cache once the undo history is full
			if (strokePaths.size()>maxsteps){
				Path oldPath = strokePaths.get(0);
				Paint oldPaint = strokePaints.get(0);
				cacheCanvas.drawPath(oldPath, oldPaint);
				strokePaths.remove(0);
				strokePaints.remove(0);
			}
			redraw();
		}

		private void redraw() {
			// The layer is fully cleared with CLEAR mode before rebuilding, because drawing
			// TRANSPARENT in the default mode would leave the old pixels unchanged.
			drawnCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
			drawnCanvas.drawBitmap(cacheBitmap, 0, 0, null);
			
			// Strokes are replayed oldest first, so eraser strokes cut through everything drawn
			// before them, including the cache.
			for (int i=0; i<strokePaths.size(); i++) {
				Path path = strokePaths.get(i);
				Paint paint = strokePaints.get(i);
				drawnCanvas.drawPath(path, paint);
				Settings.log("redrawPath["+i+"]:" + paint.getColor());
			}
			updateButtonStates();
		}

		public void redo() {
			if (undonePaths.size() > 0) {
				// The paint and the path are popped from the ends of their stacks together,
				// keeping the parallel lists aligned.
				strokePaints.add(undonePaints.remove(undonePaints.size()-1));
				strokePaths.add(undonePaths.remove(undonePaths.size() - 1));
				redraw();
				invalidate();
				updateButtonStates();
			}
			Settings.log("Undo step=" + strokePaints.size());
			Settings.log("Redo step=" + undonePaints.size());
		}

		public void setup() {
		    bitmapPaint = new Paint(Paint.DITHER_FLAG);
		    // Sizes the layer to the view. With a 600x400 texture in a 1920x1080 view, scaleX=3.2
		    // and scaleY=2.7 give a 1920x1080 bitmap; the int casts truncate any fraction.
		    drawnBitmap=Bitmap.createBitmap((int)(backgroundBitmap.getWidth()*scaleX), (int)(backgroundBitmap.getHeight()*scaleY), Bitmap.Config.ARGB_8888);
		    drawnCanvas=new Canvas(drawnBitmap);
		    // The cache is created from drawnBitmap and so takes its dimensions.
		    cacheBitmap = Bitmap.createBitmap(drawnBitmap);
		    cacheCanvas=new Canvas(cacheBitmap);
		    currentPath = new Path();
		    scaleMatrix = new Matrix();
		    // The background is stretched independently on each axis to fill the view.
		    scaleMatrix.postScale(scaleX, scaleY);
		    ready=true;
		    invalidate();
		}
		public void updateButtonStates() {
			if (strokePaths.size() == 0) {
				// A grey tint marks undo as unavailable when there is nothing to undo.
				undoButton.setColorFilter(0xFF808080);
			} else {
				undoButton.clearColorFilter();
			}
			if (undonePaths.size() == 0) {
				redoButton.setColorFilter(0xFF808080);
			} else {
				redoButton.clearColorFilter();
			}
		}
		public void saveImage(){
			FileOutputStream fos = null;
			try {
				// Scales the layer back to roughly the texture's size by dividing by the scale
				// factors, e.g. 1080/2.7 = 400 for the height; note that the height is passed
				// before the width.
				Bitmap b=Settings.scaleBitmap(drawnBitmap, (int) (drawnBitmap.getHeight()/scaleY), (int) (drawnBitmap.getWidth()/scaleX));
				// MODE_PRIVATE replaces any earlier file with the same name.
				fos = getContext().openFileOutput(Settings.drawFlagFileName, Context.MODE_PRIVATE);
				// PNG is lossless, so the quality argument of 80 has no effect.
				b.compress(Bitmap.CompressFormat.PNG, 80, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) { }
				}
			}
		}
		public void undo() {
			if (strokePaths.size() > 0) {
				// Moves the newest stroke onto the redo stacks; strokes already flattened into the
				// cache are beyond reach.
				undonePaints.add(strokePaints.remove(strokePaints.size() - 1));
				undonePaths.add(strokePaths.remove(strokePaths.size() - 1));
				redraw();
				invalidate();
				updateButtonStates();
			}
			Settings.log("Undo step=" + strokePaints.size());
			Settings.log("Redo step=" + undonePaints.size());
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (!ready) return;
			// Layers are white, then the background scaled by scaleMatrix, then the user layer.
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(backgroundBitmap, scaleMatrix, null);
			canvas.drawBitmap(drawnBitmap, 0, 0, bitmapPaint);
		}


		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			// Bitmaps are sized once in setup, not here.
			super.onSizeChanged(w, h, oldw, oldh);
		}


		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float x = event.getX();
			float y = event.getY();
			// Down, move and up start, extend and finish a stroke. Every event is consumed so the
			// view keeps receiving the gesture.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				beginStroke(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				extendStroke(x, y);
				break;
			case MotionEvent.ACTION_UP:
				finishStroke();
				break;
			default:
				// Other actions are consumed without a redraw.
				return true;
			}
			invalidate();
			return true;
		}

	}
	/**
	 * Shared brush: toolbar handlers change it, and each finished stroke stores a copy.
	 */
	private Paint brushPaint;
	private DrawView drawView;
	ImageView undoButton;
	ImageView redoButton;
	ImageView shadowButton;
	ImageView modeButton;
	/**
	 * Toggle flags for the shadow and mode buttons; each click flips the flag and updates
	 * brushPaint to match.
	 */
	private boolean embossMode;
	private boolean eraseMode;
	private Bitmap backgroundBitmap;
	private int strokeColor = Color.RED;
	private float strokeWidth = 20f;
	private MaskFilter embossFilter;
	private MaskFilter blurFilter;
	/**
	 * First set from the screen size in onCreate, then overwritten with the view size before setup
	 * uses them.
	 */
	float scaleX;
	float scaleY;
	float fitScale;
	ImageView sizeButton;
	ImageView colorButton;
	ImageView clearButton;
	ImageView saveButton;
	
	private void showColorDialog() {

		ColorPickerDialogBuilder.with(FlagDraw.this).setTitle("").initialColor(strokeColor).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
				.density(8).setOnColorSelectedListener(new OnColorSelectedListener() {
					@Override
					public void onColorSelected(int selectedColor) {

					}
				}).setPositiveButton(getString(android.R.string.ok), new ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
						// The brush color changes only on the positive button; the live selection
						// listener and cancel leave it unchanged.
						strokeColor=selectedColor;
						brushPaint.setColor(strokeColor);
					}
				})
				.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.build()
				.show();
	}
	private void showSizeDialog(){
		FrameLayout container = new FrameLayout(this);
		SeekBar seekBar = new SeekBar(this);
		// The width can range from 0 to 100. A width of 0 gives Paint's hairline, one pixel wide
		// whatever the scale.
		seekBar.setMax(100);
		seekBar.setProgress((int)strokeWidth);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		        FrameLayout.LayoutParams.MATCH_PARENT,
		        FrameLayout.LayoutParams.WRAP_CONTENT);
		container.addView(seekBar, params);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setView(container)
		       .setTitle(getString(R.string.drawpadsize))
		       .setPositiveButton(
		    		   getString(android.R.string.ok), new DialogInterface.OnClickListener(){
		   			@Override
		   			public void onClick(DialogInterface dialog, int which) {
		   				// The width is applied only on OK; dismissing the dialog keeps the old
		   				// width.
		   				strokeWidth = seekBar.getProgress();
		   				brushPaint.setStrokeWidth(strokeWidth);
		   			}
		    	});
		dialogBuilder.show();	
		
	}

	@Override
	public void onBackPressed(){
		// Back saves the drawing and closes the screen, the same as the save button.
		drawView.saveImage();
		finish();
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Initial scale factors are taken from the full screen size against the texture size.
		Point realSize=OptionActivity.getRealScreenSize(this);
		backgroundBitmap = Settings.loadFlagTexture(this);
		scaleX=realSize.x/(float)backgroundBitmap.getWidth();
		scaleY=realSize.y/(float)backgroundBitmap.getHeight();
		fitScale=scaleX<scaleY?scaleX:scaleY;

		setContentView(R.layout.drawpad);

		modeButton = (ImageView) findViewById(R.id.but_mode);
		sizeButton = (ImageView) findViewById(R.id.but_size);
		colorButton = (ImageView) findViewById(R.id.but_color);
		shadowButton = (ImageView) findViewById(R.id.but_shadow);
		undoButton = (ImageView) findViewById(R.id.but_undo);
		redoButton = (ImageView) findViewById(R.id.but_redo);
		clearButton = (ImageView) findViewById(R.id.but_clear);
		saveButton = (ImageView) findViewById(R.id.but_save);
		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				eraseMode = !eraseMode;
				if (eraseMode) {
					modeButton.setImageResource(R.drawable.outline_brush_white_36);
					// Eraser mode draws with CLEAR, so the stroke wipes pixels from the user layer
					// instead of painting them.
					brushPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				} else {
					modeButton.setImageResource(R.drawable.outline_cleaning_services_white_36);
					brushPaint.setXfermode(null);
				}
			}
		});
		
		sizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSizeDialog();						
			}
		});
		colorButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showColorDialog();						
			}
		});
		shadowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				embossMode = !embossMode;
				if (embossMode) {
					shadowButton.setImageResource(R.drawable.outline_blur_off_white_36);
					// Emboss is set on the brush, so it applies only to strokes drawn after the
					// toggle.
					brushPaint.setMaskFilter(embossFilter);
				} else {
					shadowButton.setImageResource(R.drawable.outline_blur_on_white_36);
					brushPaint.setMaskFilter(null);
				}
			}
		});

		undoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { drawView.undo(); }
		});
		redoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { drawView.redo(); }
		});
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { drawView.clear(); }
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { drawView.saveImage(); finish();}
		});

		// Both buttons start greyed because both histories are empty.
		undoButton.setColorFilter(0xFF808080);
		redoButton.setColorFilter(0xFF808080);
		drawView = new DrawView(this);
		Settings.log("Screen size="+realSize.x+"x"+realSize.y);
		// set up once the view has been laid out and its size is known
		drawView.post(new Runnable() {
			@Override
			public void run() {
				Settings.log("drawppad="+ drawView.getWidth()+"x"+ drawView.getHeight());
				// Recomputed from the laid-out view so that setup sizes the bitmaps to the view,
				// not the screen.
				scaleX=drawView.getWidth()/(float)backgroundBitmap.getWidth();
				scaleY=drawView.getHeight()/(float)backgroundBitmap.getHeight();
				drawView.setup();
			}
		});
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		drawView.setLayoutParams(params);
		((LinearLayout)findViewById(R.id.drawroot)).addView(drawView);


		// Created after the view is added, but before any touch can reach it, because onCreate
		// finishes first on the main thread.
		brushPaint = new Paint();
		brushPaint.setAntiAlias(true);
		brushPaint.setDither(true);
		brushPaint.setColor(strokeColor);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setStrokeJoin(Paint.Join.ROUND);
		brushPaint.setStrokeCap(Paint.Cap.ROUND);
		brushPaint.setStrokeWidth(strokeWidth);

		// Light comes from direction (1,1,1), with ambient 0.4, specular 6 and blur radius 3.5.
		embossFilter = new EmbossMaskFilter(new float[] { 1f, 1f, 1f }, 0.4f, 6, 3.5f);
		blurFilter = new BlurMaskFilter(8f, BlurMaskFilter.Blur.NORMAL);
	}
}
