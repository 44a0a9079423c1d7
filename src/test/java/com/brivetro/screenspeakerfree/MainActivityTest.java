/*
 * Launches the start screen through the package's launcher intent and checks what it shows and
 * where its buttons lead. Each test builds a fresh activity with launch(), which first checks that
 * the launcher intent resolves to MainActivity. Launches in one test share the application's
 * preferences, so the stored launch count carries from one launch to the next. Taps use
 * performClick, and the intents they produce are read back from the activity's shadow, which
 * records them instead of opening anything.
 */
package com.brivetro.screenspeakerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.service.wallpaper.WallpaperService;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The start screen as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fails early if the manifest's launcher entry is not MainActivity, so every test starts the
     * same activity a launcher would; setup() runs create, start and resume.
     */
    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    @Test
    public void fromTheFourthLaunchAPromotionOpensItsStorePage() {
        // The first three launches only count: the stored count reads 1, 2, then 3, and the
        // background picture and the tap hint stay empty.
        for (int launch = 1; launch <= 3; launch++) {
            MainActivity activity = launch();
            assertEquals(launch, app.getSharedPreferences(C.NAME_PREFERENCES, 0).getInt("pref_sa_count_launch", 0));
            assertNull(((ImageView) activity.findViewById(R.id.ivBackground)).getDrawable());
            assertEquals("", ((TextView) activity.findViewById(R.id.tvTapFor)).getText().toString());
        }
        // Maps each promotion picture to the package suffix its store page must carry. The picture
        // shown is not fixed, so the test accepts any key in this map and then expects that
        // picture's page.
        Map<Integer, String> stores = new HashMap<>();
        stores.put(R.drawable.sa_b_cssl_1, "watchsquarelite");
        stores.put(R.drawable.sa_b_cssl_2, "watchsquarelite");
        stores.put(R.drawable.sa_b_csl_1, "clockscreenfree");
        stores.put(R.drawable.sa_b_ss_1, "screenspeaker");
        stores.put(R.drawable.sa_b_ssl_2, "screenspeaker");
        stores.put(R.drawable.sa_b_ss_3, "screenspeaker");
        stores.put(R.drawable.sa_b_co_1, "compasswallpaper");
        stores.put(R.drawable.sa_b_co_2, "compasswallpaper");
        for (int launch = 4; launch <= 6; launch++) {
            MainActivity activity = launch();
            // getCreatedFromResId gives the drawable resource the picture was loaded from, which
            // is the key for the expected store page.
            int picture = shadowOf(((ImageView) activity.findViewById(R.id.ivBackground)).getDrawable())
                    .getCreatedFromResId();
            assertTrue(stores.containsKey(picture));
            assertEquals(app.getString(R.string.text_ortap),
                    ((TextView) activity.findViewById(R.id.tvTapFor)).getText().toString());
            // getNextStartedActivity pops the recorded intent, so each launch reads only the one
            // its own tap started.
            activity.findViewById(R.id.ivCell).performClick();
            Intent store = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("http://play.google.com/store/apps/details?id=com.brivetro." + stores.get(picture),
                    store.getDataString());
        }
    }

    @Test
    public void openShowsThePickerOnTheManifestsWallpaperAndCloses() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btnOpen).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        // Reads the expected component from the package's own wallpaper service declaration, so
        // the check follows the manifest; get(0) takes the first service declared.
        ComponentName declared = app.getPackageManager()
                .queryIntentServices(new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()), 0)
                .get(0).getComponentInfo().getComponentName();
        assertEquals(declared, picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        // Handing over to the picker must also finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoPickerInstalledOpenAndStartPageToastAndClose() {
        // With checkActivities on, starting an intent that no activity resolves throws, as on a
        // device without a wallpaper picker; the screen must then toast and finish.
        shadowOf(app).checkActivities(true);
        MainActivity activity = launch();
        activity.findViewById(R.id.btnOpen).performClick();
        assertEquals(app.getString(R.string.wallpaper_cant_load), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Clears the toast so the next check proves StartPage showed its own message, not the one
        // MainActivity left.
        ShadowToast.reset();
        assertTrue(Robolectric.buildActivity(StartPage.class).setup().get().isFinishing());
        assertEquals(app.getString(R.string.wallpaper_cant_load), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void seeMoreAndTheCompanyNameOpenTheDevelopersPages() {
        MainActivity activity = launch();
        // The shadow's queue is read twice in order: first the developer page from the see-more
        // button, then the social page from the company name.
        activity.findViewById(R.id.btnGet).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://play.google.com/store/apps/developer?id=ExampleStudio", store.getDataString());
        activity.findViewById(R.id.tvCompanyName).performClick();
        Intent social = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, social.getAction());
        assertEquals("https://twitter.com/ExampleStudio", social.getDataString());
    }
}
