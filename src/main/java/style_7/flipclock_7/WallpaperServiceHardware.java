/*
 * Draws a live-wallpaper flip clock with an hour tile and a minute tile. On Android O and later it
 * animates each change: the old top half folds down, then the new bottom half unfolds.
 * onSurfaceChanged sizes the tiles and allocates the half-tile bitmaps that every draw relies on.
 * tick, re-posted through a Handler, detects hour and minute changes, steps a shared frame
 * counter, and calls drawFlip for animation frames and drawClock for the settled face. Buffers are
 * swapped rather than copied, so each bitmap moves between the settled and flap roles, and
 * preference changes reload settings and recompute frameCount.
 */
package style_7.flipclock_7;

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

import config.prefs.ClockSettings;
import render.tiles.TileRenderer;

import java.util.Calendar;

public class WallpaperServiceHardware extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        // Each call returns a separate engine with its own settings, handler, bitmaps and
        // animation state.
        return new FlipClockEngine();
    }

    public class FlipClockEngine extends Engine
            implements
            SharedPreferences.OnSharedPreferenceChangeListener {

        /**
         * The no-argument Handler binds to the looper of the thread that builds the engine, so
         * every re-posted tick runs on that thread.
         */
        public final Handler handler = new Handler();
        public ClockSettings settings = new ClockSettings();
        public Path flipPath = new Path();
        public Paint paint;
        public Rect srcRect = new Rect();
        public RectF dstRect = new RectF();

        /**
         * Step within the active half of a flip; tick resets it to 0 when a flip starts and to 1
         * when the second half begins.
         */
        public int frame;
        /**
         * Steps per half of a flip; 0 makes tick skip animation and only redraw when the minute or
         * hour changes.
         */
        public int frameCount;
        /**
         * Tile width in pixels; every bitmap below is tileSize wide and tileSize / 2 high.
         */
        public int tileSize;
        public boolean hourFlipping;
        public boolean minuteFlipping;
        /**
         * Shared by both tiles, so an hour flip and a minute flip that start in the same tick
         * advance together.
         */
        public boolean secondHalf;
        /**
         * Last values shown or being flipped to; tick compares the clock against them to detect a
         * change.
         */
        public int lastHour;
        public int lastMinute;
        public Bitmap hourTop;
        public Bitmap hourBottom;
        public Bitmap minuteTop;
        public Bitmap minuteBottom;
        /**
         * Flap buffers: the FlipTop bitmaps hold the old top half during the first half, the
         * FlipBottom bitmaps hold the new bottom half during the second half.
         */
        public Bitmap hourFlipTop;
        public Bitmap minuteFlipTop;
        /**
         * Black mask in the flip path's shape, drawn with rising alpha over the folding top flap.
         */
        public Bitmap flipShade;
        public Bitmap hourFlipBottom;
        public Bitmap minuteFlipBottom;

        public FlipClockEngine() {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            settings.load(getApplicationContext());
            // With a flipDuration of 300 this gives 30 frames; below O, or for a flipDuration
            // under 10, integer division or the version check gives 0 and animation is off.
            frameCount = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? settings.flipDuration / 10 : 0);
            // Any preference write now reloads settings through onSharedPreferenceChanged until
            // onDestroy unregisters the listener.
            PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).
                    registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            PreferenceManager.getDefaultSharedPreferences(
                    getApplicationContext()).
                    unregisterOnSharedPreferenceChangeListener(this);
            // Drops a queued tick so the handler does not run tick on a destroyed engine.
            handler.removeCallbacks(tickRunnable);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences
                                                      sharedPreferences, String key) {
            // Every key reloads all settings and redraws the settled face, even during a flip.
            settings.load(getApplicationContext());
            frameCount = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? settings.flipDuration / 10 : 0);
            drawClock();
        }

        /**
         * Kept in a field so removeCallbacks can find and cancel the same instance that was
         * posted.
         */
        public final Runnable tickRunnable = new Runnable() {
            @Override
            public void run() {
                tick();
            }
        };

        /**
         * Runs settings.onTick on every call, but reschedules itself only while visible, so hiding
         * the wallpaper stops the loop until onVisibilityChanged calls tick again.
         */
        public final void tick() {
            settings.onTick(getApplicationContext(), Calendar.getInstance());
            // Clearing any pending tick first keeps a single loop running when tick is also called
            // from onVisibilityChanged.
            handler.removeCallbacks(tickRunnable);
            if (isVisible()) {
                Calendar calendar = Calendar.getInstance();
                // Per-second mode: the delay aligns the next tick with the next whole second, e.g.
                // at 500 ms past the second it waits 500 ms.
                if (frameCount == 0) {
                    if ((calendar.get(Calendar.HOUR_OF_DAY) != lastHour) ||
                            (calendar.get(Calendar.MINUTE) != lastMinute)) {
                        lastHour = calendar.get(Calendar.HOUR_OF_DAY);
                        lastMinute = calendar.get(Calendar.MINUTE);
                        drawClock();
                    }
                    handler.postDelayed(tickRunnable,
                            1000 - calendar.get(Calendar.MILLISECOND));
                } else {
                    // A change that happens mid-flip is not lost: lastHour and lastMinute still
                    // hold the flipped-to value, so the next idle tick sees the difference.
                    if (!hourFlipping && !minuteFlipping) {
                        if (calendar.get(Calendar.HOUR_OF_DAY) != lastHour) {
                            lastHour = calendar.get(Calendar.HOUR_OF_DAY);
                            // the old top half becomes the falling flap, the new value goes on top
                            Bitmap bitmapTemp = hourFlipTop;
                            hourFlipTop = hourTop;
                            hourTop = bitmapTemp;
                            hourFlipping = true;
                            secondHalf = false;
                            // Throughout this class the second drawTile argument is true for top
                            // halves and false for bottom halves, and the third is true for the
                            // hour tile.
                            TileRenderer.drawTile(bitmapTemp, true, true, calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.HOUR), calendar.get(Calendar.AM_PM), settings);
                            // The new bottom half is rendered now into the flap buffer while
                            // hourBottom keeps showing the old value until the flip ends.
                            TileRenderer.drawTile(hourFlipBottom, false, true, calendar.get(Calendar.HOUR_OF_DAY),
                                    calendar.get(Calendar.HOUR), calendar.get(Calendar.AM_PM), settings);
                            frame = 0;
                        }
                        // Checked separately from the hour, so at an hour rollover both tiles
                        // start flipping in the same tick.
                        if (calendar.get(Calendar.MINUTE) != lastMinute) {
                            lastMinute = calendar.get(Calendar.MINUTE);
                            Bitmap bitmapTemp = minuteFlipTop;
                            minuteFlipTop = minuteTop;
                            minuteTop = bitmapTemp;
                            minuteFlipping = true;
                            secondHalf = false;
                            TileRenderer.drawTile(bitmapTemp, true, false, calendar.get(Calendar.MINUTE),
                                    0, 0, settings);
                            TileRenderer.drawTile(minuteFlipBottom, false, false, calendar.get(Calendar.MINUTE),
                                    0, 0, settings);
                            frame = 0;
                        }
                    }
                    if (hourFlipping || minuteFlipping) {
                        // Both halves share one frame counter. The first half draws frames 0 to
                        // frameCount. Reaching frameCount + 1 (or passing it, when the duration
                        // was shortened during a flip) either starts the second half at frame 1
                        // or, if the second half is already done, ends the flip. With a
                        // flipDuration of 300, frameCount is 30 and each half takes about 30 ticks
                        // of at least 10 ms.
                        if (frame >= (frameCount + 1)) {
                            // After both halves, swapping the bottom buffers turns the new bottom
                            // flap into the settled bottom half.
                            if (secondHalf) {
                                Bitmap bitmapTemp;
                                if (hourFlipping) {
                                    bitmapTemp = hourFlipBottom;
                                    hourFlipBottom = hourBottom;
                                    hourBottom = bitmapTemp;
                                }
                                if (minuteFlipping) {
                                    bitmapTemp = minuteFlipBottom;
                                    minuteFlipBottom = minuteBottom;
                                    minuteBottom = bitmapTemp;
                                }
                                hourFlipping = false;
                                minuteFlipping = false;
                                // drawClock re-renders all four halves from the current time and
                                // refreshes lastHour and lastMinute.
                                drawClock();
                            } else {
                                secondHalf = true;
                                frame = 1;
                                drawFlip();
                            }
                        } else {
                            drawFlip();
                        }
                        // Advanced after drawing, so the frame just drawn is followed by the next
                        // step on the next tick.
                        frame++;
                    }
                    // In animation mode tick polls every 10 ms, both during a flip and while idle.
                    handler.postDelayed(tickRunnable, 10);
                }
            }
        }

        /**
         * Synchronized on the engine like drawFlip, so the two never lock and post the surface at
         * the same time.
         */
        public final synchronized void drawClock() {
            SurfaceHolder sh = getSurfaceHolder();
            Canvas canvas;
            // Hardware canvas on O and later, software canvas before; a null canvas, e.g. no ready
            // surface, skips the frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                canvas = sh.lockHardwareCanvas();
            else canvas = sh.lockCanvas();
            if (canvas != null) {
                // Centres two tiles with a tileSize / 16 gap: width 1080 and tileSize 480 give
                // (1080 - 990) / 2 = 45.
                int x = (canvas.getWidth() - (tileSize * 2 + tileSize / 16)) / 2;
                int y = (canvas.getHeight() - tileSize) / 2;
                Calendar calendar = Calendar.getInstance();
                // Resets the change markers to the time being drawn, so tick does not start a flip
                // for a value already on screen.
                lastHour = calendar.get(Calendar.HOUR_OF_DAY);
                lastMinute = calendar.get(Calendar.MINUTE);
                // All four settled bitmaps are re-rendered each call, so they hold the current
                // time whatever swaps happened before.
                TileRenderer.drawTile(hourTop, true, true,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.HOUR), calendar.get(Calendar.AM_PM),
                        settings);
                canvas.drawColor(settings.backgroundColor);
                canvas.drawBitmap(hourTop, x, y, null);
                TileRenderer.drawTile(hourBottom, false, true,
                        calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.HOUR), calendar.get(Calendar.AM_PM),
                        settings);
                canvas.drawBitmap(hourBottom, x, y + tileSize / 2, null);
                TileRenderer.drawTile(minuteTop, true, false,
                        calendar.get(Calendar.MINUTE), 0, 0, settings);
                canvas.drawBitmap(minuteTop, x + tileSize + tileSize / 16, y, null);
                TileRenderer.drawTile(minuteBottom, false, false,
                        calendar.get(Calendar.MINUTE), 0, 0, settings);
                canvas.drawBitmap(minuteBottom, x + tileSize + tileSize / 16,
                        y + tileSize / 2, null);
                sh.unlockCanvasAndPost(canvas);
            }
        }

        /**
         * Reuses the settled bitmaps as they are, without re-rendering, and overlays the moving
         * flap and shadows for the current frame.
         */
        public final synchronized void drawFlip() {
            SurfaceHolder sh = getSurfaceHolder();
            Canvas canvas;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                canvas = sh.lockHardwareCanvas();
            else canvas = sh.lockCanvas();
            if (canvas != null) {
                int x = (canvas.getWidth() - (tileSize * 2 + tileSize / 16)) / 2;
                int y = (canvas.getHeight() - tileSize) / 2;
                canvas.drawColor(settings.backgroundColor);
                canvas.drawBitmap(hourTop, x, y, null);
                canvas.drawBitmap(hourBottom, x, y + tileSize / 2, null);
                canvas.drawBitmap(minuteTop, x + tileSize + tileSize / 16, y, null);
                canvas.drawBitmap(minuteBottom, x + tileSize + tileSize / 16,
                        y + tileSize / 2, null);
                if (hourFlipping) {
                    // Shadow alpha rises across both halves from 0 to 192: with frameCount 30,
                    // frame 15 gives 48 in the first half and 144 in the second.
                    float shadowOpacity = frame + (secondHalf ? frameCount : 0);
                    paint.setAlpha(Math.round(shadowOpacity * 192 / (frameCount * 2)));
                    // flipPath is stored at the origin and shared, so it is moved to the tile's
                    // middle line for the draw and moved back afterwards.
                    flipPath.offset(x, y + tileSize / 2);
                    canvas.drawPath(flipPath, paint);
                    flipPath.offset(-x, -(y + tileSize / 2));
                    // Pixels per frame for one half: tileSize 480 and frameCount 30 give 8.
                    float coeff = tileSize * 1f / (frameCount * 2);
                    if (!secondHalf) {
                        // the old top half folds down towards the middle line
                        srcRect.set(0, 0, tileSize, tileSize / 2);
                        dstRect.left = x;
                        dstRect.right = dstRect.left + tileSize;
                        // The flap shrinks towards the middle line as the bitmap is squeezed
                        // vertically: frame 10 of 30 leaves 20 × 8 = 160 px above it.
                        dstRect.top = (y + tileSize / 2) - coeff * (frameCount - frame);
                        dstRect.bottom = y + tileSize / 2;
                        canvas.drawBitmap(hourFlipTop, srcRect, dstRect, null);
                        // The shade deepens from alpha 0 to 192 as the flap folds.
                        paint.setAlpha(Math.round((192 * (frame * 1f) / frameCount)));
                        canvas.drawBitmap(flipShade, srcRect, dstRect, paint);
                    } else {
                        // the new bottom half unfolds below the middle line
                        srcRect.set(0, 0, tileSize, tileSize / 2);
                        dstRect.left = x;
                        dstRect.right = dstRect.left + tileSize;
                        dstRect.top = y + tileSize / 2;
                        // The new bottom grows down from the middle line: frame 10 gives 80 px.
                        dstRect.bottom = y + tileSize / 2 + coeff * frame;
                        canvas.drawBitmap(hourFlipBottom, srcRect, dstRect, null);
                    }
                }
                if (minuteFlipping) {
                    float shadowOpacity = frame + (secondHalf ? frameCount : 0);
                    paint.setAlpha(Math.round(shadowOpacity * 192 / (frameCount * 2)));
                    flipPath.offset(x + tileSize + tileSize / 16, y + tileSize / 2);
                    canvas.drawPath(flipPath, paint);
                    flipPath.offset(-(x + tileSize + tileSize / 16), -(y + tileSize / 2));
                    float coeff = tileSize * 1f / (frameCount * 2f);
                    // Same geometry as the hour tile, shifted right by one tile plus the gap.
                    if (!secondHalf) {
                        srcRect.set(0, 0, tileSize, tileSize / 2);
                        dstRect.left = x + tileSize + tileSize / 16;
                        dstRect.right = dstRect.left + tileSize;
                        dstRect.top = (y + tileSize / 2) - coeff * (frameCount - frame);
                        dstRect.bottom = y + tileSize / 2;
                        canvas.drawBitmap(minuteFlipTop, srcRect, dstRect, null);
                        paint.setAlpha(Math.round((192 * (frame * 1f) / frameCount)));
                        canvas.drawBitmap(flipShade, srcRect, dstRect, paint);
                    } else {
                        srcRect.set(0, 0, tileSize, tileSize / 2);
                        dstRect.left = x + tileSize + tileSize / 16;
                        dstRect.right = dstRect.left + tileSize;
                        dstRect.top = y + tileSize / 2;
                        dstRect.bottom = y + tileSize / 2 + coeff * frame;
                        flipPath.offset(dstRect.left, dstRect.top);
                        // setColor also sets alpha to opaque, so the colour must be set before
                        // setAlpha.
                        paint.setColor(0xff000000);
                        // This extra black shape under the unfolding minute flap goes from alpha 0
                        // to 255 over the second half.
                        paint.setAlpha(Math.round((255 * (frame * 1f) / frameCount)));
                        canvas.drawPath(flipPath, paint);
                        flipPath.offset(-dstRect.left, -dstRect.top);
                        canvas.drawBitmap(minuteFlipBottom, srcRect, dstRect, null);
                    }
                }
                sh.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                                     int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // At least 8 px so the tileSize / 2 bitmap height stays positive, since createBitmap
            // rejects zero sizes.
            tileSize = Math.max(8, TileRenderer.computeTileSize(new Point(width, height)));
            // Old buffers are released before new ones at the new size replace them.
            if (hourTop != null) hourTop.recycle();
            if (hourBottom != null) hourBottom.recycle();
            if (minuteTop != null) minuteTop.recycle();
            if (minuteBottom != null) minuteBottom.recycle();
            if (hourFlipTop != null) hourFlipTop.recycle();
            if (minuteFlipTop != null) minuteFlipTop.recycle();
            if (flipShade != null) flipShade.recycle();
            if (hourFlipBottom != null) hourFlipBottom.recycle();
            if (minuteFlipBottom != null) minuteFlipBottom.recycle();
            hourTop = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            hourBottom = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            minuteTop = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            minuteBottom = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            hourFlipTop = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            minuteFlipTop = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            flipShade = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            hourFlipBottom = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            minuteFlipBottom = Bitmap.createBitmap(tileSize, tileSize / 2, Bitmap.Config.ARGB_8888);
            // flipPath is built once with true to paint the shade mask, then rebuilt with false
            // for the shadow drawn in drawFlip, so this order matters.
            TileRenderer.buildFlipPath(minuteFlipTop, flipPath, true);
            // Sets the black colour that drawFlip's shadows use, where only alpha changes except
            // in the minute second-half branch.
            paint.setColor(0xff000000);
            new Canvas(flipShade).drawPath(flipPath, paint);
            TileRenderer.buildFlipPath(minuteFlipTop, flipPath, false);
            // Draws the settled face at once at the new size.
            drawClock();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Only the initial press reaches settings.onTap, so a gesture counts once rather than
            // once per move event.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                settings.onTap(getApplicationContext());
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // On show this restarts the tick loop; on hide tick only clears the pending tick,
            // because isVisible is false.
            tick();
        }
    }
}
