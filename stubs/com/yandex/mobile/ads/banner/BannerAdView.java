// Stand-in for the ad service's banner view: a plain, empty view that shows no ad.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The library's loadAd also takes an ad request.
 */
public class BannerAdView extends FrameLayout {
    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for an ad; the stand-in has none to show. */
    public void loadAd() {
    }
}
