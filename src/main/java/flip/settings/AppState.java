/*
 * Holds the settings a settings page edits and draws the page's clock preview from them. The
 * constructor loads the saved preferences and paints the iv_back view in the background colour.
 * update renders the current time into the preview ImageView. drawCards is the renderer shared
 * with ServiceTopmost. A page must set its layout before building this, because every view is
 * looked up on the activity.
 */
package flip.settings;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import java.util.Calendar;

import style_7.flipclock_7.R;
import util.AppController;

/** The settings a page edits, and the page's preview of the clock drawn with them. */
public final class AppState {
    public final AppSettings settings = new AppSettings();
    public final Activity activity;

    public AppState(Activity activity) {
        this.activity = activity;
        settings.loadPreferences(activity);
        activity.findViewById(R.id.iv_back).setBackgroundColor(settings.colorBack);
    }

    /** Redraws the preview once the view is laid out. */
    public final void update() {
        final ImageView preview = activity.findViewById(R.id.preview);
        // Posted so the size is read after layout; before layout, width and height are 0 and
        // nothing is drawn.
        preview.post(new Runnable() {
            @Override
            public void run() {
                int w = preview.getWidth(), h = preview.getHeight();
                if (w == 0 || h == 0) return;
                Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                // Two cards plus a gap of a sixteenth of a card must fit, so the card is 90% of
                // the smaller of half the width and the height. For 400x300 the card is
                // min(200,300)*9/10 = 180, the pair is 180*2+11 = 371 wide, left is (400-371)/2 =
                // 14 and top is (300-180)/2 = 60.
                int cardSize = Math.min(w / 2, h) * 9 / 10;
                drawCards(new Canvas(bitmap), (w - (cardSize * 2 + cardSize / 16)) / 2,
                        (h - cardSize) / 2, cardSize, settings);
                preview.setImageBitmap(bitmap);
            }
        });
    }

    /** Flips the preview's cards once over the animation's duration. */
    public final void applyAnimDuration() {
        // scaleY goes 1, 0, 1, so the image folds to a line and opens again within animDuration
        // ms.
        ObjectAnimator flip = ObjectAnimator.ofFloat(activity.findViewById(R.id.preview), "scaleY", 1f, 0f, 1f);
        flip.setDuration(settings.animDuration);
        flip.start();
    }

    /** Draws the hour and minute cards of the current time side by side, from (left, top). */
    public static void drawCards(Canvas canvas, int left, int top, int cardSize, AppSettings settings) {
        Calendar c = Calendar.getInstance();
        // One scratch bitmap, a card wide and half a card tall, is reused for all four halves;
        // drawHalf clears it each time before it is copied out.
        Bitmap half = Bitmap.createBitmap(cardSize, cardSize / 2, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 4; i++) {
            // i 0 and 1 are the hour's top and bottom halves, 2 and 3 the minute's.
            boolean isHour = i < 2, isTop = i % 2 == 0;
            AppController.drawHalf(half, isTop, isHour,
                    c.get(isHour ? Calendar.HOUR_OF_DAY : Calendar.MINUTE), c.get(Calendar.HOUR),
                    c.get(Calendar.AM_PM), settings);
            // The minute card starts a card plus a sixteenth to the right, and bottom halves sit
            // half a card lower.
            canvas.drawBitmap(half, left + (isHour ? 0 : cardSize + cardSize / 16),
                    top + (isTop ? 0 : cardSize / 2), null);
        }
        // All four halves are already copied into the target canvas, so the scratch bitmap is
        // freed.
        half.recycle();
    }
}
