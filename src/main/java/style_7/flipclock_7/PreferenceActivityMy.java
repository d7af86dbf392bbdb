/*
 * Shows the preference screen from xml and gives each top-level entry a
 * PreferenceNavigationListener that carries the entry's index.
 */
package style_7.flipclock_7;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import flip.settings.PreferenceNavigationListener;

/** The wallpaper's settings: one entry a page, in PreferenceNavigationListener's order. */
public class PreferenceActivityMy extends PreferenceActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        PreferenceScreen screen = getPreferenceScreen();
        // The index is the entry's position on the screen, so reordering the xml changes which
        // page each entry gets.
        for (int page = 0; page < screen.getPreferenceCount(); page++) {
            screen.getPreference(page).setOnPreferenceClickListener(new PreferenceNavigationListener(this, page));
        }
    }
}
