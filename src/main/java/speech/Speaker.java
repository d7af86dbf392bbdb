/*
 * Speaks the current time in the device's time format through one shared TextToSpeech, created on
 * first use.
 */
package speech;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;

import java.util.Date;

import flip.settings.TtsInitListener;

/** Speaks the time through one TextToSpeech; a request made before it is ready waits for it. */
public final class Speaker {
    public static boolean ready, pending;
    public static TextToSpeech tts;

    public static void speak(Context context) {
        // The static engine is built on the application context, so it holds no activity.
        Context app = context.getApplicationContext();
        if (tts == null) tts = new TextToSpeech(app, new TtsInitListener(app));
        if (!ready) {
            pending = true;
            return;
        }
        pending = false;
        // QUEUE_FLUSH drops any speech still queued, so repeated requests do not pile up.
        tts.speak(DateFormat.getTimeFormat(app).format(new Date()), TextToSpeech.QUEUE_FLUSH, null, "time");
    }
}
