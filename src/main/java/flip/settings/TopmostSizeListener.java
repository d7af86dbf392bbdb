/*
 * Saves the floating clock size from a seek bar straight to preferences on every change, including
 * changes made in code.
 */
package flip.settings;

import android.preference.PreferenceManager;
import android.widget.SeekBar;

import style_7.flipclock_7.SetTopmost;

public final class TopmostSizeListener implements SeekBar.OnSeekBarChangeListener {
    public final SetTopmost activity;

    public TopmostSizeListener(SetTopmost activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stored as progress + 48, so progress 0 saves 48 and progress 16 saves 64, which is the
        // default size AppSettings reads.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("topmost_size", progress + 48).apply();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
