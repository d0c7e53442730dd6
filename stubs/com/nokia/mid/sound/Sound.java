/*
 * Stand-in for the phone's own Nokia sound API, which no registry serves. There is no speaker
 * here: it keeps the gain and whether the tone is playing.
 */
package com.nokia.mid.sound;

public class Sound {

	public static final int FORMAT_TONE = 1;

	private int gain = 255;
	private boolean playing = false;

	/**
	 * The tone data and format are ignored here; Nokia's Sound builds its tone from them.
	 */
	public Sound(byte[] data, int type) {
	}

	public void setGain(int gain) {
		this.gain = gain;
	}

	public void play(int loop) {
		playing = true;
	}

	public void stop() {
		playing = false;
	}
}
