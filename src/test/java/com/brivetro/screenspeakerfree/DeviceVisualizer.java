package com.brivetro.screenspeakerfree;

import android.media.audiofx.Visualizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's part of the Visualizer that Robolectric leaves out: the capture size range a
 * device answers, the sound it plays and whether it lets a capture start.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    /** The FFT bytes of each capture; silence until a test plays something. */
    static VisualizerSource sound;
    /** A non-zero error code refuses every capture, as a device without the permission does. */
    static int refusal;

    static {
        reset();
    }

    @Resetter
    public static void reset() {
        sound = new VisualizerSource() {};
        refusal = 0;
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enabled) {
        setSource(sound);
        setErrorCode(refusal);
        return super.native_setEnabled(enabled);
    }
}
