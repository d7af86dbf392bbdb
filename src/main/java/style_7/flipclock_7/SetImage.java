/*
 * Lets the user pick an image from the system document picker, shows it over the configured
 * background color, and saves the choice. The chosen URI string is kept in
 * state.settings.themeName, which onCreate, the picker result and the reset menu item all read or
 * rewrite. The bitmap field holds the decoded image for the current value and is recycled before
 * each replacement. When the read permission is missing, picking first goes through a runtime
 * permission request, and after a grant the select button is clicked again.
 */
package style_7.flipclock_7;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import flip.settings.BaseActivity;
import flip.settings.PermissionRequestListener;

import tasks.ActivityRunnable;

import util.AppController;

public class SetImage extends BaseActivity {

    /**
     * Decoded bitmap for the current themeName, or null when none is loaded; this activity
     * recycles it before every reassignment.
     */
    public Bitmap image = null;

    /**
     * A null image leaves only the background color visible, which is what the reset path relies
     * on.
     */
    public final void updatePreview() {
        ImageView v = findViewById(R.id.iv_back);
        v.setImageBitmap(this.image);
        v.setBackgroundColor(state.settings.colorBack);
        v.invalidate();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the picker launched from onClick; cancelled or other results are
        // ignored, and a result with no URI changes nothing.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri uri = data.getData();
            if (uri != null) {
                state.settings.themeName = uri.toString();
                // The old bitmap is recycled before the new one is loaded, so two full images are
                // never held here at once; nulling the field keeps the recycled bitmap from being
                // reused.
                if (this.image != null) {
                    this.image.recycle();
                    this.image = null;
                }
                this.image = AppController.loadBitmap(this, state.settings.themeName);
                updatePreview();
            }
        }
    }

    public void onClick(View v) {
        final int vID = v.getId();
        if (vID == R.id.ok) {
            // Saving runs only when an image name is set; the progress dialog cannot be cancelled
            // and is handed to the background task started below.
            if (state.settings.themeName != null) {
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(this.getString(R.string.saving));
                dialog.setCancelable(false);
                dialog.show();
                AppController.notifyWidgets(this);
                new Thread(new ActivityRunnable(14, this, dialog)).start();
            }
        } else if (vID == R.id.select) {
            int sdk = Build.VERSION.SDK_INT;
            // Android 13 (TIRAMISU) and later need READ_MEDIA_IMAGES, older versions
            // READ_EXTERNAL_STORAGE; runtime checks start at Android 6 (M), and below that the
            // picker opens directly.
            final String permission = sdk >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
            if (sdk >= Build.VERSION_CODES.M && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                // When the system asks for a rationale, an explanation dialog comes first, and its
                // positive button passes the permission to PermissionRequestListener; cancel just
                // closes the dialog.
                if (shouldShowRequestPermissionRationale(permission)) {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.rationale)
                            .setPositiveButton(R.string.open_system_dialog, new PermissionRequestListener(this, permission))
                            .setNegativeButton(android.R.string.cancel, null)
                            .show();
                } else {
                    requestPermissions(new String[]{permission}, 0);
                }
            } else {
                Intent intent = new Intent();
                // CATEGORY_OPENABLE limits the picker to documents that can be opened as streams,
                // and request code 1 is the value onActivityResult checks.
                intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                this.startActivityForResult(intent, 1);
            }
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked and the request code is ignored; on a grant the
        // select button is clicked again, and that click now passes the permission check and opens
        // the picker.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            findViewById(R.id.select).performClick();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already finds
        // these views.
        setContentView(R.layout.set_image);

        super.onCreate(savedInstanceState);

        this.image = AppController.loadBitmap(this, state.settings.themeName);
        updatePreview();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.select_image, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.reset) {
            // Clears the stored name to an empty string and drops the bitmap, so the preview shows
            // only the background color; nothing is persisted here.
            state.settings.themeName = "";
            if (this.image != null) {
                this.image.recycle();
                this.image = null;
            }
            updatePreview();
        }
        // Returns true for every item, including items not handled above.
        return true;
    }
}
