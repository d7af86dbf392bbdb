/*
 * Builds a dialog for picking an opaque RGB colour, with one slider per channel, a preview strip,
 * a row of 13 preset swatches and a row of 13 shades of the current colour. onCreateDialog reads
 * the starting colour, title and request code from the fragment arguments, builds both swatch
 * rows, then animates the sliders and shade row to the starting colour. Each slider change
 * recolours the preview from all three bars. The OK button passes the dialog to
 * ColorDialogOkListener, which reads the sliders and requestCode. The shade row keeps each
 * swatch's current colour in its view tag, so later updates can animate from it.
 */
package flip.settings;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import style_7.flipclock_7.R;

public final class ColorPickerDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener {
    /**
     * Thirteen RGB values without alpha, one per preset swatch; alpha is added where they are
     * used.
     */
    public static final int[] presetColors = {
            0xFF0000, 0xFF8000, 0xFFFF00,
            0x80FF00, 0x00FF00, 0x00FF80,
            0x00FFFF, 0x0080FF, 0x0000FF,
            0x8000FF, 0xFF00FF, 0xFF0080,
            0x808080
    };
    public SeekBar redBar, greenBar, blueBar;
    public TextView tv;
    public View layout;
    /**
     * Copied from the arguments so the OK listener knows which setting to change.
     */
    public int requestCode;

    /**
     * Starts three independent 500 ms animations, each moving one slider from its current position
     * to that channel of the colour. Each frame's setProgress fires onProgressChanged, so the
     * preview follows the motion.
     */
    public final void animateToColor(int color) {
        SeekBar bar;
        ValueAnimator colorAnim;
        bar = this.redBar;
        colorAnim = ValueAnimator.ofInt(bar.getProgress(), Color.red(color));
        colorAnim.setDuration(500L);
        colorAnim.addUpdateListener(new SeekBarUpdateListener(bar));
        colorAnim.start();
        bar = this.greenBar;
        colorAnim = ValueAnimator.ofInt(bar.getProgress(), Color.green(color));
        colorAnim.setDuration(500L);
        colorAnim.addUpdateListener(new SeekBarUpdateListener(bar));
        colorAnim.start();
        bar = this.blueBar;
        colorAnim = ValueAnimator.ofInt(bar.getProgress(), Color.blue(color));
        colorAnim.setDuration(500L);
        colorAnim.addUpdateListener(new SeekBarUpdateListener(bar));
        colorAnim.start();
    }

    /**
     * Draws a black, colour, white gradient across a 13×1 bitmap and uses each pixel as the target
     * of one shade swatch, so index 0 is near black, index 6 near the colour and index 12 near
     * white.
     */
    public final void updateGradient(int color) {
        // Forces full opacity, because the preset values passed in carry no alpha.
        color = color | 0xFF000000;
        Bitmap bitmap = Bitmap.createBitmap(13, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Shader shader = new LinearGradient(0.0F, 0.0F, bitmap.getWidth(), 0.0F, new int[]{0xFF000000, color, 0xFFFFFFFF}, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        canvas.drawPaint(paint);
        ViewGroup group = layout.findViewById(R.id.gradient);
        for (int i = 0; i < 13; i++) {
            // True for greys, such as 0x808080, where all three channels are equal.
            boolean match = (Color.blue(color) == Color.red(color)) && (Color.blue(color) == Color.green(color));
            int target = bitmap.getPixel(i, 0);
            // For grey colours the ends are pure black and pure white
            if (match) {
                if (i == 0)
                    target = 0xFF000000;
                else if (i == 12)
                    target = 0xFFFFFFFF;
            }
            TextView tv = (TextView) group.getChildAt(i);
            // The tag holds the swatch's current colour, so the fade starts from what is shown; a
            // new swatch starts from tag 0, which is transparent.
            int bg = (Integer) tv.getTag();
            tv.setTag(target);
            // ArgbEvaluator blends each channel separately; plain integer steps between two packed
            // colours would pass through unrelated hues.
            ValueAnimator colorAnim = ObjectAnimator.ofObject(tv, "backgroundColor",
                    new ArgbEvaluator(), bg, target);
            colorAnim.setDuration(500);
            colorAnim.start();
        }
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment must have been given arguments with these three keys, or getArguments()
        // returns null here.
        int color = getArguments().getInt("color");
        String name = getArguments().getString("title");
        requestCode = getArguments().getInt("request_code");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.pref_color, null);
        redBar = layout.findViewById(R.id.seekBarR);
        greenBar = layout.findViewById(R.id.seekBarG);
        blueBar = layout.findViewById(R.id.seekBarB);
        tv = layout.findViewById(R.id.textView);
        animateToColor(color);
        redBar.setOnSeekBarChangeListener(this);
        greenBar.setOnSeekBarChangeListener(this);
        blueBar.setOnSeekBarChangeListener(this);
        redBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        redBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        greenBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        greenBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        blueBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        blueBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        // Both swatch rows use this height, and each swatch has width 0 with weight 1, so the 13
        // cells split the row width equally.
        int dp_min = getResources().getDimensionPixelSize(R.dimen.dp_min);

        ViewGroup group1 = layout.findViewById(R.id.preset);
        ViewGroup group2 = layout.findViewById(R.id.gradient);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        // Every swatch but the first gets a small left margin, giving a gap only between
        // neighbours.
        param2.setMargins(getResources().getDimensionPixelSize(R.dimen.dp_1), 0, 0, 0);
        View.OnClickListener listener = new PresetColorListener(this);
        View.OnClickListener listener2 = new GradientPositionListener(this);
        // Builds the preset row and the shade row together, one cell of each per pass, so both
        // rows have 13 children, matching the indexes used in updateGradient.
        for (int i = 0; i < 13; i++) {
            TextView presetText = new TextView(layout.getContext());
            presetText.setHeight(dp_min);
            presetText.setWidth(0);
            presetText.setBackgroundColor(presetColors[i] | 0xFF000000);
            // Keeps the opaque preset colour on the view so a click handler can read it without
            // recomputing.
            presetText.setTag((presetColors[i] | 0xFF000000));
            presetText.setOnClickListener(listener);
            presetText.setContentDescription(getString(R.string.colors) + " " + Integer.toHexString(presetColors[i]));
            if (i == 0)
                group1.addView(presetText, param);
            else
                group1.addView(presetText, param2);
            TextView gradientText = new TextView(layout.getContext());
            gradientText.setHeight(dp_min);
            gradientText.setWidth(0);
            gradientText.setOnClickListener(listener2);
            // Seeds the tag read by updateGradient, which casts it to Integer and would fail on a
            // view with no tag.
            gradientText.setTag(0);
            gradientText.setContentDescription(getString(R.string.colors) + " " + i);
            if (i == 0)
                group2.addView(gradientText, param);
            else
                group2.addView(gradientText, param2);
        }
        // The gradient is first built from the passed colour.
        updateGradient(color);

        // Cancel has no listener, so it only closes the dialog and no setting changes.
        builder.setView(layout)
                .setTitle(name)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new ColorDialogOkListener(this))
                .setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
        // All three bars are read, not just the one that moved, so the preview always shows the
        // full colour.
        tv.setBackgroundColor(Color.argb(0xFF, redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress()));
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
