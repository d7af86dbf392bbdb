/*
 * Checks what the wallpaper engine draws and when it flips: the background and card colours, a
 * saved back.png cropped to the screen under the cards, the minute-flip state fields over time,
 * and the digit formats of AppController.drawHalf. prefs writes the colours and duration the
 * engine reads. startMinuteFlip makes the engine's stored minute stale so its next tick flips.
 */
package style_7.flipclock_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalTime;

import flip.settings.AppSettings;
import flip.settings.FlipClockEngine;
import util.AppController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
    final Context app = RuntimeEnvironment.getApplication();

    void prefs(int animDuration) {
        // commit writes at once, so an engine attached or reloaded next sees these values.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("color1", 0xFF123456)
                .putInt("color_back", 0xFF00FF00).putInt("anim_duration", animDuration).commit();
    }

    @Test
    public void drawsCardsOverBackgroundColourThenSavedImage() throws Exception {
        prefs(0);
        FlipClockEngine engine = LiveWallpaper.attach();
        Bitmap frame = LiveWallpaper.lastFrame(engine);
        // 320x470 display: cards of 144 px from (11, 163), the minute card from x 164
        assertEquals(0xFF00FF00, frame.getPixel(5, 5));
        // The hour card spans x 11 to 155, so 151 is inside it. x 160 lies in the gap before the
        // minute card at 164, and (5, 5) is outside both.
        assertEquals(0xFF123456, frame.getPixel(11 + 140, 163 + 30));
        assertEquals(0xFF123456, frame.getPixel(164 + 4, 163 + 110));
        assertEquals(0xFF00FF00, frame.getPixel(160, 163 + 30));

        // A 640x470 image: only its middle 320 columns (blue) fit the screen
        Bitmap image = Bitmap.createBitmap(640, 470, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        for (int x = 160; x < 480; x++)
            for (int y = 0; y < 470; y++) image.setPixel(x, y, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "back.png"))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // This preference change makes the engine reload and redraw with the new file; idling lets
        // that run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("theme_name", "x").commit();
        shadowOf(Looper.getMainLooper()).idle();
        frame = LiveWallpaper.lastFrame(engine);
        // The image has the screen's height, so columns 160 to 479 are shown: both corners are
        // blue, where a left-aligned image would show red.
        assertEquals(Color.BLUE, frame.getPixel(2, 2));
        assertEquals(Color.BLUE, frame.getPixel(317, 467));
        assertEquals(0xFF123456, frame.getPixel(11 + 140, 163 + 30));
    }

    /** Attaches the engine with that duration and makes its next tick start a minute flip. */
    FlipClockEngine startMinuteFlip(int animDuration) throws Exception {
        while (LocalTime.now().getSecond() >= 57) Thread.sleep(200);
        prefs(animDuration);
        FlipClockEngine engine = LiveWallpaper.attach();
        // Wraps 59 to 0, so the stored minute now differs from the clock; staying below 57 s keeps
        // the real minute from changing too.
        engine.minute = (engine.minute + 1) % 60;
        return engine;
    }

    @Test
    public void changedMinuteFlipsToTheNewBottomHalf() throws Exception {
        FlipClockEngine engine = startMinuteFlip(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        // Only the minute was made stale, so only the minute card may flip.
        assertTrue(engine.minuteFlipping);
        assertFalse(engine.hourFlipping);
        // Kept to check that the finished flip installs this same bitmap object as the new bottom.
        Bitmap newBottom = engine.nextMinuteBottom;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(engine.flipSecondHalf);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(engine.minuteFlipping);
        assertSame(newBottom, engine.minuteBottom);
        assertEquals(LocalTime.now().getMinute(), engine.minute);
    }

    @Test
    public void flipEndsWhenItsDurationIsShortenedMidway() throws Exception {
        FlipClockEngine engine = startMinuteFlip(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Halfway through a first half of 100 frames, each half shrinks to 10 frames
        prefs(100);
        // The flip is already past the new half length, so it must end within these 300 ms rather
        // than run its old full course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(engine.minuteFlipping);
    }

    Bitmap half(boolean is24Hour, boolean format00, boolean isHour, int value, int hour12, int ampm) {
        // A fresh AppSettings loaded from preferences, with only the two format flags overridden
        // per call.
        AppSettings s = new AppSettings();
        s.loadPreferences(app);
        s.is24Hour = is24Hour;
        s.format00 = format00;
        Bitmap b = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        AppController.drawHalf(b, false, isHour, value, hour12, ampm, s);
        return b;
    }

    @Test
    public void drawHalfHourFormats() {
        // Cleared first: the rounded corner shows through
        assertEquals(0, half(true, false, false, 5, 0, 0).getPixel(0, 59));
        // Minutes always have two digits; hours only with format00
        assertTrue(half(true, true, true, 5, 5, 0).sameAs(half(true, false, false, 5, 0, 0)));
        assertFalse(half(true, false, true, 5, 5, 0).sameAs(half(true, false, false, 5, 0, 0)));
        // 24-hour time shows value and no mark
        assertTrue(half(true, false, true, 15, 3, 0).sameAs(half(true, false, true, 15, 3, 1)));
        assertFalse(half(true, false, true, 15, 3, 1).sameAs(half(true, false, true, 3, 3, 1)));
        // 12-hour time shows hour12 (0 as 12) with an AM/PM mark
        assertTrue(half(false, false, true, 15, 3, 1).sameAs(half(false, false, true, 3, 3, 1)));
        assertTrue(half(false, false, true, 0, 0, 0).sameAs(half(false, false, true, 12, 12, 0)));
        assertFalse(half(false, false, true, 3, 3, 0).sameAs(half(false, false, true, 3, 3, 1)));
    }
}
