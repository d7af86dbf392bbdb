/*
 * Moves the colour picker to a tapped preset swatch's colour.
 */
package flip.settings;

import android.view.View;

public final class PresetColorListener implements View.OnClickListener {
    public final ColorPickerDialog dialog;

    public PresetColorListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The tag holds the swatch's colour.
        int color = (Integer) v.getTag();
        dialog.animateToColor(color);
        // Unlike a gradient swatch, a preset also rebuilds the gradient row from the new colour.
        dialog.updateGradient(color);
    }
}
