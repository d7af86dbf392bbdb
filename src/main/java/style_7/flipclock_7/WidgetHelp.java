/*
 * Shows the widget help layout and loads a banner ad into its view; it reads and changes no other
 * state.
 */
package style_7.flipclock_7;

import android.app.Activity;
import android.os.Bundle;

import com.yandex.mobile.ads.banner.BannerAdView;

import util.AppController;

public class WidgetHelp extends Activity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.widget_help);
        BannerAdView yandexView = findViewById(R.id.yandex_view);
        AppController.loadBanner(yandexView);
    }
    
}
