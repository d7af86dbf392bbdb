/*
 * Checks that the manifest's launcher entry resolves to WidgetHelp, and that this activity starts
 * fully with its banner view in place. The intent is limited to the app's package, so only its own
 * launcher activity is found.
 */
package style_7.flipclock_7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void manifestLauncherOpensWidgetHelp() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0).get(0);
        // The first match must be WidgetHelp by class name.
        assertEquals(WidgetHelp.class.getName(), info.activityInfo.name);
        // setup runs create, start and resume, so the layout is inflated before the lookup.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
        assertNotNull(activity.findViewById(R.id.yandex_view));
    }
}
