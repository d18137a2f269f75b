// Stand-in for the colour picker library's wheel: rings of colour dots (hue by angle,
// saturation by distance from the centre), `density` rings; a touch picks the nearest dot.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {
    public enum WHEEL_TYPE {
        FLOWER,
        CIRCLE
    }

    // each dot: x, y, radius; its colour at the same index of colors
    private final List<float[]> dots = new ArrayList<float[]>();
    private final List<Integer> colors = new ArrayList<Integer>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 8;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setWheelType(WHEEL_TYPE type) {
        wheelType = type;
        buildDots();
    }

    public void setDensity(int density) {
        this.density = density;
        buildDots();
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int fallback = (int) (240 * getResources().getDisplayMetrics().density);
        int size = Math.min(resolveSize(fallback, widthSpec), resolveSize(fallback, heightSpec));
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildDots();
    }

    private void buildDots() {
        dots.clear();
        colors.clear();
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= 0) {
            return;
        }
        float step = radius / density;
        // Saturation and hue vary, but brightness stays at 1 and the dots are opaque; the
        // library's view also applies its lightness and alpha settings to the picked colour.
        float[] hsv = new float[] { 0f, 0f, 1f };
        for (int ring = 0; ring < density; ring++) {
            float r = ring * step;
            float dot = wheelType == WHEEL_TYPE.FLOWER ? step * (0.25f + 0.25f * ring / (density - 1)) : step * 0.4f;
            int count = ring == 0 ? 1 : 6 * ring;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                hsv[0] = (float) Math.toDegrees(angle);
                hsv[1] = ring / (float) (density - 1);
                dots.add(new float[] { getWidth() / 2f + r * (float) Math.cos(angle),
                        getHeight() / 2f - r * (float) Math.sin(angle), dot });
                colors.add(Color.HSVToColor(hsv));
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < dots.size(); i++) {
            float[] dot = dots.get(i);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(colors.get(i));
            canvas.drawCircle(dot[0], dot[1], dot[2], paint);
            if (colors.get(i) == selectedColor) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.BLACK);
                canvas.drawCircle(dot[0], dot[1], dot[2] * 1.3f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nearest = -1;
        float best = Float.MAX_VALUE;
        for (int i = 0; i < dots.size(); i++) {
            float dx = dots.get(i)[0] - event.getX();
            float dy = dots.get(i)[1] - event.getY();
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                nearest = i;
            }
        }
        // The selection changes only when the touch is released; the library's view already moves
        // it on ACTION_DOWN and ACTION_MOVE, and tells its listeners on ACTION_UP.
        if (nearest >= 0 && event.getAction() == MotionEvent.ACTION_UP) {
            setSelectedColor(colors.get(nearest));
            if (listener != null) {
                listener.onColorSelected(selectedColor);
            }
        }
        return true;
    }
}
