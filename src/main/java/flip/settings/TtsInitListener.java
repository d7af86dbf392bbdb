/*
 * Text-to-speech start-up callback that marks the speaker ready and speaks any request that came
 * in while the engine was starting.
 */
package flip.settings;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import speech.Speaker;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Context context;

    public TtsInitListener(Context context) { this.context = context; }

    @Override
    public final void onInit(int status) {
        // Ready is set whatever status the engine reports.
        Speaker.ready = true;
        if (Speaker.pending)
            Speaker.speak(context);
    }
}
