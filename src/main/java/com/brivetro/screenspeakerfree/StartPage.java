/*
 * Launches the system screen for setting this app's live wallpaper, then closes at once. On newer
 * platforms it asks for SpeakerService by component. Older ones get the generic live wallpaper
 * chooser, then a device-specific action. A toast is shown when nothing can handle the request.
 */
package com.brivetro.screenspeakerfree;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

public class StartPage extends Activity {

    private Intent mIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // From API 16 on, the change-live-wallpaper action can name the wallpaper service
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mIntent = new Intent();
            mIntent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            final String packageName = SpeakerService.class.getPackage().getName();
            final String className = SpeakerService.class.getCanonicalName();
            mIntent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(packageName, className));
            try {
                startActivityForResult(mIntent, 0);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), R.string.wallpaper_cant_load,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            try {
                mIntent = new Intent();
                mIntent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                startActivityForResult(mIntent, 0);
            } catch (ActivityNotFoundException e) {
                try {
                    mIntent = new Intent();
                    // Only tried when the generic chooser is missing.
                    mIntent.setAction("com.bn.nook.CHANGE_WALLPAPER");
                    startActivity(mIntent);
                } catch (ActivityNotFoundException f) {
                    Toast.makeText(getApplicationContext(), R.string.wallpaper_cant_load,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        // Runs right after the launch attempt, so this activity never shows its own screen and
        // does not handle the launch result.
        finish();
    }
}
