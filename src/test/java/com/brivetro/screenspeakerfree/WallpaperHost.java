/*
 * Builds SpeakerService with Robolectric, creates its engine, and gives the engine a surface that
 * reports valid and whose lockCanvas draws straight into frame, a bitmap the size of the default
 * display. The constructor then calls the engine's lifecycle in the order the wallpaper system
 * uses: create, surface created, surface changed to the frame's size, then visible. Nothing is
 * drawn until run() advances the main looper, which runs the draw steps the engine posts.
 */
package com.brivetro.screenspeakerfree;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Binds SpeakerService as the wallpaper system does: the service, its engine, and a surface of the
 * display's size whose frames land in a Bitmap.
 */
class WallpaperHost {
    final SpeakerService service = Robolectric.setupService(SpeakerService.class);
    final WallpaperService.Engine engine = service.onCreateEngine();
    final Bitmap frame;

    WallpaperHost() {
        Display display = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        frame = Bitmap.createBitmap(display.getWidth(), display.getHeight(), Bitmap.Config.ARGB_8888);
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Replaces the holder's private surface. unlockCanvasAndPost can do nothing because each
        // canvas already draws into frame, so every finished frame is already in the bitmap.
        ReflectionHelpers.setField(holder, "mSurface", new Surface() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public Canvas lockCanvas(Rect dirty) {
                return new Canvas(frame);
            }

            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
            }
        });
        // Sets the engine's private drawing flag by reflection before the lifecycle calls below.
        ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
        engine.onVisibilityChanged(true);
    }

    /** Lets the engine's own draw loop run for that long. */
    void run(long millis) {
        // Advances the main looper's clock by millis and runs every task due in that time, so
        // run(10) gives one step of the 10 ms loop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
