/*
 * Runs when OK is pressed in the colour picker and writes the picked colour into one of three
 * colour settings. The slot is chosen by the dialog's requestCode, which holds one of three view
 * ids. A new background colour is also faded in on the settings screen. The host must be a
 * SetColor, which this code casts to.
 */
package flip.settings;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.graphics.Color;

import style_7.flipclock_7.R;
import style_7.flipclock_7.SetColor;

public final class ColorDialogOkListener implements DialogInterface.OnClickListener {
    public final ColorPickerDialog dialog;

    public ColorDialogOkListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // getActivity returns null once the fragment is detached, and then nothing is changed.
        ColorPickerHost context = (ColorPickerHost) this.dialog.getActivity();
        if (context != null) {
            int mode = this.dialog.requestCode;
            // Builds an opaque colour from the three slider positions, one per channel.
            int color = Color.argb(255, this.dialog.redBar.getProgress(), this.dialog.greenBar.getProgress(), this.dialog.blueBar.getProgress());
            AppState appState = ((SetColor) context).state;
            switch (mode) {
                case R.id.color1:
                    appState.settings.color1 = color;
                    break;
                case R.id.color2:
                    appState.settings.color2 = color;
                    break;
                case R.id.color_back:
                    // The old background is captured before it is overwritten, so the fade runs
                    // from the previous colour to the new one over 750 ms.
                    int[] animateColors = new int[]{appState.settings.colorBack, 0};
                    appState.settings.colorBack = color;
                    animateColors[1] = appState.settings.colorBack;
                    ObjectAnimator colorAnim = ObjectAnimator.ofArgb(((SetColor) context).findViewById(R.id.iv_back), "backgroundColor", animateColors);
                    colorAnim.setDuration(750L);
                    colorAnim.start();
                    break;
            }
            ((SetColor) context).refreshColors();
            appState.update();
        }
    }
}
