/*
 * Lets the user choose the flip animation's duration from radio buttons and saves it on OK.
 * AnimDurationChangeListener takes each new choice.
 */
package style_7.flipclock_7;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioGroup;

import flip.settings.AnimDurationChangeListener;
import flip.settings.BaseActivity;

import util.AppController;

public class SetAnim extends BaseActivity {

    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            // Only anim_duration is written; the widgets are told to redraw before the page
            // closes.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit()
                    .putInt("anim_duration", state.settings.animDuration)
                    .apply();

            AppController.notifyWidgets(this);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout must be set before super.onCreate, because BaseActivity's AppState looks up
        // the preview and background views.
        setContentView(R.layout.set_anim);

        super.onCreate(savedInstanceState);

        // The buttons stand for 0, 250, 500, 750 and 1000 ms.
        RadioGroup group = findViewById(R.id.anim_duration);
        // 500 ms selects child 500/250 = 2; a duration must be 0 to 1000 in steps of 250 to match
        // a button.
        group.check(group.getChildAt(state.settings.animDuration / 250).getId());
        group.setOnCheckedChangeListener(new AnimDurationChangeListener(this));
    }
}
