package com.brivetro.screenspeakerfree;

import android.media.audiofx.Visualizer;

import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

/**
 * The device's part of the Visualizer that Robolectric leaves out: the capture size range a
 * device answers, the sound it plays and whether it lets a capture start.
 */
@Implements(Visualizer.class)
public class DeviceVisualizer extends ShadowVisualizer {
    /** The sound the device plays, as the byte that fills every FFT capture: 0 is silence. */
    static byte playing;
    /** A non-zero error code refuses every capture, as a device without the permission does. */
    static int refusal;

    static void reset() {
        playing = 0;
        refusal = 0;
    }

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[] {128, 1024};
    }

    @Implementation
    @Override
    protected int native_setEnabled(boolean enabled) {
        setSource(new VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, playing);
                return Visualizer.SUCCESS;
            }
        });
        setErrorCode(refusal);
        return super.native_setEnabled(enabled);
    }
}
