/*
 * Checks the floating clock drawn over other apps. With overlay permission the SetTopmost switch
 * saves topmost_on and starts ServiceTopmost, whose view is added to the window manager. The seek
 * bar resizes it, switching off stops the service, and a drag saves the new position. Robolectric
 * only records started services, so startedService takes the recorded intent and runs the service
 * through create and start by hand.
 */
package style_7.flipclock_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TopmostTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /** Plays Android's part: runs the service that the app started. */
    ServiceController<ServiceTopmost> startedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(ServiceTopmost.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildService(ServiceTopmost.class, intent).create().startCommand(0, 1);
    }

    static List<?> windows(ServiceTopmost service) {
        // The views added through the service's window manager, as the shadow records them.
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(WindowManager.class))).getViews();
    }

    @Test
    public void switchShowsSizesAndRemovesTheFloatingClock() {
        ShadowSettings.setCanDrawOverlays(true);
        SetTopmost page = Robolectric.buildActivity(SetTopmost.class).setup().get();
        assertFalse(page.sizeSeekBar.isEnabled());
        page.toggleSwitch.performClick();
        assertTrue(prefs.getBoolean("topmost_on", false));
        assertTrue(page.sizeSeekBar.isEnabled());
        ServiceController<ServiceTopmost> controller = startedService();
        ServiceTopmost service = controller.get();
        assertTrue(windows(service).contains(service.view));
        // 64 dp cards at mdpi, side by side with a gap, at the right edge
        assertEquals(64, service.view.getLayoutParams().height);
        assertEquals(320 - 132, service.params.x);

        // Progress 52 must give 100 px cards and a 206 px wide clock; idling lets the change reach
        // the running service.
        page.sizeSeekBar.setProgress(100 - 48);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, service.view.getLayoutParams().height);
        assertEquals(206, service.view.getLayoutParams().width);

        page.toggleSwitch.performClick();
        assertFalse(prefs.getBoolean("topmost_on", true));
        assertEquals(ServiceTopmost.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Robolectric only records the stop, so the test destroys the service itself; its view
        // must then leave the window manager.
        controller.destroy();
        assertFalse(windows(service).contains(service.view));
    }

    @Test
    public void withoutOverlayPermissionTheSwitchStaysOff() {
        SetTopmost page = Robolectric.buildActivity(SetTopmost.class).setup().get();
        // Without setCanDrawOverlays the permission is absent: the switch falls back off, nothing
        // is saved and the overlay-permission settings screen opens.
        page.toggleSwitch.performClick();
        assertFalse(page.toggleSwitch.isChecked());
        assertFalse(prefs.getBoolean("topmost_on", false));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void helpShowsOnTheFirstVisitOnly() {
        Robolectric.buildActivity(SetTopmost.class).setup();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // After the shadow's dialog record is cleared, a second page shows no help, so the first
        // visit is remembered beyond the activity.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(SetTopmost.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    void touch(ServiceTopmost service, int action, float x, float y) {
        service.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void dragKeepsTheNewPosition() {
        prefs.edit().putBoolean("topmost_on", true).putInt("topmost_x", 10).putInt("topmost_y", 20).commit();
        // With topmost_on saved, update must start the service, which startedService then runs.
        ServiceTopmost.update(app);
        ServiceTopmost service = startedService().get();
        touch(service, MotionEvent.ACTION_DOWN, 30, 30);
        touch(service, MotionEvent.ACTION_MOVE, 80, 60);
        touch(service, MotionEvent.ACTION_UP, 80, 60);
        // The drag moves by (80 - 30, 60 - 30) = (50, 30); added to the saved (10, 20), that gives
        // (60, 50).
        assertEquals(60, prefs.getInt("topmost_x", 0));
        assertEquals(50, prefs.getInt("topmost_y", 0));
        assertEquals(60, service.params.x);
    }
}
