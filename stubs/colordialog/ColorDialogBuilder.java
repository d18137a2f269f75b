// Stand-in for the colour picker library's dialog builder: an AlertDialog holding a
// ColorWheelView; OK hands the picked colour to the ColorClickListener.
package colordialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;

import colorpicker.ColorSelectedListener;
import colorpicker.ColorWheelView;

public class ColorDialogBuilder {
    private final AlertDialog.Builder builder;
    private final ColorWheelView wheel;

    private ColorDialogBuilder(Context context) {
        builder = new AlertDialog.Builder(context);
        wheel = new ColorWheelView(context);
        FrameLayout container = new FrameLayout(context);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        container.setPadding(pad, pad, pad, pad);
        container.addView(wheel);
        builder.setView(container);
    }

    public static ColorDialogBuilder with(Context context) {
        return new ColorDialogBuilder(context);
    }

    public ColorDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorDialogBuilder initialColor(int color) {
        wheel.setSelectedColor(color);
        return this;
    }

    public ColorDialogBuilder wheelType(ColorWheelView.WheelType type) {
        wheel.setWheelType(type);
        return this;
    }

    public ColorDialogBuilder density(int density) {
        wheel.setDensity(density);
        return this;
    }

    public ColorDialogBuilder setColorSelectedListener(ColorSelectedListener listener) {
        wheel.setColorSelectedListener(listener);
        return this;
    }

    public ColorDialogBuilder setPositiveButton(String text, final ColorClickListener listener) {
        builder.setPositiveButton(text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int color = wheel.getSelectedColor();
                listener.onClick(dialog, color, new Integer[] { color });
            }
        });
        return this;
    }

    public ColorDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }
}
