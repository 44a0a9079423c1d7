/*
 * Reads FFT data from the device's output mix through an Android Visualizer and reports each step
 * as GOOD or BAD. A caller passes a wished capture size, calls init to fit it to the device range
 * and start capture, then polls getReceivedFftInt or receiveFft and checks getState. The inited
 * and enabled flags gate every read, and finalize clears them and releases the Visualizer.
 */
package com.brivetro.screenspeakerfree;

import android.media.audiofx.Visualizer;

public class AudioDataReceiver {
	private Visualizer visualizer = null;
	private boolean inited = false;
	private boolean enabled = false;
	private int status = 0;
	public static final int BAD = 1;
	public static final int GOOD = 0;
	/**
	 * Starts BAD and becomes GOOD only when enabling capture in init returns status 0.
	 */
	private int state = BAD;
	private int samplesSize = 0;
	private int maxSamplesSize = 0;
	private int minSamplesSize = 0;
	private int inSamplesSize = 0;
	private byte[] samplesFft = null;
	private int[] samplesFftInt = null;
	
	public AudioDataReceiver(int sizeSamples) {
		this.inSamplesSize = sizeSamples;
	}
	
	public void init() {
		if(visualizer != null) {
			// Releases any earlier Visualizer first, so calling init again never holds two
			// captures.
			finalize();
		}
		int[] range = Visualizer.getCaptureSizeRange();
		minSamplesSize = range[0];
		maxSamplesSize = range[1];
		// A size outside the range falls back to the minimum: with a range of 128..1024, 512 is
		// kept but 2048 becomes 128.
		if(inSamplesSize >= minSamplesSize & inSamplesSize <= maxSamplesSize) {
			samplesSize = inSamplesSize;
		}
		else {
			samplesSize = minSamplesSize;			
		}
		samplesFft = new byte[samplesSize];
		samplesFftInt = new int[samplesSize];
		try {
			visualizer = new Visualizer(0);
			inited = true;
			// Capture is disabled before the size is set and enabled again afterwards, because a
			// Visualizer accepts a new capture size only while it is disabled.
			enabled = false;
			status = visualizer.setEnabled(enabled);
			status = visualizer.setCaptureSize(samplesSize);
			enabled = true;
			status = visualizer.setEnabled(enabled);
			// Only a capture that really started is read; a failed one leaves the caller zeros.
			enabled = status == 0;
			state = status != 0 ? BAD : GOOD;
		}
		catch(UnsupportedOperationException e) {
			state = BAD;
			e.printStackTrace();
		}
		catch(IllegalStateException e) {
			state = BAD;
			e.printStackTrace();
		}
		catch(RuntimeException e) {
			state = BAD;
			e.printStackTrace();
		}
	}
	
	public void receiveFft(byte[] fftBuffer) {
		if(visualizer != null & inited & enabled) {
			status = visualizer.getFft(fftBuffer);
			state = status != 0 ? BAD : GOOD;
		}
		else {
			state = BAD;
		}
	}
	
	public int[] getReceivedFftInt() {
		if(visualizer != null & inited & enabled) {
			// The same array is refilled and returned on every call, and each value is a signed
			// byte widened to an int in -128..127.
			status = visualizer.getFft(samplesFft);
			for(int i = 0; i < samplesSize; i++) {
				samplesFftInt[i] = samplesFft[i];
			}
			state = (status != 0) ? BAD : GOOD;
			return samplesFftInt;
		}
		else {
			state = BAD;
			return null;
		}
	}
	
	@Override
	public void finalize() {
		if(visualizer != null) {
			enabled = false;
			try {
				status = visualizer.setEnabled(enabled);
			}
			catch(IllegalStateException e) {
				e.printStackTrace();
			}
			inited = false;
			visualizer.release();
			visualizer = null;
		}
		state = BAD;
	}
	
	public int getState() {
		return state;
	}
	
	public int getSamplesSize() {
		return samplesSize;
	}
}
