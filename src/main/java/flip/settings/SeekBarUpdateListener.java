/*
 * Moves a seek bar to each new value of an integer animation, one frame at a time.
 */
package flip.settings;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;
import android.widget.SeekBar;

public final class SeekBarUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final ProgressBar bar;

    public SeekBarUpdateListener(SeekBar bar) {
        this.bar = bar;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        // The cast holds because every animator this listener is given is built with
        // ValueAnimator.ofInt.
        int val = (Integer) animator.getAnimatedValue();
        bar.setProgress(val);
    }
}
