// Stand-in for the colour picker library's dialog button listener: gets the picked colour.
package colordialog;

import android.content.DialogInterface;

public interface ColorClickListener {
    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
