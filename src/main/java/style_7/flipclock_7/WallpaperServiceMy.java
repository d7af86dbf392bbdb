/*
 * Live wallpaper service; every engine the system requests is a new FlipClockEngine bound to this
 * service.
 */
package style_7.flipclock_7;

import android.service.wallpaper.WallpaperService;

import flip.settings.FlipClockEngine;

public class WallpaperServiceMy extends WallpaperService {

    @Override
    public final WallpaperService.Engine onCreateEngine() {
        return new FlipClockEngine(this);
    }

}
