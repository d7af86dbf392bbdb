/*
 * Finds the launcher activity by asking the package manager for MAIN and LAUNCHER intents in the
 * app's package, then builds it by class name. It draws the activity's decor view into a bitmap of
 * the same size and saves that and the wallpaper's last frame as PNG files.
 */
package style_7.flipclock_7;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app in its host (Robolectric), not a test: opens the manifest's launcher activity and
 * the live wallpaper, and writes what they show to target/launcher.png and target/wallpaper.png.
 * Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("style_7.flipclock_7");
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        Class<? extends Activity> cls = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        View root = activity.getWindow().getDecorView().getRootView();
        // The root view was laid out by setup; a zero size would make createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        write(screen, "target/launcher.png");
        write(LiveWallpaper.lastFrame(LiveWallpaper.attach()), "target/wallpaper.png");
    }

    static void write(Bitmap bitmap, String path) throws Exception {
        // The path is relative to the working folder, and target must already exist or the stream
        // throws.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
