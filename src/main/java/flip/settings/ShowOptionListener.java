/*
 * Writes the serif-font or "00" format switch into the show screen's shared state and refreshes
 * it.
 */
package flip.settings;

import android.widget.CompoundButton;

import style_7.flipclock_7.SetShow;

public final class ShowOptionListener implements CompoundButton.OnCheckedChangeListener {
    public final int option;
    public final SetShow activity;

    public ShowOptionListener(SetShow activity, int option) {
        this.option = option;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 0 selects the serif font; any other option number sets format00.
        switch (option) {
            case 0:
                activity.state.settings.serifFont = isChecked;
                activity.state.update();
                break;
            default:
                activity.state.settings.format00 = isChecked;
                activity.state.update();
                break;
        }
    }
}
