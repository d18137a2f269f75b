// Stand-in for the colour picker library's listener: told of each colour picked on the wheel.
package colorpicker;

public interface ColorSelectedListener {
    void onColorSelected(int selectedColor);
}
