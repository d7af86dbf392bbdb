/*
 * Settings for the topmost option: an on/off switch and a size slider, both loaded from a new
 * AppSettings read from preferences rather than from shared state. Changes go through
 * OptionSwitchListener and TopmostSizeListener. The screen also loads a banner ad and shows a help
 * dialog on the first visit only.
 */
package style_7.flipclock_7;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SeekBar;
import android.widget.Switch;

import com.yandex.mobile.ads.banner.BannerAdView;

import flip.settings.AppSettings;
import flip.settings.OptionSwitchListener;
import flip.settings.TopmostSizeListener;

import util.AppController;

public class SetTopmost extends Activity {
    public static final int defaultValue = 0;

    public SeekBar sizeSeekBar;
    public Switch toggleSwitch;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_topmost);
        BannerAdView yandexView = findViewById(R.id.yandex_view);
        AppController.loadBanner(yandexView);

        AppSettings settings = new AppSettings();
        settings.loadPreferences(this);

        toggleSwitch = findViewById(R.id.on);
        toggleSwitch.setChecked(settings.topmostOn);
        toggleSwitch.setOnCheckedChangeListener(new OptionSwitchListener(this, 2));

        // Seek bar covers sizes from 48 to 256
        sizeSeekBar = findViewById(R.id.size);
        sizeSeekBar.setMax(208);
        // Progress is the size minus 48: size 48 gives 0, size 100 gives 52 and size 256 gives
        // 208.
        sizeSeekBar.setProgress(settings.topmostSize - 48);
        sizeSeekBar.setOnSeekBarChangeListener(new TopmostSizeListener(this));
        // The slider and its label follow the switch only as it is at creation; this method does
        // not track later toggles.
        sizeSeekBar.setEnabled(this.toggleSwitch.isChecked());
        findViewById(R.id.tv_size).setEnabled(this.toggleSwitch.isChecked());

        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(true);
            bar.setHomeAsUpIndicator(R.drawable.ic_back);
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag defaults to true and is cleared before the dialog is shown, so the help appears
        // at most once, even if the dialog is dismissed or the activity is recreated.
        if (preferences.getBoolean("topmost_help", true)) {
            preferences.edit().putBoolean("topmost_help", false).apply();

            // The message is looked up by name, and getIdentifier returns 0 if no such string
            // exists.
            int messageId = this.getResources().getIdentifier("topmost_help", "string", this.getPackageName());
            new AlertDialog.Builder(this)
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(messageId)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items; the up arrow comes from the action bar setup
        // in onCreate.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // android.R.id.home is the up arrow enabled in onCreate, and pressing it just closes this
        // screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
