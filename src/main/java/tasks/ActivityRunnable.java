/*
 * Runs one of two deferred jobs chosen by id. The target and argument are untyped and are cast in
 * each case. Case 14 saves SetImage's background, and case 15 shows a message on UpgradeToPRO.
 */
package tasks;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

import style_7.flipclock_7.SetImage;
import style_7.flipclock_7.UpgradeToPRO;

public final class ActivityRunnable implements Runnable {
    public final int id;
    public final Object target, argument;

    public ActivityRunnable(int id, Object target, Object argument) {
        this.id = id;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (id) {
            case 14: {
                // On SetImage's thread: save the chosen image as the background, or delete it after
                // a reset, then tell the wallpaper through the preferences.
                final SetImage activity = (SetImage) target;
                // The progress dialog shown during the save; it is dismissed when the work ends.
                final ProgressDialog dialog = (ProgressDialog) argument;
                File file = new File(activity.getFilesDir(), "back.png");
                if (activity.image != null) {
                    // Written as PNG at quality 100; a failed write deletes the partial file, so
                    // loadBitmap(null) finds no broken background.
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        activity.image.compress(Bitmap.CompressFormat.PNG, 100, out);
                    } catch (Exception e) {
                        file.delete();
                    }
                } else {
                    file.delete();
                }
                // commit writes synchronously, so the theme name is stored before the page
                // finishes.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("theme_name", activity.state.settings.themeName).commit();
                // Dismissing the dialog and finishing must happen on the UI thread.
                activity.runOnUiThread(() -> {
                    dialog.dismiss();
                    activity.finish();
                });
                break;
            }
            case 15:
                // The argument is the message text, shown for the long duration.
                Toast.makeText((UpgradeToPRO) target, (String) argument, Toast.LENGTH_LONG).show();
                break;
        }
    }
}
