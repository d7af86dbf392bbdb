/*
 * Test helper that plays the system's side of a live wallpaper under Robolectric. attach starts
 * WallpaperServiceMy, turns the default display on and binds the service. It then attaches an
 * engine through a stub connection that captures it, makes the engine visible and returns the
 * FlipClockEngine inside it. lastFrame reads what the engine last drew from the surface's image
 * reader and returns it as a Bitmap. attach must come first, since lastFrame reads that engine's
 * surface.
 */
package style_7.flipclock_7;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperColors;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.display.DisplayManagerGlobal;
import android.media.Image;
import android.media.ImageReader;
import android.os.Binder;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.DisplayInfo;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import flip.settings.FlipClockEngine;

/** Test-only: plays the system's part for the live wallpaper (a surface, visibility) and reads its frames. */
public final class LiveWallpaper {
    /**
     * Holds static helpers only and is never instantiated.
     */
    private LiveWallpaper() {}

    /** Creates WallpaperServiceMy and attaches its engine as the system does. */
    public static FlipClockEngine attach() throws Exception {
        WallpaperService service = Robolectric.setupService(WallpaperServiceMy.class);
        DisplayManagerGlobal dmg = DisplayManagerGlobal.getInstance();
        DisplayInfo info = dmg.getDisplayInfo(Display.DEFAULT_DISPLAY);
        // The display's state is set to on and pushed through the shadow's changeDisplay, so the
        // service sees a lit screen.
        info.committedState = Display.STATE_ON;
        ReflectionHelpers.callInstanceMethod(Shadow.extract(dmg), "changeDisplay",
                ClassParameter.from(int.class, Display.DEFAULT_DISPLAY),
                ClassParameter.from(DisplayInfo.class, info));
        // A one-slot array lets the anonymous connection hand back the engine.
        IWallpaperEngine[] engine = new IWallpaperEngine[1];
        IWallpaperConnection conn = new IWallpaperConnection.Stub() {
            // Only attachEngine does anything: it captures the engine, and the other callbacks are
            // ignored.
            @Override public void attachEngine(IWallpaperEngine e, int displayId) { engine[0] = e; }
            @Override public void engineShown(IWallpaperEngine e) {}
            @Override public ParcelFileDescriptor setWallpaper(String name) { return null; }
            @Override public void onWallpaperColorsChanged(WallpaperColors c, int d) {}
            @Override public void onLocalWallpaperColorsChanged(RectF a, WallpaperColors c, int d) {}
        };
        // Real draw traversals are on during attach so drawing reaches the surface; the finally
        // block turns them off again for later tests.
        ShadowView.setUseRealDrawTraversals(true);
        try {
            IWallpaperService ws = IWallpaperService.Stub.asInterface(
                    service.onBind(new Intent(WallpaperService.SERVICE_INTERFACE)));
            Display d = service.getSystemService(WindowManager.class).getDefaultDisplay();
            // Attaches at the display's size with an empty padding rect, as the system wallpaper
            // of the default display.
            ws.attach(conn, new Binder(), WindowManager.LayoutParams.TYPE_WALLPAPER, false,
                    d.getWidth(), d.getHeight(), new Rect(), Display.DEFAULT_DISPLAY,
                    WallpaperManager.FLAG_SYSTEM, null);
            // Idled so the posted attach runs and engine[0] is filled before setVisibility.
            shadowOf(Looper.getMainLooper()).idle();
            engine[0].setVisibility(true);
            // Idled again so the visibility change and the drawing it triggers finish before
            // returning.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ShadowView.setUseRealDrawTraversals(false);
        }
        // The engine object held in the wrapper's mEngine field, typed as FlipClockEngine by the
        // generic return.
        return ReflectionHelpers.getField(engine[0], "mEngine");
    }

    /** The latest frame the engine posted (null if none). */
    public static Bitmap lastFrame(WallpaperService.Engine e) {
        // The shadow surface exposes the ImageReader behind it.
        ImageReader reader = ReflectionHelpers.callInstanceMethod(
                Shadow.extract(e.getSurfaceHolder().getSurface()), "getContainerImageReader");
        // try-with-resources closes the image so the reader can hand out the next one.
        try (Image img = reader.acquireLatestImage()) {
            if (img == null) return null;
            // A row in the buffer may be longer than the image is wide. The bitmap is made
            // rowStride/pixelStride wide to take the buffer as is, then cropped; for rowStride
            // 4352 and pixelStride 4 that is 1088 pixels per row before the crop.
            Image.Plane p = img.getPlanes()[0];
            Bitmap b = Bitmap.createBitmap(p.getRowStride() / p.getPixelStride(), img.getHeight(),
                    Bitmap.Config.ARGB_8888);
            b.copyPixelsFromBuffer(p.getBuffer());
            return Bitmap.createBitmap(b, 0, 0, img.getWidth(), img.getHeight());
        }
    }
}
