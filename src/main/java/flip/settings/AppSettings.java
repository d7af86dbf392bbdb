/*
 * Holds every clock setting in public fields and fills them from the default shared preferences in
 * one call. loadPreferences must run before the fields are read, because a new instance only has
 * Java defaults. The colour fields depend on SetTheme.applyColorScheme running first, since its
 * result becomes the fallback for the two foreground colours.
 */
package flip.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;

import style_7.flipclock_7.SetTheme;

public final class AppSettings {
    public static boolean initialized = false;
    public String themeName;
    public boolean keepScreenOn;
    public boolean serifFont;
    /* TimeToSpeech */
    public boolean ttsDoubleTap;
    public int ttsInterval;
    /* Color */
    public int color1, color2, colorBack;
    /* Show */
    public boolean format00;
    /* Anim */
    public int animDuration;
    /* Sound */
    public boolean soundOn;
    public boolean is24Hour;
    /* Topmost */
    public boolean topmostOn;
    public int topmostSize, topmostX, topmostY;

    public final void loadPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        keepScreenOn = sp.getBoolean("keep_screen_on", false);
        serifFont = sp.getBoolean("serif_font", false);
        ttsDoubleTap = sp.getBoolean("tts_double_tap", true);
        ttsInterval = sp.getInt("tts_by_interval", 0);
        // Writes the scheme-0 colours into this object, so color1 and color2 have a value to fall
        // back to when the preferences hold none.
        SetTheme.applyColorScheme(0, this);
        // OR-ing with 0xFF000000 forces full opacity whatever alpha was stored, so a stored
        // 0x00123456 becomes 0xFF123456.
        color1 = sp.getInt("color1", color1) | 0xFF000000;
        color2 = sp.getInt("color2", color2) | 0xFF000000;
        // With no stored value the background is 0 with full alpha added, which is opaque black.
        colorBack = sp.getInt("color_back", 0) | 0xFF000000;
        format00 = sp.getBoolean("format_00", false);
        animDuration = sp.getInt("anim_duration", 1000);
        soundOn = sp.getBoolean("sound", false);
        // Read from the system time-format setting, not from the app's own preferences.
        is24Hour = DateFormat.is24HourFormat(context);
        topmostOn = sp.getBoolean("topmost_on", false);
        topmostSize = sp.getInt("topmost_size", 64);
        topmostX = sp.getInt("topmost_x", -1);
        topmostY = sp.getInt("topmost_y", 0);
    }
}
