// Stand-in for the analytics library's permission helper: asks Android for the permissions.
package io.appmetrica.analytics.impl;

import android.app.Activity;

public final class jg {
    public static void p(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 0);
    }
}
