/*
 * Checks the settings list and three pages that draw a preview. Every list entry starts its page,
 * and choices on the theme, show and animation pages change the preview image and, on OK, the
 * default shared preferences. preview idles the main looper before reading the image, since
 * redraws may be posted; count tallies pixels of one exact colour.
 */
package style_7.flipclock_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsPagesTest {
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void eachEntryOpensItsPage() {
        PreferenceActivityMy list = Robolectric.buildActivity(PreferenceActivityMy.class).setup().get();
        // Must follow the list's order: entry i has to start pages[i], and the count check makes
        // an extra or missing entry fail.
        Class<?>[] pages = {SetTheme.class, SetColor.class, SetShow.class, SetTimeToSpeech.class,
                SetAnim.class, SetSound.class, SetImage.class, UpgradeToPRO.class, SetTopmost.class};
        ListView view = list.getListView();
        assertEquals(pages.length, view.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            view.performItemClick(null, i, i);
            assertEquals(pages[i].getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        }
    }

    static Bitmap preview(Activity page) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.preview)).getDrawable()).getBitmap();
    }

    /**
     * Matches whole ARGB values, so blended edge pixels don't count; hence the loose thresholds
     * such as more than 5000.
     */
    static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++)
            for (int y = 0; y < bitmap.getHeight(); y++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void themeSchemeRedrawsThePreviewAndSaves() {
        SetTheme page = Robolectric.buildActivity(SetTheme.class).setup().get();
        // The default scheme fills the cards with dark grey 0xFF202020.
        assertTrue(count(preview(page), 0xFF202020) > 5000);
        page.findViewById(R.id.color_2).performClick();
        Bitmap blue = preview(page);
        // color_2 gives blue cards: over 5000 blue pixels and none of the old grey left. OK then
        // saves blue as color1 and white as color2.
        assertTrue(count(blue, 0xFF0080FF) > 5000);
        assertEquals(0, count(blue, 0xFF202020));
        page.findViewById(R.id.ok).performClick();
        assertEquals(0xFF0080FF, prefs.getInt("color1", 0));
        assertEquals(0xFFFFFFFF, prefs.getInt("color2", 0));
        assertTrue(page.isFinishing());
    }

    @Test
    public void showOptionsRedrawThePreviewAndSave() {
        SetShow page = Robolectric.buildActivity(SetShow.class).setup().get();
        Bitmap before = preview(page);
        page.findViewById(R.id.serif_font).performClick();
        // If the page redrew into the same bitmap object, before would equal itself and this would
        // fail, so the page must show a new bitmap.
        assertFalse(before.sameAs(preview(page)));
        page.findViewById(R.id.format_00).performClick();
        page.findViewById(R.id.ok).performClick();
        assertTrue(prefs.getBoolean("serif_font", false));
        assertTrue(prefs.getBoolean("format_00", false));
    }

    @Test
    public void animDurationFlipsThePreviewAndSaves() {
        SetAnim page = Robolectric.buildActivity(SetAnim.class).setup().get();
        RadioGroup group = page.findViewById(R.id.anim_duration);
        // The fifth choice is checked at start; index 2 is the one that saves 500 ms.
        assertTrue(((RadioButton) group.getChildAt(4)).isChecked());
        // Paused, the choreographer runs frames only as the test advances the looper clock.
        ShadowChoreographer.setPaused(true);
        group.getChildAt(2).performClick();
        ImageView view = page.findViewById(R.id.preview);
        // The flip starts on the next frame; half way through its 500 ms the cards stand edge-on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(view.getScaleY() < 0.2f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // 20 + 250 + 300 = 570 ms covers the 500 ms flip after its start frame, so the view is
        // back at full height.
        assertEquals(1f, view.getScaleY(), 0f);
        page.findViewById(R.id.ok).performClick();
        assertEquals(500, prefs.getInt("anim_duration", 0));
    }
}
