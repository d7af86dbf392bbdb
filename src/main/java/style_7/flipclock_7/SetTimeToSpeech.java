/*
 * Configures spoken time with an interval spinner and a double-tap check box. onCreate turns the
 * time_interval string array into parallel arrays of labels and minute values, and preselects the
 * entry that matches state.settings.ttsInterval. OK stores the value at the spinner's position
 * under tts_by_interval, together with the double-tap flag. The menu opens the system
 * text-to-speech settings or plays a test phrase.
 */
package style_7.flipclock_7;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import flip.settings.BaseActivity;
import flip.settings.OptionSwitchListener;

import util.AppController;

public class SetTimeToSpeech extends BaseActivity {

    /**
     * Parallel arrays filled in onCreate: label i is shown in the spinner and value i is saved
     * when that entry is selected.
     */
    public String[]  intervalLabels;
    public int[]     intervalValues;
    public Spinner   intervalSpinner;

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tts, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.settings) {
            Intent launchIntent = new Intent();
            // The activity starts only if something resolves this action, so devices without that
            // settings screen do nothing instead of throwing.
            launchIntent.setAction("com.android.settings.TTS_SETTINGS");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (launchIntent.resolveActivity(getPackageManager()) != null) {
                startActivity(launchIntent);
            }
        } else if (id == R.id.test) {
            AppController.playTestSpeech(this);
        }
        // The return value comes from the base class for every item, including the ones handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            // The spinner position indexes intervalValues directly, so the adapter must keep the
            // label order built in onCreate.
            preferences.edit()
                    .putInt("tts_by_interval", intervalValues[intervalSpinner.getSelectedItemPosition()])
                    .putBoolean("tts_double_tap", state.settings.ttsDoubleTap)
                    .apply();

            AppController.notifyWidgets(this);

            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.set_time_to_speech);

        super.onCreate(savedInstanceState);

        this.intervalLabels = getResources().getStringArray(R.array.time_interval);
        this.intervalValues = new int[intervalLabels.length];

        String minutes = getString(R.string.minutes);
        // Only the first letter of the minutes word is kept as an abbreviation; an empty word
        // stays empty.
        if (minutes.length() > 0) {
            minutes = minutes.substring(0, 1);
        }

        int selectedValue = 0;
        int defaultValue = 0;
        // The first entry is left as value 0; the others are numbers of minutes
        for (int i = 0; i < intervalLabels.length; i++) {
            if (i != defaultValue) {
                // Every label after the first must be a plain integer, or parseInt throws; for
                // example, label "15" gives value 15 and is shown as "15", a space, the letter and
                // a period.
                this.intervalValues[i] = Integer.parseInt(this.intervalLabels[i]);
                this.intervalLabels[i] = this.intervalLabels[i] + " " + minutes + ".";
            }
            // Index 0 keeps value 0, so a stored interval of 0 selects it; a stored value with no
            // match leaves the selection at index 0.
            if (this.intervalValues[i] == state.settings.ttsInterval) {
                selectedValue = i;
            }
        }

        intervalSpinner = findViewById(R.id.interval);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, intervalLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        intervalSpinner.setAdapter(adapter);
        intervalSpinner.setSelection(selectedValue);

        CheckBox ttsDoubleTap = findViewById(R.id.by_double_tap);
        ttsDoubleTap.setChecked(state.settings.ttsDoubleTap);
        // Index 1 tells this box apart from the other OptionSwitchListener uses, which pass 0 for
        // sound and 2 for topmost.
        ttsDoubleTap.setOnCheckedChangeListener(new OptionSwitchListener(this, 1));
    }

}
