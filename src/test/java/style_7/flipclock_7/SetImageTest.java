/*
 * Checks the background-image page. Select needs the media-read permission, or its rationale
 * dialog first, before the document picker opens. The picked picture shows in iv_back, and OK
 * saves it as back.png in the files folder, where the running wallpaper draws it. Reset empties
 * the view and, after OK, removes the file.
 */
package style_7.flipclock_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import flip.settings.FlipClockEngine;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetImageTest {
    /**
     * Granted through the shadow application when a test should go straight to the picker; left
     * ungranted to reach the request path.
     */
    static final String PERMISSION = "android.permission.READ_MEDIA_IMAGES";
    final Application app = RuntimeEnvironment.getApplication();
    final File back = new File(app.getFilesDir(), "back.png");

    /**
     * A 40x60 picture of one colour. PNG is lossless, so decoding it gives that exact colour at
     * every pixel, such as the centre (20, 30) read after saving.
     */
    static byte[] png(int color) {
        Bitmap image = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Returns null only when iv_back holds a BitmapDrawable without a bitmap; an empty view makes
     * getBitmap run on null and throw.
     */
    static Bitmap shown(Activity page) {
        return ((BitmapDrawable) ((ImageView) page.findViewById(R.id.iv_back)).getDrawable()).getBitmap();
    }

    /** Presses OK and waits for the saving thread to finish the page. */
    static void save(Activity page) throws InterruptedException {
        page.findViewById(R.id.ok).performClick();
        // Up to 500 rounds of 10 ms, about 5 s. Sleeping lets the saving thread run, and idling
        // runs what it posted to the main thread, such as finishing the page.
        for (int i = 0; i < 500 && !page.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(page.isFinishing());
    }

    @Test
    public void chosenImageIsSavedAndShownByTheRunningWallpaper() throws Exception {
        FlipClockEngine engine = LiveWallpaper.attach();
        // Before any image the frame corner is opaque black. The same pixel turning magenta at the
        // end shows that the running engine took up the new file.
        assertEquals(0xFF000000, LiveWallpaper.lastFrame(engine).getPixel(2, 2));
        shadowOf(app).grantPermissions(PERMISSION);
        Uri uri = Uri.parse("content://media/picked/1");
        // The content resolver hands these bytes to the page when it opens the uri, as if a
        // magenta document had been picked.
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(0xFFFF00FF)));

        SetImage page = Robolectric.buildActivity(SetImage.class).setup().get();
        page.findViewById(R.id.select).performClick();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        assertNotNull(shown(page));
        save(page);

        assertEquals(0xFFFF00FF, BitmapFactory.decodeFile(back.getPath()).getPixel(20, 30));
        assertEquals(0xFFFF00FF, LiveWallpaper.lastFrame(engine).getPixel(2, 2));
    }

    @Test
    public void resetDeletesTheSavedImage() throws Exception {
        try (FileOutputStream out = new FileOutputStream(back)) {
            out.write(png(0xFF00FFFF));
        }
        SetImage page = Robolectric.buildActivity(SetImage.class).setup().get();
        assertNotNull(shown(page));
        // The view empties at once, but the file is checked only after OK.
        shadowOf(page).clickMenuItem(R.id.reset);
        assertNull(shown(page));
        save(page);
        assertFalse(back.exists());
    }

    @Test
    public void selectAsksForThePermissionFirst() {
        SetImage page = Robolectric.buildActivity(SetImage.class).setup().get();
        page.findViewById(R.id.select).performClick();
        assertEquals(PERMISSION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);
        // Without the permission, the next started activity must not be the picker.
        assertNotEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(page).getNextStartedActivity().getAction());

        // After a refusal the rationale comes first, and its button asks again
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(PERMISSION, true);
        // A fresh page, so the rationale flag set above applies on its first select.
        page = Robolectric.buildActivity(SetImage.class).setup().get();
        page.findViewById(R.id.select).performClick();
        assertNull(shadowOf(page).getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PERMISSION, shadowOf(page).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app).grantPermissions(PERMISSION);
        // The grant is delivered by hand with request code 0, after which the picker must open.
        page.onRequestPermissionsResult(0, new String[]{PERMISSION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(page).getNextStartedActivity().getAction());
    }
}
