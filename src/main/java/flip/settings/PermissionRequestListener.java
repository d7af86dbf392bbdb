/*
 * Dialog button handler that makes the image settings screen request one runtime permission, with
 * request code 0.
 */
package flip.settings;

import android.content.DialogInterface;

import style_7.flipclock_7.SetImage;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {
    public final SetImage activity;
    public final String permission;

    public PermissionRequestListener(SetImage activity, String permission) {
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The user's answer comes back through the activity's permission-result callback, tagged
        // with request code 0.
        activity.requestPermissions(new String[]{this.permission}, 0);
    }
}
