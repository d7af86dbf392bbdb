/*
 * Drives SetColor under Robolectric with native graphics. It opens the colour picker from a page
 * button, sets the red, green and blue bars and presses the dialog's positive button. It then
 * checks the page's state, its background view and the saved preferences. The tests cover saving
 * the background colour, preset and gradient swatches moving the bars, and each pick changing only
 * the colour whose button opened the picker.
 */
package style_7.flipclock_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import flip.settings.AppSettings;
import flip.settings.ColorPickerDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetColorTest {
    /**
     * Each test gets a fresh page, created, started and resumed.
     */
    final SetColor page = Robolectric.buildActivity(SetColor.class).setup().get();

    /** Opens the picker from the page's button and lets its bars settle. */
    ColorPickerDialog open(int button) {
        page.findViewById(button).performClick();
        // The dialog is shown through a fragment transaction, which is forced to run here so the
        // lookup by SetColor's tag finds it.
        page.getFragmentManager().executePendingTransactions();
        // Idling runs work the dialog posted, so the bars have settled before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return (ColorPickerDialog) page.getFragmentManager().findFragmentByTag("color");
    }

    void pick(ColorPickerDialog dialog, int r, int g, int b) {
        // The bars take 0-255 per channel, so 0x11, 0x22, 0x33 picks #112233.
        dialog.redBar.setProgress(r);
        dialog.greenBar.setProgress(g);
        dialog.blueBar.setProgress(b);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int background(View v) {
        // Works only for views whose background is a plain ColorDrawable.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void backgroundColourIsPickedAndSaved() {
        ColorPickerDialog dialog = open(R.id.color_back);
        // The request code is the id of the button that opened the picker.
        assertEquals(R.id.color_back, dialog.requestCode);
        // All three bars start at 0, since the page's starting background colour has no red, green
        // or blue.
        assertEquals(0, dialog.redBar.getProgress() + dialog.greenBar.getProgress() + dialog.blueBar.getProgress());
        pick(dialog, 0x11, 0x22, 0x33);
        // The pick repaints the page's background view at once, before OK, with full alpha.
        assertEquals(0xFF112233, background(page.findViewById(R.id.iv_back)));
        page.findViewById(R.id.ok).performClick();
        // OK writes color_back; a missing key would return the 0 default and fail the match.
        assertEquals(0xFF112233, PreferenceManager.getDefaultSharedPreferences(page).getInt("color_back", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void presetAndGradientSwatchesMoveTheBars() {
        ColorPickerDialog dialog = open(R.id.color1);
        ViewGroup presets = dialog.layout.findViewById(R.id.preset);
        ViewGroup gradient = dialog.layout.findViewById(R.id.gradient);
        // Preset swatch 4 is expected to be pure green.
        presets.getChildAt(4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, dialog.redBar.getProgress());
        assertEquals(255, dialog.greenBar.getProgress());
        assertEquals(0, dialog.blueBar.getProgress());
        // The dialog's sample view tv shows the picked colour.
        assertEquals(0xFF00FF00, background(dialog.tv));
        // The gradient runs from black through green to white
        int middle = (Integer) gradient.getChildAt(6).getTag();
        // Swatch 6 is near pure green and swatch 1 dark, and a swatch's tag and background hold
        // the same colour.
        assertTrue(Color.green(middle) > 200 && Color.red(middle) < 60 && Color.blue(middle) < 60);
        assertEquals(middle, background(gradient.getChildAt(6)));
        assertTrue(Color.green((Integer) gradient.getChildAt(1).getTag()) < 60);

        // Tapping a gradient swatch moves the bars and the sample to that swatch's colour.
        gradient.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int swatch = (Integer) gradient.getChildAt(2).getTag();
        assertEquals(Color.green(swatch), dialog.greenBar.getProgress());
        assertEquals(swatch, background(dialog.tv));
    }

    @Test
    public void okChangesOnlyThePickedColour() {
        // Refers to the page's settings object itself, so the colours are copied out as values
        // before the picks.
        AppSettings before = page.state.settings;
        int color2 = before.color2, back = before.colorBack;
        // A pick from color1 changes only color1 and one from color2 only color2; the background
        // stays the same throughout.
        pick(open(R.id.color1), 1, 2, 3);
        assertEquals(Color.rgb(1, 2, 3), page.state.settings.color1);
        assertEquals(color2, page.state.settings.color2);
        assertEquals(back, page.state.settings.colorBack);
        int color1 = page.state.settings.color1;
        pick(open(R.id.color2), 4, 5, 6);
        assertEquals(Color.rgb(4, 5, 6), page.state.settings.color2);
        assertEquals(color1, page.state.settings.color1);
        assertEquals(back, page.state.settings.colorBack);
    }
}
