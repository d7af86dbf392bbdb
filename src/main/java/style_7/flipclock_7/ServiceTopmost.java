/*
 * Runs a floating clock: a non-focusable overlay window whose ImageView shows the two cards. The
 * window type is an application overlay from Android O and a phone window before that. onCreate
 * loads the settings, sizes and adds the window, and starts a once-a-second tick on the Handler
 * that redraws only when the minute changes. Any preference change reloads, resizes and redraws.
 * Dragging moves the window, and the drop point is saved to topmost_x and topmost_y, which itself
 * fires the preference listener. onDestroy undoes onCreate's steps.
 */
package style_7.flipclock_7;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.Calendar;

import flip.settings.AppSettings;
import flip.settings.AppState;

/** The floating clock: two cards in an overlay window over other apps. */
public class ServiceTopmost extends Service
        implements SharedPreferences.OnSharedPreferenceChangeListener, View.OnTouchListener, Runnable {
    public final AppSettings settings = new AppSettings();
    /**
     * Bound to the thread that creates the service, so the ticks and the view updates run on that
     * thread.
     */
    public final Handler handler = new Handler();
    public final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
    public ImageView view;
    /**
     * The minute last drawn; -1 makes the first run draw.
     */
    public int minute = -1;
    /**
     * Offset from the finger to the window's corner, taken on ACTION_DOWN.
     */
    public float touchX, touchY;

    /** Starts the floating clock when topmost_on is set, and stops it otherwise. */
    public static void update(Context context) {
        Intent intent = new Intent(context, ServiceTopmost.class);
        // A missing key counts as off.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("topmost_on", false))
            context.startService(intent);
        else
            context.stopService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        view = new ImageView(this);
        view.setOnTouchListener(this);
        // With TOP|LEFT gravity, x and y are offsets from the screen's top-left corner, as layout
        // and onTouch assume.
        params.gravity = Gravity.TOP | Gravity.LEFT;
        settings.loadPreferences(this);
        // The size and place must be in params before addView uses them.
        layout();
        getSystemService(WindowManager.class).addView(view, params);
        // Registered after the view is added, because onSharedPreferenceChanged calls
        // updateViewLayout on it.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        // The first call draws at once and schedules the next tick.
        run();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Any key reloads everything, including the position saved by onTouch, which puts the
        // window where it already is.
        settings.loadPreferences(this);
        layout();
        getSystemService(WindowManager.class).updateViewLayout(view, params);
        draw();
    }

    /** Sizes and places the window: cards of topmost_size dp; x -1 is the right edge. */
    public final void layout() {
        float density = getResources().getDisplayMetrics().density;
        // topmostSize is in dp. For 100 dp at density 2.0 the card is 200 px, so the window is
        // 200*2+12 = 412 wide and 200 tall.
        int cardSize = Math.round(settings.topmostSize * density);
        params.width = cardSize * 2 + cardSize / 16;
        params.height = cardSize;
        // -1 pins the window's right edge to the screen's; for a 1080 px screen and a 412 px
        // window, x is 668.
        params.x = settings.topmostX == -1
                ? getResources().getDisplayMetrics().widthPixels - params.width : settings.topmostX;
        params.y = settings.topmostY;
    }

    public final void draw() {
        Bitmap bitmap = Bitmap.createBitmap(params.width, params.height, Bitmap.Config.ARGB_8888);
        // The window height is the card size, so the cards fill the bitmap from its corner with
        // the preview's gap.
        AppState.drawCards(new Canvas(bitmap), 0, 0, params.height, settings);
        view.setImageBitmap(bitmap);
    }

    /** Redraws on each new minute. */
    @Override
    public void run() {
        Calendar c = Calendar.getInstance();
        // Checked every second, but drawn only when the minute number changes.
        if (c.get(Calendar.MINUTE) != minute) {
            minute = c.get(Calendar.MINUTE);
            draw();
        }
        // Waits out the rest of the current second, so each tick lands just after a second
        // boundary; at 12.300 s it waits 700 ms.
        handler.postDelayed(this, 1000 - c.get(Calendar.MILLISECOND));
    }

    /** Drags the window, and keeps where it was let go. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are screen-based, so the offset stays correct while the window
                // moves under the finger.
                touchX = event.getRawX() - params.x;
                touchY = event.getRawY() - params.y;
                break;
            case MotionEvent.ACTION_MOVE:
                params.x = Math.round(event.getRawX() - touchX);
                params.y = Math.round(event.getRawY() - touchY);
                getSystemService(WindowManager.class).updateViewLayout(view, params);
                break;
            case MotionEvent.ACTION_UP:
                // Saved only on lift, so the preferences change once per drag and not on every
                // move.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .putInt("topmost_x", params.x).putInt("topmost_y", params.y).apply();
                break;
        }
        // Consuming every event keeps the move and up events coming to this view.
        return true;
    }

    @Override
    public void onDestroy() {
        // Removing the callback stops the tick from redrawing a view that is about to be removed.
        handler.removeCallbacks(this);
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        getSystemService(WindowManager.class).removeView(view);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started and stopped, never bound.
        return null;
    }
}
