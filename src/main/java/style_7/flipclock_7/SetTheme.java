/*
 * Offers three fixed two-color schemes. Each color button writes its scheme into the shared
 * state.settings in memory and calls state.update(). Only OK persists color1 and color2, reapplies
 * the settings, refreshes the widgets and finishes. onCreate tints each button's icons with the
 * first color of its scheme.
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

import flip.settings.AppSettings;
import flip.settings.BaseActivity;

import util.AppController;

public class SetTheme extends BaseActivity {

    /**
     * Any index other than 0 or 1 falls to the default branch, so 2 and out-of-range values give
     * the same colors; every value is fully opaque ARGB.
     */
    public static void applyColorScheme(int i, AppSettings settings) {
        switch (i) {
            case 0:
                settings.color1 = 0xFF202020;
                settings.color2 = 0xFFF0F0F0;
                break;
            case 1:
                settings.color1 = 0xFFE0E0E0;
                settings.color2 = 0xFF808080;
                break;
            default:
                settings.color1 = 0xFF0080FF;
                settings.color2 = 0xFFFFFFFF;
                break;
        }
    }

    public void onClick(View v) {
        final int vID = v.getId();
        if (vID == R.id.ok) {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            ed.putInt("color1", state.settings.color1);
            ed.putInt("color2", state.settings.color2);
            ed.apply();

            AppController.applySettings(this);
            AppController.notifyWidgets(this);
            finish();
        } else if (vID == R.id.color_0) {
            applyColorScheme(0, state.settings);
            state.update();
        } else if (vID == R.id.color_1) {
            applyColorScheme(1, state.settings);
            state.update();
        } else if (vID == R.id.color_2) {
            applyColorScheme(2, state.settings);
            state.update();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.set_theme);

        super.onCreate(savedInstanceState);

        for (int i = 0; i < 3; i++) {
            int drawColor = 0;
            // These must stay equal to the color1 values in applyColorScheme for the buttons to
            // match the schemes they apply.
            switch (i) {
                case 0:
                    drawColor = 0xFF202020;
                    break;
                case 1:
                    drawColor = 0xFFE0E0E0;
                    break;
                default:
                    drawColor = 0xFF0080FF;
                    break;
            }
            // Buttons are looked up by the names color_0 to color_2; if one is missing,
            // findViewById returns null and the loop fails, so the layout must define all three.
            Button b = findViewById(getResources().
                                                getIdentifier("color_" + i, "id", getPackageName()));
            for (Drawable drw: b.getCompoundDrawables()) {
                if (drw != null) {
                    // SRC_IN keeps each drawable's shape and fills it with the color; OR-ing with
                    // 0xFF000000 forces full alpha.
                    drw.setColorFilter(new PorterDuffColorFilter(0xFF000000 | drawColor, PorterDuff.Mode.SRC_IN));
                }
            }
        }
    }
}
