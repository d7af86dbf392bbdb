/*
 * Stores the animation length chosen in a radio group on the animation settings screen, then asks
 * the shared state to apply it and refresh.
 */
package flip.settings;

import android.widget.RadioGroup;

import style_7.flipclock_7.SetAnim;

public final class AnimDurationChangeListener implements RadioGroup.OnCheckedChangeListener {
    public final SetAnim animActivity;

    public AnimDurationChangeListener(SetAnim activity) {
        this.animActivity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int id) {
        // The duration is the checked button's position times 250, so the third button (index 2)
        // gives 500.
        animActivity.state.settings.animDuration = radioGroup.indexOfChild(radioGroup.findViewById(id)) * 250;
        animActivity.state.applyAnimDuration();
        animActivity.state.update();
    }
}
