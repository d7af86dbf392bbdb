/*
 * Edits the card colour, the number colour and the background colour, each through a
 * ColorPickerDialog opened from its own button. The picker carries the clicked button's id as its
 * request code, which tells which colour it changes. refreshColors shows the current values on the
 * buttons. OK saves all three colours, starts or stops the floating clock, tells the widgets to
 * update and closes the page.
 */
package style_7.flipclock_7;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import flip.settings.BaseActivity;
import flip.settings.ColorPickerDialog;
import flip.settings.ColorPickerHost;

import util.AppController;

public class SetColor extends BaseActivity implements ColorPickerHost {

    /** Shows the three current colours on their buttons' swatches. */
    public final void refreshColors() {
        int[] ids = {R.id.color1, R.id.color2, R.id.color_back};
        int[] colors = {state.settings.color1, state.settings.color2, state.settings.colorBack};
        for (int i = 0; i < 3; i++) {
            // Every compound drawable of the button is tinted; the null slots are sides without a
            // drawable.
            for (Drawable drw : ((Button) findViewById(ids[i])).getCompoundDrawables()) {
                if (drw != null) {
                    // SRC_IN keeps each drawable's shape and replaces its colour with the
                    // setting's.
                    drw.setColorFilter(new PorterDuffColorFilter(colors[i], PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }

    public void onClick(View v) {
        final int vID = v.getId();
        if (vID == R.id.ok) {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            ed.putInt("color1", state.settings.color1);
            ed.putInt("color2", state.settings.color2);
            ed.putInt("color_back", state.settings.colorBack);
            ed.apply();

            // applySettings starts or stops the floating clock by its topmost_on preference.
            AppController.applySettings(this);
            AppController.notifyWidgets(this);
            finish();
        } else {
            // Any button other than color1 and color2 is taken as the background button.
            int color = vID == R.id.color1 ? state.settings.color1
                    : vID == R.id.color2 ? state.settings.color2 : state.settings.colorBack;
            Bundle args = new Bundle();
            args.putInt("color", color);
            args.putString("title", ((Button) v).getText().toString());
            // The button's id comes back with the picked colour, so the page knows which setting
            // to change.
            args.putInt("request_code", vID);
            ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.setArguments(args);
            dialog.show(getFragmentManager(), "color");
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, so the state finds the page's views.
        setContentView(R.layout.set_color);

        super.onCreate(savedInstanceState);

        refreshColors();
    }
}
