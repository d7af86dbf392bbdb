/*
 * Static helpers shared by the engine, widgets and settings pages. They load the background,
 * refresh widgets and the floating clock, beep and speak the time once a minute, speak it on a
 * double tap, and render cards. drawHalf draws one half-card with buildCardPath's outline, and
 * AppState.drawCards puts four together. lastMinuteOfDay, lastTapTime and tone keep their values
 * across calls for the life of the process.
 */
package util;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.SystemClock;
import android.view.ViewConfiguration;

import com.yandex.mobile.ads.banner.BannerAdView;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;

import flip.settings.AppSettings;
import speech.Speaker;
import style_7.flipclock_7.ServiceTopmost;

public final class AppController {
    /** Minute of the day at the last engine tick; -1 before the first. */
    public static int lastMinuteOfDay = -1;
    /** Time of the last tap that did not complete a double tap. */
    public static long lastTapTime;
    /**
     * Created on the first beep and kept for the later ones.
     */
    public static ToneGenerator tone;

    public static void loadBanner(BannerAdView view) {
        view.loadAd();
    }

    /** null: the saved background (files/back.png), "": none, else the image at that content uri. */
    public static Bitmap loadBitmap(Context context, String uri) {
        // null reads the file ActivityRunnable saves; if no file exists the result is null.
        if (uri == null) {
            File file = new File(context.getFilesDir(), "back.png");
            return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        }
        if (uri.isEmpty()) return null;
        // Any failure to open or decode returns null, as does a stream that is not an image.
        try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(uri))) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static void notifyWidgets(Context context) {
        // Limited to this package, so only its own widget providers receive the update.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void applySettings(Context context) {
        ServiceTopmost.update(context);
    }

    public static void playTestSpeech(Context context) {
        Speaker.speak(context);
    }

    /** Called on every engine tick: acts once on each new minute. */
    public static void applySettings(Context context, AppSettings settings) {
        Calendar c = Calendar.getInstance();
        // Minute of the day, 0 to 1439; 14:05 is 845.
        int minuteOfDay = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        if (minuteOfDay == lastMinuteOfDay) return;
        // The first tick only records the minute, so starting the engine neither beeps nor speaks.
        boolean first = lastMinuteOfDay < 0;
        lastMinuteOfDay = minuteOfDay;
        if (first) return;
        if (settings.soundOn) {
            // Volume 50 on ToneGenerator's 0-100 scale, on the notification stream.
            if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 50);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
        }
        // Intervals count from midnight: with 15, 14:30 (870) speaks because 870 % 15 == 0, and
        // 14:35 (875) does not.
        if (settings.ttsInterval > 0 && minuteOfDay % settings.ttsInterval == 0) {
            Speaker.speak(context);
        }
    }

    public static void handleTtsDoubleTap(Context context) {
        long now = SystemClock.uptimeMillis();
        // A second tap within the system double-tap timeout speaks. Resetting to 0 stops a third
        // tap from counting as a new double tap.
        if (lastTapTime != 0 && now - lastTapTime <= ViewConfiguration.getDoubleTapTimeout()) {
            lastTapTime = 0;
            Speaker.speak(context);
        } else {
            lastTapTime = now;
        }
    }

    /**
     * Clears the bitmap and draws the top or bottom half of a card as big as the bitmap is wide:
     * the card in color1 and its number in color2.
     */
    public static void drawHalf(Bitmap bitmap, boolean top, boolean isHour, int value, int hour12,
                                int ampm, AppSettings settings) {
        // The bitmap is reused for each half, so the old pixels are cleared first.
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Path path = new Path();
        // The outline fills the whole bitmap and rounds only its outer corners.
        buildCardPath(bitmap, path, top);
        paint.setColor(settings.color1);
        canvas.drawPath(path, paint);
        // The card size is the bitmap's width; the bitmap is half as high.
        int size = bitmap.getWidth();
        // The whole card is drawn and the bitmap keeps its half.
        if (!top) canvas.translate(0, -bitmap.getHeight());
        String text;
        if (!isHour) {
            text = String.format("%02d", value);
        } else {
            // The 12-hour display uses hour12 with 0 shown as 12, so midnight and noon show 12 and
            // 13 o'clock shows 1.
            int hour = settings.is24Hour ? value : (hour12 == 0 ? 12 : hour12);
            // format00 pads the hour, so 9 shows as "09"; minutes are always two digits.
            text = String.format(settings.format00 ? "%02d" : "%d", hour);
        }
        paint.setColor(settings.color2);
        paint.setTypeface(settings.serifFont ? Typeface.SERIF : Typeface.SANS_SERIF);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size * 0.6f);
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Centres the text on the card's middle. Ascent is negative, so subtracting half of ascent
        // plus descent drops the baseline until the glyphs are vertically centred. For a bottom
        // half, the translate has moved the card's middle to the bitmap's top edge.
        canvas.drawText(text, size / 2f, size / 2f - (fm.ascent + fm.descent) / 2, paint);
        if (isHour && !settings.is24Hour) {
            paint.setTextSize(size * 0.12f);
            paint.setTextAlign(Paint.Align.LEFT);
            // AM or PM goes in the card's lower left, 6% in and at 92% of its height, so only the
            // bottom half's bitmap shows it.
            canvas.drawText(ampm == Calendar.AM ? "AM" : "PM", size * 0.06f, size * 0.92f, paint);
        }
    }

    /** The outline of the top or bottom half of a card of the bitmap's size, outer corners rounded. */
    public static void buildCardPath(Bitmap bitmap, Path path, boolean top) {
        // The corner radius is a tenth of the width.
        float r = bitmap.getWidth() / 10f;
        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so a top half
        // rounds its top corners and a bottom half its bottom ones.
        float[] radii = top ? new float[]{r, r, r, r, 0, 0, 0, 0} : new float[]{0, 0, 0, 0, r, r, r, r};
        // Cleared first so the caller can reuse one Path.
        path.reset();
        path.addRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radii, Path.Direction.CW);
    }
}
