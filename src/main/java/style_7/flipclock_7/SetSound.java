/*
 * Binds one check box to state.settings.soundOn through OptionSwitchListener; OK saves it under
 * "sound", refreshes the widgets and closes the screen.
 */
package style_7.flipclock_7;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import flip.settings.BaseActivity;
import flip.settings.OptionSwitchListener;

import util.AppController;

public class SetSound extends BaseActivity {

    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            ed.putBoolean("sound", state.settings.soundOn);
            // commit() writes synchronously, so the value is on disk before notifyWidgets runs.
            ed.commit();

            AppController.notifyWidgets(this);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.set_sound);

        super.onCreate(savedInstanceState);

        final CheckBox sound = findViewById(R.id.sound);
        sound.setChecked(state.settings.soundOn);
        sound.setOnCheckedChangeListener(new OptionSwitchListener(this, 0));
    }
}
