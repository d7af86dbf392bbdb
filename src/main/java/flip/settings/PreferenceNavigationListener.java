/*
 * Opens one settings screen when a preference row is clicked. Each listener is created with a page
 * number, and a click starts the screen mapped to that number.
 */
package flip.settings;

import android.content.Intent;
import android.preference.Preference;

import style_7.flipclock_7.PreferenceActivityMy;
import style_7.flipclock_7.SetAnim;
import style_7.flipclock_7.SetColor;
import style_7.flipclock_7.SetImage;
import style_7.flipclock_7.SetShow;
import style_7.flipclock_7.SetSound;
import style_7.flipclock_7.SetTheme;
import style_7.flipclock_7.SetTimeToSpeech;
import style_7.flipclock_7.SetTopmost;
import style_7.flipclock_7.UpgradeToPRO;

public final class PreferenceNavigationListener implements Preference.OnPreferenceClickListener {
    public final PreferenceActivityMy context;
    public final int page;

    public PreferenceNavigationListener(PreferenceActivityMy activity, int page) {
        this.page = page;
        this.context = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Pages 0 to 7 map to theme, colour, show, speech, animation, sound, image and upgrade;
        // any other number opens the topmost screen.
        switch (page) {
            case 0:
                // The application context only names the package for the explicit intent; the
                // launch itself goes through the activity, so no new-task flag is needed.
                context.startActivity(new Intent(context.getApplicationContext(), SetTheme.class));
                break;
            case 1:
                context.startActivity(new Intent(context.getApplicationContext(), SetColor.class));
                break;
            case 2:
                context.startActivity(new Intent(context.getApplicationContext(), SetShow.class));
                break;
            case 3:
                context.startActivity(new Intent(context.getApplicationContext(), SetTimeToSpeech.class));
                break;
            case 4:
                context.startActivity(new Intent(context.getApplicationContext(), SetAnim.class));
                break;
            case 5:
                context.startActivity(new Intent(context.getApplicationContext(), SetSound.class));
                break;
            case 6:
                context.startActivity(new Intent(context.getApplicationContext(), SetImage.class));
                break;
            case 7:
                context.startActivity(new Intent(context.getApplicationContext(), UpgradeToPRO.class));
                break;
            default:
                context.startActivity(new Intent(context.getApplicationContext(), SetTopmost.class));
                break;
        }
        // Returning false marks the click as not handled, so the preference's default click
        // handling still runs.
        return false;
    }
}
