/*
 * Moves the colour picker to a tapped gradient swatch's colour and leaves the gradient row as it
 * is.
 */
package flip.settings;

import android.view.View;

public final class GradientPositionListener implements View.OnClickListener {
    public final ColorPickerDialog dialog;

    public GradientPositionListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // The tag holds the swatch's colour.
        dialog.animateToColor((Integer) v.getTag());
    }
}
