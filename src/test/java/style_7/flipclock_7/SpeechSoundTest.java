/*
 * Checks the spoken time and the minute tone. The time-to-speech and sound pages save their
 * choices, and the test menu speaks. The running wallpaper speaks on a double tap and at minutes
 * its interval divides, adding a tone when sound is on. Static state in Speaker and AppController
 * outlives a test, so reset clears it.
 */
package style_7.flipclock_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.time.LocalTime;
import java.util.Date;

import flip.settings.FlipClockEngine;
import speech.Speaker;
import util.AppController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeechSoundTest {
    final Context app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void reset() {
        // Cleared before each test, since a leftover engine, minute or tap time from an earlier
        // test would change what is spoken; -1 means no minute seen yet.
        Speaker.tts = null;
        Speaker.ready = Speaker.pending = false;
        AppController.lastMinuteOfDay = -1;
        AppController.lastTapTime = 0;
        AppController.tone = null;
        ShadowToneGenerator.reset();
    }

    /** Completes the TTS's start; returns what it has spoken (null: nothing). */
    String spoken() {
        if (Speaker.tts == null) return null;
        ShadowTextToSpeech tts = shadowOf(Speaker.tts);
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String text = tts.getLastSpokenText();
        tts.clearLastSpokenText();
        return text;
    }

    String now() {
        return DateFormat.getTimeFormat(app).format(new Date());
    }

    @Test
    public void timeToSpeechPageSavesAndItsMenuSpeaks() {
        SetTimeToSpeech page = Robolectric.buildActivity(SetTimeToSpeech.class).setup().get();
        ((Spinner) page.findViewById(R.id.interval)).setSelection(3);
        page.findViewById(R.id.by_double_tap).performClick();
        page.findViewById(R.id.ok).performClick();
        // Spinner position 3 saves 15 minutes, and clicking by_double_tap turns it off; reopening
        // shows position 3 again.
        assertEquals(15, prefs.getInt("tts_by_interval", 0));
        assertFalse(prefs.getBoolean("tts_double_tap", true));
        assertTrue(page.isFinishing());

        page = Robolectric.buildActivity(SetTimeToSpeech.class).setup().get();
        assertEquals(3, ((Spinner) page.findViewById(R.id.interval)).getSelectedItemPosition());
        shadowOf(page).clickMenuItem(R.id.test);
        assertEquals(now(), spoken());
    }

    @Test
    public void soundPageSaves() {
        SetSound page = Robolectric.buildActivity(SetSound.class).setup().get();
        page.findViewById(R.id.sound).performClick();
        page.findViewById(R.id.ok).performClick();
        assertTrue(prefs.getBoolean("sound", false));
    }

    void tap(FlipClockEngine engine) {
        // Event times are always 0, so the gap between taps has to come from the clock that
        // idleFor advances.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** The engine's next tick sees a new minute. */
    void newMinute() {
        // Minutes of the day run 0 to 1439, so 1440 never matches, and the next tick, within 20
        // ms, takes the minute as new.
        AppController.lastMinuteOfDay = 1440;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    public void runningWallpaperSpeaksAndSounds() throws Exception {
        // Away from a minute's end, and from midnight, which every interval divides
        while (LocalTime.now().getSecond() >= 57 || LocalTime.now().toSecondOfDay() < 60) Thread.sleep(200);
        FlipClockEngine engine = LiveWallpaper.attach();
        tap(engine);
        assertNull(spoken());
        // One second apart, the taps don't count as a double tap; the next one, right after, does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(engine);
        assertNull(spoken());
        tap(engine);
        assertEquals(now(), spoken());

        LocalTime t = LocalTime.now();
        engine.settings.ttsInterval = t.getHour() * 60 + t.getMinute() + 1;
        newMinute();
        assertNull(spoken());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());

        // Every minute is a multiple of 1, and sound on adds exactly one tone.
        engine.settings.ttsInterval = 1;
        engine.settings.soundOn = true;
        newMinute();
        assertEquals(now(), spoken());
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }
}
