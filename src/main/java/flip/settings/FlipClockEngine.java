/*
 * Runs a live wallpaper that shows the current hour and minute as two flip cards, each split into
 * a top and a bottom half bitmap. Preference changes reload AppSettings, derive the flip frame
 * count and redraw. Surface size changes allocate the half bitmaps and the mask, rebuild the flip
 * path, then load the background. scheduleUpdate acts as the clock: it compares the current time
 * with the stored hour and minute, starts a flip by swapping half-bitmap buffers, and reposts
 * tickTask on the handler. drawFrame paints the static clock, and drawFlipFrame paints one
 * animation step from the shared buffers, frame counter and phase flag.
 */
package flip.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.Calendar;

import tasks.TickRunnable;
import style_7.flipclock_7.WallpaperServiceMy;
import util.AppController;

public final class FlipClockEngine extends WallpaperService.Engine
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public final WallpaperServiceMy service;
    public final Handler handler = new Handler();
    public final AppSettings settings = new AppSettings();
    public final Path flipPath = new Path();

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Point screenSize = new Point();

    /**
     * Runnable posted on the handler by scheduleUpdate. It is removed at the start of every
     * scheduleUpdate call and in onDestroy, so at most one tick is pending at a time.
     */
    public final TickRunnable tickTask = new TickRunnable(20, this);

    public final Rect srcRect = new Rect();
    public final RectF dstRect = new RectF();

    /**
     * Side of one square card in pixels. Every half bitmap is cardSize wide and cardSize / 2 tall.
     */
    public int cardSize;
    public Bitmap hourTop, hourBottom;
    public Bitmap minuteTop, minuteBottom;
    /**
     * Hold the old top halves while they fold down. scheduleUpdate swaps them with hourTop and
     * minuteTop, so the old image survives while the new one is drawn into the freed buffer.
     */
    public Bitmap prevHourTop, prevMinuteTop;
    /**
     * New bottom halves revealed in the second phase. They are swapped into hourBottom and
     * minuteBottom when the flip finishes.
     */
    public Bitmap nextHourBottom, nextMinuteBottom;
    public Bitmap cardMask;

    /**
     * Last time shown. scheduleUpdate compares these with the Calendar to detect a change, and
     * drawFrame overwrites them with the time it draws.
     */
    public int hour, minute;
    public boolean hourFlipping, minuteFlipping;
    /**
     * False during the folding phase and true during the unfolding phase of a flip.
     */
    public boolean flipSecondHalf;
    /**
     * flipFrame counts steps within the current phase. A flipFrameCount of 0 turns animation off.
     */
    public int flipFrame, flipFrameCount;

    public Bitmap background;

    public FlipClockEngine(WallpaperServiceMy service) {
        service.super();
        this.service = service;
    }

    @Override
    public final void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        Context applicationContext = service.getApplicationContext();
        settings.loadPreferences(applicationContext);
        // Each animation tick is posted 10 ms apart, so animDuration / 10 gives the frames per
        // phase; for example, 300 gives 30. Below Android O the count is 0, which sends
        // scheduleUpdate down the no-animation path.
        flipFrameCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? settings.animDuration / 10 : 0;
        PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext())
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext())
                .unregisterOnSharedPreferenceChangeListener(this);
        // Stops any pending tick from running after the engine is destroyed.
        handler.removeCallbacks(tickTask);
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        Context applicationContext = service.getApplicationContext();
        settings.loadPreferences(applicationContext);
        // Uses the same derivation as onCreate, so a changed duration takes effect on the next
        // tick, even in the middle of a flip.
        flipFrameCount = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? settings.animDuration / 10 : 0;
        loadBackground();
        drawFrame();
    }

    @Override
    public final void onVisibilityChanged(boolean visible) {
        // scheduleUpdate posts a new tick only while visible, so a hidden wallpaper stops ticking
        // and becoming visible restarts it.
        scheduleUpdate();
    }

    @Override
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        Point newSize = new Point(width, height);
        // In portrait, half the width is used. In landscape, the smaller of half the width and the
        // full height is used. For example, 1080x1920 gives 540 and cardSize 486 (half bitmaps
        // 486x243), while 1920x1080 gives min(960, 1080) = 960 and cardSize 864.
        int minScreenSize = newSize.x > newSize.y ? Math.min(newSize.x / 2, newSize.y) : newSize.x / 2;
        cardSize = minScreenSize * 9 / 10;
        // The floor keeps each half bitmap at least 4 pixels tall, so createBitmap never gets a
        // zero size.
        if (cardSize < 8) cardSize = 8;
        Bitmap recycledOldBitmap;
        // Recycles all nine previous half-size bitmaps before new ones of the new size replace
        // them.
        recycledOldBitmap = hourTop;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        recycledOldBitmap = hourBottom;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        recycledOldBitmap = minuteTop;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        recycledOldBitmap = minuteBottom;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        recycledOldBitmap = prevHourTop;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        recycledOldBitmap = prevMinuteTop;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        recycledOldBitmap = cardMask;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        recycledOldBitmap = nextHourBottom;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        recycledOldBitmap = nextMinuteBottom;
        if (recycledOldBitmap != null) recycledOldBitmap.recycle();
        hourTop = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        hourBottom = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        minuteTop = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        minuteBottom = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        prevHourTop = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        prevMinuteTop = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        cardMask = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        nextHourBottom = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        nextMinuteBottom = Bitmap.createBitmap(cardSize, cardSize / 2,
                Bitmap.Config.ARGB_8888);
        // Build the card outline once to paint the shading mask, then rebuild it for the flip shadow.
        AppController.buildCardPath(prevMinuteTop, flipPath, true);
        paint.setColor(0xff000000);
        new Canvas(cardMask).drawPath(flipPath, paint);
        AppController.buildCardPath(prevMinuteTop, flipPath, false);
        // screenSize is set before loadBackground and drawFrame because both return early while
        // either dimension is zero.
        screenSize.x = width;
        screenSize.y = height;
        loadBackground();
        drawFrame();
    }

    @Override
    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        super.onSurfaceDestroyed(holder);
        // A zero size makes drawFrame, drawFlipFrame and loadBackground return without touching
        // the gone surface until onSurfaceChanged runs again.
        screenSize.x = screenSize.y = 0;
    }

    public final void loadBackground() {
        if (background != null) {
            background.recycle();
            background = null;
        }
        Context cc = service;
        Context app = cc.getApplicationContext();

        File fb = new File(app.getFilesDir(), "back.png");

        // With no stored image, or before the surface size is known, there is no background, and
        // frames show only settings.colorBack.
        if (!fb.exists() || screenSize.x <= 0 || screenSize.y <= 0) {
            if (background != null) {
                background.recycle();
                background = null;
            }
            return;
        }

        Bitmap original = AppController.loadBitmap(cc.getApplicationContext(), null);
        if (original != null) {
            try {
                if (background == null ||
                        background.getWidth() != screenSize.x ||
                        background.getHeight() != screenSize.y) {
                    if (background != null) {
                        background.recycle();
                        background = null;
                    }
                    background = Bitmap.createBitmap(
                            screenSize.x,
                            screenSize.y,
                            Bitmap.Config.ARGB_8888
                    );
                }
                Canvas scaledCanvas = new Canvas(background);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // Source-to-screen scale factors per axis. The larger one marks the axis with
                // excess image to crop.
                float rs = original.getWidth() * 1.0f / screenSize.x;
                float rt = original.getHeight() * 1.0f / screenSize.y;
                // Center-crop the source image to the screen aspect ratio.
                Rect sourceRect = new Rect();
                // For example, a 2000x1000 image on a 1080x1920 screen gives rs 1.85 and rt 0.52.
                // The width taken is round(1080 * 0.52) = 562, centred from 719 to 1281, at full
                // height.
                if (rs > rt) {
                    sourceRect.bottom = original.getHeight();
                    int width = Math.round(screenSize.x * rt);
                    sourceRect.left = (original.getWidth() - width) / 2;
                    sourceRect.right = sourceRect.left + width;
                } else {
                    sourceRect.right = original.getWidth();
                    int height = Math.round(screenSize.y * rs);
                    sourceRect.top = (original.getHeight() - height) / 2;
                    sourceRect.bottom = sourceRect.top + height;
                }
                // Clamps the crop to the image bounds, in case rounding pushes an edge just
                // outside.
                sourceRect.left = Math.max(sourceRect.left, 0);
                sourceRect.top = Math.max(sourceRect.top, 0);
                sourceRect.right = Math.min(sourceRect.right, original.getWidth());
                sourceRect.bottom = Math.min(sourceRect.bottom, original.getHeight());
                scaledCanvas.drawBitmap(original, sourceRect, new RectF(0, 0, screenSize.x, screenSize.y), paint);
                // The source bitmap is no longer needed once it has been drawn scaled into
                // background.
                original.recycle();
            } catch (OutOfMemoryError e) {
                // When memory runs out, no background is kept and frames fall back to the plain
                // colour.
                if (background != null) {
                    background.recycle();
                    background = null;
                }
            }
        } else {
            if (background != null) {
                background.recycle();
                background = null;
            }
        }
    }

    public final void scheduleUpdate() {
        // Settings are applied on every tick, before any time comparison or drawing.
        AppController.applySettings(service.getApplicationContext(), settings);

        handler.removeCallbacks(tickTask);
        if (isVisible()) {
            long delay;
            Calendar c = Calendar.getInstance();
            // No animation: a minute or hour change triggers one full redraw. The next tick aligns
            // to the next second; at 500 ms past the second, for example, the delay is 500.
            if (flipFrameCount == 0) {
                // No animation: redraw once per changed minute, tick every second.
                if (c.get(Calendar.HOUR_OF_DAY) != hour ||
                        c.get(Calendar.MINUTE) != minute) {
                    hour = c.get(Calendar.HOUR_OF_DAY);
                    minute = c.get(Calendar.MINUTE);
                    drawFrame();
                }
                delay = 1000 - c.get(Calendar.MILLISECOND);
            } else {
                // A change is looked for only between flips, so a minute that turns during a flip
                // is picked up on the first tick after it ends.
                if (!hourFlipping && !minuteFlipping) {
                    if (c.get(Calendar.HOUR_OF_DAY) != hour) {
                        hour = c.get(Calendar.HOUR_OF_DAY);
                        // The displayed old top moves to prevHourTop to be folded down, and the
                        // freed buffer becomes hourTop for the new hour. nextHourBottom is
                        // prepared for the second phase, while hourBottom still shows the old
                        // value.
                        Bitmap temp = prevHourTop;
                        prevHourTop = hourTop;
                        hourTop = temp;
                        hourFlipping = true;
                        flipSecondHalf = false;
                        AppController.drawHalf(temp, true, true,
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.HOUR),
                                c.get(Calendar.AM_PM), settings);
                        AppController.drawHalf(nextHourBottom, false, true,
                                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.HOUR),
                                c.get(Calendar.AM_PM), settings);
                        // Both the hour and minute blocks reset the shared counter, so the cards
                        // flip in step when both change on the same tick.
                        flipFrame = 0;
                    }
                    if (c.get(Calendar.MINUTE) != minute) {
                        minute = c.get(Calendar.MINUTE);
                        Bitmap temp = prevMinuteTop;
                        prevMinuteTop = minuteTop;
                        minuteTop = temp;
                        minuteFlipping = true;
                        flipSecondHalf = false;
                        AppController.drawHalf(temp, true, false,
                                c.get(Calendar.MINUTE), 0, 0, settings);
                        AppController.drawHalf(nextMinuteBottom, false, false,
                                c.get(Calendar.MINUTE), 0, 0, settings);
                        flipFrame = 0;
                    }
                }
                if (hourFlipping || minuteFlipping) {
                    // Phase one draws frames 0..flipFrameCount, and phase two draws frames
                    // 1..flipFrameCount. Reaching flipFrameCount + 1, or passing it when the
                    // duration was shortened mid-flip, ends the current phase.
                    if (flipFrame >= flipFrameCount + 1) {
                        if (flipSecondHalf) {
                            // Flip finished: the new bottom halves become the current ones.
                            if (hourFlipping) {
                                Bitmap temp = nextHourBottom;
                                nextHourBottom = hourBottom;
                                hourBottom = temp;
                            }
                            if (minuteFlipping) {
                                Bitmap temp = nextMinuteBottom;
                                nextMinuteBottom = minuteBottom;
                                minuteBottom = temp;
                            }
                            hourFlipping = minuteFlipping = false;
                            drawFrame();
                        } else {
                            // The second phase starts at frame 1 because frame 0 would give an
                            // unfold height of 0, identical to the last folding frame.
                            flipSecondHalf = true;
                            flipFrame = 1;
                            drawFlipFrame();
                        }
                    } else {
                        drawFlipFrame();
                    }
                    flipFrame++;
                }
                // While animating, ticks run every 10 ms even between flips, matching the frame
                // count derived in onCreate.
                delay = 10;
            }
            handler.postDelayed(tickTask, delay);
        }
    }

    /**
     * Synchronized with drawFlipFrame, since both lock the same surface. It redraws all four
     * halves from the current time, so it also resets hour and minute.
     */
    public final synchronized void drawFrame() {
        if (screenSize.x <= 0 || screenSize.y <= 0) return;
        SurfaceHolder surfaceHolder = getSurfaceHolder();
        Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? surfaceHolder.lockHardwareCanvas()
                : surfaceHolder.lockCanvas();
        if (canvas == null) return;
        // Two cards plus a gap of cardSize / 16 are centred. For example, on 1080x1920 with
        // cardSize 486, the width is 972 + 30 = 1002, giving left 39 and top 717, and the minute
        // card starts at x 555.
        int left = (canvas.getWidth() - (cardSize * 2 + cardSize / 16)) / 2;
        int top = (canvas.getHeight() - cardSize) / 2;
        Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minute = c.get(Calendar.MINUTE);
        // Each half is redrawn just before it is blitted, so the frame always shows the Calendar
        // time read above, whatever the buffers held.
        AppController.drawHalf(hourTop, true, true,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.HOUR),
                c.get(Calendar.AM_PM), settings);
        canvas.drawColor(settings.colorBack);
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        canvas.drawBitmap(hourTop, left, top, null);
        AppController.drawHalf(hourBottom, false, true,
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.HOUR),
                c.get(Calendar.AM_PM), settings);
        canvas.drawBitmap(hourBottom, left, top + cardSize / 2, null);
        AppController.drawHalf(minuteTop, true, false,
                c.get(Calendar.MINUTE), 0, 0, settings);
        canvas.drawBitmap(minuteTop, left + cardSize + cardSize / 16, top, null);
        AppController.drawHalf(minuteBottom, false, false,
                c.get(Calendar.MINUTE), 0, 0, settings);
        canvas.drawBitmap(minuteBottom,
                left + cardSize + cardSize / 16, top + cardSize / 2, null);
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    public final synchronized void drawFlipFrame() {
        if (screenSize.x <= 0 || screenSize.y <= 0) return;
        SurfaceHolder surfaceHolder = getSurfaceHolder();
        Canvas canvas = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? surfaceHolder.lockHardwareCanvas()
                : surfaceHolder.lockCanvas();
        if (canvas == null) return;
        // Uses the same layout as drawFrame, so the animated halves line up with the static card
        // positions.
        int left = (canvas.getWidth() - (cardSize * 2 + cardSize / 16)) / 2;
        int top = (canvas.getHeight() - cardSize) / 2;
        canvas.drawColor(settings.colorBack);
        if (background != null) {
            canvas.drawBitmap(background, 0, 0, null);
        }
        // During a flip, hourTop already holds the new top and hourBottom the old bottom. The
        // folding old top and the unfolding new bottom are drawn over them below.
        canvas.drawBitmap(hourTop, left, top, null);
        canvas.drawBitmap(hourBottom, left, top + cardSize / 2, null);
        canvas.drawBitmap(minuteTop, left + cardSize + cardSize / 16, top, null);
        canvas.drawBitmap(minuteBottom,
                left + cardSize + cardSize / 16, top + cardSize / 2, null);
        if (hourFlipping) {
            // Shadow over the lower half grows as the flip progresses.
            int frame = flipFrame + (flipSecondHalf ? flipFrameCount : 0);
            paint.setAlpha(
                    Math.round(frame * 192.0f / 2 / flipFrameCount));
            // flipPath is shared between both cards, so each offset is reversed right after
            // drawing to return it to origin coordinates.
            flipPath.offset(left, top + cardSize / 2);
            canvas.drawPath(flipPath, paint);
            flipPath.offset(-left, -(top + cardSize / 2));
            // Height change per frame. For example, cardSize 486 and 30 frames give 8.1 pixels, so
            // at frame 15 of the first phase the old top is 121.5 pixels tall, ending at the
            // hinge.
            float h2 = cardSize * 1.0f / 2 / flipFrameCount;
            if (!flipSecondHalf) {
                // First half: the old top card shrinks towards the hinge.
                float ht = h2 * (flipFrameCount - flipFrame);
                srcRect.set(0, 0, cardSize, cardSize / 2);
                dstRect.set(left,
                        top + cardSize / 2 - ht,
                        left + cardSize,
                        top + cardSize / 2);
                canvas.drawBitmap(prevHourTop, srcRect, dstRect, null);
                // The mask darkens the folding card as it tilts. At frame 15 of 30, the alpha is
                // 15 * 192 / 30 = 96.
                paint.setAlpha(Math.round(flipFrame * 192.0f / flipFrameCount));
                canvas.drawBitmap(cardMask, srcRect, dstRect, paint);
            } else {
                // Second half: the new bottom card unfolds below the hinge.
                float ht = h2 * flipFrame;
                srcRect.set(0, 0, cardSize, cardSize / 2);
                dstRect.set(left,
                        top + cardSize / 2,
                        left + cardSize,
                        top + cardSize / 2 + ht);
                canvas.drawBitmap(nextHourBottom, srcRect, dstRect, null);
            }
        }
        // Same steps as the hour card, shifted right by cardSize + cardSize / 16.
        if (minuteFlipping) {
            int frame = flipFrame + (flipSecondHalf ? flipFrameCount : 0);
            paint.setAlpha(
                    Math.round(frame * 192.0f / 2 / flipFrameCount));
            flipPath.offset(left + cardSize + cardSize / 16, top + cardSize / 2);
            canvas.drawPath(flipPath, paint);
            flipPath.offset(-(left + cardSize + cardSize / 16), -(top + cardSize / 2));
            float h2 = cardSize * 1.0f / 2 / flipFrameCount;
            if (!flipSecondHalf) {
                float ht = h2 * (flipFrameCount - flipFrame);
                srcRect.set(0, 0, cardSize, cardSize / 2);
                dstRect.set(left + cardSize + cardSize / 16,
                        top + cardSize / 2 - ht,
                        left + cardSize + cardSize / 16 + cardSize,
                        top + cardSize / 2);
                canvas.drawBitmap(prevMinuteTop, srcRect, dstRect, null);
                paint.setAlpha(Math.round(flipFrame * 192.0f / flipFrameCount));
                canvas.drawBitmap(cardMask, srcRect, dstRect, paint);
            } else {
                float ht = h2 * flipFrame;
                srcRect.set(0, 0, cardSize, cardSize / 2);
                dstRect.set(left + cardSize + cardSize / 16,
                        top + cardSize / 2,
                        left + cardSize + cardSize / 16 + cardSize,
                        top + cardSize / 2 + ht);
                // Unlike the hour card, this draws the black flipPath at the unfolding card's
                // top-left first. Its alpha rises to 255 at the last frame, and the new bottom
                // half is then drawn over it.
                flipPath.offset(dstRect.left, dstRect.top);
                paint.setColor(0xff000000);
                paint.setAlpha(Math.round(flipFrame * 255.0f / flipFrameCount));
                canvas.drawPath(flipPath, paint);
                flipPath.offset(-dstRect.left, -dstRect.top);
                canvas.drawBitmap(nextMinuteBottom, srcRect, dstRect, null);
            }
        }
        surfaceHolder.unlockCanvasAndPost(canvas);
    }

    @Override
    public final void onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // Only the initial touch-down is handled, and only when ttsDoubleTap is enabled.
        // AppController.handleTtsDoubleTap receives every such press.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Context c = service.getApplicationContext();
            if (settings.ttsDoubleTap) {
                AppController.handleTtsDoubleTap(c);
            }
        }
    }
}
