/*
 * Gives every settings page an AppState and draws the preview once. It runs after the subclass's
 * setContentView, so the view lookups find the page's views.
 */
package flip.settings;

import android.app.Activity;
import android.os.Bundle;

/** A settings page with the clock's preview. Subclasses set their layout before onCreate. */
public class BaseActivity extends Activity {
    public AppState state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = new AppState(this);
        state.update();
    }
}
