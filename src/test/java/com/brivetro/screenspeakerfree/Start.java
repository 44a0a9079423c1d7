/*
 * Renders the app's three entry points once and writes each one as a PNG under target/start,
 * printing its size and path. The launcher activity is found from the package's MAIN/LAUNCHER
 * entry rather than by class name. The wallpaper runs for five seconds through WallpaperHost and
 * is saved from its frame, and the settings activity is built directly. Nothing is asserted; the
 * test fails only if a screen cannot be built, drawn or written.
 */
package com.brivetro.screenspeakerfree;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would: the launcher activity, the live wallpaper bound by the
 * wallpaper system, and the settings screen that the picker's Settings button opens. What each
 * shows is saved under target/start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // get(0) takes the first launcher activity the package declares.
        ResolveInfo main = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0).get(0);
        Class<? extends Activity> mainClass =
                Class.forName(main.activityInfo.name).asSubclass(Activity.class);
        save("start_screen", screen(Robolectric.buildActivity(mainClass, launcher).setup().get()));

        WallpaperHost wallpaper = new WallpaperHost();
        wallpaper.run(5000);
        save("wallpaper", wallpaper.frame);

        save("settings", screen(Robolectric.buildActivity(SettingsPage.class).setup().get()));
    }

    private static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Draws the whole decor view at its laid-out size, so the image matches what setup() laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(String name, Bitmap bitmap) throws IOException {
        // The path is relative to the working directory the tests run in.
        File file = new File("target/start/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(name + ": " + bitmap.getWidth() + "x" + bitmap.getHeight() + " saved as " + file.getPath());
    }
}
