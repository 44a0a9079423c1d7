/*
 * Runs SpeakerService through WallpaperHost and compares single pixels of the frames its draw loop
 * paints with pixels decoded from the app's own drawables. DeviceVisualizer supplies the sound:
 * every test starts silent, and setting playing fills each FFT capture with that byte, so LOUD and
 * 40 give fixed loudness levels. Most tests first turn off both after-silence options so that a
 * silent screen holds still. Tests that loop over settings hide each engine at the end of a pass,
 * so its loop stops before the next host is built; assertNear and blend supply expected colours
 * where alpha blending rounds.
 */
package com.brivetro.screenspeakerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The live wallpaper as the wallpaper system runs it, seen in the frames its own draw loop makes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpeakerServiceTest {
    /**
     * Filled into every FFT byte; it is loud enough that the loudest cone frame appears in
     * aLoudHit.
     */
    private static final byte LOUD = 100;

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences(C.NAME_PREFERENCES, 0);

    /**
     * The capture settings are static fields, so each test resets them before it builds a host.
     */
    @Before
    public void silence() {
        DeviceVisualizer.reset();
    }

    /**
     * Decodes the drawable and reads one pixel, the reference colour for what the wallpaper must
     * paint at the matching spot.
     */
    private static int picture(int id, int x, int y) {
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), id).getPixel(x, y);
    }

    private static int cone(int id) {
        // Cone pictures are sampled at (256, 256) and compared with the pixel at the cone's
        // position in the frame.
        return picture(id, 256, 256);
    }

    private void silenceOnly() {
        // Both after-silence options off, so a silent wallpaper stays on the rest frame and draws
        // no bars.
        prefs.edit().putBoolean("pref_no_music_enable", false).putBoolean("pref_beq_no_music_enable", false).commit();
    }

    private static int pixel(WallpaperHost host, float x, float y) {
        // Truncates coordinates, so 159.5 reads column 159.
        return host.frame.getPixel((int) x, (int) y);
    }

    /** The middle of the screen, where the one speaker's cone sits. */
    private static int centre(WallpaperHost host) {
        return pixel(host, host.frame.getWidth() / 2f, host.frame.getHeight() / 2f);
    }

    /** Steps the 10 ms loop frame by frame until the pixel shows the colour, for at most that many frames. */
    private static boolean shows(WallpaperHost host, float x, float y, int color, int frames) {
        for (int i = 0; i < frames; i++) {
            host.run(10);
            if (pixel(host, x, y) == color) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares red, green and blue separately, each within 3 steps out of 255, and ignores alpha,
     * since the drawn blend can round differently from blend().
     */
    private static void assertNear(int expected, int actual) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            int e = (expected >> shift) & 0xff;
            int a = (actual >> shift) & 0xff;
            assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual), Math.abs(e - a) <= 3);
        }
    }

    /**
     * Mixes top over under, channel by channel, with alpha out of 255 and integer truncation: red
     * 0xaa at alpha 100 over red 0 gives 170 * 100 / 255 = 66.
     */
    private static int blend(int top, int alpha, int under) {
        return Color.rgb((Color.red(top) * alpha + Color.red(under) * (255 - alpha)) / 255,
                (Color.green(top) * alpha + Color.green(under) * (255 - alpha)) / 255,
                (Color.blue(top) * alpha + Color.blue(under) * (255 - alpha)) / 255);
    }

    @Test
    public void everyCompositionDrawsBackgroundHoldersAndConesInBothOrientations() {
        silenceOnly();
        // Reference colours: the rest frame of each cone, and points on the two holder pictures
        // taken right of (350, 350) and (180, 180) by the offsets that ring and tweeterRing scale
        // below.
        int speaker = cone(R.drawable.s_10_1);
        int tweeter = cone(R.drawable.sh_9_1);
        int holder = picture(R.drawable.o_10, 350 + 277, 350);
        int tweeterHolder = picture(R.drawable.oh_6, 180 + 163, 180);
        // a phone upright and on its side, and small screens, upright and on their side, that the
        // tweeter composition must shrink to
        for (String screen : new String[] {"+port", "+land", "w160dp-h235dp-port-mdpi", "w200dp-h160dp-land-mdpi"}) {
            // Each qualifier string sets the simulated display before the host reads its size, so
            // the frame takes that screen's size.
            RuntimeEnvironment.setQualifiers(screen);
            String orientation = screen.contains("land") ? "land" : "port";
            // The background picture's top-left pixel is the reference for the frame's pixel (1,
            // 1).
            int background = picture(orientation.equals("port") ? R.drawable.im_body_1 : R.drawable.im_body_1_land, 0, 0);
            for (int count = 0; count < 3; count++) {
                prefs.edit().putString("pref_speaker_count", String.valueOf(count)).commit();
                WallpaperHost host = new WallpaperHost();
                host.run(50);
                SpeakerService s = host.service;
                String where = screen + " composition " + count;
                assertEquals(where, orientation.equals("land"), host.frame.getWidth() > host.frame.getHeight());
                assertEquals(where, background, pixel(host, 1, 1));
                // Scales the holder offset to the width of the bitmap the service loaded: at width
                // 700 it stays 277.5 px, and at 350 it becomes 138.75.
                float ring = 277.5f * s.b_obod.getWidth() / 700;
                if (count == 0) {
                    float x = host.frame.getWidth() / 2f, y = host.frame.getHeight() / 2f;
                    assertEquals(where, speaker, pixel(host, x, y));
                    assertEquals(where, holder, pixel(host, x + ring, y));
                } else if (count == 1) {
                    // For two speakers the cone centres come from the service's wave_x/wave_y
                    // fields, with a holder point below the first cone and above the second.
                    assertEquals(where, speaker, pixel(host, s.wave_x_1, s.wave_y_1));
                    assertEquals(where, speaker, pixel(host, s.wave_x_2, s.wave_y_2));
                    assertEquals(where, holder, pixel(host, s.wave_x_1, s.wave_y_1 + ring));
                    assertEquals(where, holder, pixel(host, s.wave_x_2, s.wave_y_2 - ring));
                } else {
                    float tweeterRing = 163f * s.b_obod_t.getWidth() / 360;
                    assertEquals(where, tweeter, pixel(host, s.wave_x_1, s.wave_y_1));
                    assertEquals(where, speaker, pixel(host, s.wave_x_2, s.wave_y_2));
                    assertEquals(where, tweeterHolder, pixel(host, s.wave_x_1 + tweeterRing, s.wave_y_1));
                    assertEquals(where, holder, pixel(host, s.wave_x_2 + ring, s.wave_y_2));
                    // both drivers fit the screen
                    assertTrue(where, s.x_1_o >= 0 && s.x_2_o >= 0 && s.y_1_o >= 0 && s.y_2_o >= 0);
                    assertTrue(where, s.x_2_o + s.b_obod.getWidth() <= host.frame.getWidth());
                    assertTrue(where, s.y_2_o + s.b_obod.getHeight() <= host.frame.getHeight());
                }
                // Hides the engine so this host's loop stops before the next pass builds another
                // host.
                host.engine.onVisibilityChanged(false);
            }
        }
    }

    @Test
    public void aLoudHitAfterSilenceDrawsTheLoudestFrameAndTheRingInItsColour() {
        silenceOnly();
        prefs.edit().putBoolean("pref_speaker_wave", true).putString("pref_wave_color", "2").commit();
        WallpaperHost host = new WallpaperHost();
        // 200 ms of silence first, so the hit comes while the cone rests on frame 1.
        host.run(200);
        float x = host.frame.getWidth() / 2f, y = host.frame.getHeight() / 2f;
        assertEquals(cone(R.drawable.s_10_1), pixel(host, x, y));

        DeviceVisualizer.playing = LOUD;
        // The loudest cone frame must appear within six 10 ms frames after the sound starts.
        assertTrue(shows(host, x, y, cone(R.drawable.s_10_4), 6));
        // the ring starts at 255 px around the cone, at alpha 100, over the holder
        int holder = picture(R.drawable.o_10, 350 + 255, 350);
        // Wave colour 2 is expected as 0xffaa0000 blended over the holder.
        assertNear(blend(0xffaa0000, 100, holder), pixel(host, x + 255, y));
        // the next frame rests, and the ring grows and fades
        host.run(10);
        assertEquals(cone(R.drawable.s_10_1), pixel(host, x, y));
        // In this trace the resting frame moves the ring 10 px further out and lowers its alpha
        // from 100 to 93.
        assertNear(blend(0xffaa0000, 93, holder), pixel(host, x + 265, y));
    }

    @Test
    public void theBarsRiseInTheirColourAndOpacityWithTheirCaps() {
        silenceOnly();
        prefs.edit().putString("pref_beq", "2").putString("pref_beq_opacity", "2").putString("pref_beq_dash", "0")
                .putString("pref_beq_top", "1").putString("pref_beq_top_color", "3").commit();
        WallpaperHost host = new WallpaperHost();
        // Bars rise from the last row; the background is sampled 200 px above it before any sound.
        int bottom = host.frame.getHeight() - 1;
        int background = pixel(host, 5, bottom - 200);
        DeviceVisualizer.playing = LOUD;
        host.run(300);
        // The drawn height of the first bar, read from the service; column 5 is checked as lying
        // inside that bar.
        float bar = host.service.eq_magn_pix_show[0];
        assertTrue(bar > 20);
        int red = blend(Color.RED, 150, background);
        // Solid bars, with dash set to 0: red from near the bottom up to 3 px below the bar's top,
        // and background 10 px above it.
        assertNear(red, pixel(host, 5, bottom - 4));
        assertNear(red, pixel(host, 5, bottom - bar + 3));
        assertEquals(background, pixel(host, 5, bottom - bar - 10));
        // an anchored cap sits on the bar, opaque, in the caps colour
        assertEquals(0xff1c4eaf, pixel(host, 5, bottom - bar - 2));

        // dashed: 3 px bars on a 5 px pitch; falling caps drop 2.7 px a frame at the fastest speed
        prefs.edit().putString("pref_beq_dash", "1").putString("pref_beq_top", "0").putString("pref_beq_top_speed", "3")
                .commit();
        // One frame picks up the new settings from the preferences.
        host.run(10);
        assertNear(red, pixel(host, 5, bottom - 1));
        // Row bottom-1 lies in a dash, while row bottom-4 falls in the gap above it.
        assertEquals(background, pixel(host, 5, bottom - 4));
        DeviceVisualizer.playing = 0;
        host.run(200);
        // After 200 ms of silence, eq_top_y holds the cap's height above the bottom; one more
        // frame must lower it by exactly 2.7.
        float top = host.service.eq_top_y[0];
        host.run(10);
        assertEquals(top - 2.7f, host.service.eq_top_y[0], 0.01f);
        assertEquals(0xff1c4eaf, pixel(host, 5, bottom - top - 2));

        // Turning the bars off must clear them on the next frame.
        prefs.edit().putBoolean("pref_beq_enable", false).commit();
        host.run(10);
        assertEquals(background, pixel(host, 5, bottom - 1));
    }

    @Test
    public void levelOneHoldsVibrateBetweenRestAndFrameZeroInEveryLayoutUnlessTurnedOff() {
        silenceOnly();
        for (String composition : new String[] {"0", "2"}) {
            for (boolean vibro : new boolean[] {true, false}) {
                prefs.edit().putString("pref_speaker_count", composition).putBoolean("pref_speaker_vibro", vibro).commit();
                WallpaperHost host = new WallpaperHost();
                SpeakerService s = host.service;
                DeviceVisualizer.playing = LOUD;
                // A loud 100 ms first sets the peak that the quieter level is measured against.
                host.run(100);
                DeviceVisualizer.playing = 40; // about 0.4 of the peak: level 1
                host.run(100);
                Set<Integer> speaker = new HashSet<>();
                Set<Integer> tweeter = new HashSet<>();
                // Collects the colours seen at the cone centres over ten frames; with vibration
                // on, level 1 must show frame 0 as well as the rest frame.
                for (int i = 0; i < 10; i++) {
                    host.run(10);
                    speaker.add(composition.equals("0") ? centre(host)
                            : pixel(host, s.wave_x_2, s.wave_y_2));
                    tweeter.add(pixel(host, s.wave_x_1, s.wave_y_1));
                }
                String where = "composition " + composition + " vibro " + vibro;
                // With vibration off, frame 0 must never appear, while the rest frame always does.
                assertEquals(where, vibro, speaker.contains(cone(R.drawable.s_10_0)));
                assertTrue(where, speaker.contains(cone(R.drawable.s_10_1)));
                if (composition.equals("2")) {
                    assertEquals(where, vibro, tweeter.contains(cone(R.drawable.sh_9_0)));
                }
                host.engine.onVisibilityChanged(false);
            }
        }
    }

    @Test
    public void afterSilenceTheSpeakerAndTheBarsMoveOnlyWhenTheirBoxesAreChecked() {
        // Solid bars, so the row sampled below falls inside any bar that is drawn.
        prefs.edit().putString("pref_beq_dash", "0").commit();
        boolean[][] boxes = {{true, false}, {false, true}, {false, false}};
        for (boolean[] box : boxes) {
            prefs.edit().putBoolean("pref_no_music_enable", box[0]).putBoolean("pref_beq_no_music_enable", box[1]).commit();
            WallpaperHost host = new WallpaperHost();
            // Watching starts only after 3600 ms of silence.
            host.run(3600);
            boolean coneMoved = false, barsMoved = false;
            int rest = cone(R.drawable.s_10_1);
            int background = pixel(host, 1, 1);
            for (int i = 0; i < 100; i++) {
                host.run(10);
                coneMoved |= centre(host) != rest;
                // Samples columns at a step of a 32nd of the width, 20 px above the bottom, and
                // looks for any pixel that is not background.
                for (int x = 5; x < host.frame.getWidth(); x += host.frame.getWidth() / 32) {
                    barsMoved |= pixel(host, x, host.frame.getHeight() - 20) != background;
                }
            }
            // Each box controls only its own part: the cone follows pref_no_music_enable and the
            // bars follow pref_beq_no_music_enable.
            assertEquals(coneMoved, box[0]);
            assertEquals(barsMoved, box[1]);
            host.engine.onVisibilityChanged(false);
        }
    }

    @Test
    public void aCaptureThatCannotStartShowsTheToastAndDrawingGoesOn() {
        silenceOnly();
        // A non-zero error code makes the capture refuse to start when the engine enables it.
        DeviceVisualizer.refusal = -3;
        WallpaperHost host = new WallpaperHost();
        // The toast is already shown while the host is being built, before any run.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.initVisualizer_errorMassage),
                ShadowToast.getTextOfLatestToast());
        host.run(100);
        // Erases the frame so the final check proves the loop kept drawing after the refusal.
        host.frame.eraseColor(0);
        host.run(100);
        assertEquals(cone(R.drawable.s_10_1), centre(host));
    }

    @Test
    public void aSettingWrittenWhileRunningRebuildsTheNextFrame() {
        silenceOnly();
        WallpaperHost host = new WallpaperHost();
        host.run(50);
        // Writing the preference while the engine runs flags it for a rebuild, and the next frame
        // shows the tweeter composition.
        prefs.edit().putString("pref_speaker_count", "2").commit();
        assertTrue(host.service.pref_engine_reinit);
        host.run(10);
        assertEquals(cone(R.drawable.sh_9_1), pixel(host, host.service.wave_x_1, host.service.wave_y_1));
    }

    @Test
    public void aModelWritesItsPresetAndTheWallpaperRebuildsWithIt() {
        silenceOnly();
        WallpaperHost host = new WallpaperHost();
        host.run(50);
        // Only the model is written; the service must write the rest of the preset into the shared
        // preferences itself.
        prefs.edit().putString("pref_theme", "1").commit();
        String[][] preset = {{"pref_background", "2"}, {"pref_speaker", "0"}, {"pref_speaker_figuration", "2"},
            {"pref_tweeter", "0"}, {"pref_tweeter_figuration", "0"}, {"pref_wave_color", "0"}, {"pref_beq", "0"},
            {"pref_beq_opacity", "2"}, {"pref_beq_top_color", "2"}};
        for (String[] key : preset) {
            assertEquals(key[0], key[1], prefs.getString(key[0], null));
        }
        host.run(10);
        // After one frame, the background and the cone come from the preset's pictures.
        assertEquals(picture(R.drawable.b_3, 0, 0), pixel(host, 1, 1));
        assertEquals(cone(R.drawable.s_1_1), centre(host));
    }

    @Test
    public void hidingReleasesTheCaptureAndStopsTheLoop() {
        WallpaperHost host = new WallpaperHost();
        host.run(50);
        host.engine.onVisibilityChanged(false);
        // The capture belongs to the engine's private audioDataReceiver; after hiding, its
        // visualizer field must be null.
        Object receiver = ReflectionHelpers.getField(host.engine, "audioDataReceiver");
        assertNull(ReflectionHelpers.getField(receiver, "visualizer"));
        host.frame.eraseColor(0);
        // With the frame erased to transparent, 500 ms with no drawing at all proves the loop
        // stopped.
        host.run(500);
        assertEquals(0, host.frame.getPixel(1, 1));
    }
}
