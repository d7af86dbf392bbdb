/*
 * Handles three kinds of switch, chosen by the option number: sound on or off, speech on double
 * tap, and the always-on-top clock. The first two write into the host activity's shared state. The
 * topmost switch asks for the overlay permission when needed, saves the choice straight to
 * preferences, tells ServiceTopmost to update, and enables or disables the size controls to match.
 */
package flip.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CompoundButton;

import style_7.flipclock_7.R;
import style_7.flipclock_7.ServiceTopmost;
import style_7.flipclock_7.SetSound;
import style_7.flipclock_7.SetTimeToSpeech;
import style_7.flipclock_7.SetTopmost;

public final class OptionSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int option;
    public final Activity activity;

    public OptionSwitchListener(Activity activity, int option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 0 is sound and 1 is speech on double tap; any other value is treated as the topmost
        // switch, and the activity must be of the type cast to in that branch.
        switch (option) {
            case 0:
                ((SetSound)activity).state.settings.soundOn = isChecked;
                ((SetSound)activity).state.update();
                break;
            case 1:
                ((SetTimeToSpeech)activity).state.settings.ttsDoubleTap = isChecked;
                break;
            default:
                // From Android 6.0 (API 23) the overlay permission must be granted in system
                // settings. If it is missing, the system screen for this package opens and the
                // switch is turned back off. That setChecked(false) calls this listener again with
                // isChecked false, which stores false.
                if (isChecked && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    if (!Settings.canDrawOverlays(activity)) {
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName())));
                        buttonView.setChecked(false);
                        break;
                    }
                }
                // Saved directly to preferences rather than through the state object, so
                // ServiceTopmost.update reads the new value.
                PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("topmost_on", isChecked).apply();
                ServiceTopmost.update(activity);
                ((SetTopmost) activity).sizeSeekBar.setEnabled(((SetTopmost) activity).toggleSwitch.isChecked());
                ((SetTopmost) activity).findViewById(R.id.tv_size).setEnabled(((SetTopmost) activity).toggleSwitch.isChecked());
                break;
        }
    }
}
