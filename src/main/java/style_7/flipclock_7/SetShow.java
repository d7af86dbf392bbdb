/*
 * Edits two display options, serif font and format_00, through check boxes bound to state.settings
 * by ShowOptionListener. OK writes both values to the default shared preferences, reapplies the
 * settings, refreshes the widgets and closes the screen. Leaving any other way leaves the stored
 * preferences unchanged.
 */
package style_7.flipclock_7;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import flip.settings.BaseActivity;
import flip.settings.ShowOptionListener;

import util.AppController;

public class SetShow extends BaseActivity {

    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            ed.putBoolean("serif_font", state.settings.serifFont);
            ed.putBoolean("format_00", state.settings.format00);
            // apply() updates the in-memory preferences at once and writes to disk asynchronously,
            // so applySettings below already sees the new values.
            ed.apply();

            AppController.applySettings(this);
            AppController.notifyWidgets(this);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.set_show);

        super.onCreate(savedInstanceState);

        final CheckBox serifFont = findViewById(R.id.serif_font);
        serifFont.setChecked(state.settings.serifFont);
        // The index 0 tells this box apart from the format_00 box, which uses 1.
        serifFont.setOnCheckedChangeListener(new ShowOptionListener(this, 0));

        final CheckBox format_00 = findViewById(R.id.format_00);
        format_00.setChecked(state.settings.format00);
        format_00.setOnCheckedChangeListener(new ShowOptionListener(this, 1));
    }

}
